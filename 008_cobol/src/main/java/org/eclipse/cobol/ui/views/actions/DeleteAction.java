/*
 * Deletes the selected tree elements of the COBOL project view from the tree model and, for files
 * and folders, from the workspace and disk. The action is enabled only when the selection is all
 * of one kind: all projects, all source or other files and subfolders, all dependent or linking
 * files, all target files, or all target object folders. run first calls confirmDelete. For a
 * selection of projects only, confirmDelete deletes them itself through DeleteProjectDialog and
 * returns false. Any other selection gets a Yes/No question, and on Yes deleteItem runs inside a
 * progress dialog. Both steps reorder the selection with rearrangeItems, and the deleteContent
 * field carries the dialog's choice into the workspace deletion.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.COBOLTreeLabelProvider;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action for deleting the selected item(s).
 */
public class DeleteAction extends SelectionAction 
{
  /**
   * Set by confirmDeleteProjects from the project dialog and read only when a project is deleted.
   * In a multi-project deletion only one dialog is shown, so its choice applies to every project
   * in the selection.
   */
  private boolean deleteContent = false; 

  public DeleteAction(IWorkbenchSite site)
  {
    super(site, Messages.getString("Delete")); //$NON-NLS-1$
  }

  /**
   * Recomputed from the current selection on every call, so enablement does not depend on
   * selectionChanged having run first.
   */
  @Override
  public boolean isEnabled()
  {
    return canOperateOn();
  }

  @Override
  protected void selectionChanged(ISelection selection)
  {
    setEnabled(canOperateOn());
  }

  @Override
  protected void run(TreeElement[] element)
	{
    // A false result covers both a No answer and a project-only selection, which confirmDelete has
    // already deleted, so nothing is left for deleteItem to do.
    if (!confirmDelete(element))
    {
      return;
    }

  	IRunnableWithProgress operation = new IRunnableWithProgress()
    {
      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
      {
        if (element != null && element.length > 0)
        {
          // The 6 and 4 work units are fixed steps around a single deleteItem call. They do not
          // measure progress per item.
          monitor.beginTask("", 10); //$NON-NLS-1$
          monitor.worked(6);
          deleteItem(element);
          monitor.worked(4);
          monitor.done();
        }
      }
    };
    try
    {
      // fork false runs the operation in the UI thread, where SWT requires any dialog that
      // deleteItem opens to be created. cancelable false matches an operation that never checks
      // the monitor for cancellation.
      new ProgressMonitorDialog(getShell()).run(false, false, operation);
    }
    catch (InvocationTargetException e)
    {
      CBDTUiPlugin.logError(e);
    }
    catch (InterruptedException e)
    {
      CBDTUiPlugin.logError(e);
    }
	}

 /**
  * Only the TreeElement[] form of run does any work; the ISelection and ITextSelection forms are
  * empty.
  */
 @Override
 protected void run(ISelection selection){}

 @Override
 protected void run(ITextSelection selection){}


@Override
public boolean isValid()
{
	 return canOperateOn();
}

  /**
   * False for a null or empty selection. Otherwise the whole selection must fall into one category
   * tested by isVaildToDelete.
   */
  public boolean canOperateOn()
  {
	 TreeElement elements[] = getSelectedElements();
	 if(elements != null && elements.length > 0 && isVaildToDelete(elements))
		return true;

	 return false ;
  }

  /**
   * Each helper requires every element to match, so a mix across categories, such as a project
   * with a source file, is rejected. Example: two source files and an other-files subfolder pass
   * isSourceOrOtherFiles, but adding a linking file makes all five checks fail.
   */
  private boolean isVaildToDelete(TreeElement[] elements)
  {
	boolean validtoDelete = false;

	if (isSelectedOnlyPrjNodes(elements) || isSourceOrOtherFiles(elements) || 
	  isDepentOrLinkFiles(elements)||isTargetRepFiles(elements) || isTargetObjFolder(elements))
	  validtoDelete = true;

	return validtoDelete ;
  }

