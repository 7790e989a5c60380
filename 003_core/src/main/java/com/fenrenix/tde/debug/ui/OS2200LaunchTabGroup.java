/*
 * Gives every launch mode the same two tabs, the OS 2200 attribute tab followed by the platform's
 * common tab.
 */
package com.fenrenix.tde.debug.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Tabs of an OS 2200 debug launch.
 */
public class OS2200LaunchTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new OS2200LaunchTab(), new CommonTab() });
	}
}
