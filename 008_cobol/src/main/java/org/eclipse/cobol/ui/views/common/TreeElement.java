package org.eclipse.cobol.ui.views.common;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.cobol.core.common.ICOBOLCILDataItem;
import org.eclipse.cobol.ui.views.actions.SelectionAction;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IContributorResourceAdapter;

/**
 * A node of the COBOL views' tree (see ViewsTreeModel): a project, one of its folders, a file,
 * or a part of a program's outline. Its attributes (TYPE, NAME, LOCATION, OPENED, DV_EXPANDED,
 * SV_EXPANDED, ...) are kept by name; the String ones are saved in CBDTViews.xml. LOCATION is the
 * OS path of a project, "Proj/dir/A.CBL" for a workspace file, an absolute path for a file outside
 * the workspace, and the type itself for the fixed folders. The children are ordered.
 */
public class TreeElement implements IAdaptable {

	private TreeElement parent;

	/**
	 * TreeElement objects; the order is the display order, and for source files the build order.
	 */
	private final ArrayList children = new ArrayList();

	/**
	 * Mostly Strings, but String[] and data items are stored too; getAttribute returns null for
	 * those.
	 */
	private final HashMap properties = new HashMap();

	/** -1 no problem, 1 (IMarker.SEVERITY_WARNING) warning, 2 (SEVERITY_ERROR) error. */
	private int marker = -1;

	private boolean copied = false;

