package org.eclipse.cobol.ui.wizards.projectmanagement;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * The project name and location page of the new project wizard.
 * 
 * @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage
 * 
 */

public class NewProjectCreationPage extends CustomWizardNewProjectCreationPage  {

	private IWorkbench fWorkbench;
	    
	/**
	 * Default constructor
	 * 
	 * @param w Instance to IWorkbench
	 * @param selection Instance to current selection
	 */	
	public NewProjectCreationPage(IWorkbench w, IStructuredSelection selection) {
		// The same localized title serves as both the page name and the visible title.
		super(Messages.getString("COBOL_PAGE_TITLE"));		//$NON-NLS-1$
		setTitle(Messages.getString("COBOL_PAGE_TITLE"));	//$NON-NLS-1$
		this.setDescription(Messages.getString("COBOL_PAGE_DESCRIPTION")); //$NON-NLS-1$
		fWorkbench = w;
	}

	/**
	 * Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {
	// All controls, listeners and validation come from the superclass.
	super.createControl(parent);
	}
	
	public void setVisible(boolean visible) {
		// The first call still clears the error and marks the page incomplete, through the
		// superclass.
		super.setVisible(visible);
	}
}
