package com.fenrenix.telnet.lib.hostaccount;

import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.TelnetLogger;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The LoginAccount grouping object consists of a HostAccount and the associated protocols, and
 * properties such as the terminal charactersets and scripted login dialouges, along with the
 * general properties about the connection like ports.
 * 
 * The protocol (with property data) is stored in a vector of protocols and the login script is stored in
 * a vector of login dialogue "scriptlets".  For multiple objects of this type, we also provide
 * update, add, remove, and getter methods for maintaining the list.
 */
public class LoginAccount
{
	private String _Name;
	private HostAccount _HostAccount;
	private Vector _protocols = new Vector();

	/**
	 * Shared, process-wide list of every login account; all static methods read and change it, and
	 * Restore fills it once on first use.
	 */
	public static Vector _loginaccounts = new Vector();
	/**
	 * Cleared by Restore before reading, so a failed or missing file is not retried on later
	 * calls.
	 */
	public static boolean doRestore = true;
	
	private static final String SAVEFILE = "LoginAccount.xml";
	
	/** 
	 * Saves all login accounts currently defined.  This method is called when a login account
	 * is updated or removed.  Updates are made to the LoginAccount.xml file.  
	 */
	public static synchronized void Save ()
	{
		TelnetLogger.log(TelnetLogger.debug, "LoginAccount Save");
		FileOutputStream fos = null;
		XMLEncoder e = null;		

        try
        {
        	// The whole file is rewritten from _loginaccounts on each save; an empty list leaves a
        	// file with no account entries.
        	fos = new FileOutputStream (HostAccount.PrivateUserPath() + SAVEFILE);
        	e = new XMLEncoder(new BufferedOutputStream (fos));       
        	LoginAccountDelegate lad = new LoginAccountDelegate();
    		// Both delegates must be registered before the first writeObject, or the encoder falls
    		// back to default bean persistence for these classes.
    		e.setPersistenceDelegate(LoginAccount.class, lad);        	
    		ProtocolDelegate pd = new ProtocolDelegate();
    		e.setPersistenceDelegate(Protocol.class, pd);
    		
        	for (int i = 0; i < _loginaccounts.size(); i++)
        		e.writeObject(_loginaccounts.get(i));
        	e.flush();
            e.close();
            fos.close();
        }
        catch (Exception ex)
        {
        	TelnetLogger.log (TelnetLogger.error, Messages.getString("LoginAccount.1"), ex);  //$NON-NLS-1$
        	try {e.close();} catch (Exception ex2) {};
        	try {fos.close();} catch (Exception ex2) {};
        }
    }
	
	/**
	 * Set by OS2200fromProtocoltoHostAccount while decoding replays setHostAccount/addProtocol, so
	 * Restore knows migrated settings must be written back.
	 */
	private static boolean reSave = false;	
	
	/** 
	 *  Read all login acounts from the LoginAccount.xml file.  
	 *  If the file has not been created yet, then ignore any FileNotFound errors and no accounts will be read.   
	 */
	private static synchronized void Restore ()
	{
		// Cleared before anything else so the Save calls below, and any getter reached during
		// decoding, do not start a second Restore.
		doRestore=false;
		TelnetLogger.log(TelnetLogger.debug, "LoginAccount Restore");
		FileInputStream fis = null;
		XMLDecoder d = null;   
		
        try  
        {
        	fis = new FileInputStream (HostAccount.PrivateUserPath() + SAVEFILE);
        	d = new XMLDecoder(fis);   
            boolean eof = false;
            while (!eof)
                {
                    LoginAccount la = null; 
                    try
                        {
                            // Decoding runs the setHostAccount and addProtocol statements written
                            // by the delegates, which may create host accounts and set reSave.
                            la = (LoginAccount) d.readObject();
                            // The decoded host account is replaced by the one registered under the
                            // account name; this may set it to whatever getHostAccount returns for
                            // that name, including null.
                            la.setHostAccount(HostAccount.getHostAccount(la.getName()));
                            _loginaccounts.add(la);
                        }
                    catch (Exception fnf) 
                        {
                            // Any failure, not only end of input, ends the loop, so a bad entry
                            // silently drops it and every entry after it.
                            eof = true;
                        }
                }
            d.close();
            fis.close();	
            
            if (reSave)
            {
            	TelnetLogger.log(TelnetLogger.debug, "LoginAccount Resave");
            	reSave=false;
            	// Host accounts are saved first because migrated OS2200 settings live on them;
            	// then the login accounts are rewritten.
            	HostAccount.Save();  
            	LoginAccount.Save();    
            }
        }       
        catch (FileNotFoundException ef3)
        {
        }	        	           	
        catch (Exception ex)
        {
        	TelnetLogger.log (TelnetLogger.error, Messages.getString("LoginAccount.2"), ex);  //$NON-NLS-1$
        	try {d.close();} catch (Exception ex2) {};
        	try {fis.close();} catch (Exception ex2) {};
        }
	}
	
