package org.eclipse.cobol.core.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks to confirm the message: open() gives Window.OK for OK, else CANCEL.
 */
public class ConfirmDialog extends MessageDialog {

	public ConfirmDialog(String message, Shell shell, String title) {
		// Button 0 (OK) is the default. open() returns the pressed button's index, 0 or 1, which
		// equal Window.OK and Window.CANCEL.
		super(shell, title, null, message, QUESTION, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
	}
}
