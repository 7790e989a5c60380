package com.fenrenix.os2200.util;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Reports that a host file could not be read or written, which mostly means that a run on the
 * host holds its work file exclusively.
 */
public final class ExclusiveFileLockChecker {
	private ExclusiveFileLockChecker() {
	}

	/**
	 * Tells the user; may be called from any thread.
	 * @param message the error met
	 * @param workFile the work file of the project, may be null
	 * @param detail the error text to show
	 */
	public static void HandleForExclusiveFileHold(String message, String workFile, String detail) {
		UtilLogger.getLogger().warn("Host file access failed (work file " + workFile + "): " + message); //$NON-NLS-1$ //$NON-NLS-2$
		// A null work file or detail shows as empty text rather than "null".
		final String text = Messages.getString("ExclusiveFileLockChecker.1", workFile == null ? "" : workFile, //$NON-NLS-1$ //$NON-NLS-2$
				detail == null ? "" : detail); //$NON-NLS-1$
		// syncExec holds the calling thread until the user closes the modal dialog. Called on the
		// UI thread, it runs at once.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						Messages.getString("ExclusiveFileLockChecker.0"), text); //$NON-NLS-1$
			}
		});
	}
}
