package com.fenrenix.tde.debug.core.comm;

/**
 * The first executable line of the program: its source element and line, or line -1 and the
 * host's message when there is none.
 */
public class StartLineInfo {
	private final String startElement;
	private final int startLineNumber;
	private final String errorMessage;

	/**
	 * Either an element and its line, or line -1 with the host's message.
	 */
	StartLineInfo(String startElement, int startLineNumber, String errorMessage) {
		this.startElement = startElement;
		this.startLineNumber = startLineNumber;
		this.errorMessage = errorMessage;
	}

	public String getStartElement() {
		return startElement;
	}

	/**
	 * Check for -1 before use: that means there is no first executable line.
	 */
	public int getStartLineNumber() {
		return startLineNumber;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
