package com.fenrenix.tde.ui.wizards;

import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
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

	/**
	 * Creates the checked projects. The workbench page opens them with a refresh in the background;
	 * they are refreshed at once here, so that their host settings (.settings) are there when the
	 * wizard connects and fetches their files. As for a new OS 2200 project
	 * (OS2200ProjectUpdate.finishProject), auto-building is switched off for the whole workspace
	 * before the projects are created: the OS 2200 build runs on the host, on Build Project.
	 */
	public boolean createProjects() {
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		// This applies to the whole workspace and stays off after the wizard ends.
		description.setAutoBuilding(false);
		try {
			ResourcesPlugin.getWorkspace().setDescription(description);
		} catch (CoreException e) {
			// On failure the import still goes on, with auto-building left as it was.
			OS2200CorePlugin.logger.warn(e.getMessage(), e);
		}
		// The projects must exist before the loop below can refresh them.
		boolean created = super.createProjects();
		// Every checked record is refreshed, even when created is false.
		for (Object record : getProjectsList().getCheckedElements()) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(((ProjectRecord) record).getProjectName());
			try {
				// Projects that are not open cannot be refreshed and are skipped.
				if (project.isOpen())
					project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				OS2200CorePlugin.logger.warn(e.getMessage(), e);
			}
		}
		return created;
	}
}
