package org.eclipse.cobol.core.debug.model;

import org.eclipse.debug.core.DebugException;

/**
 * The data type of a COBOL value.
 */
public interface ICOBOLType {

	/** The type id; {@link #OCCURS} for a table. */
	int getTypeID() throws DebugException;

	/**
	 * The type id getTypeID gives for a table.
	 */
	int OCCURS = 0x9999;
}
