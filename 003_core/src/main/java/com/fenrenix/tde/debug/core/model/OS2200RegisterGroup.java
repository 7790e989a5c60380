/*
 * Builds a named group of registers from a list of value strings. It creates one register per
 * entry, in list order, and names each one from the group name and the entry's position. The array
 * is filled once in the constructor, and getRegisters returns that same array.
 */
package com.fenrenix.tde.debug.core.model;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegister;
import org.eclipse.debug.core.model.IRegisterGroup;

public class OS2200RegisterGroup extends OS2200DebugElement implements
		IRegisterGroup {

	String rgName;
	OS2200DebugTarget rgDBTarg;
	OS2200Register[] rgRegs;
	
	public OS2200RegisterGroup(String rgName, Vector<String> rgVals, OS2200DebugTarget rgDBTarg) {
		super(rgDBTarg);
		this.rgDBTarg = rgDBTarg;
		this.rgName = rgName;
		String valStr = "";
		String regNum = "";
		ArrayList <OS2200Register> tmpRgs = new ArrayList<OS2200Register>();
		for (int i = 0; i < rgVals.size(); i++) {
			valStr = rgVals.get(i);
			// register name is the first letter of the group name plus its index
			regNum = rgName.substring(0, 1) + Integer.toString(i);
			tmpRgs.add(new OS2200Register(regNum, valStr, this, rgDBTarg));
		}
		rgRegs = new OS2200Register[tmpRgs.size()];
		// toArray fills the presized array because its length matches the list.
		rgRegs=tmpRgs.toArray(rgRegs);
	}

	public String getName() throws DebugException {
		return rgName;
	}

	@Override
	public IRegister[] getRegisters() throws DebugException {
		return rgRegs;
	}

	/**
	 * False only when rgVals was empty.
	 */
	public boolean hasRegisters() throws DebugException {
		if (rgRegs.length > 0) {
			return true;
		} else {
			return false;
		}
	}

}
