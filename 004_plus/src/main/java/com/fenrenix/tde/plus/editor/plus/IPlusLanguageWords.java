package com.fenrenix.tde.plus.editor.plus;

/**
 * The PLUS words that the editor colours and proposes, in upper case: the scanner matches them in
 * any case, content assist matches the typed prefix as it stands.
 */
public interface IPlusLanguageWords {

	String[] keywords = { "BEGIN", "END", "IF", "THEN", "ELSE", "FOR", "DO", "WHILE", "UNTIL", "TO", "BY",
			"CASE", "CASEENTRY", "ENDCASE", "PROCEDURE", "CALL", "RETURN", "GOTO", "EXIT" };

	/** The data attributes. */
	String[] types = { "INTEGER", "REAL", "BOOLEAN", "CHARACTER", "BIT", "FIXED", "FLOAT", "POINTER" };

	String[] constants = { "TRUE", "FALSE", "NULL" };

	Object[] allWords = { keywords, types, constants };
}
