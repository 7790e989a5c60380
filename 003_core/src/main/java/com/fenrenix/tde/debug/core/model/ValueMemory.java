package com.fenrenix.tde.debug.core.model;

import java.util.ArrayList;

/**
 * This class remembers a list of variable names for one stack frame.
 */
public class ValueMemory {

	FrameID myFrameID;
	ArrayList<String> vars;
	
	public ValueMemory(OS2200StackFrame fFrame) {
		myFrameID = new FrameID(fFrame);
        // Names are appended in order and duplicates are kept. The live list is returned to
        // callers, not a copy.
        vars = new ArrayList<>();
	}
     // add a String to the list of variables
	public void addVar(String var){
		vars.add(var);
	}
	
    public ArrayList<String> getVarList(){
    	return vars;
    }
	
	/**
	 * Compares through FrameID, which is built once from the frame given at construction.
	 */
	public boolean sameFrame(OS2200StackFrame fFrame){
		
		return myFrameID.sameFrame(fFrame);
	}
}
