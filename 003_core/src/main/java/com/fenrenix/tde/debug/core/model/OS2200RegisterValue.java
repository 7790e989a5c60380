/*
 * Turns a decimal register string into the octal text shown for a register, keeping at most the
 * low 12 octal digits (36 bits).
 */
package com.fenrenix.tde.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class OS2200RegisterValue extends OS2200DebugElement implements IValue {
	private String regValue;

	public OS2200RegisterValue(String regValueIn, OS2200DebugTarget target) {
		super(target);
		// shown in octal, keeping at most the low 12 digits
		String octal = Long.toOctalString(Long.parseLong(regValueIn));
		int len = octal.length();
		if (len <= 12) {
			regValue = octal;
		} else {
			// Example: "-1" becomes 22 octal digits, a 1 followed by 21 sevens, and keeping the
			// last 12 leaves twelve sevens. "8" stays whole as "10".
			regValue = octal.substring(len - 12);
		}
	}

	public String getReferenceTypeName() throws DebugException {
		return "Integer";
	}

	@Override
	public String getValueString() throws DebugException {
		return regValue;
	}

	@Override
	public IVariable[] getVariables() throws DebugException {
		// Has no child variables: this returns null and hasVariables returns false.
		return null;
	}

	@Override
	public boolean hasVariables() throws DebugException {
		return false;
	}

	public boolean isAllocated() throws DebugException {
		return true;
	}

}
