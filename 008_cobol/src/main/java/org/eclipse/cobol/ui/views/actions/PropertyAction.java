/*
 * Opens the workbench properties dialog for an element of the Dependency or Structures tree.
 * isValid needs exactly one selected element of an accepted kind: source, linking, other, target
 * or dependent file, other subfolder or project. It then also needs isEnabled, which holds when
 * the element's file or folder exists on disk or when it only has a project. run passes the first
 * element to createPropertyPage. That method maps it to a file, folder or project, gathers the
 * property pages contributed for it and opens the dialog. It shows an information message instead
 * when no pages exist or no resource is found.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.Iterator;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.eclipse.ui.internal.dialogs.PropertyPageContributorManager;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;

public class PropertyAction extends SelectionAction {

    /**
     * Drop-down menu entry showing the Property page for the selected element
     * @param site - workbench site
     */
    public PropertyAction(IWorkbenchSite site) {
        super(site, Messages.getString("DVProperties"));  //$NON-NLS-1$
    }
    
    public boolean isEnabled() {
        // Checks the single selected element through isResourceExist; a null element makes the
        // action disabled.
        return (isResourceExist(getSelectedElement()));
    }

    protected void selectionChanged(ISelection selection) {
        //Do nothing
    }

    protected void run(TreeElement[] treeElements) {
    	// An empty array does nothing; with several elements only the first is used.
    	if(treeElements.length > 0){
    	    createPropertyPage(treeElements[0]);
    	}
    }

    protected void run(ISelection selection) {
        //Do nothing
    }

    protected void run(ITextSelection selection) {
        //Do nothing
    }

    /**
     * The array is read without a null check, so getSelectedElements must return one. A single
     * element of an accepted kind still fails if its file or folder is missing on disk.
     */
    public boolean isValid() {
        TreeElement[] treeElements = getSelectedElements();
        if (treeElements.length != 1
                || (!(isSourceFile(treeElements[0]) || isLinkingFile(treeElements[0])
                        || isOtherFile(treeElements[0]) || isProject(treeElements[0])
                        || isTargetFile(treeElements[0]) || isDependentFile(treeElements[0])
                        || isOtherSubFolder(treeElements[0])  )))
            return false;
        return isEnabled();
    }

    private boolean isFromWorkspace(TreeElement viewElement) {
        if (viewElement == null)
            return false;

        // check for project element...
        if (viewElement.getAttribute("TYPE").equals(IViewConstants.PROJECT_NAME)) { //$NON-NLS-1$
            return true;
        }

        String location = viewElement.getAttribute("LOCATION"); //$NON-NLS-1$
        IPath locationPath = new Path(location);
        if (locationPath.getDevice() != null && locationPath.getDevice().length() > 0)
            return false;

        if (viewElement.getIProject().findMember(location) != null)
            return true;

        if (locationPath.segmentCount() > 0
                && viewElement.getIProject().getWorkspace().getRoot().findMember(
                        locationPath.segments()[0]) != null)
            return true;

        return false;
    }

    private void createPropertyPage(TreeElement viewElement){

        // A fresh page manager per call, filled by contribute with the pages registered for this
        // element.
        PropertyPageManager pageManager = new PropertyPageManager();
        IAdaptable element = null;
        String pageName = ""; //$NON-NLS-1$
        // A null result means the element has no file, folder or project and leads to the message
        // in the else branch.
        element = getAdaptable(viewElement);
        
        if(null != element) {
            PropertyPageContributorManager.getManager().contribute(pageManager, element);
            // The pre-order iteration is only used to test whether any page was contributed.
            Iterator pages = pageManager.getElements(PreferenceManager.PRE_ORDER).iterator();
            String objectName = getName(element);
            // With no pages an information dialog naming the object is shown and the method
            // returns without opening properties.
            if (!pages.hasNext()) {
                MessageDialog
                        .openInformation(
                                getShell(),
                                WorkbenchMessages.PropertyDialog_messageTitle,
                                WorkbenchMessages.bind(
                                        WorkbenchMessages.PropertyDialog_noPropertyMessage,
                                        new Object[] { objectName }));
                return;
            }
            pageName = WorkbenchMessages.bind(
                    WorkbenchMessages.PropertyDialog_propertyMessage,
                    new Object[] { objectName });
            
            try {
                // The current selection is cast to IStructuredSelection; a ClassCastException or
                // any other failure is logged by the catches below instead of being rethrown.
                PropertyDialog dialog = new PropertyDialog(getShell(),
                        pageManager, (IStructuredSelection) getSelection());
                dialog.create();

                // The title can only be set after create, because the dialog's shell exists only
                // from then on.
                dialog.getShell().setText(pageName);
                // Attaches the standard properties-dialog help context to the dialog shell.
                PlatformUI
                        .getWorkbench()
                        .getHelpSystem()
                        .setHelp(dialog.getShell(),
                                "org.eclipse.ui.property_dialog_context"); //$NON-NLS-1$

                dialog.open();
            } catch (NullPointerException ex) {
                CBDTUiPlugin.logError(ex);
            } catch (Exception ex) {
                CBDTUiPlugin.logError(ex);
            }
                
        } else {
            
            // tell the user that the project does not exist
        	String [] dialogButtonLabels = { Messages.getString("Ok") }; //$NON-NLS-1$
            // Shown when getAdaptable returns null; it is an information dialog with a single "Ok"
            // button, which is also the default at index 0.
            MessageDialog msgDialog = new MessageDialog(getShell(), Messages
                    .getString("ProjectDoesNotExist"), null, Messages //$NON-NLS-1$
                    .getString("ProjectDoesNotExistMessage"), //$NON-NLS-1$
                    MessageDialog.INFORMATION, dialogButtonLabels, 0);
            msgDialog.open();
            
        }
        
    }

    /**
     * Prefers a file, then a folder, then the element's project. For example, an element adapting
     * to an IFolder yields that folder, while an adapter result of another kind falls back to
     * getIProject; null is returned when neither exists.
     */
    private IAdaptable getAdaptable( TreeElement viewElement) {

    	IAdaptable result=null;

    	IProject project = viewElement.getIProject();
        Object resource = viewElement.getAdapter(IResource.class);
        IFile iFile = null;
        IFolder iFolder = null;

        if (resource != null && resource instanceof IFile) {
            iFile = (IFile) resource;
        } else if (resource != null && resource instanceof IFolder) {
            iFolder = (IFolder) resource;
        }

        if (iFile != null) {
            result = iFile;
        } else if (iFolder != null) {
            result = iFolder;
        } else if (project != null){
            result = project;
        }
        
        return result;
    }
    
    /**
     * A file or folder counts only if its location exists on disk, while an element with just a
     * project always counts. A null element, or one with no file, folder or project, gives false.
     */
    private boolean isResourceExist(TreeElement viewElement ){
        
    	if (viewElement != null) {
	        IProject project = viewElement.getIProject();
	        Object resource = viewElement.getAdapter(IResource.class);
	        IFile iFile = null;
	        IFolder iFolder = null;
	
	        if (resource != null && resource instanceof IFile) {
	            iFile = (IFile) resource;
	        } else if (resource != null && resource instanceof IFolder) {
	            iFolder = (IFolder) resource;
	        }
	
	        if (iFile != null) {
	            return iFile.getLocation().toFile().exists();
	        } else if (iFolder != null) {
	            return iFolder.getLocation().toFile().exists();
	        } else if (project != null)
	            return true;
        }
        
        return false;
    }    

}
