package com.fenrenix.tde.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * This class is a wrapper class for the Runtime class in java.
 * This class creates a singleton runtime object and also creates Stream wrappers to get the 
 * out and error events of the runtime command created .. 
 *  
 */
public class RuntimeExec {
    
    private static RuntimeExec runTimeObj = null;
    private static Runtime rt = null;
    private static RuntimeExec rte = null;
    private String err = null;
    private String out = null;
    /**
     *  This is the error output obtained from the runtime object
     */
    private StreamWrapper error = null;
    /**
     *  This is the standard output obtained from the runtime object
     */
    private StreamWrapper output = null;
    
    public String getErr() {
        return this.err;
    }
    
    public String getOut() {
        return this.out;
    }
    
    /**
     * This method gets the singleton object of this class.
     * 
     * @return returns the singleton object of RuntimeExec class
     */
    public static RuntimeExec getRuntimeExecInst() {        
        // Lazy initialisation with no locking, so two threads calling at once may each create
        // instances; rt and rte are set here and nowhere else.
        if(runTimeObj == null) {
            runTimeObj = new RuntimeExec();
            rt = Runtime.getRuntime();
            // A second instance, distinct from runTimeObj; stream wrappers are built from it, so
            // their reads never touch runTimeObj's fields.
            rte = new RuntimeExec();   
            
        }
        
        return runTimeObj;
    }
    
    /**
     * This method creates a new StreamWrapper object of type InputStream
     * 
     * @param in inputstream
     * @return returns the new StreamWrapper object created
     */
    public StreamWrapper getStreamWrapper(InputStream in) {
        return this.new StreamWrapper(in);
    }
    
    /**
     *  This method executes the command passed to it in command prompt.
     * Once the command is executed, this method directly sets the error and output 
     * parameters of the class 
     * @param command command to be executed in the command prompt
     */
    public void executeCMD(String command) {
        executeCMD(command, command);
    }

    /**
     * Executes the command, writing loggedCommand to the log in its place
     * so that credentials in the command line are not logged.
     */
    private void executeCMD(String command, String loggedCommand) {
        // The command is split only at white space, so an argument that contains spaces or quotes
        // cannot be passed through this path.
        executeCMD(tokenize(command), loggedCommand);
    }

    /**
     * Splits a command line into its arguments at white space.
     */
    private static String[] tokenize(String command) {
        StringTokenizer st = new StringTokenizer(command);
        String[] cmdArray = new String[st.countTokens()];
        // The array was sized from countTokens, so each token fills exactly one slot; an empty or
        // blank command yields an empty array.
        for (int i = 0; st.hasMoreTokens(); i++) {
            cmdArray[i] = st.nextToken();
        }
        return cmdArray;
    }

    /**
     * Executes the command given as separate arguments, writing loggedCommand
     * to the log in its place.
     */
    private void executeCMD(String[] cmdArray, String loggedCommand) {
        Process process = null;
        // Ensures rt and rte exist even when this instance was created some other way.
        getRuntimeExecInst();    
        
        try {
        	OS2200CorePlugin.logger.info("string to be executed in command prompt := " + loggedCommand);
            process = rt.exec(cmdArray);
            error = rte.getStreamWrapper(process.getErrorStream());
            output = rte.getStreamWrapper(process.getInputStream());
            // Both streams are drained on their own threads so the child process cannot block on a
            // full pipe while waitFor runs.
            error.start();
            output.start();  
            
          try {
                // Each join waits until its reader has reached the end of its stream, so message is
                // set when read below, unless the reader failed.
                error.join();
                output.join();
                process.waitFor();
                
            } catch (InterruptedException e) {
            	OS2200CorePlugin.logger.warn(e.getMessage(), e);
            }
            
            // err and out are instance fields shared by every call, so concurrent executions on
            // the same instance overwrite each other's results.
            err = error.message;
            out = output.message;
            OS2200CorePlugin.logger.info("Error: " + err);
            OS2200CorePlugin.logger.info("Output: " + out);
          
            
        } catch (IOException e) {            
        	OS2200CorePlugin.logger.error(e.getMessage(),e);
        }       
                 
    }

