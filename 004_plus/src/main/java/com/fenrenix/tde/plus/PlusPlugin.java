package com.fenrenix.tde.plus;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the PLUS editor plug-in; its preference store holds the PLUS editor preferences.
 */
public class PlusPlugin extends AbstractUIPlugin {

	/** The shared instance */
	private static PlusPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault stays null if the platform start
		// fails.
		plugin = this;
		IPreferenceStore store = getPreferenceStore();
		// The editor divides by the tab width when it expands tabs on save, so it is never 0.
		store.setDefault("tabWidth", 4); //$NON-NLS-1$
		store.setDefault("lineNumberRuler", true); //$NON-NLS-1$
		store.setDefault("indent_between_begin_end", true); //$NON-NLS-1$
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers get null rather than a plug-in that is stopping.
		plugin = null;
		super.stop(context);
	}

	public static PlusPlugin getDefault() {
		return plugin;
	}
}
