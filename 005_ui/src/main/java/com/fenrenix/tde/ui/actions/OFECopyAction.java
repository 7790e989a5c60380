package com.fenrenix.tde.ui.actions;

import org.eclipse.swt.dnd.FileTransfer;

/**
 * Puts the elements selected in the OS 2200 File Explorer on the clipboard as files, to be pasted
 * into another file of the share or elsewhere.
 */
public class OFECopyAction extends OFCSAction {
	@Override
	public void run() {
		String[] paths = selectedPaths();
		// FileTransfer takes local file paths, so share paths are converted first.
		if (paths != null)
			toClipboard(toLocal(paths), FileTransfer.getInstance());
	}
}
