package org.eclipse.cobol.ui.views.dependency;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

/**
 * Wizard page that creates one file in a workspace container. The name and container set before
 * createControl are kept in fields and handed to resourceGroup once it exists; afterwards they go
 * straight to resourceGroup.
 */
public class WizardNewFileCreationPage extends WizardPage implements Listener {
  private IStructuredSelection currentSelection = null;

  private IFile newFile = null;

  private String initialFileName = "";//$NON-NLS-1$

  private IPath initialContainerFullPath = null;

  private boolean enable = true;

  private String projectNature = "";//$NON-NLS-1$

  private Composite topLevel = null;

  private ResourceAndContainerGroup resourceGroup = null;

  private int fValidation = -1;

  private int TWO_THOUSAND = 2000;

  private int ONE_THOUSAND = 1000;

  private int fResourceFilter = -1;

  private boolean fAllowNewContainerName = true;

  /**
   * Creates a new file creation wizard page. The first selected resource (or its parent if it is a file) is used as default
   * container resource.
   * 
   * @param pageName the name of the page
   * @param selection the current resource selection
   */
  public WizardNewFileCreationPage(String pageName, IStructuredSelection selection, boolean isPage, String naturename) {
    super(pageName);
    setPageComplete(false);
    this.projectNature = naturename;
    this.currentSelection = selection;
    this.enable = isPage;

  }

  /**
   * Same as the other constructor, but also stores a validation value.
   */
  public WizardNewFileCreationPage(String pageName, IStructuredSelection selection, boolean isPage, String naturename, int validation) {
    super(pageName);
    setPageComplete(false);
    this.projectNature = naturename;
    this.currentSelection = selection;
    this.enable = isPage;
    this.fValidation = validation;
  }

  public void createControl(Composite parent) {
    try {
      topLevel = new Composite(parent, SWT.NONE);
      topLevel.setLayout(new GridLayout());
      topLevel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
      PlatformUI.getWorkbench().getHelpSystem().setHelp(topLevel, "org.eclipse.ui.ide.new_file_wizard_page_context"); //$NON-NLS-1$
      resourceGroup = new ResourceAndContainerGroup(topLevel, this, getNewFileLabel(), IDEWorkbenchMessages.WizardNewFileCreationPage_file,
                                                           false, this.enable, this.projectNature, this.fResourceFilter, this.fAllowNewContainerName);
      resourceGroup.setAllowExistingResources(false);
      initialPopulateContainerNameField();

      // initialize the file name
      if (initialFileName != null) {
        resourceGroup.setResource(initialFileName);
      }

      // validatePage may set a message, so both messages are cleared afterwards. The page stays
      // incomplete until the first handleEvent call.
      validatePage();
      // ensure the page has no message
      setErrorMessage(null);
      setMessage(null);
      setControl(topLevel);
    } catch (Exception exp) {
      CBDTUiPlugin.logError(exp);
    }
  }

  protected void createFile(final IFile fileHandle, InputStream initialContents, IProgressMonitor monitor) throws CoreException {
    try {
      if (initialContents == null) {
        // create an empty file when no contents are given
        initialContents = new ByteArrayInputStream(new byte[0]);
      }
      // With force false, creation fails if the file already exists or is out of sync; that
      // failure is logged and rethrown.
      fileHandle.create(initialContents, false, monitor);
    } catch (CoreException coreException) {
      CBDTUiPlugin.logError(coreException);
      throw coreException;
    } catch (Exception exp) {
      CBDTUiPlugin.logError(exp);
    }
    // Checked after the create attempt, so a cancel still ends the operation even though other
    // errors were only logged above.
    if (monitor.isCanceled()) {
      throw new OperationCanceledException();
    }
  }

  protected IFile createFileHandle(IPath filePath) {
    return IDEWorkbenchPlugin.getPluginWorkspace().getRoot().getFile(filePath);
  }

  /**
   * Creates a new file resource in the selected container and with the selected name. Creates any missing resource containers along the
   * path; does not overwrite existing resources.
   * 
   * @return the file handle of the new file
   */
  public IFile createNewFile() {
    // Only the first successful call creates anything; later calls return the same handle. When
    // the operation fails, nothing is stored and null is returned.
    if (newFile != null) {
      return newFile;
    }

    final IPath containerPath = resourceGroup.getContainerFullPath();
    final IFile newFileHandle = createFileHandle(containerPath.append(resourceGroup.getResource()));
    final InputStream initialContents = getInitialContents();

    WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
      protected void execute(IProgressMonitor monitor) throws CoreException, InterruptedException {
        try {
          // Total work is 2000 units: 1000 for creating missing containers and 1000 for the file
          // itself.
          monitor.beginTask(IDEWorkbenchMessages.WizardNewFileCreationPage_progress, TWO_THOUSAND);

          (new ContainerGenerator(containerPath)).generateContainer(new SubProgressMonitor(monitor, ONE_THOUSAND));

          createFile(newFileHandle, initialContents, new SubProgressMonitor(monitor, ONE_THOUSAND));
        } finally {
          monitor.done();
        }
      }
    };
    try {
      // Runs forked and cancelable; interruption and failure are logged, and the method then
      // returns null.
      getContainer().run(true, true, op);
    } catch (InterruptedException interruptedException) {
      CBDTUiPlugin.logError(interruptedException);
      return null;
    } catch (InvocationTargetException invocationTargetException) {
      CBDTUiPlugin.logError(invocationTargetException);
      return null;
    }
    newFile = newFileHandle;

