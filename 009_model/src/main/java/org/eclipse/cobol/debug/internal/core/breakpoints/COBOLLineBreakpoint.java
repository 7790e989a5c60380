package org.eclipse.cobol.debug.internal.core.breakpoints;

import org.eclipse.cobol.core.debug.model.ICOBOLHitCountBreakpoint;
import org.eclipse.cobol.core.debug.model.ICOBOLLineBreakpoint;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * A line breakpoint in a COBOL source, on a marker of type {@link #getMarkerType()}. The
 * breakpoint manager creates it again for each such marker when the workspace opens.
 */
public class COBOLLineBreakpoint extends LineBreakpoint implements ICOBOLLineBreakpoint, ICOBOLHitCountBreakpoint {

	public static final String MODEL_IDENTIFIER = "org.eclipse.cobol.debug"; //$NON-NLS-1$

	/** Marker attribute: the source name the editor gave when it set the breakpoint. */
	public static final String SOURCE_NAME = "org.eclipse.cobol.core.debug.sourceName"; //$NON-NLS-1$

	/** Marker attribute: the hit count (0: none). */
	private static final String HIT_COUNT = "org.eclipse.cobol.debug.hitCount"; //$NON-NLS-1$

	/** Whether a debug session has set the breakpoint in its program. */
	private boolean fValid;

	/**
	 * The breakpoint manager builds a breakpoint through this no-argument constructor for each
	 * marker, then sets the marker.
	 */
	public COBOLLineBreakpoint() {
	}

	public static String getMarkerType() {
		return "org.eclipse.cobol.debug.cobolLineBreakpointMarker"; //$NON-NLS-1$
	}

	public String getModelIdentifier() {
		return MODEL_IDENTIFIER;
	}

	public String getSourceName() {
		// null when no marker is attached or the marker has no source name.
		return getMarker() == null ? null : getMarker().getAttribute(SOURCE_NAME, null);
	}

	public void setValid(boolean valid) {
		fValid = valid;
	}

	public int getHitCount() throws CoreException {
		// ensureMarker throws a CoreException when no marker is attached. A marker with no count
		// gives 0.
		return ensureMarker().getAttribute(HIT_COUNT, 0);
	}

	public void setHitCount(int hitCount) throws CoreException {
		// Kept as a marker attribute, so the count stays with the breakpoint's marker.
		setAttribute(HIT_COUNT, hitCount);
	}
}
