package org.eclipse.cobol.debug.internal.core.events;

import org.eclipse.cobol.core.debug.model.ICOBOLBreakpoint;
import org.eclipse.cobol.debug.internal.core.model.CBDIDebugTarget;
import org.eclipse.cobol.debug.internal.core.model.COBOLBreakpointManager;

/**
 * A breakpoint to set in (or take out of) the program of a debug session, dispatched by the
 * session to its handler.
 */
public class COBOLBreakpointEvent {

	/**
	 * The session that dispatches the event. The handler is the breakpoint manager that acts on
	 * it.
	 */
	private final CBDIDebugTarget fSource;
	private final boolean fRemoval;
	private final ICOBOLBreakpoint fBreakpoint;
	private final COBOLBreakpointManager fHandler;

	/**
	 * @param detail a detail code as of a DebugEvent; the COBOL sessions give 0 (none)
	 */
	public COBOLBreakpointEvent(CBDIDebugTarget source, boolean removal, int detail, ICOBOLBreakpoint breakpoint,
			COBOLBreakpointManager handler) {
		fSource = source;
		// true takes the breakpoint out of the program; false sets it.
		fRemoval = removal;
		fBreakpoint = breakpoint;
		fHandler = handler;
	}

	public CBDIDebugTarget getSource() {
		return fSource;
	}

	public boolean isRemoval() {
		return fRemoval;
	}

	public ICOBOLBreakpoint getBreakpoint() {
		return fBreakpoint;
	}

	public COBOLBreakpointManager getHandler() {
		return fHandler;
	}
}
