package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import org.eclipse.debug.core.model.IVariable;

/**
 * OS2200ChildVariable This class represents a variable contained in an
 * aggregate variable. It implemented the IVariable interface.
 * 
 */
public class OS2200ChildVariable extends OS2200Variable implements IVariable {

	/**
	 * constructor creates a variable from a VariableInfo structure
	 */
	public OS2200ChildVariable(OS2200StackFrame fFrame, VariableInfo varInf, OS2200Variable parentVariable) {
		// The super constructor receives only the frame; the fields are filled here, inside a try,
		// so a failure leaves a partly built variable that is only logged.
		super(fFrame);	
		OS2200CorePlugin.logger.debug("new variable" + varInf.getVariableName());

		try {
			this.varInf = varInf;
			this.fFrame = fFrame;
			fName = this.varInf.getVariableName();
			this.parentVariable = parentVariable;
			valueType = new OS2200Value(fFrame, this.varInf, this);
			dbTarget = (OS2200DebugTarget) this.fFrame.getDebugTarget();
			// Runs after dbTarget is set, because the breakpoint check may use the debug target.
			checkIfBrkpt();

		} 
		catch (Exception e) {
			OS2200CorePlugin.logger.error("internal Error", e);
			OS2200CorePlugin.logger.info("error initializing Variable", e);
		}
	}
}
