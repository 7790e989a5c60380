package com.fenrenix.telnet.lib.hostaccount;

import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.TelnetLogger;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * One host credential set: the Telnet host, user id and password, the CIFS host, user id and
 * password, the connection name it belongs to and whether the host is an OS 2200. The static
 * members keep the list of all host accounts, stored in HostAccount.xml in the private user
 * directory with user ids and passwords encrypted (passwords only when they are to be saved).
 */
public class HostAccount
{
	private String _HostId = "";  //$NON-NLS-1$
	private String _UserId = "";  //$NON-NLS-1$
	private String _Password = "";  //$NON-NLS-1$
	private boolean _SavePw;
	private String _ConnectionName = "";  //$NON-NLS-1$
	private String _CifsHostId = "";  //$NON-NLS-1$
	private String _CifsUserId = "";  //$NON-NLS-1$
	private String _CifsPassword = "";  //$NON-NLS-1$
	private boolean _CifsSavePw;
	/**
	 * Defaults to OS 2200. _OS2200explicit records whether the value was chosen through setOS2200.
	 */
	private boolean _OS2200 = true;
	private boolean _OS2200explicit;

	/** Every host account; Restore fills it on first use. */
	public static Vector _hostaccounts = new Vector();
	/** The protocol of the connection last edited. */
	public static Protocol protocol;
	/** Cleared by Restore, so the file is read once. */
	public static boolean doRestore = true;

	private static final String SAVEFILE = "HostAccount.xml";  //$NON-NLS-1$

	/**
	 * The per-user directory of the account files, certificates and logs, ending in a separator;
	 * created if missing.
	 */
	public static String PrivateUserPath()
	{
		// Resolves to .fenrenix/os2200 under the user's home directory. A failed mkdirs is not
		// reported here; the later file access fails instead.
		File dir = new File(System.getProperty("user.home"), ".fenrenix" + File.separator + "os2200");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/** Writes all host accounts to HostAccount.xml. */
	public static synchronized void Save()
	{
		TelnetLogger.log(TelnetLogger.debug, "HostAccount Save");
		// Loads first, so accounts still only on disk are not overwritten by a partial list.
		if (doRestore)
			Restore();
		XMLEncoder e = null;
		try
		{
			e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(PrivateUserPath() + SAVEFILE)));
			// One 11-element array per account. Restore reads it by position, so both orders must
			// match index for index.
			for (int i = 0; i < _hostaccounts.size(); i++)
			{
				HostAccount ha = (HostAccount) _hostaccounts.get(i);
				e.writeObject(new Object[] { ha._HostId, CryptoUtils.encrypt(ha._UserId),
						CryptoUtils.encrypt(ha._SavePw ? ha._Password : ""), ha._SavePw, ha._ConnectionName,  //$NON-NLS-1$
						ha._CifsHostId, CryptoUtils.encrypt(ha._CifsUserId),
						CryptoUtils.encrypt(ha._CifsSavePw ? ha._CifsPassword : ""), ha._CifsSavePw,  //$NON-NLS-1$
						ha._OS2200, ha._OS2200explicit });
			}
			// close flushes the buffered stream; until then the file may be incomplete.
			e.close();
		}
		catch (Exception ex)
		{
			TelnetLogger.log(TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$
			if (e != null)
				e.close();
		}
	}

