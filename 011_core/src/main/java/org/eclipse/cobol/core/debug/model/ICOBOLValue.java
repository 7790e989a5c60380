package org.eclipse.cobol.core.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

/**
 * The value of a COBOL data item.
 */
public interface ICOBOLValue extends IValue {

	/**
	 * The PROGRAM-ID of the program holding the item.
	 */
	String getProgramName();

	ICOBOLType getCOBOLType();

	/** Whether the elements of a table are shown in groups of 100. */
	boolean isSplited();

	/**
	 * The value's bytes in hexadecimal; below it, as characters.
	 */
	String getHexaValueString() throws DebugException;

	String getCharValueString() throws DebugException;
}
