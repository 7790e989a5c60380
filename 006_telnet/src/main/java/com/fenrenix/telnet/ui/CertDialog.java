package com.fenrenix.telnet.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a modal certificate prompt and reports whether the user accepted it.
 */
public class CertDialog {
	CertDialogData data;
	public Display display;
	public Shell shell;
	public Point MyLocation = null;

	private void createAndShowGUI() {
		// The workbench display; the dialog runs on its UI thread.
		display = Display.getDefault();
		CertDialogUI dialogUI = new CertDialogUI();
		dialogUI.createCertDialogUI(data);
	}

	// ****************************************************************************/
	// show - creates a modal dialog box using data.
	// ****************************************************************************/
	public synchronized boolean show(CertDialogData theData) {
		data = theData;
		// Cleared first so closing the window without pressing a button counts as a refusal.
		data.accept = false;
		// Blocks until the dialog shell is disposed.
		createAndShowGUI();
		return (data.accept);
	}

}
