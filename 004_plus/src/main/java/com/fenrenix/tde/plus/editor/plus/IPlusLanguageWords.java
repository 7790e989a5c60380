package com.fenrenix.tde.plus.editor.plus;

/**
 * The PLUS words that the editor colours and proposes, in upper case: the scanner matches them in
 * any case, content assist matches the typed prefix as it stands. They are the words the editor's
 * block rules know; no data attributes or constants are known to it.
 */
public interface IPlusLanguageWords {

	String[] keywords = { "BEGIN", "END", "IF", "THEN", "FOR", "CASE", "CASEENTRY", "ENDCASE", "PROCEDURE" };

	/** The data attributes. */
	String[] types = {};

	String[] constants = {};

	/**
	 * Holds the three arrays, not the words; types and constants are empty, so only keywords
	 * contribute.
	 */
	Object[] allWords = { keywords, types, constants };
}