    /**
     * This method executes the NET USE command for mapping a UNC path to 
     * a drive letter.
     * @param drive The drive letter to be assigned
     * @param user The user name login credentials
     * @param password The corresponding password to the user
     * @return returns 0 if command executed successfully otherwise -1 for failure.
     */
	public int doMappedDrive(String drive, String user, String password) {
		List<String> cmd = new ArrayList<String>();
		for (String token : tokenize("net use " + drive)) {
			cmd.add(token);
		}
		// The password goes in as a separate argument only when non-empty; the logged form always
		// shows a fixed mask instead.
		if (password != null && password.length() > 0) {
			cmd.add(password);
		}
		cmd.add("/USER:" + user);
		executeCMD(cmd.toArray(new String[cmd.size()]),
				"net use " + drive + " ******** /USER:" + user);
		
        // Success needs empty stderr and stdout exactly equal to that sentence, ignoring case; the
        // reader joins lines with no separator, so any extra output line fails the match.
        if (err.length() == 0 && out.equalsIgnoreCase("The command completed successfully.")){
        	return 0;
        } else {
        	return -1;
        }      
	}
	
	/**
	 * This method breaks the CIFS connection for the drive letter that is passed
	 * @param drive Takes in the drive letter as input
	 * @return Returns 0 if command executed successfully or error code for failure
	 */
	public long disconnectCIFS(String drive){
		long resCode = -1;
		executeCMD("net use " + drive + " /delete");
		
		if(err.length() == 0){
			resCode = 0;
		}else{
            // The code is taken as the last word before the final period, for example "System
            // error 85." gives 85.
            int index = err.lastIndexOf(".");
            int index1 = err.lastIndexOf(" ");
            
            // index > 0 and index1 < index keep substring in range; anything non-numeric leaves
            // resCode at -1.
            if (index1 >= 0 && index > 0  && index1 < index)
            {
                String str = err.substring(index1, index).trim();
                if (StringUtils.isNumeric(str))
                {
                    resCode = Integer.parseInt(str);
                }
            }
		}
		
		return resCode;
	}
	
	/**
	 * This method disconnects the CIFS connection for the corresponding drive letter
	 * that is passed as input
	 * @param drivePath Drive letter for which CIFS connection has to be diconnected
	 * @return  Return true if CIFS connection breaks successfully false otherwise
	 */
    public boolean disConnectMapDrive(String drivePath)
    {
        drivePath = drivePath.trim();
        // A path with an inner space is not run and is reported as disconnected.
        if (!drivePath.contains(" "))
        {
            executeCMD("NET USE " + drivePath + " /DELETE");
            if (err.length() == 0)
            {
                return true;
            }
            else
                return false;
        }
        else
            return true;
    }

	/**
	 * This method returns the corresponding Net error code message
	 *	We can call this function when there is an error while 
	 * disconnecting a CIFS connection 
	 * @param controlRet net error code
	 * @return the help message text for the error code
	 */
	public String getconnectCifsMsg(long controlRet){		
		String netCmd ;
		netCmd = "net helpmsg " + controlRet;
		executeCMD(netCmd);
		
        //Print these exception info to the log file, but do not show any dialog.
        if (err != null && err.length() > 0)
        	OS2200CorePlugin.logger.debug(netCmd + " : " + err);
        
		// Returns null if the help command could not be started.
		return out;
	}
    
    /** 
     * This class is a wrapper class to the InputStream.
     * It runs as a thread that reads the stream passed in the constructor
     * and collects its lines into the message    
     */
    private class StreamWrapper extends Thread {
        
        InputStream is = null;        
        String message = null;   
        
        /**
         * Reads until end of stream; lines are concatenated with no separator between them.
         */
        StreamWrapper(InputStream is) {
            this.is = is;
        }
        
        public void run() {               
            try {                
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer buffer = new StringBuffer();
                String line = null;
                while ( (line = br.readLine()) != null)
                    buffer.append(line); 
                 // message stays null if reading fails partway through.
                 message = buffer.toString();
            } catch (IOException e) {
                OS2200CorePlugin.logger.error(e.getMessage(), e);
            }  
        }   
    }
}
