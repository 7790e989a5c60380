package org.eclipse.cobol.debug.ui;

import java.net.URL;

import org.eclipse.cobol.debug.ui.views.COBOLDebugPreferencePage;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class for the Cobol Debug UI.
 * This class provides various static utility methods for accessing the eclipse 
 * platform like the Active Workbench Page, the Active Shell etc. It also provides
 * methods for logging an error or a trace message.
 */

public class COBOLDebugUIPlugin extends AbstractUIPlugin implements IStartup {
	/**
	 * Selection listener for the launch view
	 */
	private static COBOLLaunchViewSelectionListener fCOBOLLaunchViewSelectionListener = null;
	/**
	 * The singleton plugin instance
	 */
	private static COBOLDebugUIPlugin plugin = null;
	/**
	 * Status code carried by every entry this class logs, both errors and INFO trace messages. The
	 * source locator declares its own constant with the same value.
	 */
	public static final int INTERNAL_ERROR = 29;
	/**
	 * The debug option for enabling the plugin trace
	 */
	private boolean fTrace = true; //set to true; set to false when you need to turn off tracing.		
	/** 
	 * (non-Javadoc)
	 * The default implementation of this method does nothing. Subclasses should
	 * override this method when defining plugins which control the start-up
	 * behavior of a workbench. When overriding this method,
	 * <code>super.earlyStartup</code> does not need to be called.
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
	}

/**
 * The plugin specific constructor. One instance of this class is created
 * {@link #plugin} at eclipse startup by the platform. There's only one instance
 * of this class per eclipse runtime. 
 */
	public COBOLDebugUIPlugin() {
		// Every static helper reads this field through getDefault(), which returns null until the
		// platform has run this constructor. That is why those helpers catch NullPointerException.
		plugin = this;
		//create the launch listener at startup rather than lazily
		fCOBOLLaunchViewSelectionListener = new COBOLLaunchViewSelectionListener();
	}
	/**
	 * 
	 * @return String Returns the plugin Identifier.
	 */
	public static String getPluginId() {
		try {
			// If the plugin is not constructed yet, logError also fails and only prints a stack
			// trace, and an empty id is returned.
			return getDefault().getBundle().getSymbolicName();
		} catch (NullPointerException e) {
			logError(e);
			return "";
		}
	}
	
	/**
	 * Returns the shared instance
	 * 
	 * @return Returns the instance of this debug plugin
	 */
	public static COBOLDebugUIPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the Eclipse Platform Workspace  created when Eclipse starts.
	 *
	 * @return IWorkspace
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
	
