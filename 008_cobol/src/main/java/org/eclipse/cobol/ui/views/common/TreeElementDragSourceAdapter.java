package org.eclipse.cobol.ui.views.common;

import org.eclipse.cobol.ui.views.actions.SelectionAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;

/**
 * Drags the selected file nodes of a COBOL view: their paths go out as files, and the nodes are
 * kept for a drop in a COBOL view (TreeElementDropTargetListener).
 */
public class TreeElementDragSourceAdapter extends DragSourceAdapter {

	private final TreeViewer viewer;

	/**
	 * Set in dragStart and cleared in dragFinished. It is null outside a drag from this viewer,
	 * which is how the drop listener tells this view's drags from any other.
	 */
	private TreeElement[] dragged = null;

	public TreeElementDragSourceAdapter(TreeViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * The nodes being dragged, or null when no drag from a COBOL view runs.
	 */
	TreeElement[] getDraggedElements() {
		return dragged;
	}

	public void dragStart(DragSourceEvent event) {
		TreeElement[] selection = ViewsUtil.getAllSelection(viewer);
		// The drag starts only if every selected node is a source, other or linking file. One
		// folder or id node in the selection cancels the drag and leaves dragged null.
		event.doit = selection != null && selection.length > 0;
		for (int i = 0; event.doit && i < selection.length; i++) {
			event.doit = SelectionAction.isSourceFile(selection[i]) || SelectionAction.isOtherFile(selection[i])
					|| SelectionAction.isLinkingFile(selection[i]);
		}
		dragged = event.doit ? selection : null;
	}

	public void dragSetData(DragSourceEvent event) {
		// FileTransfer takes an array of absolute path strings; other data types get nothing.
		if (dragged != null && FileTransfer.getInstance().isSupportedType(event.dataType)) {
			String[] paths = new String[dragged.length];
			for (int i = 0; i < dragged.length; i++) {
				paths[i] = dragged[i].getAbsolutePath();
			}
			event.data = paths;
		}
	}

	public void dragFinished(DragSourceEvent event) {
		dragged = null;
	}
}
