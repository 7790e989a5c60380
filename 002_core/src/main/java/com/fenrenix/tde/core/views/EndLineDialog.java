/*
 * Holds the lines and title for one end-line window and opens it through a new EndLineDialogUI on
 * show. close dismisses that window through its accept button and drops the reference, so a second
 * close does nothing.
 */
package com.fenrenix.tde.core.views;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class EndLineDialog
{
	private String[] displayLines;
	private String displayName;
	public Display display;
	public Shell shell;
	public Point MyLocation = null;

	private EndLineDialogUI upui;

	private void createAndShowGUI()
	{
		//Create and set up the window.

		upui = new EndLineDialogUI();

		upui.createEndLineDialog(displayLines, displayName);
	}

	public EndLineDialog(String[] lines, String dispName, Shell theShell)
	{
		displayName = dispName;
		displayLines = lines;

		shell = theShell;

		upui  = null;
	}

	public void show()
	{
		createAndShowGUI();
		return;
	}

	public void close()
	{
		// Null before show and after close.
		if(upui != null)
		{
			upui.clickAcceptButton();
			upui = null;
		}

		return;
	}

}
