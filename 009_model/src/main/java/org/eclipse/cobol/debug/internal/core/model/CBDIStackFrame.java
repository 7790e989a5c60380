/*
 * A stack frame that holds only a line number and hands everything else on. Source and program
 * names come from the target, variables from the target's per-stop cache, and stepping, resume,
 * suspend and terminate all go to the owning thread, which passes them to the target. The thread
 * builds these frames from the engine's STACK reply and drops them when the target clears its
 * frames at the next stop, resume or jump.
 */
package org.eclipse.cobol.debug.internal.core.model;

import org.eclipse.cobol.core.debug.model.ICOBOLDebugTarget;
import org.eclipse.cobol.core.debug.model.ICOBOLStackframe;
import org.eclipse.cobol.core.debug.model.ICOBOLThread;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * A line of the COBOL program at a stop: where it stopped, or a PERFORM in progress. Its variables
 * are the program's data items.
 */
public class CBDIStackFrame extends DebugElement implements ICOBOLStackframe {

	private final CBDIThread fThread;
	private final int fLine;

	/**
	 * The parent element is the thread's debug target, so target() can cast getDebugTarget() to
	 * CBDIDebugTarget.
	 */
	CBDIStackFrame(CBDIThread thread, int line) {
		super(thread.getDebugTarget());
		fThread = thread;
		fLine = line;
	}

	private CBDIDebugTarget target() {
		return (CBDIDebugTarget) getDebugTarget();
	}

	public String getModelIdentifier() {
		return COBOLDebugUtil.getPluginIdentifier();
	}

	/** The name of the source file. */
	public String getName() {
		return target().getSourceName();
	}

	public String getProgramName() {
		return target().getProgramName();
	}

	public int getLineNumber() {
		return fLine;
	}

	/**
	 * Both character bounds are -1, which tells the platform no character range is known, so only
	 * the line from getLineNumber is used.
	 */
	public int getCharStart() {
		return -1;
	}

	public int getCharEnd() {
		return -1;
	}

	/**
	 * All frames of one stop get the same array, because the target sends VARS once per stop and
	 * keeps the result until fStops changes.
	 */
	public IVariable[] getVariables() throws DebugException {
		return target().getVariables();
	}

	/**
	 * Answers true without asking the engine, so the view offers expansion even when the later
	 * VARS request fails.
	 */
	public boolean hasVariables() {
		return true;
	}

	public IRegisterGroup[] getRegisterGroups() {
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups() {
		return false;
	}

	public IThread getThread() {
		return fThread;
	}

	public ICOBOLThread getCOBOLThread() {
		return fThread;
	}

	public ICOBOLDebugTarget getCOBOLDebugTarget() {
		return target();
	}

	public boolean canStepInto() {
		return fThread.canStepInto();
	}

	public boolean canStepOver() {
		return fThread.canStepOver();
	}

	public boolean canStepReturn() {
		return fThread.canStepReturn();
	}

	/**
	 * Stepping is never reported while a step runs; the thread is shown as running until the
	 * engine's next EVT STOPPED.
	 */
	public boolean isStepping() {
		return false;
	}

	public void stepInto() throws DebugException {
		fThread.stepInto();
	}

	public void stepOver() throws DebugException {
		fThread.stepOver();
	}

	public void stepReturn() throws DebugException {
		fThread.stepReturn();
	}

	public boolean canResume() {
		return fThread.canResume();
	}

	public boolean canSuspend() {
		return fThread.canSuspend();
	}

	public boolean isSuspended() {
		return fThread.isSuspended();
	}

	public void resume() throws DebugException {
		fThread.resume();
	}

	public void suspend() throws DebugException {
		fThread.suspend();
	}

	public boolean canTerminate() {
		return fThread.canTerminate();
	}

	public boolean isTerminated() {
		return fThread.isTerminated();
	}

	public void terminate() throws DebugException {
		fThread.terminate();
	}
}
