/*
 * Accepts a drop only while the paired TreeElementDragSourceAdapter reports dragged nodes, so file
 * drops begun elsewhere are refused. getTarget decides whether the node under the pointer is a
 * Source, Linking or Other Files folder or a file in one of them. dragEnter, dragOver and
 * dragOperationChanged all go through dragOver to set the feedback and the operation. drop hands
 * the dragged nodes and the target to a RelocationAction, then refreshes the viewer.
 */
package org.eclipse.cobol.ui.views.common;

import org.eclipse.cobol.ui.views.actions.RelocationAction;
import org.eclipse.cobol.ui.views.actions.SelectionAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Takes the file nodes dragged from a COBOL view onto a Source Files, Linking Files or Other Files
 * folder (or a file in one): moves or copies them there through RelocationAction.
 */
public class TreeElementDropTargetListener extends DropTargetAdapter {

	private final TreeElementDragSourceAdapter dragSource;

	private final TreeViewer viewer;

	public TreeElementDropTargetListener(TreeElementDragSourceAdapter dragSource, TreeViewer viewer) {
		this.dragSource = dragSource;
		this.viewer = viewer;
	}

	private TreeElement getTarget(DropTargetEvent event) {
		Object data = event.item == null ? null : event.item.getData();
		// A drop over empty space, with no item under the pointer, or with no drag running in the
		// paired adapter, has no target.
		if (!(data instanceof TreeElement) || dragSource.getDraggedElements() == null) {
			return null;
		}
		TreeElement target = (TreeElement) data;
		if (SelectionAction.isSourceFolder(target) || SelectionAction.isLinkingFolder(target)
				|| SelectionAction.isOtherFolder(target) || SelectionAction.isSourceFile(target)
				|| SelectionAction.isLinkingFile(target) || SelectionAction.isOtherFile(target)) {
			return target;
		}
		return null;
	}

	public void dragEnter(DropTargetEvent event) {
		dragOver(event);
	}

	public void dragOver(DropTargetEvent event) {
		event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
		if (getTarget(event) == null) {
			event.detail = DND.DROP_NONE;
		} else if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_NONE) {
			// Picks move when the source offers it, else copy: operations MOVE|COPY give MOVE,
			// COPY alone gives COPY. An operation already chosen, for example copy by a modifier
			// key, is kept.
			event.detail = (event.operations & DND.DROP_MOVE) != 0 ? DND.DROP_MOVE : DND.DROP_COPY;
		}
	}

	public void dragOperationChanged(DropTargetEvent event) {
		dragOver(event);
	}

	public void drop(DropTargetEvent event) {
		TreeElement target = getTarget(event);
		if (target == null) {
			event.detail = DND.DROP_NONE;
			return;
		}
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		RelocationAction relocation = new RelocationAction(part.getSite(), ""); //$NON-NLS-1$
		// The dragged nodes come from the adapter, and the flag passed to relocate is true only
		// for a move.
		relocation.update(dragSource.getDraggedElements());
		relocation.relocate(target, event.detail == DND.DROP_MOVE);
		viewer.refresh();
	}
}
