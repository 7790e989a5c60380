package org.eclipse.cobol.ui.views.common;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Class to handle double click event.
 */

public class ViewsDoubleClickListener implements IDoubleClickListener
{
	
	TreeViewer fTreeViewer = null;
	
	/**
	 * constructor
	 */
	public ViewsDoubleClickListener(TreeViewer treeViewer)
	{
		super();
		fTreeViewer = treeViewer;
	}
	
	/**
	 * doubleClick method
	 * 
	 * @param event
	 */
	
	public void doubleClick(DoubleClickEvent event)
	{
	    if (event != null) {		  
			// If double clicked, expand the tree element.
			Object treeElement = null;
		    if(event instanceof DoubleClickEvent) {
			    IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			    treeElement = selection.getFirstElement();
		    }
		    
		    if (treeElement == null) {
		    	return;
		    }
		    
			if ((treeElement != null) && (fTreeViewer.isExpandable(treeElement)))
			{
				fTreeViewer.setExpandedState(treeElement,!fTreeViewer.getExpandedState(treeElement));
			}
			
			openFile();
		}
	}
	
	/**
	 * This method is called to open the file, once the user clicks on the TreeElement
	 */
	
	private void openFile() {
		// Works on every selected element, not just the one that was double-clicked.
		final TreeElement[] treeElements = ViewsUtil.getAllSelection(fTreeViewer);
		
		if(treeElements ==  null)
			return;
		
		for (int i = 0, len = treeElements.length; i < len; i++)
		{
			
			IFile file = null;
			try {
				//for all the files other than container, open the file and refresh the tree
				String treeElementType = treeElements[i].getAttribute("TYPE");
				
				String currentFileName = treeElements[i].getName();
				// An element that cannot be opened ends the whole loop, so no later selected
				// element is opened.
				if(!ViewsUtil.isSelectedElementOpenable(treeElementType))
				{
					return;
				} else if(currentFileName.endsWith(".so")||currentFileName.endsWith(".SO")
						||currentFileName.endsWith(".o")||currentFileName.endsWith(".O")
						||currentFileName.endsWith(".dll")||currentFileName.endsWith(".DLL"))
				{
					// display a message dialog
					String[] buttonLabels = new String[1];
					buttonLabels[0] = Messages.getString("Ok");
					MessageDialog dlg = new MessageDialog(fTreeViewer.getControl().getShell(),
							Messages.getString("UnableToOpenFile"),
							null,
							Messages.getString("UnableToOpenFileMessage"),
							MessageDialog.INFORMATION,
							buttonLabels,
							0);
					dlg.open();
					
					return;
				}

				IWorkbenchPage iActivePage = CBDTUiPlugin.getActivePage();
				
				// getProject() always returns a handle. A null location is what marks a project
				// that does not exist.
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(treeElements[i].getProject().getName());
				if(project == null || (project != null && project.getLocation() == null))
				{
					// display a message dialog
					String[] buttonLabels = new String[1];
					buttonLabels[0] = Messages.getString("Ok");
					MessageDialog dlg = new MessageDialog(fTreeViewer.getControl().getShell(),
							Messages.getString("ProjectDoesNotExist"),
							null,
							Messages.getString("ProjectDoesNotExistMessage"),
							MessageDialog.INFORMATION,
							buttonLabels,
							0);
					dlg.open();
					
					return;
				} 
				
				Object resource  = treeElements[i].getAdapter(IResource.class);
				IPath filePath = new Path(treeElements[i].getFile().getLocation());
				// Check if the file exists in the workspace
				if(resource != null && resource instanceof IFile) {
					file = (IFile) resource;
				} else {
					// The file may not exists in the workspace
					//check if it is a remotefile
					if(filePath != null && filePath.getDevice() != null && filePath.getDevice().length() > 0 ) {
						RemoteFile remoteFile = new RemoteFile(filePath.toOSString());
						if(remoteFile != null)
							file = remoteFile.fFileToOpen;
					} else {
						//Try to get the iFile reference
						IResource member = project.findMember(filePath.removeFirstSegments(1).toString());
						if(member != null && member instanceof IFile)
							file  = (IFile) member;
					}
				}

				if(file != null ) {
					ViewsUtil.openFileInEditor(iActivePage,file) ;
				}
				
				// code for flagging a file in the outline view
				boolean canHighlight = ViewsUtil.canHighlightElement(treeElementType);
				if(canHighlight) {
				    // get the ProgramElement (outline element) to be highlighted
				    ISelection selection = fTreeViewer.getSelection();
				    // The keyword is highlighted for the first selected element, whichever element
				    // the loop is on.
				    Object[] itemArray = ((IStructuredSelection)selection).toArray();
				    
					if((itemArray != null) && itemArray.length > 0 && (itemArray[0] instanceof TreeElement)) {
						TreeElement item = (TreeElement)itemArray[0]; 
						ViewsUtil.highlightCOBOLKeyWord(ViewsUtil.getEditorPart((IStructuredSelection)selection),item);					
					}
				}
			} catch (Exception e){
				// A failure is logged and the loop goes on with the next selected element.
				CBDTUiPlugin.logError(e);
			}
			
			
		}
	}
}
