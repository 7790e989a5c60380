/*
 * Applies a watchpoint toggle to each element of the last selection the workbench reported.
 */
package com.fenrenix.tde.debug.ui;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.model.OS2200Variable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Variables view action: sets or removes a variable trap (watchpoint) on the selected OS 2200 variables.
 */
public class ToggleWatchpointAction implements IObjectActionDelegate {
	private ISelection selection;

	/**
	 * The target part is not needed.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Kept until the next change, so run acts on the latest selection.
		this.selection = selection;
	}

	public void run(IAction action) {
		if (selection instanceof IStructuredSelection)
			for (Object o : ((IStructuredSelection) selection).toList())
				try {
					((OS2200Variable) o).toggleWatchPoint();
				} catch (DebugException e) {
					OS2200CorePlugin.logger.info("cannot toggle the variable trap", e); //$NON-NLS-1$
				}
	}
}
