package org.eclipse.cobol.core.ui.wizards;

import org.eclipse.core.runtime.IStatus;

/**
 * The page of a ProjectBrowserControl, told the status of the project chosen.
 */
public interface IProjectBrowserValidator {

	/**
	 * Called on each change of the chosen project, with its status.
	 */
	void updatePageStatus(IStatus status);
}
