package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import org.eclipse.debug.core.model.IVariable;

/**
 * OS2200IndexedVariable This class represents an indexed variable contained in
 * an aggregate variable. It extends the OS2200Variable and also implements the IVariable 
 * interface.
 * 
 */
public class OS2200IndexedVariable extends OS2200Variable implements IVariable {


	/**
	 * Creates a new OS2200IndexedVariable from a name, stack frame, decription
	 * structure, and value
	 * 
	 * @param fFrame
	 *            OS2200StackFrame Owner stack frame
	 * @param fName
	 *            String variable name
	 * @param index
	 *            String value of the array member
	 * @param varInf
	 *            VariableInfo variable description
	 * @param parentVariable
	 *            OS2200Variable parent variable
	 */
	public OS2200IndexedVariable(OS2200StackFrame fFrame, String fName,
			String index, VariableInfo varInf, OS2200Variable parentVariable) {
		super(fFrame);
		OS2200CorePlugin.logger.debug("new variable for Array member"+varInf.getVariableName());
		try {
			this.varInf = varInf;
			this.fFrame = fFrame;
			this.fName = fName;
			this.parentVariable = parentVariable;
			// The index string becomes the value of the new element.
			valueType = new OS2200IndexedValue(fFrame, index, this.varInf, this);
			dbTarget = (OS2200DebugTarget) this.fFrame.getDebugTarget();
			// Runs after dbTarget is set; any exception here is only logged, leaving the variable
			// partly built.
			checkIfBrkpt();

		} 
		catch (Exception e) {
			OS2200CorePlugin.logger.error("internal Error", e);
			OS2200CorePlugin.logger.info("error initializing Variable", e);
		}
	}

}
