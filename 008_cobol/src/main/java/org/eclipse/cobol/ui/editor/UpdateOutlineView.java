package org.eclipse.cobol.ui.editor;

import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.cobol.ui.views.outlineview.COBOLContentOutlinePage;
import org.eclipse.cobol.ui.views.outlineview.Element;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Update the CoboL Outline View based on user text editor cursor
 *
 */

public class UpdateOutlineView {
	
	/**
	 * Default constructor
	 */
	public UpdateOutlineView(){
		
	}
	/**
	 * Method outLineViewUpdated updates the current element to user selection
	 * @param selectionProvider
	 * @param sourceViewer 
	 * @param fPage
	 * @throws BadLocationException 
	 */
	public void outLineViewUpdated(ISelectionProvider selectionProvider,
			ISourceViewer sourceViewer, COBOLContentOutlinePage fPage) throws BadLocationException {
		
		//Gets the user selection 
		ITextSelection editorSelection = (ITextSelection) selectionProvider.getSelection();
		
		// A null selection leaves the outline as it is; the cast above has already run, so a
		// non-text selection would fail there first.
		if (editorSelection == null) {
			return;
		}
		
		//Gets the offset for the user selection
		int  seletedCusrorPositionOffset= editorSelection.getOffset();
		// Offset 0, the start of the document, never updates the outline, so a caret at the very
		// start leaves the previous outline selection unchanged.
		if(seletedCusrorPositionOffset !=0){
		  //Gets the line number for the user selection
		  int currentLineNumber = sourceViewer.getDocument().getLineOfOffset(seletedCusrorPositionOffset);
		  // The line number is zero-based, as returned by the JFace document.
		  OS2200CorePlugin.logger.debug("Selected Line number " + currentLineNumber); //$NON-NLS-1$
		  //Gets the element at the current selection 
		  Element element = fPage.getCOBOLParser().getElementAtPostion(currentLineNumber,sourceViewer);
		
		  // Lines that map to no outline element leave the outline selection untouched instead of
		  // clearing it.
		  if (element != null) {
				//Sets the selection
				final StructuredSelection selection = new StructuredSelection(element);
				OS2200CorePlugin.logger.debug("Element selected in Outline " + element);  //$NON-NLS-1$
				//set the user selection
				fPage.getViewer().setSelection(selection,true);
		  }
	   }
		
	}
}
