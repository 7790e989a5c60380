package com.fenrenix.tde.ui.listeners;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.ui.views.HostManagerViewModel;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;

import java.util.HashSet;

/**
 *	for checking the connection status and updating the list. 
 */
public class ConnectionStatusChecker 
{
	/**
	 * Lazily created singleton with no synchronization, so it is meant to be called from a single
	 * thread.
	 */
	private static ConnectionStatusChecker conStatusCheck = null;
	
	private ConnectionStatusChecker()
	{	
	}
	public static ConnectionStatusChecker getInstance()
	{
		if(conStatusCheck == null)
			conStatusCheck = new ConnectionStatusChecker();
		return conStatusCheck;
	}

	/**	
	 * 
	 * To return the stats of host
	 * @return set of host models with their connection status, or null if there are no hosts
	 */
	public HashSet<HostManagerViewModel> getHostStatus()	{		
		OS2200CorePlugin.logger.debug("");
		HostAccount[] host = null;
		HostManagerViewModel hostManageModel = null;
		HashSet<HostManagerViewModel> table = null;
		try {
			host = HostAccount.getHostAccounts();
			if(host.length > 0)	{
				table = new HashSet<HostManagerViewModel>();
				for(int i = 0; i < host.length; i++)	{
					hostManageModel = new HostManagerViewModel(host[i]);
					// A host is pinged only when its CIFS connection is up; otherwise it is
					// reported as disconnected without a ping.
					if(OS2200FileInterface.isCifsConnected(host[i])){
					boolean ping = executePingCommand(host[i].getCifsHostId());
					hostManageModel.setConnected(ping);
					}else {
						hostManageModel.setConnected(false);
					}
					table.add(hostManageModel);
				}
				return table;
			}
		} catch (Exception e)	{
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
		return table;
	}

	/**
	 * To run the ping command
	 * @param host - name of the host
	 * @return boolean
	 */
	private boolean executePingCommand(String host)	{
		OS2200CorePlugin.logger.debug("");
		Process process = null;		
		try{			
			// The "-n" count flag is the Windows ping syntax; sends 3 echo requests, and exit code
			// 0 is taken as reachable.
			String[] command = {"ping", "-n", "3", host}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			process = Runtime.getRuntime().exec(command);
			// waitFor blocks until ping finishes, so a full status pass can take several seconds
			// per reachable host.
			return (process.waitFor() == 0);
		} catch (Exception e){
			OS2200CorePlugin.logger.warn(e.getMessage(), e);
		} finally {
			if(process!=null){
				// destroy in finally makes sure the child process is ended even if the wait is
				// interrupted.
				process.destroy();
				process=null;
			}
		} 
		return false;
	}	
}
