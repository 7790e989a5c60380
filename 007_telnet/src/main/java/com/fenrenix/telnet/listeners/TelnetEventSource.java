/*
 * Gives callers one shared instance, created on the first getEventSource call, that forwards
 * host-account, message or empty events to a single registered listener; each handleEvent does
 * nothing until a listener is added.
 */
package com.fenrenix.telnet.listeners;

import com.fenrenix.telnet.lib.hostaccount.HostAccount;

import java.util.Observable;

public class TelnetEventSource extends Observable
{
	private static TelnetEventSource eventSrc = null; 

	private TestEventListener eventListener;	
	
	public static TelnetEventSource getEventSource()
	{
		if(eventSrc == null)
			eventSrc = new TelnetEventSource();
		return eventSrc;
	}
	
	public void addListener(TestEventListener eventListener)
	{
		// Replaces any earlier listener, so only the most recent one receives events.
		this.eventListener = eventListener;
	}
	
	public void handleEvent(HostAccount hostAccount) 
	{
		if (eventListener != null)
			eventListener.handleEvent(hostAccount);
	}

	public void handleEvent(String message)
	{
		if (eventListener != null)
			eventListener.handleEvent(message);
	}
	
	public void handleEvent()
	{
		if (eventListener != null)
			eventListener.handleEvent();
	}
}
