package com.fenrenix.common.util;

import org.apache.log4j.Logger;

/**
 * Holds the logger of the common utilities, set by the core plug-in at start.
 */
public class CommonUtilLogger {
	/**
	 * Null until setLogger is called.
	 */
	private static Logger logger;

	public static void setLogger(Logger newLogger) {
		logger = newLogger;
	}
}