	/**
	 * The invisible root of the model.
	 */
	TreeElement() {
		// The root has TYPE "ROOT", an empty name and an empty location.
		this(null, "", "", "ROOT"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private TreeElement(TreeElement parent, String location, String name, String type) {
		this.parent = parent;
		properties.put("TYPE", type); //$NON-NLS-1$
		properties.put("NAME", name); //$NON-NLS-1$
		properties.put("LOCATION", location); //$NON-NLS-1$
		// A new node starts open and collapsed in both views.
		properties.put("OPENED", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("DV_EXPANDED", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("SV_EXPANDED", "false"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ---- adding and removing children

	/**
	 * Adds a child, at its place by name when sort is set, else at the end.
	 * 
	 * @return the new child, or null when a child with that location exists already
	 */
	public TreeElement addChild(String location, String name, String type, boolean sort) {
		// LOCATION is unique among siblings; a duplicate returns null and changes nothing.
		if (getChildFromLocation(location) != null) {
			return null;
		}
		TreeElement child = new TreeElement(this, location, name, type);
		int pos = children.size();
		if (sort) {
			// Inserted before the first name greater ignoring case, so equal names keep the order
			// they were added in: adding "b" to [A, B, C] gives [A, B, b, C].
			for (pos = 0; pos < children.size(); pos++) {
				if (((TreeElement) children.get(pos)).getName().compareToIgnoreCase(name) > 0) {
					break;
				}
			}
		}
		children.add(pos, child);
		return child;
	}

	public TreeElement addChild(String location, String name, String type) {
		return addChild(location, name, type, false);
	}

	/**
	 * Attaches an existing node, with its children, under this node.
	 */
	public TreeElement addChild(TreeElement element, String location, String name, String type) {
		if (getChildFromLocation(location) != null) {
			return null;
		}
		// Only the back link changes; the node stays in its old parent's list unless the caller
		// removes it there.
		element.parent = this;
		element.properties.put("LOCATION", location); //$NON-NLS-1$
		element.properties.put("NAME", name); //$NON-NLS-1$
		element.properties.put("TYPE", type); //$NON-NLS-1$
		children.add(element);
		return element;
	}

	/**
	 * Adds a child at the given position (clamped to the list).
	 */
	public TreeElement addChildInPos(String location, String name, String type, int pos) {
		if (getChildFromLocation(location) != null) {
			return null;
		}
		TreeElement child = new TreeElement(this, location, name, type);
		// Example: pos -3 inserts first, and 99 appends.
		children.add(Math.max(0, Math.min(pos, children.size())), child);
		return child;
	}

	public void deleteChild(TreeElement child) {
		// TreeElement does not override equals, so only this very node is removed; its parent
		// field is left unchanged.
		children.remove(child);
	}

	public void deleteChildren() {
		children.clear();
	}

	// ---- child lookup

	public TreeElement getChildFromName(String name) {
		for (int i = 0; i < children.size(); i++) {
			TreeElement child = (TreeElement) children.get(i);
			// Exact, case-sensitive match; the first of equal names wins.
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	public TreeElement getChildFromLocation(String location) {
		for (int i = 0; i < children.size(); i++) {
			TreeElement child = (TreeElement) children.get(i);
			if (child.getLocation().equals(location)) {
				return child;
			}
		}
		return null;
	}

	public TreeElement getChildFromType(String type) {
		for (int i = 0; i < children.size(); i++) {
			TreeElement child = (TreeElement) children.get(i);
			if (type.equals(child.getAttribute("TYPE"))) { //$NON-NLS-1$
				return child;
			}
		}
		return null;
	}

	/**
	 * The child of that name, the case of the letters aside, or null.
	 */
	public TreeElement isChildFromNameExists(String name) {
		for (int i = 0; i < children.size(); i++) {
			TreeElement child = (TreeElement) children.get(i);
			if (child.getName().equalsIgnoreCase(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The project node of that name, open or closed.
	 */
	public TreeElement getClosedProject(String name) {
		return getChildFromName(name);
	}

	/**
	 * The children the views show: none while the node is closed.
	 */
	public ArrayList getChildren() {
		// Only the string "false" closes a node; a missing OPENED counts as open.
		if ("false".equals(getAttribute("OPENED"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return new ArrayList();
		}
		// A copy, so callers can change the list without changing the tree.
		return new ArrayList(children);
	}

	public ArrayList getAllChildren() {
		return new ArrayList(children);
	}

	/**
	 * All descendants of the given type.
	 */
	public ArrayList getAllChildrenOfType(String type) {
		ArrayList result = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			TreeElement child = (TreeElement) children.get(i);
			if (type.equals(child.getAttribute("TYPE"))) { //$NON-NLS-1$
				result.add(child);
			}
			// Depth first, each parent before its descendants; the subtree of a matching node is
			// searched too.
			result.addAll(child.getAllChildrenOfType(type));
		}
		return result;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public int sizeOfChildren() {
		return children.size();
	}

	// ---- up the tree

	public TreeElement getParent() {
		return parent;
	}

	/**
	 * The project node this node belongs to (the node itself for a project), or null.
	 */
	public TreeElement getProject() {
		TreeElement element = this;
		// Null when no ancestor is a project, as for the invisible root.
		while (element != null && !SelectionAction.isProject(element)) {
			element = element.parent;
		}
		return element;
	}

	public IProject getIProject() {
		TreeElement project = getProject();
		if (project == null) {
			return null;
		}
		// A handle found by the node's name; the project may not exist.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(project.getName());
	}

	/**
	 * The file node itself, else the source file an outline node belongs to, else the node.
	 */
	public TreeElement getFile() {
		TreeElement element = this;
		while (element != null && !SelectionAction.isSourceFile(element)) {
			element = element.parent;
		}
		return element == null ? this : element;
	}

	// ---- attributes

	public String getAttribute(String key) {
		Object value = properties.get(key);
		return value instanceof String ? (String) value : null;
	}

	public void setAttribute(String key, String value) {
		properties.put(key, value);
	}

	public void setAttribute(String key, String[] value) {
		properties.put(key, value);
	}

	public void setAttribute(String key, Object value) {
		properties.put(key, value);
	}

	public ICOBOLCILDataItem getDataAttribute(String key) {
		Object value = properties.get(key);
		return value instanceof ICOBOLCILDataItem ? (ICOBOLCILDataItem) value : null;
	}

	public HashMap getProperties() {
		return properties;
	}

	public String getName() {
		return getAttribute("NAME"); //$NON-NLS-1$
	}

	public void setName(String name) {
		setAttribute("NAME", name); //$NON-NLS-1$
	}

	public String getLocation() {
		return getAttribute("LOCATION"); //$NON-NLS-1$
	}

	public void setLocation(String location) {
		setAttribute("LOCATION", location); //$NON-NLS-1$
	}

	public void setLiteralName(String literalName) {
		setAttribute("LITERAL_NAME", literalName); //$NON-NLS-1$
	}

	/**
	 * The 0-based line of an outline node in its file.
	 */
	public int getLineNumber() {
		Object line = properties.get("LINE_NUMBER"); //$NON-NLS-1$
		// 0 when the line was never set or holds no Integer.
		return line instanceof Integer ? ((Integer) line).intValue() : 0;
	}

	public int getMarker() {
		return marker;
	}

	public void setMarker(int marker) {
		this.marker = marker;
	}

	public boolean isCopied() {
		return copied;
	}

	public void setCopied(boolean copied) {
		this.copied = copied;
	}

	// ---- paths

	/**
	 * The workspace resource behind the node: the project, a file or a folder of Other Files;
	 * null for the other nodes and for files outside the workspace.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IContributorResourceAdapter.class) {
			return new TreeElementContributorResourceAdapter();
		}
		if (adapter != IResource.class) {
			return null;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (SelectionAction.isProject(this)) {
			return root.getProject(getName());
		}
		IPath path = new Path(getLocation());
		// A workspace path needs the project and at least one more segment: "Proj" alone gives
		// null, "Proj/A.CBL" does not.
		if (isExternal() || path.segmentCount() < 2) {
			return null;
		}
		if (SelectionAction.isOtherSubFolder(this)) {
			return root.getFolder(path);
		}
		if (SelectionAction.isSourceFile(this) || SelectionAction.isOtherFile(this) || SelectionAction.isLinkingFile(this)
				|| SelectionAction.isDependentFile(this) || SelectionAction.isTargetFile(this)
				|| SelectionAction.isTargetObjectFile(this)) {
			return root.getFile(path);
		}
		return null;
	}

	/**
	 * True when LOCATION is a path of the file system, not of the workspace.
	 */
	private boolean isExternal() {
		IPath path = new Path(getLocation());
		// Absolute ("/home/a.cbl") or with a device ("C:") counts as outside the workspace.
		return path.isAbsolute() || path.getDevice() != null;
	}

	/**
	 * The path of the node in the file system.
	 */
	public String getAbsolutePath() {
		if (SelectionAction.isProject(this) || isExternal()) {
			return getLocation();
		}
		IResource resource = (IResource) getAdapter(IResource.class);
		if (resource != null && resource.getLocation() != null) {
			return resource.getLocation().toOSString();
		}
		// Neither a project nor a resource: the location is taken as relative to the workspace
		// root.
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(getLocation()).toOSString();
	}

	/**
	 * The workspace path "Proj/dir/A.CBL" of a file node, its location otherwise.
	 */
	public String getPath() {
		if (SelectionAction.isProject(this)) {
			return getName();
		}
		return getLocation();
	}

	/**
	 * The text of the status line for the node: the path of a file, else the labels from the
	 * project down to the node.
	 */
	public String getStatusDisplayPath() {
		if (getAdapter(IResource.class) != null || isExternal()) {
			return getPath();
		}
		String label = COBOLTreeLabelProvider.getLabel(this);
		// The recursion stops below the invisible root, so a top-level node shows only its own
		// label. Example: a fixed folder under project "P" gives "P/" plus the folder's label.
		if (parent == null || parent.parent == null) {
			return label;
		}
		return parent.getStatusDisplayPath() + '/' + label;
	}

	// ---- tree operations

	public void openTreeElement() {
		setAttribute("OPENED", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void closeTreeElement() {
		setAttribute("OPENED", "false"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets the node's name and type again after its project was renamed, and its parent.
	 */
	public void setProject(String name, String type, TreeElement parent) {
		setName(name);
		setAttribute("TYPE", type); //$NON-NLS-1$
		// Only the back link changes; the node is not added to the new parent's children here.
		this.parent = parent;
	}

	/**
	 * Puts the named child back at its place by name (after a rename).
	 */
	public void repositionElement(String name) {
		TreeElement child = getChildFromName(name);
		if (child != null) {
			children.remove(child);
			int pos = 0;
			// Placed after every name equal or less ignoring case.
			while (pos < children.size() && ((TreeElement) children.get(pos)).getName().compareToIgnoreCase(name) <= 0) {
				pos++;
			}
			children.add(pos, child);
		}
	}

	/**
	 * Swaps the child with its previous (up) or next sibling: the build order of source files.
	 */
	public void moveTreeElement(TreeElement child, boolean up) {
		int index = children.indexOf(child);
		int other = up ? index - 1 : index + 1;
		// Nothing happens for a child not in the list, or when the move would go past either end.
		if (index < 0 || other < 0 || other >= children.size()) {
			return;
		}
		children.set(index, children.get(other));
		children.set(other, child);
	}

	/**
	 * Sorts the children by name.
	 */
	public void sortTreeElements() {
		// List.sort is stable, so names equal ignoring case keep their order.
		children.sort((a, b) -> ((TreeElement) a).getName().compareToIgnoreCase(((TreeElement) b).getName()));
	}

	/**
	 * Sorts the children of an Other Files folder: the sub-folders first, each part by name.
	 */
	public void sortOtherFolders() {
		children.sort((a, b) -> {
			boolean folderA = SelectionAction.isOtherSubFolder((TreeElement) a);
			boolean folderB = SelectionAction.isOtherSubFolder((TreeElement) b);
			if (folderA != folderB) {
				// Sub-folders come before files; within each group, order is by name ignoring
				// case.
				return folderA ? -1 : 1;
			}
			return ((TreeElement) a).getName().compareToIgnoreCase(((TreeElement) b).getName());
		});
	}
}
