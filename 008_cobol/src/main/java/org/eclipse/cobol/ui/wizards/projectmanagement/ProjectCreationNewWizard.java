package org.eclipse.cobol.ui.wizards.projectmanagement;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.build.util.IBuildConstants;
import org.eclipse.cobol.core.ui.wizards.common.IProjectInfo;
import org.eclipse.cobol.core.ui.wizards.common.ProjectCodeGeneratorsPage;
import org.eclipse.cobol.core.ui.wizards.common.ProjectGeneratorRegistry;
import org.eclipse.cobol.core.util.CoreCommonUtility;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The New COBOL Project wizard: the project's name and location, then the project generators
 * (org.eclipse.cobol.core.projectGenerators) and the pages of the one chosen. The project, with
 * the COBOL nature and so the COBOL builder, is made a program project (not a library) when the
 * wizard goes on to a generator or finishes.
 */
public class ProjectCreationNewWizard extends Wizard implements INewWizard, IProjectInfo {

	public static final String WIZARD_ID = "org.eclipse.cobol.ui.wizards.projectmanagement.ProjectCreationNewWizard"; //$NON-NLS-1$

	private static final String CATEGORY = "org.eclipse.cobol.ui.wizards.projectmanagement.cobolProjectCategory"; //$NON-NLS-1$

	private static final String COBOL_NATURE = "org.eclipse.cobol.core.COBOLNature"; //$NON-NLS-1$

	private IWorkbench fWorkbench;

	private IStructuredSelection fSelection;

	private NewProjectCreationPage fMainPage;

	public ProjectCreationNewWizard() {
		setWindowTitle(Messages.getString("Project.Title")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(COBOLPluginImages.DESC_IMG_NEW_PROJECT);
		// Back and Next always show, since the pages after the generator list depend on the
		// generator chosen.
		setForcePreviousAndNextButtons(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		fWorkbench = workbench;
		fSelection = selection;
	}

	public void addPages() {
		fMainPage = new NewProjectCreationPage(fWorkbench, fSelection);
		addPage(fMainPage);
		ProjectCodeGeneratorsPage generators = new ProjectCodeGeneratorsPage(
				ProjectGeneratorRegistry.getAvailableCodegenWizards("wizard", WIZARD_ID, CATEGORY), this, fSelection, true) { //$NON-NLS-1$
			public IWizardPage getNextPage() {
				// The chosen generator's pages work on the project, so it is created before they
				// show. If creation fails there is no next page. getNextPage may be called more
				// than once, and after the first success createProject returns at once because the
				// project exists.
				return createProject() ? super.getNextPage() : null;
			}
		};
		generators.setTitle(Messages.getString("ProjectCreationNewWizard.generators.title")); //$NON-NLS-1$
		generators.setDescription(Messages.getString("ProjectCreationNewWizard.generators.description")); //$NON-NLS-1$
		addPage(generators);
	}

	public String getProjectName() {
		return fMainPage.getProjectName();
	}

	public boolean performFinish() {
		return createProject();
	}

	/**
	 * Creates and opens the project of the first page, unless it exists, and gives it the COBOL
	 * nature, in one workspace operation, so the views add it to their model as it appears.
	 */
	private boolean createProject() {
		IProject project = fMainPage.getProjectHandle();
		// The name is recorded before the exists check, so it is set for an existing project too.
		CoreCommonUtility.setProjectName(project.getName());
		// A project created on the way to a generator's pages is left as it is, so Finish after
		// Next does not create it twice.
		if (project.exists())
			return true;
		try {
			IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
			IPath location = fMainPage.getLocationPath();
			// When the page gives the workspace folder itself, no location is set, and the project
			// gets the workspace's default place.
			if (!Platform.getLocation().equals(location))
				description.setLocation(location);
			// A single workspace operation, so listeners see the project only once it is open and
			// has the COBOL nature.
			project.getWorkspace().run(monitor -> {
				project.create(description, monitor);
				project.open(monitor);
				// getDescription needs an open project, hence the order create, open, then
				// describe.
				IProjectDescription cobol = project.getDescription();
				// setNatureIds replaces the natures rather than adding to them.
				cobol.setNatureIds(new String[] { COBOL_NATURE });
				project.setDescription(cobol, monitor);
				// "false" marks a program project, not a library.
				project.setPersistentProperty(IBuildConstants.EXE_LIB_MODE, "false"); //$NON-NLS-1$
			}, null);
			return true;
		} catch (CoreException e) {
			CBDTUiPlugin.logError(e);
			MessageDialog.openError(getShell(), getWindowTitle(), e.getMessage());
			return false;
		}
	}
}
