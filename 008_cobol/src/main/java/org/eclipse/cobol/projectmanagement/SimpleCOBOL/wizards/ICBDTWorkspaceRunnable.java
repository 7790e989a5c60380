package org.eclipse.cobol.projectmanagement.SimpleCOBOL.wizards;

import org.eclipse.core.resources.IWorkspaceRunnable;

/**
 * A workspace operation that hands back its result.
 */
public interface ICBDTWorkspaceRunnable extends IWorkspaceRunnable {

	/**
	 * Meant to be read after run has finished.
	 */
	boolean getReturnValue();
}
