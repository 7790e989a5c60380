package com.fenrenix.tde.core.events;

import com.fenrenix.telnet.lib.hostaccount.HostAccount;

/**
 * Told by TDECoreEventSource when the share of a host was connected.
 */
public interface TDECoreEventListener {
	/**
	 * connected says whether the share is now connected or disconnected.
	 */
	void handleHostConStatusEvent(HostAccount host, boolean connected);
}
