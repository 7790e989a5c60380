/*
 * Opens the telnet macro dialog over the shell of the view this action belongs to.
 */
package com.fenrenix.telnet.client.ui;

import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * The Macro action opens the telnet macro dialog of the view.
 */
public class ViewActionMacro implements IViewActionDelegate {
	private TelnetView myview = null;

	public void init(IViewPart view) {
		OS2200CorePlugin.logger.debug("");
		// init must run before run, which reads the view's shell, and the cast fails for any view
		// that is not a TelnetView.
		myview = (TelnetView) view;
	}

	public void run(IAction action) {
		OS2200CorePlugin.logger.debug("");
		new TelnetMacroDialog(myview.getSite().getShell()).open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