  /**
   * deleteContent is stored even when the dialog is cancelled, but it is only read if a deletion
   * follows. Returns true only for the OK button.
   */
  private boolean confirmDeleteProjects(String fileName, int count)
  {
    boolean delete_it = true;
    DeleteProjectDialog prjDlg = new DeleteProjectDialog(getShell(), fileName,count);
    int result = prjDlg.open();
    deleteContent = prjDlg.getDeleteContent();
    if(result != IDialogConstants.OK_ID)
    {
      delete_it = false;
    }
    return delete_it;
  }
  /**
   * The runnable captures destElement but reads deleteContent when it runs, not when it is
   * created. A project that no longer exists is skipped. force true lets the delete proceed even
   * when resources are out of sync with the file system, and a CoreException is logged rather than
   * thrown.
   */
  private IWorkspaceRunnable getWorkspaceRunnable(final TreeElement destElement)
  {
    IWorkspaceRunnable r =
              new IWorkspaceRunnable()
              {
                  public void run(IProgressMonitor monitor)
                  {
                    IProject project= destElement.getIProject();
                    try
                    {
                      if (project.exists())
                      {
                        project.delete(deleteContent, true, monitor);
                      }
                    }
                    catch (CoreException e)
                    {
                      CBDTUiPlugin.logError(e);
                    }
                  }
              };
   return r;
  }
  /**
   * Returns 1 when the user cancels the dialog and 0 otherwise, including when the deletion only
   * logged an error. confirmDelete tests for 1 to skip the remaining projects. size is the project
   * count shown in the dialog. Running through Workspace.run batches the resource changes into one
   * workspace operation.
   */
  private int DeleteProject(TreeElement currentItem, int size)
  {
    int returnCode = 0;
    if (!confirmDeleteProjects(currentItem.getAbsolutePath(),size))
    {
      returnCode = 1;
      return returnCode;
    }

    IWorkspaceRunnable workSpaceRunnable = getWorkspaceRunnable(currentItem);
    try {
      ResourcesPlugin.getWorkspace().run(workSpaceRunnable, new NullProgressMonitor());
      } catch (CoreException e) {
        CBDTUiPlugin.logError(e);
    }

    return returnCode;
  }
  /**
   * Vacuously true for an empty array, since no element fails the check; the other all-of-a-kind
   * helpers below behave the same way.
   */
  private boolean isSelectedOnlyPrjNodes(TreeElement[] elements)
  {
	for (int index = 0 ; index < elements.length; index++)
	{
		if (!isProject(elements[index]))
		{
			return false;
		}
	}
	return true;
  }

  /**
   * Each element may be a source file, an other file or an other-files subfolder, and these three
   * kinds may be mixed.
   */
  private boolean isSourceOrOtherFiles(TreeElement[] elements)
  {
	int size = elements.length;
	for (int index = 0; index < size ; index++)
	{
		if (!isSourceFile(elements[index]) && !isOtherFile(elements[index]) && !isOtherSubFolder(elements[index]))
			return false;
	}
	return true;
  }

  /**
   * Dependent and linking files may be mixed with each other.
   */
  private boolean isDepentOrLinkFiles(TreeElement[] elements)
  {
	int size = elements.length;
	for (int index = 0; index < size ; index++)
	{
		if (!isDependentFile(elements[index]) && !isLinkingFile(elements[index]))
			return false;
	}
	return true;
  }

  private boolean isTargetObjFolder(TreeElement[] elements)
  {
	for (int index = 0 ; index < elements.length; index++)
	{
		if (!isTargetObjectFolder(elements[index]))
		{
			return false;
		}
	}
	return true;
  }

  /**
   * Used both for enablement and, in getMessage, to choose the link-type prompt.
   */
  private boolean isTargetRepFiles(TreeElement[] elements)
  {
	for (int index = 0 ; index < elements.length; index++)
	{
		if (!isTargetFile(elements[index]))
		{
			return false;
		}
	}
	return true;
  }

