/*
 * Variable context-menu toggle that marks a COBOL variable for data interruption. setActivePart
 * and selectionChanged record the active part, the single-element selection and the selected
 * variable, with the check mark taken from the variable's current flag. run writes the checked
 * state to the variable and passes the variable to the variable manager. It then refreshes the
 * detail pane when the action lives in the COBOL watch view.
 */
package org.eclipse.cobol.debug.ui.actions;

import org.eclipse.cobol.core.debug.model.ICOBOLVariable;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.cobol.debug.ui.views.COBOLWatchView;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetDataInterrruptionAction implements IObjectActionDelegate {
	
	ICOBOLVariable fVariable = null;
	IWorkbenchPart targetPart;
	IStructuredSelection selection;

	public SetDataInterrruptionAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	/**
	 * @see IObjectActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// The flag is set before the manager is told, so the manager receives the variable with
		// its new setting.
		fVariable.setAsInterrupteable(action.isChecked());

		if(COBOLDebugPlugin.getDefault() != null && COBOLDebugPlugin.getCOBOLVariableManager() != null) {
			/** Inform Suspend-For-Data-Interrupt Manager */
			COBOLDebugPlugin.getCOBOLVariableManager().SetDataInterruption(getVariable());
		}
		
		// The refresh uses the selection stored by selectionChanged, which is the last
		// single-element selection seen.
		if (targetPart != null && targetPart instanceof COBOLWatchView && selection != null) {
			/** Inform the Watch view. */
			((COBOLWatchView)targetPart).refreshDetailPane(selection);
		}
	}

	/**
	 * @see IObjectActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structSelection = (IStructuredSelection) selection;
			// Empty and multi-element selections return before enableMenu, so they change neither
			// the stored state nor the enablement.
			if (structSelection.isEmpty() || structSelection.size() > 1)
				return;
			this.selection = structSelection;
			Object selectedObject = structSelection.getFirstElement();
			if (selectedObject instanceof ICOBOLVariable) {
				setVariable((ICOBOLVariable) selectedObject);

				/* obtain the current setting */
				action.setChecked(((ICOBOLVariable)selectedObject).isInterrupteable());
			}
		}
		// Reached for any single-element or non-structured selection. Enablement depends only on
		// the debug target being present, not terminated and suspended, not on whether a variable
		// was picked.
		action.setEnabled(enableMenu());
	}

	public void setVariable(ICOBOLVariable fVariable) {
		this.fVariable = fVariable;
	}

	public ICOBOLVariable getVariable() {
		return fVariable;
	}
	
	/**
	 * @return whether the current debug target exists, is not terminated and is suspended
	 */
	private boolean enableMenu() {
		// Starts disabled, so any failure below leaves the menu item off. A DebugException or
		// NullPointerException from the target query is logged.
		boolean enable = false;

		try { 
			IDebugTarget debugTarget = COBOLDebugTargetStatus.getContext();
			if ( (debugTarget != null) && (!debugTarget.isTerminated()) && (debugTarget.isSuspended()) ) {
				enable = true;
			} else {
				enable = false;
			}

		} catch (DebugException e) {
			COBOLDebugUIPlugin.logError(e);
			enable = false;
		} catch(NullPointerException ne) {
			COBOLDebugUIPlugin.logError(ne);
			enable = false;
		}

		return enable;
	}

}
