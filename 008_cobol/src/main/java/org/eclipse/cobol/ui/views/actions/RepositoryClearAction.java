/*
 * Clears the contents of target-repository and dependent-files folder nodes in the COBOL tree.
 * isValid admits a non-empty selection only when every element is one of those two folder kinds,
 * and in that case relabels the action. run wraps the work in a progress dialog.
 * performRepositoryFiles clears each selected folder through its parent, refreshes the dependency
 * view and the other views, and regenerates the Ant script once.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cobol.core.build.ant.AntScriptGenerator;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Class which is responsible for any repository delete related action. 
 */
public class RepositoryClearAction extends SelectionAction {
	
	/**
	 * Instantiates a new repository clear action.
	 * 
	 * @param site the site
	 */
	public RepositoryClearAction(IWorkbenchSite site) {
		super(site, Messages.getString("MenuClearRepository"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#selectionChanged(org.eclipse.jface.viewers.ISelection)
	 */
	protected void selectionChanged(ISelection sel) {
		// This method doesn't need to be implemented because RepositoryClearAction 
		//is interested in treeElements instead of basic selections
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.cobol.ui.views.common.TreeElement[])
	 */
	protected void run(TreeElement[] elements) {
	    clearRepositoryFiles(elements);  		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.jface.viewers.ISelection)
	 */
	protected void run(ISelection selection) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.jface.text.ITextSelection)
	 */
	protected void run(ITextSelection selection) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#isValid()
	 */
	public boolean isValid() {
		TreeElement[] rootTreeElements = getSelectedElements();
		 if(rootTreeElements != null && rootTreeElements.length > 0) {
			 if(isVaildToClear(rootTreeElements)) {
				 // Relabels the action each time a valid selection is checked.
				 setText(Messages.getString("RepClear"));
				 return true;
			 }
		 }
		return false;
	}
	
	/**
	 * Is valid to clear.
	 * 
	 * @param elements the elements
	 * 
	 * @return true, if is vaild to clear
	 */
	private boolean isVaildToClear(TreeElement[] elements) {
		// Stops at the first element that is neither a target repository nor a dependent folder.
		// An empty array would pass, which isValid rules out by checking the length first.
		int selectionLength = elements.length;
		boolean isValid = true;
		for (int index = 0; index < selectionLength; index++) {
			isValid = isTargetRepositoryFolder(elements[index]) || isDependentFolder(elements[index]);
			if (!isValid) {
				break;
			}
		}
		return isValid;
	}

	/**
	 * Clear the repository folders.
	 * 
	 * @param elements the elements
	 */
	private void performRepositoryFiles(TreeElement[] elements) {
		// Each selected folder is looked up again under its parent by its type constant, and
		// deleteChildren is called on that folder node rather than on the folder itself.
		int selectionLength = elements.length;
		for (int index = 0; index < selectionLength; index++) {
			// selected Target Repository Folder?
			if (isTargetRepositoryFolder(elements[index])) {
				clearDepAndTarAndObjFiles(elements[index].getParent(), IViewConstants.TARGET_REPOSITORY_FOLDER_VALUE);
			}
			// selected Dependent Files Folder?
			else if (isDependentFolder(elements[index])) {
				clearDepAndTarAndObjFiles(elements[index].getParent(), IViewConstants.DEPENDENT_FILES_FOLDER_VALUE);
			}
			// selected Target Object Folder?
			else if (isTargetObjectFolder(elements[index])) {
				clearDepAndTarAndObjFiles(elements[index].getParent(), IViewConstants.TARGET_OBJECT_FOLDER_VALUE);
			}
		}
		// Only a DependencyView has its viewer refreshed here; updateOtherViews handles the
		// remaining views.
		if (getViewPart() != null && getViewPart() instanceof DependencyView) {	
			TreeViewer viewer = ((DependencyView) getViewPart()).getViewer();
			if (viewer != null) {
				viewer.refresh();
			}
		}
		
		ViewsUtil.updateOtherViews();
		
		// The Ant script is regenerated once, for the workspace project named like the first
		// element's project node, even if the elements come from several projects.
		if (elements != null && elements.length>0) {
			IProject project  = 
				ResourcesPlugin.getWorkspace().getRoot().getProject(elements[0].getProject().getName());
			AntScriptGenerator generator = new AntScriptGenerator(project);	
			generator.run();
		}
	}
	
	/**
	 * Clear repository files.
	 * @param elements
	 */
	private void clearRepositoryFiles(final TreeElement[] elements) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					performRepositoryFiles(elements);
			}
		};
		Shell shell = getShell();
		final ProgressMonitorDialog progressMonitorDialog =  new ProgressMonitorDialog(shell);
		try {
			// With fork false the work runs in the UI thread, and with cancelable false it cannot
			// be cancelled; failures are logged, not shown to the user.
			progressMonitorDialog.run(false, false, runnable);
		} catch (InvocationTargetException e) {
			CBDTUiPlugin.logError(e);
		} catch (InterruptedException e) {
			CBDTUiPlugin.logError(e);
		}
	}
	
	/**
	 * Clear dep and tar and obj files.
	 * @param rootTreeElement
	 * @param subFolderType
	 */
	private void clearDepAndTarAndObjFiles(TreeElement rootTreeElement, String subFolderType) {
		// All three branches do the same lookup: the child of rootTreeElement whose location
		// equals the folder-type constant. An unknown type or a missing folder leaves the tree
		// unchanged.
		TreeElement folderElement = null;
		if(subFolderType.equals(IViewConstants.TARGET_REPOSITORY_FOLDER_VALUE)) {
			folderElement = rootTreeElement.getChildFromLocation(subFolderType);
		}
		else if(subFolderType.equals(IViewConstants.DEPENDENT_FILES_FOLDER_VALUE)) {
			folderElement = rootTreeElement.getChildFromLocation(subFolderType);
		}
		else if(subFolderType.equals(IViewConstants.TARGET_OBJECT_FOLDER_VALUE)) {
			folderElement = rootTreeElement.getChildFromLocation(subFolderType);
		}
		if(folderElement != null) {
			folderElement.deleteChildren();
		}
	}
}
