package org.eclipse.cobol.core.build.util;

/**
 * Extensions of the compiler's output files (GnuCOBOL writes Unix objects).
 */
public class BuildConstants {

	/**
	 * Written by cobc for each source and read by the link.
	 */
	public static final String OBJ_EXTENSION = ".o"; //$NON-NLS-1$

	/**
	 * Only the clean target uses this extension.
	 */
	public static final String SVD_EXTENSION = ".svd"; //$NON-NLS-1$
}