	/** 
	 * getLoginAccounts - return all currently defined login accounts in the _loginaccounts vector
	 * Restore must be called at least once so the _loginaccounts vector is initialized with data from the persistent store. 
	 * @return list of all login accounts from the _loginaccounts vector 
	 */
	public static synchronized LoginAccount[] getLoginAccounts()
	{
		TelnetLogger.log(TelnetLogger.debug, "getLoginAccounts");
		LoginAccount returnvalue[]=null;
		try
		{		  	
			if (doRestore)
				Restore();
			returnvalue = new LoginAccount[_loginaccounts.size()];
			for (int i=0; i < _loginaccounts.size(); i++)
				returnvalue[i] = (LoginAccount) _loginaccounts.get(i);
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		return returnvalue;
	}
	
	/** 
	 * getLoginAccount - return the login account specified by the search string
	 * Restore must be called at least once so the _loginaccounts vector is initialized with data from the persistent store. 
	 * @param name - the connection name to search for
	 * @return LoginAccount - returns the loginaccount associated with the name, or null if match not found.
	 */
	public static synchronized LoginAccount getLoginAccount (String name)
	{
		TelnetLogger.log(TelnetLogger.debug, "getLoginAccount with Connection Name");
		LoginAccount returnvalue=null;
		// Throws NullPointerException on a null name, before the try block.
		name=name.trim();
		try
		{		
			if (doRestore)
				Restore();
			for (int i=0; i < _loginaccounts.size(); i++)
			{
				LoginAccount la=(LoginAccount) _loginaccounts.get(i);
				// Names match case-insensitively, so "Host" and "host" count as the same account.
				if (la.getName().equalsIgnoreCase(name))
				{
					return la;
				}
			}					
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		return returnvalue;
	}

	/** 
	 * getLoginAccount - return the login account specified by the host account passed as the search string
	 * Restore must be called at least once so the _loginaccounts vector is initialized with data from the persistent store. 
	 * @param hostAccount - the host account to match on host id, user id and connection name
	 * @return LoginAccount - returns the loginaccount associated with the hostaccount, or null if match not found.
	 */
	public static synchronized LoginAccount getLoginAccount (HostAccount hostAccount)
	{
		TelnetLogger.log(TelnetLogger.debug, "getLoginAccount from HostAccount");
		try
		{		
			if (doRestore)
				Restore();
			for (int i=0; i < _loginaccounts.size(); i++)
			{
				LoginAccount la=(LoginAccount) _loginaccounts.get(i);
				// All three fields must match ignoring case; an account with no host account
				// throws here and is reported through the catch as an internal error.
				if (la.getHostAccount().getHostId().equalsIgnoreCase(hostAccount.getHostId()) &&
					la.getHostAccount().getUserId().equalsIgnoreCase(hostAccount.getUserId()) &&
					la.getHostAccount().getConnectionName().equalsIgnoreCase(hostAccount.getConnectionName()))
				{
					return la;
				}
			}							
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		return null;
	}

	/** 
	 * Add - checks whether a login account with the same name already exists.
	 * @param last - the login account to check
	 * @return String - Error message, empty if the name is unique
	 */ 
	public static synchronized String Add (LoginAccount last)
	{
		TelnetLogger.log(TelnetLogger.debug, "add LoginAccount " + last);
		String ret = "";
		try
		{					
			if (doRestore)
				Restore();
			if (getLoginAccount(last.getName()) != null)
			{
				TelnetLogger.log(TelnetLogger.debug, "duplicate LoginAccount"+last);
				ret = Messages.getString("LoginAccount.7");
			}
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
			ret = Messages.getString("InternalError");
		}
		return ret;
	}

	/** 
	 * update - update a existing loginaccount
	 * @param last - the login account to update
	 */ 
	public static synchronized void update(LoginAccount last)
	{
		boolean ret = false;

		if (doRestore)
			Restore();

		int i=0;
		LoginAccount la=null;
		for (Iterator<LoginAccount> ita = _loginaccounts.iterator(); ita.hasNext();)
		{
			la=ita.next();
			// Every entry whose name matches is replaced, and the file is saved only when at least
			// one was.
			if (la.getName().equalsIgnoreCase(last.getName()))
			{
				_loginaccounts.set(i, last);
				ret = true;
			}
			i++;
		}
		if (ret)
			Save();
	}

	/** 
	 * remove - remove the loginaccount with the key of the name string provided.  This will also
	 * cause any associated hostaccount to be deleted.
	 * @param name - key into the loginaccount vector, the connection name.
	 * @return boolean - true is removed, false not found.
	 */
	public static synchronized boolean Remove (String name)
	{
		TelnetLogger.log(TelnetLogger.debug, "Remove LoginAccount " + name);
		boolean returnvalue = false;
		try
		{			
			if (doRestore)
				Restore();
			// Unlike the lookups, this match is case-sensitive.
			for (int i=0; i < _loginaccounts.size(); i++)
			{
				LoginAccount la=(LoginAccount) _loginaccounts.get(i);
				if (la.getName().equals(name))
				{
					HostAccount.Remove(HostAccount.getHostAccount(la.getName()));
					_loginaccounts.remove(la);
					returnvalue = true;
					break;
				}
			}
			if(!returnvalue)
				TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"));  //$NON-NLS-1$
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		// Saves even when nothing was removed or an exception occurred.
		Save();	
		return returnvalue;
	}

	/**
	 * Constructor for the account group object.
	 */
	public LoginAccount ()
	{
		_Name = "";  //$NON-NLS-1$
		_HostAccount = null;
	}


	/** 
	 * Protocol's are stored in a vector.  AddProtocol adds a sigle protocol to this vector.
	 * @param protocoladd - the protocol object to add to this vector.
	 */
	public synchronized boolean addProtocol (Protocol protocoladd)
	{
		TelnetLogger.log(TelnetLogger.debug, "addProtocol " + protocoladd);
		boolean returnvalue = false;
		boolean dup=false;
		try
		{			
			// check for dups
			for (int i=0; i < _protocols.size(); i++)
			{
				Protocol pc=(Protocol) _protocols.get(i);
				// Any existing protocol whose type sorts equal to the new one counts as a
				// duplicate.
				if (pc.getConnectionType().compareTo(protocoladd.getConnectionType()) == 0)
				{
					dup=true;
					TelnetLogger.log(TelnetLogger.debug, "duplicate Protocol"+protocoladd);
					break;
				}
			}
			if (!dup)
			{
				_protocols.add(protocoladd);	
				returnvalue = true;
			}
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		// Runs even when the add was refused, so adding the first protocol to an account whose
		// host account is set triggers the OS2200 migration.
		OS2200fromProtocoltoHostAccount();		
		return returnvalue;

	}

	/** 
	 * removeProtocol - remove the protocol object from the protocol vector.
	 * @param pc - the protocol object to remove from the protocol vector
	 * @return boolean - true if found and removed, false if not found.
	 */
	public synchronized boolean removeProtocol (Protocol pc)
	{
		TelnetLogger.log(TelnetLogger.debug, "removeProtocol " + pc);
		boolean returnvalue = false;
		try
		{			
			for (int i=0; i < _protocols.size(); i++)
			{
				// Matches by identity, so an equal but distinct Protocol is not removed.
				if (((Protocol) _protocols.get(i))==pc)
				{
					_protocols.remove(i);	
					returnvalue = true;
					break;
				}
			}
			if(!returnvalue)
				TelnetLogger.log (TelnetLogger.info, "Internal error. Unable to remove: " + pc); //$NON-NLS-1$				
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		return returnvalue;

	}

	/** 
	 * getProtocols - return a list of all protocols in the current account
	 * @return Protocol[] - the list of Protocols
	 */
	public synchronized Protocol[] getProtocols ()
	{
		TelnetLogger.log(TelnetLogger.debug, "getProtocols");
		Protocol returnvalue[] = null;
		try
		{
			returnvalue = new Protocol[_protocols.size()]; 
			for (int i=0; i < _protocols.size(); i++)
				returnvalue[i] = (Protocol) _protocols.get(i);
		}
		catch (Exception ex)
		{
			TelnetLogger.log (TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$				
		}
		return returnvalue;
	}

	/**
	 * Get the Name of the login account (Connection Name)
	 * @return String - the login Account name - Connection name
	 */
	public String getName()
	{
		return _Name;
	}

	/**
	 * Set the name of the loginaccount to a new value.
	 * @param name - the value to change the login account name to.
	 * @return - error message if failure. Empty string on success.
	 */
	public String setName(String name)
	{
		name=name.trim();
		int i;
		String returnvalue="";

		int entry = -1;
		LoginAccount dup = null;
		
		TelnetLogger.log(TelnetLogger.debug, "SetName " + getName() + "/" + name);
		
		for (i=0; i < _loginaccounts.size(); i++)
		{
			LoginAccount la=(LoginAccount) _loginaccounts.get(i);
			// Compares with other accounts only; renaming an account to its own name in another
			// case is allowed.
			if (la == this)
				entry=i;
			else
				if (la.getName().equalsIgnoreCase(name))	
				{
					dup=la;
				}
		}
		// A clash is reported only when this account is already in the list; an account not yet
		// added takes any name, duplicates included.
		if (entry >= 0 && dup != null)
		{
			TelnetLogger.log(TelnetLogger.debug, "duplicate loginaccount: " + dup.getName());
			returnvalue = Messages.getString("LoginAccount.7");
		}
		else 
			_Name = name;
		return returnvalue;
	}

	/** 
	 * ValidateHostaccount - check that a HostAccount with a host id is assigned to this account.
	 * @return boolean - true if a host account with a non-empty host id has been assigned to this account, false otherwise.
	 */
	public boolean ValidateHostAccount ()
	{
		boolean returnvalue = false;
		HostAccount HAc = getHostAccount();
		if (HAc != null)
		{
			// Throws NullPointerException if the host account's host id is null.
			if (!HAc.getHostId().equals(""))  //$NON-NLS-1$
				returnvalue = true;
			else
				TelnetLogger.log (TelnetLogger.fatal, Messages.getString("LoginAccount.3")); //$NON-NLS-1$
		}
		else				
			TelnetLogger.log (TelnetLogger.fatal, Messages.getString("LoginAccount.4")); //$NON-NLS-1$

		return returnvalue;
	}

	/**
	 * get the hostaccount associated with this loginaccount object.
	 * @return HostAccount - the host account
	 */
	public HostAccount getHostAccount ()
	{
		return _HostAccount;
	}

	/** 
	 * Set the hostaccount value to the hostaccount given as the parameter.
	 * @param HA - the host account to assign to this host account
	 */
	public void setHostAccount (HostAccount HA)
	{
		_HostAccount=HA;
		OS2200fromProtocoltoHostAccount();
	}

	/** 
	 * Set the hostaccount to the existing host account matching the host id, user id and connection name.
	 * If no such host account exists, one is created from the given (encrypted) values and saved.
	 */
	public void setHostAccount (String newchostid, String newcuserid, String newcpassword, boolean newcsavepw, 
			String newhostid, String newuserid, String newpassword,
			boolean newsavepw,String connectionname)
	{
		// Lookup is by host id, user id and connection name; the CIFS values are used only when a
		// new host account has to be built.
		String userid = newuserid;
		try
		{
			userid = CryptoUtils.decrypt(newuserid);
		} catch (GeneralSecurityException | IOException e)
		{
			e.printStackTrace();
		}
		_HostAccount=HostAccount.getMatchingHostAccount(newhostid, userid, connectionname);
		if (_HostAccount == null)
		{
			// Re-create the missing host account from the saved values.
			TelnetLogger.log(TelnetLogger.debug, "host account lost: " + newhostid + " " + userid);
			HostAccount ha = new HostAccount ();
			ha.setCifsHostId(newchostid);
			try
			{
				// The user ids and passwords arrive encrypted as written by LoginAccountDelegate;
				// if decryption fails the remaining fields are still set and the account is still
				// added.
				ha.setCifsUserId(CryptoUtils.decrypt(newcuserid));	
				ha.setCifsPassword(CryptoUtils.decrypt(newcpassword));	
				ha.setUserId(userid);	
				ha.setPassword(CryptoUtils.decrypt(newpassword));
			} catch (GeneralSecurityException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}	
			ha.setCifsSavePw(newcsavepw);
			ha.setHostId(newhostid);
			ha.setSavePw(newsavepw);
			ha.setConnectionName(connectionname);
			HostAccount.Add(ha);
			HostAccount.Save();
			_HostAccount = ha;
		}
		OS2200fromProtocoltoHostAccount();
	}

	/**
	 * Copies the OS2200 flag of the first protocol to the host account unless that account already
	 * has an explicit setting, and marks the store for a resave.
	 */
	private void OS2200fromProtocoltoHostAccount()
	{
		// if protocol contains OS2200 settings but acct doesn't, copy settings over
		if (_HostAccount != null &&
			!_HostAccount.getOS2200explicit() &&
			_protocols.size() > 0)
		{
			TelnetLogger.log(TelnetLogger.debug, "Migrate OS2200 to " + _HostAccount.getHostId() + " " + _HostAccount.getUserId());
			Protocol pc = (Protocol) _protocols.get(0);
			_HostAccount.setOS2200(pc.getOS2200deprecated());
			reSave = true;
		}
	}

}
