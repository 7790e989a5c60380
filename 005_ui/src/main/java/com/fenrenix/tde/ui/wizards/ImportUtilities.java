package com.fenrenix.tde.ui.wizards;

import com.fenrenix.tde.core.OS2200CorePlugin;

/**
 * Clean-up after an OS 2200 project import. The workbench's import page this wizard uses makes
 * no temporary folder, so there is nothing to remove.
 */
public class ImportUtilities {
	private static ImportUtilities instance;

	/**
	 * Synchronized, so two threads cannot create two instances.
	 */
	public static synchronized ImportUtilities getInstance() {
		if (instance == null)
			instance = new ImportUtilities();
		return instance;
	}

	public void cleanFolder() {
		// Logs only; callers may invoke it after every import.
		OS2200CorePlugin.logger.debug("no temporary import folder to clean"); //$NON-NLS-1$
	}
}
