package com.fenrenix.telnet.listeners;

import com.fenrenix.telnet.lib.hostaccount.HostAccount;

/**
 * Told by TelnetEventSource when a connection is added or changed (its host account), removed
 * (its name), or when all connections are to be read again.
 */
public interface TestEventListener
{
	/**
	 * A bare null argument is ambiguous between the two one-argument overloads and will not
	 * compile without a cast.
	 */
	public void handleEvent(HostAccount hostAccount);

	public void handleEvent(String connectionName);

	public void handleEvent();
}
