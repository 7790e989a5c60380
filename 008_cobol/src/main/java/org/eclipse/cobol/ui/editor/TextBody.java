package org.eclipse.cobol.ui.editor;

import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;

/**
 * The text listener COBOLSourceViewer adds while update tagging is on. The tag itself is put into
 * columns 1-6 by COBOLSourceViewer.AutoTag as each edit is made; this listener has nothing more
 * to do.
 */
class TextBody implements ITextListener {

	TextBody(COBOLSourceViewer viewer) {
	}

	public void textChanged(TextEvent event) {
	}
}
