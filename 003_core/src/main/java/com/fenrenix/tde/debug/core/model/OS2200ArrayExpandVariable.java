package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.util.ArrayList;

import org.eclipse.debug.core.model.IVariable;

/*
 * Arrays are represented by by 
 * the Variable List (Which does not have tree properties as it represents
 * the Arrays Structures
 * each Element of the list is in turn a variable List (which has properties of Variables...
 *   as each Element could itself be a structure )
 */

public class OS2200ArrayExpandVariable extends OS2200Variable  implements IVariable {

    // a valued expansion for an array (which is expanding one dimension)
    public OS2200ArrayExpandVariable(OS2200StackFrame frame_,String name_, 
            ArrayList<Integer> dimIndices_,int thisDim_,VariableInfo varinf_, 
            OS2200Variable parentVariable) {

        // Failures from this point on are only logged. The variable is still created, possibly
        // without a value or debug target.
        super(frame_) ;
        OS2200CorePlugin.logger.debug("new variable for Array member"+varinf_.getVariableName());
        try {
            varInf = varinf_ ;
            fFrame = frame_ ;
            fName = name_;
            this.parentVariable = parentVariable ;
            // The value is built before dbTarget is assigned. It reads the target from the frame
            // itself.
            valueType = new OS2200ArrayExpandValue(frame_,varInf,dimIndices_,thisDim_,this) ;
            dbTarget = (OS2200DebugTarget) frame_.getDebugTarget();
            // Runs last, after the info, frame and target it may read have been set.
            checkIfBrkpt() ;	
        } catch (Exception e) {
            OS2200CorePlugin.logger.error("internal Error",e);
            OS2200CorePlugin.logger.info("error initializing Variable",e);
        }

    }
}
