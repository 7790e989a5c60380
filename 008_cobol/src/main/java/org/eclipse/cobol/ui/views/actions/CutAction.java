/*
 * Cut action that stores the clipboard and paste action it is given, yet reports itself disabled
 * and invalid and has empty run methods.
 */
package org.eclipse.cobol.ui.views.actions;

import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Cut action; always disabled.
 */
public class CutAction extends SelectionAction
{
	private Clipboard fClipboard = null;
	private PasteAction fPasteAction = null;

	/**
	 * Constructor for CutAction.
	 * @param site
	 */
	public CutAction(IWorkbenchSite site, Clipboard clipboard, PasteAction pasteAction){
		// The label is literal text here, not a message lookup like the other actions use.
		super(site, "Cut");
		this.fClipboard = clipboard;
		this.fPasteAction = pasteAction;
	}

	/*
	 * 
	 * @see Action#isEnabled()
	 */
	public boolean isEnabled()	{
		return false;
	}

	protected void selectionChanged(ISelection sel){
	}

	protected void run(TreeElement[] resources){
	}

	protected void run(ISelection sel){
	}

	protected void run(ITextSelection sel){
	}

	public boolean isValid(){
		return false;
	}

}
