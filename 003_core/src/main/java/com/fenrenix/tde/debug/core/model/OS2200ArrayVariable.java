package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.util.ArrayList;

// representation of an Array as a node in a View
// this corresponds to this one level in a multi dimensional array.. with this node containing
// nodes for each element of this array dimension as its values

// this class is instantiated on a click of a plus on an 
// array (not a plus on an element of an array)

public class OS2200ArrayVariable extends OS2200Variable {

    /**
     * Node for one array dimension. Its label shows the bounds, for example 1 and 10 display as
     * "[1..10]".
     */
    public OS2200ArrayVariable(OS2200StackFrame frame_, int thisDimen_, 
            int thisLL_,int thisUL_,ArrayList<Integer> dimIndices_,
            VariableInfo varInf_, OS2200Variable parentVariable) {

        super(frame_) ;
        OS2200CorePlugin.logger.debug("new variable for Array expansion" + varInf_.getVariableName()+
                thisDimen_+ " "+thisLL_+" "+thisUL_) ;
        varInf = varInf_ ; 
        fFrame = frame_ ;
        this.parentVariable = parentVariable ;
        fName = "[" + thisLL_ + ".."+ thisUL_ + "]" ;
        // The index list is handed on as is, so this node and its value share the same list.
        valueType = new OS2200ArrayValue(frame_,thisDimen_,thisLL_,thisUL_,dimIndices_,varInf,this) ;
        dbTarget = (OS2200DebugTarget) frame_.getDebugTarget();
        // Runs after every field, including dbTarget, has been assigned.
        checkIfBrkpt() ;
    }
}
