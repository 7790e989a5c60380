package org.eclipse.cobol.debug.internal.core;

import java.util.Map;

import org.eclipse.cobol.debug.internal.core.breakpoints.COBOLLineBreakpoint;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * The COBOL line breakpoints: finding them by source and line, and setting them.
 */
public class COBOLDebugUtil {

	/** Marker attribute: the source name the editor gave when it set the breakpoint. */
	private static final String SOURCE_NAME = "org.eclipse.cobol.core.debug.sourceName"; //$NON-NLS-1$

	/**
	 * The marker of the registered COBOL line breakpoint at the line (1-based) of the source, or
	 * null.
	 */
	public static IMarker lineBreakpointMarkerExists(String sourceName, int line) throws CoreException {
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
				.getBreakpoints(COBOLLineBreakpoint.MODEL_IDENTIFIER);
		for (int i = 0; i < breakpoints.length; i++) {
			IMarker marker = breakpoints[i].getMarker();
			if (marker != null && marker.exists() && COBOLLineBreakpoint.getMarkerType().equals(marker.getType())
					&& sourceName.equals(marker.getAttribute(SOURCE_NAME, null))
					&& marker.getAttribute(IMarker.LINE_NUMBER, -1) == line)
				return marker;
		}
		return null;
	}

	public static boolean lineBreakpointExists(String sourceName, int line) throws CoreException {
		return lineBreakpointMarkerExists(sourceName, line) != null;
	}

	/**
	 * Sets an enabled line breakpoint on the resource at the line (1-based) and the character
	 * range (-1 when unknown), and registers it with the breakpoint manager when asked to.
	 */
	public static IBreakpoint createLineBreakpoint(IResource resource, String sourceName, int line, int charStart,
			int charEnd, boolean register, Map attributes) throws CoreException {
		IMarker marker = resource.createMarker(COBOLLineBreakpoint.getMarkerType());
		attributes.put(IBreakpoint.ID, COBOLLineBreakpoint.MODEL_IDENTIFIER);
		attributes.put(IBreakpoint.ENABLED, Boolean.TRUE);
		attributes.put(IMarker.LINE_NUMBER, Integer.valueOf(line));
		attributes.put(IMarker.CHAR_START, Integer.valueOf(charStart));
		attributes.put(IMarker.CHAR_END, Integer.valueOf(charEnd));
		attributes.put(SOURCE_NAME, sourceName);
		marker.setAttributes(attributes);
		COBOLLineBreakpoint breakpoint = new COBOLLineBreakpoint();
		breakpoint.setMarker(marker);
		if (register)
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(breakpoint);
		return breakpoint;
	}
}
