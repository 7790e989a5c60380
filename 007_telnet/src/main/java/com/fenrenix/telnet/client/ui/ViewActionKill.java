/*
 * Gives a telnet view a toolbar action that interrupts the running process of the view's session.
 */
package com.fenrenix.telnet.client.ui;

import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ViewActionKill implements IViewActionDelegate {
	private TelnetView myview = null;

	public void init(IViewPart view) {
		OS2200CorePlugin.logger.debug("");
		myview = (TelnetView) view;
	}

	public void run(IAction action) {
		OS2200CorePlugin.logger.debug("");
		try {
			// Any exception here, including one from a missing session, is logged as a warning
			// instead of reaching the workbench.
			myview.session.InterruptProcess();
		} catch (Exception e) {
			OS2200CorePlugin.logger.warn(e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
