/*
 * Refreshes the projects behind the selected tree elements from the local file system, then
 * refreshes the views. run(TreeElement[]) passes a non-empty selection to refreshFromLocal. For
 * each element, refreshFromLocal calls refreshLocal at infinite depth on the element's project and
 * resynchronizes the children of its project node. The views are then refreshed through ViewsUtil
 * inside a progress dialog, but only while the success flag is set. isValid enables the action for
 * any non-empty selection unless the current element is a target object file.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;

/**
 * The action to handle the user request to 
 * refresh the Views
 *  
 * 
 */
public class RefreshAction extends SelectionAction {

	/**
	 * Constructor <code>RefreshAction</code>
	 * @param site part site
	 */
	public RefreshAction(IWorkbenchSite site) {
		super(site, Messages.getString("RefreshFromLocal"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#selectionChanged(org.eclipse.jface.viewers.ISelection)
	 */
	protected void selectionChanged(ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.cobol.ui.views.common.TreeElement[])
	 */
	protected void run(TreeElement[] currentElement) {
		// A null or empty array does nothing, so refreshFromLocal can index the array without
		// checking it.
		if (currentElement != null && currentElement.length > 0)
			refreshFromLocal(currentElement);
	}

	protected void run(ISelection selection) {
	}

	protected void run(ITextSelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#isValid()
	 */
	public boolean isValid() {

		boolean state = false;
		TreeElement[] telements = getSelectedElements();
		// Any non-empty selection enables the action; the only further check is on the element
		// returned by getSelectedElement.
		if (telements != null && telements.length > 0) {
			state = true;
			TreeElement curelement = getSelectedElement();
			if (curelement != null && isTargetObjectFile(curelement))
				state = false;
		}
		return state;

	}

	/*
	 * Refresh the local file system
	 */
	private void refreshFromLocal(TreeElement[] selectedElements) {
		// Set true after each element whose project was refreshed and resynchronized; its final
		// value decides whether the views are refreshed below.
		boolean success = false;
		try {			
			IProject iProject = null;
			for (int i = 0; i < selectedElements.length; i++) {
				iProject = selectedElements[i].getIProject();
				// A missing or closed project stops the loop and clears success, so no view
				// refresh follows, even when earlier elements were already refreshed.
				if( (iProject == null) || (!iProject.isOpen()) ) {
					success = false;
					break;
				}

				// Refresh from local to GUI
				iProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

				// Update the model and refresh GUI
				synchronizeResources(selectedElements[i].getProject());

				success = true;
			}
		} catch (CoreException ce) {
			// A CoreException is only logged; success keeps the value from the last completed
			// pass, so the views may still be refreshed.
			CBDTUiPlugin.logError(ce);
		} 
		
		// Refresh the other views
		IWorkbenchPart viewPart = getViewPart();
		if(success) {
			// The dependency view and all other parts go to separate helpers, though both run the
			// same ViewsUtil.refreshViews loop.
			if (viewPart instanceof DependencyView) {			
				refreshFromLocalDependencyView(selectedElements);
			} else {		
				refreshFromLocalStructureView(selectedElements);
			}
		}
	}

	/*
	 * Refresh Dependency View
	 */
	private void refreshFromLocalDependencyView(final TreeElement[] tElement) {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				
				for (int i = 0; i < tElement.length; i++) {
					ViewsUtil.refreshViews(tElement[i]);
				}
			}
		};

		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
			// run(false, false, op) executes the operation on the UI thread without a cancel
			// button; its exceptions are only logged.
			dialog.run(false, false, op);
		} catch (InvocationTargetException ite) {
			CBDTUiPlugin.logError(ite);
		} catch (InterruptedException ie) {
			CBDTUiPlugin.logError(ie);
		}

	}

	/*
	 * Refresh the Structures View
	 */
	private void refreshFromLocalStructureView(final TreeElement[] tElement) {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				
				for (int i = 0; i < tElement.length; i++) {
					ViewsUtil.refreshViews(tElement[i]);
				}
			}
		};

		try {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
			dialog.run(false, false, op);
		} catch (InvocationTargetException ite) {
			CBDTUiPlugin.logError(ite);
		} catch (InterruptedException ie) {
			CBDTUiPlugin.logError(ie);
		}
	}

	/*
	 * Update the model and refresh the GUI
	 */
	private void synchronizeResources(TreeElement rootElement) {		
		// A null project node skips resynchronization; otherwise the list from getAllChildren is
		// handed to ViewsUtil.refreshTreeElement.
		if (rootElement != null) {			
			ArrayList allChildren = rootElement.getAllChildren();			
			ViewsUtil.refreshTreeElement(allChildren);
		}
	}

}
