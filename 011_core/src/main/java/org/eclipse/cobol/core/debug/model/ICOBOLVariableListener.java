package org.eclipse.cobol.core.debug.model;

/**
 * Learns of the changes of the COBOL watch list (the variable manager's list).
 */
public interface ICOBOLVariableListener {

	/**
	 * An item was added to the watch list by name and program. The overloads differ in what else
	 * is known of it.
	 */
	void variableAdded(String name, String programName, int variableType, boolean isInterrupteable);

	void variableAdded(String name, String programName, boolean isInterrupteable);

	void variableAdded(String name, String programName, boolean isInterrupteable, boolean isTopLevelVariable);

	void variableRemoved(ICOBOLVariable variable);

	void allVariablesRemoved();

	/**
	 * The data interrupt of that variable was set.
	 */
	void VariableInterruptionHasSet(ICOBOLVariable variable);
}
