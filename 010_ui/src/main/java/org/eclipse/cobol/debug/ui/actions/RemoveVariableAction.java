/*
 * Selection-driven delegate that removes the selected COBOL variables from the variable manager.
 * isEnabledFor accepts only ICOBOLVariable elements. run walks the stored selection and hands each
 * element to doAction, which removes it when it is a COBOL variable.
 */
package org.eclipse.cobol.debug.ui.actions;

import java.util.Iterator;

import org.eclipse.cobol.core.debug.model.ICOBOLVariable;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.internal.ui.actions.AbstractSelectionActionDelegate;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class RemoveVariableAction extends AbstractSelectionActionDelegate {

	/**
	 * @see AbstractSelectionActionDelegate#doAction(Object)
	 */
	protected void doAction(Object element) throws DebugException {
		// Null and non-variable elements fall through without effect, so a mixed selection removes
		// only its variables.
		if (element != null) {
			if (element instanceof ICOBOLVariable) {
				COBOLDebugPlugin.getCOBOLVariableManager().removeVariable((ICOBOLVariable) element);
			}
		}
	}

	/**
	 * @see AbstractSelectionActionDelegate#isEnabledFor(Object)
	 */
	protected boolean isEnabledFor(Object element) {
		return (element instanceof ICOBOLVariable);
	}

	private boolean enableMenu() {
		boolean enable = false;

		try {
			IDebugTarget debugTarget = COBOLDebugTargetStatus.getContext();
			if ((debugTarget != null)
				&& (!debugTarget.isTerminated())
				&& (debugTarget.isSuspended())) {
				enable = true;

			} else {
				enable = false;

			}

		} catch (DebugException ex) {
			COBOLDebugUIPlugin.logError(ex);
			enable = false;

		} catch (NullPointerException ex) {
			COBOLDebugUIPlugin.logError(ex);
			enable = false;

		}

		return enable;
	}

	/**
	 * @see AbstractSelectionActionDelegate#update(IAction, ISelection)
	 */
	protected void update(IAction action, ISelection selection) {
		throw new RuntimeException("This method depends upon other Discouraged Access methods. It should not have been called."); //$NON-NLS-1$
	}

	/**
	 * Removes each selected variable.
	 */
	public void run(IAction action) {
		// Iterates the selection kept by the base delegate. A DebugException on one element is
		// logged and the loop continues, so with three selected variables a failure on the second
		// still lets the third be removed.
		for (Iterator iter = getSelection().iterator(); iter.hasNext();) {
			try {
				doAction(iter.next());
			} catch (DebugException e) {
				COBOLDebugUIPlugin.logError(e);
			}
		}
	}

}
