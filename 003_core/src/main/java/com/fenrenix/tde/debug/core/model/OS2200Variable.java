package com.fenrenix.tde.debug.core.model;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.StopPoint;
import com.fenrenix.tde.debug.core.comm.VariableInfo;
import com.fenrenix.tde.debug.core.comm.WriterTo2200;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**  Variable object for OS2200 Debugging
 *   includes all the variable mechanisms
 */

public class OS2200Variable extends OS2200DebugElement implements IVariable {
			
	       protected String fName;
	       protected OS2200StackFrame fFrame;
	       protected VariableInfo varInf;
           protected OS2200Value valueType;
           protected boolean valueChanged = false;
           protected boolean watchpointSet = false;
           protected OS2200DebugTarget dbTarget;
           protected int trapId;
  // top most variables will have no parent.
           protected OS2200Variable parentVariable;
           
		public OS2200Variable(OS2200StackFrame frame){
		        super((OS2200DebugTarget) frame.getDebugTarget());
		}
        
		/**
		 * Main constructor. Any exception after super() is logged and swallowed, so a
		 * half-initialized variable (for example with valueType or dbTarget still null) can still
		 * be returned to the caller.
		 */
		public OS2200Variable(OS2200StackFrame frame, VariableInfo varInf){
	        super((OS2200DebugTarget) frame.getDebugTarget());
	        OS2200CorePlugin.logger.debug("new variable" + varInf.getVariableName());
	        try {
		        this.varInf = varInf;
		        fFrame = frame;
	            this.parentVariable = null;
		        fName = this.varInf.getVariableName();
		        // A blank name is only reported on the console; construction carries on with it.
		        if(fName == null || fName.trim().equals("")){
		        	System.out.println("blank name");
		        }
		        valueType = new OS2200Value(frame, this.varInf,this);
		        dbTarget = (OS2200DebugTarget) frame.getDebugTarget();
		        // Must run after dbTarget is assigned, because checkIfBrkpt reads the breakpoint
		        // manager from it.
		        checkIfBrkpt();
		       
                 
	        }catch(Exception e){
	        	OS2200CorePlugin.logger.error("internal Error",e);
	            OS2200CorePlugin.logger.info("error initializing Variable",e);	
	        }
		}
        
	/**
	 * Constructor for array members; the name and the value text are
	 * passed in directly, the VariableInfo is kept for the member's type
	 */
		public OS2200Variable(OS2200StackFrame frame, String name, String valueText, VariableInfo varInf){
		        super((OS2200DebugTarget) frame.getDebugTarget());
		        OS2200CorePlugin.logger.debug("new variable for Array member" + varInf.getVariableName());
		        try{
			        this.varInf = varInf;
			        fFrame = frame;
			        fName = name;
			        parentVariable = null;
			        valueType = new OS2200Value(frame, valueText, this.varInf, this);	
			        dbTarget = (OS2200DebugTarget) frame.getDebugTarget();
			        // As in the main constructor, dbTarget has to be set before this call.
			        checkIfBrkpt();
			         
			        
		        }catch(Exception e){
		        	OS2200CorePlugin.logger.error("internal Error",e);
		            OS2200CorePlugin.logger.info("error initializing Variable",e);	
		        }
			}
		
		
        /*
         * Returns this variable's value.
         * @see org.eclipse.debug.core.model.IVariable#getValue()
         */
	public IValue getValue() throws DebugException {
            return valueType;
		
	}

     /*
      * Returns this variable's name
      * 
      * @see org.eclipse.debug.core.model.IVariable#getName()
      */
	public String getName() throws DebugException {
		
		// The name's bytes in the platform default charset are reinterpreted as "LETSJ". If that
		// charset is unsupported, the name is returned as it came.
		if(fName != null) {
		    byte [] bytes = fName.getBytes();
		    String tempStr = fName;
		    try {
		    	 tempStr = new String(bytes,"LETSJ");
		    }catch(UnsupportedEncodingException e){
		    }
            return  tempStr;
		}
		return null;
	}

	  /*
	   * Returns this variable's ReferenceType
	   * 
	   * @see org.eclipse.debug.core.model.IVariable#getReferenceTypeName()
	   */
	public String getReferenceTypeName() throws DebugException {
		
		return varInf.getVariableType();
	}

