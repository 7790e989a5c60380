package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.util.ArrayList;

import org.eclipse.debug.core.model.IVariable;

/**
 * OS2200IndexedChildVariable Represents a variable within a
 * aggregate variable. It is an indexed variable. It extends the OS2200Variable
 * and also implements the IVariable interface.
 * 
 */
public class OS2200IndexedChildVariable extends OS2200Variable implements
		IVariable {


	/**
	 * constructor creates a variable from a VariableInfo structure  and array
	 * structure
	 * 
	 * @param fRetVal
	 *            instance of OS2200StackFrame
	 * @param fName
	 *            String
	 * @param dimIndices
	 *            ArrayList
	 * @param varInf
	 *             	VariableInfo
	 * @param noTotalElements
	 *            boolean
	 * @param parentVariable
	 * 				OS2200Variable
	 */
	public OS2200IndexedChildVariable(OS2200StackFrame fRetVal, String fName,
			ArrayList<Integer> dimIndices, VariableInfo varInf, boolean noTotalElements, OS2200Variable parentVariable) {
		super(fRetVal);
		OS2200CorePlugin.logger.debug("new structure in in a array"+varInf.getVariableName());
		this.varInf = varInf;
		this.fFrame = fRetVal;
		this.fName = fName;
		this.dbTarget = (OS2200DebugTarget) this.fFrame.getDebugTarget();
		// checkIfBrkpt runs before parentVariable and valueType are set, so it can rely only on
		// varInf, fFrame, fName and dbTarget.
		checkIfBrkpt();		
		this.parentVariable = parentVariable;
		// The dimension indices and the ignore flag are passed on so the value can pick the limits
		// for the next array dimension.
		this.valueType = new OS2200ChildIndexedValue(fRetVal, this.varInf,dimIndices,noTotalElements,this);
	}
}
