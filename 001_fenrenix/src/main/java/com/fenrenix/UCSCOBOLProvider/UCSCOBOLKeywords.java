package com.fenrenix.UCSCOBOLProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cobol.ui.common.COBOLKeywordAnsi85;

/**
 * The words of UCS COBOL: the reserved words of COBOL 85 with the host's object-oriented
 * extensions, the figurative constants and the special registers.
 */
public class UCSCOBOLKeywords {

	/**
	 * Object-oriented words added to the COBOL 85 reserved words. NULL and NULLS also appear as
	 * figurative constants below.
	 */
	private static final String[] EXTENSIONS = ("CLASS-ID END-INVOKE EXCEPTION-OBJECT FACTORY FUNCTION " //$NON-NLS-1$
			+ "INHERITS INVOKE METHOD-ID NULL NULLS OBJECT PROPERTY REPOSITORY RETURNING SELF SUPER").split(" "); //$NON-NLS-1$ //$NON-NLS-2$

	public static String getName() {
		return "UCS COBOL"; //$NON-NLS-1$
	}

	public static String[] getReservedWords() {
		// A new list is built on each call, so the arrays from COBOLKeywordAnsi85 are never
		// changed. A word found in both lists is not dropped and may appear twice.
		List<String> words = new ArrayList<String>(Arrays.asList(COBOLKeywordAnsi85.getReservedWords()));
		words.addAll(Arrays.asList(EXTENSIONS));
		return words.toArray(new String[words.size()]);
	}

	public static String[] getFigurativeConstants() {
		List<String> words = new ArrayList<String>(Arrays.asList(COBOLKeywordAnsi85.getFigurativeConstants()));
		words.addAll(Arrays.asList("NULL", "NULLS")); //$NON-NLS-1$ //$NON-NLS-2$
		return words.toArray(new String[words.size()]);
	}

	public static String[] getSpecialRegisters() {
		return COBOLKeywordAnsi85.getSpecialRegisters();
	}
}
