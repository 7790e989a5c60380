package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class is responsible for Host authentication using Task concept in java
 */
public class OS2200AuthInterface {
	
	   /**
	    * Stays -1 unless something calls setReturnValue; executeAuth itself never changes it.
	    */
	   private Long returnValue = -1l; // Default set to fail
	   
	   /**
	    * The time_out period for connection is set to 30 seconds
	    */
	   public static final int TIME_OUT_PERIOD = 30;
	   
	   /**
	    * net use command
	    */
	   private static final String NET_USE_CMD = "net use ";
	   
	   /**
	    * connection timeout id
	    */
	   public static final String CONNECTION_TIMEOUT = "-1111";
	   
	   /**
	    * OS2200 Bean used to hold and make available connection information for MPCmd
	    */
	   private OS2200ConnectBean connectObj;

	   /**
	    * class object used to perform authentication against a host via concurrency
	    */
	   private OS2200AuthTask worker  = null;

	   /**
	    * @return the worker
	    */
	   public final OS2200AuthTask getWorker() {
	        return worker;
	    }
	   
	    /**
	     * 
	     * @param worker
	     */
	    public final void setWorker(OS2200AuthTask worker) {
	        this.worker = worker;
	    }

	   /**
	    * This method executes the host authentication command.
	    * 
	    * @param host
	    * @param hostValue
	    * @param userName
	    * @param password
	    */

	    public void executeAuth(String host, String hostValue, String userName, String password)
	   {
	        OS2200CorePlugin.logger.info("");
	        ExecutorService executor = null;
	        Future<OS2200AuthTask> future = null;
	        
	        // Replaces a backslash with a backslash, so the name is unchanged.
	        userName = userName.replace("\\", "\\");
	        
	        // Used only for logging and as the fallback command; the argument list below is what
	        // gets run when it is present.
	        String connectCmd = NET_USE_CMD + hostValue + " " + " /USER:" + userName
	                             + " " + password;

	        // each value is handed to the process as one argument of its own
	        List<String> connectArgs = new ArrayList<String>();
	        connectArgs.add("net");
	        connectArgs.add("use");
	        // Empty host and password values are left out, not passed as empty arguments.
	        if (hostValue != null && hostValue.length() > 0)
	        {
	            connectArgs.add(hostValue);
	        }
	        connectArgs.add("/USER:" + userName);
	        if (password != null && password.length() > 0)
	        {
	            connectArgs.add(password);
	        }
	  
	        // Create the bean object
	        OS2200ConnectBean connectBean = new OS2200ConnectBean();
	        // Set before the task starts, because the task reads the timeout id back through
	        // getConnectObj.
	        setConnectObj(connectBean);
	        connectBean.setConnectCmd(connectCmd);
	        connectBean.setId(-1);
	        connectBean.setHost(host);
	        
	        String finalCommand = connectBean.getConnectCmd();
	    
	        // the password is the last token and is left out of the log
	        String strHost = finalCommand.substring(0, finalCommand.trim().lastIndexOf(" "));
	        if(OS2200CorePlugin.logger.isInfoEnabled())
	        OS2200CorePlugin.logger.info("String to be executed in the prompt, " + strHost);
	        
	        
	        try
	        {  
	            executor = Executors.newSingleThreadExecutor();// Create a singe threaded
	    	    worker = new OS2200AuthTask(this, connectBean, connectArgs.toArray(new String[connectArgs.size()]));  
	    	    future = executor.submit(worker);
	    	    // The result is discarded; only the bean's state matters.
	    	    future.get(TIME_OUT_PERIOD, TimeUnit.SECONDS);
	    	    executor.shutdown();
	        }
	        catch(TimeoutException e)
	        {
	        
	        	OS2200CorePlugin.logger.error("Connection timeout has occured", e);
	            // Sets the timeout id on the bean while the task may still be running. The task
	            // checks it after reading output so that it does not report a result.
	            synchronized (connectBean)
	            {
	                connectBean.setId(Integer.parseInt(CONNECTION_TIMEOUT));
	                connectBean.setMessage(Messages.getString("OS2200AuthInterface_0"));
	            }
	            // Interrupts the worker but does not wait for it to stop.
	            executor.shutdownNow();
	            
	        }
	        catch(Exception e)
	        {
	        	if(future != null)
	        	{
	        		future.cancel(true); 
	        	}
	        	executor.shutdown();
	            // Busy-waits without sleeping until the worker thread ends.
	            while(!executor.isTerminated())
	        	{
	        		// waiting for Executor thread to be terminated
	        	}
	        }
	   }

		/**
		 * @return the returnValue
		 */
		public final synchronized Long getReturnValue() {
		        return returnValue;
		    }
		/**
		 * @param returnValue the returnValue to set
		 */
	    public final synchronized void setReturnValue(Long returnValue) {
	        this.returnValue = returnValue;
	    }
	    
	    /**
	     * this method return the OS2200ConnectBean object
	     * @return connectObj
	     */
		public OS2200ConnectBean getConnectObj() {
			return connectObj;
		}
	    /**
	     * This method sets the OS2200ConnectBean object
	     * @param connectObj
	     */
		public void setConnectObj(OS2200ConnectBean connectObj) {
			this.connectObj = connectObj;
		}

}
