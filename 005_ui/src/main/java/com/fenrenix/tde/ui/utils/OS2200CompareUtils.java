package com.fenrenix.tde.ui.utils;

import com.fenrenix.tde.core.OS2200CorePlugin;

/**
 * Compare of project files with their host copies.
 */
public class OS2200CompareUtils {
	/** Nothing is kept for a compare between sessions yet, so there is nothing to check at start. */
	public void checkForMissingCompProps() {
		OS2200CorePlugin.logger.debug("no compare properties to check"); //$NON-NLS-1$
	}
}
