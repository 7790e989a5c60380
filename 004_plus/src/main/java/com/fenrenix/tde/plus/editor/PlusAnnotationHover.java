/*
 * Builds the hover text for a ruler line from the viewer's marker annotations: each non-blank
 * marker message whose position starts on that line becomes one HTML paragraph, and the paragraphs
 * are then wrapped as one HTML page.
 */
package com.fenrenix.tde.plus.editor;

import java.util.Iterator;

import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/** Shows the messages of the markers on a ruler line as HTML. */
@SuppressWarnings("restriction")
public class PlusAnnotationHover implements IAnnotationHover {

	public String getHoverInfo(ISourceViewer viewer, int line) {
		IAnnotationModel model = viewer.getAnnotationModel();
		if (model == null)
			return null;
		StringBuffer messages = new StringBuffer();
		// Annotations other than marker annotations, deleted positions and blank messages are
		// passed over; an offset outside the document throws BadLocationException, which skips
		// only that annotation.
		for (Iterator<?> e = model.getAnnotationIterator(); e.hasNext();) {
			Object o = e.next();
			if (!(o instanceof MarkerAnnotation))
				continue;
			Position p = model.getPosition((MarkerAnnotation) o);
			String message = ((MarkerAnnotation) o).getMarker().getAttribute("message", null); //$NON-NLS-1$
			try {
				if (p != null && !p.isDeleted() && message != null && message.trim().length() > 0
						&& viewer.getDocument().getLineOfOffset(p.getOffset()) == line)
					HTMLPrinter.addParagraph(messages, HTMLPrinter.convertToHTMLContent(message.trim()));
			} catch (BadLocationException x) {
			}
		}
		// Null tells the viewer there is nothing to show for this line.
		if (messages.length() == 0)
			return null;
		HTMLPrinter.insertPageProlog(messages, 0);
		HTMLPrinter.addPageEpilog(messages);
		return messages.toString();
	}
}
