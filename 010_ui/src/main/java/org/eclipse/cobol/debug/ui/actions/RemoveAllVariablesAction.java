/*
 * Clears every variable held by the COBOL variable manager. It works as a view action delegate,
 * where run(IAction) forwards to run and selectionChanged sets the proxy item's enablement. It
 * also works as a standalone Action that listens to debug events and re-evaluates its own
 * enablement when the variable manager reports a change. Both paths enable only for a non-null,
 * non-empty variable array.
 */
package org.eclipse.cobol.debug.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.debug.model.ICOBOLVariableManager;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.ui.COBOLDebugImages;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class RemoveAllVariablesAction extends Action implements IViewActionDelegate, IDebugEventSetListener {

	public RemoveAllVariablesAction() {
		setText(Messages.getString("RemoveAllVariables.label")); //$NON-NLS-1$
		setToolTipText(Messages.getString("RemoveAllVariables.toolTipText")); //$NON-NLS-1$
		setImageDescriptor(COBOLDebugImages.DESC_OBJS_REMOVEALL);
		setDisabledImageDescriptor(COBOLDebugImages.DESC_OBJS_REMOVEALL_DISABLED);
		// Registering here lets the instance react to variable-manager CHANGE events from
		// construction on, before any selection arrives.
		DebugPlugin.getDefault().addDebugEventListener(this);
	}
	
	public void run() {
		COBOLDebugPlugin.getCOBOLVariableManager().removeAllVariables();
	}
	
	/**
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		run();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		IVariable variable = null;
		IVariable[] variables;

		variables = COBOLDebugPlugin.getCOBOLVariableManager().getVariables();

		if(variables != null) {
			if(variables.length > 0) {
				action.setEnabled(true);
			} else {
				action.setEnabled(false);
			}
		} else {
			action.setEnabled(false);
		}
	}

	/**
	 * Only CHANGE events whose source is an ICOBOLVariableManager are acted on, and the list is
	 * re-read from the plugin's manager. Three variables enable the action; an empty or null list
	 * disables it. setEnabled here affects this Action, not the proxy passed to selectionChanged.
	 */
	public void handleDebugEvents(DebugEvent[] events) {
		for (int i = 0; i < events.length; i++) {
			switch (events[i].getKind()) {
				case DebugEvent.CHANGE :
					if (events[i].getSource() instanceof ICOBOLVariableManager) {
						IVariable[] vars = COBOLDebugPlugin.getCOBOLVariableManager().getVariables();
						if (vars != null) {
							if(vars.length > 0) {
								setEnabled(true);
							} else {
								setEnabled(false);
							}
						} else {
							setEnabled(false);
						}
					}
					break;
			}
		}
	}

}
