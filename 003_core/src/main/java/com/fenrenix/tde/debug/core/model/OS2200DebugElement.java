package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.debug.core.OS2200DebugPlugin;
import com.fenrenix.tde.debug.core.comm.WriterTo2200;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * OS2200DebugElement
 * Base class of the OS2200 debug model elements.
 * 
 */
public abstract class OS2200DebugElement extends PlatformObject implements IDebugElement {

	/**
	 * returns modelIdentifier.
	 * 	type <code>String</code>
	 */
	@Override
	public String getModelIdentifier() {
		// Must match the OS2200Model id that the breakpoint listener compares marker type ids
		// against.
		return "com.fenrenix.tde.debug.os2200"; //$NON-NLS-1$ ;
	}

	protected OS2200DebugTarget fTarget;

	public OS2200DebugElement(OS2200DebugTarget target) {
		fTarget = target;
	}

	/**
	 * returns Universal debug target.
	 * 	type <code>IDebugTarget</code>
	 */
	public IDebugTarget getDebugTarget() {
		return fTarget;
	}
	
	/**
	 * returns Universal writer
	 * 	type <code>WriterTo2200</code>
	 */
	public WriterTo2200 getOS2200Writer() {
		return fTarget.getWriter();
	}
	

	/**
	 * returns Universal debug launch.
	 * 	type <code>ILaunch</code>
	 */
	public ILaunch getLaunch() {
		return getDebugTarget().getLaunch();
	}

	/**
	 * getAdapter
	 * param 	type <code>Class</code>
	 * @return Object
	 * 	type <code>Object</code>
	 */
	@Override
	public Object getAdapter(Class adapter) {
		// Returns the element itself for IDebugElement; other adapter types go to the platform's
		// adapter lookup.
		if (adapter == IDebugElement.class) {
			return this;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * abort
	 * param 	type <code>String</code>
	 * aparam	type <code>Throwable</code>
	 * @throws DebugException
	 * 	type <code>void </code>
	 */
	protected void abort(String message, Throwable e) throws DebugException {
		// Always throws; it wraps the message and cause in an ERROR status with the debug
		// INTERNAL_ERROR code.
		throw new DebugException(
			new Status(
				IStatus.ERROR,
				OS2200DebugPlugin.PLUGIN_ID,
				DebugPlugin.INTERNAL_ERROR,
				message,
				e));
	}

	/**
	 * fireEvent
	 * param 	type <code>DebugEvent</code>
	 * 
	 * 	type <code>void </code>
	 */
	protected void fireEvent(DebugEvent event) {
		// Each event is sent alone as a one-element event set.
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { event });
	}

	/**
	 * fireChangeEvent
	 * 
	 * 	type <code>void </code>
	 */
	protected void fireChangeEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE));
	}

	/**
	 * fireContentEvent
	 * 
 	 * 	type <code>void </code>
	 */
	protected void fireContentEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT));
	}

	/**
	 * fireEvaluationEvent
	 * 
	 * 	type <code>void </code>
	 */
	protected void fireEvaluationEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.EVALUATION));
	}

	/**
	 * fireCreationEvent
	 * 
	 * 	type <code>void </code>
	 */
	protected void fireCreationEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}

	/**
	 * fireResumeEvent
	 * param 	type <code>int</code>
	 * 
	 * 	type <code>void </code>
	 */
	public void fireResumeEvent(int detail) {
		fireEvent(new DebugEvent(this, DebugEvent.RESUME, detail));
	}

	/**
	 * fireSuspendEvent
	 * param 	type <code>int</code>
	 * 
	 * 	type <code>void </code>
	 */
	public void fireSuspendEvent(int detail) {
		fireEvent(new DebugEvent(this, DebugEvent.SUSPEND, detail));
	}

	/**
	 * fireTerminateEvent
	 * 
	 * 	type <code>void</code>
	 */
	protected void fireTerminateEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
	}

	
}
