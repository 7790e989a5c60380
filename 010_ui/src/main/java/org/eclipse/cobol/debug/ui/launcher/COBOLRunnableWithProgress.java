package org.eclipse.cobol.debug.ui.launcher;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A step of a launch run under a progress dialog, which tells afterwards whether it failed.
 */
public abstract class COBOLRunnableWithProgress implements IRunnableWithProgress {

	/**
	 * This stays false until the step sets it; the caller reads it after the dialog returns.
	 */
	private boolean fErrorInProcessing;

	public void setErrorInProcessing(boolean error) {
		fErrorInProcessing = error;
	}

	public boolean isErrorInProcessing() {
		return fErrorInProcessing;
	}
}
