package org.eclipse.cobol.core;

import org.eclipse.cobol.core.build.ant.AntScriptGenerator;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.core.registry.internal.IBuildToolDescriptor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The COBOL core plug-in: holds the COBOL preference store and finds the COBOL contributors
 * registered at the extension point <code>org.eclipse.cobol.core.cobolContributors</code>.
 */
public class CorePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.eclipse.cobol.core"; //$NON-NLS-1$

	public static final String CONTRIBUTORS_EXTENSION_POINT = PLUGIN_ID + ".cobolContributors"; //$NON-NLS-1$

	/** The build tool of COBOL projects: their Ant build file, written by AntScriptGenerator. */
	public static final String ANT_BUILD_TOOL = "Ant"; //$NON-NLS-1$

	private static CorePlugin plugin;

	private ICOBOLContributor defaultContributor;

	private boolean contributorsRead = false;

	public CorePlugin() {
		// Set when the platform creates the plug-in; getDefault returns null before that and after
		// stop.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the first contributor registered at the contributor extension point, created once,
	 * so every call returns the same instance; <code>null</code> when none is registered.
	 */
	public synchronized ICOBOLContributor getDefaultCOBOLContributor() {
		if (!contributorsRead) {
			// The flag is set before reading, so a registry without a usable contributor is read
			// only once, and later calls return null at once.
			contributorsRead = true;
			IConfigurationElement[] elements = Platform.getExtensionRegistry()
					.getConfigurationElementsFor(CONTRIBUTORS_EXTENSION_POINT);
			// The loop stops at the first contributor that is created; one that fails is logged
			// and the next is tried.
			for (int i = 0; i < elements.length && defaultContributor == null; i++) {
				try {
					defaultContributor = (ICOBOLContributor) elements[i].createExecutableExtension("class"); //$NON-NLS-1$
				} catch (CoreException e) {
					logError(e);
				}
			}
		}
		return defaultContributor;
	}

	/**
	 * The descriptor of the named build tool, or <code>null</code>.
	 */
	public IBuildToolDescriptor getBuildToolDescriptor(String toolName) {
		// Only the exact name "Ant" has a descriptor, case included.
		if (!ANT_BUILD_TOOL.equals(toolName)) {
			return null;
		}
		// A new descriptor is made on each call; its build runs AntScriptGenerator on the given
		// project.
		return () -> project -> new AntScriptGenerator(project).run();
	}

	public static void logError(Throwable e) {
		// String.valueOf keeps a null message from failing; the plug-in must be started, or
		// getDefault is null.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String.valueOf(e.getMessage()), e));
	}
}
