package org.eclipse.cobol.core.debug.model;

import org.eclipse.debug.core.model.IVariable;

/**
 * A data item of a COBOL program under the debugger.
 */
public interface ICOBOLVariable extends IVariable {

	/** Whether a change of the data item suspends the program (a data interrupt). */
	boolean isInterrupteable();

	/**
	 * Turns the data interrupt of this item on or off.
	 */
	void setAsInterrupteable(boolean interrupteable);
}
