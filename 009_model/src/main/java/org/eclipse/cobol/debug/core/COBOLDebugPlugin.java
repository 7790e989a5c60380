package org.eclipse.cobol.debug.core;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.core.common.ICOBOLDebugModel;
import org.eclipse.cobol.debug.internal.core.model.CBDIDebugTarget;
import org.eclipse.cobol.debug.internal.core.model.CBDIValue;
import org.eclipse.cobol.debug.internal.core.model.COBOLBreakpointManager;
import org.eclipse.cobol.debug.internal.core.model.COBOLVariableManager;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The COBOL debug core plug-in: the COBOL breakpoints, the debug sessions of COBOL programs and
 * their watch list.
 */
public class COBOLDebugPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.eclipse.cobol.debug"; //$NON-NLS-1$

	/** Project property: "true" when the project is built for debugging, else it is a release build. */
	public static final QualifiedName DEBUG_RELEASE_MODE = new QualifiedName(PLUGIN_ID, "DEBUG_RELEASE_MODE"); //$NON-NLS-1$

	private static COBOLDebugPlugin plugin;

	/**
	 * Static, so one watch list is shared by every debug session.
	 */
	private static final COBOLVariableManager variableManager = new COBOLVariableManager();

	/** The live debug session that last started or stopped. */
	private static CBDIDebugTarget currentTarget;

	private final COBOLBreakpointManager breakpointManager = new COBOLBreakpointManager();

	public COBOLDebugPlugin() {
		// The instance the platform creates becomes the shared one that getDefault() returns.
		plugin = this;
	}

	public static COBOLDebugPlugin getDefault() {
		return plugin;
	}

	public static void logError(Throwable t) {
		// Before the plug-in is created there is no log to write to, and the error is dropped.
		// String.valueOf turns a null message into "null".
		if (plugin != null)
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(t.getMessage()), t));
	}

	/** The watch list. */
	public static COBOLVariableManager getCOBOLVariableManager() {
		return variableManager;
	}

	/** The debug session the editor's Run to Line and Change Execution Point act on, or null. */
	public static CBDIDebugTarget getCOBOLDebugEventManager() {
		return currentTarget;
	}

	public static void setCurrentTarget(CBDIDebugTarget target) {
		currentTarget = target;
	}

	/** The debug session of a launch, which hands the breakpoint events to its handler. */
	public static CBDIDebugTarget getEventDispatcher(ILaunch launch) {
		// The cast holds only for launches whose target is a CBDIDebugTarget. A launch without a
		// target gives null.
		return (CBDIDebugTarget) launch.getDebugTarget();
	}

	/** The type ids (ICOBOLType) of the alphanumeric data items, whose values show in quotes. */
	public int[] getStringDataTypes() {
		// A new array on each call.
		return new int[] { CBDIValue.ALPHANUMERIC };
	}

	/** This plug-in keeps the launches' COBOL debug models: those of the COBOL contributor. */
	public COBOLDebugPlugin getCOBOLLaunchManager() {
		return this;
	}

	public ICOBOLDebugModel getDebugModel(ILaunch launch) {
		ICOBOLContributor contributor = CorePlugin.getDefault().getDefaultCOBOLContributor();
		// null when no COBOL contributor is registered.
		return contributor == null ? null : contributor.getCOBOLDebugModel(launch);
	}

	public COBOLBreakpointManager getBreakpointManager() {
		return breakpointManager;
	}
}
