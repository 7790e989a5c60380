package com.fenrenix.tde.core;

import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Hooks the core plug-in's part listener on every workbench page that opens, and takes it off
 * when the page closes.
 */
public class OS2200PageListener implements IPageListener {
	/**
	 * Pages opened after startup also get OS2200CorePlugin.editListen, so their parts are tracked
	 * too.
	 */
	public void pageOpened(IWorkbenchPage page) {
		page.addPartListener(OS2200CorePlugin.editListen);
	}

	/**
	 * Taken off when the page closes, so the shared listener is not left on a closed page.
	 */
	public void pageClosed(IWorkbenchPage page) {
		page.removePartListener(OS2200CorePlugin.editListen);
	}

	public void pageActivated(IWorkbenchPage page) {
	}
}
