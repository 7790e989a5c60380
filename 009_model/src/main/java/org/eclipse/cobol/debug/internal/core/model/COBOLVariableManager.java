package org.eclipse.cobol.debug.internal.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cobol.core.debug.model.ICOBOLVariable;
import org.eclipse.cobol.core.debug.model.ICOBOLVariableListener;
import org.eclipse.cobol.core.debug.model.ICOBOLVariableManager;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IVariable;

/**
 * Manages a list of the program variables. 
 *  
 *  There is a callback to notify var changes and one to notify client about a variable that is marked by the user  
 *  
 */
public class COBOLVariableManager implements ICOBOLVariableManager {
	
	/**
	 * The listeners to whom we deliver events
	 */
	private ListenerList fVariableListeners = new ListenerList();
	
	/**
	 * A list containing the variables.
	 */
	private List fVariableList = new ArrayList();
	
	/**
	 * Add a new variable to this variable manager.
	 * 
	 * @param currentVariableName the fully qualified name of the program variable to add.
	 */
	public void addVariable(String currentVariableName, String programOrSectionName, int variableType, boolean isInterrupteable) {
			
		// tell the watch view to add this variable too
		fireVariableAdded(currentVariableName, programOrSectionName, variableType, isInterrupteable);
	}

	/**
	 * Add a new variable to this variable manager.
	 * 
	 * @param currentVariableName the fully qualified name of the program variable to add.
	 */
	public void addVariable(String currentVariableName, String programOrSectionName, boolean isInterrupteable) {
			
		// tell the watch view to add this variable too
		fireVariableAdded(currentVariableName, programOrSectionName, isInterrupteable);
	}
	
	/**
	 * Add a new variable to this variable manager.
	 * 
	 * @param currentVariableName Name of the variable
	 * @param programOrSectionName Name of the program where the variable exists
	 * @param isInterrupteable
	 * @param isTopLevelVariable
	 */
	public void addVariable(String currentVariableName, String programOrSectionName, boolean isInterrupteable, boolean isTopLevelVariable) {
			
		// tell the watch view to add this variable too
		fireVariableAdded(currentVariableName, programOrSectionName, isInterrupteable, isTopLevelVariable);
	}

	/**
	 * Remove a variable from this variable manager.
	 *
	 * @param variable the variable object being removed
	 */
	public void removeVariable(ICOBOLVariable variable) {
		
		// A null variable is ignored and no event is fired.
		if(variable != null){
			// tell the watch view to remove this variable too
			fireVariableRemoved(variable);
		}
	}
	
	/**
	 * Clear all variables from this variable manager.
	 */
	public void removeAllVariables() {
			
		// tell the watch view to remove all variables
		fireAllVariablesRemoved();
	}
	
	
	/**
	 * Set if this variable being interrupted or not
	 */
	public void SetDataInterruption(ICOBOLVariable variable)
	{
		fireDataInterruption(variable);
	}
	
	/**
	 * Add the specified listener interested in variable events.
	 * 
	 * @param listener the listener being added
	 */
	public void addVariableListener(ICOBOLVariableListener listener) {
		fVariableListeners.add(listener);
	}
	
	/**
	 * Remove the specified listener interested in variable events.
	 * 
	 * @param listener the listener being removed
	 */
	public void removeVariableListener(ICOBOLVariableListener listener) {
		fVariableListeners.remove(listener);				
	}

	public void startup(){
	
	}	
	
	public void shutdown(){

		if(fVariableList != null){
			fVariableList.clear();
			fVariableList = null;
		}

		if(fVariableListeners != null){
			fVariableListeners.clear();
		}
	}	
	
	/** -- utilities to communicate to listeners -- */
		
	/**
	 * Fire a variable added event.
	 * 
	 * @param variableName the fully qualified name of the variable added
	 */
	protected void fireVariableAdded(String variableName, String programOrSectionName, int variableType, boolean isInterrupteable) {
		
		// The listeners are copied to an array first, so a listener may add or remove listeners
		// during dispatch. A failing listener is logged, and the rest are still notified.
		Object[] listeners = fVariableListeners.getListeners();
			// inform each listener that the variable has been added
			for (int i = 0; i < listeners.length; i++) {
				try {
					((ICOBOLVariableListener)listeners[i]).variableAdded(variableName, programOrSectionName, variableType, isInterrupteable);
				}catch(NullPointerException npe){
					// one of the listeners may be null
					COBOLDebugPlugin.logError(npe);
				}catch (Exception e) {
					// append the problem to the log but don't interrupt the process
					COBOLDebugPlugin.logError(e);
				}
			}
	}

