package com.fenrenix.tde.debug.core.comm;

/**
 * Variables the host returned: the variables of a program point, or the members of a structure,
 * as the sub-variables of one set.
 */
public class AllVariables {
	/**
	 * One set whose sub-variables are the returned variables; it is fixed at construction.
	 */
	private final VariableInfo localVariableSet;

	AllVariables(VariableInfo localVariableSet) {
		this.localVariableSet = localVariableSet;
	}

	public VariableInfo getLocalVariableSet() {
		return localVariableSet;
	}
}
