package com.fenrenix.tde.core.dialog;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static accessor for the bundle named by BUNDLE_NAME; the bundle is loaded once, for the JVM
 * default locale, when the class is first used.
 */
public class Messages {
	public static final String BUNDLE_NAME = "com.fenrenix.tde.core.config.properties"; //$NON-NLS-1$

	// Reference to the actual properties
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME, Locale.getDefault());

	private Messages() {
	}

/**
 * getter method for resource bundle
 * 
 * @return the resource bundle
 */
	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}

	/**
	 * Retrieve a string from the bundle related to the key. Exclamation points (!) are placed around the key to indicate
	 * the message could not be found.
	 * 
	 * @param key
	 * @return the value of the key
	 */
	public static String getString(String key) {
		try {
			// A missing key never throws to the caller; the key comes back wrapped in exclamation
			// points, so "abc" returns "!abc!".
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the string associated with the key and replaces the parameter designator with the specified arguments.
	 * 
	 * @param key
	 *            resource key to find a message in a property file
	 * @param arg1
	 *            a single argument for the message
	 * @return the formatted message
	 */
	public static String getString(String key, String arg1) {
		try {
			String msg = RESOURCE_BUNDLE.getString(key);
			// Plain text replacement, not MessageFormat: every "%1" in the message is replaced,
			// and a "%1" that arrives inside arg1 is left as it is.
			msg = msg.replace("%1", arg1);
			return msg;
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the string associated with the key and replaces the parameter designator with the specified arguments.
	 * 
	 * @param key
	 *            resource key to find a message in a property file
	 * @param arg1
	 *            a single argument for the message
	 * @param arg2
	 *            a single argument for the message
	 * @return the formatted message
	 */
	public static String getString(String key, String arg1, String arg2) {
		try {
			String msg = RESOURCE_BUNDLE.getString(key);
			// Order matters: "%1" is replaced first, so a "%2" carried in arg1 is replaced too by
			// arg2.
			msg = msg.replace("%1", arg1);
			msg = msg.replace("%2", arg2);
            return msg;
		} catch (Exception e) {
			return '!' + key + '!';
		}
	}
	/**
	 * Returns the string associated with the key and replaces the parameter designator with the specified arguments.
	 * 
	 * @param key
	 *            resource key to find a message in a property file
	 * @param arg1
	 *            a single argument for the message
	 * @param arg2
	 *            a single argument for the message
	 * @param arg3
	 *            a single argument for the message
	 * @return the formatted message
	 */
	public static String getString(String key, String arg1, String arg2,String arg3) {
		try {
			String msg = RESOURCE_BUNDLE.getString(key);
			msg = msg.replace("%1", arg1);
			msg = msg.replace("%2", arg2);
			msg = msg.replace("%3", arg3);
            return msg;
		} catch (Exception e) {
			return '!' + key + '!';
		}
	}

	/**
	 * A missing key reaches MessageFormat as "!key!", which has no placeholders and is returned
	 * unchanged.
	 */
	public static String getFormattedString(String key, Object args) {
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * Returns an enumeration of all the keys.
	 * 
	 * @return keys
	 */
	public static Enumeration getKeys() {
		try {
			return RESOURCE_BUNDLE.getKeys();
		} catch (MissingResourceException e) {
			return null;
		}
	}
	
}
