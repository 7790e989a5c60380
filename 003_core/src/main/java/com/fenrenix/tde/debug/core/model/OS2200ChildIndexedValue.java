package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;

/**
 * OS2200ChildIndexedValue
 * This class represents an indexed value for a structure in a array.
 * 
 */
// It extends OS2200Value
public class OS2200ChildIndexedValue extends OS2200Value {


	/**
	 * Creates an instance from a VariableInfo structure: structure var in array
	 * 
	 * @param myFrame
	 *            OS2200StackFrame owner stack frame
	 * @param varInf
	 *            VariableInfo variable description
	 * @param dimIndices
	 *            ArrayList of current dimensions
	 * @param noTotalElements
	 *            boolean no array construction
	 * @param parentVar
	 *            OS2200Variable parent variable
	 */
	public OS2200ChildIndexedValue(OS2200StackFrame myFrame, VariableInfo varInf, ArrayList<Integer> dimIndices, boolean noTotalElements,
			OS2200Variable parentVar) {
		super(myFrame, varInf, parentVar);
		OS2200CorePlugin.logger.debug("structure in array value"+varInf.getVariableName());
		this.dimIndices = dimIndices;
		this.ignoreArray = noTotalElements;
		this.myFrame = myFrame;
		this.varInf = varInf;
		// -1 marks this value as not a member of a structure array.
		this.structArrayMember = -1;
		// There is always child variables
		this.hasVariables = true;
		// Debug target queue					
		this.mySOpQueue = ((OS2200DebugTarget) myFrame.getDebugTarget())
				.getSingleOPQueue();
		this.parentVar = parentVar;
		//get the current dimension for this variable.
		// also get the lower limit and upper limit for value.		
		if (!ignoreArray) {
			// The number of indices already chosen picks the next dimension; e.g. one fixed index
			// selects the limits of the second dimension. getDimLimits must have more entries than
			// dimIndices.
			thisDimension = this.dimIndices.size();
			Point[] aPoint = this.varInf.getDimLimits();
			thisUL = aPoint[thisDimension].y;
			thisLL = aPoint[thisDimension].x;
		}
		this.valueFirst = false;
	}
}
