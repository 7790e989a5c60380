package org.eclipse.cobol.ui.views.common;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;

/**
 * The tree of the COBOL views. It tells TreeElementMapper which items show which nodes, so their
 * icons follow the problem markers.
 */
public class ProblemTreeViewer extends TreeViewer {

	/** Set while a refresh of the views expands the tree (ViewsUtil.refreshViews). */
	private boolean expandToLevelFired = false;

	public ProblemTreeViewer(Composite parent, int style, IViewPart owner) {
		super(parent, style);
		// Registered for the viewer's whole life; dispose unregisters it.
		TreeElementMapper.getInstance().addViewer(this);
	}

	public void setExpandToLevelFired(boolean fired) {
		expandToLevelFired = fired;
	}

	protected void mapElement(Object element, Widget item) {
		// Mapped only after the superclass has mapped it, and unmapped below before the
		// superclass, so the mapper holds only items the viewer knows.
		super.mapElement(element, item);
		if (item instanceof Item) {
			TreeElementMapper.getInstance().addToMap(element, (Item) item);
		}
	}

	protected void unmapElement(Object element, Widget item) {
		if (item instanceof Item) {
			TreeElementMapper.getInstance().removeFromMap(element, (Item) item);
		}
		super.unmapElement(element, item);
	}

	public void dispose() {
		TreeElementMapper.getInstance().clearMapper(this);
	}
}
