/*
 * Builds and wires the navigation actions for the structures and dependency tree views. It creates
 * back, forward, up and a go-into action driven by the view's frame list, plus collapse-all and
 * link-with-editor buttons. In the dependency view it also adds move-up and move-down buttons that
 * reorder a source file among its siblings. The constructor creates the actions, fills the view's
 * tool bar and registers global handlers under the ids goInto, back, forward and up. The move
 * actions call back into updateToolBarStatus, so their enablement follows the selected file's
 * position.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.views.navigator.ResourceNavigatorMessages;
import org.eclipse.ui.views.framelist.BackAction;
import org.eclipse.ui.views.framelist.ForwardAction;
import org.eclipse.ui.views.framelist.FrameList;
import org.eclipse.ui.views.framelist.GoIntoAction;
import org.eclipse.ui.views.framelist.UpAction;
import org.eclipse.ui.views.navigator.CollapseAllAction;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ToggleLinkingAction;

/**
 * This class implements an Action Group for the 
 * Go to views.
 */

public class GoToActionGroup extends ViewsActionGroup {

	/**
	 * Frame-list navigation actions; they stay null when the view supplies no frame list.
	 */
	private BackAction fBackAction = null;
	private ForwardAction fForwardAction = null;
	private UpAction fUpAction = null;
	private COBOLGoIntoAction fGoIntoAction = null;
	/**
	 * Created only for a DependencyView and null in any other view.
	 */
	private MoveDownAction fMoveDownAction = null;
	private MoveUpAction fMoveUpAction = null;
	
	/**
	 * Created only for a StructuresView or DependencyView; createToolbar takes a non-null
	 * collapseAllAction to mean both of these exist.
	 */
	protected CollapseAllAction collapseAllAction;
	protected ToggleLinkingAction toggleLinkingAction;

/**
 * Constructor
 * @param viewPart
 * @param group
 */
public GoToActionGroup(IViewPart viewPart, String group) {
	super(viewPart, group);
	// Any exception while building the actions is logged, and the group keeps whatever actions
	// were created before the failure.
	try {
		FrameList frameList = getFrameList();
		if (frameList != null) {
			fBackAction = new BackAction(frameList);
			fForwardAction = new ForwardAction(frameList);
			fUpAction = new UpAction(frameList);
			fGoIntoAction = new COBOLGoIntoAction(frameList);
			if (viewPart instanceof StructuresView ||viewPart instanceof DependencyView ) {
				// Both view types are cast to IResourceNavigator, which is what the collapse and
				// linking actions act on.
				IResourceNavigator navigator = (IResourceNavigator) viewPart;
				collapseAllAction = new CollapseAllAction(navigator, ResourceNavigatorMessages.CollapseAllAction_title);
				collapseAllAction.setToolTipText(ResourceNavigatorMessages.CollapseAllAction_toolTip);
				collapseAllAction.setImageDescriptor(getPlatformImageDescriptor(ISharedImages.IMG_ELCL_COLLAPSEALL));
				toggleLinkingAction = new ToggleLinkingAction(navigator, ResourceNavigatorMessages.ToggleLinkingAction_text);
				toggleLinkingAction.setToolTipText(ResourceNavigatorMessages.ToggleLinkingAction_toolTip);
				toggleLinkingAction.setImageDescriptor(getPlatformImageDescriptor(ISharedImages.IMG_ELCL_SYNCED));
			}
		}
		// The move actions do not depend on the frame list. Registering them as selection
		// listeners lets every selection change recompute their enablement.
		if(fViewPart instanceof DependencyView) {
			fMoveDownAction  = new MoveDownAction (viewPart.getSite(), this);
			fMoveUpAction  = new MoveUpAction (viewPart.getSite(), this);
			registerSelectionListener(getSelectionProvider(), fMoveDownAction);
			registerSelectionListener(getSelectionProvider(), fMoveUpAction);
		}
		// Both steps read the action fields, so they must come after all the actions above are
		// created.
		createToolbar();
		hookGlobalActions();
	} catch (Exception e) {
		CBDTUiPlugin.logError(e);
	}
}
	/**
	 * Returns the workbench's shared image descriptor of the given id (ISharedImages).
	 * @param imageId the id of the shared image
	 * @return the image descriptor
	 */
	protected ImageDescriptor getPlatformImageDescriptor(String imageId) {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(imageId);
	}
	

/**
 * Method fillActionBars.
 * @param actionBars
 */
public void fillActionBars(IActionBars actionBars) {
	super.fillActionBars(actionBars);
	// These are the same four ids as in hookGlobalActions, but here they go on the bars passed in
	// rather than the view site's own bars.
	actionBars.setGlobalActionHandler("goInto", fGoIntoAction);
	actionBars.setGlobalActionHandler("back", fBackAction);
	actionBars.setGlobalActionHandler("forward", fForwardAction);
	actionBars.setGlobalActionHandler("up", fUpAction);
}

/**
 * Adds the Go Into action and, when visible, the Go To submenu.
 * @param menu
 */
public void fillContextMenu(IMenuManager menu) {
	super.fillContextMenu(menu);
	// This is null when the view has no frame list, and then neither the go-into entry nor the Go
	// To submenu is added.
	if (fGoIntoAction != null) {
		// Refreshing first makes the entry's state match the current selection before the menu
		// opens.
		fGoIntoAction.update();
		appendToGroup(menu, fGoIntoAction);
		// The submenu appears only for a project, a source folder, or a source file in the
		// dependency view, as decided by isVisible.
		if (isVisible()) {
			MenuManager gotoMenu = new MenuManager(Messages.getString("DVNavigatorGoto")); //$NON-NLS-1$
			appendToGroup(menu, gotoMenu);
			gotoMenu.add(fBackAction);
			gotoMenu.add(fForwardAction);
			gotoMenu.add(fUpAction);
		}
	}
}			

/**
 * Registers the four frame-list handlers on the view site's action bars.
 */
private void hookGlobalActions() {
	IActionBars actionBars = fViewPart.getViewSite().getActionBars();
	actionBars.setGlobalActionHandler("goInto", fGoIntoAction);
	actionBars.setGlobalActionHandler("back", fBackAction);
	actionBars.setGlobalActionHandler("forward", fForwardAction);
	actionBars.setGlobalActionHandler("up", fUpAction);
}

