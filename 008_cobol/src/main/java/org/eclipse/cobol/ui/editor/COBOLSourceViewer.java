/*
 * Displays COBOL source, skips presentation updates when memory runs low, and selects whole COBOL
 * words (letters, digits, hyphens) on double-click. Each document command passes first through the
 * inherited customizing and then through the registered ITextConverter objects in order. AutoTag
 * writes the "Tag-1-6" preference into columns 1–6 of edited and new lines and moves edits out of
 * that area. TabConverter expands tab characters to column tab stops taken from preferences.
 * Callers set the undoing flag through setUndoing, and AutoTag reads it to leave commands
 * untouched.
 */
package org.eclipse.cobol.ui.editor;

import com.fenrenix.os2200.util.MemChecker;
import com.fenrenix.tde.core.EditorSourceViewer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

public class COBOLSourceViewer extends EditorSourceViewer {

	/**
	 * Read by AutoTag; while true, commands pass through without tagging.
	 */
	private boolean undoing = false;
	/**
	 * List of ITextConverters
	 */
	private List fTextConverters;
	private TextBody fTextBody;

	public COBOLSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean showAnnnotationOverview, int styles) {
		super(parent, ruler, overviewRuler, showAnnnotationOverview, styles);
	}
	
	
	public void changeTextPresentation(TextPresentation presentation, boolean controlRedraw) {
		// When the memory check fails, the presentation change is dropped and only a trace message
		// is logged, so styling may be left stale.
		if (MemChecker.getInstance().hasEnoughMemory(false, true)) {			
			super.changeTextPresentation(presentation, controlRedraw);
		} else {
			CBDTUiPlugin.logTraceMessage("Not enough memory to changeTextPresentation in COBOLEditor.");//$NON-NLS-1$
			return;
		}
	}
	
	public void configure(SourceViewerConfiguration configuration) {
		super.configure(configuration);
		String[] partitions = configuration.getConfiguredContentTypes(this);
		IDocument document = null;
		
		// This viewer becomes the double-click strategy for every configured content type, so
		// doubleClicked handles all partitions.
		for (int i= 0; i < partitions.length; i++)
		{
			setTextDoubleClickStrategy(this, partitions[i]);
		}
	}
	

	/**
	 * Creates a plain StyledText widget.
	 * 
	 * @param parent the control's parent
	 * @param styles a bit set of SWT style widget style constants
	 */
	protected StyledText createTextWidget(Composite parent, int styles) {
	    return new StyledText(parent, styles);
	}
	
	protected void handleDispose() {
		super.handleDispose();
	}
 
	protected void customizeDocumentCommand(DocumentCommand command) {
		super.customizeDocumentCommand(command);
		// let each registered converter adjust the command
		if (fTextConverters != null) {
			Iterator i = fTextConverters.iterator();
			while (i.hasNext())
				((ITextConverter)i.next()).customizeDocumentCommand(getDocument(), command);
		}
	}
	  
	public void doubleClicked(ITextViewer txtViewer) {
		int lv_offset = 0;
		Point currentPos = getSelectedRange();
		IDocument document = getDocument();
		String text = document.get();
		int len = document.getLength();
		char currentChar;
		try {
			// With the caret at the document end there is no character to read, so nothing is
			// selected.
			if (currentPos.x == len) {
				return;
			}
			currentChar = document.getChar(currentPos.x);
			if (!(Character.isLetterOrDigit(currentChar) || currentChar == '-'))
				return;
			
			int endPt;
			// endPt finishes at the first non-word character or at len, an exclusive end.
			for (endPt = currentPos.x+1; endPt < len; endPt++) {
				currentChar = document.getChar(endPt);
				if (Character.isLetterOrDigit(currentChar) || currentChar == '-')
					continue;
				else 
					break;
			}
			int startWord;
			// Scans backward to the first non-word character; if the word starts at offset 0 the
			// loop ends at -1 and startPt becomes 0. Example: in "MOVE WS-A TO" with the caret at
			// 7, endPt stops at 9 and startWord at 4, so "WS-A" (5, length 4) is selected.
			for (startWord = currentPos.x; startWord >= lv_offset; startWord--) {
				currentChar = document.getChar(startWord);
				if (Character.isLetterOrDigit(currentChar) || currentChar == '-')
					continue;
				else 
					break;
			}	
			int startPt = startWord+1;
			int lenWord = endPt - startPt;
			setSelectedRange(startPt, lenWord);
		}catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	/**
	 *  Adds an ITextConverter unless it is already registered. An {@link AutoTag}
	 *  converter is bound to this viewer.
	 */
	public void addTextConverter(ITextConverter tc) {
		// AutoTag needs this back-reference to read the undoing flag before its
		// customizeDocumentCommand runs.
		if (tc != null && tc instanceof AutoTag) {
			((AutoTag)tc).setSourceViewer(this);
		}
		// The list is created on first use; a converter already present by equals is not added
		// again.
		if (fTextConverters == null) {
			fTextConverters= new ArrayList(1);
			fTextConverters.add(tc);
		} else {
			if (!fTextConverters.contains(tc))
				fTextConverters.add(tc);
		}
	}
	
	public void removeTextConverter(ITextConverter tc) {
		if (fTextConverters != null) {
			fTextConverters.remove(tc);
			// Setting the list back to null when it is empty makes customizeDocumentCommand skip
			// the converter loop.
			if (fTextConverters.size() == 0)
				fTextConverters= null;
		}
	}
	
	public void addTagListener() {
		// Only the most recently created TextBody is kept for removeTagListener.
		fTextBody = new TextBody(this);
		addTextListener(fTextBody);
	}

	public void removeTagListener() {

		if (null != fTextBody)
			removeTextListener(fTextBody);
		fTextBody = null;
	}

	public void setText(String text){
		IDocument doc = getDocument();
		doc.set(text);
	}
	
	public void setUndoing (boolean v) {
		undoing = v;
	}
	
	public boolean getUndoing() {
		return undoing;
	}
	
	/**
	 * Implementations adjust the command's fields in place before the document applies it.
	 */
	interface ITextConverter {
		void customizeDocumentCommand(IDocument document, DocumentCommand command);	
	}
	
	// puts the tag for columns 1-6 in front of edited lines
	static class AutoTag implements ITextConverter {
		String tagPrefix;
		COBOLSourceViewer sourceViewer;
		int startReplace;
		int endReplace;

		public AutoTag() {
			tagPrefix = CBDTUiPlugin.getDefault().getPreferenceStore().getString("Tag-1-6"); //$NON-NLS-1$
			// pad the tag with blanks to exactly 6 characters
			if (tagPrefix.trim().length() > 0) {
				// Example: "AB" becomes "AB" plus four blanks, and "ABCDEFGH" becomes "ABCDEF".
				tagPrefix = (tagPrefix + "      ").substring(0, 6); //$NON-NLS-1$
			}
		}

		/**
		 * True only for a newline followed by nothing but spaces, such as an Enter with
		 * auto-indent: "\n    " passes, "\n  X" fails.
		 */
		boolean lfWithBlanks(String s) {
			if (!s.startsWith("\n")) { //$NON-NLS-1$
				return false;
			}
			s = s.substring(1);
			if (s.trim().length() > 7) {
				return false;
			}
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) != ' ') {
					return false;
				}
			}
			return true;
		}

		public void customizeDocumentCommand(IDocument d, DocumentCommand command) {
			// When memory is low, commands are applied untouched.
			if (!MemChecker.getInstance().hasEnoughMemory(false, false)) {
				return;
			}

			try {
				tagPrefix = CBDTUiPlugin.getDefault().getPreferenceStore().getString("Tag-1-6"); //$NON-NLS-1$
				// The tag is re-read on every command, so preference changes apply at once; an
				// empty tag or an undo in progress leaves the command alone.
				if (tagPrefix.length() <= 0 || (sourceViewer.getUndoing()) )
					return;
				tagPrefix = (tagPrefix + "      ").substring(0, 6); //$NON-NLS-1$
				String docText = d.get();
				IRegion region = d.getLineInformationOfOffset(command.offset);
				int firstLine = sourceViewer.getTopIndex();
				String text = command.text;
				int start = region.getOffset();
				int length = region.getLength();
				int docOffset = command.offset;
				// Caret column before any shift, used later to size indentation.
				int startExpectedCursPos = docOffset - start;

				// Deleting the whole document (empty text whose length equals the document length)
				// is passed through as it is.
				if (!checkDeleteAll(command, d)) {
					// Edits inside columns 1–6 move to column 7 (offset start+6). The exception is
					// a newline-only or multi-line insert at line start. Example: typing X at
					// column 3 inserts it after the tag. command.length is not adjusted.
					if ((docOffset - start) < 6) {

						if (start == docOffset) {
							if (text.equals("")) { //$NON-NLS-1$
								command.offset = start + 6;
								docOffset = command.offset;
							}

							if (lfWithBlanks(text) || multiLine(text)) {

							} else {
								command.offset = start + 6;
								docOffset = command.offset;
							}

						} else {
							command.offset = start + 6;
							docOffset = command.offset;
						}
					}
					// Computed after the shift, so a moved edit never counts as being at the line
					// start.
					boolean isBeginLine = (start == docOffset);
					boolean isAtLineEnd = (docOffset == (start + length));

					int ctoldtxtlen = command.getCommandCount();
					if (lfWithBlanks(command.text)) {

						// The new line's indentation follows the current line's first non-blank at
						// or after index 7. Example: for "000100    MOVE", tab is 10 and spaces is
						// 4, so the caret lands under M.
						int tab = findCurrentLineTab(region, docText);
						int spaces = tab - 6;
						// If the caret was left of that indentation, the padding stops at the
						// caret column; a negative count gives no blanks.
						if (startExpectedCursPos < tab)
							spaces = startExpectedCursPos - 6;
						String blanks = getPaddingBlanks(spaces);

						// At line start, a tagged blank line is inserted above, pushing the
						// current line down.
						if (isBeginLine) {
							command.text = tagPrefix + " \n"; //$NON-NLS-1$
							return;
						}

						if (isAtLineEnd) {
							command.text = "\n" + tagPrefix + blanks; //$NON-NLS-1$
							return;
						}
						// For a split in mid-line, the current line's first six characters are
						// overwritten in the document before the command is applied.
						updateRegion(region, d);

						if (command.text.length() == 7) {
							command.text = "\n" + tagPrefix + blanks; //$NON-NLS-1$
							return;
						} else {
							command.text = "\n" + tagPrefix + blanks; //$NON-NLS-1$							
							return;
						}

					} else {
						// Typing without a newline only re-tags the edited line; the command text
						// is kept.
						if (command.text.indexOf("\n", 0) < 0) //$NON-NLS-1$
						{
							updateRegion(region, d);
							return;
						} else {
							String ac = ""; //$NON-NLS-1$
							String key = command.text;
							int newlineIndex = 0;

							// For a multi-line paste, the current line is tagged unless the paste
							// is at line start or begins with a newline at line end.
							if (!(isBeginLine || (key.startsWith("\n") && isAtLineEnd))) { //$NON-NLS-1$
								updateRegion(region, d);
							}

							boolean firstTime = true;
							boolean previous = false;

							int prev = newlineIndex;
							int keylen = key.length();

							// Rebuilds the text piece by piece, each piece ending at a newline.
							// After a newline that is not the last character, the tag is appended
							// and the next six source characters are skipped. Example:
							// "X\n123456MOVE A." becomes "X\n" + tag + "MOVE A.".
							while (newlineIndex >= 0) {

								newlineIndex = key.indexOf("\n", prev); //$NON-NLS-1$
								if (newlineIndex >= 0) {
									int len = newlineIndex;
									String sub = key.substring(prev, len + 1);

									// A piece under seven characters becomes the bare tag and
									// newline when it is not the first piece or the paste starts a
									// line, and no tag was just appended; a longer first piece at
									// line start keeps its text after column 6.
									if (sub.length() < 7 && ((!firstTime) || isBeginLine) && (!previous)) {
										sub = tagPrefix + "\n"; //$NON-NLS-1$
									} else if (firstTime && isBeginLine) {
										if (sub.length() > 6) {
											sub = tagPrefix + sub.substring(6);
										} else {
											sub = tagPrefix + "\n"; //$NON-NLS-1$
										}
									}
									firstTime = false;
									previous = false;
									ac += sub;

									if (!(newlineIndex == key.length() - 1 && key.charAt(newlineIndex) == '\n')) {
										previous = true;
										ac += tagPrefix;
									}

									if ((newlineIndex + 7) < keylen) {
										prev = newlineIndex + 7;
										newlineIndex = prev;

									} else {
										newlineIndex = -1;
									}
								} else if (key.length() > prev) {
									ac += key.substring(prev);
								}
							}
							command.text = ac;
							// Six document characters at the insert offset are removed directly,
							// before the command is applied.
							if (ac.endsWith(tagPrefix)) {
								d.replace(command.offset, 6, ""); //$NON-NLS-1$
							}

						}
					}
				} else
					return;
			} catch (BadLocationException e) {
				// The failure is only printed; the command may already be partly changed.
				System.out.println("err getting line region " + e.getMessage()); //$NON-NLS-1$

			}

		}

		/**
		 * Returns the 0-based index of the first non-blank from index 7 onward, or the line length
		 * if the rest is blank; lines of seven characters or fewer give 7.
		 */
		private int findCurrentLineTab(IRegion region, String docText) {
			final int TAB_WIDTH = 8;

			int col = 7;
			int lineOffset = region.getOffset();
			int lineLength = region.getLength();
			int pos = lineOffset + col;
			int nblanks = 0;

			for (int i = pos; i < lineOffset + lineLength; i++) {
				char c = docText.charAt(i);
				if (c != ' ') {
					return nblanks + col;
				} else {
					nblanks++;
				}
			}
			return nblanks + col;		
		}

		/**
		 * Zero or a negative count gives an empty string.
		 */
		String getPaddingBlanks(int col) {

			String blanks = ""; //$NON-NLS-1$
			for (int i = 0; i < col; i++) {
				blanks += " "; //$NON-NLS-1$
			}
			return blanks;
		}

		/**
		 * True only for an empty replacement that spans the full document length.
		 */
		private boolean checkDeleteAll(DocumentCommand command, IDocument document) {

			if (command.text.equals("") && command.length == document.getLength()) //$NON-NLS-1$
				return true;
			return false;
		}

		/**
		 * Any text containing a newline returns true, because a found index is always below the
		 * length.
		 */
		boolean multiLine(String text) {
			int len = text.length();
			int next = text.indexOf("\n"); //$NON-NLS-1$
			if (next >= 0) {
				if (len > next)
					return true;
				if (next > 7)
					return true;
			}

			return false;
		}

		/**
		 * Lines longer than six characters get their first six replaced by the tag; shorter lines
		 * are replaced entirely, so "AB" becomes just the tag.
		 */
		void updateRegion(IRegion region, IDocument d) {
			try {
				if (region.getLength() > 6) {
					d.replace(region.getOffset(), 6, tagPrefix);
				} else {
					d.replace(region.getOffset(), region.getLength(), tagPrefix);
				}
			} catch (BadLocationException e) {
				System.out.println("err replacing update regiin " + e.getMessage()); //$NON-NLS-1$

			}
		}
		/**
		 * Must be called before customizeDocumentCommand, which dereferences sourceViewer;
		 * addTextConverter does this.
		 */
		void setSourceViewer(COBOLSourceViewer viewer) {
			sourceViewer = viewer;

		}
	}
	
	/**
	 * Expands tab characters in inserted text into blanks that reach the next column stop.
	 * setLineTracker must be called before use, and a tab ratio of zero disables the expansion.
	 */
	static class TabConverter implements ITextConverter {
		
		/** The number of space characters a tab represents. */
		private int fTabRatio;
		
		/** The line tracker. */
		private ILineTracker fLineTracker;
		
		/** 
		 * @param tabRatio The number of space characters a tab represents.
		 */
		public void setNumberOfSpacesPerTab(int tabRatio) {
			// insertTabString overwrites this value on each tab, and the value carries over to
			// later calls.
			fTabRatio= tabRatio;
		}
		
		/**
		 * @param lineTracker The line tracker.
		 */
		public void setLineTracker(ILineTracker lineTracker) {
			fLineTracker= lineTracker;
		}
		
		/**
		 * Appends to <code>buffer</code> as many space characters as are needed
		 * to move the cursor of the active editor to the next column tab stop
		 * from the preferences.
		 * @param buffer The buffer to append the space characters to.
		 * @param offset The column at which the tab occurs in its line.
		 * @return The number of spaces appended to <code>buffer</code>.
		 */
		private int insertTabString(StringBuffer buffer, int offset) {
			// With a ratio of zero the tab is dropped: nothing is appended and the position does
			// not advance.
			if (fTabRatio == 0 )
				return 0;
			
			String args[] = null; 
			
			// The column comes from the second colon-separated field of the active COBOLEditor's
			// cursor text, not from offset; any other active editor type fails the cast.
			IEditorPart editorPart = CBDTUiPlugin.getActivePage().getActiveEditor();
			COBOLEditor editor = (COBOLEditor) editorPart;
			String position = editor.getCursorPosition();
			
			args = position.split(":"); //$NON-NLS-1$
			
			int startExpectedCursPos = Integer.parseInt(args[1].trim());	
			
			int tab = 0;

			IPreferenceStore preferenceStore = CBDTUiPlugin.getDefault().getPreferenceStore();
			// A comma-separated list of ascending column stops. If the last stop is below 73, 73
			// is added, so every column before 73 has a stop. Example: with stops 8,12 and the
			// caret at 10, two blanks are inserted.
			String colNums = preferenceStore.getString("Column Tab Width"); //$NON-NLS-1$
			String []nums = new String[colNums.length()];

			String []colNos = colNums.split(","); //$NON-NLS-1$
			if (Integer.parseInt(colNos[colNos.length - 1]) < 73) {	
				String newString = colNums.concat(",73"); //$NON-NLS-1$
				colNos = newString.split(","); //$NON-NLS-1$
			}

			for (int i = 0; i < colNos.length; i++){			
				
				int intVal = Integer.parseInt(colNos[i]);
				if (startExpectedCursPos < intVal)  {
					fTabRatio = intVal - startExpectedCursPos;
					break;
				}
			}
			// Applied after the loop, so it overrides any stop found beyond 73.
			if (startExpectedCursPos >= 73)  // from column 73 on a tab inserts a single blank
				fTabRatio = 1;
			
			
			tab = fTabRatio;
		
			for (int i = 0; i < fTabRatio; i++)
				buffer.append(' ');
			return tab;	

		}
		
		/*
		 * @see ITextConverter#customizeDocumentCommand(IDocument, DocumentCommand)
		 */
		public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
			
			
			String text= command.text;
			if (text == null)
				return;
			
			/* insert the necessary spaces for tabs */
			if (text.indexOf('\t') > -1) {
				StringBuffer buffer= new StringBuffer();
				// Splits the inserted text into lines so that each line's columns can be tracked
				// separately.
				fLineTracker.set(command.text);
				int lines= fLineTracker.getNumberOfLines();
				try {
					for (int i= 0; i < lines; i++) {
						int offset= fLineTracker.getLineOffset(i);
						int endOffset= offset + fLineTracker.getLineLength(i);
						String line= text.substring(offset, endOffset);
						int position= 0;
						/* find the visible position of the first line */
						if (i == 0) {
							IRegion firstLine= document.getLineInformationOfOffset(command.offset);
							position= command.offset - firstLine.getOffset();
						}
						int length= line.length();
						for (int j= 0; j < length; j++) {
							char c= line.charAt(j);
							if (c == '\t')
								position += insertTabString(buffer, position);
							else {
								buffer.append(c);
								++position;
							}
						}
					}
					// If a BadLocationException is thrown, the command text keeps its tabs.
					command.text= buffer.toString();
				} catch (BadLocationException e) {}
			}
			
		}
	}
}
