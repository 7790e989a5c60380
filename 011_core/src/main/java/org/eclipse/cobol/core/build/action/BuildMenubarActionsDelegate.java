/*
 * Rebuilds, on each selection change, a list of the distinct open COBOL-nature projects that the
 * selected items adapt to, and enables the action only when that list has at least one project.
 * run then cleans each listed project in turn inside a cancellable progress dialog. That dialog
 * opens on the shell of the window stored by init, so init must come first.
 */
package org.eclipse.cobol.core.build.action;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.build.BuildController;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The Clean action of the menu bar (id org.eclipse.cobol.core.build.action.menubar.CleanAction):
 * removes the compiler outputs of the COBOL projects of the selection.
 */
public class BuildMenubarActionsDelegate implements IWorkbenchWindowActionDelegate {

	private static final String COBOL_NATURE = "org.eclipse.cobol.core.COBOLNature"; //$NON-NLS-1$

	private IWorkbenchWindow fWindow;

	/**
	 * Filled by selectionChanged and read by run; the contains check keeps duplicates out, so two
	 * selected files of one project clean it once.
	 */
	private final List fProjects = new ArrayList();

	public void init(IWorkbenchWindow window) {
		fWindow = window;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fProjects.clear();
		if (selection instanceof IStructuredSelection) {
			for (Iterator i = ((IStructuredSelection) selection).iterator(); i.hasNext();) {
				IResource resource = Adapters.adapt(i.next(), IResource.class);
				IProject project = resource == null ? null : resource.getProject();
				try {
					// A project whose nature can't be read is logged and left out; the loop goes
					// on with the other items.
					if (project != null && project.isOpen() && project.hasNature(COBOL_NATURE) && !fProjects.contains(project))
						fProjects.add(project);
				} catch (CoreException e) {
					CorePlugin.logError(e);
				}
			}
		}
		// A non-structured or empty selection leaves the list empty and so disables the action.
		action.setEnabled(!fProjects.isEmpty());
	}

	public void run(IAction action) {
		final IProject[] projects = (IProject[]) fProjects.toArray(new IProject[fProjects.size()]);
		try {
			// run(true, true, ...) forks the loop off the UI thread and allows cancelling; every
			// project shares the dialog's one monitor.
			new ProgressMonitorDialog(fWindow.getShell()).run(true, true, monitor -> {
				for (int i = 0; i < projects.length; i++)
					new BuildController(projects[i], monitor).clean();
			});
		} catch (InvocationTargetException e) {
			// An exception escaping the loop arrives wrapped here and is logged; later projects
			// are then not cleaned.
			CorePlugin.logError(e);
		} catch (InterruptedException e) {
		}
	}

	public void dispose() {
	}
}
