package org.eclipse.cobol.ui.views.actions;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionGroup;

/**
 * Base action group for the COBOL tree views. It binds every action to one view part and appends
 * menu entries into the group named fGroupName.
 */
public class ViewsActionGroup extends ActionGroup {

	protected IViewPart fViewPart= null;
	protected String fGroupName;
	private ArrayList fRegisteredSelectionListeners= null;

	/**
	 * Both arguments must be non-null; every accessor below dereferences fViewPart without
	 * checking it.
	 */
	public ViewsActionGroup(IViewPart viewPart, String groupName) {
		Assert.isNotNull(viewPart);
		Assert.isNotNull(groupName);
		fViewPart= viewPart;
		fGroupName= groupName;
	}

	public ISelectionProvider getSelectionProvider() {
		return fViewPart.getSite().getSelectionProvider();
	}

	public Shell getShell() {
		return fViewPart.getSite().getShell();
	}

    /**
     * Returns the appropriate part of the selection. If the view part
     * supports StructuredSelection, we get the first element. If not,
     * and the selection is of type ITreeElement, we get it.
     *
     * @return Resource Object selected, or null
     */
    public TreeElement getSelectedElement() {
		ISelection selection = this.getSelectionProvider().getSelection();
        
		// Only a selection of exactly one element yields a result. Zero or several selected
		// elements return null rather than the first one.
		if (selection instanceof IStructuredSelection) {
			if (((IStructuredSelection)selection).size() > 1 || ((IStructuredSelection)selection).isEmpty()) {
				return null;
			}
			Object objectType = ((IStructuredSelection)selection).getFirstElement();
			if (objectType instanceof TreeElement) {
				return (TreeElement) objectType;
			}
		}
        // Covers providers whose selection object is itself a TreeElement rather than a structured
        // selection.
        if (selection instanceof TreeElement) {
            return (TreeElement) selection;
        }
        return null;
	}
    
    /**
     * Returns all tree elements contained in the current structured selection.
     *
     * @return the selected tree elements, possibly empty
     */
    public TreeElement[] getSelectedElements() {
		ISelection selection = this.getSelectionProvider().getSelection();
		TreeElement element = null;
		ArrayList selList = new ArrayList(10);
        // Non-TreeElement entries are skipped silently, so the result can be shorter than the
        // selection. A non-structured selection gives an empty array, never null.
        if (selection instanceof IStructuredSelection) {			
        	for (Iterator iterator= ((IStructuredSelection) selection).iterator(); iterator != null && iterator.hasNext();) {
        		Object obj = iterator.next(); 
				if (obj instanceof TreeElement) {
					element = (TreeElement) obj;
					selList.add(element);
				}
			} 			
		}
        return (TreeElement[]) selList.toArray(new TreeElement[selList.size()]); 
	}

    /**
     * Called by any subclasses creating their own selectionListener.
     * Record the registered listener and the selection provider it was
     * registered with.
     */
    protected void registerSelectionListener(ISelectionProvider selectionProvider, ISelectionChangedListener selectionChangedListener) {
        // The list is created lazily, so dispose() must tolerate a null list when no subclass ever
        // registered a listener.
        if (fRegisteredSelectionListeners == null)
            fRegisteredSelectionListeners= new ArrayList(10);
        fRegisteredSelectionListeners.add(selectionChangedListener);
        selectionProvider.addSelectionChangedListener(selectionChangedListener);
    }        
	
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);

	}

	/**
	 * Listeners are removed in reverse order of registration. Removal always goes to the view's
	 * current selection provider, not to the provider passed to registerSelectionListener, so both
	 * must be the same object for the removal to take effect.
	 */
	public void dispose() {
		super.dispose();
		if(fRegisteredSelectionListeners != null && fRegisteredSelectionListeners.size() > 0) {
			int numListeners = fRegisteredSelectionListeners.size();
			while ( numListeners > 0) {
  				ISelectionChangedListener selListener = (ISelectionChangedListener) fRegisteredSelectionListeners.get(--numListeners);
  				ISelectionProvider selProvider = getSelectionProvider();
  				selProvider.removeSelectionChangedListener(selListener);	
			} 
		}		
	}

	/**
	 * Only actions implementing IActionValidate whose isValid() is true are added. The return
	 * value of 1 or 0 lets callers count how many entries were contributed.
	 */
	protected int appendToGroup(IMenuManager menu, IAction action) {
		if (action instanceof IActionValidate) {
			if (action != null && ((IActionValidate)action).isValid()) {
				menu.appendToGroup(fGroupName, action);
				return 1;
			}
			else
				return 0;
		}
		else
			return 0;
	}

	/**
	 * A null item is skipped and counts as 0.
	 */
	protected int appendToGroup(IMenuManager menu, IContributionItem action) {
		if (action != null) {
			menu.appendToGroup(fGroupName, action);
			return 1;
		}
		else
			return 0;
	}


	/**
	 * Adds the specified action to the specified menu
	 * @param menu Menu to append to
	 * @param action Action to append
	 * @return 0 if not enabled (hence not added); 1 if enabled (hence added)
	 */
	protected int addAction(IMenuManager menu, IAction action) {
		// Disabled actions are left out of the menu rather than shown greyed.
		if (action != null && action.isEnabled()) {
			menu.add(action);
			return 1;
		}
		else
			return 0;
	}

}
