/*
 * Provides one entry of the "New" submenu, standing for a single new-wizard that NewActionGroup
 * found in the COBOL source category. Running it finds the view's tree viewer and selects the
 * resources behind the current selection. It then builds a fresh wizard instance from the stored
 * configuration element, restores the original selection and opens the wizard in a dialog. Unlike
 * NewAction, this wizard is not initialized with the selection, and isValid is always true.
 * toString returns the menu name, which NewActionGroup uses to skip duplicate wizards.
 */
package org.eclipse.cobol.ui.views.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchSite;

public class NewCOBOLContributorSourceAction extends SelectionAction{

    
   private String contributorClass = null; 
   /**
    * Returned by toString and therefore the key of NewActionGroup's duplicate check.
    */
   private String contributorName = null;
   /**
    * The wizard's declaring element; createNewFile instantiates its class attribute anew on each
    * run.
    */
   private IConfigurationElement fConfigurationElement = null;
   
   /**
     * @param site -
     *            IWorkbenchSite
     * @param menuName - name of the contributor
     * @param className - class associated with it
     * @param configElement - configuration element
     */
    public NewCOBOLContributorSourceAction(IWorkbenchSite site, String menuName,String className, IConfigurationElement configElement) {
        super(site, menuName);
        // Assert.isNotNull throws an AssertionFailedException for a null class name or element; a
        // null menuName is accepted.
        Assert.isNotNull(className);
        Assert.isNotNull(configElement);
        contributorClass = className;
        contributorName = menuName;
        fConfigurationElement = configElement;
    }

    @Override
    protected void selectionChanged(ISelection selection) {
        
    }

    protected void run(TreeElement[] treeElements) {
        createNewFile();
        
    }

    protected void run(ISelection selection) {
        //Do nothing
    }

    protected void run(ITextSelection selection) {
        // Do nothing
    }

    /**
     * Always true, because the submenu holding this action is only appended when a source folder
     * or source file is selected.
     */
    public boolean isValid() {
        return true;
    }

    private void createNewFile() {
        Object configElement = null;
        Wizard nwizard = null;
        TreeViewer viewer = null;

        // Captured before resetSelection changes the viewer, so it can be put back below.
        ISelection selection = getSelection();

        try {
            if (getViewPart() instanceof DependencyView) {
                viewer = ((DependencyView) getViewPart()).getViewer();

            } else if (getViewPart() instanceof StructuresView) {
                viewer = ((StructuresView) getViewPart()).getViewer();
            }
            // The returned resource is discarded.
            getSelectedResource(getSelection());
            resetSelection(getSelection(), viewer);


            //Extract configuration element
            configElement = fConfigurationElement.createExecutableExtension("class");  //$NON-NLS-1$
            if(configElement == null)
                return;
            // Only CoreException is caught, so a class that is not a Wizard raises a
            // ClassCastException that leaves this method.
            nwizard = ((Wizard) configElement);
        } catch (CoreException ex) {
            // On a CoreException nwizard stays null and no dialog is opened below.
            CBDTUiPlugin.logError(ex);
        }

         // Unlike NewAction, the original selection is restored before the wizard dialog opens
         // rather than after it closes.
         if (viewer != null) {
             viewer.setSelection(selection, true);
         }
         if (nwizard == null)
             return;
         // The dialog gets a minimum page size of 500 by 350 pixels; create builds the controls
         // before open shows the wizard.
         WizardDialog wizardDialog = new WizardDialog(getShell(), nwizard);
         wizardDialog.setMinimumPageSize(500, 350);
         wizardDialog.create();
         wizardDialog.open();

    }

    /**
     * Set selection in the Dependency/Structures Viewer
     * 
     * @param selection
     */
    public void resetSelection(ISelection selection, TreeViewer viewer) {
        // When no selected element yields a resource the viewer is not touched; otherwise viewer
        // must be non-null.
        StructuredSelection convertSelection = convertSelection(selection);

        if (!convertSelection.isEmpty()) {
            viewer.setSelection(convertSelection, true);
        }

    }

    /****************************************************************************************************/
    /****************************************************************************************************/
    /********************** PRIVATE METHODS *************************************************************/
    /****************************************************************************************************/
    /****************************************************************************************************/

    /**
     * Retrieves the <code>IResource</code> instance(s) wrapped by the given
     * selection.
     * 
     * @param selection
     * @return list of the selected <code>IResource</code> instance(s)
     */
    private StructuredSelection convertSelection(ISelection selection) {
        // Direct IResource elements are kept and others are adapted; null results are dropped. A
        // non-structured selection yields an empty selection.
        List result = new ArrayList();
        if (selection instanceof IStructuredSelection) {
            Iterator resources = ((IStructuredSelection) selection).iterator();
            while (resources.hasNext()) {
                Object next = resources.next();
                IResource resource = null;
                if (next instanceof IResource) {
                    resource = (IResource) next;
                } else if (next instanceof IAdaptable) {
                    IAdaptable adaptable = (IAdaptable) next;
                    resource = (IResource) adaptable.getAdapter(IResource.class);
                }
                if (resource != null) {
                    result.add(resource);
                }
            }
        }
        return new StructuredSelection(result);
    }

    /**
     * Retrieves the <code>IResource</code> instance wrapped by the given
     * selection.
     * 
     * @param selection
     * @return selected IResource
     */
    private IResource getSelectedResource(ISelection selection) {
        // The last element decides the result; an adaptable with no IResource adapter resets it to
        // null.
        IResource resource = null;
        if (selection instanceof IStructuredSelection) {
            Iterator resources = ((IStructuredSelection) selection).iterator();
            while (resources.hasNext()) {
                Object next = resources.next();

                if (next instanceof IResource) {
                    resource = (IResource) next;
                } else if (next instanceof IAdaptable) {
                    IAdaptable adaptable = (IAdaptable) next;
                    resource = (IResource) adaptable.getAdapter(IResource.class);
                }

            }
        }
        return resource;
    }

    /**
     * NewActionGroup.isExists compares this value case-insensitively to drop wizards with the same
     * name.
     */
    public String toString(){
        return contributorName;
    }
}
