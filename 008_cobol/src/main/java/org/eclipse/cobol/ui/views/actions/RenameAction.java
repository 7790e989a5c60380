/*
 * Renames the workspace file or folder behind a single selected COBOL tree node and keeps the tree
 * node in step. run resolves the node's resource, and renameFile asks for a new name through a
 * validating dialog. invokeOperation then runs a workspace runnable. If the target exists and the
 * user agrees to overwrite, the runnable removes the existing node and deletes the existing
 * resource. It then moves the resource and updates the node's name, location and child folders.
 * Afterwards renameFile restores the main-program designation, puts the node back into its parent
 * if it is missing, refreshes the views and regenerates the Ant file. CoreExceptions are gathered
 * in errorStatus and shown in one error dialog at the end of run.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cobol.core.build.util.CommonBuildUtil;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.COBOLTreeLabelProvider;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class RenameAction  extends  SelectionAction {

	public RenameAction(IWorkbenchSite site) {
		super(site, Messages.getString("RenameFile"));
	}

	/**
	 * Collects the errors of one run; created lazily by recordError, then shown and cleared at the
	 * end of run(TreeElement[]).
	 */
	private MultiStatus errorStatus;

	private static final String CHECK_RENAME_TITLE = IDEWorkbenchMessages.RenameResourceAction_checkTitle;

	private static final String CHECK_RENAME_MESSAGE = IDEWorkbenchMessages.RenameResourceAction_readOnlyCheck;
	private static String RESOURCE_EXISTS_TITLE = IDEWorkbenchMessages.RenameResourceAction_resourceExists;

	private static String RESOURCE_EXISTS_MESSAGE = IDEWorkbenchMessages.RenameResourceAction_overwriteQuestion;

	private static String RENAMING_MESSAGE = Messages.getString("RenameAction.renaming"); //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#selectionChanged(org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	protected void selectionChanged(ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.cobol.ui.views.common.TreeElement[])
	 */
	protected void run(TreeElement[] elements) {
		// Only a single selection is renamed; the first location segment is dropped so the rest
		// resolves relative to the node's project.
		if (elements != null && elements.length == 1 ) {
		
			IPath IPath= new Path(elements[0].getLocation());
			IResource resource=null;
			
			resource= elements[0].getIProject().findMember(IPath.removeFirstSegments(1));
			
	        if (resource!=null)
	        	this.renameFile(resource ,elements[0]);
		}   
		// Non-null only if recordError ran during this call; reset afterwards so the next run
		// starts without old errors.
		if (errorStatus != null) {
			ErrorDialog.openError(getShell(), getProblemsTitle(), null, errorStatus);
		}
		errorStatus = null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	protected void run(ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#run(org.eclipse.jface.text.ITextSelection)
	 */
	@Override
	protected void run(ITextSelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.SelectionAction#isValid()
	 */
	@Override
	public boolean isValid() {
		boolean ValidSelection=false;
		TreeElement[] elements = getSelectedElements();
		// Valid for exactly one source file, other-files subfolder or other file whose adapted
		// resource is a file or a folder.
		if (elements.length==1 && (isSourceFile(elements[0]) || isOtherSubFolder(elements[0]) || isOtherFile(elements[0])))
	    	ValidSelection= elements[0].getAdapter(IResource.class) !=null && (((elements[0].getAdapter(IResource.class)) instanceof IFile) ||((elements[0].getAdapter(IResource.class)) instanceof IFolder));
		return (ValidSelection); 
	}

	private void renameFile(IResource Resource, TreeElement element) {
		if (!checkReadOnlyAndNull(Resource))
			return;
		// Children are captured before the rename so they can be re-attached if the node has
		// dropped out of its parent's child list by the end.
		ArrayList childList=element.getAllChildren() ;
		String oldpath= element.getLocation();
		String oldName= element.getName();
		String name = this.queryNewResourceName(Resource);
		// A cancelled dialog (null) and an empty name both mean no rename, so nothing below runs,
		// not even the refresh.
		if (name != null && !name.equals("")) { //$NON-NLS-1$
			// Both paths keep the old parent and swap the last segment: old location
			// "/Proj/src/a.cbl" with name "b.cbl" gives newpath and Target "/Proj/src/b.cbl". A
			// relative location such as "Proj/a.cbl" leaves newpath relative, while Target gets a
			// leading '/'.
			IPath Path = (new Path(oldpath)).removeLastSegments(1);
			String newpath = new StringBuilder(String.valueOf(
					Path.toString())).append('/').append(name).toString();
			IPath Target = null;
			Target = Path.append(name);
			try {
				if(!Target.isAbsolute()){
					Target = new Path(new StringBuilder(String.valueOf(
					'/')).append(Target.toString()).toString());
				}
				// The main-program status is read before the operation renames the node, and
				// re-applied to the renamed node only if invokeOperation returns normally.
				boolean resetMainProgram = false;
				COBOLTreeLabelProvider provider = new COBOLTreeLabelProvider();
				if (isSourceFile(element)) {
					if (provider.checkMainFileName(element)) {
						resetMainProgram = true;
					}
				}
				this.invokeOperation(Resource, Target, element,newpath, name);
				//set the main program
				if (resetMainProgram) {
					ViewsActionUtil.setAsMainProgram(element);
				}
			}
			catch (CoreException exception) {
				// Undo any node attribute changes the runnable made before failing, then queue the
				// error for the dialog that run shows.
				element.setAttribute("NAME",oldName);
				element.setAttribute("LOCATION",oldpath);
				recordError(exception);
			}
			// Runs on success, failure and a declined overwrite alike: if the node is no longer
			// among its parent's children, its saved children and then the node itself are added
			// back.
			TreeElement parent =element.getParent();
			ArrayList childrens =parent.getChildren();
			if(childrens==null || !childrens.contains(element)) {
				if(childList!=null)   {
					Iterator iter =childList.iterator();
					while(iter.hasNext())       // add children
					{
						TreeElement child=(TreeElement)iter.next();
						element.addChild(child, child.getLocation(),child.getName(),child.getAttribute("TYPE"));			
					}
		        }
			    parent.addChild(element, element.getLocation(),element.getName(),element.getAttribute("TYPE")); //add element	
			}
		  	// The parent is refreshed and its Ant file regenerated whenever a name was entered,
		  	// even if the user then declined an overwrite.
		  	ViewsUtil.refreshViews(parent);                             //refresh viewer
		  	DependencyModelManipulation.generateAntFile(parent);
		  }	
	}

	/**
	 * Checks that the given resource is valid for rename.
	 * <ul>
	 * <li> The resource is not null</li>
	 * <li> The resource is not read-only, or the user confirms the rename</li>
	 * </ul>
	 * @param Resource the resource to check, may be <code>null</code>
	 * @return <code>true</code> if the (possibly null) resource is valid
	*    for rename, <code>false</code> if it is not suitable
	 */
	private boolean checkReadOnlyAndNull(IResource Resource) {
		if (Resource == null) {
			return false;
		}
		if (Resource.isReadOnly()) {
			// The resource is marked as read-only
			return MessageDialog.openQuestion(
				getShell(),
				CHECK_RENAME_TITLE,
				MessageFormat.format(CHECK_RENAME_MESSAGE, new Object[] {
					Resource.getName()}));
		}
		return true;
	}
	
	/**
	 * Queries for a new resource name.
	*
	 * @param oldResource the resource to rename
	 * @return a new name, or <code>null</code> if the user cancels
	 */
	protected String queryNewResourceName(final IResource oldResource) {
		// The validator runs as the user types; a non-null return is shown as the error and blocks
		// OK.
		final IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();
		IInputValidator inputValidator = new IInputValidator() {
			public String isValid(String name) {
				IPath newPath = oldResource.getFullPath().removeLastSegments(1).append(name);
				IResource existing = oldResource.getWorkspace().getRoot().findMember(newPath);
				// Rejects three kinds of name: one already used by a resource in the same folder
				// whose file exists on disk, the unchanged name, and any name the workspace
				// rejects for this resource type.
				if (existing != null) {
					if (existing.getLocation().toFile().exists()) {
						return IDEWorkbenchMessages.RenameResourceAction_nameMustBeDifferent;
					}
				}
				if (oldResource.getName().equals(name)) {
					return IDEWorkbenchMessages.RenameResourceAction_nameMustBeDifferent;
				}
				IStatus status = workspace.validateName(name, oldResource.getType());
				if (!status.isOK()) {
					return status.getMessage();
				}
				return null;
			}
		};
		InputDialog dialog =new InputDialog(
			getShell(),
			IDEWorkbenchMessages.RenameResourceAction_inputDialogTitle,
			IDEWorkbenchMessages.RenameResourceAction_inputDialogMessage,
			oldResource.getName(),
			inputValidator);
		// Blocks until the dialog closes, so the value is read only after the user confirms; any
		// other result returns null.
		dialog.setBlockOnOpen(true);
		int dialogResult = dialog.open();
		if (dialogResult == Window.OK) {
			return dialog.getValue();
		}
		return null;
	}

	/**
	 * Runs the rename as one workspace operation; a CoreException from the runnable reaches
	 * renameFile's catch.
	 */
	void invokeOperation(IResource resource, IPath target, TreeElement element,
			String newpath, String name) throws CoreException
	{
		//create a workspace runnable to do the actual move
		IWorkspaceRunnable operation = getWorkspaceRunnable(resource, target,
				element, newpath, name);

		//alter the resource name
		ResourcesPlugin.getWorkspace().run(operation, new NullProgressMonitor());
	}
	
	/**
	 * The returned runnable first looks up an existing resource at target. If one is there, it
	 * asks to overwrite and either stops or removes the existing node and resource. It then
	 * refuses a case-only rename of an other-files subfolder, moves the resource, updates the node
	 * when nothing was overwritten, and re-sorts the parent of other-files nodes.
	 */
	private IWorkspaceRunnable getWorkspaceRunnable(
			final IResource resource,final IPath target, final TreeElement selElement,final String newpath,final String name){
		return new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				monitor.beginTask(RENAMING_MESSAGE, 100);
				IResource existing = getResource(resource, target);
				TreeElement child =null;
				TreeElement project=selElement.getProject();
				boolean spath = false;
				if (target != null && resource != null) {
					// True when target and current path differ only in letter case, e.g.
					// "/Proj/a.cbl" to "/Proj/A.cbl".
					spath = target.toString().equalsIgnoreCase(resource.getFullPath().toString());
				}
				if (existing != null) {
					//	already exists, ask the user about overwriting
					if (!checkOverwrite(getShell(), existing)) {
						// Declining the overwrite ends the runnable with no move and no node
						// changes.
						monitor.worked(100);
						return;
					} else {
						// Overwrite it: just remove from treeview
						// But before removing from tree, delete the existing node and it's children.
						TreeElement sourceFolder = project.getChildFromName("SOURCE_FOLDER");
						// The node at newpath is searched in the source folder, then the linking
						// folder, then the whole other-files tree; a match that is the selected
						// node itself sends the search on to the next folder.
						child = sourceFolder.getChildFromLocation(newpath);
						if((child == null)||(child == selElement)) {
							TreeElement linkedFolder = project.getChildFromName(IViewConstants.LINKING_FILES_FOLDER_NAME);
							child = linkedFolder.getChildFromLocation(newpath);
						}
						if((child == null)||(child == selElement)) {
							TreeElement otherFolder = project.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
							child = getElementByLocation(otherFolder,newpath);
						}
						if(child!=null) {
							child.deleteChildren();
							TreeElement existingNodeParent=child.getParent();
						    existingNodeParent.deleteChild(child);
						}

						// In the overwrite case the node is renamed before the existing resource
						// is deleted and the move runs; if the move throws, renameFile restores
						// the old attributes.
						selElement.setAttribute("NAME", name);
						selElement.setAttribute("LOCATION", newpath);
						// changing node locations of all others files present inside 'other files' folder
						if (isOtherSubFolder(selElement)) {
							updateLocation(selElement, newpath);
						}
					    //	move resource to history
						final IResource newResourceForHistory = existing;
					    // The existing resource is deleted in a nested workspace run, keeping
					    // local history.
					    IWorkspaceRunnable hist = new IWorkspaceRunnable(){
					    	public void run(IProgressMonitor monitor1) throws CoreException{
					    		newResourceForHistory.delete(IResource.KEEP_HISTORY,
					    				new SubProgressMonitor(monitor1, 50));
					    	}
					    };
					    ResourcesPlugin.getWorkspace().run(hist, new NullProgressMonitor());
				    }
				}
				// A case-only rename of an other-files subfolder is refused here with an error
				// message, before any move.
				if(spath && isOtherSubFolder(selElement) && name !=null && newpath !=null) {
					ViewsActionUtil.showErrorMessage(getShell(),getProblemsTitle(),getProblemsMessage());
					return;
				}
				resource.move(target,IResource.KEEP_HISTORY,new SubProgressMonitor(monitor, 50));
				// Without an overwrite, the node is updated only after the move has succeeded.
				if ( existing==null && name !=null && newpath !=null) {
					// A name whose type is not a supported source file loses its child folders,
					// unless the node is an other-files subfolder.
					// Otherwise the target repository and dependent files folders are added once,
					// and only under a source folder parent.
					if(!CommonBuildUtil.isSourceFileSupported(selElement.getProject().getIProject(), name)){
						if (!isOtherSubFolder(selElement)) {
							selElement.deleteChildren();
						}
				    }

					else {
					    if (selElement.getChildFromName("TARGET_REPOSITORY_FOLDER") == null) { //$NON-NLS-1$ 
							if(((selElement.getParent().getAttribute("TYPE")).equals(IViewConstants.SOURCE_FOLDER_VALUE)) || ((selElement.getParent().getAttribute("TYPE")).equals("SOURCE_FOLDER"))) {	//$NON-NLS-1$
								selElement.addChild(IViewConstants.TARGET_REPOSITORY_FOLDER_VALUE, IViewConstants.TARGET_REPOSITORY_FOLDER_VALUE, "TARGET_REPOSITORY_FOLDER" , false); //$NON-NLS-1$
								selElement.addChild(IViewConstants.DEPENDENT_FILES_FOLDER_VALUE, IViewConstants.DEPENDENT_FILES_FOLDER_VALUE , IViewConstants.DEPENDENT_FILES_FOLDER_NAME , false); //$NON-NLS-1$
						    }
						}
					}

				    selElement.setAttribute("NAME", name);
				    selElement.setAttribute("LOCATION", newpath);
				    // Other-files subfolders also rewrite their descendants' locations to the new
				    // folder path.
				    if(isOtherSubFolder(selElement)) {
						updateLocation(selElement,newpath);
				    }
				}
				// Only other files and other-files subfolders get their parent re-sorted after the
				// rename.
				if (selElement ==null || (!isOtherFile(selElement) && !isOtherSubFolder(selElement))) {
				}
				else {
					TreeElement parent =selElement.getParent();
   					parent.sortOtherFolders();
				}
			}
		};
	}

	/**
	 * Depth-first search of the folder's subtree, checking each child before its descendants;
	 * returns the first node whose location equals path exactly, or null.
	 */
	private TreeElement getElementByLocation(TreeElement folderElement, String path)
	{
		if((folderElement.getChildren() != null)) {
				ArrayList childList= null;
				TreeElement child = null;
				childList = folderElement.getChildren();
				for (int iNum = 0 ; iNum <childList.size() ; iNum++) {
					child = (TreeElement)childList.get(iNum);
					if(child.getLocation().equals(path)) {
						return child ;
					}
					TreeElement returnChild = getElementByLocation(child,path);
					if (returnChild != null) {
						return returnChild ;
					}
				}
		}
		else {
			return null;
		}
		return null;	
	}
	
	/**
	 * Solicits confirmation from the user on whether the given source
	*  resources should overwrite the existing destination resources.
	*/
	private boolean checkOverwrite(Shell shell, IResource existing) {
		// syncExec runs the question on the display's UI thread and waits for the answer; the
		// one-element array lets the anonymous Runnable pass the result back.
		final Shell finalShell = shell;
		final IResource finalExisting = existing;
		final boolean answers[] = new boolean[1];
	
		Runnable query = new Runnable() {
			public void run() {
				String destinationPath = finalExisting.getFullPath().makeRelative().toString();
				answers[0] = MessageDialog.openQuestion(finalShell, RESOURCE_EXISTS_TITLE, MessageFormat.format(RESOURCE_EXISTS_MESSAGE, new Object[] { destinationPath }));
			}
		};
		shell.getDisplay().syncExec(query);
		return answers[0];
	}

	/**
	 * Records the given error for display later in a dialog.
	 */
	private void recordError(CoreException e) {
		// The first error creates the MultiStatus with the problems message, and every error's
		// status is merged in, so all errors of one run appear in a single dialog.
		if (errorStatus == null)
			errorStatus = new MultiStatus(WorkbenchPlugin.PI_WORKBENCH, 4, getProblemsMessage(), e);
		errorStatus.merge(e.getStatus());
	}

	/**
	 * Returns the message for the error dialog to be presented to the user
	*  if there is a problem renaming a resource.
	 */
	String getProblemsMessage() {
		return IDEWorkbenchMessages.RenameResourceAction_problemMessage;
	}

	/**
	 * Returns the title for the error dialog to be presented to the user
	 *  if there is a problem renaming a resource.
	 */
	String getProblemsTitle() {
		return IDEWorkbenchMessages.RenameResourceAction_problemTitle;
	}

	/**
	 * Returns the workspace resource at the given path, made absolute,
	*  or <code>null</code> if there is none.
	 */
	private IResource getResource(IResource baseResource, IPath iPath) {
		return baseResource.getWorkspace().getRoot().findMember(iPath.makeAbsolute());
	}

	/**
	 * Rewrites the locations of the folder's other files and other-files subfolders. Each child
	 * keeps the tail of its location past folderPath's segment count, with folderPath put in
	 * front. This relies on the old and new folder paths having the same number of segments, as
	 * renaming the last segment gives.
	 */
	private void updateLocation(TreeElement folderElement, String folderPath)
	{
		ArrayList childList= null;
		childList = folderElement.getAllChildren();
		int iNumChild = 0;
	    TreeElement child = null;
		String remainingPath = "";
		while ((childList != null) && (iNumChild < childList.size())) {
				child =(TreeElement)childList.get(iNumChild);	
		   		remainingPath = "";
				IPath path = new Path(folderPath);
				// Example: folderPath "/Proj/other/new" has three segments, so a child at
				// "/Proj/other/old/x.txt" keeps "x.txt", gains a leading '/', and becomes
				// "/Proj/other/new/x.txt".
				remainingPath = new Path(child.getLocation()).removeFirstSegments(path.segmentCount()).toString();
				if ('/' != remainingPath.charAt(0))
					remainingPath = new StringBuilder(String.valueOf('/')).append(remainingPath).toString();
				// A trailing '/' on folderPath is removed so the join does not produce a double
				// slash.
				if (folderPath.endsWith(String.valueOf('/')))
					folderPath = folderPath.substring(0, folderPath.length() - 1);
				remainingPath = new StringBuilder(String.valueOf(folderPath)).append(remainingPath).toString();
				if (isOtherFile(child)) {
					child.setLocation(remainingPath);
				}
				else if (isOtherSubFolder(child)) {
					child.setLocation(remainingPath);
					// Subfolders recurse with their own new location, so deeper descendants are
					// rewritten level by level.
					updateLocation(child,remainingPath);
				}
				iNumChild++;
	      }	
	}
}
