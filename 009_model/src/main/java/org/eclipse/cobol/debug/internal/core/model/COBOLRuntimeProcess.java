package org.eclipse.cobol.debug.internal.core.model;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 *
 * Runtime process which represents a system process that wraps the debug 
 * interface until the real process instance is created.
 * 
 * 
 */
public class COBOLRuntimeProcess extends PlatformObject implements IProcess {
	
	/**
	 * The debug target associated with this process, or
	 * <code>null</code> if none (i.e., the underlying 
	 * IOS process does not support debugging).
	 */
	private IDebugTarget fDebugTarget;
	
	/**
	 * The streams /buffers proxy used for reading console output
	 * from and writing console input to a process.
	 */
	private COBOLStreamsProxy fStreamsProxy;
	
	/**
	 * The name of this process
	 */
	private String fName;
	
	
	/**
	 * Whether this process is terminated
	 */
	protected boolean fTerminated;
	
	/**
	 * A hash table of attribute key/value pairs 
	 */
	private HashMap fAttributes;
	
	/**
	 * The input stream to which one writes, will be sucked into by the target
	 */
    private OutputStream inStream;

    /**
     * The output stream to which the target writes, will be consumed
     */
    private InputStream outStream;
    
    /**
     * the error stream
     */
    private InputStream errStream;
    
    /**
     * The launch this process is contained in
     */
    private ILaunch fLaunch;

	/**
	 * Don't allow a new instance to be created without specifying the launch and name
	 */
	private COBOLRuntimeProcess(){
		
	}
	
	/**
	 * @param launch
	 * @param name
	 */
	public COBOLRuntimeProcess(ILaunch launch, String name) {
		super();
		fName= name;
		fLaunch= launch;
		fTerminated= false;
		// This proxy has no monitors, so both monitor getters return null and every write throws
		// an IOException.
		fStreamsProxy = new COBOLStreamsProxy();
		// Registration comes last so the launch and its listeners get a process whose name, flag
		// and proxy are already set.
		fLaunch.addProcess(this);
	}

	/**
	 * @param launch
	 * @param inputStream stream written to the process
	 * @param outputStream output stream of the process
	 * @param errorStream error stream of the process
	 * @param name
	 */
	public COBOLRuntimeProcess(ILaunch launch, OutputStream inputStream, InputStream outputStream, InputStream errorStream, String name) {
		
		super();
		
		fName= name;
		inStream = inputStream;
		outStream = outputStream;
		errStream = errorStream;
		fLaunch= launch;
		fTerminated= false;
		
		// Must follow the stream assignments, because the proxy reads the three streams back
		// through the getters while it is being built.
		fStreamsProxy = new COBOLStreamsProxy(this);
		
		fLaunch.addProcess(this);
	}

	/**
	 * Called when the launch that owns this process has been removed
	 */
	public void cleanWhenLaunchRemoved(){
		
		cleanup();
		fDebugTarget = null;
	}

	/**
	 * Closes the streams proxy and the process streams
	 */
	public void cleanup(){
		
		// The proxy's monitors use these same streams, so it is shut down before them.
		if(fStreamsProxy != null){
			try{
				fStreamsProxy.close();
			}catch(IOException ioe){
				// just ignore it. The only point is that there nothing we can do about it anyway
			}
			// Each field is nulled even when its close fails, so a second call to cleanup does
			// nothing.
			fStreamsProxy = null;
		}
		
		if(errStream != null){
			try{
				errStream.close();
			}catch(IOException ioe){
				// just ignore it. The only point is that there nothing we can do about it anyway
			}
			errStream = null;
		}
		
		if(inStream != null){
			try{
				inStream.close();
			}catch(IOException ioe){
				// just ignore it. The only point is that there nothing we can do about it anyway
			}
			inStream= null;
		}
		
		if(outStream != null){
			try{
				outStream.close();
			}catch(IOException ioe){
				// just ignore it. The only point is that there nothing we can do about it anyway
			}
			outStream= null;
		}
	}
	
	/**
	 * @see org.eclipse.debug.core.model.IProcess#canTerminate()
	 */
	public boolean canTerminate() {
		return !fTerminated;
	}
	
	/**
	 * Client need to have some way to access the error stream
	 */
	protected InputStream getErrorStream(){
		
		return errStream;
	}
	
	/**
	 * Client need to have some way to access the input stream
	 */
	protected InputStream getInputStream(){
		
		// This is the process output, which is an input stream from this side; the field names
		// describe the process's point of view.
		return outStream;
	}
	
	/**
	 * Client need to have some way to access the output stream
	 */
	protected OutputStream getOutputStream(){

		// This is the process input, which is an output stream from this side.
		return inStream;
	}

	/**
	 * @see org.eclipse.debug.core.model.IProcess#getLabel()
	 */
	public String getLabel() {
		return fName;
	}

