package com.fenrenix.logging.core;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Configures log4j for a plug-in from a properties file shipped in the plug-in, and hands out its loggers.
 */
public class PluginLogManager {
	private final Plugin plugin;

	public PluginLogManager(Plugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Loads the named bundle entry into the log4j configuration. A missing or unreadable file is reported to the
	 * plug-in's log and leaves log4j as it was; it never throws.
	 */
	public void configure(String propertiesFileName) {
		ILog log = plugin.getLog();
		// Bundle entries are addressed from the bundle root, hence the leading slash. The result
		// is null when the file is not shipped.
		URL url = plugin.getBundle().getEntry("/" + propertiesFileName); //$NON-NLS-1$
		if (url == null) {
			log.log(new Status(IStatus.WARNING, plugin.getBundle().getSymbolicName(),
					propertiesFileName + " not found; log4j keeps its configuration")); //$NON-NLS-1$
			return;
		}
		// The stream is closed on every path, including a failed load.
		try (InputStream in = url.openStream()) {
			Properties properties = new Properties();
			properties.load(in);
			PropertyConfigurator.configure(properties);
		} catch (Exception e) {
			log.log(new Status(IStatus.WARNING, plugin.getBundle().getSymbolicName(),
					"cannot read " + propertiesFileName, e)); //$NON-NLS-1$
		}
	}

	/**
	 * Loggers come from log4j's one global repository, not one kept per plug-in.
	 */
	public Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
