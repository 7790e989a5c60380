package org.eclipse.cobol.core.debug.exceptions;

/**
 * A COBOL program could not be started or debugged; the message tells the user why.
 */
public class COBOLDebugException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is shown to the user; the cause keeps the failure behind it.
	 */
	public COBOLDebugException(String message, Throwable cause) {
		super(message, cause);
	}
}
