package org.eclipse.cobol.debug.ui.actions;

import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.ui.DebugUITools;

/**
 * Finds the debug target the COBOL actions check before enabling themselves.
 */
public class COBOLDebugTargetStatus {

	/**
	 * Returns the current debugging context as an <code>IDebugTarget</code>.
	 * @return an <code>IDebugTarget</code> or <code>null</code> if there is none
	 * @exception DebugException if an exception occurs
	 * @see org.eclipse.debug.core.model.IDebugTarget
	 */
	public static IDebugTarget getContext() throws DebugException {
		// The UI debug context wins, and the launch manager is consulted only when the UI yields
		// no target. A NullPointerException in either lookup is logged and treated as no target.
		IDebugTarget debugtarget = null;
		try {
			debugtarget = getContextFromUI();
		} catch(NullPointerException ne) {
			COBOLDebugUIPlugin.logError(ne);
		}
		// A terminated target returned by the UI is still kept here, so callers check isTerminated
		// themselves.
		if (debugtarget == null) {
			try {
				debugtarget = getContextFromModel();
			} catch(NullPointerException ne) {
				COBOLDebugUIPlugin.logError(ne);
			}
		}
		return debugtarget;
	}

	/**
	 * Returns the first non-terminated debug target of the launch manager, if there is one.
	 * @return an <code>IDebugTarget</code> or <code>null</code> if there is none
	 * @exception DebugException if an exception occurs
	 * @see org.eclipse.debug.core.model.IDebugTarget
	 */
	private static IDebugTarget getContextFromModel() throws DebugException {
		// Launch order decides the result; the first non-terminated target is returned even if it
		// is not suspended.
		IDebugTarget targets[] =
			DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		for (int i = 0; i < targets.length; i++) {
			IDebugTarget target = targets[i];
			if (getContextFromDebugTarget(target) != null)
				return target;
		}
		return null;
	}

	/**
	 * Returns the debug target of the given thread, if there is one.
	 * @return an <code>IDebugTarget</code> or <code>null</code> if there is none
	 * @exception DebugException if an exception occurs
	 * @see org.eclipse.debug.core.model.IDebugTarget
	 */
	private static IDebugTarget getContextFromThread(IThread t)
		throws DebugException {
		// A null thread gives null instead of throwing.
		if (t != null)
			return t.getDebugTarget();
		return null;
	}

	/**
	 * Returns the debug target of the current UI debug context, if there is one.
	 * @return an <code>IDebugTarget</code> or <code>null</code> if there is none
	 * @exception DebugException if an exception occurs
	 * @see org.eclipse.debug.core.model.IDebugTarget
	 */
	private static IDebugTarget getContextFromUI() throws DebugException {
		IAdaptable context = null;
		try {
			context = DebugUITools.getDebugContext();
		} catch(NullPointerException ne) {
			COBOLDebugUIPlugin.logError(ne);
		}

		if (context != null) {
			// Thread is tested before the general debug element. Both currently yield
			// getDebugTarget, but the thread branch goes through the null-safe helper.
			if (context instanceof IThread) {
				IThread t = (IThread) context;
				return getContextFromThread(t);

			} else if (context instanceof IDebugElement) {
				IDebugElement element = (IDebugElement) context;
				return element.getDebugTarget();
			}
		}
		return null;
	}

	/**
	 * Returns the given debug target unless it is terminated.
	 * @return an <code>IDebugTarget</code> or <code>null</code> if there is none
	 * @exception DebugException if an exception occurs
	 * @see org.eclipse.debug.core.model.IDebugTarget
	 */
	private static IDebugTarget getContextFromDebugTarget(IDebugTarget t)
		throws DebugException {

		// Only termination is checked here, not suspension.
		if (t.isTerminated())
			return null;
		return t;

	}

}
