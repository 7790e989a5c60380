/*
 * Edits the project attribute of a COBOL launch configuration and the project's stored debug-build
 * flag. Typing or browsing changes the project text, and each change reloads the check box from
 * the named project's persistent property. performApply writes the name into the configuration and
 * passes the old and new names to the Source tab when they differ. It then writes the check box
 * back to the project only when its value changed. isValid accepts the configuration only when the
 * text names an open project.
 */
package org.eclipse.cobol.debug.ui.launcher;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.cobol.debug.ui.COBOLProjectConfigurationDialog;
import org.eclipse.cobol.debug.ui.ICOBOLDebugHelpContextID;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The Main tab of a COBOL application launch: the COBOL project whose program it runs (the one
 * the project's build makes), and whether the project is built for debugging.
 */
public class COBOLMainTab extends COBOLLaunchConfigurationTab {

	/**
	 * The configuration attribute key; setDefaults, initializeFrom and performApply must all use
	 * this same key.
	 */
	private static final String PROJECT_NAME = "ProjectName"; //$NON-NLS-1$

	private Text fProjectText;
	private Button fDebugBuildButton;
	/** The project of the configuration as last applied. */
	private String fProjectName = ""; //$NON-NLS-1$

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		// Three columns: label, text field and Browse button on one row; the check box below spans
		// all three.
		composite.setLayout(new GridLayout(3, false));
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, ICOBOLDebugHelpContextID.LAUNCH_MAINTAB_CONTEXT_ID);

		new Label(composite, SWT.NONE).setText(Messages.getString("COBOLMainTab.project.label")); //$NON-NLS-1$
		fProjectText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		fProjectText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Fires on every change, including the setText calls in initializeFrom and Browse. The
		// check box therefore always shows the stored mode of the newly named project, and an
		// unapplied tick is lost. fDebugBuildButton is created further down, but text changes only
		// come after createControl has finished.
		fProjectText.addModifyListener(e -> {
			fDebugBuildButton.setSelection(isDebugBuild(project()));
			updateLaunchConfigurationDialog();
		});
		Button browse = createPushButton(composite, Messages.getString("COBOLMainTab.browse.label"), null); //$NON-NLS-1$
		browse.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			COBOLProjectConfigurationDialog dialog = new COBOLProjectConfigurationDialog(getShell());
			// Cancel, or OK with no project chosen, leaves the text as it was.
			if (dialog.open() == Window.OK && dialog.getProject() != null)
				fProjectText.setText(dialog.getProject().getName());
		}));
		fDebugBuildButton = createCheckButton(composite, Messages.getString("COBOLMainTab.debugBuild.label")); //$NON-NLS-1$
		GridData span = new GridData();
		span.horizontalSpan = 3;
		fDebugBuildButton.setLayoutData(span);
		fDebugBuildButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updateLaunchConfigurationDialog()));
	}

	/** The open project named in the tab, or null. */
	private IProject project() {
		// Looks up the trimmed text with a fixed suffix appended. An unknown name, or a project
		// that is closed, gives null.
		IProject project = COBOLDebugUtil.getProjectFromName(fProjectText.getText().trim() + "*1"); //$NON-NLS-1$
		return project != null && project.isOpen() ? project : null;
	}

	private static boolean isDebugBuild(IProject project) {
		try {
			// Only the exact string "true" counts. A missing property, or a failure while reading
			// it, counts as a release build.
			return project != null && "true".equals(project.getPersistentProperty(COBOLDebugPlugin.DEBUG_RELEASE_MODE)); //$NON-NLS-1$
		} catch (CoreException e) {
			return false;
		}
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		Object context = getContext();
		// Only a project context fills in a name; otherwise the attribute stays unset and
		// initializeFrom shows no project.
		if (context instanceof IProject)
			config.setAttribute(PROJECT_NAME, ((IProject) context).getName());
	}

	public void initializeFrom(ILaunchConfiguration config) {
		try {
			// A missing attribute reads as the empty string. If reading fails, the previous name
			// stays and is shown again.
			fProjectName = config.getAttribute(PROJECT_NAME, ""); //$NON-NLS-1$
		} catch (CoreException e) {
			COBOLDebugUIPlugin.logError(e);
		}
		fProjectText.setText(fProjectName);
	}

	/** Writes the project, updates the source lookup list of the Source tab, and sets the project's build mode. */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		String name = fProjectText.getText().trim();
		config.setAttribute(PROJECT_NAME, name);
		// The name must be compared with fProjectName before that field is updated below. Applying
		// "A" and then "B" calls updateSourceLookupTable("A", "B", config); applying "B" again
		// calls nothing. Source tabs whose control was never created are skipped.
		for (ILaunchConfigurationTab tab : getLaunchConfigurationDialog().getTabs())
			if (tab instanceof COBOLSourceTab && tab.getControl() != null && !name.equals(fProjectName))
				((COBOLSourceTab) tab).updateSourceLookupTable(fProjectName, name, config);
		fProjectName = name;
		IProject project = project();
		// The property is written only when it differs from the stored value. String.valueOf
		// writes "true" or "false", which is the form isDebugBuild reads back.
		if (project != null && isDebugBuild(project) != fDebugBuildButton.getSelection())
			try {
				project.setPersistentProperty(COBOLDebugPlugin.DEBUG_RELEASE_MODE, String.valueOf(fDebugBuildButton.getSelection()));
			} catch (CoreException e) {
				COBOLDebugUIPlugin.logError(e);
			}
	}

	public boolean isValid(ILaunchConfiguration config) {
		// Empty, unknown and closed project names all give the same error, and clearing the
		// message once the project is open removes it from the dialog.
		setErrorMessage(project() == null ? Messages.getString("COBOLMainTab.project.error") : null); //$NON-NLS-1$
		return project() != null;
	}

	public String getName() {
		return Messages.getString("COBOLMainTab.tab.name"); //$NON-NLS-1$
	}
}
