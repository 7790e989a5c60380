package org.eclipse.cobol.ui.fixedformat;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.cobol.ui.common.COBOLSequenceNumberHandler;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * The sequence number area (columns 1-6) of the document in a COBOL editor, read again after
 * each change of the document.
 */
public class COBOLSequenceNumberArea implements IDocumentListener {

	/**
	 * Six columns plus one separator.
	 */
	private static final int ENTRY_LENGTH = 7;

	private IDocument fDocument;

	private COBOLSequenceNumberHandler fHandler;

	public void setDocument(IDocument document) {
		if (fDocument != null)
			fDocument.removeDocumentListener(this);
		fDocument = document;
		// The cached parse is dropped, so the next query reads the new document.
		fHandler = null;
		if (document != null)
			document.addDocumentListener(this);
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
	}

	public void documentChanged(DocumentEvent event) {
		// Parsing waits until a query asks for it, so typing does not trigger a parse on every
		// change.
		fHandler = null;
	}

	private COBOLSequenceNumberHandler getHandler() {
		if (fHandler == null) {
			fHandler = new COBOLSequenceNumberHandler();
			// Without a document, empty text is parsed.
			String text = fDocument == null ? "" : fDocument.get(); //$NON-NLS-1$
			fHandler.parseFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8"); //$NON-NLS-1$
		}
		return fHandler;
	}

	/**
	 * True when the sequence numbers are not numeric or do not increase.
	 */
	public boolean isPatternB() {
		return getHandler().isPatternB();
	}

	/**
	 * The columns 1-6 of each line, each followed by one separator; empty when no line has
	 * anything there.
	 */
	public StringBuffer getSequenceNumbersBuffer() {
		StringBuffer buffer = getHandler().getSequenceNumberBuffer();
		// A buffer of blanks counts as empty, so the first and last numbers come back as "".
		return buffer.toString().trim().length() == 0 ? new StringBuffer() : buffer;
	}

	public String getFirstSequenceNumber() {
		StringBuffer buffer = getSequenceNumbersBuffer();
		// The first six characters are columns 1 to 6 of the first line.
		return buffer.length() == 0 ? "" : buffer.substring(0, ENTRY_LENGTH - 1); //$NON-NLS-1$
	}

	public String getLastSequenceNumber() {
		StringBuffer buffer = getSequenceNumbersBuffer();
		int last = (buffer.length() / ENTRY_LENGTH) * ENTRY_LENGTH;
		return buffer.length() == 0 ? "" : buffer.substring(last, last + ENTRY_LENGTH - 1); //$NON-NLS-1$
	}
}
