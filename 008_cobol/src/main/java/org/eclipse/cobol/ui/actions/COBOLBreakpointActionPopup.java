/*
 * A text-editor action that adds a line breakpoint at the first selected line of the file open in
 * the COBOL editor. update computes the 1-based line from the current selection and enables the
 * action only when no breakpoint exists there for the file's full path. run calls
 * createBreakpoint. createBreakpoint reads the line again and passes its character range, without
 * the line delimiter, to COBOLDebugUtil. The fLineNumber field carries the line between these
 * steps.
 */
package org.eclipse.cobol.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.HashMap;

import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Creates a breakpoint in the COBOL editor.
 * 
 *
 */
public class COBOLBreakpointActionPopup extends TextEditorAction {

	/**
	 * A 1-based line number, written by update and by createBreakpoint and read through
	 * getLineNumber.
	 */
	private int fLineNumber = 0;
	
	public COBOLBreakpointActionPopup(COBOLEditor editor) {
		// "AddBreakpoint." is the key prefix for the bundle entries; the label is then set again
		// from its own key.
		super(Messages.getResourceBundle(), "AddBreakpoint.", editor); //$NON-NLS-1$
		setText(Messages.getString("AddBreakpoint.label")); //$NON-NLS-1$
	}

	/*
	 * @see IAction#run()
	 */
	public void run() {
		if (getTextEditor() == null) {
			return;
		}
		createBreakpoint();	
	}		

	
	/**
	 * Returns null when there is no resource, when a breakpoint already exists on the line, when
	 * creation gives null, or after a CoreException. CharStart and CharEnd stay -1 when there is
	 * no text selection.
	 */
	protected IBreakpoint createBreakpoint() {
		int CharStart = -1;
		int CharEnd = -1;
		try{
			IBreakpoint bp;
			HashMap attributes = new HashMap(10);
			ISelectionProvider selectionProvider = getTextEditor().getSelectionProvider();
			IDocument doc = getTextEditor().getDocumentProvider().getDocument(getTextEditor().getEditorInput());	

			if (selectionProvider != null) {
				// We found a valid selection provider.
				//Get the selection.
				ISelection selection = selectionProvider.getSelection();
				if (selection != null && !selection.isEmpty() && selection instanceof ITextSelection) {
					ITextSelection textSel = (ITextSelection) selection;
					// A 0-based line index; for a selection spanning several lines, only the first
					// line is used.
					int line = textSel.getStartLine();
						try{
							CharStart = doc.getLineOffset(line);
							int length = doc.getLineLength(line);
							// Line length includes the delimiter, which is removed from the range;
							// e.g. offset 100, length 12 and a one-character delimiter give 111.
							CharEnd = CharStart + doc.getLineLength(line);
							String delimiter = doc.getLineDelimiter(line);
							if (delimiter != null)
								CharEnd = CharEnd - delimiter.length();
							fLineNumber = line + 1;
							
						}catch(BadLocationException bl_ex){
							CBDTUiPlugin.logError(bl_ex);
						}
				}
			}

			if (getResource() == null)
				return null;
			// The duplicate check and the new breakpoint both use the file's full workspace path
			// as an OS string; the cast assumes the resource is a file.
			if(!COBOLDebugUtil.lineBreakpointExists(((IFile)getResource()).getFullPath().toOSString(),getLineNumber()))
			{
				bp = COBOLDebugUtil.createLineBreakpoint(getResource(),((IFile)getResource()).getFullPath().toOSString(),getLineNumber(), CharStart, CharEnd, true, attributes);
				if(bp == null)
					return null;
				else
					return bp;
			}
			else
				return null;
		} catch(CoreException ce){
			CBDTUiPlugin.logError(ce);
		}
		return null;
	}
		
	protected int getLineNumber() {
		return fLineNumber;
	}
	protected void setLineNumber(int lineNumber) {
		this.fLineNumber = lineNumber;
	}
	
	/**
	 * Returns -1 when there is no editor or no non-empty text selection; otherwise the start line
	 * plus one, so line index 4 gives 5.
	 */
	protected int computeLineNumber() {
		// Get the underlying document
		int lineNumber = -1;
		if (getTextEditor() == null) {
			return lineNumber;
		}
		ISelectionProvider selectionProvider = getTextEditor().getSelectionProvider();
		if (selectionProvider != null) {
			// We found a valid selection provider. Now get the selection
			ISelection selection = selectionProvider.getSelection();
			if (selection != null && !selection.isEmpty() && selection instanceof ITextSelection) {
				// Good we got a text selection object. Now compute the line number
				ITextSelection textSel = (ITextSelection) selection;
				lineNumber = textSel.getStartLine() + 1;
			}
		}
		return lineNumber;
	}
	
	protected IResource getResource() {
		// The cast assumes the editor input is IAdaptable; the method returns null for inputs not
		// backed by a workspace resource.
		IAdaptable input = (IAdaptable)getTextEditor().getEditorInput();
		Object adapter = input.getAdapter(IResource.class);
		if (adapter == null) {
			return null;
		}
		return (IResource)adapter;
	}
	
	/*
	 * @see IUpdate#update()
	 */
	public void update() {
	
		// Convert the character offset of the text selection to a line number
		setLineNumber(computeLineNumber());
		// Disabling the action when a breakpoint already exists keeps run from adding a second one
		// on the same line.
		try{
			if (getResource() == null) {
				return;
			}
			if(!COBOLDebugUtil.lineBreakpointExists(((IFile)getResource()).getFullPath().toOSString(),getLineNumber()))
				setEnabled(true);
			else
				setEnabled(false);
		}catch(CoreException ce){
			CBDTUiPlugin.logError(ce);
		}
		
	}

}
