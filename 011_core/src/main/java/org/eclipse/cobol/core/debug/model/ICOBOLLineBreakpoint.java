package org.eclipse.cobol.core.debug.model;

import org.eclipse.debug.core.model.ILineBreakpoint;

/**
 * A COBOL breakpoint on a source line.
 */
public interface ICOBOLLineBreakpoint extends ICOBOLBreakpoint, ILineBreakpoint {
}
