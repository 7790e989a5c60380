package com.fenrenix.os2200.i18nSupport;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static accessor for the messages shared by all OS 2200 and COBOL plug-ins. Placeholders %1, %2 and %3 are replaced
 * as plain text; a missing key comes back as "!key!".
 */
public class Messages {
	public static final String BUNDLE_NAME = "com.fenrenix.os2200.i18nSupport.messages"; //$NON-NLS-1$

	/**
	 * Loaded once, on first use of the class; a missing bundle makes class initialisation fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For key "A.1" this gives "!A.1!", so a missing entry shows in the UI instead of
			// throwing.
			return '!' + key + '!';
		}
	}

	public static String getString(String key, String arg1) {
		// Replacement is literal and hits every "%1"; a null argument becomes "null".
		return getString(key).replace("%1", String.valueOf(arg1)); //$NON-NLS-1$
	}

	public static String getString(String key, String arg1, String arg2) {
		// %1 is replaced first, so a first argument that contains "%2" is replaced by arg2 as
		// well.
		return getString(key, arg1).replace("%2", String.valueOf(arg2)); //$NON-NLS-1$
	}

	public static String getString(String key, String arg1, String arg2, String arg3) {
		return getString(key, arg1, arg2).replace("%3", String.valueOf(arg3)); //$NON-NLS-1$
	}

	public static String getFormattedString(String key, Object arg) {
		// This form uses {0}, not %1, and MessageFormat treats single quotes in the text as
		// escapes.
		return MessageFormat.format(getString(key), arg);
	}
}
