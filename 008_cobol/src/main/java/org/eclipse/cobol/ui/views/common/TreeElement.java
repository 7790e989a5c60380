package org.eclipse.cobol.ui.views.common;

import java.util.ArrayList;

/**
 * A node of the COBOL views' tree (see ViewsTreeModel).
 */
public class TreeElement {

	private final ArrayList<TreeElement> children = new ArrayList<TreeElement>();

	public boolean hasChildren() {
		return !children.isEmpty();
	}
}
