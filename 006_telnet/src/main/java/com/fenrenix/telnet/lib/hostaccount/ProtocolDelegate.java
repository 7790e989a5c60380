package com.fenrenix.telnet.lib.hostaccount;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.Statement;

/**  
* This class implements the XML persistence delegate for the Protocol (protocol) object.  
* This defines the epilog to be used for creation and initialization of the Protocol object.
*  
*/ 
public class ProtocolDelegate extends PersistenceDelegate
{
	public Expression instantiate(Object oldInstance, Encoder out)
	{
		// call default constructor
		Protocol pc=(Protocol) oldInstance;
		// Default constructor already sets Telnet defaults, so restored properties replace those
		// values through setProperty.
		return new Expression(pc,pc.getClass(),"new",null);        //$NON-NLS-1$
	}
	 
	// Puts all proper data into the statement

	public void initialize(Class type, Object oldInstance, Object newInstance, Encoder out)
	{

		Protocol pc=(Protocol)oldInstance;
		// write protocol
		out.writeStatement(new Statement(oldInstance,"setConnectionType",new Object[]{pc.getConnectionType()})); //$NON-NLS-1$

		Property pds[]=pc.getProperties();
		for (int i=0; i < pds.length; i++)
		{
			out.writeStatement(new Statement(oldInstance,"setProperty",new Object[]{pds[i].getName(),pds[i].getValue()})); //$NON-NLS-1$
		}

		// getScripts may contain null slots, which are skipped; saved scripts rely on sequence
		// numbers running 1..n.
		Scriptlet lss[]=pc.getScripts();
		for (int i=0; i < lss.length; i++)
		{
			// Replayed in ascending order with their stored numbers, each of which is at least
			// size+1 at that point and so appends.
			if (lss[i] == null)
				continue;
			out.writeStatement(new Statement(oldInstance, "addScript",new Object[]{lss[i]})); //$NON-NLS-1$
		}
	}

}
