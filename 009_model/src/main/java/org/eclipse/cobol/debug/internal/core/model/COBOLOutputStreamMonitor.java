package org.eclipse.cobol.debug.internal.core.model;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.eclipse.debug.internal.core.OutputStreamMonitor;

/**
 * Reads an output stream of a COBOL program on a thread of its own and hands what it reads to
 * its listeners (the Console).
 */
@SuppressWarnings("restriction")
public class COBOLOutputStreamMonitor extends OutputStreamMonitor {

	public COBOLOutputStreamMonitor(InputStream stream) {
		// Bytes are decoded with the JVM's default charset, so output in any other encoding shows
		// garbled in the Console.
		super(stream, Charset.defaultCharset());
	}

	protected void startMonitoring() {
		// The name is given to the reading thread.
		startMonitoring("COBOL program output"); //$NON-NLS-1$
	}

	protected void close() {
		super.close();
	}
}
