package org.eclipse.cobol.core.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells whether the caller runs on the UI thread.
 */
public class ValidateThreadUtil {

	public static boolean isValidThread() {
		// getCurrent is null on any thread that is not the UI thread.
		return Display.getCurrent() != null;
	}

	/**
	 * The active shell of the display, taken on the UI thread.
	 */
	public static Shell getActiveShell() {
		final Shell[] shell = new Shell[1];
		// syncExec blocks until run. The result is null when no shell is active.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				shell[0] = Display.getDefault().getActiveShell();
			}
		});
		return shell[0];
	}
}
