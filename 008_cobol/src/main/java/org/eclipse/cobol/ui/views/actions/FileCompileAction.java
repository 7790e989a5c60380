/*
 * Compiles each selected source file through ViewsUtil. The action is valid only when every
 * selected name is a source type the project supports and each such file sits directly under a
 * source folder. run then checks that each file still exists on disk before compiling it.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;

import org.eclipse.cobol.core.build.util.CommonBuildUtil;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action performed to compile files
 */
public class FileCompileAction extends SelectionAction
{


  public FileCompileAction(IWorkbenchSite site)
  {
    super(site, Messages.getString("CompileFile")); //$NON-NLS-1$
  }

  @Override
  public boolean isEnabled()
  {
    return isValidCompileFile();

  }

  /**
   * Enablement is not updated here; isEnabled and isValid recompute it from the current selection.
   */
  @Override
  protected void selectionChanged(ISelection selection)
  {


  }
  @Override
  protected void run(TreeElement[] selectedElements)
  {
    if(selectedElements != null && selectedElements.length > 0)
    {
      for(int i = 0; i < selectedElements.length ; i++)
          compileFile(selectedElements[i]);
    }
  }
  @Override
  protected void run(ISelection selection){}

  @Override
  protected void run(ITextSelection selection){}



  /**
   * If the element's IFile is missing on disk, the user sees an error, the project is refreshed
   * and the views are updated instead of compiling. An element that does not adapt to an IFile
   * leaves file null and ends at the unsupported-source message.
   */
  private void compileFile(TreeElement treeItem)
  {
    Object obj = treeItem.getAdapter(org.eclipse.core.resources.IResource.class);
    IFile file = null;
    if (obj != null)
    {
      if (obj instanceof org.eclipse.core.resources.IFile)
      {
		file = (org.eclipse.core.resources.IFile)obj;
		File dummy = new File((file.getLocation()).toOSString());
		if (!dummy.exists())
		{
		  MessageDialog.openError(Display.getCurrent().getActiveShell(),
																	Messages.getString("BuildController.fileDoesNotExistLabel"), //$NON-NLS-1$
																	Messages.getString("BuildController.fileDoesNotExistMsg")); //$NON-NLS-1$
		  // A refresh failure is ignored, and the views are updated regardless.
		  try
		  {
			treeItem.getIProject().refreshLocal(IResource.DEPTH_ZERO, null);
		  }
		  catch (CoreException ce)
		  {
		  }
		  ViewsUtil.updateOtherViews();
		  return;
		}
      }
    }

	String fileName = treeItem.getName();
	if(file != null && CommonBuildUtil.isSourceFileSupported(file.getProject(), fileName))
	  ViewsUtil.compileSourceFile(this.getShell(),file);
	else
	{
		ViewsUtil.displayUnsupportedSourceMessage(treeItem.getName());
	}
  }

	@Override
	public boolean isValid()
	{
		return isValidCompileFile();
	}

	/**
	 * The name is lowercased before the support check, so 'PROG.CBL' and 'prog.cbl' are treated
	 * alike. Any unsupported file, or a parent other than SOURCE_FOLDER, makes the result false.
	 * An empty selection also gives false.
	 */
	private boolean isValidCompileFile()
	{
		boolean isValid = false;
		TreeElement elements[] = this.getSelectedElements();
		TreeElement element = null;
		if(elements != null && elements.length > 0)
		{

			for(int index = 0; index < elements.length ; index++)
			{
				element = elements[index];
				String name = element.getName();
				name = name.toLowerCase();
				IProject project = element.getProject().getIProject();
				if(CommonBuildUtil.isSourceFileSupported(project, name))
				{
					String parentType = element.getParent().getAttribute("TYPE");
					if(!parentType.equals("SOURCE_FOLDER"))
					{
						return false;
					}
					else
					{
						isValid = true;
					}
				}
				else
				{
					isValid = false;
					break;
				}
			}
		}

		return isValid;
	}

}