	  /*
	   * Hard coded to return false, as we do not track any changes to variable values
	   * 
	   * @see org.eclipse.debug.core.model.IVariable#hasValueChanged()
	   */
	public boolean hasValueChanged() throws DebugException {
		
		return false;
	}

	  /**
	   * Sets the value of this variable to the given string on the host.
	   * String types are quoted before they are sent.
	   * @param newValue the new value as text
	   * @see #verifyValue(String value)
	   */
	public void setValue(String newValue) throws DebugException {
		String valueText = newValue;
		IDebugTarget dbTarget = getDebugTarget();
		  if(dbTarget instanceof OS2200DebugTarget){
			  OS2200DebugTarget tgt = (OS2200DebugTarget)dbTarget;
			  WriterTo2200 wtr = tgt.getWriter();
			  StopPoint stPt = fFrame.getStopPoint();
			  // Removes the cycle for the frame's OM element before the write is sent to the host.
			  wtr.removeCycle(stPt.getOmElt());
			  String vartyp = varInf.getVariableType();
			  // Any type name containing "string", in any case, gets single quotes. For example,
			  // abc becomes 'abc'.
			  int indOfStr = vartyp.toLowerCase().indexOf("string");
		      if(indOfStr >=0){
		          valueText = "\'"+valueText+"\'";	
		      }
		      int blockNumber = stPt.getBlockNumber();
		      try {
			        // The local value is updated and listeners are notified only after the host
			        // write succeeds. An IOException ends the whole debug session instead.
			        wtr.changeVariable(varInf.getSegmentedName(), valueText,stPt.getOmElt(),stPt.getOmPart(),blockNumber);
			        valueType.setStringValue(valueText);
			        fireChangeEvent();
		      } catch(IOException e){
		    	  OS2200CorePlugin.logger.debug("IOError setting variable value",e);
		    	  tgt.sendErrorMsg(Messages.getString("OS2200Variable_0") + e.getLocalizedMessage()); //$NON-NLS-1$
			      tgt.precipitousTerminate();
		      }
		  }

	}
     /**
      * check the enabled breakpoints for a watchpoint on this variable
      */
	protected void checkIfBrkpt(){
		
	       IBreakpoint[] brks;
	       IBreakpointManager brManage;
	       OS2200Watchpoint wp;
	        // Get array of set breakpoints
	        brManage = dbTarget.getBreakpointManager();
	        brks = brManage.getBreakpoints();
	        String varInfName = varInf.getSegmentedName();
	        for (IBreakpoint brk : brks) {
	            try {
	                if (brk.isEnabled() && (brk instanceof OS2200Watchpoint)) {
	                		wp = (OS2200Watchpoint) brk;
	            		    if(wp.getVariableName().equals(varInfName)){
	            			     wp.setVariable(this);    
	            			     this.setWatchpointToggle(true);
	            		    	 return;
	            		    	 // there should only be one
	            		    }
	                	
	                }

	            } catch (CoreException e) {
	            }  
	        }

		
	}
     /** get fullName */
	public String getFullName(){
		
		// Joins ancestor names with dots. Array members (a name with '[') and unnamed members take
		// the parent's full name unchanged. For example, parent "REC" and child "FLD" give
		// "REC.FLD".
		String upperName;
		
			String aName = fName;
		
		   if(parentVariable != null){
			 
			   if(fName == null || fName.length() == 0 || fName.indexOf('[') >= 0) {
			       upperName = parentVariable.getFullName(); 
			       aName = upperName;
			       } else {
				   upperName = parentVariable.getFullName();
				   aName = upperName +"." + fName;
		       }     
		    } 
		   return aName;
		}
		
   
    /**
     *  getFullNameJ returns full Japanese name where present
     */
	
	public String getFullNameJ(){
		
		  // Same joining rule as getFullName, but each segment goes through JForm first. JForm
		  // returns null for a null, empty or '[' name.
		  String upperName;
          String aName;
          aName = this.JForm(fName);
		  
		  if(parentVariable != null){
			 
			  if(fName == null || fName.length() == 0 || fName.indexOf('[') >= 0) {
			       upperName = parentVariable.getFullNameJ(); 
			       aName = upperName;
			       } else {
				   upperName = parentVariable.getFullNameJ();
				   aName = upperName +"." + aName;
		      }     
		   } 
		  return aName;
	
	}
	
