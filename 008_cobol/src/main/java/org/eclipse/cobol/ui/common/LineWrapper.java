package org.eclipse.cobol.ui.common;

/**
 * Contains Line Text and Line number
 * 
 */

public class LineWrapper {

	public String line = null;

	/**
	 * Zero-based, as counted by LineReader; -1 means unset.
	 */
	public int lineno = -1;

	public LineWrapper(String line, int lineno) {
		this.line = line;
		this.lineno = lineno;
	}

}
