/*
 * Value for one level of an array that takes its dimension number, bounds and outer indices from
 * the caller instead of the VariableInfo. For example, a caller passing 0, 1 and 10 gets a
 * first-dimension value ranging from 1 to 10. It also keeps the frame, the target's
 * single-operation queue and its parent variable.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.util.ArrayList;

public class OS2200ArrayValue extends OS2200Value {

    public OS2200ArrayValue(OS2200StackFrame frame_, int thisDimen_, int LL_, int UL_,
            ArrayList<Integer> dimIndices_ , VariableInfo varInf_, OS2200Variable parentVar_) {

        super(frame_) ;
        OS2200CorePlugin.logger.debug("new newArrayvalue" + varInf_.getVariableName()) ;
        varInf = varInf_ ;
        thisDimension = thisDimen_ ;
        thisLL = LL_ ;
        thisUL = UL_ ;
        myFrame = frame_ ;
        ignoreArray = false ;
        structArrayMember = -1 ;
        hasVariables = true ;
        dimIndices = dimIndices_  ;
        mySOpQueue = ((OS2200DebugTarget)frame_.getDebugTarget()).getSingleOPQueue() ;
        parentVar = parentVar_ ;
        valueFirst = false ;
    }

}
