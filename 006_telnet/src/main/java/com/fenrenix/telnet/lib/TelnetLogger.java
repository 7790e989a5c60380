/*
 * Static logging front end that maps a numeric level, debug=1 through fatal=5, onto the shared
 * log4j logger, or prints to standard output while no logger has been assigned. Warnings, errors
 * and fatal messages also record their text in LastError. A failure while logging falls back to
 * printing the message instead of passing the failure on.
 */
package com.fenrenix.telnet.lib;

import org.apache.log4j.Logger;

public class TelnetLogger {

	public static final int debug=1;
	public static final int info=2;
	public static final int warning=3;
	public static final int error=4;
	public static final int fatal=5;
	
	/**
	 * Must be assigned before messages reach log4j; while it is null, each call prints instead.
	 */
	public static Logger logger=null;
	/**
	 * Text of the latest warning, error or fatal message; debug and info calls leave it unchanged.
	 */
	public static String LastError="";
    
    public static void log(int Level,Object Data) {
    	try {
    		if (logger != null) {
    			// A level outside 1 to 5 matches no case, so the message is dropped without being
    			// recorded or printed.
    			switch (Level) {
    			case debug:
    				logger.debug(Data);
    				break;
    			case info:
    				logger.info(Data);
    				break;
    			case warning:
    				LastError=Data.toString();
    				logger.warn(Data);
    				break;
    			case error:
    				LastError=Data.toString();
    				logger.error(Data);
    				break;
    			case fatal:
    				LastError=Data.toString();
    				logger.fatal(Data);
    				break;
    			}
    		} else {
    			System.out.println(Data);
    		}
    	} catch (Exception e) {
    		// A null Data makes toString throw for the upper levels, and this path then prints it
    		// instead.
    		System.out.println(Data);
    	} catch (Throwable e) {
    		System.out.println(Data);
    	}
    }

    /**
     * Same level mapping as the two-argument form, but the exception is passed to log4j with the
     * message; without a logger only its string form is appended.
     */
    @SuppressWarnings("nls")
    public static void log(int Level,Object Data,Exception e) {
    	try {
    		if (logger != null) {
    			switch (Level) {
    			case debug:
    				logger.debug(Data,e);
    				break;
    			case info:
    				logger.info(Data,e);
    				break;
    			case warning:
    				LastError=Data.toString();
    				logger.warn(Data,e);
    				break;
    			case error:
    				LastError=Data.toString();
    				logger.error(Data,e);
    				break;
    			case fatal:
    				LastError=Data.toString();
    				logger.fatal(Data,e);
    				break;
    			}
    		} else {
    			System.out.println(Data + " " + e);
    		}
    	} catch (Exception e2) {
    		System.out.println(Data + " " + e2);
    	} catch (Throwable e2) {
    		System.out.println(Data + " " + e2);
    	}
    }

    @SuppressWarnings("nls")
    public static void log(int Level,Object Data,Throwable e) {
    	try {
    		if (logger != null) {
    			switch (Level) {
    			case debug:
    				logger.debug(Data,e);
    				break;
    			case info:
    				logger.info(Data,e);
    				break;
    			case warning:
    				LastError=Data.toString();
    				logger.warn(Data,e);
    				break;
    			case error:
    				LastError=Data.toString();
    				logger.error(Data,e);
    				break;
    			case fatal:
    				LastError=Data.toString();
    				logger.fatal(Data,e);
    				break;
    			}
    		} else {
    			System.out.println(Data + " " + e);
    		}
    	} catch (Exception e2) {
    		System.out.println(Data + " " + e2);
    	} catch (Throwable e2) {
    		System.out.println(Data + " " + e2);
    	}
    }
}
