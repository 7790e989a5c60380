package org.eclipse.cobol.debug.internal.core.model;

import org.eclipse.cobol.debug.internal.core.events.COBOLBreakpointEvent;

/**
 * Handles the COBOL breakpoint events of the debug sessions: sets the event's breakpoint in the
 * session's program, or takes it out.
 */
public class COBOLBreakpointManager {

	public void handleEvent(COBOLBreakpointEvent event) {
		// The event's source is the session whose program the breakpoint is set in or taken out
		// of.
		if (event.isRemoval())
			event.getSource().uninstall(event.getBreakpoint());
		else
			event.getSource().install(event.getBreakpoint());
	}
}
