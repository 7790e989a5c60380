package org.eclipse.cobol.ui.editor;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * The COBOL source editor.
 */
public class COBOLEditor extends TextEditor {

	/**
	 * Replaces the selection, or inserts at the caret, with the text, and reveals it.
	 */
	public void pasteIntoEditor(String text) {
		ITextSelection selection = (ITextSelection) getSelectionProvider().getSelection();
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		try {
			document.replace(selection.getOffset(), selection.getLength(), text);
			selectAndReveal(selection.getOffset(), text.length());
		} catch (BadLocationException e) {
			CBDTUiPlugin.logError(e);
		}
	}
}
