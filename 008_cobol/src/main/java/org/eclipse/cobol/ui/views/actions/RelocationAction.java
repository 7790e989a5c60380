/*
 * Copies or moves tree elements stored by update into a destination folder node, both in the
 * workspace and in the views' tree model. relocate swaps a file destination for its parent folder,
 * then runs the runnable from getWorkspaceRunnable as one workspace operation. For each stored
 * element, that runnable applies the type rules to copies and asks for a new name when a copied
 * name already exists. On a cross-project move whose name exists, it asks before overwriting. It
 * then adds a child node, copies or moves the file, and refreshes the models, the other views and
 * the Ant file. The remaining helpers map node types and show dialogs; isValid always returns
 * false.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.cobol.core.build.util.CommonBuildUtil;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Base class for Relocation operations
 * 
 *
 */

public class RelocationAction extends SelectionAction {

	/**
	 * Elements waiting to be pasted, set by update; the runnable reads its length without a null
	 * check, so update must be called before relocate.
	 */
	protected TreeElement[] fElement = null;	
	
	public RelocationAction(IWorkbenchSite site, String text) {
		super(site, text);					
	}
	
	/**
	 * Sets the elements to be relocated
	 */
	public void update(TreeElement[] currentElement) {
		this.fElement = currentElement;
	}
	
	/**
	 * Returns true when there are elements to relocate
	 */
	public boolean canPaste() {
		// Only null counts as nothing to paste; an empty array still returns true.
		if (fElement != null)
			return true;
		else 
			return false;
	}

	/**
	 * Copies or moves the stored elements to the given destination;
	 * a file destination is replaced by its parent folder
	 */
	public void relocate(TreeElement destinationElement, boolean isMove) {
		String ttype = destinationElement.getAttribute("TYPE");
		
		// Example: dropping onto a SOURCE_FILE node makes the folder holding that file the
		// destination.
		if(ttype.equals("SOURCE_FILE") || ttype.equals(IViewConstants.LINKING_FILES_NAME) || ttype.equals(IViewConstants.OTHER_FILES_NAME) ) {
			destinationElement = destinationElement.getParent();
		}
				
		IWorkspaceRunnable dropRunnable = getWorkspaceRunnable(destinationElement, isMove);
		
		try {
			// Workspace.run batches all resource changes of the runnable into one operation; a
			// CoreException is logged, not rethrown.
			ResourcesPlugin.getWorkspace().run(dropRunnable, new NullProgressMonitor());
		} catch (CoreException ce) {	
			CBDTUiPlugin.logError(ce);
		}
	}
	
