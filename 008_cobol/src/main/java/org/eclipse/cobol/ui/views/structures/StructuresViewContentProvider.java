/*
 * Supplies a JFace tree viewer with the children of a ViewsTreeModel and of its TreeElement nodes,
 * hiding any child whose TYPE property marks a target repository folder, target object folder,
 * target files, dependent files folder or dependent file. getElements hands the input to
 * getChildren, and hasChildren applies the same type filter as getChildren, so a node is drawn as
 * expandable only when it has a child that will actually be shown. One shared instance is created
 * on first request through the static accessor.
 */
package org.eclipse.cobol.ui.views.structures;

import java.util.ArrayList;

import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StructuresViewContentProvider implements ITreeContentProvider {

	// singleton instance
	private static StructuresViewContentProvider fStructuresViewContentProvider = null;

	private StructuresViewContentProvider() {
	}

	/**
	 * The constructor is private, so this is the only way to get a provider; the first call
	 * creates it and later calls return that same instance.
	 */
	public static StructuresViewContentProvider getStructuresViewContentProvider() {
		if (fStructuresViewContentProvider == null)
			fStructuresViewContentProvider = new StructuresViewContentProvider();
		return fStructuresViewContentProvider;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {

		// The input is treated like any other parent, so for a ViewsTreeModel the children of its
		// root become the top-level items.
		return getChildren(inputElement);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Given a parent...
		// ...ask the parent for its children.
		if (parentElement instanceof ViewsTreeModel) {
			// The root node itself is never shown; a root without children falls through to the
			// empty array at the end.
			if (((ViewsTreeModel) parentElement).getRoot().hasChildren()) {
				return ((ViewsTreeModel) parentElement).getRoot().getChildren()
						.toArray();
			}
		} else if (parentElement instanceof TreeElement) {

			ArrayList children = ((TreeElement) parentElement).getChildren();
			if (children == null || children.size() == 0)
				return new Object[0];
			ArrayList realChildren = new ArrayList();
			for (int i = 0; i < children.size(); i++) {
				TreeElement child = (TreeElement) children.get(i);
				// Every child needs a String TYPE property, because a missing one makes the equals
				// calls below throw.
				String type = (String) child.getProperties().get("TYPE");
				// This list of hidden types is repeated in hasChildren, so both must be changed
				// together or the viewer shows expand arrows that open onto nothing.
				if (!type.equals("TARGET_REPOSITORY_FOLDER")
						&& !type.equals("TARGET_OBJECT_FOLDER")
						&& !type.equals("TARGET_FILES")
						&& !type
								.equals(IViewConstants.DEPENDENT_FILES_FOLDER_NAME)
						&& !type.equals(IViewConstants.DEPENDENT_FILES_NAME)) {
					realChildren.add(child);

				}
			}
			if (realChildren.size() > 0)
				return realChildren.toArray();

		}

		return new Object[0];

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Only TreeElements report a parent; the model and any other object return null, which
		// makes them top-level.
		if (element instanceof TreeElement)
			return ((TreeElement) element).getParent();
		else
			return null;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		if (element == null)
			return false;
		// ...ask the model for its children.
		if (element instanceof ViewsTreeModel) {
			if (((ViewsTreeModel) element).getRoot().hasChildren()) {
				return true;
			} 
				return false;

		} else if (element instanceof TreeElement) {
			TreeElement parent = (TreeElement) element;
			if (!parent.hasChildren())
				return false;
			ArrayList children = parent.getChildren();
			if (children != null && children.size() > 0) {

				// The children are filtered as in getChildren, so a node whose children are all
				// hidden types reports false.
				ArrayList realChildren = new ArrayList();
				for (int i = 0; i < children.size(); i++) {
					TreeElement child = (TreeElement) children.get(i);
					String type = (String) child.getProperties().get("TYPE");
					if (!type.equals("TARGET_REPOSITORY_FOLDER")
							&& !type.equals("TARGET_OBJECT_FOLDER")
							&& !type.equals("TARGET_FILES")
							&& !type
									.equals(IViewConstants.DEPENDENT_FILES_FOLDER_NAME)
							&& !type
									.equals(IViewConstants.DEPENDENT_FILES_NAME)) {
						realChildren.add(child);

					}
				}
				if (realChildren.size() > 0)
					return true;
				return false;

			} 
				return false;
		}
		// if it is none of the above element then return false
		return false;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
