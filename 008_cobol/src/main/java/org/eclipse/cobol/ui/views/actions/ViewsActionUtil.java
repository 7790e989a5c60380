package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.cobol.core.build.util.BuildConstants;
import org.eclipse.cobol.core.build.util.CommonBuildUtil;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.views.common.COBOLTreeLabelProvider;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.RemoteFile;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This is a Utility class for the actions
 */

public class ViewsActionUtil {

	/**
	 * Project persistent property key holding the main program location
	 */
	private static QualifiedName fKeyMainFile = new QualifiedName("org.eclipse.cobol.ui.views.dependency", "MAIN_FILE" );
	
	/**
	 * Displays an error message for files that are not supported by the COBOL tools.
	 *<p>
	 * Files are considered supported on a project-by-project basis.  Generally, 
	 * only files with certain extensions are considered for build.
	 *<p>
	 * This utility functions is generally called after failing an <code>instanceof</code>
	 * test on the selected element in a tree view.  For example, the only files that should
	 * be accepted for 'Compile' are those that return true from the following expression:
	 *<br>
	 * <code>(compileElement instanceof SOURCE_FILE);</code>
	 *<p>
	 * If that expression returns false, this method can be called to output an appropriate message.
	 * @param project the project that contains the file being tested for supportability.
	 * @param fileName the {@link String} that represents the file name.  May be either full path name or simple name.
	 */
	public static void showCOBOLUnsupportedMessage ( IProject project, String fileName ) {
		// Nothing is shown when the project does accept this file name, so callers may call this
		// unconditionally after a failed type test.
		boolean isSupportedSourceFile = CommonBuildUtil.isSourceFileSupported (project, fileName);
		if ( isSupportedSourceFile ) {
			return;
		}	
		ViewsUtil.displayUnsupportedSourceMessage(fileName);		
	}

    /**
     * Set the element as COBOL Main Program with overwriteObj true
     */
    public static void setAsMainProgram(TreeElement element) {
    	setAsMainProgram(element, true);
    }

    /**
     * Set the element as COBOL Main Program; when overwriteObj is true the
     * output files of the element are cleaned.
     */
    public static void setAsMainProgram(TreeElement element, boolean overwriteObj) {

    	String AbsolutePath = "";//$NON-NLS-1$
        // The project is looked up again by name in the workspace, so the property is written on
        // the live IProject handle.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(element.getProject().getName());
        String fileUsingLocation = element.getLocation();
        try {
            // A null location means the project is not on disk or is not open, so nothing is
            // written.
            if (project != null && project.getLocation() != null) {
                // Only the element's location string is stored. An earlier main program is
                // replaced, not added to.
                project.setPersistentProperty(fKeyMainFile, fileUsingLocation);
                if (overwriteObj) {
                	cleanOutputFiles(element);
                }	
            }
        }
        catch (CoreException e) {
        	CBDTUiPlugin.logError(e);
        }
        catch (Exception e) {
        	CBDTUiPlugin.logError(e);
        }
    }

	/**
	 * Resets the main cobol program
	 */
	public static void resetMainProgram(TreeElement element) {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(element.getProject().getName());
        try {
            if (project != null && project.getLocation() != null) {
				// An empty string, not removal of the property, marks that no main program is set.
				project.setPersistentProperty(fKeyMainFile, "");//$NON-NLS-1$
			}
        }
        catch (CoreException e) {
        	CBDTUiPlugin.logError(e);
        }
        catch (Exception e) {
        	CBDTUiPlugin.logError(e);
        }

	}

	/**
	 * Sets the Copy flag
	 *
	 * @param treeelement Element on which the copy flag has to be set
	 * @param flag Value of the copy flag
	 */
	public static void setCopyFlag(TreeElement[] treeelement, boolean flag) {
		// Recurses depth-first so every descendant gets the same flag.
		for(int i = 0; i < treeelement.length; i++) {
			TreeElement tele = treeelement[i];
			tele.setCopied(flag);
			if(tele.getChildren() != null && tele.getChildren().size() > 0) {
				int childrenCount = tele.getChildren().size();
				TreeElement childElements[]= new TreeElement[childrenCount] ;
				for(int j = 0; j < childrenCount; j++) {
					childElements[j] = (TreeElement)tele.getChildren().get(j);
				}
				setCopyFlag(childElements,flag);
			}
		}
	}

