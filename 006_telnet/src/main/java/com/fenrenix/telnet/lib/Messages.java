package com.fenrenix.telnet.lib;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = 
		"com.fenrenix.telnet.lib.messages";

	/**
	 * Loaded once when the class initializes. If the bundle is missing, the class fails to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Return a resource string
	 * @param key	resource key
	 */
	@SuppressWarnings("nls")
	private static String get(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			TelnetLogger.log(TelnetLogger.error, "Fenrenix Internal Error",e);
			// An unknown key comes back wrapped, for example "title" becomes "!title!", so the gap
			// shows in the text instead of failing.
			return '!' + key + '!';
		}
	}

	/**
	 * Replace target string with replace string in base string.
	 * If anything goes wrong, return the base string followed by
	 * the replace string. This is used to replace special characters
	 * in the message string text, such as %1 and %2
	 * 
	 * @param base		base string
	 * @param target	target string to replace
	 * @param replace	replacement string
	 */
	@SuppressWarnings("nls")
	private static String replace(String base, String target,String replace) {
		try {
			return base.replace(target, replace);
		} catch (Exception e) {			
			TelnetLogger.log(TelnetLogger.error, "Fenrenix Internal Error",e);
			return base + " " + replace;
		}
	}

	public static String getString(String key) {
		return get(key);
	}
	
	@SuppressWarnings("nls")
    public static String getString(String key,String rep) {
		// String.replace substitutes every %1 in the text, not only the first.
		return replace(get(key),"%1",rep);
	}
	
    public static String getString(String key,int rep) {
		return replace(get(key),"%1",Integer.toString(rep));
    }
	
    @SuppressWarnings("nls")
	public static String getString(String key,String rep1,String rep2) {
		// %1 is replaced before %2, so a first argument that itself contains "%2" also gets
		// replaced by the second argument.
		return replace(replace(get(key),"%1",rep1),"%2",rep2);
	}
	
    @SuppressWarnings("nls")
	public static String getString(String key,int rep1,String rep2) {
		return replace(replace(get(key),"%1",Integer.toString(rep1)),"%2",rep2);
	}
	
    @SuppressWarnings("nls")
    public static String getString(String key,String rep1,int rep2) {
		return replace(replace(get(key),"%1",rep1),"%2",Integer.toString(rep2));
	}

}
