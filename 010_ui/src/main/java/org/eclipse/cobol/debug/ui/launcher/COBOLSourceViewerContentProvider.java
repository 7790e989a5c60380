package org.eclipse.cobol.debug.ui.launcher;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The entries of the source lookup table: the strings of its input list.
 */
public class COBOLSourceViewerContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object input) {
		// The input must be a List; anything else throws a ClassCastException.
		return ((List) input).toArray();
	}
}
