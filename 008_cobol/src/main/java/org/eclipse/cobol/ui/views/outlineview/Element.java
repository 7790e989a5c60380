package org.eclipse.cobol.ui.views.outlineview;

import java.util.ArrayList;

/**
 * A node of the COBOL outline built by COBOLParser: a division, section, paragraph, program,
 * class, factory, object or method (its block type), with its name and lines (0-based).
 */
public class Element {

	/**
	 * -1 until the parser sets a block type.
	 */
	private int blockType = -1;
	private String data = ""; //$NON-NLS-1$
	private String literalName = ""; //$NON-NLS-1$
	private int lineNumber;
	private int startLine;
	/** -1 while the element is not closed by an END line; it then reaches to its parent's end. */
	private int endLine = -1;
	private Element parent;
	private final ArrayList childElements = new ArrayList();

	public int getBlockType() {
		return blockType;
	}

	public void setBlockType(int blockType) {
		this.blockType = blockType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getLiteralName() {
		return literalName;
	}

	public void setLiteralName(String literalName) {
		this.literalName = literalName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public Element getParent() {
		return parent;
	}

	public void setParent(Element parent) {
		this.parent = parent;
	}

	public ArrayList getChildElements() {
		return childElements;
	}

	public void addChildElement(Element child) {
		childElements.add(child);
	}

	/**
	 * Inserts the child in start-line order.
	 */
	public void insertChildElement(Element child) {
		int i = childElements.size();
		// Walks back past the children that start later, so a child with an equal start line goes
		// after the existing ones. For example, with starts 1, 5, 9 and a new 5, it goes in at
		// index 2.
		while (i > 0 && ((Element) childElements.get(i - 1)).getStartLine() > child.getStartLine())
			i--;
		childElements.add(i, child);
	}

	public void clearElements() {
		for (int i = 0; i < childElements.size(); i++)
			((Element) childElements.get(i)).clearElements();
		childElements.clear();
	}

	/**
	 * The names from the outermost element down to this one, for the status line.
	 */
	public String getPath() {
		String parentPath = parent == null ? "" : parent.getPath(); //$NON-NLS-1$
		// An outermost element with empty data adds no leading slash. For example, "" >
		// "PROCEDURE" > "MAIN" gives "PROCEDURE/MAIN".
		return parentPath.length() == 0 ? data : parentPath + '/' + data;
	}

	public String toString() {
		return data;
	}
}
