/*
 * A platform watchpoint tied to a host variable by its segmented name. The full constructor
 * creates a marker on the given resource inside a workspace runnable, records the name, trap
 * number, OM element, part and block number as marker attributes, then registers the watchpoint
 * with the platform breakpoint manager and the debug target's breakpoint listener. The no-argument
 * constructor serves restored watchpoints, whose name is then read lazily from the marker.
 * OS2200Variable finds a watchpoint by getVariableName and rebinds it with setVariable.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IWatchpoint;

public class OS2200Watchpoint extends Breakpoint implements IWatchpoint {

	private boolean access ;
	private boolean modification;
	public static final String VariableName ="VariableName";
	private String varName;
	private OS2200Variable variable;
	/**
	 * Marker type used when the marker is created; the keys below name the attributes stored on
	 * it.
	 */
	public static final String WatchPoint = "com.fenrenix.tde.debug.core.os2200WatchpointMarker";
    public static final String VarNameKey = "com.fenrenix.tde.debug.core.variableName";
    public static final String TrapNumKey = "com.fenrenix.tde.debug.core.trapNumber";
    public static final String OmElt = "com.fenrenix.tde.debug.core.omElt";
    public static final String OmPart = "com.fenrenix.tde.debug.core.omPart";
    public static final String BlockNum = "com.fenrenix.tde.debug.core.blockNum";
    /** Debug Target to which we are attached. */
    private OS2200DebugTarget dbTarget;
	
	/**
	 * For the breakpoint manager, which restores persisted watchpoints and then sets their marker.
	 */
	public OS2200Watchpoint() {
	}

	public OS2200Watchpoint(OS2200Variable variable, final IResource resource,
			final String variableName, final int trapId, final String omElt, final String omPart,
			final String blockNum, final Map attributes) throws DebugException {
		 super();
         this.variable = variable;
         // The variable must belong to an OS2200DebugTarget; this target is needed later by
         // addToBreakpointManager.
         dbTarget = (OS2200DebugTarget) variable.getDebugTarget();
		// Running the steps as one workspace operation batches the marker creation and attribute
		// writes into a single change notification.
		IWorkspaceRunnable wr = new IWorkspaceRunnable() {
			public void run(IProgressMonitor m) throws CoreException {
				try {
					// The marker has to exist before setEnabled and setPersisted, which write
					// their state onto the marker.
					setMarker(resource.createMarker(WatchPoint));
                    // The caller's map is filled in place; trap number and block number are stored
                    // as decimal strings.
                    attributes.put(VarNameKey, variableName);
                    attributes.put(TrapNumKey, Integer.toString(trapId));
					attributes.put(IBreakpoint.ID, getModelIdentifier());
                    attributes.put(OmElt, omElt);
					attributes.put(OmPart, omPart);
					attributes.put(BlockNum, blockNum);
					attributes.put(IBreakpoint.PERSISTED, new Boolean(true));
					attributes.put(IBreakpoint.ENABLED, new Boolean(true));
					setEnabled(true);
					setPersisted(true);
					varName = variableName;
					setModification(true);
					setAccess(true);
					try { // sets the initial attributes on the marker
						ensureMarker().setAttributes(attributes);
                    }catch (Exception e){
                    	OS2200CorePlugin.logger.error("FenrenixInternalError", e);
                    	OS2200CorePlugin.logger.error("Error creating Plus Breakpoint", e);
                    }
					// Registration comes last, so breakpoint listeners that are told of the add
					// already find the name, trap number and location on the marker.
					addToBreakpointManager();

				} catch(CoreException e){
					OS2200CorePlugin.logger.error("FenrenixInternalError", e);
					OS2200CorePlugin.logger.error("Error creating Plus Breakpoint", e);
                 }catch (Exception e){
                 	OS2200CorePlugin.logger.error("FenrenixInternalError", e);
                	OS2200CorePlugin.logger.error("Error creating Plus Breakpoint", e);
                 }
				
			}

		};
	
		// Failures inside the runnable are only logged, so the constructor returns normally even
		// when no marker was made.
		try {
			ResourcesPlugin.getWorkspace().run(wr, null);
		}
		catch (CoreException e) {
			OS2200CorePlugin.logger.error("FenrenixInternalError", e);
			OS2200CorePlugin.logger.error("Error creating Plus Breakpoint", e);
		    }
			catch (Exception e){
				OS2200CorePlugin.logger.error("FenrenixInternalError", e);
				OS2200CorePlugin.logger.error("Error creating Plus Breakpoint", e);
		 }
	}

	
	
	/**
	 * Access and modification are kept in fields only, not on the marker, so a restored watchpoint
	 * reports false for both until they are set.
	 */
	public boolean isAccess() throws CoreException {
		
		return access;
	}

	
	
	public boolean isModification() throws CoreException {
		
		return modification;
	}

	
	
	public void setAccess(boolean access) throws CoreException {
		this.access = access;
		
	}

	
	
	public void setModification(boolean modification) throws CoreException {
		this.modification = modification;
		
	}

	
	
	public boolean supportsAccess() {
		
		return true;
	}

	
	
	public boolean supportsModification() {
		
		return true;
	}

	@Override
	public String getModelIdentifier() {
		
		// Must equal the model id the watch expression delegate checks for.
		return "com.fenrenix.tde.debug.os2200";
	}
    /**
     * set the variable for this watchpoint
     * @param variable
     */
	public void setVariable(OS2200Variable variable) {
		// Used to rebind a watchpoint to a newly built variable object that has the same segmented
		// name.
		this.variable = variable;
		
	}
	
    /**
     * add Breakpoint to manager
     */
    protected void addToBreakpointManager() throws CoreException {
    	final DebugPlugin plugin= DebugPlugin.getDefault();
    	if (plugin != null) {
    		IBreakpointManager breakpointManager = plugin.getBreakpointManager();
    		if (breakpointManager != null) {          
    			breakpointManager.addBreakpoint(this);
    		}
    	}
    	// Also recorded in the target's own listener array; this needs dbTarget, which only the
    	// full constructor sets.
    	dbTarget.getBreakpointListener().addToArray(this);
   }
    /**
     * get Variable
     * @return
     */
	protected OS2200Variable getVariable() {
		 return variable;
	}
	public void setVariableName(String variableName) {
      	this.varName = variableName;
      	try {
      		// Writes the name onto the marker as well; a failure there is logged and the field
      		// keeps the new name.
      		setAttribute(VarNameKey, varName);
        } catch (CoreException e) {
            OS2200CorePlugin.logger.error("Fenrenix Internal Error",e);
            OS2200CorePlugin.logger.info("Error setting variable breakpoint",e);
        }	
	}

	public String getVariableName() {
		// a restored watchpoint has its name on the marker only
		if (varName == null && getMarker() != null)
			varName = getMarker().getAttribute(VarNameKey, null);
		return varName;
	}
}
