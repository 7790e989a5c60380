/*
 * Builds a label and a read-only combo listing the workspace's open projects that carry the COBOL
 * nature, and preselects the default name if one is given. Each change to the combo reruns
 * validateText and hands the status to the validator, so the page's status follows the choice.
 * validateText checks the name against the workspace again at call time, so a project closed or
 * deleted after the list was built yields an error. createControl must run before
 * setControlsDisabled or setTextListener, which use the combo.
 */
package org.eclipse.cobol.core.ui.wizards;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A label and a list of the open COBOL projects of the workspace, for a two-column page; the
 * page hears of each choice through its validator.
 */
public class ProjectBrowserControl implements IProjectBrowserControl {

	private static final String COBOL_NATURE = "org.eclipse.cobol.core.COBOLNature"; //$NON-NLS-1$

	private final IProjectBrowserValidator fValidator;

	private final String fDefaultProject;

	/**
	 * Stays null until createControl runs.
	 */
	private Combo fProjectCombo;

	public ProjectBrowserControl(IProjectBrowserValidator validator, Shell shell, String defaultProject) {
		fValidator = validator;
		fDefaultProject = defaultProject;
	}

	public void createControl(Composite parent) {
		new Label(parent, SWT.NONE).setText(Messages.getString("ProjectBrowserControl.project")); //$NON-NLS-1$
		fProjectCombo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		fProjectCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			if (isCOBOLProject(projects[i]))
				fProjectCombo.add(projects[i].getName());
		}
		// The default is set before the listener is added, so it triggers no status update and the
		// page must validate the first choice itself.
		if (fDefaultProject != null)
			fProjectCombo.setText(fDefaultProject);
		fProjectCombo.addModifyListener(e -> fValidator.updatePageStatus(validateText()));
	}

	public void setTextListener(ModifyListener listener) {
		fProjectCombo.addModifyListener(listener);
	}

	public void setControlsDisabled() {
		fProjectCombo.setEnabled(false);
	}

	public String getSelectedProject() {
		// Before createControl there is no combo, so the answer is "" and validateText reports an
		// error.
		return fProjectCombo == null ? "" : fProjectCombo.getText(); //$NON-NLS-1$
	}

	public IStatus validateText() {
		String name = getSelectedProject();
		// getProject returns a handle even for a name with no project behind it, and such a handle
		// is not open, so it fails the COBOL check.
		if (name.length() == 0 || !isCOBOLProject(ResourcesPlugin.getWorkspace().getRoot().getProject(name)))
			return new Status(IStatus.ERROR, CorePlugin.PLUGIN_ID, Messages.getString("ProjectBrowserControl.noProject")); //$NON-NLS-1$
		return Status.OK_STATUS;
	}

	private static boolean isCOBOLProject(IProject project) {
		try {
			// isOpen is tested first because hasNature needs an open project; any CoreException
			// counts as not COBOL.
			return project.isOpen() && project.hasNature(COBOL_NATURE);
		} catch (CoreException e) {
			return false;
		}
	}
}
