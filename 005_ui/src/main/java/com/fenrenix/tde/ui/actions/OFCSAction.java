package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.ui.views.OFCSView;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * A context menu action of the OS 2200 File Explorer; it works on the explorer view of the workbench page.
 */
abstract class OFCSAction extends Action {
	OFCSAction() {
	}

	OFCSAction(String text) {
		super(text);
	}

	/** The OS 2200 File Explorer of the workbench page (the first window's, as the view finds its own), or null. */
	static OFCSView getView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		return page == null ? null : (OFCSView) page.findView(OFCSView.OFCSViewID);
	}

	/** The share paths of the entries selected in the explorer, once its connection is checked; null when there are none. */
	static String[] selectedPaths() {
		OFCSView view = getView();
		// A missing view, no connection or an empty selection all give null, so callers need test
		// only for null.
		String paths = view == null || !view.isConnected(true) ? null : view.getSelectedFilePath(true);
		// The view gives the selection as one comma-separated string, e.g. "a,b" gives {"a", "b"}.
		return paths == null || paths.isEmpty() ? null : paths.split(","); //$NON-NLS-1$
	}

	/** Puts data on the clipboard. */
	static void toClipboard(Object data, Transfer transfer) {
		// Must run on the UI thread: Display.getCurrent() is null on any other.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		clipboard.setContents(new Object[] { data }, new Transfer[] { transfer });
		clipboard.dispose();
	}

	/** The files where java.io reaches share paths. */
	static String[] toLocal(String[] paths) {
		String[] files = new String[paths.length];
		// Same length and order as the input, so files[i] is the local path of paths[i].
		for (int i = 0; i < paths.length; i++)
			files[i] = UncPath.toLocal(paths[i]);
		return files;
	}
}
