package com.fenrenix.tde.ui.dialogs;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a saved file whose host copy changed since it was fetched: button 0 writes
 * the local copy to the host.
 */
public class SaveConflictDialog extends MessageDialog {
	public SaveConflictDialog(Shell shell, IFile file, String primaryButtonLabel) {
		super(shell, Messages.getString("SaveConflictDialog.0"), null, //$NON-NLS-1$
				Messages.getString("SaveConflictDialog.1", file.getFullPath().toString()), QUESTION, //$NON-NLS-1$
				new String[] { primaryButtonLabel, IDialogConstants.CANCEL_LABEL }, 1);
	}
}