	/**
	 * The check uses fName, not the argument. It returns str unchanged unless the first byte of
	 * fName is 0x93, in which case str is rewritten into CX(...) form.
	 */
	public String JForm(String str){

		  String aStr;
		  
          	if(fName == null || fName.length() == 0 
        			|| fName.indexOf('[') >= 0 ) return null;
          	else {
          		byte[] bytes = fName.getBytes();
          		byte temp = bytes[0];
          		String byt = Integer.toHexString(bytes[0]);
          		// toHexString of a negative byte is sign-extended, for example "ffffff93". The
          		// last two digits recover the byte. A positive byte below 0x10 yields one digit
          		// and would make substring throw.
          		byt = byt.substring(byt.length()-2);
          		if(byt.equals("93")){
          				aStr = this.makeCXVarForm(str);
          		} else return str;
          	}
		  return aStr;
   }
  /**
   * _has Japanese attached to this var_
   * @return
   */
	public boolean hasJapanese(){
		
       		  String byt;
	          	if(fName == null) return false;
	          	if(fName.length() == 0 || fName.indexOf('[') >= 0) return false;
	          	
	          else {
          		byte[] bytes = fName.getBytes();
          		byte temp = bytes[0];
          		byt = Integer.toHexString(bytes[0]);
          		byt = byt.substring(byt.length() -2);
          		if(byt.equals("93")) return true;
          		else if(parentVariable != null){
          			return parentVariable.hasJapanese();
          		} else return false;
	          }
      
	}
	
	/**
	 * Hex-encodes every byte except the first two and the last two. With bytes 93 xx 41 42 yy zz
	 * the result is "CX(4142)". Strings of 4 bytes or fewer give "CX()". A byte below 0x10 makes
	 * substring throw.
	 */
	String makeCXVarForm(String str){
         
		  String aStr = "";
		  byte[] bytes = str.getBytes();
		  int i=2;
		  while(i < (bytes.length-2)){ // skip the two leading and the two trailing bytes
			  String hexByte = Integer.toHexString(bytes[i]);
			  aStr = aStr + hexByte.substring(hexByte.length()-2);
			  i = i + 1;
		  }
		  aStr = "CX(" + aStr + ")";
		  return aStr;
	}
	
    /**
     * toggle watchPoint for var
     * @return
     * @throws DebugException
     */
	public boolean toggleWatchPoint() throws DebugException {
		// Flips the local flag and fires a change event so the view can redraw the icon.
		if(watchpointSet) unsetWatchPoint();
		else setWatchPoint();
		fireChangeEvent();
		return this.watchpointSet;
	}
	
    /**
     * set WatchPoint for var
     * @throws DebugException
     */
	public void setWatchPoint() throws DebugException {
		// Each set allocates a fresh trap id from the target.
		this.trapId = dbTarget.getNextTrapId();
		int trapNum = this.trapId;
		dbTarget.getWriter();
		int blockNum = fFrame.getStopPoint().getBlockNumber();
		  String omElt = fFrame.getStopPoint().getOmElt();
		  String omPart =  fFrame.getStopPoint().getOmPart();
		  String vname = varInf.getSegmentedName();
 
		   HashMap attrs = new HashMap(10);
		// create Watchpoint on the target's project
		   new OS2200Watchpoint(this, dbTarget.getProject(), vname,trapNum,omElt,omPart, Integer.toString(blockNum),attrs);  
		   this.watchpointSet = true;
	}
    /**
     * return Image showing global 'dot' if set
     */
	public Image getImage() {
              
		// Local variables always get the local icon, whatever the watchpoint state. Each Image is
		// created once and shared between calls.
		if(this.isLocal()) {
			return getPluginImage("icons/localdot.gif");	
			
		} else {
		    if(watchpointSet) return getPluginImage("icons/globaldotcheck.gif");
		    else return getPluginImage("icons/globaldot.gif");
		}
	}

	private static final HashMap imageCache = new HashMap();

