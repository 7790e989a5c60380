package org.eclipse.cobol.ui.views.common;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.ui.XMLMemento;
import org.w3c.dom.Document;

/**
 * An XMLMemento with the document it writes into (see ViewsUtil.saveState).
 */
public class XMLMementoWrapper {

	private final XMLMemento memento;

	public XMLMementoWrapper(XMLMemento memento, Document document) {
		this.memento = memento;
	}

	public XMLMemento getXMLMemento() {
		return memento;
	}

	/**
	 * Writes the memento's XML to the writer; I/O failures propagate as IOException.
	 */
	public void save(Writer writer) throws IOException {
		memento.save(writer);
	}
}
