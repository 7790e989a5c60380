/*
 * Changes the text inserted when a pure insertion ends in a line delimiter in a PLUS source
 * editor. A boolean preference, read on every command, picks one of two modes. The simple mode
 * copies the current line's leading whitespace. The keyword-aware mode reads the caret's line with
 * double-quoted text and ';' remarks stripped. END, ENDCASE and CASE lines are re-indented, with
 * the next line's indent taken from a line found by scanning upward. Any other line passes its
 * indent on, plus one tab after BEGIN, CASEENTRY, IF, FOR or THEN. Results are written back into
 * the DocumentCommand's offset, length and text.
 */
package com.fenrenix.tde.plus.editor.plus;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.plus.PlusPlugin;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

@SuppressWarnings("restriction")
public class PlusAutoIndentStrategy extends DefaultIndentLineAutoEditStrategy {
	/**
	 * Together with thencount, counted up by isIf and isThen on each match, including matches made
	 * while findMatchingBstart scans upward; nothing in this class resets them.
	 */
	private int ifcount = 0;
	private int thencount = 0;
	/**
	 * Preference key looked up on every command; when true the keyword-aware path is used instead
	 * of plain whitespace copying.
	 */
	private String indentPref = "indent_between_begin_end";
	private boolean doIndent = false;

	public PlusAutoIndentStrategy() {
		super();
		OS2200CorePlugin.logger.debug("constructor");

	}

	/**
	 * Only zero-length insertions whose text ends with one of the document's legal delimiters are
	 * changed, so deletions, selection replacements and pastes not ending in a newline pass
	 * through. A BadLocationException is logged and the command keeps its original text, because
	 * each path assigns to the command only after all document reads.
	 */
	@Override
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
		try {
			doIndent = PlusPlugin.getDefault().getPreferenceStore().getBoolean(indentPref);
			if ((command.length == 0) && (command.text != null) && (endsWithDelimiter(document, command.text))) {
				if (doIndent) {
					stupidIndentAfterNewLine(document, command);
				} else {
					simpleIndentAfterNewLine(document, command);
				}
			}

		} catch (BadLocationException e) {
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
	}

	/**
	 * The END, ENDCASE and CASE checks run in that order and each returns after handling its case;
	 * only when none matches is the current line's indent copied.
	 */
	private void stupidIndentAfterNewLine(IDocument d, DocumentCommand c) throws BadLocationException {
		int theLength = d.getLength();
		if ((c.offset == -1) || (theLength == 0))
			return;

		StringBuffer theStringBuffer = new StringBuffer(c.text);

		// When the caret is at the very end and the document ends with a delimiter, stepping back
		// one reads the line above the empty last line rather than the empty line itself.
		int endOffset = (c.offset == d.getLength() ? c.offset - 1 : c.offset);
		int lastLine = d.getLineOfOffset(endOffset);

		/* Handle BLOCK ENDs */
		if (isBlockEnd(d, endOffset)) {
			processEndLine(d, endOffset, c);
			return;
		}

		/* Handle END CASE statements */
		if (isEndCaseStatement(d, endOffset)) {
			processEndCase(d, endOffset, c);
			return;
		}

		/* Handle CASE statements */
		if (isCaseStatement(d, endOffset)) {
			processCaseStatement(d, endOffset, c);
			return;
		}

		/* Handle block START and other statements */
		int aOffset = d.getLineOffset(lastLine);
		// Whitespace is measured only up to the caret, so pressing Enter inside the indent copies
		// just the part before the caret.
		int endOfWhiteSpace = findEndOfWhiteSpace(d, aOffset, c.offset);
		theStringBuffer.append(d.get(aOffset, endOfWhiteSpace - aOffset));
		// Adds one tab when the whole current line, after stripComment, opens a block; e.g. '  IF
		// X' gives the delimiter, then '  ', then a tab.
		if (isBlockStart(d, aOffset)) {
			theStringBuffer.append("\t");
		}

		c.text = theStringBuffer.toString();
	}

