package com.fenrenix.telnet.lib.hostaccount;

import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.TelnetLogger;

/**
 This object contains property name/value pairs for a given protocol. 
 The protocol object contains a property vector that consists of objects of this type, along with a set of
 getter and setter methods to manage this list of properties.
  */ 
public class Property
{
	private String _name = "";  //$NON-NLS-1$
	private String _value = "";  //$NON-NLS-1$
	
	/**
	 * Names with this prefix are message keys; getDisplayName translates them, other names are
	 * shown as stored.
	 */
	private static final String prefix = "Property."; //$NON-NLS-1$
	public static final String Port = prefix + "Port"; //$NON-NLS-1$
	public static final String SOE = prefix + "SOE"; //$NON-NLS-1$
	public static final String SOE2 = prefix + "SOE2"; //$NON-NLS-1$
	public static final String CharSet = prefix + "CharSet"; //$NON-NLS-1$
	public static final String SecureSSL = prefix + "SecureSSL"; //$NON-NLS-1$
	public static final String MHFS = prefix + "MHFS"; //$NON-NLS-1$
	
	public String getDisplayName ()
	{
		if (_name.startsWith(prefix))
		{
			return Messages.getString(_name);
		}
		return _name;
	}

	public String getName ()
	{
		return _name;
	}

	public void setName (String name)
	{
		_name = name;
		// Every change is logged with name and value, so values such as settings passed through
		// here appear in the log.
		logit();
	}

	public String getValue ()
	{
		return _value;
	}

	public void setValue (String value)
	{
		_value = value;
		logit();
	}
	
	private void logit ()
	{
		TelnetLogger.log(TelnetLogger.debug, "Property change: " + _name + " = " + _value);
	}
}
