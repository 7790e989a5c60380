package org.eclipse.cobol.ui;

import java.io.File;
import java.io.IOException;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.ui.preferences.COBOLBasePreferencePage;
import org.eclipse.cobol.ui.views.outlineview.COBOLParserRegistry;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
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

	private final COBOLParserRegistry parserRegistry = new COBOLParserRegistry();

	public CBDTUiPlugin() {
		// Set in the constructor so getDefault works before start. After stop it returns null.
		plugin = this;
	}

	/**
	 * Sets the defaults of the COBOL preferences, for editors opened before the start-up hook ran.
	 */
	public void start(BundleContext context) throws Exception {
		// super.start runs first so the bundle is started before the defaults go into the store.
		super.start(context);
		COBOLBasePreferencePage.initDefaults(getPreferenceStore());
	}

	public void stop(BundleContext context) throws Exception {
		// After this, static helpers that use getDefault throw NullPointerException; only
		// logTraceMessage checks for null.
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
	 * The folder this plug-in is installed in, with a separator at its end (the plug-in is a
	 * folder, for the templates the wizards read).
	 */
	public static String getPluginLocation() {
		try {
			// On an IOException the error is logged and "" is returned, so paths built from it
			// become relative.
			return FileLocator.getBundleFile(getDefault().getBundle()).getAbsolutePath() + File.separator;
		} catch (IOException e) {
			logError(e);
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * The COBOL preferences live in one store, the COBOL core's: its defaults are set there and
	 * the template manager listens to it.
	 */
	public IPreferenceStore getPreferenceStore() {
		// Every call goes to CorePlugin, which must be running; this bundle's own store is never
		// used.
		return CorePlugin.getDefault().getPreferenceStore();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Null when called off the UI thread or when no window is active.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * The active page of the active window, or null.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	/**
	 * The shell of the active workbench window, or null.
	 */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * The outline trees of the COBOL files parsed so far.
	 */
	public COBOLParserRegistry getCOBOLParserRegistry() {
		return parserRegistry;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void logError(Throwable e) {
		// String.valueOf turns a null message into "null", so the Status always has text.
		logError(String.valueOf(e.getMessage()), e);
	}

	public static void logError(String message, Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, e));
	}

	/**
	 * Logs a trace message when the plug-in runs in debug mode.
	 */
	public static void logTraceMessage(String message) {
		// The null check skips tracing after stop instead of throwing.
		if (getDefault() != null && getDefault().isDebugging()) {
			log(new Status(IStatus.INFO, PLUGIN_ID, message));
		}
	}
}
