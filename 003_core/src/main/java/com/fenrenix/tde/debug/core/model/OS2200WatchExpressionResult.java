/*
 * Holds the result of evaluating one watch expression: the value the stack frame looked up, the
 * expression text, and the error messages carried by that value's VariableInfo. The delegate
 * builds it, sets the text and passes it to the listener, which reads the value and errors through
 * the getters.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.util.ArrayList;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionResult;

public class OS2200WatchExpressionResult extends OS2200DebugElement implements IWatchExpressionResult {
		// THIS class represents the result of a Watch expression
	    private VariableInfo varInfo;
	    private OS2200Value osValue;
	    private String expressionText;
		
	    String [] errorMessages;
	    
		public void setExpressionText(String expText) {
			expressionText = expText;
			
		}
		public void setOsValue(OS2200Value varValue) {
             osValue = varValue;
			
		}
		public OS2200WatchExpressionResult(OS2200DebugTarget fTarget, OS2200Value varValue) {
               // initialize values
			super(fTarget);
			osValue = varValue;
			// The value and its VariableInfo must be non-null. The error list is copied into an
			// array once, here, so later changes to the list or a later setOsValue do not change
			// getErrorMessages or hasErrors.
			varInfo = osValue.getVarInf();
         	ArrayList msgs = varInfo.getErrorMsgs();
         	errorMessages = new String[msgs.size()];
         	errorMessages = (String[])msgs.toArray(errorMessages);
			
		}
		public String[] getErrorMessages() {
			return errorMessages;
		}
		/**
		 * Always null: no exception is kept, so problems reach the view only through the error
		 * messages.
		 */
		public DebugException getException() {
			         return null; // we will need to save the exception
			         // and show the message
			         // if our connection went down
			
		}
		public String getExpressionText() {
		
			return expressionText;
		}
		public IValue getValue() {
			
			return osValue;
		}
		public boolean hasErrors() {
			if(errorMessages.length > 0) return true;
			else return false;
		}

}
