package com.fenrenix.tde.ui.actions;

/**
 * Creates an element or data file at the level the OS 2200 File Explorer shows; the view sets the
 * text to the kind of entry.
 */
public class OFCSCreateElementAction extends OFCSAction {
	@Override
	public void run() {
		// false asks for the element kind; without an explorer view nothing happens.
		if (getView() != null)
			getView().createMenuAction(false, getText());
	}
}
