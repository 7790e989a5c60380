/*
 * Groups the clipboard, delete, rename and source-membership actions for a view. The constructor
 * builds one shared Clipboard, creates each action and registers it as a listener on the view's
 * selection provider. When the view is a DependencyView or StructuresView, it also hooks a Delete
 * key handler on the tree control. fillActionBars routes the workbench's global Delete, Copy, Cut
 * and Paste commands to these actions, and fillContextMenu appends all seven to the menu. dispose
 * releases the clipboard and detaches the key listener.
 */
package org.eclipse.cobol.ui.views.actions;

import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;

public class ResourceActionGroup extends ViewsActionGroup {
    
	private CopyAction            fCopyAction = null;
	private PasteAction           fPasteAction = null;
	private DeleteAction          fDeleteAction = null;
	private AddToSourceAction     fAddToSourceAction = null ;
	private RemoveFromSourceAction    fRemoveFromSourceAction = null;
	private RenameAction              fRenameAction = null;
	private CutAction                 fCutAction = null;
	private Clipboard                 fClipboard = null;

	private TreeViewer   fTreeViewer = null;
	private KeyListener  fKeyListener = null;

	/**
	 * Creates a new instance.
	 * @param view The derived view part.
	 * @param contextPrefix The context-help prefix
	 */
	public ResourceActionGroup(final IViewPart view, final String contextPrefix)
	{
		super(view, contextPrefix);
		
		// The clipboard is bound to the display of the view's shell; this group owns it and
		// releases it in dispose.
		fClipboard = new Clipboard(getShell().getDisplay()); 
		
		ISelectionProvider provider = getSelectionProvider();
		
		// Paste is created first because Copy and Cut take it as a constructor argument; all three
		// share the same Clipboard.
		registerSelectionListener(provider, fPasteAction = new PasteAction(view.getSite(), fClipboard));

		registerSelectionListener(provider, fCopyAction = new CopyAction(view.getSite(), fClipboard, fPasteAction));
		registerSelectionListener(provider, fCutAction = new CutAction(view.getSite(), fClipboard, fPasteAction));
		
	    registerSelectionListener(provider, fDeleteAction = new DeleteAction(view.getSite()));
	    registerSelectionListener(provider, fRemoveFromSourceAction = new RemoveFromSourceAction(view.getSite()));
		registerSelectionListener(provider, fAddToSourceAction = new AddToSourceAction(view.getSite()));
		registerSelectionListener(provider, fRenameAction = new RenameAction(view.getSite()));
	
	    // Must run after the actions are created, since the key listener calls fDeleteAction.
	    registerKeyListener(view);
	    
	}
	
	/*
	 * @see ViewsActionGroup#fillActionBars(IActionBars)
	 */
	public void fillActionBars(final IActionBars actionBars) {
		super.fillActionBars(actionBars);
		
	    actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),fDeleteAction);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),fCopyAction);
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(),fCutAction);
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(),fPasteAction);
		
		// Handlers are set both on the bars passed in and on the view site's own bars, which may
		// or may not be the same object.
		IActionBars viewActionbars = fViewPart.getViewSite().getActionBars();
		if(viewActionbars != null) {
			viewActionbars.setGlobalActionHandler(ActionFactory.DELETE.getId(),fDeleteAction);
			viewActionbars.setGlobalActionHandler(ActionFactory.COPY.getId(),fCopyAction);
			viewActionbars.setGlobalActionHandler(ActionFactory.CUT.getId(),fCutAction);
			viewActionbars.setGlobalActionHandler(ActionFactory.PASTE.getId(),fPasteAction);
		}
	}
	
	/*
	 * Method declared in ActionGroup
	 */
	public void fillContextMenu(final IMenuManager menu) {
		super.fillContextMenu(menu);
		
		appendToGroup(menu,fCutAction);	
		appendToGroup(menu,fCopyAction);	
		appendToGroup(menu,fPasteAction);
		appendToGroup(menu,fDeleteAction);
		appendToGroup(menu,fRenameAction);
		appendToGroup(menu,fAddToSourceAction);
		appendToGroup(menu,fRemoveFromSourceAction);
		
	}

	/**
	 * Define the key listener.
	 * @param partContainer The IWorkbenchPart containing the TreeViewer object.
	 */
	private void registerKeyListener(final IViewPart partContainer){
		// Only these two view types yield a viewer; for any other view fTreeViewer stays null and
		// no Delete key handling is installed.
		if(partContainer instanceof DependencyView){
			fTreeViewer  = ((DependencyView)partContainer).getViewer();
		}else
		if(partContainer instanceof StructuresView){
			fTreeViewer = ((StructuresView)partContainer).getViewer();
		}
		
		if(fTreeViewer!= null){
			fKeyListener = new KeyListener(){
				public void keyPressed(final KeyEvent event) {
			           // Only an unmodified Delete press triggers deletion; Shift+Delete, for
			           // example, has a non-zero stateMask and is ignored.
			           if (event.stateMask != SWT.NONE)
			              return;
			           if (event.character == SWT.DEL) {
			              // Both checks must pass, so the key does nothing when the current
			              // selection cannot be deleted.
			              if (fDeleteAction.isEnabled() && fDeleteAction.canOperateOn())
			                 fDeleteAction.run();
			              return;
			           }
					}
				public void keyReleased(final KeyEvent event) {
				}
			};
			fTreeViewer.getControl().addKeyListener(fKeyListener);
		}
	}
	
	public void dispose(){
        super.dispose();
		// Nulled after disposal so that a repeated dispose call does not dispose the clipboard
		// twice.
		if(fClipboard!= null){
			fClipboard.dispose();
			fClipboard = null;
		}
		
		// The control may already be disposed along with the view, in which case removing the
		// listener is skipped.
		if(fTreeViewer != null && fKeyListener != null && 
		  !(fTreeViewer.getControl().isDisposed())){
			fTreeViewer.getControl().removeKeyListener(fKeyListener);
		}
	}
}
