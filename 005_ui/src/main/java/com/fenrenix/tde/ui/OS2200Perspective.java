package com.fenrenix.tde.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The OS 2200 perspective: the OS 2200 projects and the File Explorer on the left with the Host Manager below them,
 * the editors in the middle and the Problems view at the bottom.
 */
public class OS2200Perspective implements IPerspectiveFactory {
	static final String OS2200_VIEW = "com.fenrenix.tde.ui.views.OS2200View"; //$NON-NLS-1$
	static final String HOST_MANAGER_VIEW = "com.fenrenix.tde.core.views.HostManagerView"; //$NON-NLS-1$
	static final String FILE_EXPLORER_VIEW = "com.fenrenix.tde.ui.views.OFCSView"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		String editors = layout.getEditorArea();
		// The left folder gets a quarter of the width beside the editor area.
		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editors); //$NON-NLS-1$
		left.addView(OS2200_VIEW);
		left.addView(FILE_EXPLORER_VIEW);
		// Placed relative to the folder id "left", so it must be created after it; the projects
		// keep 60% of the height, the Host Manager gets 40%.
		IFolderLayout hosts = layout.createFolder("hosts", IPageLayout.BOTTOM, 0.6f, "left"); //$NON-NLS-1$ //$NON-NLS-2$
		hosts.addView(HOST_MANAGER_VIEW);
		// The editors keep three quarters of the height and the Problems view gets the bottom
		// quarter.
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, editors); //$NON-NLS-1$
		bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut(OS2200_VIEW);
		layout.addShowViewShortcut(HOST_MANAGER_VIEW);
		layout.addShowViewShortcut(FILE_EXPLORER_VIEW);
		layout.addNewWizardShortcut("com.fenrenix.tde.ui.wizards.UpdateOS2200ProjectContents"); //$NON-NLS-1$
	}
}
