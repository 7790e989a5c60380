package com.fenrenix.tde.debug.core.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * Line Breakpoint
 */
public class OS2200LineBreakpoint extends LineBreakpoint {

	IFile fileIn;

	/**
	 * Default constructor is required for the breakpoint manager
	 * to re-create persisted breakpoints. After instantiating a
	 * breakpoint, the <code>setMarker(...)</code> method is
	 * called to restore this breakpoint's attributes.
	 */
	public OS2200LineBreakpoint() {
	}

	/**
	 * Adds line breakpoint information to the given marker
	 * 
	 * @param marker
	 * @param fileIn
	 * @throws CoreException
	 */
	public OS2200LineBreakpoint(IMarker marker, IFile fileIn)
			throws CoreException {
		setMarker(marker);
		// Only this constructor sets fileIn; breakpoints made by the other constructors return
		// null from getFile.
		this.fileIn = fileIn;
	}

	/**
	 * Create a new LineBreakpoint on a line <code>lineNumber</code> in the
	 * resource <code>resource</code>
	 * 
	 * @param resource
	 *            file for which the breakpoint applies
	 * @param lineNumber
	 *            line number for this breakpoint
	 * @throws CoreException
	 */
	public OS2200LineBreakpoint(IResource resource, int lineNumber)
			throws CoreException {

		IWorkspaceRunnable wr = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {

				// Create the marker
				IMarker marker = resource
						.createMarker("com.fenrenix.tde.debug.core.lineBreakpoint");
				// The breakpoint is bound to the marker before any attribute is written.
				setMarker(marker);
				marker.setAttribute(IBreakpoint.ENABLED, Boolean.TRUE);
				marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
				marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
				marker.setAttribute(IMarker.MESSAGE, "Line Breakpoint: "
						+ resource.getName() + " [line: " + lineNumber + "]");

			}
		};

		// The marker is created and given its attributes inside one workspace runnable under the
		// resource's marker rule, so the whole setup runs as a single workspace operation.
		run(getMarkerRule(resource), wr);

	}
	
	public IFile getFile() {
		return fileIn;
	}

	public int getLine() {
		// Returns -1 when the marker has no line number attribute.
		return getMarker().getAttribute(IMarker.LINE_NUMBER, -1);
	}

	public String getModelIdentifier() {
		// The same identifier is written into the marker's ID attribute, which ties the breakpoint
		// to this debug model.
		return "com.fenrenix.tde.debug.os2200";
	}

}
