package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Drop-down menu for adding a new COBOL source file from Dependency view
 * or Structures view
 * 
 */
public class NewSourceAction extends SelectionAction {

    /**
     * Creates a new COBOL source file
     * @param site - Workbench site
     */
    public NewSourceAction(IWorkbenchSite site) {
        super(site, Messages.getString("NewSource"));  //$NON-NLS-1$
    }

    protected void run(ISelection selection) {
        //Do nothing
    }

    protected void run(ITextSelection selection) {
        // Do nothing
    }

    /**
     * Opens the new COBOL source wizard for the selection.
     */
    protected void run(TreeElement[] treeElements) {

        Object configElement = null;
        Wizard nwizard = null;

        try {

            // Extract configuration elements
            IExtension[] extensions = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.newWizards").getExtensions(); //$NON-NLS-1$
            configElement = getStdConfigurationElement(extensions).createExecutableExtension("class"); //$NON-NLS-1$
            nwizard = ((Wizard) configElement);
            ((IWorkbenchWizard) nwizard).init(CBDTUiPlugin.getDefault().getWorkbench(), (IStructuredSelection) getSelection());

        } catch (Exception ex) {
            CBDTUiPlugin.logError(ex);
        }
        if (nwizard == null)
            return;

        // The shell comes from the active workbench window, not from the view site as in the other
        // actions.
        WizardDialog wizardDialog1 = new WizardDialog(CBDTUiPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow().getShell(), nwizard);
        wizardDialog1.setMinimumPageSize(500, 350);
        wizardDialog1.create();
        wizardDialog1.open();

    }

    /**
     * to get configuration element having wizard defined in org.eclipse.ui.new
     * wizards.
     * 
     * @param extensions - Array of Extensions
     * @return configuration element
     */
    private IConfigurationElement getStdConfigurationElement(IExtension[] extensions) {
        String idStr = "id"; //$NON-NLS-1$
        // Id of the wizard that creates a new COBOL source file
        String id = "org.eclipse.cobol.ui.wizards.projectmanagement.COBOLSourceCreationWizard"; //$NON-NLS-1$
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

    protected void selectionChanged(ISelection selection) {
        //Do nothing
    }

    /**
     * Valid for one or more elements, but only when every selected element is a source folder or
     * source file.
     */
    public boolean isValid() {

        TreeElement[] treeElements = getSelectedElements();

        if (treeElements == null || treeElements.length <=0 )
            return false;

        for (int i = 0, length = treeElements.length; i < length; i++) {

            TreeElement tElement = treeElements[i];
            if (!(isSourceFolder(tElement) || isSourceFile(tElement)))
                return false;
        }
        return true;
    }

}
