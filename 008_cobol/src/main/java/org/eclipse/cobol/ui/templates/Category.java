/*
 * Builds a tree of named categories, each holding child categories and COBOLTemplate objects in
 * the order they were added, and keeps one shared root. getRootCategoryInstance creates, on its
 * first call, a hidden container with no parent and the root below it; later calls return that
 * same root. The expanded flag only records a state that callers set and read.
 */
package org.eclipse.cobol.ui.templates;

import java.util.ArrayList;

/**
 * A node of the template tree: it holds categories and templates. The root category hangs below a
 * hidden container ("TemplateRoot"), the input of the template views.
 */
public class Category {

	private static final String CONTAINER_NAME = "TemplateRoot"; //$NON-NLS-1$

	private static final String ROOT_NAME = "COBOL Templates"; //$NON-NLS-1$

	private static Category root;

	private String name;

	private String description;

	private Category parent;

	private boolean expanded = false;

	private final ArrayList<Category> categories = new ArrayList<Category>();

	private final ArrayList<COBOLTemplate> templates = new ArrayList<COBOLTemplate>();

	public Category(String name, String description, Category parent) {
		this.name = name;
		this.description = description;
		this.parent = parent;
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build a root: the null check
	 * and the creation run as one step.
	 */
	public static synchronized Category getRootCategoryInstance() {
		if (root == null) {
			Category container = new Category(CONTAINER_NAME, "", null); //$NON-NLS-1$
			root = new Category(ROOT_NAME, "", container); //$NON-NLS-1$
			// The root reaches the container through its parent field, but the container lists it
			// only here; without this call the container's getCategoryChildren would be empty.
			container.addCategoryChild(root);
		}
		return root;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Category getParent() {
		return parent;
	}

	public Category[] getCategoryChildren() {
		// Returns a new array, so a caller that changes it leaves the node's own list unchanged.
		return categories.toArray(new Category[categories.size()]);
	}

	public COBOLTemplate[] getTemplateChildren() {
		return templates.toArray(new COBOLTemplate[templates.size()]);
	}

	public void addCategoryChild(Category category) {
		categories.add(category);
	}

	public void addTemplateChild(COBOLTemplate template) {
		templates.add(template);
	}

	public void removeTemplate(COBOLTemplate template) {
		// ArrayList.remove drops only the first entry equal to the template, and a template that
		// is not there is ignored.
		templates.remove(template);
	}

	public void clearChildren() {
		categories.clear();
		templates.clear();
	}

	public boolean isExpandedState() {
		return expanded;
	}

	public void setExpandedState(boolean expanded) {
		this.expanded = expanded;
	}

	public String toString() {
		return name;
	}
}
