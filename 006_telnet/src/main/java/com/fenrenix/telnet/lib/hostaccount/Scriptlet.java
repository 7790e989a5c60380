package com.fenrenix.telnet.lib.hostaccount;

import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.TelnetLogger;

/**
 *  Defines the host prompt value and response to be sent back to the host for this dialogue element.
 *  A scriptlet added to a protocol records that protocol as its parent.  You can check the parent
 *  to see if the script has been added to a protocol.
 */
public class Scriptlet
{
	private String _hostprompt="";  //$NON-NLS-1$
	private String _clientresponse="";  //$NON-NLS-1$
	/**
	 * Set only by Protocol.addScript and cleared by remove methods; a non-null value means this
	 * scriptlet belongs to that protocol.
	 */
	public Protocol _parent;
	/**
	 * Written directly by Protocol during renumbering; outside code should use setSequenceNumber
	 * so the owning protocol stays consistent.
	 */
	public int _sequencenumber=0;
	private boolean _optional=false;

	/**
	 * Gets the host prompt, which is used to initiate a response to the host.
	 * @return String - the host prompt string
	 */
	public String getHostPrompt ()
	{
		return _hostprompt;
	}

	/**
	 * Sets the host prompt string value.
	 * @param hostp - the host prompt string value.
	 */
	public void setHostPrompt (String hostp)
	{
		_hostprompt = hostp;
	}

	/**
	 * Gets client response.
	 * @return String - the client response string
	 */
	public String getClientResponse ()
	{
		return _clientresponse;
	}

	/** Sets the client response value.
	 * @param clientp - the client response string
	 */
	public void setClientResponse (String clientp)
	{
		_clientresponse = clientp;
	}

	/** Gets whether or not a response is optional for this script prompt.
	 *  If true, the field is optional and the scripting engine can advance beyond
	 *  the prompt if the host does not respond with a matching prompt.
	 * @return boolean - true if the response is optional, false if it is required.
	 */
	public boolean getOptional ()
	{
		return _optional;
	}
	
	/** Sets whether or not the response is required (mandatory) or optional.
	 * @param optional - false to make a response mandatory, true to make a response optional.
	 */
	public void setOptional (boolean optional)
	{
		_optional = optional;
	}
	
	/** Gets the sequence number for this scriptlet. 
	 * @return int - the position of this scriptlet in the login script, starting at 1
	 */
	public int getSequenceNumber ()
	{
		return _sequencenumber;	
	}

	public synchronized void setSequenceNumber (int sequencenumber)
	{
		int beforechange=_sequencenumber;
		
		if (_parent==null)
		{
			// This script has not been added to the protocol yet. We can just set the sequence number
			_sequencenumber=sequencenumber;
		}
		else
		{
			try
			{
				Protocol pc=_parent;
				// Removing first closes the gap, then re-adding at the new number shifts the rest.
				// Example: moving 3 to 1 in [1,2,3] gives new order 1 then former 1,2 as 2,3.
				pc.removeScript(this);
				_sequencenumber=sequencenumber;
				pc.addScript(this);
			}
			catch (Exception ex)
			{
				TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
			}
		}
		TelnetLogger.log(TelnetLogger.debug, "Scriplet Sequence #, before: " + beforechange + ", requested: " + sequencenumber + ", after: " + _sequencenumber);
	}

}
