package com.fenrenix.tde.ui.actions;

import com.fenrenix.tde.ui.handler.SendMailBase;
import com.fenrenix.tde.ui.views.OFCSView;

/**
 * Sends the elements and data files selected in the OS 2200 File Explorer as e-mail attachments;
 * the view offers it only where {@link SendMailBase#isOutlookConfigured()} finds a mail client.
 */
public class OS2200SendEmailAction extends SendMailBase {
	@Override
	public void run() {
		String[] paths = OFCSAction.selectedPaths();
		// A selection with a folder sends nothing; otherwise each file goes in its own message.
		if (paths != null && !OFCSView.doesSelectionContainsDir(OFCSAction.toLocal(paths)))
			sendMail(OFCSAction.toLocal(paths));
	}
}
