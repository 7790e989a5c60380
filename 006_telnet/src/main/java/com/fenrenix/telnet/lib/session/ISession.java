/*
 * Defines the operations of a host login session: registering listeners that receive each piece of
 * host text, running a scripted or interactive login, sending commands with or without waiting,
 * draining collected output, and interrupting the host.
 */
package com.fenrenix.telnet.lib.session;

import com.fenrenix.telnet.lib.hostaccount.Scriptlet;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Point;

public interface ISession 
{
	public int addOutputListener(IOutputListener listener);
	public int removeOutputListener(IOutputListener listener);
	
	public void fireNewOutput(String output);
	public String getOutput();
	public String LoginRecord();
	public String Login();
	public Scriptlet[] getLoginScripts();
	public int Logout();
	public int SendCommand(String command);
	public int SendCommandAsync(String command);	
	public int SendCommand_ProtocolSpecific(String command, boolean async);
	public String getLastError();
	public void setPoint(Point aPoint);
	public void Break();
	public void InterruptProcess();
	public void AbortOutput();
	public void setLocalEcho(boolean local_echo);
	public boolean getLocalEcho();
	public void setLog(Logger logger);
	public boolean active();	
		
}