	/**
	 * Builds the workspace operation; isMove true means move, false means copy
	 */
	private IWorkspaceRunnable getWorkspaceRunnable(final TreeElement destinationElement, final boolean isMove) {
		IWorkspaceRunnable dropRunnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) {	
				boolean overwriteResources = false;
				String destpath = "";
				TreeElement treeElement = null;
				String ttype = destinationElement.getAttribute("TYPE");								
				// A copy of the destination's children, taken once before the loop; nodes added
				// during this call do not appear in it.
				ArrayList alreadyExistFiles = getAllChildElements(destinationElement);	
				int it = 0;
				int length = fElement.length;								
				
				for (int i = 0; i < length; i++) {
					it = 0;
					destpath = "";
					String isDepFile = "";					

					// Moves bypass the canPaste type rules; for a copy, a refused pair shows a
					// dialog and the element is skipped.
					if (isMove || canPaste(fElement[i], destinationElement)) {		
					    IProject iProject = fElement[i].getIProject();
						IPath sourcePath = null;

						// build the target path							
						// if the target folder is a SOURCE_FOLDER then the target path should only contain the
						// project name and that folder should be on the workspace
						if (ttype.equals("SOURCE_FOLDER") || ttype.equals(IViewConstants.LINKING_FILES_FOLDER_NAME) || ttype.equals(IViewConstants.OTHER_FILES_FOLDER_NAME)) {
							// For these folder types the path is the project name plus the
							// element's name, e.g. project P and file a.cbl give P/a.cbl; other
							// destinations use their own location as the prefix.
							sourcePath = new Path(destinationElement.getIProject().getName());
						} else {
							sourcePath = new Path(destinationElement.getLocation());
						}						
						destpath = sourcePath.append(fElement[i].getName()).toString();
							
						Object adapter = fElement[i].getAdapter(IResource.class);
						// A resource that no longer exists in the workspace only triggers a
						// message, and the element is skipped.
						if (adapter != null && (adapter instanceof IFile && !((IFile) adapter).exists() || adapter instanceof IFolder && !((IFolder) adapter).exists())) {
							FileNotExistsMessage(fElement[i].getName());
							
						} else {									
							boolean control = isFileAlreadyExist(alreadyExistFiles, destpath);
							String destInputName = "";
							// A name clash on copy asks the user for a new name inside the parent
							// of the clashing resource.
							if (control == true && !isMove) {							
														
								// input name
								IWorkspace workspace = CBDTUiPlugin.getWorkspace();
								IResource resource = workspace.getRoot().findMember(IPath.SEPARATOR + destpath);
								// The clashing resource's parent path is the prefix that the new
								// name is appended to.
								final IPath prefix = resource.getFullPath().removeLastSegments(1);
								final String[] returnValue = {""};
								// syncExec runs the dialog on the UI thread and blocks this
								// runnable until it closes; the one-slot array carries the answer
								// out of the inner class.
								getShell().getDisplay().syncExec(new Runnable() {
									public void run() {
										IInputValidator validator = new IInputValidator() {
											/**
											 * Validates a candidate name.
											 * 
											 * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
											 */
											public String isValid(String value) {
												// refuse source name or existing name
													if (resource.getName().equals(value) || isFileAlreadyExist(alreadyExistFiles, prefix.append(value).toString())) {
													// Checked in order: same name as the original, or a
													// name already among the snapshot's locations; then
													// the workspace name rules for this resource type;
													// then an existing resource at prefix/name.
													// Returning null accepts the name.
													return IDEWorkbenchMessages.CopyFilesAndFoldersOperation_nameMustBeDifferent;
												}
												IStatus status = workspace.validateName(value, resource.getType());
												if (!status.isOK()) {
													return status.getMessage();
												}
												if (workspace.getRoot().exists(prefix.append(value))) {
													return IDEWorkbenchMessages.CopyFilesAndFoldersOperation_nameExists;
												}
												return null;
											}
										};
										InputDialog dialog = new InputDialog(getShell(),IDEWorkbenchMessages.CopyFilesAndFoldersOperation_inputDialogTitle,
											NLS.bind(IDEWorkbenchMessages.CopyFilesAndFoldersOperation_inputDialogMessage, new String[] { resource.getName()}),
											resource.getName(), validator);
										dialog.setBlockOnOpen(true);
										dialog.open();
										// Cancel leaves returnValue[0] as the empty string, which
										// the caller treats as a skip.
										if (dialog.getReturnCode() == Window.CANCEL) {
											return;
										}
										returnValue[0] = dialog.getValue();
									}
								});
								destInputName = returnValue[0];
								// A null or empty answer skips this element without copying
								// anything.
								if (destInputName == null || destInputName.equals("")) {
									it = 0;
									continue;
								}
								// new destpath
								destpath = prefix.append(destInputName).toString();	
								
								// already exist file
								control = isFileAlreadyExist(alreadyExistFiles, destpath);
							} else if(control == true && isMove) {
								// Projects are compared by object identity: a clash within the
								// same project overwrites without asking, while across projects
								// the user decides and No skips the element.
								if( fElement[i].getProject() != destinationElement.getProject()) {
									overwriteResources = canOverwriteMove(fElement[i].getName());
									if(!overwriteResources) {
										it = 0;										
										continue;
									}	
								}
								else
									overwriteResources = true;
							}
							
							// drag & drop operations
							String sName = new Path(destpath).lastSegment();	
							String destChildType = destinationElement.getAttribute("TYPE");	
							// Child node type follows the destination folder's type, e.g.
							// SOURCE_FOLDER gives SOURCE_FILE; an unknown type gives null.
							String destChildNodeType = getChildNodeType(destChildType);
							if( ttype.equals("SOURCE_FILE")) {
								if( !CommonBuildUtil.isSourceFileSupported(iProject, sName) ) {
									ViewsActionUtil.showCOBOLUnsupportedMessage(iProject, fElement[i].getName());
									if(alreadyExistFiles != null && alreadyExistFiles.size() > 0) {
										ArrayList elementList = new ArrayList();
										for(int j = 0; j < alreadyExistFiles.size(); j++) {
											TreeElement element = (TreeElement)alreadyExistFiles.get(j);
											elementList.add(element.getName());										
										}
									}	
								}					
							}																			
											
							// add relocated child the to parent				
							treeElement = destinationElement.addChild(destpath, sName, destChildNodeType, true);
																		
							// source and target files
							IFile sfr = null;
							IFile tfr = null;
							IPath tpath = new Path(destpath); 
							try {
								sfr = (IFile)fElement[i].getAdapter(IResource.class);
								tfr = CBDTUiPlugin.getWorkspace().getRoot().getFile(new Path(destpath));								
								
								// A copy writes only when the target file is absent, creating it
								// from the source contents with force set.
								if(!isMove && !tfr.exists()) {
									tfr.create(sfr.getContents(true), true, new NullProgressMonitor());
								} else {
									// A confirmed cross-project overwrite deletes the existing
									// target first, so that the move below can take its path.
									if(overwriteResources && fElement[i].getProject() != destinationElement.getProject()) {
										tfr.delete(true, false, new NullProgressMonitor());
									}
									
									// remove the child object from tree model
									fElement[i].deleteChildren();
									fElement[i].getParent().deleteChild(fElement[i]);			
									
									// clear the location of the new element
									try{
										// LOCATION is blanked before the move and set to destpath
										// afterwards; any exception from the blanking is ignored.
										treeElement.setAttribute("LOCATION", "");
									}catch(Exception ex){
									}
									
									// move the resource when it goes to another project
						  			if(fElement[i].getProject() != destinationElement.getProject())
										sfr.move(tpath.makeAbsolute(), true, new NullProgressMonitor());
	
									// reference the new IFile object
									IFile refreshedFile = (IFile)treeElement.getAdapter(IResource.class);
	
									// reference new location to the relocation element
									treeElement.setAttribute("LOCATION", destpath);
									// update the model 
									ViewsTreeModel.getInstance().refreshStructuresViewAndUpdateModel(refreshedFile);
								}			
							}catch (Exception e){
								// A failure on one element is logged, and the loop goes on with
								// the next element.
								CBDTUiPlugin.logError(e);
							}	
								
							// tfr is non-null once getFile has run, so the Structures model is
							// refreshed for the target even when a later step in the block failed.
							if(tfr != null)
								ViewsTreeModel.getInstance().refreshStructuresViewAndUpdateModel(tfr);								
						}					
					}
				}				
			
				// update other views 
				ViewsUtil.updateOtherViews();
				
				// Only the last added node drives Ant file generation; it stays null when every
				// element was skipped.
				if( treeElement != null )
					DependencyModelManipulation.generateAntFile(treeElement);
			}
		};
		
		return dropRunnable;
	}
	
	/**
	 * check if the relocation operation is possible or not
	 *  
	 * @param src source element
	 * @param dest destination element
	 * @return state of the operation true when the relocation is possible
	 */
	
	private boolean canPaste(TreeElement src, TreeElement dest) {
		// isPaste holds a marker for the rule that refused the paste; empty means no rule applied
		// and becomes X, which allows the paste.
		String isPaste = "";
		String message = "";
		
		String stype = src.getAttribute("TYPE");
		String ttype = dest.getAttribute("TYPE");
				
		if (stype.equals("SOURCE_FILE")) {	
			IPath path = new Path(src.getLocation());
			String ext = path.getFileExtension();
			// Copy rules: only a file with the lib extension can go to linking files, from the
			// source or the other files, and a linking file cannot go to a source folder.
			if (ttype.equals(IViewConstants.LINKING_FILES_FOLDER_NAME) && !"lib".equalsIgnoreCase(ext)) {
				// Example: copying prog.cbl into the linking folder is refused, while util.lib
				// passes because the extension check ignores case.
				isPaste = "A";
				message = Messages.getString("RelocationAction.source2link");
			}
		} else if (stype.equals(IViewConstants.OTHER_FILES_NAME)) {
			IPath path = new Path(src.getLocation());
			String ext = path.getFileExtension();
			if (ttype.equals(IViewConstants.LINKING_FILES_FOLDER_NAME) && !"lib".equalsIgnoreCase(ext)) {
				isPaste = "B";
				message = Messages.getString("RelocationAction.other2link");		
			}				
		} else if (stype.equals(IViewConstants.LINKING_FILES_NAME) && ttype.equals("SOURCE_FOLDER")) {
			// A linking file is never allowed into a source folder, whatever its extension.
			isPaste = "C";
			message = Messages.getString("RelocationAction.link2source");			
		}
		
		if (isPaste.equals("")) {
			isPaste = "X";
		}
		
		if (!isPaste.equals("X")) {
			String[] buttonLabels = new String[] {Messages.getString("Ok")};
			// A refusal shows an information dialog with its message and returns false, so the
			// runnable skips that element.
			new MessageDialog(getShell(), Messages.getString("RelocationAction.cannotpaste"), null, message, MessageDialog.INFORMATION, buttonLabels, 0).open();				
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when an element of the list has the given location (ignoring case)
	 */
	public boolean isFileAlreadyExist(ArrayList elementList, String paste) {
		boolean res = false;

		// A leading separator is removed before comparing, e.g. /P/a.cbl is matched as P/a.cbl.
		if (paste != null && paste.startsWith(String.valueOf(IPath.SEPARATOR))) {
			paste = paste.substring(1, paste.length());
		}
		
		// A null list gives length zero, and so false.
		int length = 0;
		if(elementList != null)
			length = elementList.size();
		
		for (int i = 0; i < length; i++) {
			TreeElement pElement = (TreeElement) elementList.get(i);
			String presentPath = pElement.getLocation();
			
			// The comparison ignores case, so P/A.CBL matches P/a.cbl; the first match returns at
			// once.
			if ( paste.equalsIgnoreCase(presentPath) ) {
				res = true;
				return res;
			}
		}
		return res;
	}
	
	/**
	 * Informs the user that the file to paste no longer exists
	 */
	public void FileNotExistsMessage(String value) {
		String[] buttonLabels = new String[] {Messages.getString("Ok")};
		new MessageDialog(getShell(), Messages.getString("FileNotExist"), null, value +" "+ Messages.getString("FilePasteNotPossible"), MessageDialog.INFORMATION, buttonLabels, 0).open();
	}	
	
	/**
	 * Returns the node type of the children of the given folder type
	 */
	public String getChildNodeType(String folderType) {
		// Maps a folder node type to its child type; both other-files folder types give
		// OTHER_FILES_NAME, and an unknown type returns null.
		String nodeType = null;
		if (folderType.equals("SOURCE_FOLDER")) {
			nodeType = "SOURCE_FILE";
			return nodeType;
		} else if (folderType.equals("TARGET_REPOSITORY_FOLDER")) { 
			nodeType = "TARGET_FILES";
			return nodeType;
		} else if (folderType.equals(IViewConstants.DEPENDENT_FILES_FOLDER_NAME)) { 
			nodeType = IViewConstants.DEPENDENT_FILES_NAME;
			return nodeType;
		} else if (folderType.equals(IViewConstants.LINKING_FILES_FOLDER_NAME)) { 
			nodeType = IViewConstants.LINKING_FILES_NAME;
			return nodeType;
		} else if (folderType.equals(IViewConstants.OTHER_FILES_FOLDER_NAME)) { 
			nodeType = IViewConstants.OTHER_FILES_NAME;
			return nodeType;
		} else if (folderType.equals(IViewConstants.OTHER_FILES_SUBFOLDER_NAME)) {	
			nodeType = IViewConstants.OTHER_FILES_NAME;
			return nodeType;
		}
		
		return nodeType;
	}
	
	/**
	 * Returns the folder type that holds the given child type
	 */
	public String getParentNodeType(String childType) {
		// Inverse of getChildNodeType for five child types; an unknown type is returned unchanged
		// rather than null.
		String parentType = null;
		if (childType.equals("SOURCE_FILE")) {
			parentType = "SOURCE_FOLDER";
			return parentType;
		} else if (childType.equals("TARGET_FILES")) {
			parentType = "TARGET_REPOSITORY_FOLDER";
			return parentType;
		} else if (childType.equals(IViewConstants.DEPENDENT_FILES_NAME)) {
			parentType = IViewConstants.DEPENDENT_FILES_FOLDER_NAME;
			return parentType;
		} else if (childType.equals(IViewConstants.LINKING_FILES_NAME)) {
			parentType = IViewConstants.LINKING_FILES_FOLDER_NAME;
			return parentType;
		} else if (childType.equals(IViewConstants.OTHER_FILES_NAME)) {
			parentType = IViewConstants.OTHER_FILES_FOLDER_NAME;
			return parentType;
		}
		
		return childType;
	}
	
	/**
	 * Collects the children of the given folder element
	 */
	public ArrayList getAllChildElements(final TreeElement parentElement) {		
		// Only source, other, linking and other-subfolder nodes contribute children; a null or any
		// other node yields an empty list, which isFileAlreadyExist treats as no clash.
		ArrayList allChildElements = new ArrayList(10);
		ArrayList childrenList = new ArrayList(5);	
		
		TreeElement element = parentElement;
		if (element != null && (isSourceFolder(element) || isOtherFolder(element))) {
			childrenList = element.getChildren();
			for (int i = 0; childrenList != null && i < childrenList.size(); i++) {
				TreeElement txElement = (TreeElement) childrenList.get(i);
				allChildElements.add(txElement);
			}			
		}		
		if (element != null && (isOtherFolder(element) || isSourceFolder(element))) {
			childrenList = element.getChildren();
			for (int i = 0; childrenList != null && i < childrenList.size(); i++) {
				TreeElement txElement = (TreeElement) childrenList.get(i);
				allChildElements.add(txElement);
			}
		}
		if (element != null && isLinkingFolder(element)) {
			childrenList = element.getChildren();
			for (int i = 0; childrenList != null && i < childrenList.size(); i++) {
				TreeElement txElement = (TreeElement) childrenList.get(i);
				allChildElements.add(txElement);
			}
		}
		if (element != null && isOtherSubFolder(element)) {
			childrenList = element.getChildren();
			for (int i = 0; childrenList != null && i < childrenList.size(); i++) {
				TreeElement txElement = (TreeElement) childrenList.get(i);
				allChildElements.add(txElement);
			}
		}
			
		return allChildElements;
	}
	
	/**
	 * Asks whether an existing resource may be overwritten by the move
	 */
	public boolean canOverwriteMove(String fileName) {
	
		 boolean returnValue = true;
		 String[] buttonLabels = new String[] {Messages.getString("Yes"),Messages.getString("No")};
		 String message = MessageFormat.format(Messages.getString("RelocationAction.resourceExist.msg"), new Object[] { fileName});
		 int rtn = new MessageDialog(getShell(), Messages.getString("RelocationAction.resourceExist.title"), null ,message, MessageDialog.QUESTION, buttonLabels, 0).open();
		 
		 // Only index 0, the Yes button, confirms; any other return code counts as refusal.
		 if( rtn != 0)
			 returnValue = false;
		 
		 return returnValue;
	}

	protected void selectionChanged(ISelection selection) {
	}

	/**
	 * Always false, so this class never enables itself from the selection; relocation runs through
	 * update, canPaste and relocate instead.
	 */
	public boolean isValid() {
		return false;
	}

	protected void run(TreeElement[] currentElements) {
	}

	protected void run(ISelection selection) {
	}

	protected void run(ITextSelection selection) {
	}
}
