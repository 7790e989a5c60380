/*
 * Builds the incremental build, full build, close and clean actions for a project view and keeps
 * them updated from a selection provider. The constructors only find the shell and provider, then
 * share createGlobalActions. The clean action also listens to the active window's selection
 * service. fillActionBars installs three of the actions as global handlers, and dispose removes
 * every listener that was added.
 */
package org.eclipse.cobol.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.actions.CloseResourceAction;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.part.IPage;

/**
 * <p>
 * This action group provides actions for a cobol project in the navigator.
 */
public class ProjectActionGroup extends ActionGroup {

	/**
	 * Passed to CleanAction as its retarget id.
	 */
	public static String CLEAN_PROJECT_ID = "org.eclipse.cobol.core.build.action.menubar.CleanAction";
	
	private ISelectionProvider fSelectionProvider;

	private CloseResourceAction fCloseAction;
	
	private BuildAction fBuildAction;
	private BuildAction fFullBuildAction;
	
	private CleanAction fCleanAction;

	/**
	 * Kept so that dispose removes the clean action from the same service it was added to, even if
	 * the active window has changed since.
	 */
	private ISelectionService fSelectionService;

	/**
	 * Creates a new <code>ProjectActionGroup</code>.
	 * 
	 * @param part
	 *            The navigator
	 */
	public ProjectActionGroup(IViewPart part) {

		// This constructor takes the provider from the view's site; the page constructor receives
		// it directly.
		IWorkbenchPartSite site = part.getSite();
		Shell shell = site.getShell();
		fSelectionProvider = site.getSelectionProvider();
		ISelection selection = fSelectionProvider.getSelection();
		createGlobalActions(shell, fSelectionProvider, selection);
	}

	public ProjectActionGroup(IPage page, ISelectionProvider provider) {

		Shell shell = page.getControl().getShell();
		fSelectionProvider = provider;
		ISelection selection = fSelectionProvider.getSelection();
		createGlobalActions(shell, fSelectionProvider, selection);
	}

	private void createGlobalActions(Shell shell, ISelectionProvider sp, ISelection selection) {
		IStructuredSelection sSelection = null;

		fBuildAction = new BuildAction(shell, IncrementalProjectBuilder.INCREMENTAL_BUILD);
		fFullBuildAction = new BuildAction(shell, IncrementalProjectBuilder.FULL_BUILD);
		fCloseAction = new CloseResourceAction(shell);
		fCleanAction = new CleanAction(CLEAN_PROJECT_ID,Messages.getString("CleanAction.label"));
		
		// Only a structured selection seeds the initial state, and only for build, full build and
		// close; the clean action learns the selection on the next change event.
		if (selection instanceof IStructuredSelection) {
			sSelection = (IStructuredSelection)selection;
			fCloseAction.selectionChanged(sSelection);
			fBuildAction.selectionChanged(sSelection);
			fFullBuildAction.selectionChanged(sSelection);
		}

		sp.addSelectionChangedListener(fCloseAction);
		sp.addSelectionChangedListener(fBuildAction);
		sp.addSelectionChangedListener(fFullBuildAction);
		sp.addSelectionChangedListener(fCleanAction);
		// The window is the one active at construction time, so the clean action follows
		// selections made in other parts of that window too.
		fSelectionService = CorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		fSelectionService.addSelectionListener(fCleanAction);
	}

	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		// The clean action is not installed as a global handler here; only the close, build and
		// rebuild handlers are set.
		actionBars.setGlobalActionHandler(IDEActionFactory.CLOSE_PROJECT.getId(), fCloseAction);
		actionBars.setGlobalActionHandler(IDEActionFactory.BUILD_PROJECT.getId(), fBuildAction);
		actionBars.setGlobalActionHandler(IDEActionFactory.REBUILD_PROJECT.getId(), fFullBuildAction);
	}

	public void dispose() {
		// All four listeners are removed from the provider, when a provider was set.
		if (fSelectionProvider != null) {
			fSelectionProvider.removeSelectionChangedListener(fCloseAction);
			fSelectionProvider.removeSelectionChangedListener(fBuildAction);
			fSelectionProvider.removeSelectionChangedListener(fFullBuildAction);
			fSelectionProvider.removeSelectionChangedListener(fCleanAction);
		}
		// Null only if construction failed before the listener was registered.
		if (fSelectionService != null) {
			fSelectionService.removeSelectionListener(fCleanAction);
		}
		super.dispose();
	}

}