	/**
	 * @param telement1 Element to which the telement2 has to be copied to
	 * @param telement2 Element which has to be copied
	 * Check the destination on the elements that are being copied. 
	 * Returns true if the destination is the same as the source location.
	 */
	public static boolean isCopyingSameLocation(TreeElement telement1, TreeElement telement2) {
		// Dropping a project onto the root node never counts as the same location.
		if ((telement1 != null) && telement2 != null && telement1.getAttribute("TYPE").equals("ROOT") &&
			SelectionAction.isProject(telement2))	{

			return false;
		}
		if ((telement1 != null) && telement2 != null &&
			telement1.getIProject().equals(telement2.getIProject()) &&
		(SelectionAction.isSourceFile(telement2) ||
		 SelectionAction.isOtherFile(telement2) ||
		 SelectionAction.isOtherSubFolder(telement2))) {

			// The destination is the source's own parent, so pasting would land in place.
			if (telement1.equals(telement2.getParent())) {
				return true;
			}
			// For a source folder child dropped on an other-sub-folder, the comparison uses the
			// source's parent directory. For example, "proj/dir/a.cbl" gives "proj/dir", with a
			// leading slash stripped so it can match telement1's location without regard to case.
			if (SelectionAction.isSourceFolder(telement2.getParent()) && SelectionAction.isOtherSubFolder(telement1)) {
				String copyText = new Path(telement2.getLocation()).removeLastSegments(1).toOSString();

				// ensure there's no leading slash from above
				// so that the compare will be done correctly.
				if ('/' == copyText.charAt(0)) {
					copyText = copyText.substring(1);
				}

				if (copyText.equalsIgnoreCase(telement1.getLocation())) {
					return true;
				}
			}
			else if (SelectionAction.isSourceFolder(telement2.getParent()) &&
					 SelectionAction.isOtherFolder(telement1) &&
					 new Path(telement2.getLocation()).segmentCount() == 2) {

				return true;
			}
			else if (SelectionAction.isOtherFolder(telement2.getParent()) &&
					 SelectionAction.isSourceFolder(telement1)) {

				return true;
			}
		}
		return false;
	}

