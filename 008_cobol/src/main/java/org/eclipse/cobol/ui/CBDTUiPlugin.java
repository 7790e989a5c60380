package org.eclipse.cobol.ui;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The COBOL IDE plug-in.
 */
public class CBDTUiPlugin extends AbstractUIPlugin {

	private static final String PLUGIN_ID = "org.eclipse.cobol.ui"; //$NON-NLS-1$

	private static CBDTUiPlugin plugin;

	public CBDTUiPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CBDTUiPlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * The COBOL preferences live in one store, the COBOL core's: its defaults are set there and
	 * the template manager listens to it.
	 */
	public IPreferenceStore getPreferenceStore() {
		return CorePlugin.getDefault().getPreferenceStore();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void logError(Throwable e) {
		logError(String.valueOf(e.getMessage()), e);
	}

	public static void logError(String message, Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, e));
	}

	/**
	 * Logs a trace message when the plug-in runs in debug mode.
	 */
	public static void logTraceMessage(String message) {
		if (getDefault() != null && getDefault().isDebugging()) {
			log(new Status(IStatus.INFO, PLUGIN_ID, message));
		}
	}
}
