package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

/**
 * Opens the selected entries of the OS 2200 File Explorer: a qualifier or file shows its content,
 * elements and data files open in their editors.
 */
public class OFCSOpenAction extends OFCSAction {
	public OFCSOpenAction() {
		super(Messages.getString("OFCSOpenAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// The view opens its own selection; without an explorer view nothing happens.
		if (getView() != null)
			getView().openMenuAction();
	}
}
