package org.eclipse.cobol.ui.views.outlineview;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;

/**
 * The outline trees COBOLParser built, one per file, so a file is parsed once until it changes.
 */
public class COBOLParserRegistry {

	/**
	 * Keyed by file. A null from getStartElement means no tree was stored for the file. Every
	 * access is synchronized, as HashMap alone is not.
	 */
	private final Map<IFile, Element> startElements = new HashMap<IFile, Element>();

	public synchronized Element getStartElement(IFile file) {
		return startElements.get(file);
	}

	public synchronized void update(IFile file, Element startElement) {
		// Replaces any earlier tree of the file.
		startElements.put(file, startElement);
	}
}
