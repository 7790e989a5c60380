/*
 * Runs a single-page wizard that creates a file inside the project named at construction and opens
 * it in an editor. addPages adds the creation page and performFinish reads from it, so
 * performFinish relies on addPages having run. For the "SOURCE_FOLDER" node type, performFinish
 * first adds ".cob" to a name with no extension. It then validates the page, resolves the project,
 * and works out the file path relative to that project. If the project has no location, or the
 * file already exists, it shows a message and returns true without creating anything; otherwise
 * the file it creates is kept for getNewFile.
 */
package org.eclipse.cobol.ui.views.dependency;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.ui.internal.ide.DialogUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Implementation of a file creation wizard.
 * 
 */
public class BasicNewFileResourceWizard extends BasicNewResourceWizard {
    /**
     * Page that supplies the file name and target container and performs the actual creation.
     */
    private WizardNewFileCreationPage fMainPage;

    /**
     * Stays null until performFinish successfully creates a file.
     */
    private IFile fNewFile;

    /**
     * Compared against "SOURCE_FOLDER" to decide whether a default extension is added.
     */
    private String fNodeType;

    private String fProjectName;

    public BasicNewFileResourceWizard(String pName, String pNodeType) {
        fNodeType = pNodeType;
        fProjectName = pName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizard#addPages().
     */
    public void addPages() {
        super.addPages();
        fMainPage = new WizardNewFileCreationPage(Messages
                .getString("DependencyView.NewFileCreationPage"),
                getSelection(), true, "org.eclipse.cobol.core.COBOLNature"); //$NON-NLS-1$

        // Set the title for the Add File Dialog.
        fMainPage.setTitle(Messages.getString("DependencyView.pageTile")); //$NON-NLS-1$

        //Set the description for the Add File Dialog.
        fMainPage
                .setDescription(Messages.getString("DependencyView.pageDescription")); //$NON-NLS-1$

        addPage(fMainPage);

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.INewWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection). 
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        super.init(workbench, currentSelection);
        setWindowTitle(Messages.getString("DependencyView.NEW")); //$NON-NLS-1$
        // This asks the wizard dialog to reserve room for a progress bar.
        setNeedsProgressMonitor(true);
    }

    /**
     * Return the created file.
     */
    public IFile getNewFile() {
        return fNewFile;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.wizards.newresource.BasicNewResourceWizard#initializeDefaultPageImageDescriptor()
     *      Create the default image.
     */
    protected void initializeDefaultPageImageDescriptor() {
        try {
            setDefaultPageImageDescriptor(COBOLPluginImages.DESC_IMG_FILE_WIZARD);
        } catch (Exception e) {
            CBDTUiPlugin.logError(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizard#performFinish().
     */
    public boolean performFinish() {
        String filename = fMainPage.getFileName();

        if (filename == null || filename.equals("")) { //$NON-NLS-1$
            return false;
        }

        if (fNodeType.equals("SOURCE_FOLDER")) { //$NON-NLS-1$
            // Examples: "prog" has no dot, so it becomes "prog.cob", while "prog.cbl" has
            // characters after the dot and is left as it is.
            int pos = filename.lastIndexOf("."); //$NON-NLS-1$

            if (filename.length() > 0) {
                if (pos == -1) {
                    fMainPage.setFileName(filename + ".cob"); //$NON-NLS-1$
                }

                else if (filename.length() > pos + 1) {
                    // do nothing, cause the user has entered some extension.
                } else {

                    fMainPage.setFileName(filename + ".cob"); //$NON-NLS-1$
                }
            }
        }

        // Validation runs after the extension is added so that the adjusted name is what gets
        // checked.
        if (!fMainPage.validatePage())
            return false;

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(
                fProjectName);

        // A project that does not exist in the workspace has a null location, which sends it down
        // this branch.
        if (project == null || project.getLocation() == null) {
            String[] title = { Messages.getString("Ok") }; //$NON-NLS-1$
            MessageDialog messageDialog = new MessageDialog(getShell(),
                    Messages.getString("ProjectDoesNotExist"), //$NON-NLS-1$
                    null, Messages
                            .getString("ProjectDoesNotExistMessage"), //$NON-NLS-1$
                    MessageDialog.INFORMATION, title, 0);

            messageDialog.open();

            // Returning true lets the wizard close even though no file was created, and fNewFile
            // stays null.
            return true;
        } else {
            String leadingPath = ""; //$NON-NLS-1$

            String containerLocation = fMainPage.getContainerFullPath()
                    .toOSString();

            // to points just past the project's text inside the container path; the single
            // character at to is skipped as a separator.
            int i = containerLocation.indexOf(project.toString());
            int to = i + project.toString().length();

            String filePath = ""; //$NON-NLS-1$

            // When text follows the project part, it becomes a folder prefix joined to the file
            // name with the platform separator; otherwise the file goes at the project root.
            if (containerLocation.length() > to + 1) {
                filePath = containerLocation.substring(to + 1) + File.separator
                        + fMainPage.getFileName();
            } else
                filePath = fMainPage.getFileName();

            // The path is resolved relative to the project, so it must not repeat the project
            // segment.
            IFile file = project.getFile(filePath);

            if (file.exists()) {
                String[] title = { Messages.getString("Ok") }; //$NON-NLS-1$

                MessageDialog messageDialog = new MessageDialog(getShell(),
                        Messages.getString("FileAlreadyPresent"), //$NON-NLS-1$
                        null, Messages
                                .getString("FileCannotBeCreatedMessage"), //$NON-NLS-1$
                        MessageDialog.INFORMATION, title, 0);

                messageDialog.open();

                // As with a missing project, the wizard closes without creating a file.
                return true;
            }

        }

        // create the new file
        fNewFile = fMainPage.createNewFile();

        // A null result keeps the wizard open so the user can correct the input.
        if (fNewFile == null)
            return false; // ie.- creation was unsuccessful

        // Since the file resource was created fine, open it for editing
        selectAndReveal(fNewFile);
        IWorkbenchWindow dialogWindow = getWorkbench()
                .getActiveWorkbenchWindow();
        try {
            IWorkbenchPage page = dialogWindow.getActivePage();

            if (page != null) {

                IEditorDescriptor desc = IDE.getDefaultEditor(fNewFile);

                // With no default editor for the file, the system in-place editor is tried; if
                // that also fails, the external editor id set below is used.
                if (desc == null) {
                    desc = PlatformUI.getWorkbench().getEditorRegistry()
                            .findEditor(IEditorRegistry.SYSTEM_INPLACE_EDITOR_ID);
                }

                String editorId = IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID;

                if (desc != null) {
                    editorId = desc.getId();
                }

                page.openEditor(new FileEditorInput(fNewFile), editorId);
            }
        } catch (PartInitException e) {
            // The file already exists at this point, so after reporting that the editor failed to
            // open, the method still falls through and returns true.
            DialogUtil.openError(dialogWindow.getShell(), Messages
                    .getString("DependencyView.errorMessage"), //$NON-NLS-1$
                    e.getMessage(), e);
            CBDTUiPlugin.logError(e);
        } catch (Exception e) {
            CBDTUiPlugin.logError(e);
            // Any other failure while opening the editor returns false, so the wizard stays open
            // even though the file was created.
            return false;
        }

        return true;
    }
}
