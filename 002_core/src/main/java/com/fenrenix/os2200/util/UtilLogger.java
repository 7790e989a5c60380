package com.fenrenix.os2200.util;

import org.apache.log4j.Logger;

/**
 * Holds the logger of the OS 2200 utilities, set by the core plug-in at start.
 */
public class UtilLogger {
	/**
	 * A logger exists from class load, so calls made before setLogger still log.
	 */
	private static Logger logger = Logger.getLogger("com.fenrenix.os2200"); //$NON-NLS-1$

	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger newLogger) {
		logger = newLogger;
	}
}
