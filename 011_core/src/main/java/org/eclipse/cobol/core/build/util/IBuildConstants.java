package org.eclipse.cobol.core.build.util;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Keys of the build settings of COBOL projects.
 */
public interface IBuildConstants {

	/** Persistent property of a project: "true" when it builds a library (DLL), "false" a program. */
	QualifiedName EXE_LIB_MODE = new QualifiedName("org.eclipse.cobol.core.build", "EXE_LIB_MODE"); //$NON-NLS-1$ //$NON-NLS-2$
}
