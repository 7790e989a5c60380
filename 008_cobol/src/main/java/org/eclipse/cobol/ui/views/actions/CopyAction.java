/*
 * Copies selected files, folders and projects to the system clipboard as file paths and tells a
 * paste action what was copied. Enablement is recomputed from isValid on every query and on every
 * selection change. copyItems keeps the last copied elements in a field so their copy flag can be
 * cleared on the next copy before the new elements are flagged.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;

import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IWorkbenchSite;

public class CopyAction extends SelectionAction{

	// The clipboard
	private Clipboard fClipboard = null;
	// action used to update paste
	private PasteAction fPasteAction = null;
	// the copied resources
	private TreeElement[] copiedElements = null;

	/**
	 * Constructor for CopyAction.
	 * @param site
	 */
	public CopyAction(IWorkbenchSite site, Clipboard c, PasteAction pa){
		super(site, Messages.getString("CopyFile"));
		this.fClipboard = c;
		this.fPasteAction = pa;
	}

	/*
	 * 
	 * @see Action#isEnabled()
	 */
	public boolean isEnabled(){
		// Recomputed on each query instead of returning the stored enabled state, so the result
		// stays current even between selection events.
		return isValid();
	}
	
	protected void selectionChanged(ISelection selection) {
		setEnabled(isValid());
	}

	protected void run(TreeElement[] elements){
		copyItems(elements);
	}

	protected void run(ISelection selection){
	}

	protected void run(ITextSelection selection){
	}

	/**
	 * Valid when all selected elements are copyable and share the same parent.
	 */
	public boolean isValid(){
		TreeElement []selectedElements = getSelectedElements();
		boolean set = false;
		if(selectedElements != null && selectedElements.length > 0){
			for(int i=0, len=selectedElements.length; i<len ; i++){
				if(isSourceFile(selectedElements[i]) 
				||	isOtherFile(selectedElements[i])
				|| isOtherSubFolder(selectedElements[i])
				|| isProject(selectedElements[i])){
					set = true;
				}
				else{
					set = false;
					break;
				}
				
			}
					
			// The parent check runs only when every element passed the type check. A single
			// element skips the loop and stays valid, while files under two different folders
			// return false.
			if(set){
				TreeElement pe = selectedElements[0].getParent();
		            for(int i = 1, len=selectedElements.length; i<len ; i++){
				if(!pe.equals(selectedElements[i].getParent())){
					set = false;
					break;
				}
				else{
					set = true;
				}

		                }
		    }
			
	}
		else{
			return false;
	}
		return set;
	}

	/**
	 * Copies the itemsToCopy.
	 */
	private void copyItems(TreeElement[] elements){
		// Flags of the previous copy are cleared first, even when the new input is null or empty
		// and nothing else happens.
		if(copiedElements != null){
			// clear the copied flag of the resources
				setCopyFlag(copiedElements, false);
			}
		Object resource = null;
		if(elements != null && elements.length == 0)
			return;
		// null
			if(elements == null)
				return;
		copiedElements = elements;
		TreeElement te = null;
		ArrayList<String> list = new ArrayList<String>(10);
		ArrayList<TreeElement> el = new ArrayList<TreeElement>(10);
		int length = copiedElements.length;
		// Elements of other kinds, or whose resource adapter is null or not a file, folder or
		// project, are dropped from both the path list and the element list.
		for(int i = 0; i < length; i++){
			te = copiedElements[i];
			if((   isProject(te)
				|| isSourceFile(te)
				|| isOtherFile(te)
				|| isOtherSubFolder(te))
				&&
				te.getAdapter(IResource.class) != null){
				resource = te.getAdapter(IResource.class);
				if(resource instanceof IFile){
					list.add(((IFile)resource).getLocation().toOSString());
					el.add(te);
		}
				else if(resource instanceof IFolder){
					list.add(((IFolder)resource).getLocation().toOSString());
					el.add(te);
	}
				else if(resource instanceof IProject){
					list.add(((IProject)resource).getLocation().toOSString());
					el.add(te);
}
			}
		}
		// set the clipboard
		fClipboard.setContents(
			// set the file
			new Object[]{ list.toArray(new String[list.size()])}, 
			// set the transfer
			new Transfer[]{ FileTransfer.getInstance()});
		// Replacing the field with only the elements that were placed keeps the flags and the
		// paste action in step with what the clipboard holds.
		copiedElements = el.toArray(new TreeElement[el.size()]);
		// set the copy flag of the resources
		setCopyFlag(copiedElements, true);
		// let the paste action know about the copied resources
		fPasteAction.update(copiedElements);
	}

	/**
	 * Sets or reset the copy flag of the resources.
	 */
	private void setCopyFlag(TreeElement[] re, boolean set){
		ViewsActionUtil.setCopyFlag(re, set);
	}
}
