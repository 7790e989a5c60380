package org.eclipse.cobol.debug.internal.core.model;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * VMCPB Process form
 * Wraps the debug interface until the real process instance is created.
 *
 */
public class VMCOBOLRuntimeProcess extends COBOLRuntimeProcess {
	
	/**
	 * @param launch
	 */
	public VMCOBOLRuntimeProcess(ILaunch launch) {
		// Both constructors pass the same rendered label to the base class.
		super(launch, COBOLDebugUtil.renderProcessLabel(Messages.getString("VMCOBOLRuntimeProcess.process.name"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param launch
	 * @param inputStream stream written to the process
	 * @param outputStream output stream of the process
	 * @param errorStream error stream of the process
	 */
	public VMCOBOLRuntimeProcess(ILaunch launch, OutputStream inputStream, InputStream outputStream, InputStream errorStream) {
		super(launch, inputStream, outputStream, errorStream, COBOLDebugUtil.renderProcessLabel(Messages.getString("VMCOBOLRuntimeProcess.process.name"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * sets terminate status
	 * @param trueOrFalse
	 */
	public void setTerminate(boolean trueOrFalse){
		fTerminated = trueOrFalse;
	}

	/**
	 * Notification this process has terminated.
	 * Terminates the launch's debug target and cleans up the streams.
	 */
	protected void terminated() {
		
		// Uses the launch's debug target instead of the one set with setTarget. A failure is shown
		// to the user but not logged.
		if(getLaunch().getDebugTarget() != null){
			try{
				getLaunch().getDebugTarget().terminate();		
			}catch (DebugException e){
				MessageDialog.openError(
						null, 
						Messages.getString("TerminationFailedError.label"), //$NON-NLS-1$
						Messages.getString("TerminationFailedError.text")); //$NON-NLS-1$
			}
		}
		
		// Unlike the base class, no terminate event is fired here, and the streams are closed only
		// after the target has been asked to terminate.
		fTerminated = true;
		
		// cleanup streams
		cleanup();
	}
	
	/**
	 * Takes the terminated state from the launch's debug target, if there is one. 
	 */
	public boolean isTerminated() {
		
		if(getLaunch().getDebugTarget() != null){
			// While the launch has a debug target, its state overwrites any value set through
			// setTerminate.
			fTerminated = getLaunch().getDebugTarget().isTerminated();
		}
		return fTerminated;
	}	
}
