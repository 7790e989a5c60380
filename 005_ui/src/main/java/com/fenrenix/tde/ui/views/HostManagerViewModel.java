/*
 * Pairs a host account with a connected flag that starts false; HostManagerView copies the flag
 * into its state map under the account's connection name.
 */
package com.fenrenix.tde.ui.views;

import com.fenrenix.telnet.lib.hostaccount.HostAccount;

/**
 * A host account and whether its share was found connected.
 */
public class HostManagerViewModel {
	private final HostAccount hostAccount;
	private boolean connected;

	public HostManagerViewModel(HostAccount hostAccount) {
		this.hostAccount = hostAccount;
	}

	public HostAccount getHostAccount() {
		return hostAccount;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
