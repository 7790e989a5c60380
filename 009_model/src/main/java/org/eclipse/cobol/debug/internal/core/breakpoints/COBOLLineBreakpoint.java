package org.eclipse.cobol.debug.internal.core.breakpoints;

import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * A line breakpoint in a COBOL source, on a marker of type {@link #getMarkerType()}. The
 * breakpoint manager creates it again for each such marker when the workspace opens.
 */
public class COBOLLineBreakpoint extends LineBreakpoint {

	public static final String MODEL_IDENTIFIER = "org.eclipse.cobol.debug"; //$NON-NLS-1$

	public COBOLLineBreakpoint() {
	}

	public static String getMarkerType() {
		return "org.eclipse.cobol.debug.cobolLineBreakpointMarker"; //$NON-NLS-1$
	}

	public String getModelIdentifier() {
		return MODEL_IDENTIFIER;
	}
}
