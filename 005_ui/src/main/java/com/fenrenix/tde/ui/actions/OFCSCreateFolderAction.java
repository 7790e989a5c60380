package com.fenrenix.tde.ui.actions;

/**
 * Creates a qualifier, program file or folder at the level the OS 2200 File Explorer shows; the
 * view sets the text to the kind of entry.
 */
public class OFCSCreateFolderAction extends OFCSAction {
	@Override
	public void run() {
		// true asks for the folder kind; without an explorer view nothing happens.
		if (getView() != null)
			getView().createMenuAction(true, getText());
	}
}
