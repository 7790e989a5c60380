/*
 * Runs as a background thread that reads blocks from a TelnetSocket, decodes each one and passes
 * the text to the session's fireNewOutput until interrupted. A run of empty reads is treated as a
 * closed connection: listeners are told and the session is logged out. A run of exceptions ends
 * the thread without logging out.
 */
package com.fenrenix.telnet.lib.session;

import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.TelnetLogger;
import com.fenrenix.telnet.lib.TelnetSocket.TelnetSocket;

public class TelnetListener extends Thread
{

	TelnetSocket telnet;
	ISession session;        	
	static final int maxretry = 20;
	int retrycount = 0;
	/**
	 * True only while run's loop is active.
	 */
	public volatile boolean running = false;

	public TelnetListener(ISession aSession, TelnetSocket aTelnet)
	{
		session = aSession;
		telnet = aTelnet;
	}

	public void run()
	{
		TelnetLogger.log(TelnetLogger.debug,"Telnetlistener ... run");
		running = true;
		byte[] buffer = new byte[1024*16];
		int ticks = 0;
		int retryticks = 0;
		while (isInterrupted()== false)
		{
			try
			{
				int bytesRead = telnet.getLine(buffer);
				if (bytesRead>0)
				{
					retryticks = 0;
					String result = null;
					// The charset property is re-read for every block; a value equal to the
					// plugin's JAPANESE name, ignoring case, selects LETSJ, any other UTF-16.
					if (getCharConv().equalsIgnoreCase(OS2200CharSetPlugin.JAPANESE))
					{
						result = new String(buffer,0,bytesRead,"LETSJ");
					}
					else 
					{
						result = new String(buffer,0,bytesRead,"UTF-16");
					}
					session.fireNewOutput(result);
				}
				else
				{
					// Counts consecutive empty reads; the 11th in a row closes the session.
					retryticks++;
					if (retryticks > 10)
					{
						session.fireNewOutput("------ Session Path Closed ------");
						session.Logout();
						break;
					}
				}
			}
			catch (Exception e)
			{
				TelnetLogger.log(TelnetLogger.error,Messages.getString("InternalError"), e);   	
				// Exceptions are counted over the thread's whole life and never reset, so the 12th
				// one ends the loop.
				if (retrycount++ > 10)
				{
					break;
				}
			}
		}
		TelnetLogger.log(TelnetLogger.debug,"TelnetListener ... stop");
		running = false;
	}
	/**
	 * Requires the session to be a TelnetSession; any other type throws ClassCastException, which
	 * run counts as an exception.
	 */
	private String getCharConv()
    {
    	return ((TelnetSession) session).MyProtocol.getProperty("Property.CharSet");
    }
}
