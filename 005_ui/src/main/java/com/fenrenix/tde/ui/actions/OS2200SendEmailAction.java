package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.ui.handler.SendMailBase;
import com.fenrenix.tde.ui.views.OFCSView;

/**
 * Sends the elements and data files selected in the OS 2200 File Explorer as e-mail attachments;
 * the view offers it only where {@link SendMailBase#isOutlookConfigured()} finds a mail client.
 */
public class OS2200SendEmailAction extends SendMailBase {
	@Override
	public void run() {
		OFCSView view = OFCSAction.getView();
		if (view == null || !view.isConnected(true))
			return;
		String paths = view.getSelectedFilePath(true);
		if (paths == null || paths.isEmpty())
			return;
		String[] files = paths.split(","); //$NON-NLS-1$
		for (int i = 0; i < files.length; i++)
			files[i] = UncPath.toLocal(files[i]);
		if (!OFCSView.doesSelectionContainsDir(files))
			sendMail(files);
	}
}
