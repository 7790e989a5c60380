package com.fenrenix.tde.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for Host authentication using concurrency concept in java
 */

public class OS2200AuthTask implements Callable{
	private boolean success;
	private OS2200ConnectBean connectObj                    = null;
	
	
	 /** 
     * Id set on the connection object when the connection timed out
     */
    protected static final int CONNECTION_TIMEOUT = -1111;
    
    /**
     * Authentication InterFace object
     */
    private OS2200AuthInterface authInterface;
    
    /**
     * Command and its arguments, one entry per argument
     */
    private String[] connectArgs = null;
    
    
    // regex pattern matcher
    Pattern numPattern = Pattern.compile("[0-9]+");
    
    
	/**
	 * constructor of class
	 */
	public OS2200AuthTask(OS2200AuthInterface authInterface, OS2200ConnectBean requestObj) {
		this.authInterface = authInterface;
		this.connectObj = requestObj;
	}

	/**
	 * constructor of class taking the command as separate arguments
	 */
	public OS2200AuthTask(OS2200AuthInterface authInterface, OS2200ConnectBean requestObj, String[] connectArgs) {
		this.authInterface = authInterface;
		this.connectObj = requestObj;
		this.connectArgs = connectArgs;
	}

	 public boolean isSuccess() {
	        return success;
	    }

	 public void setSuccess(boolean success) {
	        this.success = success;
	  }
	 
	    /**
	     * This method executes whenever task is started for execution, task that performs HOST authentication
	     */
	    public Object call() throws Exception
	    {
	    	long startTime;
	    	long endTime;
	    	Process p = null;
	    	BufferedReader stdError = null;
	    	String line = null;
	    	 
        String command = connectObj.getConnectCmd();
        // Logs the command without its last token, which holds the password.
        String strHost = connectObj.getConnectCmd().substring(0, command.trim().lastIndexOf(" "));
        if(OS2200CorePlugin.logger.isInfoEnabled())
        OS2200CorePlugin.logger.info("Connecting to host :"+strHost);
            
        StringBuffer strBuf = new StringBuffer();
        String result = null;

  
        startTime = System.currentTimeMillis();
        // The argument array avoids splitting on spaces inside values. The single-string form
        // splits the command on whitespace.
        if (connectArgs != null)
        {
            p = Runtime.getRuntime().exec(connectArgs);
        }
        else
        {
            p = Runtime.getRuntime().exec(connectObj.getConnectCmd());
        }
        stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        try
        {
        // Only stderr is read; stdout is never drained, so a command with large output could
        // block.
        while ((line = stdError.readLine()) != null)
        {
            strBuf.append(line);
        }
        }
         catch(IOException e)
         {
        	 OS2200CorePlugin.logger.error(e);
         }   
        finally
        {
            if(stdError != null)
            {
                stdError.close();
            }
        }   
        
        p.waitFor();
        
        result = strBuf.toString();
        
        // With no error text and no recorded timeout, the id is 0 regardless of the exit code.
        synchronized (connectObj)
        {
        if(result.isEmpty())
        {
            if (authInterface.getConnectObj().getId() == CONNECTION_TIMEOUT)
            {
                return null;
            }
            connectObj.setId(0);
            connectObj.setMessage("The command completed successfully.");
            if(OS2200CorePlugin.logger.isInfoEnabled())
            OS2200CorePlugin.logger.info("The net use command completed successfully.");
            return connectObj;
        }
        }
        if(OS2200CorePlugin.logger.isInfoEnabled())
        OS2200CorePlugin.logger.info("Result from connection stream.."+result);
        
        
        // If the caller already recorded a timeout, the bean is left as the caller set it.
        if (authInterface.getConnectObj().getId() == CONNECTION_TIMEOUT)
        {
            return null;
        }
        
        connectObj.setId(-1);
        connectObj.setMessage(result);

        // Now look for the first numeric argument in the stream if it exists.
        StringTokenizer sT = new StringTokenizer(result, " ");
        while (sT.hasMoreTokens())
        {
            String token = sT.nextToken();
            Matcher m = numPattern.matcher(token);
            if (m.matches())
            {
                // A very long digit run overflows int and throws NumberFormatException.
                connectObj.setId(Integer.parseInt(token));
                break;
            }
        }
        endTime = System.currentTimeMillis();
        if(OS2200CorePlugin.logger.isInfoEnabled())
        OS2200CorePlugin.logger.info(" *** Time consumed to execute command to host " + strHost +
					                 " took " + (endTime - startTime) +
					                 " milliseconds");
	    return connectObj;
     }
}
