package com.fenrenix.tde.debug.core.comm;

/**
 * One callback: its kind, the thing it carries (a String, ProgramInfo or StopPoint, or null) and
 * the host connection it came from (null for a callback raised locally).
 */
public class DebugCallback {
	private final MessageType callType;
	private final Object callThing;
	private final DebugSocketControl callerControl;

	/**
	 * For callbacks raised locally, such as a failure to open the debug port; these have no
	 * connection.
	 */
	public DebugCallback(MessageType callType, Object callThing) {
		this(callType, callThing, null);
	}

	/**
	 * Nothing is checked here, so the type and the thing may both be null.
	 */
	public DebugCallback(MessageType callType, Object callThing, DebugSocketControl callerControl) {
		this.callType = callType;
		this.callThing = callThing;
		this.callerControl = callerControl;
	}

	public MessageType getCallType() {
		return callType;
	}

	public Object getCallThing() {
		return callThing;
	}

	public DebugSocketControl getCallerControl() {
		return callerControl;
	}
}
