/*
 * Adds a RefreshAction to a view's context menu and runs it when F5 is pressed without modifiers
 * in the view's tree. The constructor creates the action, hooks it to the group's selection
 * provider and attaches a key listener to the tree viewer. A viewer is found only for
 * DependencyView and StructuresView parts, so other parts get no key binding. dispose removes the
 * listener while the control is still alive.
 */
package org.eclipse.cobol.ui.views.actions;

import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.ui.IViewPart;

/**
 * Action group that contributes the refresh action and binds it to the F5 key
 *  
 * 
 */
public class RefreshActionGroup extends ViewsActionGroup {

	private RefreshAction fRefreshAction = null;
	
	private TreeViewer fTreeViewer = null;
	
	/**
	 * Kept so that dispose can remove the same listener instance; stays null when the part has no
	 * known tree viewer.
	 */
	private KeyListener fKeyListener = null;
	 
	/**
	 * constructor <code>RefreshActionGroup</code>
	 * @param part parent view part
	 * @param menuGroup name of menu group
	 */
	
	public RefreshActionGroup(IViewPart part, String menuGroup) {
		super(part, menuGroup);

	    fRefreshAction = new RefreshAction(part.getSite());
		registerSelectionListener(getSelectionProvider(), fRefreshAction);
		registerKeyListener(part);	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cobol.ui.views.actions.ViewsActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);		
		appendToGroup(menu, fRefreshAction);
	}
	
	private void registerKeyListener(IViewPart part) {
		
		if (part instanceof DependencyView) {
			fTreeViewer = ((DependencyView)part).getViewer();
		} else if (part instanceof StructuresView) {
			fTreeViewer = ((StructuresView)part).getViewer();
		}
		
		if (fTreeViewer != null) {
 			fKeyListener = new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Any modifier bit in stateMask lets the key pass through, so only a bare F5
					// triggers the refresh.
					if (e.stateMask != 0) {
						return;
					}
					
					if (e.keyCode == SWT.F5) {
						if (fTreeViewer != null) {
							// The key path calls run directly with the current selection and skips
							// isValid; the null and empty check inside RefreshAction.run is what
							// guards it.
							fRefreshAction.run(getSelectedElements());
						}
					}					
				}
				public void keyReleased(KeyEvent e) {
					
				}
			};
			fTreeViewer.getControl().addKeyListener(fKeyListener);
		}
	}
	
	public void dispose() {
		super.dispose();
		// removeKeyListener is only called while the control is not yet disposed.
		if (fTreeViewer != null && !fTreeViewer.getControl().isDisposed()) {
			if (fKeyListener != null) {
				fTreeViewer.getControl().removeKeyListener(fKeyListener);
			}
		}
	}
}
