package com.fenrenix.tde.debug.core.comm;

/**
 * One value text the host returned for a name (a value, a C string, or an array slice "&~&v1&~&v2...").
 */
public class OneVarValue {
	/**
	 * Kept as the host sent it; array slices are not split here.
	 */
	private final String varValue;

	OneVarValue(String varValue) {
		this.varValue = varValue;
	}

	public String getVarValue() {
		return varValue;
	}
}
