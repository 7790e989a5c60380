package com.fenrenix.tde.ui.actions;

import com.fenrenix.tde.ui.views.OFCSView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * A context menu action of the OS 2200 File Explorer; it works on the explorer view of the active page.
 */
abstract class OFCSAction extends Action {
	OFCSAction() {
	}

	OFCSAction(String text) {
		super(text);
	}

	/** The OS 2200 File Explorer of the active page, or null. */
	static OFCSView getView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		return page == null ? null : (OFCSView) page.findView(OFCSView.OFCSViewID);
	}
}
