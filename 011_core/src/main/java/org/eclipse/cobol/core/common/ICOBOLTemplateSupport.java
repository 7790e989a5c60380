package org.eclipse.cobol.core.common;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a contributor keeps its templates: the bundled defaults and the user's copy.
 */
public interface ICOBOLTemplateSupport {

	/**
	 * The bundled templates; the two below read and write the user's copy.
	 */
	InputStream getDefaultsInputStream();

	InputStream getTemplateInputStream();

	OutputStream getTemplateOutputStream();
}