	/**
	 * Returns the leading whitespace of the given line (a line number); -1 yields an empty indent.
	 */
	private String getIndentOfLine(IDocument aDoc, int line) throws BadLocationException {
		if (line > -1) {
			int lineStart = aDoc.getLineOffset(line);
			// The bound stops one short of the line's end so a trailing delimiter is not counted
			// as indent.
			int endOfIndent = findEndOfWhiteSpace(aDoc, lineStart, lineStart + aDoc.getLineLength(line) - 1);
			return aDoc.get(lineStart, endOfIndent - lineStart);
		} else
			return "";
	}

	/**
	 * Unlike the END and CASE checks this accepts offset 0, so the first line can open a block.
	 * Because || stops at the first match, the ifcount and thencount side effects happen only when
	 * the earlier keywords failed.
	 */
	private boolean isBlockStart(IDocument d, int aOffset) {
		if (d.getLength() <= 0)
			return false;
		if (aOffset < 0)
			return false;

		try {
			IRegion info = d.getLineInformationOfOffset(aOffset);

			String temp = this.stripComment(d.get(info.getOffset(), info.getLength()));

			if (isBegin(temp) || isCaseentry(temp) || isIf(temp) || isFor(temp) || isThen(temp)) {
				return true;
			} else
				return false;
		} catch (BadLocationException e) {
			return false;
		}
	}

	/**
	 * Each keyword test upper-cases the line and needs the keyword alone or followed by a space:
	 * 'begin x' matches, 'BEGINNER' and 'BEGIN;' do not.
	 */
	private boolean isBegin(String s) {
		String u = s.toUpperCase();

		if (u.startsWith("BEGIN ") || (u.compareTo("BEGIN") == 0)) {
			return true;
		} else
			return false;
	}

	/**
	 * Determines if this is a CASE statement
	 * 
	 * @param s
	 * @return
	 */
	private boolean isCase(String s) {
		String u = s.toUpperCase();

		if (u.startsWith("CASE ") || (u.compareTo("CASE") == 0)) {
			return true;
		} else
			return false;
	}

	/**
	 * Determines if this is a PROCEDURE
	 * 
	 * @param s
	 * @return
	 */
	private boolean isProc(String s) {
		String u = s.toUpperCase();

		if (u.startsWith("PROCEDURE ") || (u.compareTo("PROCEDURE") == 0)) {
			return true;
		} else
			return false;
	}

	/**
	 * Determines if this is a CASEENTRY
	 * 
	 * @param s
	 * @return
	 */
	private boolean isCaseentry(String s) {
		String u = s.toUpperCase();

		if (u.startsWith("CASEENTRY ") || (u.compareTo("CASEENTRY") == 0)) {
			return true;
		} else
			return false;
	}

	/**
	 * Determines if this is a FOR statement
	 * 
	 * @param s
	 * @return
	 */
	private boolean isFor(String s) {
		String u = s.toUpperCase();

		if (u.startsWith("FOR ") || (u.compareTo("FOR") == 0)) {
			return true;
		} else
			return false;
	}

	/**
	 * Determines if this is a THEN statement
	 * 
	 * @param s
	 * @return
	 */
	private boolean isThen(String s) {
		String u = s.toUpperCase();

		// A match also counts up thencount.
		if (u.startsWith("THEN ") || (u.compareTo("THEN") == 0)) {
			thencount++;
			return true;
		} else
			return false;
	}

	/**
	 * Determines if this is an IF statement
	 * 
	 * @param s
	 * @return
	 */
	private boolean isIf(String s) {
		String u = s.toUpperCase();

		// A match also counts up ifcount.
		if (u.startsWith("IF ") || (u.compareTo("IF") == 0)) {
			ifcount++;
			return true;
		} else
			return false;
	}

	/**
	 * 'END;' is also accepted, which covers quote-free lines that stripComment returns with their
	 * semicolon kept; 'ENDCASE' does not match here.
	 */
	private boolean isEnd(String s) {
		String u = s.toUpperCase();

		if ((u.compareTo("END") == 0) || (u.compareTo("END;") == 0) || (u.startsWith("END "))) {
			return true;
		} else
			return false;
	}

