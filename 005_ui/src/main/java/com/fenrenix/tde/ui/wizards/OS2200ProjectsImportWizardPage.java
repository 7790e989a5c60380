package com.fenrenix.tde.ui.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage;

/**
 * The page of the OS 2200 project import wizard: the workbench's page that finds existing
 * projects in a folder or an archive and creates them in the workspace.
 */
@SuppressWarnings("restriction")
public class OS2200ProjectsImportWizardPage extends WizardProjectsImportPage {
	public OS2200ProjectsImportWizardPage(String pageName, String initialPath, IStructuredSelection selection) {
		super(pageName, initialPath, selection);
	}
}
