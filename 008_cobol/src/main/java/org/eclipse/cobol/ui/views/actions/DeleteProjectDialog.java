/*
 * Asks for confirmation before projects are deleted, using Yes and No buttons. The text names the
 * last path segment for one project, or gives the count for several. Two radio buttons choose
 * whether the contents on disk go as well. The choice is read in buttonPressed before the dialog
 * closes, and getDeleteContent returns it afterwards.
 */
package org.eclipse.cobol.ui.views.actions;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Asks whether to delete the project(s), and whether with their contents on disk.
 */
class DeleteProjectDialog extends MessageDialog {

	private final String projectPath;

	private final int count;

	private Button deleteContentsButton;

	/**
	 * Stays false unless a button is pressed, so closing the dialog any other way keeps the
	 * contents.
	 */
	private boolean deleteContent = false;

	DeleteProjectDialog(Shell parent, String projectPath, int count) {
		// Yes is button 0 and the default; a count of 1 takes the single-project title and
		// message, any other count the plural ones.
		super(parent,
				count == 1 ? IDEWorkbenchMessages.DeleteResourceAction_titleProject1
						: IDEWorkbenchMessages.DeleteResourceAction_titleProjectN,
				null,
				count == 1 ? NLS.bind(IDEWorkbenchMessages.DeleteResourceAction_confirmProject1, new Path(projectPath).lastSegment())
						: NLS.bind(IDEWorkbenchMessages.DeleteResourceAction_confirmProjectN, Integer.valueOf(count)),
				MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
		this.projectPath = projectPath;
		this.count = count;
	}

	protected Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		deleteContentsButton = new Button(composite, SWT.RADIO);
		deleteContentsButton.setText(count == 1 ? NLS.bind(IDEWorkbenchMessages.DeleteResourceAction_deleteContents1, projectPath)
				: IDEWorkbenchMessages.DeleteResourceAction_deleteContentsN);
		Button keepContentsButton = new Button(composite, SWT.RADIO);
		keepContentsButton.setText(IDEWorkbenchMessages.DeleteResourceAction_doNotDeleteContents);
		// Keeping the contents is preselected, so a user who just clicks Yes keeps the files on
		// disk.
		keepContentsButton.setSelection(true);
		return composite;
	}

	protected void buttonPressed(int buttonId) {
		// Read here and not after open returns, because the widgets are disposed once the dialog
		// closes; the value is taken whichever button was pressed.
		deleteContent = deleteContentsButton.getSelection();
		super.buttonPressed(buttonId);
	}

	boolean getDeleteContent() {
		return deleteContent;
	}
}
