/*
 * Hands out numbered LineWrapper objects one at a time from either a BufferedReader or a JFace
 * IDocument, whichever the constructor receives; with any other source getNextLine always returns
 * null. lineCount starts at -1 and goes up before each line is returned, so the first line is
 * numbered 0 unless setLineCount moved it. Document lines keep their delimiter, while reader lines
 * do not. A read error or the end of input gives null.
 */
package org.eclipse.cobol.ui.common;

import java.io.BufferedReader;
import java.io.IOException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Used to read a line contents in Line Wrapper
 * 
 */

public class LineReader {

	BufferedReader fBufferedReader = null;

	IDocument fDocument = null;

	int lineCount = -1;

	public LineReader(Object source) {
		if (source instanceof BufferedReader) {
			fBufferedReader = (BufferedReader) source;
		}
		else if (source instanceof IDocument) {
			fDocument = (IDocument) source;
		}
	}

	public void setLineCount(int lineNo) {
		this.lineCount = lineNo;
	}

	public LineWrapper getNextLine() {

		LineWrapper line = null;
		if (fBufferedReader != null) {
			try {
				String contents = fBufferedReader.readLine();
				if (contents != null) {
					lineCount++;
					line = new LineWrapper(contents, lineCount);
				}
				else {
					line = null;
				}
			}
			catch (IOException e) {
				line = null;
			}
		}
		else if (fDocument != null) {
			try {
				// Stops after the last line index, which is one less than the number of lines.
				if (lineCount < (fDocument.getNumberOfLines() - 1)) {
					lineCount++;
					int offset = fDocument.getLineOffset(lineCount);
					int length = fDocument.getLineLength(lineCount);
					String contents = fDocument.get(offset, length);
					line = new LineWrapper(contents, lineCount);
				}
				else {
					line = null;
				}
			}
			catch (BadLocationException e) {
				line = null;
			}
		} else {
			line = null;
		}
		return line;
	}

	public int getCurrentLineNumber() {
		return lineCount;
	}

	public void dispose() {
		if (fBufferedReader != null) {
			try {
				fBufferedReader.close();
			}
			catch (IOException e) {
			}
		}
		fDocument = null;
	}
}