	/**
	 * @param telement1 Destination element of the paste operation
	 * @param absolutePath absolute file system path of the element being copied
	 * @param location this will be of the form proj/dir1/..../ or other sub folder form OSString (paste operation)
	 * Check the destination on the elements that are being copied. If
	 * the destination is the same as the source location, the existing
	 * element at that location is returned, otherwise null.
	 */
	public static TreeElement isCopyingSameLocation(TreeElement telement1, String absolutePath, String location) {
		String projectNameAsDestination = "";
		TreeElement tEleTreeViews = null; 

		String projectName = "";
		
		String fileToCopyName = null;
		
		// A paste onto the root whose last segment names an existing workspace project is not
		// treated as a clash.
		if (telement1 != null && location != null && telement1.getAttribute("TYPE").equals("ROOT"))
		{	
			fileToCopyName = new Path(location).lastSegment();
			
			IResource resource = CBDTUiPlugin.getWorkspace().getRoot().findMember(fileToCopyName);				
			if (resource != null && resource instanceof IProject) {
				return null;	
			}
		}
		if (telement1 != null && absolutePath != null && location != null 
		&& (SelectionAction.isSourceFolder(telement1) || SelectionAction.isOtherFolder(telement1) 
				|| SelectionAction.isOtherSubFolder(telement1) )) 
		{

			projectName = telement1.getIProject().getLocation().toOSString();
			
			IPath path = new Path(absolutePath);
			String osAbsolutePath = path.toOSString();
			
			// Only paths inside the destination project are compared, checked without regard to
			// case. Anything outside returns null.
			if(osAbsolutePath.toLowerCase().startsWith(projectName.toLowerCase())  ) {


				if ('/' == location.charAt(0)) {
					location = location.substring(1);
				}		
					
				// Strips the project's file-system location, leaving a project-relative path.
				// Prefixing the project name below gives the "proj/dir/file" form that location
				// uses.
				projectNameAsDestination  = osAbsolutePath.substring(projectName.length());
					
				String stourceExistingLoc = new Path(projectNameAsDestination).toString();
		
				if ('/' == stourceExistingLoc.charAt(0)) {
					stourceExistingLoc = stourceExistingLoc.substring(1);
				}		
				
				//Now you will get the value like proj/directory1/directory2../filename
				String destExistingLocation = telement1.getIProject().getName() + "/" + stourceExistingLoc;
				
				tEleTreeViews = telement1.getChildFromLocation(location);
				if(tEleTreeViews !=null )
				{	
					// The comparison here is case-sensitive. The sub-folder branch below repeats
					// the lookup without regard to case.
					if(destExistingLocation.equals(location) )
					{	
						return tEleTreeViews;
					}	
				}	

				if(SelectionAction.isOtherSubFolder(telement1))
				{	

					//Get the source folder to look through all its children
					TreeElement sourceFoldertElement = telement1.getProject().getChildFromType("SOURCE_FOLDER");
					
					tEleTreeViews = telement1.getChildFromLocation(location);
					if(tEleTreeViews !=null )
					{	
						if(destExistingLocation.equalsIgnoreCase(location) )
						{	
							return tEleTreeViews;
						}	
					}		

					// Files in an other-sub-folder may also appear under the source folder, so
					// that tree is searched too.
					if (sourceFoldertElement != null)
					{	
						tEleTreeViews = sourceFoldertElement.getChildFromLocation(location) ;	
						if (tEleTreeViews != null)
						{	
							return tEleTreeViews;
						}	
					}	

				}
				else if(SelectionAction.isSourceFolder(telement1) && (new Path(location).segmentCount() == 2)
						&& destExistingLocation.equalsIgnoreCase(location))
				{	

					// A top-level file can appear under either the source folder or the
					// other-files folder, so both are searched. The sibling node is assumed to
					// exist.
					TreeElement otherfolderElem = telement1.getParent().getChildFromType(IViewConstants.OTHER_FILES_FOLDER_NAME) ;
					tEleTreeViews = otherfolderElem.getChildFromLocation(location);
					if(tEleTreeViews !=null)
					{	
						return tEleTreeViews;
					}

					tEleTreeViews = telement1.getChildFromLocation(location);
					if( tEleTreeViews!=null)
					{
						return tEleTreeViews;
					}	
				}
				else if(SelectionAction.isOtherFolder(telement1) && (new Path(location).segmentCount() == 2)
						&& destExistingLocation.equalsIgnoreCase(location))
				{	

					TreeElement sourceFoldertele = telement1.getParent().getChildFromType("SOURCE_FOLDER");
					tEleTreeViews = sourceFoldertele.getChildFromLocation(location);
					if(tEleTreeViews !=null )
					{	
						return tEleTreeViews;
					}

					tEleTreeViews = telement1.getChildFromLocation(location);
					if(tEleTreeViews!=null)
					{
						return tEleTreeViews;
					}	
				}
			}

		}
		return null;
	}
	/**
	 * @param sh Shell 
	 * @param selectedFileName File which is paste operation for
	 * Check the destination on the element for over write system. If it is ok to overwrite
	 * then, the return value will be true
	 */
	public static boolean canOverwriteMove(Shell sh, String selectedFileName) {
		String overwriteSystem[] = new String[] {Messages.getString("Yes"), Messages.getString("No")}; //$NON-NLS-1$ //$NON-NLS-2$
		String overwriteMessage = MessageFormat.format(Messages.getString("RelocationAction.resourceExist.msg"), selectedFileName); //$NON-NLS-1$
		MessageDialog overWriteMsg = new MessageDialog(sh,Messages.getString("RelocationAction.resourceExist.title"),null, //$NON-NLS-1$
				overwriteMessage,MessageDialog.QUESTION, overwriteSystem, 0);
			
		// Index 0 is the "Yes" button. Closing the dialog returns a different value, which is
		// treated as No.
		int op = overWriteMsg.open();
		if(op == 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * @param telementObject File which has to be updated with the persistance value.
	 * @param hasNameOption The boolean value of NAME Option to be set
	 * Check the COBOL files and update it with its persisted name option,
	 * then clean the output files of each updated source.
	 */
	public static void updateFilePersistance(TreeElement[] telementObject, boolean hasNameOption) {
		int len = telementObject.length;
		for(int i = 0; i < len; i++)
		{	
			if(telementObject != null && SelectionAction.isSourceFile(telementObject[i]))
			{	
				Object obj = telementObject[i].getAdapter(IResource.class);
				if(obj != null && obj instanceof IFile)
				{	
					IFile ifile = (IFile)obj;
					// Files absent from disk are skipped, so no name option is persisted for a
					// file that does not exist.
					boolean bflag = ifile.getLocation().toFile().exists();
					if(bflag)
					{				
						BuildUtil.setNameOptionInFilePersistance(ifile, hasNameOption);
						// Old outputs are cleaned because they were built with the previous name
						// option.
						cleanOutputFiles(telementObject[i]);						
					}
				}	
			}
		}	
	}
	/**
	 * @param telementName COBOL Source file which user has renamed.
	 * @param telemtFullPath full path of a COBOL source file in which user is renaming the element
	 * update the Main program in the project directory if it is from the main folder.
	 * 
	 */
	public static void updateMianProgram(TreeElement telementName,String telemtFullPath) {
		updateMianProgram(telementName,telemtFullPath,true);
	}
	/**
	 * @param telementName COBOL Source file which user has renamed.
	 * @param telemtFullPath full path of a COBOL source file in which user is renaming the element
	 * update the Main program in the project directory if it is from the main folder.
	 * 
	 */
	public static void updateMianProgram(TreeElement telementName,String telemtFullPath, boolean overwriteObj) {
		if((telementName!= null) && (telemtFullPath != null && telemtFullPath.length() > 0))
		{
			
			TreeElement tele = null;
			//get the full path of workspace location.
			String rootLoc = CBDTUiPlugin.getWorkspace().getRoot().getLocation().toOSString().replace('\\','/');
			IPath path = null;
			
			String abSolutePathColon = telemtFullPath.replace('\\','/');
			
			if(abSolutePathColon.toLowerCase().startsWith(rootLoc.toLowerCase())  ) 
			{
				tele = null;
				String projNameAsDestination = abSolutePathColon.substring(rootLoc.length());
				//Check the path has file, dir1., dir2, or proj
				path = new Path(projNameAsDestination);
				// One segment after the workspace root means the path is a project itself.
				// Otherwise the first segment is the project name and the rest is looked up under
				// its source folder.
				if (path.segmentCount() == 1) {
					String fileName = path.lastSegment();
					TreeElement projTele = ViewsTreeModel.getInstance().getProjectNode(fileName);
					if(projTele != null)
					{	
						updateMianProgram(telementName, projTele,overwriteObj);
					}	
				}
				else if (path.segmentCount() > 1)
				{
					String projName = path.segment(0);
					TreeElement projTele = ViewsTreeModel.getInstance().getProjectNode(projName);
					if(projTele != null)
					{	
						TreeElement SourceFoldertele = projTele.getChildFromType("SOURCE_FOLDER");
						if(SourceFoldertele != null)
						{	
							String location = path.toString();
							if ('/' == location.charAt(0)) {
								location = location.substring(1);
							}
							tele = SourceFoldertele.getChildFromLocation(location);
							if (tele != null) {
								updateMianProgram(telementName, tele, overwriteObj);
							}
						}	
					}
				}
			}	
		}	
	}

	/**
	 * @param telementName COBOL Source file which user has renamed.
	 * @param telemtFullName COBOL source file which the user has copied for paste
	 * update the Main program in the project directory if it is from the main folder.
	 * 
	 */
	public static void updateMianProgram(TreeElement telementName,TreeElement telemtFullName) {
		updateMianProgram(telementName,telemtFullName,true);
	}
	/**
	 * @param telementName COBOL Source file which user has renamed.
	 * @param telemtFullName COBOL source file which the user has copied for paste
	 * update the Main program in the project directory if it is from the main folder.
	 * 
	 */
	public static void updateMianProgram(TreeElement telementName,TreeElement telemtFullName, boolean overwriteObj) {
		if(telementName!= null && telemtFullName != null)
		{	
			COBOLTreeLabelProvider cobolTree = new COBOLTreeLabelProvider();
			//If both are source files and the full name is a main file name
			//then try to update the teleName in the project directory as main program
			if(SelectionAction.isSourceFile(telementName) && SelectionAction.isSourceFile(telemtFullName)) 
			{
				// A copied main file passes main-program status to its copy only when the project
				// has no main program yet and does not build a DLL.
				if (cobolTree.checkMainFileName(telemtFullName) && !isMainProgramSet(telementName) && !(BuildUtil.isDLLTargetApplicationType(telementName.getIProject()))) {
					setAsMainProgram(telementName, overwriteObj);
                  }
			}	
			else if(SelectionAction.isProject(telementName) && SelectionAction.isProject(telemtFullName))
			{
				String locationPath = "";
				TreeElement projSourcetele = telemtFullName.getChildFromType("SOURCE_FOLDER");
				// Only the first COBOL source flagged as main is used. If there is none,
				// locationPath stays empty and the path check below skips the update.
				ArrayList listSorceFiles = projSourcetele.getAllChildrenOfType("SOURCE_FILE");
				if(listSorceFiles != null)
				{	
					int count = listSorceFiles.size();
					for(int k=0; k < count; k++)
					{	
						TreeElement sourceElement = (TreeElement)listSorceFiles.get(k);
						if(BuildUtil.isCobolFileExtn(sourceElement.getName()) && cobolTree.checkMainFileName(sourceElement))
						{	
							locationPath = sourceElement.getLocation();
							break;
						}
					}
				}
				IPath path = new Path(locationPath);
				if(path !=null && path.segmentCount()>0) {
					// The old project name is dropped and the path is re-rooted under the new
					// project's name. For example, "old/src/a.cbl" becomes "new/src/a.cbl".
					String location =path.removeFirstSegments(1).toString();
					if ('/' == location.charAt(0)) {
						location = location.substring(1);
					}
					String pathFromLocation = telementName.getIProject().getName()+'/'+location;
 					TreeElement sourceFolder = telementName.getChildFromType("SOURCE_FOLDER");
 					TreeElement sourceFile = sourceFolder.getChildFromLocation(pathFromLocation);	
 					if (sourceFile != null) {
 						setAsMainProgram(sourceFile,overwriteObj);
 					}	
				}	
			}
		}
	}
	
	
	/**
	 * Checks whether any source file of the element's project is already
	 * marked as the main program.
	 * @return boolean
	 */
	public static boolean isMainProgramSet(TreeElement telementName) {
		if(telementName!= null)
		{	
			// Assumes the project has a source folder node; it is dereferenced without a null
			// check.
			TreeElement projSourcetele = telementName.getProject().getChildFromType("SOURCE_FOLDER");
			ArrayList listSorceFiles = projSourcetele.getAllChildrenOfType("SOURCE_FILE");
			COBOLTreeLabelProvider cobolTree = new COBOLTreeLabelProvider();
			if(listSorceFiles != null)
			{	
				int count = listSorceFiles.size();
				for(int k=0; k < count; k++)
				{	
					TreeElement sourceElement = (TreeElement)listSorceFiles.get(k);
					if (sourceElement != null && cobolTree.checkMainFileName(sourceElement)) {
						return true;
					}
				}
			}	
		}
		return false;
	}
	/**
	 * @param workbenchpart Current view
	 * @param telemtName Telement to which the selection has to be set.
	 * Setting the structure selection for the Dependency and structures View tree
	 * 
	 */
	public static void setStructuredSelection(IWorkbenchPart workbenchpart, TreeElement telemtName ) {
		TreeViewer treeviewer = null;
      if (workbenchpart == null)
        return;
		if(workbenchpart instanceof DependencyView)
		{	
			treeviewer = ((DependencyView)workbenchpart).getViewer();
		}
		else if(workbenchpart instanceof StructuresView)
		{	
			treeviewer = ((StructuresView)workbenchpart).getViewer();
		}
		try
		{
			// For views other than the dependency and structures views, treeviewer stays null. The
			// resulting exception is caught and logged here.
			if(SelectionAction.isSourceFile(telemtName)) {
				treeviewer.setSelection(convertSelection(treeviewer.getSelection(),telemtName));				
			}
		}
		catch(RuntimeException e)
		{	
			CBDTUiPlugin.logError(e);
		}
	}
	/**
	 * @param treeviewertree Tree to which selection has to happen
	 * @param telemtName Telement to which the selection has to be set.
	 * Setting the structure selection for the Dependency and structures View tree
	 * 
	 */
	public static void setStructuredSelection(TreeViewer treeviewertree, TreeElement telemtName ) {
      if (treeviewertree == null)
        return;
      try
		{
			if(SelectionAction.isSourceFile(telemtName)) {
				treeviewertree.setSelection(convertSelection(treeviewertree.getSelection(),telemtName));				
			}
		}
		catch(RuntimeException e)
		{	
			CBDTUiPlugin.logError(e);
		}
	}
	/**
	 * Converts the telement into a resource and add it to the list
	 * @param iselection Selection
	 * @param telemtName telement to be converted
	 */
	private static StructuredSelection convertSelection(ISelection iselection, TreeElement telemtName){
		  ArrayList list = new ArrayList();
		  // The selection is replaced, not merged: the result holds only the element's resource,
		  // or is empty if the element does not adapt to IResource.
		  if(iselection instanceof IStructuredSelection)
		  {	
			  Object object = telemtName.getAdapter(IResource.class);
			  if(object instanceof IResource) {
			  	list.add((IResource)object);
			  }
		  }
		  return new StructuredSelection(list);
		 }
	/**
	 * Displays an Error Message
	 *
	 * @param shell parent Shell
	 * @param title Title of the dialog you want to display
	 * @param msg   Message that should be displayed
	 *
	 */
	public static void showErrorMessage(Shell shell, String title, String msg) {
		// An empty message suppresses the dialog. A null message throws.
		if(!msg.equals("")) {
			String button[] = new String[]{Messages.getString("Ok")}; //$NON-NLS-1$
			MessageDialog msgDialog = new MessageDialog(shell, title, null, msg,
																MessageDialog.ERROR, button, 0);
			msgDialog.open();
		}
	}

   /**
    * Check the Read-Only flag if the element is a file and it also checks
    * if the element is null.
    *
    * @param iRes Resource to be checked
    *
    * @return false if the resource is null or writeable
    */
    public static boolean checkReadOnlyAndNull(IResource iRes) {
		if(iRes == null) {
			return false;
		}
		else if(iRes.isReadOnly()) {
		  return true;
        }
        return false;
    }

	/**
	 * deletes the folder passed through as the last argument
	 * @param elemLocation full path of the folder to be deleted
	 */
	public static void deleteFolder(String elemLocation) {
		try {
			java.io.File fElemLocation = new Path(elemLocation).toFile();
		// File.delete removes only empty directories, and the result is ignored.
		fElemLocation.delete();
		} catch(Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Mirrors the file or folder at parentsLocation into elemLocation,
	 * recursing through sub folders.
	 * @param elemLocation full path of the target location
	 * @param parentsLocation full path of the existing location
	 */
	public static void moveFolder(String elemLocation, String parentsLocation) {

		boolean branch = false;
		boolean branch1 = false;

		try {
			java.io.File fparentsLocation = null;

			IPath oldpath = new Path(elemLocation);
			IPath newpath = new Path(parentsLocation);
			fparentsLocation = newpath.toFile();
			branch = fparentsLocation.exists();
			branch1 = fparentsLocation.isFile();

			// The file case deletes the existing file at elemLocation and writes a copy of the content there.
			// The RemoteFile instance is constructed and then discarded.
			if(branch && branch1) {
				java.io.File fInitialLocation = oldpath.toFile();
				branch = fInitialLocation.exists();
				if(branch) {
					branch1 = fInitialLocation.delete();
				}
				copyFile(fparentsLocation, fInitialLocation);
				new RemoteFile(parentsLocation);
			}
			else {
				branch = fparentsLocation.exists();
				branch1 = fparentsLocation.isDirectory();
				if(branch && branch1) {
					java.io.File finitialLocation = oldpath.toFile();
				branch = finitialLocation.exists();
					if(!branch) {
						// The target directory is created when missing, then each child is handled
						// recursively with the same pair of roles.
						finitialLocation.mkdir();
					}
					String list[] = newpath.toFile().list();
					for(int i = 0;i < list.length; i++) {
						String fullPath = oldpath.append(list[i]).toOSString();
						String newPat = newpath.append(list[i]).toOSString();
						moveFolder(fullPath,newPat);
					}
				}
			}
		} catch(Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}
	
	/**
	 * Copies the content of source into target
	 */
	private static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

    /**
     * To clean output files for the selected source
     * @param treeElement source whose repository, object and .svd files are removed;
     * the project is refreshed when anything was deleted
     */
    public static void cleanOutputFiles(final TreeElement treeElement) {
			// All deletions and the refresh run as one workspace operation, so resource change
			// events are batched.
			IWorkspaceRunnable op = new IWorkspaceRunnable() {
			TreeElement sourceElement = treeElement; 
			public void run(IProgressMonitor monitor) {
			
				// Only COBOL source files have outputs to clean; anything else returns at once.
				if (sourceElement == null || !(SelectionAction.isSourceFile(sourceElement)) || !BuildUtil.isCobolFileExtn(sourceElement.getName())) {
					return;
				}
				
				String filepath = null;
				boolean doLocalRefresh = false;
				
				//Delete Repository COB files
				TreeElement cobFiles[] = ViewsUtil.getTargetRepositoryElements(sourceElement);
				TreeElement objectFiles[] = ViewsUtil.getTargetObjectElements(sourceElement);
				
				//If Repository COB files found -- Delete them
				if (cobFiles != null && cobFiles.length > 0) {
					for (int cobCounter = 0; cobCounter < cobFiles.length; cobCounter++) {
						File cobFile = new File (cobFiles[cobCounter].getAbsolutePath());
						if (cobFile != null && cobFile.exists()) {
							cobFile.delete();				
						}
						// Set whenever targets were listed, even if none of the files existed on
						// disk.
						doLocalRefresh = true;
					}			
				}
				
				//If .obj files found -- Delete them
				if (objectFiles != null && objectFiles.length > 0 ) {
					for (int objCounter = 0; objCounter < objectFiles.length; objCounter++) {
						File objFiles = new File(objectFiles[objCounter].getAbsolutePath());
						if (objFiles != null && objFiles.exists()) {
							objFiles.delete();				
						}
						doLocalRefresh = true;
					}			
				} else {
                    // With no object targets, the object file next to the source is removed
                    // instead. For example, "a.cbl" gives "a" plus the object extension. A name
                    // without a dot would make substring throw.
                    filepath = sourceElement.getAbsolutePath();
                    filepath = filepath.substring(0, filepath.lastIndexOf("."));
                    File objFile = new File(filepath + BuildConstants.OBJ_EXTENSION);
                    if (objFile != null && objFile.exists()) {
                        objFile.delete();
                        doLocalRefresh = true;
                    }
                }
                //Delete the svd file next to the source
                
                filepath = sourceElement.getAbsolutePath();
                filepath = filepath.substring(0, filepath.lastIndexOf("."));
                File svdFile = new File(filepath + BuildConstants.SVD_EXTENSION);
                if(svdFile != null && svdFile.exists()){
                	svdFile.delete();
                	doLocalRefresh = true;
                }//End svd check
                
				IProject oProject  =  sourceElement.getIProject();
				try {			
					if (doLocalRefresh && oProject != null) {		
						// DEPTH_ZERO refreshes only the project resource itself, not its members.
						oProject.refreshLocal(IResource.DEPTH_ZERO, null);
					} 			
				} catch (CoreException e) {
					CBDTUiPlugin.logError(e);
				}						
			}
		};
	
		try {
			CBDTUiPlugin.getWorkspace().run(op, null);
		} 
		catch (CoreException e) {
			CBDTUiPlugin.logError(e);
		}
	
	}

	
}
