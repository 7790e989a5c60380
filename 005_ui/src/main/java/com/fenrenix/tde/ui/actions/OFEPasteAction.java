package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.core.FileCopy;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.ui.views.OFCSView;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * Copies the files on the clipboard into the file whose elements the OS 2200 File Explorer shows,
 * as elements named after them (upper case, as the host names them); folders are refused.
 */
public class OFEPasteAction extends OFCSAction {
	@Override
	public void run() {
		OFCSView view = getView();
		if (view == null || !view.isConnected(true))
			return;
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		// Null when the clipboard holds no files.
		String[] files = (String[]) clipboard.getContents(FileTransfer.getInstance());
		clipboard.dispose();
		String dir = view.getSelectedDir();
		if (files == null || files.length == 0 || dir == null)
			return;
		// Folders are refused before anything is copied, so a mixed selection copies nothing.
		if (OFCSView.doesSelectionContainsDir(files)) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), getText(), Messages.getString("OFEPasteAction.0")); //$NON-NLS-1$
			return;
		}
		for (String file : files) {
			try {
				// The target is the file's name in upper case under the shown file, e.g. "a.txt"
				// goes to dir\A.TXT.
				FileCopy.copy(file, UncPath.toLocal(dir + "\\" + new File(file).getName().toUpperCase())); //$NON-NLS-1$
			} catch (IOException e) {
				OS2200CorePlugin.logger.error(e.getMessage(), e);
				MessageDialog.openError(Display.getCurrent().getActiveShell(), getText(), e.getMessage());
			}
		}
		// The list is refreshed even when some copies failed.
		view.refreshList();
	}
}