	/**
	 * @see org.eclipse.debug.core.model.IProcess#getLaunch()
	 */
	public ILaunch getLaunch() {
		return fLaunch;
	}

	/**
	 * @see org.eclipse.debug.core.model.IProcess#isTerminated()
	 */
	public boolean isTerminated() {
		return fTerminated;
	}

	/**
	 * @see org.eclipse.debug.core.model.IProcess#terminate()
	 */
	public void terminate() throws DebugException {
		terminated();
	}

	/**
	 * Notification this process has terminated.
	 * Fires a terminate event.
	 */
	protected void terminated() {
		// Set first so that canTerminate already answers false while the target and streams are
		// being shut down.
		fTerminated = true;
		
		// A target that is already terminated is skipped, so it is not terminated twice.
		if(fDebugTarget != null && !fDebugTarget.isTerminated()){
			try{
				fDebugTarget.terminate();
			}catch (DebugException e){
				COBOLDebugPlugin.logError(e);
				MessageDialog.openError(
						null, 
						Messages.getString("TerminationFailedError.label"), //$NON-NLS-1$
						Messages.getString("TerminationFailedError.text")); //$NON-NLS-1$
			}
		}
		
		// A failed close is only logged; the terminate event is still fired.
		try{
			if (fStreamsProxy != null){
				fStreamsProxy.close();
			}
		}catch (IOException e) {
			COBOLDebugPlugin.logError(e);
		}
		
		// Listeners get the event only after the streams are closed.
		fireTerminateEvent();
		
		// Cleared after the event, so listeners reacting to it can still reach the target through
		// getDebugTarget.
		fDebugTarget = null;
		
	}
	
	/**
	 * @see org.eclipse.debug.core.model.IProcess#getStreamsProxy()
	 */
	public IStreamsProxy getStreamsProxy() {
		return fStreamsProxy;
	}

	/**
	 * Fires a creation event.
	 */
	private void fireCreationEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}
	
	/**
	 * Fires the given debug event.
	 * 
	 * @param event debug event to fire
	 */
	private void fireEvent(DebugEvent event) {
		DebugPlugin plugin = DebugPlugin.getDefault();
		// The default plugin is null when the debug plugin is not active, and then the event is
		// dropped.
		if (plugin != null) {
			plugin.fireDebugEventSet(new DebugEvent[]{event});
		}
	}
	
	/**
	 * Fires a terminate event.
	 */
	private void fireTerminateEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
	}
	
	/**
	 * @see org.eclipse.debug.core.model.IProcess#setAttribute(java.lang.String, java.lang.String)
	 */
	public void setAttribute(String key, String value) {
		if (fAttributes == null) {
			// Created on the first set, so getAttribute must cope with a map that does not exist
			// yet.
			fAttributes = new HashMap(5);
		}
		fAttributes.put(key, value);		
	}

	/**
	 * @see org.eclipse.debug.core.model.IProcess#getAttribute(java.lang.String)
	 */
	public String getAttribute(String key) {
 		if (fAttributes == null) {
			// No attribute was ever set.
			return null;
		}
		return (String)fAttributes.get(key);
	}

	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IProcess.class)) {
			return this;
		}
		if (adapter.equals(IDebugTarget.class)) {
			ILaunch launch= getLaunch();
			if (launch != null) {
				IDebugTarget[] targets= launch.getDebugTargets();
				for (int i = 0; i < targets.length; i++) {
					// A target matches when its process equals this one; without a match the
					// answer is null rather than the inherited adapter.
					if (equals(targets[i].getProcess())) {
						return targets[i];
					}
				}
				return null;
			}	
			return null;
		}
		return super.getAdapter(adapter);
	}
	
	/**
	 * Sets the debug target associated with this process. Allows
	 * <code>null</code> as a debug target.
	 * 
	 * @param target debug target running in this process
	 * or <code>null</code> if none
	 */
	public void setTarget(IDebugTarget target) {
		fDebugTarget = target;
	}
	
	/**
	 * Returns associated debug target - optional.
	 * 
	 * @return associated debug target - optional
	 */
	public IDebugTarget getDebugTarget() {
		return fDebugTarget;
	}	
	/**
	 * @see org.eclipse.debug.core.model.IProcess#getExitValue()
	 */
	public int getExitValue() throws DebugException {
		if (fTerminated) {
			// No real exit code is kept, so a terminated process always reports 0.
			return 0;
		} else {
			// Before termination there is no exit value, which the IProcess contract signals with
			// an exception.
			throw new DebugException(new Status(Status.ERROR, COBOLDebugPlugin.PLUGIN_ID, Status.OK, "Process not terminated", null)); //$NON-NLS-1$
		}
	}	
		
}
