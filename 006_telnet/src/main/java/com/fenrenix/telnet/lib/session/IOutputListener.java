package com.fenrenix.telnet.lib.session;

/**
 * Receives the text a session reads from the host, piece by piece as it arrives.
 */
public interface IOutputListener
{
	/**
	 * Called once for each piece of host text read.
	 */
	public void newOutput(String output);
}
