package org.eclipse.cobol.ui.views.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IViewPart;

/**
 *  This Class creates an Action Group that adds the template insert action to the views
 */

public class InsertActionGroup extends ViewsActionGroup {


	private TemplateInsertAction fInsert = null;

	/**
	 * Constructor
	 * @param viewPart
	 * @param group
	 */
	public InsertActionGroup(IViewPart viewPart,String group) {
		super(viewPart,group);
		// Registered as a selection listener so the insert action's state follows the view
		// selection.
		fInsert = new TemplateInsertAction(viewPart.getSite());
		registerSelectionListener(getSelectionProvider(),fInsert);
	}

	/**
	 * Method fillContextMenu.
	 * @param menu
	 */
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);
		appendToGroup(menu,fInsert);
	}
}
