package org.eclipse.cobol.ui.templates;

/**
 * A template file could not be read or written.
 */
public class COBOLTemplateException extends Exception {

	/**
	 * Fixed version of the serial form; change it only when that form changes.
	 */
	private static final long serialVersionUID = 1L;

	public COBOLTemplateException(String message) {
		super(message);
	}
}
