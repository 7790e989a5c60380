package com.fenrenix.tde.ui.dialogs;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.ui.utils.OS2200CompareUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do with a saved file whose host copy changed or was deleted since it was fetched:
 * button 0 writes the local copy to the host; Compare shows the two copies and asks again.
 */
public class SaveConflictDialog extends MessageDialog {
	private static final int COMPARE = 1;
	private final IFile file;

	public SaveConflictDialog(Shell shell, IFile file, String primaryButtonLabel) {
		// The message is chosen once, when the dialog is built: SaveConflictDialog.1 while the
		// host copy exists, SaveConflictDialog.2 when it does not.
		super(shell, Messages.getString("SaveConflictDialog.0"), null, //$NON-NLS-1$
				Messages.getString(hostCopyExists(file) ? "SaveConflictDialog.1" : "SaveConflictDialog.2", //$NON-NLS-1$ //$NON-NLS-2$
						file.getFullPath().toString()),
				QUESTION, new String[] { primaryButtonLabel, Messages.getString("SaveConflictDialog.3"), //$NON-NLS-1$
						IDialogConstants.CANCEL_LABEL }, 2);
		this.file = file;
	}

	private static boolean hostCopyExists(IFile file) {
		// A file with no host path counts as deleted on the host.
		String remote = TDECoreUtilities.getCIFSPathFromFilePath(file.getRawLocation().toOSString());
		return remote != null && new File(remote).exists();
	}

	protected void buttonPressed(int buttonId) {
		// Compare leaves the dialog open so the user chooses after comparing; other buttons close
		// it with their index.
		if (buttonId == COMPARE)
			OS2200CompareUtils.compareWithHost(file);
		else
			super.buttonPressed(buttonId);
	}
}