    /**
     * Registers the global handlers and fills the view's tool bar.
     */
    private void createToolbar() {

        IActionBars actionBars = fViewPart.getViewSite().getActionBars();
        actionBars.setGlobalActionHandler("goInto", fGoIntoAction);
        actionBars.setGlobalActionHandler("back", fBackAction);
        actionBars.setGlobalActionHandler("forward", fForwardAction);
        actionBars.setGlobalActionHandler("up", fUpAction);
        IToolBarManager toolbar = actionBars.getToolBarManager();

        if (toolbar != null) {
            // Clearing first leaves exactly the buttons below on the view's tool bar, whatever was
            // there before.
            toolbar.removeAll();
            toolbar.add(fBackAction);
            toolbar.add(fForwardAction);
            toolbar.add(fUpAction);
            if (collapseAllAction != null){
	            toolbar.add(new Separator());
	            toolbar.add(collapseAllAction);
	            toolbar.add(toggleLinkingAction);
            }

            // Enablement of the move buttons is computed right away from the current selection
            // instead of waiting for the first selection change.
            if(fViewPart instanceof DependencyView) {
            	toolbar.add(new Separator());
            	toolbar.add(fMoveDownAction);
            	toolbar.add(fMoveUpAction);
            	updateToolBarStatus();      
            }
        }      
    }


	/**
	 * Only the two known view types supply a frame list. Any other view gets null, so the
	 * frame-list actions are not created.
	 */
	private FrameList getFrameList() {
		FrameList frameList = null;
		if (fViewPart instanceof StructuresView) {
			StructuresView structureView = (StructuresView ) fViewPart;
			if (structureView != null)
				frameList = structureView.getFrameList();
			}
		else if(fViewPart instanceof DependencyView) {
			DependencyView structureView = (DependencyView ) fViewPart;
			if (structureView != null)
				frameList = structureView.getFrameList();
		}
		return frameList;
	}
	
	/**
	 * Projects and source folders qualify in both views, and source files only in the dependency
	 * view. With no selection the result is false.
	 */
	private boolean isVisible() {
		TreeElement treeElement = getSelectedElement();
		if(treeElement != null) {
			if (SelectionAction.isProject(treeElement) ||
					SelectionAction.isSourceFolder(treeElement)) {
				return true;
			} else if(fViewPart instanceof DependencyView && SelectionAction.isSourceFile(treeElement)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A go-into action whose validity follows isVisible and whose label comes from the message
	 * bundle.
	 */
	class COBOLGoIntoAction extends GoIntoAction implements IActionValidate {
		public COBOLGoIntoAction(FrameList frameList) {
			super(frameList);
		}

public boolean isValid() {
	if (isVisible())
		return true;
	return false;
}

		public String getText() {
			return Messages.getString("DVNavigatorGoInTo");
		}		
		
	}
	
/**
 * Acts only when a project is selected: back, forward and up are disabled and go-into is enabled.
 * Other selections leave every state unchanged.
 */
private void updateActionStatus() {
	if ((getSelectedElement() != null) && SelectionAction.isProject(getSelectedElement())) {
		fBackAction.setEnabled(false);
		fForwardAction.setEnabled(false);
		fUpAction.setEnabled(false);
		fGoIntoAction.setEnabled(true); //always true
	}
}	

 /**
  * Sets the move buttons from the selected file's position among its siblings, compared by object
  * identity. Example: with siblings [A, B, C], selecting A enables only Down, C enables only Up,
  * and B enables both.
  */
 public void updateToolBarStatus() {
	TreeElement[] elements = getSelectedElements();
	// Anything other than exactly one selected source file disables both buttons.
	if (elements == null || elements.length != 1 || !SelectionAction.isSourceFile(elements[0])) {
		fMoveDownAction.setEnabled(false);
		fMoveUpAction.setEnabled(false);
		return;
	}
	TreeElement parent = elements[0].getParent();
	int total = parent.sizeOfChildren();
	try {
		// A lone child has nowhere to move, so it skips this block and reaches the final lines,
		// which disable both buttons.
		if (total > 1) {
			fMoveDownAction.setEnabled(true);
			fMoveUpAction.setEnabled(true);
			ArrayList children = parent.getChildren();
			int length = children.size();
			if (children.get(0) == elements[0]) {
				fMoveUpAction.setEnabled(false);
			}
			if (children.get(length-1) == elements[0]) {
				fMoveDownAction.setEnabled(false);
			}
			return;
		}	

	} catch (ArrayIndexOutOfBoundsException aiob) {
		// After an exception is logged, control reaches the lines below and both buttons end up
		// disabled.
		CBDTUiPlugin.logError(aiob);
	} catch (Exception e) {
		CBDTUiPlugin.logError(e);
	}		
	fMoveDownAction.setEnabled(false);
	fMoveUpAction.setEnabled(false);
}

}


//end GoToActionGroup
