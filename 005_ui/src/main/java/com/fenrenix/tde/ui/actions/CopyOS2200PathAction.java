package com.fenrenix.tde.ui.actions;

import com.fenrenix.tde.core.OS2200FileInterface;

import org.eclipse.swt.dnd.TextTransfer;

/**
 * Puts the OS 2200 name of the entry selected in the OS 2200 File Explorer (QUAL*FILE.ELT/VER or
 * QUAL*FILE.) on the clipboard as text.
 */
public class CopyOS2200PathAction extends OFCSAction {
	@Override
	public void run() {
		String[] paths = selectedPaths();
		// Only the first of several selected entries is copied; with no selection nothing happens.
		if (paths != null)
			toClipboard(OS2200FileInterface.getPath(paths[0], getView().getShareState()), TextTransfer.getInstance());
	}
}
