package org.eclipse.cobol.ui.views.common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The model of the COBOL views: a tree of the COBOL projects, their files and the program, class
 * and method ids found in them. Smallest form for its first callers: the views fill the tree.
 */
public class ViewsTreeModel {

	private static ViewsTreeModel instance;

	private final TreeElement root = new TreeElement();

	public static synchronized ViewsTreeModel getInstance() {
		if (instance == null) {
			instance = new ViewsTreeModel();
		}
		return instance;
	}

	public TreeElement getRoot() {
		return root;
	}

	public void refreshStructuresView() {
	}

	public ArrayList getClassNames(String projectPath) {
		return new ArrayList();
	}

	public HashMap getClassAndMethodIDs(String projectPath) {
		return new HashMap();
	}

	public ArrayList getProgramIds(String projectPath) {
		return new ArrayList();
	}
}
