package com.fenrenix.tde.ui.actions;

import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.ui.views.OFCSView;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Puts the OS 2200 name of the entry selected in the OS 2200 File Explorer (QUAL*FILE.ELT/VER or
 * QUAL*FILE.) on the clipboard as text.
 */
public class CopyOS2200PathAction extends OFCSAction {
	@Override
	public void run() {
		OFCSView view = getView();
		if (view == null || !view.isConnected(true))
			return;
		String path = view.getSelectedFilePath(true);
		if (path == null || path.isEmpty())
			return;
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		clipboard.setContents(new Object[] { OS2200FileInterface.getPath(path, view.getShareState()) },
				new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}
}