	private static synchronized void Restore()
	{
		// Cleared first, so a failed read is not retried on the next call.
		doRestore = false;
		TelnetLogger.log(TelnetLogger.debug, "HostAccount Restore");
		try (FileInputStream fis = new FileInputStream(PrivateUserPath() + SAVEFILE);
				XMLDecoder d = new XMLDecoder(fis))
		{
			while (true)
			{
				Object[] v;
				try
				{
					// XMLDecoder signals that no objects are left with
					// ArrayIndexOutOfBoundsException.
					v = (Object[]) d.readObject();
				}
				catch (ArrayIndexOutOfBoundsException eof)
				{
					break;
				}
				HostAccount ha = new HostAccount();
				ha._HostId = (String) v[0];
				// Decrypting "" gives "", so unsaved passwords come back empty.
				ha._UserId = CryptoUtils.decrypt((String) v[1]);
				ha._Password = CryptoUtils.decrypt((String) v[2]);
				ha._SavePw = (Boolean) v[3];
				ha._ConnectionName = (String) v[4];
				ha._CifsHostId = (String) v[5];
				ha._CifsUserId = CryptoUtils.decrypt((String) v[6]);
				ha._CifsPassword = CryptoUtils.decrypt((String) v[7]);
				ha._CifsSavePw = (Boolean) v[8];
				ha._OS2200 = (Boolean) v[9];
				ha._OS2200explicit = (Boolean) v[10];
				// A record that fails aborts the rest of the file; accounts read before it stay in
				// the list.
				_hostaccounts.add(ha);
			}
		}
		catch (FileNotFoundException fnf)
		{
		}
		catch (Exception ex)
		{
			TelnetLogger.log(TelnetLogger.error, Messages.getString("InternalError"), ex);  //$NON-NLS-1$
		}
	}

	/** All host accounts, never null. */
	public static synchronized HostAccount[] getHostAccounts()
	{
		if (doRestore)
			Restore();
		// Returns a new array, so callers can iterate while the list changes.
		return (HostAccount[]) _hostaccounts.toArray(new HostAccount[_hostaccounts.size()]);
	}

	/** The host account of the connection with this name, or null. */
	public static synchronized HostAccount getHostAccount(String connectionName)
	{
		HostAccount[] all = getHostAccounts();
		for (int i = 0; i < all.length; i++)
			if (all[i]._ConnectionName.equalsIgnoreCase(connectionName.trim()))
				return all[i];
		return null;
	}

	/** The host account with this host id, user id and connection name, or null. */
	public static synchronized HostAccount getHostAccount(String hostId, String userId, String connectionName)
	{
		HostAccount[] all = getHostAccounts();
		for (int i = 0; i < all.length; i++)
			if (all[i]._HostId.equalsIgnoreCase(hostId) && all[i]._UserId.equalsIgnoreCase(userId)
					&& all[i]._ConnectionName.equalsIgnoreCase(connectionName))
				return all[i];
		return null;
	}

	/** The registered host account with the same host id, user id and connection name, or null. */
	public static HostAccount getHostAccount(HostAccount ha)
	{
		return getHostAccount(ha._HostId, ha._UserId, ha._ConnectionName);
	}

	public static HostAccount getMatchingHostAccount(String hostId, String userId, String connectionName)
	{
		return getHostAccount(hostId, userId, connectionName);
	}

	/**
	 * Registers the account.
	 * @return "" when added, else the reason (an account with the same host, user and connection exists)
	 */
	public static synchronized String Add(HostAccount ha)
	{
		TelnetLogger.log(TelnetLogger.debug, "add HostAccount " + ha._HostId + " " + ha._UserId);
		// Refuses an account with the same host, user and connection, ignoring case. Add does not
		// save.
		if (getHostAccount(ha) != null)
			return Messages.getString("LoginAccount.7");  //$NON-NLS-1$
		_hostaccounts.add(ha);
		return "";  //$NON-NLS-1$
	}

	public static synchronized void Remove(HostAccount ha)
	{
		if (doRestore)
			Restore();
		// Vector.remove matches by equals, which here is identity. Save runs only if the account
		// was in the list.
		if (_hostaccounts.remove(ha))
			Save();
	}

	/** Removes the host account and the connections (login accounts) that use it. */
	public static synchronized void Remove(String hostId, String userId, String connectionName)
	{
		HostAccount ha = getHostAccount(hostId, userId, connectionName);
		if (ha == null)
			return;
		// The connections that use this account are removed before the account itself.
		LoginAccount[] las = ha.getLoginAccounts();
		for (int i = 0; i < las.length; i++)
			LoginAccount.Remove(las[i].getName());
		Remove(ha);
	}

