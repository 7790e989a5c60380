/*
 * Gathers the structures view's action groups into one ActionGroup and forwards context,
 * context-menu, action-bar and dispose calls to each of them in the order they were added. The
 * constructor registers eight groups, each tagged with a menu group id, and createStandardGroups
 * lays down separators with the same ids so each group can contribute into its own slot. Once the
 * groups have filled the context menu, object contributions from the workbench are appended for
 * the current selection.
 */
package org.eclipse.cobol.ui.views.structures;

import java.util.HashSet;

import org.eclipse.cobol.ui.views.actions.BuildActionGroup;
import org.eclipse.cobol.ui.views.actions.GoToActionGroup;
import org.eclipse.cobol.ui.views.actions.InsertActionGroup;
import org.eclipse.cobol.ui.views.actions.NewActionGroup;
import org.eclipse.cobol.ui.views.actions.OpenActionGroup;
import org.eclipse.cobol.ui.views.actions.PropertyActionGroup;
import org.eclipse.cobol.ui.views.actions.RefreshActionGroup;
import org.eclipse.cobol.ui.views.actions.ResourceActionGroup;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.TreeElementContributorResourceAdapter;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IContributorResourceAdapter;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.internal.ObjectActionContributorManager;

/**
 * class for Structures Page action group
 *
 */

public class StructureViewActionGroup extends ActionGroup
{
	/**
	 * The contained action groups.
	 */
	private ActionGroup[] fActionGroups = null;
	
	/**
	 * The structures view.
	 */
	private IViewPart fView = null;
	
	/**
	 * The insert action group.
	 */
	private InsertActionGroup fInsertActionGroup = null;

	/**
	 * Constructor for StructureViewActionGroup.
	 * @param view
	 */
	public StructureViewActionGroup(IViewPart view)
	{
		super();
		fView = view;
		// Each id given here must match a separator id in createStandardGroups. The order of
		// registration sets the order in which calls are forwarded, while the menu position
		// follows the separator order.
		addGroup(new NewActionGroup(fView, "group.new"));
		
		addGroup(new BuildActionGroup(fView, "group.build"));
		addGroup(new OpenActionGroup(fView, "group.open"));
		addGroup(new GoToActionGroup(fView, "group.goto"));
		addGroup(new ResourceActionGroup(fView, "group.resource"));
		addGroup(new RefreshActionGroup(fView, "group.refresh"));
		addGroup(new PropertyActionGroup(fView, "group.properties"));
		addGroup(new InsertActionGroup(fView, "group.insert"));
	}

	/**
	 * Method addGroup.
	 * @param group
	 */
	public void addGroup(ActionGroup group)
	{
		// Each call copies the array into a new one that is one slot longer, so the groups keep
		// the order in which they were added.
		if (fActionGroups == null) {
			fActionGroups = new ActionGroup[] { group };
		} else {
			ActionGroup[] tempActionGroups = new ActionGroup[fActionGroups.length + 1];
			System.arraycopy(fActionGroups, 0, tempActionGroups, 0, fActionGroups.length);
			tempActionGroups[fActionGroups.length] = group;
			fActionGroups = tempActionGroups;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#setContext(ActionContext)
	 */
	public void setContext(ActionContext context)
	{
		// The null test in the loop condition makes forwarding do nothing after dispose has
		// cleared the array.
		super.setContext(context);
		for (int i = 0; fActionGroups != null && i < fActionGroups.length; i++) {
			fActionGroups[i].setContext(context);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu)
	{
		super.fillContextMenu(menu);
		for (int i = 0; fActionGroups != null && i < fActionGroups.length; i++) {
			fActionGroups[i].fillContextMenu(menu);
		}
		// Object contributions are added after every contained group has filled the menu, so they
		// appear after the groups' entries.
		addObjectActions(menu);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#fillActionBars(IActionBars)
	 */
	public void fillActionBars(IActionBars actionBar)
	{
		super.fillActionBars(actionBar);
		for (int i = 0; fActionGroups != null && i < fActionGroups.length; i++) {
			fActionGroups[i].fillActionBars(actionBar);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionGroup#dispose()
	 */
	public void dispose()
	{
		super.dispose();
		for (int i = 0; fActionGroups != null && i < fActionGroups.length; i++) {
			fActionGroups[i].dispose();
		}
		// Clearing the array after disposing each group keeps later forwarding calls from reaching
		// groups that are already disposed.
		fActionGroups = null;
		fView = null;
	}

	/**
	 * Method creates the Standard groups.
	 * @param menu the IMenuManager
	 */
	public void createStandardGroups(IMenuManager menu)
	{
		// Only an empty menu is laid out, so calling this again does not add duplicate separators.
		// "additions" is the standard slot for generic workbench contributions.
		if (menu == null || !menu.isEmpty()) {
			return;
		}

		menu.add(new Separator("group.new"));
		menu.add(new Separator("group.goto"));
		menu.add(new Separator("group.open"));
		menu.add(new Separator("group.resource"));
		menu.add(new Separator("group.build"));
		menu.add(new Separator("group.insert"));
		menu.add(new Separator("group.refresh"));
		menu.add(new Separator("additions"));
		menu.add(new Separator("group.properties"));
	}

	/**
	 * Method addObjectActions.
	 * @param menu
	 */
	private void addObjectActions(IMenuManager menu)
	{
		// The selection is cast to StructuredSelection, so the provider must return one.
		ISelectionProvider provider = fView.getViewSite().getSelectionProvider();
		if (provider != null) {
			StructuredSelection selection = (StructuredSelection)provider.getSelection();
			Object nextElement = selection.getFirstElement();
			if (nextElement != null && nextElement instanceof TreeElement) {
				// A selected tree element that adapts to a contributor resource adapter but maps
				// to no resource gets no object contributions; other elements and an empty
				// selection go on to the workbench manager.
				if (((TreeElement)nextElement).getAdapter(IContributorResourceAdapter.class) != null) {
					TreeElementContributorResourceAdapter ca =
					(TreeElementContributorResourceAdapter)((TreeElement)nextElement).getAdapter(IContributorResourceAdapter.class);
					IResource resource = ca.getAdaptedResource((IAdaptable)nextElement);
					if (resource == null) {
						return;
					}
				}
			}

			ObjectActionContributorManager manager =	ObjectActionContributorManager.getManager();
			// A plain separator is added only when the manager reports that it contributed at
			// least one action.
			if (manager.contributeObjectActions(fView, menu, provider, new HashSet())) {
				menu.add(new Separator());
			}
		}
	}

}
