package org.eclipse.cobol.debug.internal.core.model;

import java.io.IOException;

import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * Forwards the process output and error streams to monitors and writes console input through a
 * third monitor.
 */
public class COBOLStreamsProxy implements IStreamsProxy {

	 private COBOLOutputStreamMonitor fOutputMonitor;
	 private COBOLOutputStreamMonitor fErrorMonitor;
	 private COBOLInputStreamMonitor fInputMonitor;
	 private boolean fClosed= false;

	/**
	 * All monitors stay null here, so the getters return null and write always fails.
	 */
	public COBOLStreamsProxy(){
		super();
	}
	
	
	/**
	 * Constructs a proxy on the given system process, forwards
	 * along output and error streams, and optionally allows 
	 * input.
	 * 
	 * @param process the system process on which to work
	 */
	public COBOLStreamsProxy(COBOLRuntimeProcess process) {
		super();
		
		// A null process leaves the proxy in the same state as the no-argument constructor.
		if(process == null)return;
			
		// The output monitor reads the process output, which the process exposes as its input
		// stream.
		fOutputMonitor= new COBOLOutputStreamMonitor(process.getInputStream());
		fErrorMonitor= new COBOLOutputStreamMonitor(process.getErrorStream());
		fInputMonitor= new COBOLInputStreamMonitor(process.getOutputStream());
		
		// Monitoring starts only after all three monitors exist.
		fOutputMonitor.startMonitoring();
		fErrorMonitor.startMonitoring();
		fInputMonitor.startMonitoring();
	}
	/**
	 * Closes the underlying streams.
	 */
	protected void close() throws IOException {
		// Each monitor may be null when the proxy was built without a process.
		if (fOutputMonitor != null) {
			fOutputMonitor.close();
		}
		if (fErrorMonitor != null) {
			fErrorMonitor.close();
		}
		if (fInputMonitor != null) {
			fInputMonitor.close();
		}
	}
	/**
	 * @see org.eclipse.debug.core.model.IStreamsProxy#getErrorStreamMonitor()
	 */
	public IStreamMonitor getErrorStreamMonitor() {
		return fErrorMonitor;
	}
	
	/**
	 * @see org.eclipse.debug.core.model.IStreamsProxy#getOutputStreamMonitor()
	 */
	public IStreamMonitor getOutputStreamMonitor() {
		return fOutputMonitor;
	}

	/**
	 * @see org.eclipse.debug.core.model.IStreamsProxy#write(java.lang.String)
	 */
	public void write(String input) throws IOException {
		// Input is refused with an IOException, not silently dropped, when there is no input
		// monitor or the input is null.
		if (fClosed || fInputMonitor== null || input == null) {
			throw new IOException();
		}
		fInputMonitor.write(input);
	}
	

}
