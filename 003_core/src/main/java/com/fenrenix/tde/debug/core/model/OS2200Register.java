/*
 * One register shown under a register group. It keeps the raw value string and an
 * OS2200RegisterValue built from that string, and each setValue call rebuilds the value. It
 * reports that values cannot be modified, that the value never changes, and verifyValue accepts
 * any input.
 */
package com.fenrenix.tde.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegister;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IValue;

public class OS2200Register extends OS2200DebugElement implements IRegister {

	/**
	 * rgVal holds the text as passed in; rgValue holds the formatted form shown to the user.
	 */
	String rgName, rgVal;
	OS2200DebugTarget rgTarget;
	OS2200RegisterGroup rgGroup;
	OS2200RegisterValue rgValue;

	public OS2200Register(String rgName, String rgVal, OS2200RegisterGroup rgGroupIn, OS2200DebugTarget rgTargetIn) {
		super(rgTargetIn);
		this.rgName = rgName;
		this.rgVal = rgVal;
		rgTarget = rgTargetIn;
		rgGroup = rgGroupIn;
		// Building the value parses rgVal as a decimal long, so a non-numeric string makes this
		// constructor throw.
		rgValue = new OS2200RegisterValue(rgVal, rgTarget);
	}

	public IRegisterGroup getRegisterGroup() throws DebugException {
		return rgGroup;
	}

	public String getName() throws DebugException {
		return rgName; 
	}

	public String getReferenceTypeName() throws DebugException {
		return "Integer";
	}

	public IValue getValue() throws DebugException {
		return rgValue; 
	}

	public boolean hasValueChanged() throws DebugException {
		return false; 
	}

	public void setValue(String expression) throws DebugException {
		rgVal = expression;
		rgValue = new OS2200RegisterValue(rgVal, rgTarget);
	}

	/**
	 * The new value is built before rgVal is updated, so if parsing throws, both fields keep their
	 * old contents.
	 */
	public void setValue(IValue expression) throws DebugException {
		rgValue = new OS2200RegisterValue(expression.getValueString(), rgTarget);
		rgVal = expression.getValueString();
	}

	public boolean supportsValueModification() {
		return false;
	}

	public boolean verifyValue(String expression) throws DebugException {
		return true; 
	}

	public boolean verifyValue(IValue value) throws DebugException {
		return true;
	}
}