	/**
	 * Fire a variable added event.
	 * 
	 * @param variableName the fully qualified name of the variable added
	 */
	protected void fireVariableAdded(String variableName, String programOrSectionName, boolean isInterrupteable) {
		
		Object[] listeners = fVariableListeners.getListeners();
			// inform each listener that the variable has been added
			for (int i = 0; i < listeners.length; i++) {
				try {
					((ICOBOLVariableListener)listeners[i]).variableAdded(variableName, programOrSectionName, isInterrupteable);
				}catch(NullPointerException npe){
					// one of the listeners may be null
					COBOLDebugPlugin.logError(npe);
				}catch (Exception e) {
					// append the problem to the log but don't interrupt the process
					COBOLDebugPlugin.logError(e);
				}
			}
	}
	
	/**
	 * Fire a variable added event.
	 * 
	 * @param variableName Name of the variable added
	 * @param programOrSectionName Name of the program (or section) where the variable exists 
	 * @param isInterrupteable
	 * @param isTopLevelVariable
	 */
	protected void fireVariableAdded(String variableName, String programOrSectionName, boolean isInterrupteable, boolean isTopLevelVariable)
	{
		Object[] listeners = fVariableListeners.getListeners();
		// inform each listener that the variable has been added
		for (int i = 0; i < listeners.length; i++) 
		{
			try 
			{
				((ICOBOLVariableListener)listeners[i]).variableAdded(variableName, programOrSectionName, isInterrupteable, isTopLevelVariable);
			}
			catch(NullPointerException npe)
			{
				// one of the listeners may be null
				COBOLDebugPlugin.logError(npe);
			}
			catch (Exception e) 
			{
				// append the problem to the log but don't interrupt the process
				COBOLDebugPlugin.logError(e);
			}
		}
	}
	
	/**
	 * Fire a variable removed event.
	 * 
	 * @param variable the variable removed
	 */
	protected void fireVariableRemoved(ICOBOLVariable variable) {
		
		Object[] listeners = fVariableListeners.getListeners();
		// inform each listener that the variable has been removed
		for (int i = 0; i < listeners.length; i++) {
			try {
				((ICOBOLVariableListener)listeners[i]).variableRemoved(variable);
			}catch(NullPointerException npe){
				// one of the listeners may be null
				COBOLDebugPlugin.logError(npe);
			}catch (Exception e) {
				// append the problem to the log but don't interrupt the process
				COBOLDebugPlugin.logError(e);
			}
		}		
	}
	
	/**
	 * Fire a remove all variables event.
	 */
	protected void fireAllVariablesRemoved() {
		
		Object[] listeners = fVariableListeners.getListeners();
		
		// The list is flushed before any listener hears about it, so listeners already see an
		// empty list.
		allVariablesRemoved();
		
		// inform each listener that all variables have been removed
		for (int i = 0; i < listeners.length; i++) {
			try {
				((ICOBOLVariableListener)listeners[i]).allVariablesRemoved();
			}catch(NullPointerException npe){
				// one of the listeners may be null
				COBOLDebugPlugin.logError(npe);
			}catch (Exception e) {
				// append the problem to the log but don't interrupt the process
				COBOLDebugPlugin.logError(e);
			}
		}
	}
	
	/**
	 * Returns the array of <code>IVariable</code> objects
	 * 
	 * @return array of <code>IVariable</code> objects
	 */
	public IVariable[] getVariables() {
			// The array is sized to the list, so toArray fills it and the caller gets a new array.
			IVariable[] vars = new IVariable[fVariableList.size()];
			return (IVariable[])fVariableList.toArray(vars);
	}
	