	/** Copies the values of newAcc into the registered oldAcc and saves. */
	public static synchronized void update(HostAccount oldAcc, HostAccount newAcc)
	{
		// The fields are copied in place, so login accounts holding oldAcc see the new values.
		oldAcc._HostId = newAcc._HostId;
		oldAcc._UserId = newAcc._UserId;
		oldAcc._Password = newAcc._Password;
		oldAcc._SavePw = newAcc._SavePw;
		oldAcc._ConnectionName = newAcc._ConnectionName;
		oldAcc._CifsHostId = newAcc._CifsHostId;
		oldAcc._CifsUserId = newAcc._CifsUserId;
		oldAcc._CifsPassword = newAcc._CifsPassword;
		oldAcc._CifsSavePw = newAcc._CifsSavePw;
		oldAcc._OS2200 = newAcc._OS2200;
		oldAcc._OS2200explicit = newAcc._OS2200explicit;
		Save();
	}

	/** Sets the CIFS password, and the Telnet one when both use the same user id, and saves. */
	public static void savePassword(HostAccount ha, String password)
	{
		ha.setCifsPassword(password);
		// The Telnet password follows only when the two user ids match ignoring case.
		if (ha._UserId.equalsIgnoreCase(ha._CifsUserId))
			ha.setPassword(password);
		Save();
	}

	public HostAccount()
	{
	}

	/** The login accounts (connections) that use this host account. */
	public LoginAccount[] getLoginAccounts()
	{
		Vector v = new Vector();
		LoginAccount[] all = LoginAccount.getLoginAccounts();
		for (int i = 0; i < all.length; i++)
			if (all[i].getHostAccount() == this)
				v.add(all[i]);
		return (LoginAccount[]) v.toArray(new LoginAccount[v.size()]);
	}

	public String getHostId()
	{
		return _HostId;
	}

	public void setHostId(String hostId)
	{
		// A null argument throws from trim. Setters trim, so lookups compare trimmed values.
		_HostId = hostId.trim();
	}

	public String getUserId()
	{
		return _UserId;
	}

	/**
	 * @return "" when set, else the reason (another account has this host, user and connection)
	 */
	public String setUserId(String userId)
	{
		HostAccount other = getHostAccount(_HostId, userId.trim(), _ConnectionName);
		// Finding this same account is not a conflict.
		if (other != null && other != this)
			return Messages.getString("LoginAccount.7");  //$NON-NLS-1$
		_UserId = userId.trim();
		return "";  //$NON-NLS-1$
	}

	public String getPassword()
	{
		return _Password;
	}

	public void setPassword(String password)
	{
		_Password = password;
	}

	public boolean getSavePw()
	{
		return _SavePw;
	}

	public void setSavePw(boolean savePw)
	{
		_SavePw = savePw;
	}

	public String getConnectionName()
	{
		return _ConnectionName;
	}

	public void setConnectionName(String connectionName)
	{
		_ConnectionName = connectionName.trim();
	}

	public String getCifsHostId()
	{
		return _CifsHostId;
	}

	public void setCifsHostId(String cifsHostId)
	{
		_CifsHostId = cifsHostId.trim();
	}

	public String getCifsUserId()
	{
		return _CifsUserId;
	}

	public void setCifsUserId(String cifsUserId)
	{
		_CifsUserId = cifsUserId.trim();
	}

	public String getCifsPassword()
	{
		return _CifsPassword;
	}

	public void setCifsPassword(String cifsPassword)
	{
		_CifsPassword = cifsPassword;
	}

	public boolean getCifsSavePw()
	{
		return _CifsSavePw;
	}

	public void setCifsSavePw(boolean cifsSavePw)
	{
		_CifsSavePw = cifsSavePw;
	}

	public boolean getOS2200()
	{
		return _OS2200;
	}

	/** Also marks the setting as chosen, so it is no longer taken over from the protocol. */
	public void setOS2200(boolean os2200)
	{
		_OS2200 = os2200;
		_OS2200explicit = true;
	}

	public boolean getOS2200explicit()
	{
		return _OS2200explicit;
	}
}
