/*
 * Moves files from a project's Other files folder into its SOURCE_FOLDER element. run moves each
 * selected Other file through moveToSourceFolder and collects each distinct project. Once all
 * moves are done, it refreshes the views and regenerates the Ant file for each project. isValid
 * enables the action only when every selected element is an Other file, and moveToSourceFolder is
 * static so other views can reuse it.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;

import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Contains implementation for the 'Add to Source Folder' feature in the dependency view's popup menu.
 */

public class AddToSourceAction extends SelectionAction {

	public AddToSourceAction(IWorkbenchSite site) {
		super(site, Messages.getString("AddToSource"));

	}

	protected void run(ISelection selection) {

	}

	protected void run(ITextSelection selection) {

	}
	/**
	* This method is used to run the action for the above feature.
	* @param selectedElements - TreeElement
	*/
	protected void run(TreeElement[] selectedElements) {

		// A null or empty selection is a no-op.
		if (selectedElements == null || selectedElements.length < 1) {
			return;
		}

		// Each project is recorded once, so views and the Ant file are refreshed once per project
		// rather than once per file.
		ArrayList projects = new ArrayList(10);
		int length = selectedElements.length;
		TreeElement element;
		TreeElement project;
		int projectCounter = 0;
		for (int i = 0; i < length; i++) {
		    element = selectedElements[i];
		    if (selectedElements != null && isOtherFile(element)) 
		    {
                // Selected elements that are not Other files are skipped without a message.
                moveToSourceFolder(element);
				project = element.getProject();
				if (project != null && !projects.contains(project)) 
				{
					projects.add(project);
				}
		    }
		}

		
		projectCounter = projects.size();

		if(length > 0 && projectCounter > 0) 
		{
			// Refreshing happens only after every move, once for each affected project.
			for (int j = 0; j < projectCounter; j++) 
			{
			    // refresh the views
			    project = (TreeElement) projects.get(j);
				ViewsUtil.refreshViews(project);
			    // call the Ant utility to create the build file
			    DependencyModelManipulation.generateAntFile(project);
			}
		}
	}

	// Not implemented
	protected void selectionChanged(ISelection selection) {
	}

	public boolean isValid()
	{
	    TreeElement[] selectedElements = getSelectedElements();
	    // The loop stops at the first element that is not an Other file, so one such element
	    // disables the action.
	    if(selectedElements != null && selectedElements.length > 0 )
	    {
	        int length = selectedElements.length;
		    boolean flag = false;
	        for(int i = 0; i<length; i++)
	        {		       	      	   	
	            if(selectedElements == null || !isOtherFile(selectedElements[i])) 
	            {
	                flag = false;
	                break;
	            }
	            else
	            {
	                flag = true;
	            }
	        }
	        return flag;
	    }
	    else
	    {
	        return false;
	    }
	}
	
	/**
	* this method is to be supported across the views.
	* Moves the file from the bottom folder to source folder.
	* 
	* @param element - TreeElement
	*/
	public static void moveToSourceFolder(TreeElement element) 
	{
		if(element != null) 
		{
			TreeElement project = element.getProject();
			TreeElement orphansFolder = element.getParent();
			// Both the source folder and the Other files folder must exist; otherwise nothing
			// moves and no view model is updated.
			TreeElement sourceElement = project.getChildFromName("SOURCE_FOLDER");
			TreeElement otherFilesFolder = project.getChildFromName(IViewConstants.OTHER_FILES_FOLDER_NAME);
			TreeElement newElement = null;
			ArrayList folderList = new ArrayList(5);
			ArrayList fileElementsForProject = ViewsUtil.getFilesForFolder(project, "SOURCE_FOLDER");
			if(sourceElement != null && otherFilesFolder != null) 
			{ 
			    // A file named build.xml, in any letter case, is never moved.
			    if(element.getName().equalsIgnoreCase("build.xml"))
			    {
			        return;
			    }
			    
				ViewsActionUtil.showCOBOLUnsupportedMessage(project.getIProject(),element.getName());
			 
				int size = 0 ;
				if (fileElementsForProject != null && fileElementsForProject.size() > 0) 
				{
				    size = fileElementsForProject.size();
					for (int i = 0; i < size; i++) 
					{
						folderList.add(((TreeElement) fileElementsForProject
								.get(i)).getName().trim());
					}
				}
								
				// The element is added to the source folder with its location and name before it
				// is removed from its current parent, so a failure in between leaves it in both
				// places rather than in neither.
				newElement = sourceElement.addChild(element
						.getLocation(), element.getName(),
						"SOURCE_FILE", true);
				orphansFolder.deleteChild(element);															
			}			
			if(newElement!= null)
			{
				// The structures view model is updated only when the new element adapts to a
				// workspace file.
				IFile workspaceFile = (IFile)newElement.getAdapter(IResource.class);
				if(workspaceFile != null)
				{
					ViewsTreeModel.getInstance().refreshStructuresViewAndUpdateModel(workspaceFile);
				}
			}
		}
	}
}
