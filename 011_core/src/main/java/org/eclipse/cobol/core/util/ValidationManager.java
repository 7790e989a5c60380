package org.eclipse.cobol.core.util;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks of values entered in the COBOL dialogs and wizards.
 */
public class ValidationManager {

	/**
	 * Returns an ERROR status when the value is null or blank, else OK.
	 */
	public static IStatus validateForBlankString(String value) {
		// Whitespace counts as blank: "  " gives ERROR.
		if (value == null || value.trim().length() == 0) {
			return new Status(IStatus.ERROR, CorePlugin.PLUGIN_ID, Messages.getString("ValidationManager.blank")); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	/**
	 * Checks a file name (without folders) against the workspace's rules for names.
	 */
	public static IStatus validateFileName(String fileName) {
		// Checks only the form of the name, not whether the file exists. A name containing a slash
		// is rejected.
		return ResourcesPlugin.getWorkspace().validateName(fileName, IResource.FILE);
	}

	/**
	 * Checks the name of a file to create: not blank, and a valid file name.
	 */
	public static IStatus validateTargetFileName(String fileName, String fieldName) {
		IStatus status = validateForBlankString(fileName);
		// The blank check comes first, so an empty name reports the blank message, not a name
		// error.
		return status.isOK() ? validateFileName(fileName) : status;
	}
}
