/*
 * Variable node for a structure element inside an array. It takes its name from the VariableInfo
 * and records its parent variable. It passes the outer dimension indices to an
 * OS2200ChildIndexedValue, with itself as that value's parent.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.util.ArrayList;

// constructor for arrays when we expand a structure in an array
public class OS2200ArrayTopVariable extends OS2200Variable {

    public OS2200ArrayTopVariable(OS2200StackFrame frame_,
            ArrayList<Integer> dimIndices_,VariableInfo varInfo_, 
            OS2200Variable parentVariable) {
        super(frame_);
        OS2200CorePlugin.logger.debug("new structure in in a array" + varInfo_.getVariableName());

        varInf = varInfo_;
        fFrame = frame_;
        fName = varInf.getVariableName();
        dbTarget = (OS2200DebugTarget) frame_.getDebugTarget();

        checkIfBrkpt();
        this.parentVariable = parentVariable ;
        valueType = new OS2200ChildIndexedValue(frame_, varInf,dimIndices_,false,this);
    }

}
