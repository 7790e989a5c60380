package com.fenrenix.telnet.lib.hostaccount;

import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.TelnetLogger;

import java.util.Vector;

/**
 * This object contains all of the protocol information.
 */ 
public class Protocol
{
	private String _type = "Telnet";  //$NON-NLS-1$
	private Vector _properties = new Vector();
	private Vector _loginscript = new Vector();
	private boolean _OS2200 = true;

	public final static String USERID="%userid%"; //$NON-NLS-1$
	public final static String PASSWORD="%password%";  //$NON-NLS-1$

	synchronized public Property[] getProperties ()
	{
		Property pd[] = new Property[_properties.size()];
		
		try
		{
			for (int i=0; i < _properties.size(); i++)
				pd[i] = (Property) _properties.get(i);
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		return pd;
	}

	synchronized public String getProperty (String name)
	{
		String returnvalue = "";  //$NON-NLS-1$
		try
		{
			for (int i=0; i < _properties.size(); i++)
			{
				Property pd = (Property) _properties.get(i);
				// Matches the exact, case-sensitive name and returns "" when none is found.
				if (pd.getName().equals(name))
				{
					returnvalue=pd.getValue();
					break;
				}
			}
			// code to add future/new properties
			if (returnvalue==null)
				if (name.equals(Property.CharSet))
					returnvalue = "<NONE>";  //$NON-NLS-1$
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		return returnvalue;
	}
	
	synchronized public void setProperty (String name, String value)
	{
		boolean replace = false;
		try
		{
			for (int i=0; i < _properties.size(); i++)
			{
				Property pd = (Property) _properties.get(i);
				if (pd.getName().equals(name))
				{
					replace = true;
					pd.setValue(value);
					break;
				}
			}
			if (!replace)
			{
				Property pdnew = new Property ();
				pdnew.setName(name);
				pdnew.setValue(value);
				_properties.add(pdnew);						
			}
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}		
	}
	
	synchronized public Property getPropertyObject (String name)
	{
		Property returnvalue = null;
		try
		{
			for (int i=0; i < _properties.size(); i++)
			{
				Property pd = (Property) _properties.get(i);
				if (pd.getName().equals(name))
				{
					return pd;
				}
			}
		}
		catch (Exception ex)
		{
			// Only reached on an exception; a name that is simply absent returns null.
			returnvalue = new Property();
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		return returnvalue;
	}

	synchronized public void removeProperty (String name)
	{
		try
		{
			for (int i=0; i < _properties.size(); i++)
			{
				Property pd = (Property) _properties.get(i);
				if (pd.getName().equals(name))
				{
					// remove it
					_properties.remove(pd);						
					break;
				}
			}
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}		
	}

	public boolean getSecureSocket()
	{
		String SecureSSL = getProperty (Property.SecureSSL);
        boolean secure = false; 
		try 
		{
			// Boolean.parseBoolean does not throw; anything other than "true" ignoring case gives
			// false.
			secure = Boolean.parseBoolean(SecureSSL);
		} catch (Exception ex)
		{
			// secure stays false
		}
		return secure;
	}
	
	synchronized public Scriptlet[] getScripts ()
	{
		Scriptlet returnvalue[] = new Scriptlet[_loginscript.size()];
		
		try
		{
			// Return a sorted array of the script.  The array will be returned in ascending order by sequencenumber.
			for (int i=0; i <= _loginscript.size(); i++)
			{
				// Search the array to get the object with the
				// matching sequence number
				for (int j=0; j < _loginscript.size(); j++)
				{
					Scriptlet result = (Scriptlet) _loginscript.get(j);
					if (result.getSequenceNumber() == i + 1)
					{
						returnvalue[i] = (Scriptlet) _loginscript.get(j);
						// Break out of the inner loop to go the next script object
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
			returnvalue = null;
		}
		return returnvalue;
	}
	
	synchronized public boolean addScript (Scriptlet add)
	{
		boolean returnvalue = false;
	
		try
		{
			// only add scriptlets that don't belong to a protocol yet
			if (add._parent==null)
			{
				// Set the sequence number of the Scriptlet object to the next available value
				// If the number isn't 0 and is within range, then use that value
				int requested=add.getSequenceNumber();
				// 0 or a number past the end appends; a number inside 1..size inserts at that
				// position. A negative number is kept as given.
				if (requested ==0 || requested > _loginscript.size())
				{
					add.setSequenceNumber(_loginscript.size()+1);
				}
				
				// Update the sequence number for all greater than or equal to the one it is being added to
				// This will allow the scriptlet to be added to the end of the list or to be inserted somewhere in the middle
				for (int i=0; i < _loginscript.size(); i++)
				{
					Scriptlet tb = (Scriptlet) _loginscript.get(i);
					if (tb.getSequenceNumber() >= add.getSequenceNumber())
					{
						// Sets the field directly because setSequenceNumber on an attached
						// scriptlet would remove and re-add it. Example: adding at 2 to [1,2,3]
						// makes them [1,3,4].
						tb._sequencenumber = tb.getSequenceNumber()+1;
					}
				}
				_loginscript.add(add);	
				// The parent is set last, so a scriptlet already on a protocol is refused above.
				add._parent=this;
				returnvalue = true;
			}
			else
			{
				TelnetLogger.log(TelnetLogger.debug, "dup!"); //$NON-NLS-1$
			}
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		return returnvalue;

	}

	synchronized public void removeAllScripts ()
	{
		for (int i=0; i < _loginscript.size(); i++)
		{
			((Scriptlet) _loginscript.get(i))._parent=null;
		}
		_loginscript.removeAllElements();
	}
		
	synchronized public void removeScript (Scriptlet remove)
	{
		try
		{		
		// update the sequence numbers as needed
			int removenumber = remove.getSequenceNumber();
			// Removes by equals, which for Scriptlet is identity; the renumbering below still runs
			// when the scriptlet was not in the list.
			_loginscript.remove(remove);
			remove._parent=null;
			
			// Update the sequence numbers now that this one is removed
			// Use the sequence number of the removed object to subtract one from all
			// sequence numbers larger than it
			for (int i=0; i < _loginscript.size(); i++)
			{
				Scriptlet tc = (Scriptlet) _loginscript.get(i);
				if (tc.getSequenceNumber() > removenumber)
					tc._sequencenumber = tc.getSequenceNumber() -1;
			}			
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
	}

	/**
	 * Get the connection type, either "Telnet" or "undefined".
	 * @return protocol connection type
	 */
	public String getConnectionType ()
	{
		return _type;
	}

	/** 
	 * Set the connection type.  Values accepted as Telnet set the type to "Telnet",
	 * anything else sets it to "undefined".
	 * @param connectiontype - the type of connection this protocol contains.
	 */
	synchronized public void setConnectionType (String connectiontype)
	{
		// Every string sorting at or before "Telnet" is accepted, such as "Serial" or "", not only
		// "Telnet"; null throws.
		if ("Telnet".compareTo(connectiontype) > -1)  //$NON-NLS-1$
			_type = "Telnet";  //$NON-NLS-1$
		else
			_type = "undefined";  //$NON-NLS-1$
	}


	public boolean getOS2200deprecated ()
	{
		return _OS2200;
	}

	/** 
	 * Deprecated method - HostAccount.setOS2200() should be used instead
	 * @param OS2200
	 */
	public void setOS2200 (boolean OS2200)
	{
		TelnetLogger.log(TelnetLogger.debug, "**Deprecated method is being used: Protocol.setOS2200()");
		this._OS2200 = OS2200;
	}
	
	private void setPropertyDefaults()
	{
		// Compares references; this holds in the constructor because _type still holds the
		// literal.
		if (_type == "Telnet")
		{
			String com = getProperty(Property.Port);											
			if (com.equals(""))
				setProperty(Property.Port,"23");
			
			setProperty(Property.SOE,">");	
			// Defaults leave the protocol with no login script.
			removeAllScripts();	
			
			setProperty (Property.CharSet, "<NONE>");	   

			// Defaults overwrite SOE, CharSet, SecureSSL and MHFS; only a non-empty Port is kept.
			setProperty (Property.SecureSSL, Boolean.toString(false));

			setProperty(Property.MHFS, Boolean.toString(false));
		}		
		else if (_type != "undefined")
			TelnetLogger.log (TelnetLogger.error, Messages.getString("Protocol.1")); //$NON-NLS-1$
	}

	public Protocol ()
	{
		setPropertyDefaults();
	}
}
