/*
 * A tool-bar action for the dependency view that moves the single selected source file one place
 * later among its siblings. After the move it updates the owning GoToActionGroup's move buttons,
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
 * This action moves the selected source file one position down.
 */

public class MoveDownAction extends SelectionAction {

	/**
	 * The owning group, which decides whether both move buttons are enabled.
	 */
	private GoToActionGroup fGoToActionGroup = null;

	public MoveDownAction(IWorkbenchSite site, GoToActionGroup goToActionGroup) {
		super(site, Messages.getString("MoveDownToolTip")); //$NON-NLS-1$ 
		this.fGoToActionGroup = goToActionGroup;
		setToolTipText(Messages.getString("MoveDownToolTip")); //$NON-NLS-1$
		setImageDescriptor(COBOLPluginImages.DESC_IMG_MOVE_FILE_DOWN);
	}

	protected void selectionChanged(ISelection selection) {
		// Enablement is delegated to the group, which owns both move buttons.
		fGoToActionGroup.updateActionBars();
	}

	protected void run(TreeElement[] treeElements) {
		// The move happens only when exactly one element is selected.
		if (treeElements == null || treeElements.length != 1)
			return;
		else
			moveDown(treeElements[0]);
	}

	protected void run(ISelection selection) {
	}

	protected void run(ITextSelection selection) {
	}

	public boolean isValid() {
		return false;
	}

	private void moveDown(TreeElement treeElement) {
		try {
			TreeElement parent = treeElement.getParent();
			// false tells the parent to move the element toward the end; MoveUpAction passes true
			// instead.
			parent.moveTreeElement(treeElement, false);
			fGoToActionGroup.updateToolBarStatus();
			ViewsUtil.refreshViews(parent);
			// Selecting the moved element again keeps it highlighted in its new place. JFace's
			// setSelection also notifies the selection listeners.
			if (getViewPart() instanceof DependencyView ) {
				((DependencyView)getViewPart()).getViewer().setSelection(new StructuredSelection(treeElement));				
			}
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
