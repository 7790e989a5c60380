package com.fenrenix.os2200.util;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * Keys of values kept in the workbench preferences, and access to them.
 */
public final class PrefKeyStoreConst {
	/** Prefix of the key holding when a cache folder was last refreshed or cleared; the path or host follows. */
	public static final String CACHE_TIMESTAMP = "CacheTimestamp#"; //$NON-NLS-1$

	private PrefKeyStoreConst() {
	}

	/** The stored value, or null when there is none. */
	public static String getPrefValue(String key) {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// contains tells an unset key from one stored as "", since getString returns "" for both.
		return store.contains(key) ? store.getString(key) : null;
	}

	public static void storeInPreference(String key, String value) {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		store.setValue(key, value);
		// Saved at once so the value outlives the session. A failed save is only logged and the
		// value stays in memory.
		try {
			((IPersistentPreferenceStore) store).save();
		} catch (IOException e) {
			UtilLogger.getLogger().error("Cannot save the preference " + key, e); //$NON-NLS-1$
		}
	}
}
