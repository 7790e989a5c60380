package org.eclipse.cobol.ui.actions;

import org.eclipse.cobol.core.build.action.BuildMenubarActionsDelegate;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.RetargetAction;

/**
 * <code>RetargetAction</code> to override  retarget action for "Clean"
 */
class CleanAction extends RetargetAction implements ISelectionChangedListener, ISelectionListener {
	
	//BuildMenubarActionDelegate object
	BuildMenubarActionsDelegate fCleanAction = null;
	
    /**
	 * Constructor
	 * @param id
	 * @param label
	 */
	public CleanAction(String id, String label) {
		super(id, label);
		fCleanAction = new BuildMenubarActionsDelegate();
		// The delegate is bound to the workbench window that is active when this action is
		// created.
		fCleanAction.init(CBDTUiPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow());
	}

	/** 
	 * ISelectionChangedListener interface method
	 * 
	 */
	public void selectionChanged(SelectionChangedEvent event) {
	  // This action passes itself as the IAction, so the delegate can update this action's state
	  // for the new selection.
	  fCleanAction.selectionChanged(this, event.getSelection());
    }

	/** 
	 * ISelectionListener interface method 
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	  // forward the selection to the clean action delegate
	  fCleanAction.selectionChanged(this, selection);
  }

}