  /**
   * The tests run in priority order: target object folders, then source and other items, then
   * dependent, linking or target files. A single element is named in quotes; for a target object
   * folder a localized label is used instead. More than one element gets the count. The quotes are
   * part of the argument, not the pattern, so MessageFormat leaves them in the text. Any other
   * selection, such as projects, yields an empty prompt.
   */
  private String getMessage(TreeElement[] elements)
  {
	String prompt = "";
	int length = elements.length;

	if ( isTargetObjFolder(elements))
	{
	  if (length == 1)
	  {
	    prompt = MessageFormat.format(Messages.getString("DeleteMessageString"), //$NON-NLS-1$
	              new Object[] { "'" + Messages.getString("TargetObjectSpecification") + "'" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	  }
	  else
	  {
	    prompt = MessageFormat.format(Messages.getString("DeleteMultipleMessageString"), //$NON-NLS-1$
	              new Object[] {new Integer(length)});
	  }
	}
	else if ( isSourceOrOtherFiles(elements))
	{
		if ( length == 1)
    {
        prompt = MessageFormat.format(Messages.getString("DeleteMessageString"), //$NON-NLS-1$
                new Object[] { "'" + elements[0].getName() + "'" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }else{
        prompt = MessageFormat.format(Messages.getString("DeleteMultipleMessageString"), //$NON-NLS-1$
                new Object[] {new Integer(elements.length)});
     }
	}
	else if ( isDepentOrLinkFiles(elements) || isTargetRepFiles(elements))
	{
		if ( length == 1)
    {
        prompt = MessageFormat.format(Messages.getString("LinkTypeDeleteMessageString"), //$NON-NLS-1$
                new Object[] { "'" + elements[0].getName() + "'" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
     }
    else
    {
        prompt = MessageFormat.format(Messages.getString("LinkTypeDeleteMultipleMessageString"), //$NON-NLS-1$
                new Object[] {new Integer(elements.length)});
     }
	}
	return prompt;
  }

  /**
   * Items are handled in rearrangeItems order, so contained files come before their folders. A
   * non-project item may reset the main-program setting, is removed from the tree model and, for
   * source files, other files and subfolders, is deleted through ViewsUtil and from disk when it
   * lies inside the project. Afterwards each affected project is refreshed, its views are updated
   * and its Ant file is regenerated.
   */
  private void deleteItem(TreeElement[] selection)
  {
    TreeElement destItem = null;
    TreeElement selectedItem = null;
    int count = selection.length;
    boolean isProjectDeleted = false;
    boolean isSelectedOnlyPrjNode = false;
    // Maps a project name to the parent of the first deleted item in that project, so each project
    // is refreshed once however many of its items are deleted.
    HashMap parentMap = new HashMap(10);

    TreeElement[] elements = rearrangeItems(selection);
    int size = elements.length;
    MainProgramAction mainProgramAction = new MainProgramAction(getViewPart().getSite());

    for (int index = 0; index < size; index++)
    {
        destItem = elements[index];
        // rearrangeItems leaves trailing null slots for types it does not group, so the first null
        // ends processing, including the refresh steps after the loop.
        if (destItem == null)
        {
            return;
        }
        selectedItem = destItem;
        String type = destItem.getAttribute("TYPE");
        // Recomputed on each pass, but it depends only on the whole array, so the value is the
        // same for every item.
        isSelectedOnlyPrjNode = isSelectedOnlyPrjNodes(elements);
        // A project in a mixed selection gets its own dialog with a count of 1. It is not removed
        // from the tree here and does not set isProjectDeleted.
        if ((count > 1) && (type.equals(IViewConstants.PROJECT_NAME)) && (!isSelectedOnlyPrjNode))
        {
          DeleteProject(selectedItem,1);
        }
        else
        {
          // A selection of projects only is deleted directly, without another dialog, using
          // whatever value deleteContent currently holds.
          if ((count > 1) && (type.equals(IViewConstants.PROJECT_NAME)) && (isSelectedOnlyPrjNode))
          {
            IWorkspaceRunnable workSpaceRunnable = getWorkspaceRunnable(selectedItem);
            try {
              ResourcesPlugin.getWorkspace().run(workSpaceRunnable, new NullProgressMonitor());
              } catch (CoreException e) {
                CBDTUiPlugin.logError(e);
            }
          }

          if (type.equals("SOURCE_FILE") && mainProgramAction.checkMainFileName(null))
          {
            mainProgramAction.resetMainProgram(null);
          }

          TreeElement parent = destItem.getParent();
          // The node's children are detached before the node itself is removed from its parent.
          destItem.deleteChildren();

          // Delete the object
          parent.deleteChild(destItem);

          // Deleting a target object folder turns off the name option stored on the parent's file.
          // Only if that option had been on are the generated output files cleaned as well.
          if (type.equals("TARGET_OBJECT_FOLDER"))
          {
          	IFile currentTargetFolder = getFile(parent);
          	if (currentTargetFolder != null)
         	{
     		  boolean nameOption = BuildUtil.getNameOptionFromResourcePersistance(currentTargetFolder);
			  if (nameOption)
			  {  			 	
			     BuildUtil.setNameOptionInFilePersistance(currentTargetFolder,false);
			  	 ViewsActionUtil.cleanOutputFiles(parent);
			  }
		  }
          }
          // Selected object is a file or folder
          if ((type.equals("SOURCE_FILE")) ||
            (type.equals(IViewConstants.OTHER_FILES_NAME))
             || (type.equals(IViewConstants.OTHER_FILES_SUBFOLDER_NAME)))
          {
            ViewsUtil.deleteFile(destItem.getProject().getName(), destItem.getLocation(),type);
            String strLocation = destItem.getLocation();
            IPath currentLocation = new Path(strLocation);
            // Disk deletion happens only for a location without a device whose first segment is
            // this project's name. Example: 'Proj/src/a.cbl' in project Proj qualifies, while
            // 'C:/lib/a.cbl' does not.
            if ((currentLocation.getDevice() == null) && (currentLocation.segmentCount() > 0) &&
              (destItem.getIProject().getName().equals(currentLocation.segment(0))))
            {
	            File file = new File(destItem.getAbsolutePath());
	            if (file!=null && file.exists() && file.isFile())
	            {	                  
	              file.delete();
	            }
	            else if(file!=null && file.exists() && file.isDirectory())  
	            {
	              // Directories are removed recursively, contents first.
	              deleteFolder(file);
	            }
    
            }
            COBOLTreeLabelProvider cblLabelProvider = new COBOLTreeLabelProvider();
            if ((type.equals("SOURCE_FILE")) && (cblLabelProvider.checkMainFileName(destItem)))
            {
              ViewsActionUtil.resetMainProgram(destItem);
            }
          }

          // Projects are never added to parentMap. They only set isProjectDeleted, which switches
          // the view update to updateOtherViews.
          if ((selectedItem != null && !selectedItem.getAttribute("TYPE").equals(IViewConstants.PROJECT_NAME)))
          {
            if (!parentMap.containsKey(selectedItem.getProject().getName()))
            {
              parentMap.put(selectedItem.getProject().getName(), selectedItem.getParent());
            }
          }
          else //For Delete Projects
          {
            isProjectDeleted = true;
          }
        }
    }
    if (isProjectDeleted)
    {
      ViewsUtil.updateOtherViews();
    }

    if (count > 0)
    {

      if(parentMap.values() == null)
        return;

      Iterator i = parentMap.keySet().iterator();
      if(i == null)
        return;
      for (;i.hasNext();)
      {
        String prjName = (String) i.next();				
        TreeElement selParent = (TreeElement)parentMap.get(prjName);
        try
        {
          // DEPTH_ZERO refreshes only the project resource itself, not its members.
          selParent.getIProject().refreshLocal(IResource.DEPTH_ZERO, null);
        }
        catch(CoreException ce)
        {
          CBDTUiPlugin.log(ce.getStatus());
        }
        // The per-parent view refresh runs only when no project was deleted; otherwise
        // updateOtherViews above is called instead.
        if (!isProjectDeleted)
        {
          ViewsUtil.refreshViews(selParent);
        }
        DependencyModelManipulation.generateAntFile(selParent.getProject());
      }
    }
  }

  /**
   * Returns the index of the pressed button, 0 for Yes and 1 for No. Yes is the default button.
   */
  public int promptForConfirm(String title, String prompt)
  {
    String fButtonLabels[] = {
      Messages.getString("Yes"),  //$NON-NLS-1$
      Messages.getString("No") //$NON-NLS-1$
    };

    MessageDialog dialog = new MessageDialog(getShell(), title, null, prompt,
      MessageDialog.QUESTION, fButtonLabels, 0);
    return dialog.open();
  }


  // Groups the selected elements by their type
  private TreeElement[] rearrangeItems(TreeElement[] selection)
  {
    // The result has the selection's length and is filled in five passes in a fixed order:
    // dependent, target and target object files; then their folders; then source, linking and
    // other files; then projects; and last, other-files subfolders. Items of any other type are
    // dropped, which leaves nulls at the end. Example: [project, source file, dependent folder]
    // becomes [dependent folder, source file, project]. Returns null for null or empty input.
    TreeElement[] elements = null;
    int begin = 0;
    if (selection != null && selection.length > 0)
    {
        elements = new TreeElement[selection.length];
    }
    else
    {
        return elements;
    }

    for (int index = 0; index < selection.length; index++)
    {
        if (selection[index].getAttribute("TYPE").equals(IViewConstants.DEPENDENT_FILES_NAME) ||
            selection[index].getAttribute("TYPE").equals("TARGET_FILES") ||
            selection[index].getAttribute("TYPE").equals("TARGET_OBJECT_FILES"))
        {
            elements[begin++] = selection[index];
        }
    }

    for (int index=0; index < selection.length; index++)
    {
        if (selection[index].getAttribute("TYPE").equals(IViewConstants.DEPENDENT_FILES_FOLDER_NAME) ||
            selection[index].getAttribute("TYPE").equals("TARGET_REPOSITORY_FOLDER") ||
            selection[index].getAttribute("TYPE").equals("TARGET_OBJECT_FOLDER"))
        {
            elements[begin++] = selection[index];
        }
    }
      for (int index=0; index < selection.length; index++)
    {
        if (selection[index].getAttribute("TYPE").equals("SOURCE_FILE") ||
            selection[index].getAttribute("TYPE").equals(IViewConstants.LINKING_FILES_NAME) ||
            selection[index].getAttribute("TYPE").equals(IViewConstants.OTHER_FILES_NAME))
        {
            elements[begin++] = selection[index];
        }
    }

    for (int index=0; index < selection.length; index++)
    {
        if (selection[index].getAttribute("TYPE").equals(IViewConstants.PROJECT_NAME))
        {
            elements[begin++] = selection[index];
        }
    }
    for (int index=0; index < selection.length; index++)
    {
        if (selection[index].getAttribute("TYPE").equals(IViewConstants.OTHER_FILES_SUBFOLDER_NAME))
        {
            elements[begin++] = selection[index];
        }
    }

    return elements;
  }

  /**
   * Works depth-first. Files are deleted directly and subdirectories recursively, then the
   * directory itself is deleted. When listFiles returns null, only the directory itself is
   * deleted.
   */
  private void deleteFolder(File file)
  {      
        if(file!=null && file.exists() && file.isDirectory())
        {
            File files[]=file.listFiles();
            for(int i = 0; (files!=null && i<files.length); i++)
            {
                if(files[i].isFile())
                    files[i].delete();
                else
                {
                    deleteFolder(files[i]);
                }
            }
            file.delete();
        }
  }

  /**
   * Returns true only when the user answers Yes for a non-project selection. For a project-only
   * selection it performs the deletion here and returns false. Example with three projects: the
   * first gets DeleteProject with a count of 3. If that dialog is cancelled (1), the other two
   * projects are skipped; otherwise they are deleted with the same deleteContent choice.
   */
  boolean confirmDelete(TreeElement[] elements)
  {
	    boolean isSelectedOnlyPrjNode = false;
	    String title = "";
	    String prompt = "";
	    int result = -1;
	    int size = 0;
	    boolean isPrjDelete = false;
	    TreeElement destObj = null;
	    TreeElement[] selection = elements;
	    // selection keeps the original order for getMessage; only the project handling uses the
	    // regrouped array.
	    elements = rearrangeItems(elements);
	    size = elements.length;
	    for (int i=0; i < size; i++)
	    {
	      isSelectedOnlyPrjNode = isSelectedOnlyPrjNodes(elements);
	      String itemType = elements[i].getAttribute("TYPE");
	      if ((size>1) && (isPrjDelete == false) && (isSelectedOnlyPrjNode))
	      {
	        destObj = elements[i];
	        result = DeleteProject(destObj,size);
	        isPrjDelete = true;
	      }
	      else if( (size==1) && (itemType.equals(IViewConstants.PROJECT_NAME)))
	      {
	        destObj = elements[i];
	        result = DeleteProject(destObj,size);
	      }
	      // Multi Project deletion
	      else if ((size>1) && (itemType.equals(IViewConstants.PROJECT_NAME)) && isSelectedOnlyPrjNode)
	      {
	        if (result!=1)
	        {
	          destObj = elements[i];
	          IWorkspaceRunnable workSpaceRunnable = getWorkspaceRunnable(destObj);
	          try {
	            ResourcesPlugin.getWorkspace().run(workSpaceRunnable, new NullProgressMonitor());
	          } catch (CoreException e) {
	            CBDTUiPlugin.logError(e);
	          }
	        }
	      }
	    }
	    // Holds the value from the last pass. For a project-only selection the deletion has
	    // already happened above, so deleteItem must not run afterwards.
	    if (isSelectedOnlyPrjNode)
	    {
	      return false;
	    }
	    String dialogAction;

	    if (size==1)
	    {
	      dialogAction = "ConfirmFileDelete";
	      title = Messages.getString(dialogAction);
	      prompt = getMessage(selection);

	      return MessageDialog.openQuestion(getShell(), title, prompt);
       }
	    else  //More than One file is selected for deleting
       {
	        dialogAction = "ConfirmFileDelete";
	        title = Messages.getString(dialogAction);
	        prompt = getMessage(selection);

	        return MessageDialog.openQuestion(getShell(), title, prompt);

       }
  }


}
