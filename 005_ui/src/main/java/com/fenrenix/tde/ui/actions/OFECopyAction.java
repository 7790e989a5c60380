package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.ui.views.OFCSView;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Puts the elements selected in the OS 2200 File Explorer on the clipboard as files, to be pasted
 * into another file of the share or elsewhere.
 */
public class OFECopyAction extends OFCSAction {
	@Override
	public void run() {
		OFCSView view = getView();
		if (view == null || !view.isConnected(true))
			return;
		String paths = view.getSelectedFilePath(true);
		if (paths == null || paths.isEmpty())
			return;
		String[] files = paths.split(","); //$NON-NLS-1$
		for (int i = 0; i < files.length; i++)
			files[i] = UncPath.toLocal(files[i]);
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		clipboard.setContents(new Object[] { files }, new Transfer[] { FileTransfer.getInstance() });
		clipboard.dispose();
	}
}
