package org.eclipse.cobol.core.ui.wizards;

import org.eclipse.core.runtime.IStatus;

/**
 * The choice of a COBOL project on a wizard page.
 */
public interface IProjectBrowserControl {

	void setControlsDisabled();

	/** The project chosen, "" when none. */
	String getSelectedProject();

	/**
	 * ERROR status when no open COBOL project is chosen, else OK.
	 */
	IStatus validateText();
}
