/*
 * Adds files chosen by the user to one folder of a COBOL project tree. run(TreeElement[]) looks at
 * the single selected element and, by whether it is a target repository, linking, dependent (copy
 * library) or source folder or file, hands off to one of four adders. Each adder opens a file
 * dialog, turns the chosen paths into locations relative to the workspace or project, and adds
 * child elements under the folder, stepping up from a selected file to its parent folder first. It
 * then refreshes the viewer and regenerates the project's Ant build file. getFileLocation is
 * shared by the linking, target and copy-library adders to build the location prefix put in front
 * of each chosen file name.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.cobol.core.build.ant.AntScriptGenerator;
import org.eclipse.cobol.core.util.ValidationManager;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.views.dependency.AddFilesDialog;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;

/**
 * This class contains the implementation for
 * 'Add Source File' from dependency view's popup menu
 */

public class AddSourceFileAction extends SelectionAction 
{
	
	/**
	 * AddSourceFileAction constructor.
	 * @param site - IWorkbenchSite
	 */
	
	public AddSourceFileAction(IWorkbenchSite site) 
	{
		// The menu label comes from the "AddSourceFile" message key.
		super(site, Messages.getString("AddSourceFile"));
	}
	
	/**
	 * selectionChanged method overridden from SelectionAction
	 * and is not used.
	 */
	
	protected void selectionChanged(ISelection selection) 
	{
	
	}
	
	/**
	 * This method takes the selected element as the input
	 * and checks for validity and then calls corresponding 
	 * methods to add a target repository file or 
	 * linking file or copy library or source file
	 */

	protected void run(TreeElement[] selectedElements) 
	{
		// Only a selection of exactly one element does anything; the kinds are tested in this
		// order, so the first match picks the adder, and a multiple selection or any other kind of
		// element leaves the tree untouched.
		if(selectedElements != null && selectedElements.length == 1 && (isTargetRepositoryFolder(selectedElements[0]) || isTargetFile(selectedElements[0])))
		{
			addTargetRepFile();
		}
		else if(selectedElements != null && selectedElements.length == 1 && (isLinkingFolder(selectedElements[0]) || isLinkingFile(selectedElements[0])))
		{
			addLinkingFile();
		}
		else if(selectedElements != null && selectedElements.length == 1 && (isDependentFolder(selectedElements[0]) || isDependentFile(selectedElements[0])))
		{
			addCopyLibraryFile(selectedElements[0]);
		}
		else if(selectedElements != null && selectedElements.length == 1 && (isSourceFolder(selectedElements[0]) || isSourceFile(selectedElements[0])))
		{	
			addSourceFile(selectedElements[0]);
		}	
	}
	
	/**
	 * run method overridden from SelectionAction
	 * and is not used.
	 */
	
	protected void run(ISelection selection) 
	{
	}
	
	
	/**
	 * Text selections in an editor are ignored by this action.
	 */
	protected void run(ITextSelection selection) 
	{
	}
	
