/*
 * A tool-bar action for the dependency view that moves the single selected source file one place
 * earlier among its siblings. After the move it updates the owning GoToActionGroup's move buttons,
 * refreshes the views, reselects the file and regenerates the Ant file.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * This action moves the selected source file one position up.
 */

public class MoveUpAction extends SelectionAction {

	/**
	 * The owning group; its updateToolBarStatus sets the state of this button and of the Move Down
	 * button.
	 */
	private GoToActionGroup fGoToActionGroup = null;

	public MoveUpAction(IWorkbenchSite site, GoToActionGroup goToActionGroup) {
		super(site, Messages.getString("MoveUpToolTip")); //$NON-NLS-1$ 
		this.fGoToActionGroup = goToActionGroup;
		setToolTipText(Messages.getString("MoveUpToolTip")); //$NON-NLS-1$
		setImageDescriptor(COBOLPluginImages.DESC_IMG_MOVE_FILE_UP);
	}

	protected void selectionChanged(ISelection selection) {
		// Every selection change recomputes both move buttons from the new selection's position.
		fGoToActionGroup.updateToolBarStatus();
	}

	protected void run(TreeElement[] treeElements) {
		// A null selection or more than one element is ignored.
		if (treeElements == null || treeElements.length != 1)
			return;
		else
			moveUp(treeElements[0]);
	}

	protected void run(ISelection selection) {
	}

	protected void run(ITextSelection selection) {
	}

	public boolean isValid() {
		return true;
	}

	private void moveUp(TreeElement treeElement) {
		try {
			TreeElement parent = treeElement.getParent();
			// true moves the element toward the front. updateToolBarStatus then disables this
			// button once the element is first.
			parent.moveTreeElement(treeElement, true);
			fGoToActionGroup.updateToolBarStatus();
			ViewsUtil.refreshViews(parent);
			// Selecting the element again keeps the highlight on the file that moved.
			if (getViewPart() instanceof DependencyView ) {
				((DependencyView)getViewPart()).getViewer().setSelection(new StructuredSelection(treeElement));				
			}
			// The Ant file is regenerated from the element after every move that gets this far
			// without an exception.
			if(treeElement != null){
				//refresh ant file
				DependencyModelManipulation.generateAntFile(treeElement);
			}
		} catch (NullPointerException npe) {
			CBDTUiPlugin.logError(npe);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}

	}
}
