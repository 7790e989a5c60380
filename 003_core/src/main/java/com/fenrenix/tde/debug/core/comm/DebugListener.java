package com.fenrenix.tde.debug.core.comm;

/**
 * Receives the callbacks of a debug connection, one at a time and in the order the host sent them,
 * on the connection's own dispatch thread (never on the thread that reads the socket, so the
 * listener may send requests and wait for their replies).
 */
public abstract class DebugListener {

	/**
	 * A RuntimeException thrown here on a connection's callback is logged, and later callbacks
	 * still arrive.
	 */
	public abstract void debugCall(DebugCallback inCall);
}