	/**
	 * Returns the active workbench window
	 * 
	 * @return Returns the active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		try {
			// Returns null when the workbench is not running or no window is active. Callers must
			// handle null.
			return getDefault().getWorkbench().getActiveWorkbenchWindow();
		} catch (NullPointerException e) {
			//do not log an error
			return null;
		}
	}
	
	/** 
	 * Returns the current active window/page that the user is seeing
	 * 
	 * @return Returns the current active window/page that the user is seeing
	 */
	public static IWorkbenchPage getActivePage() {
		try {
			return getActiveWorkbenchWindow().getActivePage();
		} catch (NullPointerException e) {
			//do not log an error
			return null;
		}
	}
	/**
	 * Returns the current active Shell that the user is seeing
	 * 
	 * @return Returns the current active shell
	 */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow workBenchWindow = getActiveWorkbenchWindow();
		if (workBenchWindow == null) {
			return null;
		}
		// Prefers the last child shell of the workbench window over the window's own shell. It
		// falls back to the window shell when there are no child shells.
		Shell[] shells = workBenchWindow.getShell().getShells();
		if (shells != null && shells.length > 0) {
			return shells[shells.length - 1];
		}
		return workBenchWindow.getShell();
	}
	
	/**
	 * Logs an error in the eclipse Error Log when the plugin is in debug mode
	 * 
	 * @param t
	 *            instance of the Throwable, the mother of all exceptions, that
	 *            caused the error
	 */
	public static void logError(Throwable t) {
		try {
			// This overload writes to the log only when the platform runs this plugin in debug
			// mode. Otherwise the error is dropped silently.
			if (getDefault().isDebugging()) {
				Throwable toLog = t;
				if (t instanceof DebugException) {
					DebugException de = (DebugException) t;
					IStatus status = de.getStatus();
					// A DebugException is unwrapped to its nested exception, so the log shows the
					// underlying cause rather than the wrapper.
					if (status.getException() != null) {
						toLog = status.getException();
					}
				}
				log(new Status(IStatus.ERROR, getDefault().getBundle()
						.getSymbolicName(), INTERNAL_ERROR,
						"Internal error logged from  Cobol Debug: ", toLog)); //$NON-NLS-1$
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs an error in the eclipse Error Log
	 * 
	 * @param e
	 *            the exception that occured and caused the error
	 * @param debugErrorId
	 *            the message to be logged
	 */
	public static void logError(Exception e, String debugErrorId) {
		try {
			Throwable toLog = e;
			if (e instanceof DebugException) {
				DebugException de = (DebugException) e;
				IStatus status = de.getStatus();
				if (status.getException() != null) {
					toLog = status.getException();
				}
			}
			// Unlike logError(Throwable), this overload logs whatever the debug mode is.
			log(new Status(IStatus.ERROR, getDefault().getBundle()
					.getSymbolicName(), INTERNAL_ERROR, debugErrorId,
					toLog));
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	/** 
	 * Logs a status message to the eclipse Error Log.
	 * 
	 * @param status
	 *            An {@link org.eclipse.core.runtime.IStatus IStatus} instance
	 *            which is the message to be logged
	 */
	public static void log(IStatus status) {
		try {
			getDefault().getLog().log(status);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	/**
	 * Logs a trace message to the eclipse Error Log if tracing is enabled
	 * 
	 * @param debugTraceId
	 *            the trace message to be logged
	 */
	public static void logTraceMessage(String debugTraceId) {
		try {
			// fTrace starts as true, so every trace message reaches the Error Log as an INFO entry
			// until setTrace(false) is called.
			if (COBOLDebugUIPlugin.getDefault().isTrace()) {
				Status status = new Status(IStatus.INFO, getDefault()
						.getBundle().getSymbolicName(),
						INTERNAL_ERROR, debugTraceId, null);
				getDefault().getLog().log(status);
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	/**
	 * Sets the trace option of the plugin
	 * 
	 * @param trace
	 *            the value used for setting the trace option of the plugin
	 */
	public void setTrace(boolean trace) {
		fTrace = trace;
	}
	/**
	 * Returns the trace option of the plugin
	 * 
	 * @return the trace option of the plugin
	 */
	public boolean isTrace() {
		return fTrace;
	}

	protected void initializeDefaultPreferences(IPreferenceStore store) {
		super.initializeDefaultPreferences(store);
		// The preference page defaults are applied after the superclass defaults.
		COBOLDebugPreferencePage.initDefaults(store);
	}
	
	/**
	 * shutdown routine for the session listener
	 */
	public void shutdown() {
		// After shutdown, getLaunchViewListener returns null until setLaunchListener supplies a
		// new listener.
		fCOBOLLaunchViewSelectionListener.shutdown();
		fCOBOLLaunchViewSelectionListener = null;
	}
	
	/**
	 * @param listener
	 */
	public void setLaunchListener(
			COBOLLaunchViewSelectionListener listener) {
		fCOBOLLaunchViewSelectionListener = listener;
	}

	/**
	 * @return Returns the COBOLLaunchViewSelectionListener.
	 */
	public COBOLLaunchViewSelectionListener getLaunchViewListener() {
		return fCOBOLLaunchViewSelectionListener;
	}
	
	/**
	 * This method is used to return the current plugin's file system location.
	 */
	public static String getPluginLocation() {
		String pluginLoc = null;
		try {
			URL urlPluginLocation = COBOLDebugUIPlugin.getDefault()
					.getBundle().getEntry("/");
			pluginLoc = Platform.resolve(urlPluginLocation).getPath();
			// On Windows the resolved path looks like "/C:/x/y/". It becomes "C:\x\y\": the
			// leading slash is removed and separators are replaced. Any failure returns null.
			if ((pluginLoc.startsWith("/"))
					&& Platform.getOS().equals(org.eclipse.osgi.service.environment.Constants.OS_WIN32)) {
				pluginLoc = pluginLoc.substring(1);
				pluginLoc = pluginLoc.replace('/', '\\');
			}
		} catch (Exception exception) {
		}
		return pluginLoc;
	}
}