	/**
	 * Same shape as isEnd, for ENDCASE lines.
	 */
	private boolean isEndCase(String s) {
		String u = s.toUpperCase();

		if ((u.compareTo("ENDCASE") == 0) || (u.compareTo("ENDCASE;") == 0) || (u.startsWith("ENDCASE "))) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns the trimmed line with double-quoted spans removed and, only when a quote was
	 * present, everything from the first remaining ';' cut. Example: 'BEGIN "note" X; rest'
	 * becomes 'BEGIN  X'.
	 */
	private String stripComment(String s) {
		String result = "";
		String temp = s.trim();
		int a = temp.indexOf('"'); // DOUBLE QUOTES IN CONTANTS AND COMMENTS ONLY

		// Quote-free lines leave here, before the ';' cut, so 'END;' comes back as 'END;'.
		if (a < 0)
			return temp; // if there is no at least one, no problem


	/* GET RID OF DOUBLE QUOTED STRINGS */
	while (true) {
		// Each pass keeps the text before the next opening quote and resumes after its closing
		// quote.
		a = temp.indexOf('"');
		if (a < 0) {
			result = result + temp;
			break;
		}

		result = result+temp.substring(0, a);
		String remainder = temp.substring(a + 1);
		a = remainder.indexOf('"');
		// An unclosed quote drops the rest of the line.
		if (a < 0)
			break;
		temp = remainder.substring(a + 1);
	} // end while

		/* REMOVE THE SINGLE LINE COMMENT */
		a = result.indexOf(';');
		if (a >= 0)
			result = result.substring(0, a);

		return result.trim();
	}

	/**
	 * True when the line holding aOffset is an END line after stripComment; an empty document,
	 * offset 0 or a location error give false.
	 */
	private boolean isBlockEnd(IDocument d, int aOffset) {
		if (d.getLength() <= 0)
			return false;
		if (aOffset <= 0)
			return false;

		try {
			IRegion info = d.getLineInformationOfOffset(aOffset);
			String lineContents = stripComment(d.get(info.getOffset(), info.getLength()));
			if (!isEnd(lineContents))
				return false;
		} catch (BadLocationException e) {
			return false;
		}

		return true;
	}

	/**
	 * Same test for ENDCASE lines, with the same offset-0 and error handling.
	 */
	private boolean isEndCaseStatement(IDocument d, int aOffset) {
		if (d.getLength() <= 0)
			return false;
		if (aOffset <= 0)
			return false;

		try {
			IRegion info = d.getLineInformationOfOffset(aOffset);
			String lineContents = stripComment(d.get(info.getOffset(), info.getLength()));
			if (!isEndCase(lineContents))
				return false;
		} catch (BadLocationException e) {
			return false;
		}

		return true;
	}

	/**
	 * Re-indents the END line to its matching BEGIN's indent and indents the new line like the
	 * nearest IF, FOR, PROCEDURE or CASE line above that BEGIN. Example: 'IF X' at column 0, then
	 * '\tBEGIN', then '\t\tEND' typed: the line becomes '\tEND' and the new line starts at column
	 * 0. With no match, or a match on the END line itself, the command keeps only the delimiter.
	 */
	private void processEndLine(IDocument d, int aOffset, DocumentCommand c) throws BadLocationException {
		int lineIndex = d.getLineOfOffset(aOffset);
		int lineOffset = d.getLineOffset(lineIndex);
		int endOfWhiteSpace = findEndOfWhiteSpace(d, lineOffset, c.offset);

		/* find the begin that presumably matches this end */
		int matchingBeginLine = findMatchingBegin(d, lineIndex, c.offset, 0);
		if (matchingBeginLine != -1) {
			if (matchingBeginLine != lineIndex) {
				int matchingBstartLine = findMatchingBstart(d, matchingBeginLine, lineOffset, 0);
				String beginIndent = getIndentOfLine(d, matchingBeginLine);
				String start = getIndentOfLine(d, matchingBstartLine);

				StringBuffer temp = new StringBuffer(beginIndent);
				// Keeps the END line's text from its first non-blank up to the caret; text after
				// the caret stays in the document after the insertion.
				temp.append(d.get(endOfWhiteSpace, c.offset - endOfWhiteSpace));
				temp.append(c.text);
				temp.append(start);

				// Length must be taken from the caret offset before c.offset is moved back to the
				// line start.
				c.length = c.offset - lineOffset;
				c.offset = lineOffset;
				c.text = temp.toString();

				return;
			}
		}
		return;
	}

	private void processEndCase(IDocument d, int aOffset, DocumentCommand c) throws BadLocationException {
		int lineIndex = d.getLineOfOffset(aOffset);
		int lineOffset = d.getLineOffset(lineIndex);
		int endOfWhiteSpace = findEndOfWhiteSpace(d, lineOffset, c.offset);

		/* find the CASEENTRY that presumably matches this ENDCASE */
		int matchingBeginLine = findMatchingCaseEntry(d, lineIndex, c.offset, 0);
		if (matchingBeginLine != -1) {
			if (matchingBeginLine != lineIndex) {
				String beginIndent = getIndentOfLine(d, matchingBeginLine);
				StringBuffer temp = new StringBuffer(beginIndent);
				temp.append(d.get(endOfWhiteSpace, c.offset - endOfWhiteSpace));
				temp.append(c.text);
				temp.append(beginIndent);
				c.length = c.offset - lineOffset;
				c.offset = lineOffset;
				c.text = temp.toString();

				return;
			}
		}

		return;
	}

	/**
	 * Puts the CASE line one tab deeper than the nearest CASEENTRY above and the new line two tabs
	 * deeper; a CASEENTRY at '\t' gives '\t\tCASE ...' and then '\t\t\t'.
	 */
	private void processCaseStatement(IDocument d, int aOffset, DocumentCommand c) throws BadLocationException {
		int lineIndex = d.getLineOfOffset(aOffset);
		int lineOffset = d.getLineOffset(lineIndex);
		int endOfWhiteSpace = findEndOfWhiteSpace(d, lineOffset, c.offset);

		/* find the CASEENTRY that presumably matches this CASE */
		int matchingCaseEntryLine = findMatchingCaseEntry(d, lineIndex, c.offset, 0);
		if (matchingCaseEntryLine != -1) {
			if (matchingCaseEntryLine != lineIndex) {
				String beginIndent = "\t" + getIndentOfLine(d, matchingCaseEntryLine);
				StringBuffer temp = new StringBuffer(beginIndent);
				temp.append(d.get(endOfWhiteSpace, c.offset - endOfWhiteSpace));
				temp.append(c.text);
				beginIndent = beginIndent + "\t";
				temp.append(beginIndent);
				c.length = c.offset - lineOffset;
				c.offset = lineOffset;
				c.text = temp.toString();

				return;
			}
		}

		return;
	}

	private int findMatchingBegin(IDocument aDoc, int startLine, int startOffset, int ignoresToRemove) throws BadLocationException {
		int numberOfBlocksToClose = getBeginCount(aDoc, aDoc.getLineOffset(startLine), startOffset, false);
		numberOfBlocksToClose -= ignoresToRemove;

		int currentLine = startLine;
		int currentOffset = 0;

		while (numberOfBlocksToClose < 0) {
			currentLine--;
			if (currentLine < 0)
				return -1;

			/*
			 * The number of blocks to close updates as we move up
			 */
			currentOffset = aDoc.getLineOffset(currentLine);
			int endOfSearch = currentOffset + aDoc.getLineLength(currentLine) - 1;
			numberOfBlocksToClose += getBeginCount(aDoc, currentOffset, endOfSearch, false);
		}
		return currentLine;
	}

	/**
	 * Returns the nearest line above startLine starting with IF, FOR, PROCEDURE or CASE, or 0 when
	 * the scan reaches the top; matching IF here also counts up ifcount.
	 */
	private int findMatchingBstart(IDocument aDoc, int startLine, int startOffset, int ignoresToRemove) throws BadLocationException {
		int currentLine = startLine;
		int currentOffset = 0;

		while (currentLine > 0) {
			currentLine--;
			currentOffset = aDoc.getLineOffset(currentLine);
			int endOfSearch = currentOffset + aDoc.getLineLength(currentLine) - 1;
			String line = stripComment(aDoc.get(currentOffset, aDoc.getLineLength(currentLine)));
			if (isIf(line) || isFor(line) || isProc(line) || isCase(line))
				return currentLine;
		}
		return currentLine;
	}

	private int findMatchingCaseEntry(IDocument aDoc, int startLine, int startOffset, int ignoresToRemove) throws BadLocationException {
		int currentLine = startLine;
		int currentOffset = 0;

		while (currentLine > 0) {
			currentLine--;
			currentOffset = aDoc.getLineOffset(currentLine);
			int endOfSearch = currentOffset + aDoc.getLineLength(currentLine) - 1;
			String line = stripComment(aDoc.get(currentOffset, aDoc.getLineLength(currentLine)));
			if (isCaseentry(line))
				return currentLine;
		}
		return currentLine;
	}

	/**
	 * Net BEGIN minus END lines from startOffset's line through endOffset's line, e.g. 'BEGIN',
	 * 'X', 'END', 'END' gives -1. An END is subtracted only while isLastLine is false, and a BEGIN
	 * sets it false; a location error makes the whole count 0.
	 */
	private int getBeginCount(IDocument aDoc, int startOffset, int endOffset, boolean isLastLine) {
		int result = 0;

		try {
			int currentLine = aDoc.getLineOfOffset(startOffset);
			int endLine = aDoc.getLineOfOffset(endOffset);

			while (currentLine <= endLine) {
				int lineStart = aDoc.getLineOffset(currentLine);
				if (isTrueBegin(aDoc, lineStart)) {
					result++;
					isLastLine = false;
				}
				if ((isBlockEnd(aDoc, lineStart)) && (!isLastLine)) {
					result--;
				}
				currentLine++;
			}
		} catch (BadLocationException e) {
			return 0;
		}

		return result;
	}

	/**
	 * Offset 0 returns false, so a BEGIN at the document's first character is never counted in the
	 * balance.
	 */
	private boolean isTrueBegin(IDocument d, int aOffset) {
		if (d.getLength() <= 0)
			return false;

		if (aOffset <= 0)
			return false;

		try {
			IRegion info = d.getLineInformationOfOffset(aOffset);
			String lineContents = stripComment(d.get(info.getOffset(), info.getLength()));
			if (!isBegin(lineContents))
				return false;
		} catch (BadLocationException e) {
			return false;
		}

		return true;
	}

	/**
	 * Matches CASE lines but not CASEENTRY, since isCase needs a space or the line end right after
	 * CASE.
	 */
	private boolean isCaseStatement(IDocument d, int aOffset) {
		if (d.getLength() <= 0)
			return false;

		if (aOffset <= 0)
			return false;

		try {
			IRegion info = d.getLineInformationOfOffset(aOffset);
			String lineContents = stripComment(d.get(info.getOffset(), info.getLength()));
			if (!isCase(lineContents))
				return false;
		} catch (BadLocationException e) {
			return false;
		}

		return true;
	}

	private boolean endsWithDelimiter(IDocument d, String txt) {
		String[] delimiters = d.getLegalLineDelimiters();

		if (delimiters != null)
			return TextUtilities.endsWith(delimiters, txt) > -1;

		return false;
	}

	/**
	 * Copies the leading whitespace of the current line after the new line.
	 * 
	 * @param d
	 * @param c
	 */
	private void simpleIndentAfterNewLine(IDocument d, DocumentCommand c) {

		if (c.offset == -1 || d.getLength() == 0)
			return;

		try {
			// Same end-of-document step back and caret-bounded whitespace as the keyword-aware
			// path; a location error here is swallowed and the text stays as it was.
			int p = (c.offset == d.getLength() ? c.offset - 1 : c.offset);
			IRegion info = d.getLineInformationOfOffset(p);
			int start = info.getOffset();
			int end = findEndOfWhiteSpace(d, start, c.offset);

			StringBuffer buf = new StringBuffer(c.text);
			if (end > start) {
				buf.append(d.get(start, end - start));
			}

			c.text = buf.toString();
		} catch (BadLocationException excp) {
			/*
			 * Do nothing
			 */
		}

	}
}
