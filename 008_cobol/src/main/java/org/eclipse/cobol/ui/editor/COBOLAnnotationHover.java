/*
 * Builds HTML hover text for a vertical-ruler line from the messages of the markers whose
 * annotations start on that line. getHoverInfo calls getMarkersForLine, which walks the viewer's
 * annotation model and sorts each marker annotation by compareRulerLine into exact-start and
 * spanning lists, then lets select choose between them. Messages are trimmed and blank ones
 * dropped. HTMLPrinter then formats one message as a paragraph, or several as a bullet list under
 * a localized heading.
 */
package org.eclipse.cobol.ui.editor;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.ui.text.HTMLPrinter;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Used for display of source annotations. Shows the messages of the markers
 * on a ruler line as HTML hover text.
 */
public class COBOLAnnotationHover implements IAnnotationHover {

	protected int compareRulerLine(Position position, IDocument document, int line) {
		if (position.getOffset() > -1 && position.getLength() > -1) {
			try {
				int markerLine = document.getLineOfOffset(position.getOffset());
				if (line == markerLine)
					return 1;
				if (markerLine <= line && line <= document.getLineOfOffset(position.getOffset() + position.getLength()))
					return 2;
			} catch (BadLocationException x) {
			}
		}

		return 0;
	}

	/**
	 * Returns a selection of the given list of markers.
	 */
	protected List select(List markers, List all) {
		return markers;
	}

	/**
	 * Returns a list of markers which include the given line.
	 */
	protected List getMarkersForLine(ISourceViewer viewer, int line) {
		IDocument document = viewer.getDocument();
		IAnnotationModel model = viewer.getAnnotationModel();
		// Without an annotation model there is no hover, and the null reaches getHoverInfo's
		// caller.
		if (model == null)
			return null;

		List exact = new ArrayList();
		List including = new ArrayList();
		Iterator e = model.getAnnotationIterator();
		while (e.hasNext()) {
			Object o = e.next();
			// Annotations of other types contribute nothing to the hover.
			if (o instanceof MarkerAnnotation) {
				MarkerAnnotation a = (MarkerAnnotation) o;
				Position p = model.getPosition(a);

				switch (compareRulerLine(p, document, line)) {
					case 1 :
						exact.add(a.getMarker());
						break;

					case 2 :
						including.add(a.getMarker());
						break;
				}
			}
		}

		return select(exact, including);
	}

	/**
	 * Returns a HTML hover text for the given line.
	 */
	public String getHoverInfo(ISourceViewer viewer, int line) {
		
		List l = getMarkersForLine(viewer, line);
		if (l == null)
			return null;
		
		// An empty list also takes this branch: m stays empty and the method returns null.
		if (l.size() != 1) {
			
			List m = new ArrayList();
			
			Iterator e = l.iterator();
			while (e.hasNext()) {
				IMarker marker= (IMarker) e.next();
				String message= marker.getAttribute(IMarker.MESSAGE, null);
				if (message != null && message.trim().length() > 0)
					m.add(message.trim());
			}
			
			// Several markers can shrink to one message once blank messages are dropped, so the
			// single-message layout is used.
			if (m.size() == 1) {
				return formatSingleMessage((String)m.get(0));
			} else if (m.size() > 1) {
				return formatMultipleMessages(m);
			} else {
				return null;
			}
		}
		
		// Unlike the list branch, the single message is checked but not trimmed before formatting.
		String message= ((IMarker) l.get(0)).getAttribute(IMarker.MESSAGE, null);
		if (message != null && message.trim().length() > 0)
			return formatSingleMessage(message);
			
		return null;
	}

	private String formatSingleMessage(String message) {
		StringBuffer buffer= new StringBuffer();
		HTMLPrinter.addPageProlog(buffer);
		HTMLPrinter.addParagraph(buffer, HTMLPrinter.convertToHTMLContent(message));
		HTMLPrinter.addPageEpilog(buffer);
		return buffer.toString();
	}

	private String formatMultipleMessages(List messages) {
		StringBuffer buffer= new StringBuffer();
		HTMLPrinter.addPageProlog(buffer);
		// The heading is looked up in the localized message bundle.
		String msg = Messages.getString("COBOLAnnotationHover.multipleMarkersAtThisLine");//$NON-NLS-1$
		HTMLPrinter.addParagraph(buffer, HTMLPrinter.convertToHTMLContent(msg));
		HTMLPrinter.startBulletList(buffer);
		Iterator e = messages.iterator();
		while (e.hasNext())
			HTMLPrinter.addBullet(buffer, HTMLPrinter.convertToHTMLContent((String)e.next()));
		HTMLPrinter.endBulletList(buffer);
		HTMLPrinter.addPageEpilog(buffer);
		return buffer.toString();
	}
}
