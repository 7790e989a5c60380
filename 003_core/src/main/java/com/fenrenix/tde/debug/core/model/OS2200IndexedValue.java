package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

/**
 * OS2200IndexedValue
 * This class represents an indexed value  eg: int[0]. It is an array element. 
 * It extends OS2200Value.  
 * 
 */
//It extends OS2200Value
public class OS2200IndexedValue extends OS2200Value {


	/**
	 * Constructs a new OS2200IndexedValue from a given value and a VariableInfo
	 * structure
	 * 
	 * @param myFrame
	 *            OS2200StackFrame the owner stack frame
	 * @param index
	 *            String value of this array member
	 * @param varInf
	 *            VariableInfo variable description
	 * @param parentVar
	 *            OS2200Variable parent variable
	 */
	public OS2200IndexedValue(OS2200StackFrame myFrame, String index,
			VariableInfo varInf, OS2200Variable parentVar) {
		super(myFrame);
		OS2200CorePlugin.logger.debug("new newArrayvalue"+varInf.getVariableName());
		this.varInf = varInf;		
		// The index string is stored as this element's value.
		this.setfValue(index);
		
		this.dimIndices = null;		
		this.isArrayMember = true;				
		
		this.myFrame = myFrame;
		this.structArrayMember = -1;
		this.ignoreArray = false;
		// An array element has no further dimensions, so no index list is kept.
		this.dimIndices = null;
		this.mySOpQueue = ((OS2200DebugTarget) this.myFrame
				.getDebugTarget()).getSingleOPQueue();
		this.parentVar = parentVar;
		// Marks the value as already known from the index, unlike structure-in-array values, which
		// set this to false.
		this.valueFirst = true;
	}
}
