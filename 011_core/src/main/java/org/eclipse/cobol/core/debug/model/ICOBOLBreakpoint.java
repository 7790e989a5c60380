package org.eclipse.cobol.core.debug.model;

import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A COBOL breakpoint.
 */
public interface ICOBOLBreakpoint extends IBreakpoint {

	/** The source the breakpoint was set in, as the editor named it. */
	String getSourceName();

	/** Marks whether a debug session has set the breakpoint in its program. */
	void setValid(boolean valid);
}
