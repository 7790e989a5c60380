package org.eclipse.cobol.core.debug.model;

import org.eclipse.debug.core.model.IVariable;

/**
 * The COBOL watch list: the variables the user watches, and the listeners told of its changes.
 */
public interface ICOBOLVariableManager {

	IVariable[] getVariables();

	/**
	 * Removes one watched variable; the method below removes all of them.
	 */
	void removeVariable(ICOBOLVariable variable);

	void removeAllVariables();

	/**
	 * Sets the data interrupt of that watched variable.
	 */
	void SetDataInterruption(ICOBOLVariable variable);

	void addVariableListener(ICOBOLVariableListener listener);

	void removeVariableListener(ICOBOLVariableListener listener);
}