    return newFile;
  }

  /**
   * Returns the container portion of the file
   */
  public IPath getContainerFullPath() {
    return resourceGroup.getContainerFullPath();
  }

  /**
   * Gets the file name entered by the user.
   * 
   * @return java.lang.String
   */
  public String getFileName() {
    // Before createControl, return the name kept by setFileName.
    if (resourceGroup == null) {
      return initialFileName;
    }
    return resourceGroup.getResource();
  }

  /**
   * The <code>WizardNewFileCreationPage</code> implementation of this <code>Listener</code> method handles all events and enablements for
   * controls on this page. Subclasses may extend.
   */
  @Override
  public void handleEvent(Event event) {
    setPageComplete(validatePage());
  }

  /**
   * Fills the container field from the initial container path or, failing that, from the current selection.
   */
  protected void initialPopulateContainerNameField() {
    try {
      if (initialContainerFullPath != null) {
			this.resourceGroup.setContainerFullPath(this.initialContainerFullPath);
      } else {
        // Only the first selected element is used. A file is replaced by its parent, and an
        // inaccessible resource leaves the field unchanged. A null selection throws here and is
        // only logged.
        Iterator it = currentSelection.iterator();
        if (it.hasNext()) {
          Object object = it.next();
          IResource selectedResource = null;
          if (object instanceof IResource) {
            selectedResource = (IResource) object;
          } else if (object instanceof IAdaptable) {
            selectedResource = (IResource) ((IAdaptable) object).getAdapter(IResource.class);
          }
          if (selectedResource != null) {
            if (selectedResource.getType() == IResource.FILE) {
              selectedResource = selectedResource.getParent();
            }
            if (selectedResource.isAccessible()) {
              this.resourceGroup.setContainerFullPath(selectedResource.getFullPath());
            }
          }
        }
      }
    } catch (Exception exp) {
      CBDTUiPlugin.logError(exp);
    }
  }

  /**
   * Sets the container full path.
   */
  public void setContainerFullPath(IPath path) {
    if (resourceGroup == null) {
      initialContainerFullPath = path;
    } else {
      resourceGroup.setContainerFullPath(path);
    }
  }

  /**
   * Sets the file name. Before createControl(Composite) has been called the name is kept as the initial name; afterwards it is set
   * directly in the name field.
   * 
   * @param value a new file name
   */
  public void setFileName(String value) {
    if (resourceGroup == null) {
      initialFileName = value;
    } else {
      resourceGroup.setResource(value);
    }
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // Assumes createControl has already built resourceGroup.
    if (visible) {
      resourceGroup.setFocus();
    }
  }

  public String getFolderName() {
    return resourceGroup.getFolderName();
  }

  /**
   * Returning null makes createFile write an empty file; subclasses may supply contents.
   */
  protected InputStream getInitialContents() {
    return null;
  }

  protected String getNewFileLabel() {
    return IDEWorkbenchMessages.WizardNewFileCreationPage_fileLabel;
  }

  protected boolean validatePage() {
    boolean valid = true;

    IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();

    String fileName = getFileName();

    IStatus nameStatus = workspace.validateName(fileName, IResource.FILE);
    if (!nameStatus.isOK()) {
      setErrorMessage(nameStatus.getMessage());
      return false;
    }

    // The name is trimmed and only the exact ".java" or ".JAVA" suffix is rejected.
    if (fileName.trim().endsWith(".java") || fileName.trim().endsWith(".JAVA")) {//$NON-NLS-1$ //$NON-NLS-2$
      setErrorMessage(Messages.getString("JavaFileCreationNotPossible"));
      return false;
    }

    // Problem types 1 and 5 leave the page invalid but are shown as a plain message, not an error.
    if (!resourceGroup.areAllValuesValid()) {
      // problem types 1 and 5 are shown as a plain message, all others as an error
      if (resourceGroup.getProblemType() == 1 ||
          resourceGroup.getProblemType() == 5) {
        setMessage(resourceGroup.getProblemMessage());
        setErrorMessage(null);
      } else
	setErrorMessage(resourceGroup.getProblemMessage());
      valid = false;
    }

    if (valid) {
      setMessage(null);
      setErrorMessage(null);
    }

    return valid;
  }
}
