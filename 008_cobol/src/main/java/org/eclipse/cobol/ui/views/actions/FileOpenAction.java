/*
 * Opens selected tree elements in editors. isValid allows the action only when every selected
 * element adapts to an IFile. openFile also has fallbacks for elements without one: a location
 * with a device goes through RemoteFile, and a project-relative location is looked up inside the
 * project. Elements that are not source, dependent, linking, other, target or repository-class
 * items are skipped.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.RemoteFile;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;

/**
 * COBOLAction to open a file into an editor.
 */
public class FileOpenAction extends SelectionAction
{
  public FileOpenAction(IWorkbenchSite site)
  {
    super(site, Messages.getString("OpenFile")); //$NON-NLS-1$
  }

  @Override
  protected void selectionChanged(ISelection selection){}

  @Override
  protected void run(TreeElement[] selectedElements)
  {
    if(selectedElements != null && selectedElements.length > 0)
    {
      openFile(selectedElements);
    }
  }
  @Override
  protected void run(ISelection selectedElement){}

  @Override
  protected void run(ITextSelection selectedElement){}



  /**
   * False for an empty selection, and false as soon as one element does not adapt to an IFile.
   */
  @Override
  public boolean isValid()
  {
    boolean isValid = false;
    TreeElement elements[] = this.getSelectedElements();

    if(elements != null && elements.length > 0)
    {
      int length = elements.length;
      for (int index = 0; index < length; index++)
      {
        if ((elements[index].getAdapter(IResource.class)) == null ||
          !(elements[index].getAdapter(IResource.class) instanceof IFile))
        {
          isValid = false;
          break;
        }
        else
          isValid = true;
      }
    }
    return isValid;
  }


  private void openFile(TreeElement[] selectedElements)
  {
    if (selectedElements == null)
    {
      return;
    }

    int size = selectedElements.length;
    for (int index = 0; index < size; index++)
    {
      if (!(isSourceFile(selectedElements[index]) || isDependentFile(selectedElements[index]) ||
        isLinkingFile(selectedElements[index]) || isOtherFile(selectedElements[index]) ||
        isTargetFile(selectedElements[index]) || isRepositoryClass(selectedElements[index])))
      {
        continue;
      }
      try{
        IWorkbenchPage page = fSite.getPage();
        org.eclipse.core.resources.IWorkspaceRoot workspaceRoot = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot();
        // The project is looked up by name in the workspace root; the element's own project object
        // only supplies that name.
        IProject project = workspaceRoot.getProject(selectedElements[index].getProject().getName());
        // A project without a location shows an information dialog and ends the whole loop, so
        // later elements are not opened either.
        if ((project == null) || (project.getLocation() == null))
        {
          String[] fButtonLabels = { Messages.getString("Ok") }; //$NON-NLS-1$
          MessageDialog dialog = new MessageDialog(getShell(), Messages.getString("ProjectDoesNotExist"), //$NON-NLS-1$
                                      null, Messages.getString("ProjectDoesNotExistMessage"), //$NON-NLS-1$
                                      MessageDialog.INFORMATION, fButtonLabels, 0);
          dialog.open();
          break;
        }
        else
        {
          Object resource = selectedElements[index].getAdapter(org.eclipse.core.resources.IResource.class);
          IPath location = new Path(selectedElements[index].getLocation());
          if (resource != null && resource instanceof IFile)
          {

            ViewsUtil.openFileInEditor(page,(IFile)resource);

          }
          else
          {
            // A location with a device prefix such as 'C:' is opened through a RemoteFile built
            // from that location.
            if (location != null && location.getDevice() != null && (location.getDevice().length()) > 0)
            {
              RemoteFile remoteFile = new RemoteFile(selectedElements[index].getLocation());
              ViewsUtil.openFileInEditor(page,remoteFile.fFileToOpen);

            }
            else
            {
              // Otherwise the first segment is treated as the project name and dropped, so
              // 'Proj/src/a.cbl' becomes 'src/a.cbl' for findMember. A single-segment location, or
              // a match that is not a file, opens nothing.
              if (location.segmentCount() > 1)
              {
                String locationStr = location.removeFirstSegments(1).toString();
                IResource resourceFile = project.findMember(locationStr);
                if (resourceFile != null && resourceFile instanceof IFile)
                {
                  ViewsUtil.openFileInEditor(page,(IFile)resourceFile);
                }
              }
            }
          }
        }
      }
            catch (Exception e){
                 // Failures are logged per element, so one failure does not stop the remaining
                 // elements from opening.
                 CBDTUiPlugin.logError(e);
            }
    } //End for

  }
}
