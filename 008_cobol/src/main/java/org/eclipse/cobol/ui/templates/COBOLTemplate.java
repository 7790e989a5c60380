package org.eclipse.cobol.ui.templates;

import java.util.Comparator;

import org.eclipse.jface.text.templates.Template;

/**
 * A COBOL template in the template tree; as a Comparator it orders templates by name, ignoring
 * case.
 */
public class COBOLTemplate extends Template implements Comparator<Template> {

	public static final String CONTEXT_TYPE = "cobol"; //$NON-NLS-1$

	private String keyword;

	private Category parent;

	/**
	 * Leaves keyword and parent null.
	 */
	public COBOLTemplate() {
	}

	public COBOLTemplate(String name, String description, String keyword, String pattern, Category parent) {
		// Every template gets the "cobol" context type, and the last argument sets auto-insert on.
		super(name, description, CONTEXT_TYPE, pattern, true);
		this.keyword = keyword;
		this.parent = parent;
	}

	public String getKeyword() {
		return keyword;
	}

	public Category getParent() {
		return parent;
	}

	/**
	 * Uses only the names, so any two templates compare, COBOL or not; names that differ only in
	 * case compare as 0.
	 */
	public int compare(Template t1, Template t2) {
		return t1.getName().compareToIgnoreCase(t2.getName());
	}

	public String toString() {
		return getName();
	}
}