	/**
	* This method checks the selected element validity for
	* enabling the 'Add Source File' Action.
	* @return boolean; true if it is a source, linking, dependent or
	* target repository folder or file
	*/
	public boolean isValid()
	{
		// Only the single selected element is checked, and it must be one of the same eight folder
		// or file kinds that run(TreeElement[]) routes on, so the action is never enabled for an
		// element that run would ignore.
		TreeElement selectedElement = getSelectedElement();
		if(selectedElement!=null && 
		(isSourceFolder(selectedElement) || isLinkingFolder(selectedElement) || 
		 isSourceFile(selectedElement) || isDependentFolder(selectedElement) || 
		 isDependentFile(selectedElement) || isLinkingFile(selectedElement) || isTargetRepositoryFolder(selectedElement) || 
		 isTargetFile(selectedElement)))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * This function adds the user selected files as source files 
	 * @param curElement
	 * @return TreeElement
	 */
	private TreeElement addSourceFile(TreeElement curElement) 
	{
		// The source adder differs from the other three: it uses the plug-in's AddFilesDialog,
		// stores workspace-relative paths, removes duplicates from the Other files folder and
		// rejects files outside the project directory.
		StructuredSelection structuredSelection = null;
		TreeElement lastAddedTreeElement = null;
		String sourceFileName ="";
		ArrayList childrenList = new ArrayList();
		
		// The project location is the dialog's starting point and is also the substring that every
		// chosen file's directory must contain at the later check.
		String path = curElement.getProject().getLocation();
		
		//The following statement added to refresh the folder structure from the local resources. 
		ViewsUtil.refreshFromLocal(curElement.getParent(),getShell());
		
		String[] selectedFiles = null;
		TreeElement projectElement = curElement.getProject();
		// Defaults to the project's children; it is replaced by the names of the target folder's
		// children whenever that folder has a children list.
		ArrayList othersFolderList = projectElement.getChildren();

		//get files for Source folder 
		ArrayList folderList = new ArrayList();
		ArrayList sourceFilesForProject = ViewsUtil.getFilesForFolder(projectElement, "SOURCE_FOLDER");
		if (sourceFilesForProject != null)
		{
			for (int i = 0; i < sourceFilesForProject.size(); i++) 
			{
				folderList.add(((TreeElement) sourceFilesForProject.get(i)).getName().trim());
			}
		}

		try 
		{
			boolean bChoice = true;
		
		
			try 
			{			
				TreeElement childToSelect = null;
				int size;
				// When a source file was selected, the work moves to its parent folder, so the new
				// files become its siblings and the dialog sees that folder's existing names.
				if (curElement.getAttribute("TYPE").equals("SOURCE_FILE"))//$NON-NLS-1$
				{				
				curElement = curElement.getParent();
				}
		
				ArrayList childen = curElement.getChildren();
					  
				if (childen != null) 
				{
					size = childen.size();
					othersFolderList = new ArrayList(size);
					for (int i = 0; i < size; i++) 
					{
						othersFolderList.add(((TreeElement) childen.get(i)).getName());
					}
				}
							
				// The dialog is given the names already in the folder.
				AddFilesDialog addFilesMultiDialog = new AddFilesDialog(getShell(), bChoice, path,Messages.getString("AddFileDialog.title.name"), othersFolderList );//$NON-NLS-1$
				addFilesMultiDialog.open();
				selectedFiles = addFilesMultiDialog.getSelectedFiles(); //getting an array of string
			} 
			catch (Exception ex) 
			{
				// Any failure while preparing or showing the dialog is only logged; selectedFiles
				// then stays null, so the method returns null below.
				CBDTUiPlugin.logError(ex);
			}
			if(selectedFiles == null)
			{
				// This early return comes before the view refresh and the Ant run at the end of
				// the method, so a cancelled dialog changes nothing.
				return null;
			}
			
			// Canonical paths resolve ".." and symbolic links, so the prefix tests below compare
			// like with like.
			File workspaceRoot = new File(curElement.getIProject().getWorkspace().getRoot().getLocation().toOSString());
			String workspacecanonicalPath = "";
			
			if (workspaceRoot != null) 
			{
				workspacecanonicalPath = workspaceRoot.getCanonicalPath();
			} 
			String projectCanonicalPath = new File(curElement.getIProject().getLocation().toOSString()).getCanonicalPath();
			for(int fileCnt=0; fileCnt < selectedFiles.length; fileCnt++)
			{
				sourceFileName = selectedFiles[fileCnt];
				// Splits each chosen path at its last separator, for example "/ws/proj/src/a.cbl"
				// gives the directory "/ws/proj/src" and the name "a.cbl".
				int lastIndexOfPathSeparator = sourceFileName.lastIndexOf(File.separatorChar);
				String fullPath = sourceFileName.substring(0, lastIndexOfPathSeparator);
				sourceFileName = sourceFileName.substring(lastIndexOfPathSeparator + 1);
				// An empty name ends the whole method, skipping the remaining files, the view
				// refresh and the Ant run.
				if (sourceFileName == null || sourceFileName.equals("")) //$NON-NLS-1$
				{
					return null;
				}
				ViewsActionUtil.showCOBOLUnsupportedMessage(curElement.getProject().getIProject(),sourceFileName);
				File file = new File(selectedFiles[fileCnt]);
				String fileCanonicalPath = "";
				if (file != null) 
				{
					fileCanonicalPath = file.getCanonicalPath();
				} 

				// path of the file relative to the workspace root
				String relativeFilePath = fileCanonicalPath;
				// Appending the separator stops a sibling such as "/ws2" from matching "/ws". With
				// workspace "/ws", "/ws/proj/src/a.cbl" becomes "/proj/src/a.cbl" and then
				// "proj/src/a.cbl"; a project at "/ext/proj" named P turns "/ext/proj/src/a.cbl"
				// into "P/src/a.cbl"; any other file keeps its absolute canonical path.
				if (fileCanonicalPath.startsWith(workspacecanonicalPath + File.separator)) 
				{
					relativeFilePath = fileCanonicalPath.substring(workspacecanonicalPath.length()).replace(File.separatorChar, '/');
				}
				else if (fileCanonicalPath.startsWith(projectCanonicalPath + File.separator)) 
				{
					relativeFilePath = (curElement.getIProject().getName() + fileCanonicalPath.substring(projectCanonicalPath.length())).replace(File.separatorChar, '/');
				}
				if (relativeFilePath.startsWith(String.valueOf('/'))) 
				{
					relativeFilePath = relativeFilePath.substring(1);
				}
				// Takes the same file out of the Other files folder first, so it is not listed in
				// two folders.
				checkFileExistanceInOtherFolder(curElement,relativeFilePath);
								
				// A file whose directory does not contain the project location is refused: the
				// user is alerted and the dialog reopens through a recursive call, which does its
				// own refresh and Ant run, after which this loop goes on with the remaining files.
				if( fullPath.indexOf(path) == -1 )
				{
					MessageDialog.openInformation(this.getShell(),Messages.getString("AlertSourceFiles"),Messages.getString("AlertSourceFilesMessage"));
					addSourceFile(curElement); //if user selected file from wrong directory alert,then again open the dialog 
				}
				else if (sourceFileName != null && !sourceFileName.equals("")) //$NON-NLS-1$
				{
					// On Windows, when no workspace file exists at the computed location,
					// getActualFileName gives another location; if a file exists there, the
					// displayed name is upper-cased.
					String installTarget = ViewsUtil.getFileLocation(sourceFileName, fullPath,curElement);
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(curElement.getProject().getName());
					IFile workspaceFile = project.getFile(installTarget);
										
					if(workspaceFile!= null && !workspaceFile.exists() && (ViewsUtil.isWindows())) 
					{
					    installTarget = ViewsUtil.getActualFileName(installTarget, sourceFileName);
					    IFile workspaceFile1 = project.getFile(installTarget);
					    if(workspaceFile1 != null && workspaceFile1.exists()) 
					     {
					      sourceFileName = sourceFileName.toUpperCase();
					     }		 
					}
							
					// A folder child already at this location counts as a duplicate and produces a
					// message instead of a second entry.
					if(curElement.getChildFromLocation(installTarget) != null)
					{
						MessageDialog.openInformation(getShell(),  
		 				Messages.getString("FileAlreadyPresent"), 
						Messages.getString("FileAlreadyAddedMessage1")+" '" + sourceFileName+"'   "+ Messages.getString("FileAlreadyAddedMessage2"));//$NON-NLS-1$
					}
					else
					{
						// The child is stored under its workspace-relative path; the last one
						// added is remembered so it can be selected after the refresh.
						lastAddedTreeElement = curElement.addChild(relativeFilePath, sourceFileName, "SOURCE_FILE", true);
						if(workspaceFile != null)
						{
							// Updates the structures view model for the newly added workspace
							// file.
							ViewsTreeModel.getInstance().refreshStructuresViewAndUpdateModel(workspaceFile);
						}
					}
				}
			}
		
		
			// After all files are handled, the other views are updated, the viewer of whichever
			// view owns this action is refreshed, and the last added element is selected.
			ViewsUtil.updateOtherViews();
			if (lastAddedTreeElement != null) 
			{
				structuredSelection = new StructuredSelection(lastAddedTreeElement);
			}
			TreeViewer viewer = null;
			if (getViewPart() instanceof DependencyView) 
			{
				viewer = ((DependencyView) getViewPart()).getViewer();
			} 
			else if (getViewPart() instanceof StructuresView) 
			{
				viewer = ((StructuresView) getViewPart()).getViewer();
			}
			if (viewer != null) 
			{
				viewer.refresh();
				if (structuredSelection != null) 
				{
					viewer.setSelection(structuredSelection);
				}
			}
		} 
		catch (Exception ex) 
		{
			CBDTUiPlugin.logError(ex);
		}
		// Runs even when the outer try caught an exception, but not after the early returns above.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(curElement.getProject().getName());
		new AntScriptGenerator(project).run();
		return lastAddedTreeElement;
	}

	/**
	 * This function checks if the source file with the same name and 
	 * same path exists in 'Other files' folder and deletes it.
	 * @param curElement
	 * @param filePath
	 */
	private void checkFileExistanceInOtherFolder(TreeElement curElement,String filePath)
	{
		// Does nothing when the project has no Other files folder or that folder has no entry with
		// this path.
		TreeElement otherFilesFolderElement = curElement.getProject().getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
		if(otherFilesFolderElement!=null)
		{
			TreeElement fileElement = ViewsUtil.isFileExistInOtherFolder(otherFilesFolderElement,new Path(filePath));
			if(fileElement!=null)
			{
				ViewsUtil.deleteFileInOtherFolder(otherFilesFolderElement,new Path(filePath));
			}
		}
	}
	/**
	 * This function adds the user selected files as Linked files 
	 */
	private void addLinkingFile()
	{
		// The library filter is listed first, so the dialog opens showing *.lib files.
		String[] filterExtensions = new String[] { "*.lib","*.*"};
		String[] filterNames = new String[] { Messages.getString("Libraryfile")+"(*.lib)",Messages.getString("AllFiles")+"(*.*)"}; //$NON-NLS-2$
		
		StructuredSelection structuredSelection = null;
		TreeElement lastAddedTreeElement = null;
		try 
		{
			IWorkbenchPart viewPart = getViewPart();
			TreeViewer viewer = null;
			if (viewPart instanceof DependencyView) 
			{
				viewer = ((DependencyView) viewPart).getViewer();
			} 
			else if (viewPart instanceof StructuresView) 
			{
				viewer = ((StructuresView) viewPart).getViewer();
			}
			// The folder is read from the owning view's current selection rather than passed in by
			// run.
			TreeElement curElement = ViewsUtil.getSelection(viewer);
			String path = curElement.getProject().getLocation();
			FileDialog fileDialog = new FileDialog(getShell(), SWT.MULTI);
			fileDialog.setText(Messages.getString("SelectFileTitle.label"));//$NON-NLS-1$
			fileDialog.setFilterPath(path);
			fileDialog.setFilterExtensions(filterExtensions);
			fileDialog.setFilterNames(filterNames);
			String selectedFile = fileDialog.open();
			// Cancelling the dialog ends the action with no change to the tree or the build file.
			if (selectedFile == null || selectedFile == "")  //$NON-NLS-1$
			{
				return;
			}
			// getFileNames holds bare names and getFilterPath their directory; getFileLocation
			// turns that directory into the prefix for every name.
			String[] listOfSelFile = fileDialog.getFileNames();
			String filtrPath = fileDialog.getFilterPath();
			String selPath = filtrPath;
			selPath = this.getFileLocation(curElement.getIProject(), filtrPath);
			for (int index = 0; index < listOfSelFile.length; index++) 
			{
				String name = "";
				// The name checked is everything before the first dot, so "my.lib.bak" is checked
				// as "my"; an empty stem such as that of ".lib" is accepted without validation.
				if (listOfSelFile[index].indexOf(".") != -1) 
				{
					name = listOfSelFile[index].substring(0, listOfSelFile[index].indexOf("."));
				} 
				else 
				{
					name = listOfSelFile[index];
				}
				
				if (name == null || name.equals("") || ValidationManager.validateFileName(name).isOK()) //$NON-NLS-1$
				{
					// A selected linking file is replaced by its parent folder once; after that
					// the element is the folder and this test fails for later files.
					if (curElement.getAttribute("TYPE").equals(IViewConstants.LINKING_FILES_NAME))
					{
						curElement = curElement.getParent();
					}
					// The location is the prefix plus the file name, for example "proj/lib/" +
					// "x.lib" gives "proj/lib/x.lib".
					lastAddedTreeElement = curElement.addChild(selPath + listOfSelFile[index], listOfSelFile[index], IViewConstants.LINKING_FILES_NAME, false);
				}			
				else
				{
					// On the first invalid name the user is alerted and the method returns; files
					// added earlier stay in the tree, but the viewer is not refreshed and no Ant
					// file is generated.
					String[] buttons = new String[] { Messages.getString("Ok") };
					MessageDialog dialog = new MessageDialog(this.getShell(),Messages.getString("AlertSourceFiles"),null,Messages.getString("AlertFilesSelectMessage"),MessageDialog.INFORMATION, buttons, 0);
					dialog.open();
					return;
				}
			}
			// Keeps the linking folder's children sorted after new entries are appended.
			if (curElement != null && isLinkingFolder(curElement))
			{
				curElement.sortTreeElements();
			}
			ViewsUtil.updateOtherViews();
			if (lastAddedTreeElement != null) 
			{
				structuredSelection = new StructuredSelection(lastAddedTreeElement);
			}
			if (viewer != null) 
			{
				viewer.refresh();
				if (structuredSelection != null) 
				{
					viewer.setSelection(structuredSelection);
				}
			}
			// The build file is regenerated for the project that now holds the new entries.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(curElement.getProject().getName());
			new AntScriptGenerator(project).run();
		} 
		catch (NullPointerException e) 
		{
			CBDTUiPlugin.logError(e);
		} 
		catch (Exception ex)
		{
			CBDTUiPlugin.logError(ex);
		} 
	}
	
	/**
	 * Follows the same steps as addLinkingFile, but filters on *.rep first and adds children of
	 * type "TARGET_FILES".
	 */
	private void addTargetRepFile()
	{
		String[] filterExtensions = new String[] { "*.rep","*.*"};
		String[] filterNames = new String[] { Messages.getString("TargetRepfile")+"(*.rep)",Messages.getString("AllFiles")+"(*.*)"}; //$NON-NLS-2$
		
		StructuredSelection structuredSelection = null;
		TreeElement lastAddedTreeElement = null;
		try 
		{
			IWorkbenchPart viewPart = getViewPart();
			TreeViewer viewer = null;
			if (viewPart instanceof DependencyView) 
			{
				viewer = ((DependencyView) viewPart).getViewer();
			} 
			else if (viewPart instanceof StructuresView) 
			{
				viewer = ((StructuresView) viewPart).getViewer();
			}
			TreeElement curElement = ViewsUtil.getSelection(viewer);
			String path = curElement.getProject().getLocation();
			FileDialog fileDialog = new FileDialog(getShell(), SWT.MULTI);
			fileDialog.setText(Messages.getString("SelectFileTitle.label"));//$NON-NLS-1$
			fileDialog.setFilterPath(path);
			fileDialog.setFilterExtensions(filterExtensions);
			fileDialog.setFilterNames(filterNames);
			String selectedFile = fileDialog.open();
			if (selectedFile == null || selectedFile == "")  //$NON-NLS-1$
			{
				return;
			}
			
			String[] listOfSelFile = fileDialog.getFileNames();
			String filtrPath = fileDialog.getFilterPath();
			String selPath = filtrPath;
			selPath = this.getFileLocation(curElement.getIProject(), filtrPath);
			for (int index = 0; index < listOfSelFile.length; index++) 
			{
				String name = "";
				if (listOfSelFile[index].indexOf(".") != -1) 
				{
					name = listOfSelFile[index].substring(0, listOfSelFile[index].indexOf("."));
				} 
				else 
				{
					name = listOfSelFile[index];
				}
				
				// As in addLinkingFile, only the part before the first dot is validated, and an
				// empty stem skips validation.
				if (name == null || name.equals("") || ValidationManager.validateFileName(name).isOK()) //$NON-NLS-1$
				{
					// A selected target file is replaced by its parent folder before adding.
					if (curElement.getAttribute("TYPE").equals("TARGET_FILES"))
					{
						curElement = curElement.getParent();
					}
					lastAddedTreeElement = curElement.addChild(selPath + listOfSelFile[index], listOfSelFile[index], "TARGET_FILES", false);
				}			
				else
				{
					String[] buttons = new String[] { Messages.getString("Ok") };
					MessageDialog dialog = new MessageDialog(this.getShell(),Messages.getString("AlertSourceFiles"),null,Messages.getString("AlertFilesSelectMessage"),MessageDialog.INFORMATION, buttons, 0);
					dialog.open();
					return;
				}
			}
			// Sorting applies only when the element is the target repository folder.
			if (curElement != null && isTargetRepositoryFolder(curElement))
			{
				curElement.sortTreeElements();
			}
			ViewsUtil.updateOtherViews();
			if (lastAddedTreeElement != null) 
			{
				structuredSelection = new StructuredSelection(lastAddedTreeElement);
			}
			if (viewer != null) 
			{
				viewer.refresh();
				if (structuredSelection != null) 
				{
					viewer.setSelection(structuredSelection);
				}
			}
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(curElement.getProject().getName());
			new AntScriptGenerator(project).run();
		} 
		catch (NullPointerException e) 
		{
			CBDTUiPlugin.logError(e);
		} 
		catch (Exception ex)
		{
			CBDTUiPlugin.logError(ex);
		} 
	}
	
	/**
	 * Turns a directory from the file dialog into the location prefix for the chosen names. With
	 * workspace "/ws", "/ws/proj/lib" becomes "proj/lib/" when "proj" is a project, "/ws/misc/lib"
	 * stays absolute as "/ws/misc/lib/" when "misc" is not a project, and "/ext/lib" outside the
	 * workspace becomes "/ext/lib/". A null project or workspace location returns the path as
	 * given, with no separator added.
	 */
	private String getFileLocation(IProject proj, String path) 
	{
		String relativePath = path;
		if (proj == null) 
		{
			return relativePath;
		}
		IPath location = proj.getWorkspace().getRoot().getLocation().makeAbsolute();
		if (location == null) 
		{
			return relativePath;
		}
		String workspacecanonicalPath = "";
		try 
		{
			workspacecanonicalPath = location.toFile().getCanonicalPath();
		} 
		catch (IOException ioexp) 
		{
			CBDTUiPlugin.logError(ioexp);
		}
		if (!relativePath.endsWith(File.separator)) 
		{
			relativePath += File.separator;
		}
		// The path must be strictly longer than the workspace path so that the substring can drop
		// the separator that follows it.
		if (path.length() > workspacecanonicalPath.length()  && path.startsWith(workspacecanonicalPath)) 
		{
			relativePath = path.substring(workspacecanonicalPath.length() + 1);
			IPath iPath = new Path(relativePath);
			Object object =  proj.getWorkspace().getRoot().findMember(iPath.segments()[0]);
			if(object instanceof IProject)
			{
				try 
				{
					// Refreshes only the project resource itself, not its members.
					proj.getWorkspace().getRoot().findMember(iPath.segments()[0]).refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				} 
				catch (CoreException coreExcep) 
				{
					CBDTUiPlugin.logError(coreExcep);
				}
				// Convert the platform separators into '/'
				if (relativePath.indexOf(File.separatorChar) > 0) 
				{
					relativePath = relativePath.replace(File.separatorChar, '/');
				}
				if (relativePath.length() > 0 && !relativePath.endsWith(String.valueOf('/'))) 
				{
					relativePath += '/';
				}	
			}
			else
			{
				if (!path.endsWith(File.separator)) 
				{
					path += File.separator;
				}
				relativePath = path;
			}
												
		}
			
		return relativePath;
	}
	
	/**
	 * This function adds user selected file as copy library
	 * @param element - selected element.
	 */
	private void addCopyLibraryFile(TreeElement element)
	{
		// Unlike the other adders, empty stems are still passed to validation, and the refresh and
		// Ant steps go through ViewsUtil.refreshViews and
		// DependencyModelManipulation.generateAntFile.
		String[] filterExtensions = new String[] { "*.cbl; *.cob; *.cobol", "*.rep", "*.*"};
		String[] filterNames = new String[] 
    	{ Messages.getString("RegCollFiles")+"(*.cbl; *.cob; *.cobol)",Messages.getString("RepFiles")+"(*.rep)", Messages.getString("AllFiles")+"(*.*)"}; 
		
		try 
		{
			String path = element.getProject().getLocation();					
			FileDialog fileDialog = new FileDialog(getShell(), SWT.MULTI);
			fileDialog.setText(Messages.getString("SelectFileTitle.label"));//$NON-NLS-1$
			fileDialog.setFilterPath(path);
			fileDialog.setFilterExtensions(filterExtensions);
			fileDialog.setFilterNames(filterNames);
			String selectedFile = fileDialog.open();
			if (selectedFile == null || selectedFile == "")  //$NON-NLS-1$
			{
				return;
			}
			String[] listOfSelFile = fileDialog.getFileNames();
			String filtrPath = fileDialog.getFilterPath();
			String selPath = filtrPath;
			selPath = this.getFileLocation(element.getIProject(), filtrPath);
			for (int index = 0; index < listOfSelFile.length; index++) 
			{
				String name = "";
				if (listOfSelFile[index].indexOf(".") != -1) 
				{
					name = listOfSelFile[index].substring(0, listOfSelFile[index].indexOf("."));
				} 
				else 
				{
					name = listOfSelFile[index];
				}
				
				if (ValidationManager.validateFileName(name).isOK()) //$NON-NLS-1$
				{
					// A selected copy-library file is replaced by its parent folder before the
					// first child is added.
					if (element.getAttribute("TYPE").equals(IViewConstants.DEPENDENT_FILES_NAME))
					{
						element = element.getParent();
					}
					element.addChild(selPath + listOfSelFile[index], listOfSelFile[index], IViewConstants.DEPENDENT_FILES_NAME, false);
				}
				else
				{
					String[] buttons = new String[] { Messages.getString("Ok") };
					MessageDialog dialog = new MessageDialog(this.getShell(),Messages.getString("AlertSourceFiles"),null,Messages.getString("AlertFilesSelectMessage"),MessageDialog.INFORMATION, buttons, 0);
					dialog.open();
					return;
				}
			}	
			// Sorting applies only when the element is the dependent folder.
			if (element != null && isDependentFolder(element))
			{
				element.sortTreeElements();
			}
			//call the refresh method to refresh both the views
			ViewsUtil.refreshViews(element);
			//call the Ant utility to create the build file
			if(element != null)
			{
				DependencyModelManipulation.generateAntFile(element.getProject());
			}
		} 
		catch (NullPointerException e) 
		{
			CBDTUiPlugin.logError(e);
		} 
		catch (Exception ex)
		{
			CBDTUiPlugin.logError(ex);
		} 
	}
	
}
