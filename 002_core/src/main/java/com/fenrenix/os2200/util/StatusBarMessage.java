package com.fenrenix.os2200.util;

import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Shows an error message in the status line of the active workbench window.
 */
public final class StatusBarMessage {
	private StatusBarMessage() {
	}

	/** Shows the message; an empty message clears it. May be called from any thread. */
	public static void setErrorStatusMessage(final String message) {
		// There is no status line to write to before the workbench runs or after it stops.
		if (!PlatformUI.isWorkbenchRunning())
			return;
		// Runs later on the UI thread; the caller does not wait.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IWorkbenchPart part = window == null || window.getActivePage() == null ? null
						: window.getActivePage().getActivePart();
				IWorkbenchPartSite site = part == null ? null : part.getSite();
				// Null clears the error message in the status line.
				String text = message.length() == 0 ? null : message;
				// Only view and editor sites carry a status line. With no active part, nothing is
				// shown.
				if (site instanceof IViewSite)
					((IViewSite) site).getActionBars().getStatusLineManager().setErrorMessage(text);
				else if (site instanceof IEditorSite)
					((IEditorSite) site).getActionBars().getStatusLineManager().setErrorMessage(text);
			}
		});
	}
}
