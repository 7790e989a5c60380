/*
 * Adds a context-menu entry to the Dependency or Structures tree that opens the platform's
 * standard new-file wizard. isValid accepts only a single selected element that is an "other"
 * folder, subfolder or file. When run, createNewFile finds the tree viewer of the hosting view and
 * selects the workspace resources behind the current selection in it. It then finds the wizard
 * with id "org.eclipse.ui.wizards.new.file" among the newWizards extensions, builds it,
 * initializes it with that selection and opens it in a dialog. When the dialog closes, the
 * original selection is restored. The other run overloads and selectionChanged do nothing.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * Drop-down menu for adding a new file from the Dependency or Structures view
 * 
 */

public class NewAction extends SelectionAction {

    /**
     * Creates a new file
     * 
     * @param site -
     *            IWorkbenchSite
     */
    public NewAction(IWorkbenchSite site) {
        // The label is looked up in the message bundle under the key "Newfile".
        super(site, Messages.getString("Newfile"));
    }

    protected void selectionChanged(ISelection selection) {
        //Do nothing
    }

    protected void run(TreeElement[] treeElements) {
        createNewFile();
    }

    protected void run(ISelection selection) {
        //Do nothing
    }

    protected void run(ITextSelection selection) {
        //Do nothing
    }

    /**
     * Returns false for a null, empty or multi-element selection; because of short-circuiting,
     * treeElements[0] is only read when exactly one element is selected, and that element must
     * then be an other folder, other subfolder or other file.
     */
    public boolean isValid() {
        TreeElement[] treeElements = getSelectedElements();
        if (treeElements == null || treeElements.length != 1
                || (!(isOtherFolder(treeElements[0]) || isOtherSubFolder(treeElements[0]) || isOtherFile(treeElements[0]))))
            return false;
        return true;
    }

    private void createNewFile() {
        Object configElement = null;
        Wizard nwizard = null;
        TreeViewer viewer = null;

        // The selection is captured before resetSelection replaces the viewer's selection, so the
        // last step can put this same selection back into the viewer.
        ISelection selection = getSelection();

        try {
            // Only these two view types yield a viewer; for any other part viewer stays null and
            // the final restore step is skipped.
            if (getViewPart() instanceof DependencyView) {
                viewer = ((DependencyView) getViewPart()).getViewer();

            } else if (getViewPart() instanceof StructuresView) {
                viewer = ((StructuresView) getViewPart()).getViewer();
            }
            // The result is the resource of the last selected element, traced through
            // getSelectedResource, and is handed to selectAndReveal below.
            IResource currentResource = getSelectedResource(getSelection());
            resetSelection(getSelection(), viewer);

            //Extract configuration element
            IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.newWizards").getExtensions(); //$NON-NLS-1$
            // getStdConfigurationElement returns null when no element matches, and
            // createExecutableExtension("class") instantiates the class named in the element's
            // class attribute. A missing element or a result that is not a Wizard both raise an
            // exception that the catch below logs.
            configElement = getStdConfigurationElement(extensions).createExecutableExtension("class"); //$NON-NLS-1$
            nwizard = ((Wizard) configElement);

            // init receives the selection captured at the start, cast to IStructuredSelection.
            // Since nwizard is already assigned, the dialog still opens if selectAndReveal or init
            // throws, because that exception is caught below.
            if (nwizard instanceof BasicNewFileResourceWizard) {
                BasicNewFileResourceWizard.selectAndReveal(currentResource,
                        CBDTUiPlugin.getActiveWorkbenchWindow());
                ((BasicNewFileResourceWizard) nwizard).init(CBDTUiPlugin.getActiveWorkbenchWindow()
                        .getWorkbench(), (IStructuredSelection) selection);
            }

        } catch (Exception ex) {
            // Failures are logged and not rethrown; with no wizard no dialog is opened.
            CBDTUiPlugin.logError(ex);
        }

        if (nwizard != null) {
            // The dialog is parented on the action's shell and gets a minimum page size of 500 by
            // 350 pixels. create must build the controls before open, which returns once the
            // wizard is finished or cancelled.
            WizardDialog wizardDialog = new WizardDialog(getShell(), nwizard);
            wizardDialog.setMinimumPageSize(500, 350);
            wizardDialog.create();
            wizardDialog.open();
        }

        //following steps set the tree with proper 
        //expanded elements and selected items
        if (viewer != null) {
            // Runs after the wizard dialog has closed and reveals the originally captured
            // selection in the tree again.
            viewer.setSelection(selection, true);
        }
    }

    /**
     * to get configuration element having wizard defined in org.eclipse.ui.new
     * wizards.
     * 
     * @param extensions
     * @return configuration element
     */
    private IConfigurationElement getStdConfigurationElement(IExtension[] extensions) {
        // Scans only the top-level configuration elements of each extension, in registry order,
        // and returns the first whose id attribute equals the standard new-file wizard id; it
        // returns null for an empty array or when nothing matches.
        String idStr = "id"; //$NON-NLS-1$
        String id = "org.eclipse.ui.wizards.new.file"; //$NON-NLS-1$
        int i = 0;
        for (i = 0; i < extensions.length; i++) {
            IConfigurationElement[] elements = extensions[i].getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
                if (elements[j] != null && elements[j].getAttribute(idStr) != null
                        && elements[j].getAttribute(idStr).equals(id))
                    return elements[j];

            }
        }
        return null;
    }

    /**
     * Set selection in the Dependency/Structures Viewer
     * 
     * @param selection
     */
    public void resetSelection(ISelection selection, TreeViewer viewer) {
        // If no selected element yields a resource, the viewer is left untouched; otherwise the
        // resources are selected and revealed, which requires viewer to be non-null.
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
        // Each element is kept as is if it is an IResource, or is otherwise asked for an IResource
        // adapter; elements yielding null are dropped. For example, [file, element adapting to
        // null, folder] becomes [file, folder], and a non-structured selection gives an empty
        // selection.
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
        // Each element overwrites the result, so the value comes from the last element. An
        // IAdaptable whose adapter is null resets the result to null, while an element that is
        // neither resource nor adaptable keeps the previous value.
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

}
