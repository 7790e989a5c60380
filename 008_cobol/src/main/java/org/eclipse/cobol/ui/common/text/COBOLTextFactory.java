package org.eclipse.cobol.ui.common.text;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.core.common.ICOBOLLanguageModel;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.common.COBOLLanguageModel;
import org.eclipse.cobol.ui.views.outlineview.COBOLParser;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Makes the COBOL colouring: one token per colour category, its colour and bold flag read from
 * the preference store (key and key + "_bold"), and a scanner that splits COBOL source into those
 * categories in the FIXED, VARIABLE or FREE reference format.
 */
public class COBOLTextFactory {

	/**
	 * Each name is both a token key and a preference key, with name + "_bold" for its bold flag.
	 * token() returns null for a name missing here.
	 */
	private static final String[] CATEGORIES = { "cobol_comment", "cobol_in_line_comment", //$NON-NLS-1$ //$NON-NLS-2$
			"cobol_reserved_word", "cobol_figurative_constant", "cobol_special_register", "cobol_string", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"cobol_sections", "cobol_paragraphs", "cobol_data_dict_vars", "ws_vars", "unreferenced_ws_vars", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"cobol_default" }; //$NON-NLS-1$

	private static final String BOLD = "_bold"; //$NON-NLS-1$

	/** Columns 1-6 are the sequence number area, column 7 the indicator area. */
	private static final int INDICATOR_COLUMN = 6;

	/** Columns 73-80 of the fixed format are the identification area. */
	private static final int FIXED_END_COLUMN = 72;

	private final IPreferenceStore fStore;

	/**
	 * Tokens are kept, and only their data is replaced on a preference change, so scanners holding
	 * them pick up new colours.
	 */
	private final Map<String, Token> fTokens = new HashMap<String, Token>();

	private String fFormat = "FIXED"; //$NON-NLS-1$

	/**
	 * Filled by loadWords in the constructor. wordToken needs them non-null.
	 */
	private Set<String> fReservedWords, fFigurativeConstants, fSpecialRegisters;

	/**
	 * Start empty so wordToken works before any document has been read.
	 */
	private Set<String> fSections = new HashSet<String>(), fParagraphs = new HashSet<String>(),
			fVariables = new HashSet<String>(), fUnreferencedVariables = new HashSet<String>();

	private final ITokenScanner fScanner = new COBOLScanner();

	/** The document the names were read from; a scanner on another document reads them again. */
	private IDocument fNamesDocument;

	public COBOLTextFactory(IPreferenceStore store) {
		fStore = store;
		for (int i = 0; i < CATEGORIES.length; i++)
			fTokens.put(CATEGORIES[i], new Token(createAttribute(CATEGORIES[i])));
		loadWords();
	}

	/**
	 * @param format "FIXED", "VARIABLE" or "FREE"
	 */
	public void setFormat(String format) {
		// Takes effect at the next scan. Names read under the old format stay until another
		// document is scanned.
		fFormat = format;
	}

	public String getFormat() {
		return fFormat;
	}

	public ITokenScanner getCodeScanner() {
		return fScanner;
	}

