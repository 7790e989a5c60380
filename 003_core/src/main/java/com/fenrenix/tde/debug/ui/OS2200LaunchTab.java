/*
 * Edits the four attributes an OS 2200 debug launch reads: project name, debug id, port and first
 * stop. Every text field and the combo call updateLaunchConfigurationDialog on each change, so the
 * dialog checks isValid and applies again. initializeFrom fills the widgets from a configuration,
 * and performApply writes them back under the same attribute keys.
 */
package com.fenrenix.tde.debug.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.DebugStop;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The attributes an OS 2200 debug launch reads: the project, the debug id and port the host's
 * debugger is started with, and where the session first stops.
 */
public class OS2200LaunchTab extends AbstractLaunchConfigurationTab {
	private Text project, debugId, port;
	private Combo firstStop;

	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		// Two columns: each label in the first, its widget in the second.
		c.setLayout(new GridLayout(2, false));
		project = field(c, "OS2200LaunchTab_0"); //$NON-NLS-1$
		debugId = field(c, "OS2200LaunchTab_1"); //$NON-NLS-1$
		port = field(c, "OS2200LaunchTab_2"); //$NON-NLS-1$
		new Label(c, SWT.NONE).setText(Messages.getString("OS2200LaunchTab_3")); //$NON-NLS-1$
		firstStop = new Combo(c, SWT.READ_ONLY);
		// Items are the DebugStop names, so the text stored by setDefaults and performApply
		// matches one of them.
		for (DebugStop stop : DebugStop.values())
			firstStop.add(stop.toString());
		firstStop.addModifyListener(e -> updateLaunchConfigurationDialog());
		setControl(c);
	}

	private Text field(Composite c, String key) {
		new Label(c, SWT.NONE).setText(Messages.getString(key));
		Text t = new Text(c, SWT.BORDER);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		t.addModifyListener(e -> updateLaunchConfigurationDialog());
		return t;
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Only the first stop gets a default; the other attributes stay unset, and initializeFrom
		// shows them as empty text.
		configuration.setAttribute("DebugFirstStop", DebugStop.firstLineNoBkpt.toString()); //$NON-NLS-1$
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			project.setText(configuration.getAttribute("Project_Name", "")); //$NON-NLS-1$ //$NON-NLS-2$
			debugId.setText(configuration.getAttribute("OS2200_DEBUG_ID", "")); //$NON-NLS-1$ //$NON-NLS-2$
			port.setText(configuration.getAttribute("OS2200_DEBUG_PORT_NUMBER", "")); //$NON-NLS-1$ //$NON-NLS-2$
			firstStop.setText(configuration.getAttribute("DebugFirstStop", DebugStop.firstLineNoBkpt.toString())); //$NON-NLS-1$
		} catch (CoreException e) {
			OS2200CorePlugin.logger.info("cannot read the launch configuration", e); //$NON-NLS-1$
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Text values are trimmed before they are stored; the combo text is stored as shown.
		configuration.setAttribute("Project_Name", project.getText().trim()); //$NON-NLS-1$
		configuration.setAttribute("OS2200_DEBUG_ID", debugId.getText().trim()); //$NON-NLS-1$
		configuration.setAttribute("OS2200_DEBUG_PORT_NUMBER", port.getText().trim()); //$NON-NLS-1$
		configuration.setAttribute("DebugFirstStop", firstStop.getText()); //$NON-NLS-1$
	}

	public boolean isValid(ILaunchConfiguration configuration) {
		// The port must be one to five decimal digits: "4000" passes, while "", "80a" or "123456"
		// fail. Project and debug id only need some non-blank text.
		boolean ok = !project.getText().trim().isEmpty() && !debugId.getText().trim().isEmpty()
				&& port.getText().trim().matches("\\d{1,5}"); //$NON-NLS-1$
		// A null message clears any earlier error shown in the dialog.
		setErrorMessage(ok ? null : Messages.getString("OS2200LaunchTab_4")); //$NON-NLS-1$
		return ok;
	}

	public String getName() {
		return Messages.getString("OS2200LaunchTab_5"); //$NON-NLS-1$
	}
}
