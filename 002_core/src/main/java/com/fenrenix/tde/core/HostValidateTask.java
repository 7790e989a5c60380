package com.fenrenix.tde.core;

import com.fenrenix.os2200.util.UncPath;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * This class is responsible for Host Validation using concurrency concept
 */

class HostValidateTask implements Callable<String>{
	
	  private final String TRUE             = "true";
	  private final String FALSE            = "false";
	  private final String OS2200_SHARE     = "os2200";
	  /**
	   * Two backslashes, the UNC prefix for a server path.
	   */
	  private final String HOST_SPECIFIER   = "\\\\";
	  
	  private String hostId;
	  private String shareName;
	  private String result;
	  
	  public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}

	/**
	 * This method executes whenever task is started for execution, task that performs HOST authentication
	 */
	@Override
	public String call() throws Exception
	{
		return validateHost();
	}
	
	/**
	 * Method that performs the actual Host authentication, defaulted to os2200 share.
	 * @return "true" if the share path exists, otherwise "false"
	 */
	public String validateHost()
	{
		// A blank share name falls back to "os2200". A null share or host id throws
		// NullPointerException.
		String    strshareName = OS2200_SHARE;
		
		//Check if user specified a custom share name except default to os2200 
		//and use this for validation.
		if(getShareName().trim().length() > 0)
		{
			strshareName = getShareName().trim();
		}
		
		//Create a physical directory path based on HostID and ShareName
		String sharePath = new StringBuilder(HOST_SPECIFIER).append(getHostId().trim()).append(File.separator).append(strshareName).toString();
		
		File f = new File(UncPath.toLocal(sharePath));
		
		//If the directory path exists returns true or return false
		if (f.exists())
		{
			setResult(TRUE);
			return TRUE;
		}
		else
		{
			setResult(FALSE);
			return FALSE;
		}
	}
}
