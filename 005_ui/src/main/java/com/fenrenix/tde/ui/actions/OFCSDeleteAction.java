package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

/**
 * Deletes the selected entries of the OS 2200 File Explorer from the share, after confirmation.
 */
public class OFCSDeleteAction extends OFCSAction {
	public OFCSDeleteAction() {
		super(Messages.getString("OS2200FileExplorer.delete")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// The view asks for confirmation and deletes; without an explorer view nothing happens.
		if (getView() != null)
			getView().deleteMenuAction();
	}
}
