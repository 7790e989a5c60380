/*
 * Value for one array dimension being expanded, built from a VariableInfo and the indices already
 * chosen for the outer dimensions, with this value's variable as parent.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;

public class OS2200ArrayExpandValue extends OS2200Value {

    public OS2200ArrayExpandValue( OS2200StackFrame frame_, VariableInfo varInf_,
            ArrayList<Integer> dimIndices_, int thisDim_, OS2200Variable parentVar_ ) 
    {
        super(frame_) ;
        OS2200CorePlugin.logger.debug("structure in array value"+varInf_.getVariableName()) ;
        dimIndices = dimIndices_  ;
        thisDimension = thisDim_ ;
        ignoreArray = false ;
        myFrame = frame_ ;
        varInf = varInf_ ;
        structArrayMember = -1 ;
        hasVariables = true ;

        Point[] dimLimits = varInf.getDimLimits() ;
        // Bounds come from the info's dimension limits, x as lower and y as upper; limits of
        // (1,10) at thisDim_ give the range 1 to 10. thisDim_ must index into that array.
        thisLL = dimLimits[thisDimension].x ;
        thisUL = dimLimits[thisDimension].y ;
        mySOpQueue = ((OS2200DebugTarget)frame_.getDebugTarget()).getSingleOPQueue() ;
        parentVar = parentVar_ ;
        valueFirst = false ;
    }
}
