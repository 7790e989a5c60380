/*
 * A context action that marks one COBOL source file as its project's main program, or clears that
 * mark. It stores the file's location string in a persistent project property. getText and isValid
 * read the property through checkMainFileName, so the label switches to reset for the file that is
 * currently main. run toggles the state through setAsMainProgram or resetMainProgram. Each of
 * those cleans build outputs, queues time-stamp touches, refreshes the views and regenerates the
 * Ant file. Enablement comes separately from canOperateOn, which checks the project's ITargetType
 * property.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This action sets or resets the selected COBOL source
 * as the main program of its project.
 */

public class MainProgramAction extends SelectionAction {

	/**
	 * Key of the project property that holds the main file's location; an empty string means no
	 * main program is set.
	 */
	private QualifiedName fKeyMainFile = null;

	public MainProgramAction(IWorkbenchSite site) {
		super(site, Messages.getString("SetAsMainProgram")); //$NON-NLS-1$
		fKeyMainFile = new QualifiedName("org.eclipse.cobol.ui.views.dependency", "MAIN_FILE"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * The label reads reset when the selected element is the stored main file, and set in every
	 * other case, including when nothing is selected.
	 */
	public String getText() {
		TreeElement treeElement = getSelectedElement();
		if (treeElement != null) {
			if (checkMainFileName(treeElement)) {
				return Messages.getString("ResetMainProgram");
			}
		}
		return Messages.getString("SetAsMainProgram"); //$NON-NLS-1$

	}
	/**
	 * Enablement here depends only on the element's project; the element's kind is checked in
	 * isValid.
	 */
	protected void selectionChanged(ISelection selection) {
		setEnabled(canOperateOn(getSelectedElement()));
	}

	/**
	 * A multi-selection and an empty array both do nothing; a single element has its main-program
	 * state toggled.
	 */
	protected void run(TreeElement[] treeElements) {
				if (treeElements.length > 1)
					return;
				else
				if (treeElements.length > 0) {
					if (!checkMainFileName(treeElements[0]))
						setAsMainProgram(treeElements[0]);
					else
						resetMainProgram(treeElements[0]);
				}
			}
					
	/**
	 * Plain and text selections are ignored, so only tree-element selections do anything.
	 */
	protected void run(ISelection selection) {		
	}

	protected void run(ITextSelection selection) {
	}

	/**
	 * The label is refreshed before the check, so a caller that reads the text after isValid sees
	 * the current set or reset wording.
	 */
	public boolean isValid() {
		setText(getText());
		TreeElement treeElement = getSelectedElement();
		// Valid only for a source-file element that adapts to an IFile whose extension ViewsUtil
		// accepts as COBOL source.
		if (treeElement != null)
			if (SelectionAction.isSourceFile(treeElement) && (treeElement.getAdapter(IResource.class) != null) && 
				  treeElement.getAdapter(IResource.class) instanceof IFile && 
				  ViewsUtil.isValidCOBOLSource(((IFile)treeElement.getAdapter(IResource.class)).getFileExtension())) { 
				return true;
			}
		return false;
	}
	/**
	 * Check to see if we can operate on the project of this element
	 * @param treeElement
	 */

	private boolean canOperateOn(TreeElement treeElement) {
		IProject project = null;
		try {
			if (treeElement == null)
				return false;
			// A null element or a closed project gives false.
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject testproject = workspace.getRoot().getProject(treeElement.getProject().getName());
			if (testproject == null ||
				(testproject != null && !testproject.isOpen()))
				return false;
			project = testproject;
			// A missing or empty ITargetType counts as false. The method then returns true unless
			// the project has a location and the value equals true, ignoring case. Example: TRUE
			// with a location gives false, while an empty value becomes false and gives true.
			QualifiedName currQualName = new QualifiedName("org.eclipse.cobol.ui.common", "ITargetType"); //$NON-NLS-1$ //$NON-NLS-2$
			String value = project.getPersistentProperty(currQualName);
			if (value == null || value.equals(""))
			value = "false";
			if (project == null || (project != null && project.getLocation() == null) 
					|| (value != null && !value.equalsIgnoreCase("true"))) //$NON-NLS-1$
			return true;
		} catch (NullPointerException npe) {
			// Any exception, including one from a null project on the element, is logged and
			// leaves the action enabled.
			CBDTUiPlugin.logError(npe);
			return true;
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only when the stored property is non-empty and equals the element's location
	 * string. The property is read only for an open project with a location; otherwise
	 * mainFileName stays empty and the result is false.
	 */
	public boolean checkMainFileName(TreeElement treeElement) {
		String fileName = "", mainFileName = "";
		if (treeElement == null)
			return false;
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject testproject = workspace.getRoot().getProject(treeElement.getProject().getName());
			fileName = treeElement.getLocation();
			if (testproject != null && (testproject != null && testproject.getLocation() != null)
					&& testproject.isOpen()) {
				mainFileName = testproject.getPersistentProperty(fKeyMainFile);
			}
		} catch (CoreException ce) {
			// A failed property read is treated as no main file being set.
			mainFileName = "";
			CBDTUiPlugin.logError(ce);
		} catch (Exception e) {
			mainFileName = "";
			CBDTUiPlugin.logError(e);
		}
		try {
			if (mainFileName == null || mainFileName.equals("") || !mainFileName.equals(fileName)) {
				return false;
			}
			return true;
		} catch (NullPointerException npe) {
			CBDTUiPlugin.logError(npe);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
		return false;
	}	
	
	/**
	 * @param treeElement
	 */
	public void setAsMainProgram(TreeElement treeElement) {
		// Before storing the new location, this looks up the previous main file by its stored path
		// under the project's SOURCE_FOLDER child. If that lookup fails, the error is logged and
		// the previous element stays null.
		String fileName = "";
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(treeElement.getProject().getName()); 
		String mainFileName = treeElement.getLocation();
		TreeElement prevMainTreeElement = null;
		try {
			fileName = project.getPersistentProperty(fKeyMainFile);
			if (fileName == null || fileName.equals(""))
				prevMainTreeElement = null;
			else {
				TreeElement sourceFolder = treeElement.getProject().getChildFromType("SOURCE_FOLDER"); //$NON-NLS-1$
				if(sourceFolder != null)
				prevMainTreeElement = sourceFolder.getChildFromLocation(fileName);
			}
		} catch (CoreException ce) {
			CBDTUiPlugin.logError(ce);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
		// Outputs are cleaned only for a previous main file that was actually found in the source
		// folder.
		if (prevMainTreeElement != null)
			ViewsActionUtil.cleanOutputFiles(prevMainTreeElement);
		try { 
			// Steps run in this order: queue the touches, store the new location, clean the new
			// file's outputs, refresh the parent's views, then regenerate the Ant file. The
			// touches are queued with asyncExec, so they run after this call rather than
			// immediately.
			if (project != null && (project != null && project.getLocation() != null)) {
				setTouch(prevMainTreeElement, treeElement);
				project.setPersistentProperty(fKeyMainFile, mainFileName);
				ViewsActionUtil.cleanOutputFiles(treeElement);
				ViewsUtil.refreshViews(treeElement.getParent());
				if(treeElement != null){
					//refresh ant file
					DependencyModelManipulation.generateAntFile(treeElement);
				}
			}
		} catch (CoreException ce) {
			CBDTUiPlugin.logError(ce);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}
	
	/**
	 * @param treeElement
	 */
	public void resetMainProgram(TreeElement treeElement) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(treeElement.getProject().getName());
		try {
			if (project != null && (project != null && project.getLocation() != null)) {
				// Storing an empty string is what checkMainFileName reads as no main program.
				project.setPersistentProperty(fKeyMainFile, "");
			ViewsActionUtil.cleanOutputFiles(treeElement);
			// Only the current file is touched, because no previous main file is involved.
			setTouch(null,treeElement);
			ViewsUtil.refreshViews(treeElement.getParent());
			if(treeElement != null){
				//refresh ant file
				DependencyModelManipulation.generateAntFile(treeElement);
			}
			}
		} catch (CoreException ce) {
			CBDTUiPlugin.logError(ce);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}		
	}
	
	/**
	 * @param prevFile
	 * @param currFile
	 */
	private void setTouch(final TreeElement prevFile, final TreeElement currFile) {
		// Touches the previous file and then the current file inside a progress dialog. The work
		// is queued on the display thread through asyncExec, which may be called from any thread.
		try {
			/**
			 * Create  runnable task to touch the files
			 * 1. touch the previous main file
			 * 2. make new file time stamp fresh
			 */
			final IRunnableWithProgress progressCreateTask = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					try {
						monitor.setTaskName("Updating the time stamp of file"); //$NON-NLS-1$
						// The previous file is touched without an existence check. A CoreException
						// from either touch is logged and ends the task, so a failure on the first
						// touch skips the second.
						if (prevFile != null) {
							IFile file = (IFile) prevFile.getAdapter(IResource.class);
							if (file != null )
								file.touch(monitor);
						}
						if (currFile != null) {
							IFile file = (IFile) currFile.getAdapter(IResource.class);
							if (file != null && file.exists())
								file.touch(monitor);
						}
					} catch (CoreException ce) {
						CBDTUiPlugin.logError(ce);
					}						
				}
					
			};
	
			//Run the task in a progress dialog on the display thread
			Display display = Display.getDefault();
			Runnable syncRunnable = new Runnable() {
				public void run() {
					IWorkbenchWindow window= CBDTUiPlugin.getActiveWorkbenchWindow();
					// With no active workbench window, nothing is touched.
					if (window != null) {
						Shell shell= window.getShell();
						try {
							ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
							// The first two arguments run the task on the UI thread without
							// forking and make the dialog non-cancelable.
							dialog.run(false, false, progressCreateTask);
						} catch (InvocationTargetException ite) {
							CBDTUiPlugin.logError(ite);
						} catch (InterruptedException ie) {
							CBDTUiPlugin.logError(ie);
						}
					}
				}
			};
			display.asyncExec(syncRunnable);
			} catch (NullPointerException npe) {
				CBDTUiPlugin.logError(npe);
			} catch (Exception e) {
				CBDTUiPlugin.logError(e);
			}
	}
}
