/*
 * Creates the build-related actions for a view, connects them to the view's selection and to the
 * workspace, and exposes them through the view's action bars and context menu. The two-argument
 * constructor creates each action and registers it as a listener on the view's selection provider.
 * It also subscribes the close and open resource actions to workspace POST_CHANGE events.
 * fillActionBars and fillContextMenu then hand out those same action objects. dispose must be
 * called to unsubscribe the two workspace listeners. The most recently constructed group is kept
 * in a static field so other code can reach its main program action.
 */
package org.eclipse.cobol.ui.views.actions;

import org.eclipse.cobol.core.build.util.CommonBuildUtil;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.CloseResourceAction;
import org.eclipse.ui.actions.OpenResourceAction;

public class BuildActionGroup extends ViewsActionGroup
{
	/**
	 * Set by the two-argument constructor and cleared by dispose on any group, so it holds the
	 * last group built that way, or null.
	 */
	private static BuildActionGroup instance = null;
	private MainProgramAction fMainProgramAction = null;
	private BuildProjectAction fBuildProjectAction = null;
	private RebuildProjectAction fRebuildProjectAction = null;
	private CleanProjectAction fCleanProjectAction = null;
	private FileCompileAction fFileCompileAction = null;
	private CloseResourceAction fCloseAction = null;
	private OpenResourceAction fOpenAction = null;
	private RepositoryClearAction repositoryClearAction = null;
	
	public BuildActionGroup(IViewPart view, String id)
	{
		super(view, id);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		// register to get resource create/ delete/ modify events
		registerSelectionListener(
			getSelectionProvider(),
			fCloseAction = new CloseResourceAction(getShell())
		);

		// POST_CHANGE lets the close action re-evaluate after resources are created, deleted or
		// changed; dispose removes this listener, so the two calls must stay paired.
		workspace.addResourceChangeListener(fCloseAction, IResourceChangeEvent.POST_CHANGE);
		
		registerSelectionListener(
			getSelectionProvider(),
			fOpenAction = new OpenResourceAction(getShell())
		);

		workspace.addResourceChangeListener(fOpenAction, IResourceChangeEvent.POST_CHANGE);

		registerSelectionListener(
			getSelectionProvider(),
			fMainProgramAction = new MainProgramAction(view.getSite())
		);

		registerSelectionListener(
			getSelectionProvider(),
			fBuildProjectAction = new BuildProjectAction(view.getSite())
		);

		registerSelectionListener(
			getSelectionProvider(),
			fRebuildProjectAction = new RebuildProjectAction(view.getSite())
		);

		registerSelectionListener(
			getSelectionProvider(),
			fCleanProjectAction = new CleanProjectAction(view.getSite())
		);

		registerSelectionListener(
			getSelectionProvider(),
			fFileCompileAction = new FileCompileAction(view.getSite())
		);
		
		registerSelectionListener(
		    getSelectionProvider(),
		    repositoryClearAction = new RepositoryClearAction(view.getSite())
		);
		
		
		// Save the current action group
		instance = this;
	}
	
	/**
	 * Creates no actions and does not set the static instance, so groups made this way are never
	 * returned through getMainProgramAction.
	 */
	public BuildActionGroup(IViewPart view)
	{
		super(view, "");
	}
	
	public void fillActionBars(IActionBars actionBars)
	{
		super.fillActionBars(actionBars);
		// The close and open actions are exposed only as global handlers here; fillContextMenu
		// does not append them.
		actionBars.setGlobalActionHandler("closeProject",fCloseAction);
		actionBars.setGlobalActionHandler("openProject",fOpenAction);
		actionBars.setGlobalActionHandler("buildProject", fBuildProjectAction);
		actionBars.setGlobalActionHandler("rebuildProject",fRebuildProjectAction);
		
	}

	public void fillContextMenu(IMenuManager manager)
	{
		super.fillContextMenu(manager);
		
		getSelectedElements();
		
		CommonBuildUtil.getCobolEditorFiles();
		
		appendToGroup(manager, fMainProgramAction);		
		appendToGroup(manager, fBuildProjectAction);
		appendToGroup(manager, fRebuildProjectAction);
		appendToGroup(manager, fCleanProjectAction);
		
		appendToGroup(manager, fFileCompileAction);
		
		appendToGroup(manager, repositoryClearAction);
			
		
	
	}
	

	public void dispose()
	{		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Listeners are removed before super.dispose so the workspace stops calling actions of a
		// disposed group.
		workspace.removeResourceChangeListener(fCloseAction);
		workspace.removeResourceChangeListener(fOpenAction);
		super.dispose();
		instance = null;
	}
	
	/**
	 * Gets the main program action of the current action group.
	 * @return the main program action, or null if there is no current group
	 */
	public static MainProgramAction getMainProgramAction()
	{
		if (instance == null) return null;
		return instance.fMainProgramAction;
	}
}