	/**
	 * Follows a change of a colour, a bold flag or the reserved word set.
	 */
	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		String key = event.getProperty();
		// A bold key maps back to its colour key, so "cobol_string_bold" rebuilds the whole
		// "cobol_string" attribute.
		if (key.endsWith(BOLD))
			key = key.substring(0, key.length() - BOLD.length());
		Token token = fTokens.get(key);
		// "Reserved Word" names the word set and has no token of its own.
		if (token != null)
			token.setData(createAttribute(key));
		else if ("Reserved Word".equals(key)) //$NON-NLS-1$
			loadWords();
	}

	/**
	 * Takes the section, paragraph and data names of the document, as COBOLParser finds them.
	 */
	public void readNames(IDocument document) {
		fNamesDocument = document;
		COBOLParser parser = new COBOLParser();
		// COBOLParser leaves its results in static buffers, so they are read straight after this
		// parse.
		parser.initialize();
		parser.setProgramFormat(fFormat);
		parser.setFromFile(true);
		parser.parseDocument(document);
		fSections = names(COBOLParser.sectionArr);
		fParagraphs = names(COBOLParser.paraArr);
		fVariables = names(COBOLParser.varArr);
		fUnreferencedVariables = names(COBOLParser.unreferencedVarArr);
	}

	private static Set<String> names(StringBuffer list) {
		Set<String> set = new HashSet<String>();
		// Comma-separated and upper-cased to match wordToken: "a, b-1" gives {"A", "B-1"}.
		for (String name : list.toString().toUpperCase().split(",")) //$NON-NLS-1$
			set.add(name.trim());
		return set;
	}

	/**
	 * Reads the words of the selected reserved word set from the default contributor's language
	 * model, or from the built-in ANSI models without a contributor.
	 */
	private void loadWords() {
		// The set name always comes from the COBOL core store, whatever store this factory was
		// given.
		String set = CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reserved Word"); //$NON-NLS-1$
		ICOBOLContributor contributor = CorePlugin.getDefault().getDefaultCOBOLContributor();
		// A default contributor's model takes precedence over the built-in one.
		if (contributor != null) {
			ICOBOLLanguageModel model = contributor.getCOBOLLanguageModel();
			model.setReservedSet(set);
			fReservedWords = words(model.getReservedWords());
			fFigurativeConstants = words(model.getFigurativeConstants());
			fSpecialRegisters = words(model.getSpecialRegisters());
		} else {
			COBOLLanguageModel model = new COBOLLanguageModel();
			model.setReservedSet(set);
			fReservedWords = words(model.getReservedWords());
			fFigurativeConstants = words(model.getFigurativeConstants());
			fSpecialRegisters = words(model.getSpecialRegisters());
		}
	}

	private static Set<String> words(String[] words) {
		return new HashSet<String>(Arrays.asList(words));
	}

	private TextAttribute createAttribute(String key) {
		Color color = new Color(Display.getDefault(), PreferenceConverter.getColor(fStore, key));
		return new TextAttribute(color, null, fStore.getBoolean(key + BOLD) ? SWT.BOLD : SWT.NORMAL);
	}

	private IToken token(String category) {
		return fTokens.get(category);
	}

	/**
	 * The category of a COBOL word, compared without case.
	 */
	IToken wordToken(String word) {
		word = word.toUpperCase();
		// The order settles overlaps: a reserved word wins over a section or data name of the same
		// spelling. Unreferenced variables are tested before all variables.
		if (fReservedWords.contains(word))
			return token("cobol_reserved_word"); //$NON-NLS-1$
		if (fFigurativeConstants.contains(word))
			return token("cobol_figurative_constant"); //$NON-NLS-1$
		if (fSpecialRegisters.contains(word))
			return token("cobol_special_register"); //$NON-NLS-1$
		if (fSections.contains(word))
			return token("cobol_sections"); //$NON-NLS-1$
		if (fParagraphs.contains(word))
			return token("cobol_paragraphs"); //$NON-NLS-1$
		if (fUnreferencedVariables.contains(word))
			return token("unreferenced_ws_vars"); //$NON-NLS-1$
		if (fVariables.contains(word))
			return token("ws_vars"); //$NON-NLS-1$
		return token("cobol_default"); //$NON-NLS-1$
	}

	/**
	 * True for a comment line: '*' or '/' in the indicator column (7) of the fixed and variable
	 * formats; in the free format a line whose first non-blank is a '*' not followed by '>'.
	 */
	public boolean isCommentLine(String line) {
		// A fixed or variable line of 6 characters or fewer has no indicator column, so it is
		// never a comment. "000100*" is a comment.
		if (!"FREE".equals(fFormat)) //$NON-NLS-1$
			return line.length() > INDICATOR_COLUMN
					&& (line.charAt(INDICATOR_COLUMN) == '*' || line.charAt(INDICATOR_COLUMN) == '/');
		String text = line.trim();
		// In the free format "*>" starts an in-line comment, which nextToken handles separately.
		return text.startsWith("*") && !text.startsWith("*>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static boolean isWordPart(char c) {
		// COBOL words may contain hyphens, so "MOVE-A" scans as one word.
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}

	/**
	 * Scans line by line: sequence area, comment lines, in-line comments ("*>"), literals, words.
	 */
	private class COBOLScanner implements ITokenScanner {
		private IDocument fDocument;
		private int fOffset, fEnd, fTokenOffset;

		public void setRange(IDocument document, int offset, int length) {
			// Switching documents parses the new one for its names before it is coloured.
			if (document != fNamesDocument)
				readNames(document);
			fDocument = document;
			fOffset = offset;
			fEnd = offset + length;
		}

		public int getTokenOffset() {
			return fTokenOffset;
		}

		public int getTokenLength() {
			// The span nextToken consumed.
			return fOffset - fTokenOffset;
		}

		public IToken nextToken() {
			fTokenOffset = fOffset;
			// fTokenOffset is set first, so EOF has length 0.
			if (fOffset >= fEnd)
				return Token.EOF;
			try {
				int lineNumber = fDocument.getLineOfOffset(fOffset);
				IRegion line = fDocument.getLineInformation(lineNumber);
				int lineStart = line.getOffset();
				int lineEnd = lineStart + line.getLength();
				// getLineLength includes the delimiter and getLength does not. The delimiter
				// becomes one default token, clipped to fEnd.
				if (fOffset >= lineEnd) { // the line delimiter
					fOffset = Math.min(lineStart + fDocument.getLineLength(lineNumber), fEnd);
					return token("cobol_default"); //$NON-NLS-1$
				}
				String text = fDocument.get(lineStart, line.getLength());
				int column = fOffset - lineStart;
				IToken result = token("cobol_default"); //$NON-NLS-1$
				// By default one character, such as a space or a period, is a default token.
				int stop = column + 1;
				char c = text.charAt(column);
				// Fixed and variable formats: columns 1-6 form one token, ending at the line end
				// if the line is shorter.
				if (!"FREE".equals(fFormat) && column < INDICATOR_COLUMN) { //$NON-NLS-1$
					stop = Math.min(INDICATOR_COLUMN, text.length());
				} else if ("FIXED".equals(fFormat) && column >= FIXED_END_COLUMN) { //$NON-NLS-1$
					// Fixed format only: column 73 to the line end is left uncoloured. Variable
					// lines have no identification area.
					stop = text.length();
				} else if (isCommentLine(text)) {
					// Tested after the sequence area, so a fixed comment is coloured from column 7
					// and the sequence number stays default.
					stop = text.length();
					result = token("cobol_comment"); //$NON-NLS-1$
				} else if (text.startsWith("*>", column)) { //$NON-NLS-1$
					stop = text.length();
					result = token("cobol_in_line_comment"); //$NON-NLS-1$
				} else if (c == '"' || c == '\'') {
					// A literal ends at the same quote, or at the line end if unclosed. A doubled
					// quote closes it and opens another.
					int close = text.indexOf(c, column + 1);
					stop = close < 0 ? text.length() : close + 1;
					result = token("cobol_string"); //$NON-NLS-1$
				} else if (isWordPart(c)) {
					// "MOVE-A." stops at the period, giving "MOVE-A".
					while (stop < text.length() && isWordPart(text.charAt(stop)))
						stop++;
					result = wordToken(text.substring(column, stop));
				}
				// Never past fEnd; a word cut by the range end is scanned again from the cut as a
				// new token.
				fOffset = Math.min(lineStart + stop, fEnd);
				return result;
			} catch (BadLocationException e) {
				// A bad offset ends the scan instead of throwing.
				fOffset = fEnd;
				return Token.EOF;
			}
		}
	}
}