	// returns the shared image for the given icon path, creating it on first use
	private static synchronized Image getPluginImage(String path) {
		Image img = (Image) imageCache.get(path);
		if(img == null || img.isDisposed()) {
			img = AbstractUIPlugin.imageDescriptorFromPlugin("com.fenrenix.tde.debug.ui", path).createImage();
			imageCache.put(path, img);
		}
		return img;
	}
    /**
     * unset WatchPoint for var
     *
     *
     * 
     */
	public void unsetWatchPoint() {

		  
		  dbTarget.getWriter();
		  // search through the breakpoints to find the one
		  // for this var and remove it, then reset the watchpoint flag
		    IBreakpointManager brManage;
		    OS2200Watchpoint wp;
		    IBreakpoint [] brks;
	        // Get array of set breakpoints
	        brManage = dbTarget.getBreakpointManager();
	        // Removes every OS2200Watchpoint whose name matches, enabled or not, then clears the
	        // flag even if a removal failed.
	        brks = brManage.getBreakpoints();
	        String varInfName = varInf.getSegmentedName();
	        for (int i=0; i<brks.length; i++) {
	                if ( brks[i] instanceof OS2200Watchpoint  ) {
	                		wp = (OS2200Watchpoint) brks[i];
	            		    if(wp.getVariableName().equals(varInfName)){
	            			     try {
									brManage.removeBreakpoint(wp, true);
								} catch (CoreException e) {

		    	  		            OS2200CorePlugin.logger.error("Fenrenix Internal Error",e);
		    	  		            OS2200CorePlugin.logger.info("Error removing variable breakpoint",e);
								}
	            		    }
	                	
	                }
	            } 
	        this.watchpointSet = false;
		  
		
	}
    /**
     * set Value - only allow when no variables - i.e. only atomic or string types
     */
	public void setValue(IValue value) throws DebugException {
            // var has no property structures 
        if(value.hasVariables() == false){	
		String valueText = value.getValueString();
		IDebugTarget dbTarget = getDebugTarget();
		  if(dbTarget instanceof OS2200DebugTarget){
			  OS2200DebugTarget tgt = (OS2200DebugTarget)dbTarget;
			  WriterTo2200 wtr = tgt.getWriter();
			  StopPoint stPt = fFrame.getStopPoint();
			  wtr.removeCycle(stPt.getOmElt());
			  int blockNum = stPt.getBlockNumber();
			  String vartyp = varInf.getVariableType();
		      int indOfStr = vartyp.toLowerCase().indexOf("string");
		      if(indOfStr >=0){
		          valueText = "\'"+valueText+"\'";	
		      }
		      try {
			         wtr.changeVariable(varInf.getSegmentedName(), valueText,stPt.getOmElt(),stPt.getOmPart(), blockNum);
			         valueType.setStringValue(valueText);
			         fireChangeEvent();
		      } catch(IOException e){
		    	  OS2200CorePlugin.logger.debug("IOError setting variable value",e);
				  tgt.sendErrorMsg(Messages.getString("OS2200Variable_1")  + e.getLocalizedMessage());  //$NON-NLS-1$
				  tgt.precipitousTerminate();
		          }
	            }
		
        }
	}

	  /**
	   * Returns whether the value of this variable can be modified.
	   * @return whether the value of this variable can be modified
	   */
	public boolean supportsValueModification() {
		
		return true;
	}

	  /**
	   * Returns whether the given text is valid to use as the value
	   * of this variable. Only integer types are checked; their value
	   * must be decodable as an Integer.
	   * @param value the value, as a string
	   * @return whether the value string is accepted
	   */
	public boolean verifyValue(String value) throws DebugException {
        // first get datatype - we only do Integer now
		String vartyp = varInf.getVariableType();
		if(vartyp.toLowerCase().indexOf("integer") >=0){
	         try {
	           Integer.decode(value);
	           return true;
	             
             } catch(NumberFormatException e) {
               return false;
                 }
		} else {
			return true;
		}
          
		
	}

	  /**
	   * Returns whether the given value is valid to use as the value
	   * of this variable, by checking its value string.
	   * @param value the value
	   * @return whether the value is accepted
	   */
	public boolean verifyValue(IValue value) throws DebugException {

	   String valueStr = value.getValueString();
	   return this.verifyValue(valueStr);
	
	}
    // returns the stack frame this variable belongs to
	protected OS2200StackFrame getStackFrame() {
		
		return fFrame;
	}

	public boolean isLocal(){
		return varInf.isLocal();
	}
	/**
	 * @param bool
	 */
	public void setWatchpointToggle(boolean bool) {
		this.watchpointSet = bool;
		
	}


    
	
}
