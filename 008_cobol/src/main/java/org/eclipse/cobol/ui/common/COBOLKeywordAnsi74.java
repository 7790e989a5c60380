package org.eclipse.cobol.ui.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reserved words, figurative constants and special registers of ANSI X3.23-1974 COBOL: those
 * of 1985 without the words the 1985 standard added.
 */
public class COBOLKeywordAnsi74 {

	/**
	 * Split on single spaces, so each joined part must end with a space. Without it, two words
	 * would fuse into one that matches nothing.
	 */
	private static final List<String> ADDED_IN_85 = Arrays.asList((
			"ALPHABET ALPHABETIC-LOWER ALPHABETIC-UPPER ALPHANUMERIC ALPHANUMERIC-EDITED ANY BINARY " //$NON-NLS-1$
			+ "CLASS COMMON CONTENT CONTINUE CONVERTING DAY-OF-WEEK END-ADD END-CALL END-COMPUTE " //$NON-NLS-1$
			+ "END-DELETE END-DIVIDE END-EVALUATE END-IF END-MULTIPLY END-PERFORM END-READ END-RECEIVE " //$NON-NLS-1$
			+ "END-RETURN END-REWRITE END-SEARCH END-START END-STRING END-SUBTRACT END-UNSTRING END-WRITE " //$NON-NLS-1$
			+ "EVALUATE EXTERNAL FALSE GLOBAL INITIALIZE NUMERIC-EDITED ORDER OTHER PACKED-DECIMAL " //$NON-NLS-1$
			+ "PADDING PURGE REFERENCE REPLACE STANDARD-2 TEST THEN TRUE" //$NON-NLS-1$
			).split(" ")); //$NON-NLS-1$

	public static String getName() {
		return "ANSI 74"; //$NON-NLS-1$
	}

	public static String[] getReservedWords() {
		// Copied because a list from Arrays.asList cannot remove elements.
		List<String> words = new ArrayList<String>(Arrays.asList(COBOLKeywordAnsi85.getReservedWords()));
		// removeAll uses equals, so case and spelling must match the 1985 list exactly.
		words.removeAll(ADDED_IN_85);
		return words.toArray(new String[words.size()]);
	}

	public static String[] getFigurativeConstants() {
		// Both sets are shared with 1985: none of them are dropped.
		return COBOLKeywordAnsi85.getFigurativeConstants();
	}

	public static String[] getSpecialRegisters() {
		return COBOLKeywordAnsi85.getSpecialRegisters();
	}
}
