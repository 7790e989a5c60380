/*
 * Thread context-menu action that makes the selected COBOL thread the current one.
 * selectionChanged records a single selected thread. It enables the item only when that thread's
 * target is suspended and not terminated and the thread is not already current. run then marks the
 * recorded thread current.
 */
package org.eclipse.cobol.debug.ui.actions;

import org.eclipse.cobol.core.debug.model.ICOBOLDebugTarget;
import org.eclipse.cobol.core.debug.model.ICOBOLThread;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetCurrentThreadAction implements IObjectActionDelegate {

	ICOBOLThread fThread = null;
	
	public SetCurrentThreadAction() {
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
		// Skipping a thread that is already current means a repeated invocation leaves it
		// untouched.
		if (!fThread.isCurrentThread()) {
			fThread.setAsCurrentThread(true);
		}		
	}

	/**
	 * @see IObjectActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structSelection = (IStructuredSelection) selection;
			// Empty or multi-element selections return at once, keeping the previously stored
			// thread and enablement.
			if (structSelection.isEmpty() || structSelection.size() > 1)
				return;
			Object selectedObject = structSelection.getFirstElement();
			if (selectedObject instanceof ICOBOLThread) {
				ICOBOLThread thread = (ICOBOLThread) selectedObject;
				setThread(thread);
				ICOBOLDebugTarget target = thread.getCOBOLDebugTarget();
				action.setEnabled(target.isSuspended() && !target.isTerminated() && !thread.isCurrentThread());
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
