package org.eclipse.cobol.debug.internal.core.model;

import java.io.OutputStream;

import org.eclipse.debug.internal.core.InputStreamMonitor;

/**
 * Writes the Console's input to a COBOL program's input stream, on a thread of its own.
 */
@SuppressWarnings("restriction")
public class COBOLInputStreamMonitor extends InputStreamMonitor {

	/**
	 * The stream is the program's standard input; this monitor only writes to it.
	 */
	public COBOLInputStreamMonitor(OutputStream stream) {
		super(stream);
	}
}
