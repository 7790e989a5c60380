package com.fenrenix.telnet.lib.hostaccount;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.Statement;

/**  
* This class implements the XML persistence delegate for the LoginAccount object.  
* This defines the epilog to be used for creation and initialization of the LoginAccount object.
*  
*/ 
public class LoginAccountDelegate extends PersistenceDelegate
{

	/**
	 * Recreated through the no-argument constructor; all state comes from the statements written
	 * in initialize.
	 */
	public Expression instantiate(Object oldInstance, Encoder out)
	{
		LoginAccount la=(LoginAccount) oldInstance;
		return new Expression(la,la.getClass(),"new",null);     //$NON-NLS-1$
	}

	public void initialize(Class type, Object oldInstance, Object newInstance, Encoder out)
	{
		LoginAccount la=(LoginAccount)oldInstance;

		// Saves the Login name (or account name)
		out.writeStatement(new Statement(oldInstance,"setName",new Object[]{la.getName()})); //$NON-NLS-1$

		// Sets up the host account for this login account
		HostAccount ha = la.getHostAccount();
		if (ha != null)
		{
			try
			{
				// Argument order must match the nine-parameter LoginAccount.setHostAccount; user
				// ids and passwords are stored encrypted, the host ids and connection name in
				// clear.
				out.writeStatement(new Statement(oldInstance,"setHostAccount", //$NON-NLS-1$
						new Object[]{ha.getCifsHostId(),
							CryptoUtils.encrypt(ha.getCifsUserId()), 
							CryptoUtils.encrypt(ha.getCifsPassword()),
							ha.getCifsSavePw(),
							ha.getHostId(), 
							CryptoUtils.encrypt(ha.getUserId()),
							CryptoUtils.encrypt(ha.getPassword()),
							ha.getSavePw(),
							ha.getConnectionName()}));

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Sets up the protocol(s) for this connection.
		// Iterate through the protocol list and add all protocols present on the LoginAccount.		
		Protocol[] pcs = la.getProtocols();
		for (int i=0; i < pcs.length; i++)
		{
			// Add each protocol to the list of protocols on the loginaccount object that is currently being coded.
			Protocol pc = pcs[i];				
			// Replayed through addProtocol, which rejects a protocol whose connection type
			// equals one already added.
			out.writeStatement(new Statement(oldInstance,"addProtocol",new Object[]{pc})); //$NON-NLS-1$
		}
	}

}
