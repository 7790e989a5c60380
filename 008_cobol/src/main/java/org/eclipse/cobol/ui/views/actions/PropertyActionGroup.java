package org.eclipse.cobol.ui.views.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action group that contributes the properties action to the view
 *  
 * 
 */
public class PropertyActionGroup extends ViewsActionGroup {

	PropertyAction fPropertyAction = null;

	/**
	 * constructor <code>PropertyActionGroup</code> to set the view part
	 * @param part view part
	 * @param menuGroup menu group
	 */
	public PropertyActionGroup(IViewPart part, String menuGroup) {
		super(part, menuGroup);
		// The action needs the site to find its shell and selection; it is created before
		// registration so the listener has a target.
		fPropertyAction = new PropertyAction(part.getSite());
		// Registering keeps the action's enabled state in step with the view's selection.
		registerSelectionListener(getSelectionProvider(), fPropertyAction);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.ViewsActionGroup#fillActionBars(org.eclipse.ui.IActionBars)
	 */
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		// Binding to the global Properties id lets the workbench Properties command and shortcut
		// run this action while the view is active.
		actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), fPropertyAction);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.ViewsActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);
		// The action is added after the inherited entries, so it appears last in this group of the
		// context menu.
		appendToGroup(menu, fPropertyAction);
	}

}
