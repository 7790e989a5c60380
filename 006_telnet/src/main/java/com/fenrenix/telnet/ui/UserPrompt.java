package com.fenrenix.telnet.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the user prompt dialog and returns its status.
 */
public class UserPrompt {
	UserPromptData data;
	public Display display;
	public Point MyLocation = null;

	private void createAndShowGUI() {
		// The workbench display; the dialog runs on its UI thread.
		display = Display.getDefault();
		UserPromptUI promptUI = new UserPromptUI();
		promptUI.createUserPromptUI(data, display);
	}

	// ****************************************************************************/
	// show - shows the user prompt dialog using data.
	// ****************************************************************************/
	public synchronized boolean show(UserPromptData theData) {
		data = theData;
		// Cleared so a closed dialog returns an empty reply and a false status.
		data.Reply = "";
		data.status = false;
		createAndShowGUI();
		return (data.status);
	}
}
