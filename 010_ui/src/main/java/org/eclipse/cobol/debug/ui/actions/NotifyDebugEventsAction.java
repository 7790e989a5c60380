/*
 * Thread context-menu toggle that switches a COBOL thread's debug event notification on or off.
 * selectionChanged records the single selected thread and enables the item only while that
 * thread's target is suspended and not terminated. It also sets the check mark from the thread's
 * current setting. run then writes the action's checked state back to the recorded thread.
 */
package org.eclipse.cobol.debug.ui.actions;

import org.eclipse.cobol.core.debug.model.ICOBOLDebugTarget;
import org.eclipse.cobol.core.debug.model.ICOBOLThread;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class NotifyDebugEventsAction implements IObjectActionDelegate {

	ICOBOLThread fThread = null;
	
	public NotifyDebugEventsAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IObjectActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		fThread.setNotifyDebugEvents(action.isChecked());
	}

	/**
	 * @see IObjectActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structSelection = (IStructuredSelection) selection;
			// Empty or multi-element selections return early, leaving the stored thread,
			// enablement and check mark as they were.
			if (structSelection.isEmpty() || structSelection.size() > 1)
				return;
			Object selectedObject = structSelection.getFirstElement();
			if (selectedObject instanceof ICOBOLThread) {
				ICOBOLThread thread = (ICOBOLThread) selectedObject;
				setThread(thread);
				ICOBOLDebugTarget target = thread.getCOBOLDebugTarget();
				action.setEnabled(target.isSuspended() && !target.isTerminated());
				action.setChecked(thread.canNotifyDebugEvents());
			}
		}
	}

	public void setThread(ICOBOLThread fThread) {
		this.fThread = fThread;
	}

	public ICOBOLThread getThread() {
		return fThread;
	}

}