	/**
	 * Sets a bulk load of variables for the manager.
	 */
	public void setVariables(IVariable[] vars) {
		/*
		 * Let's be clear in case the size of the list decreases
		 */
		fVariableList = Collections.EMPTY_LIST;
		fVariableList = new ArrayList();
		
		// let's allow a reset to happen
		if((vars != null))
		{
			// A null array empties the list without firing a change event.
			for(int i = 0;i<vars.length;i++)
			{
				fVariableList.add(vars[i]);
			}
			// the variable manager is being initialized
			DebugEvent evt = new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT);
			// A non-null array always fires one change event, even if it is empty.
			DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[]{evt});
		}
	}
	
	/**
	 * When a variable is added, add it to the list 
	 */
	public void variableAdded(IVariable var) {
		/* If a persisted variable list is found, remove it completely from the memory before adding the new variables */
		if(fVariableList.equals(Collections.EMPTY_LIST)){
			 // equals is true for any empty list. This also swaps in a writable list after
			 // allVariablesRemoved has left the immutable empty list in place.
			 fVariableList = new ArrayList();
		}
		
		fVariableList.add(var);
		// update the launch configuration
		DebugEvent evt = new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT);
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[]{evt});
		// Only this method sets the flag; removals and setVariables leave it unchanged.
		anyVariableIsAdded = true;
	}
	
	/**
	 * When a variable is removed, remove it from the list
	 */
	public void variableRemoved(IVariable var){
		// Removing a variable that is not in the list changes nothing, but the change event is
		// still fired.
		fVariableList.remove(var);
		
		// finally let's update the launch configuration 
		DebugEvent evt = new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT);
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[]{evt});
	}
	
	/**
	 * When all variables are removed, we need to flush the list
	 */
	public void allVariablesRemoved() {
		if(fVariableList.size() > 0 ){
			// The immutable empty list replaces the old one. variableAdded swaps it back for a
			// writable list before adding.
			fVariableList = Collections.EMPTY_LIST;
			fVariableList.clear();
	
			// finally let's update the launch configuration 
			DebugEvent evt = new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT);
			DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[]{evt});
		}
	}

	/**
	 * Clear the list (for stop/exit actions)
	 */
	public void clear() {
		// Unlike allVariablesRemoved, this always fires a change event, even when the list was
		// already empty.
		fVariableList.clear();

		// finally let's update the launch configuration 
		DebugEvent evt = new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT);
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[]{evt});
	}
		
	protected void fireDataInterruption(ICOBOLVariable variable) {
			
			Object[] listeners = fVariableListeners.getListeners();
			// inform each listener that the variable interruption has been set
			for (int i = 0; i < listeners.length; i++) {
				try {
					((ICOBOLVariableListener)listeners[i]).VariableInterruptionHasSet(variable);
				}catch(NullPointerException npe){
					// one of the listeners may be null
					COBOLDebugPlugin.logError(npe);
				}catch (Exception e) {
					// append the problem to the log but don't interrupt the process
					COBOLDebugPlugin.logError(e);
				}
			}
	}

	/**
	 * Overwrite the persisted list of variables of the launch configuration
	 * 
	 */
	public void saveVariables(ILaunch launch) {
		/* If no variables has been added then no need to perform any action. */
		if(anyVariableIsAdded == false)
			return;
		
     	/* Take the persisted variable list of the launch configuration into a local list */
		List fPersistedVariableList = COBOLDebugUtil.getPersistedVariablesList(launch);
		
		/* The values in the list will be fully qualified name of the variable, the program name where it exists and the interruptible flag, separated by comma(,) */
		List tempList = new ArrayList();
		int s = 0;
		for(s = 0; s<fVariableList.size();s++){
			IVariable var = (IVariable) fVariableList.get(s);
			try{
				// Every entry must be a CBDIVariable. The entry has the form name,program,flag,
				// for example "WS-A,PROG1,true". A variable whose name lookup throws is left out
				// of the saved list.
				tempList.add(((CBDIVariable)var).getFullyQualifiedName()+","+((CBDIVariable)var).getProgramName() + "," + ((CBDIVariable)var).isInterrupteable()); //$NON-NLS-1$ //$NON-NLS-2$
			}catch(DebugException dbe){
				
			}
   		}
		
		/* Save the list only if it differs from the persisted one. */
		if(!tempList.equals(fPersistedVariableList)){
			// The launch configuration is written only when the new list differs from the
			// persisted one.
			COBOLDebugUtil.setPersistedVariablesList(launch, tempList);
		}
		
		if(tempList != null){
			tempList.clear();
		}
		
		tempList = null;
		// Reset after each save, so the next call returns early until another variable is added.
		anyVariableIsAdded = false;
	}

	/**
	 * Set by variableAdded and cleared by saveVariables.
	 */
	private boolean anyVariableIsAdded;
}
