package org.eclipse.cobol.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.wizards.projectmanagement.ProjectCreationNewWizard;
import org.eclipse.core.internal.registry.ConfigurationElement;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * This is an action class for COBOL project. It opens the COBOL project
 * wizard and switches to the COBOL perspective.
 * 
 * 
 */
public class OpenCOBOLProjectAction extends Action implements IWorkbenchWindowActionDelegate {
	
	
	/**
	 * This is the Constructor for this class.
	 */
	public OpenCOBOLProjectAction() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {	
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {	
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		run();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	/**
	 * Create and return the wizard for creating a new COBOL project.
	 * 
	 * @return A new COBOL project wizard.  
	 *  
	 */
	protected Wizard createWizard() {
		// A new wizard instance is created on every call.
		Wizard wiz = new ProjectCreationNewWizard();
		return wiz;
	}
	
	/**
	 * Returns the current IStructuredSelection in the workbench.
	 * 
	 * @return the current selection.
	 */
	protected IStructuredSelection getCurrentSelection() {
		// Returns null when there is no active window or when the selection is not structured.
		IStructuredSelection result = null;
		// Get current workbench window
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (win != null) {
			ISelection s = win.getSelectionService().getSelection();
			if (s instanceof IStructuredSelection) {
				result = (IStructuredSelection)s;
			}
		}
		return result;
	}
	
	/**
	 * Return the workbench on which this action is running.
	 * 
	 * @return The workbench on which the action is being run.
	 */
	protected IWorkbench getWorkbench() {
		return CBDTUiPlugin.getDefault().getWorkbench();
	}
	
	/**
	 * Open the COBOL Project wizard and switch to the COBOL perspective
	 * unless the dialog was cancelled.
	 */
	public void run() {
		
		Wizard wiz = null;
		try {
			wiz = createWizard();
		} catch (Exception ce) {
			CBDTUiPlugin.logError(ce);		   			
		}

		Shell s = CBDTUiPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog wd = new WizardDialog(s, wiz);
		// Wizard pages are kept at least 500 by 350.
		wd.setMinimumPageSize(500, 350);

		String winTitle = Messages.getString("Project.Title");
		// The dialog's shell exists only after create(), so the title is set after this call.
		wd.create();
		wd.getShell().setText(winTitle);
		int ret = wd.open();
		// open() returns 1 for Cancel. Any other result switches the perspective.
		if(ret != 1)
			setPerspective();
	}
	
	/** 
	 * Finds the wizard with the wizardID equal to the one of the New COBOL project wizard.
	 * @param an extension
	 * return the new COBOL project wizard's configuration or null.
	 */
	private ConfigurationElement getConfigurationElement(IExtension[] extensions) {
		// Returns the first configuration element whose "id" attribute equals the project wizard
		// id. Null elements and elements without an id are skipped. Returns null if there is no
		// match.
		String FUJITSU_COBOL_WIZARD_ATTRIBUTE = "id";
		String FUJITSU_COBOL_WIZARD_ID = "com.fujitsu.cbdt.ui.wizards.projectmanagement.ProjectCreationNewWizard";
		for (int i= 0; i < extensions.length; i++) {
			IConfigurationElement[] wiz = extensions[i].getConfigurationElements();
			for (int ii=0; ii< wiz.length; ii++ ) {
				if(wiz[ii] != null 
					&& wiz[ii].getAttribute(FUJITSU_COBOL_WIZARD_ATTRIBUTE) != null 
					&& (wiz[ii].getAttribute(FUJITSU_COBOL_WIZARD_ATTRIBUTE).equals(FUJITSU_COBOL_WIZARD_ID)))
					return (ConfigurationElement) wiz[ii];
			}
		}
		return null;
	}
	
	
	/**
	 *  Moves actively opened development perspective to COBOL development perspective
	 *  
	 */
	public void setPerspective() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Needs an active window and page.
		IWorkbenchPage p = window.getActivePage();

			// find the COBOL perspective among the registered perspectives
		IPerspectiveRegistry ps = WorkbenchPlugin.getDefault().getPerspectiveRegistry();
		IPerspectiveDescriptor descriptors[] = ps.getPerspectives();
		for (int i = 0; i < descriptors.length; i++) {
			// Only the first matching descriptor is used. If none is registered, the perspective
			// stays as it is.
			if ("com.fujitsu.cbdt.ui.COBOLPerspective".equals(descriptors[i].getId())) {
				p.setPerspective(descriptors[i]);
				break;
			}
		}
		
	}
}
