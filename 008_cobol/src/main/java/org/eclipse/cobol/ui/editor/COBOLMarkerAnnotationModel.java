package org.eclipse.cobol.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

/**
 * The markers of a COBOL file in the editor: problems and breakpoints. A marker that has only a
 * line number (as the compiler's problems) covers that whole line.
 */
public class COBOLMarkerAnnotationModel extends ResourceMarkerAnnotationModel {

	public COBOLMarkerAnnotationModel(IFile file) {
		super(file);
	}

	protected Position createPositionFromMarker(IMarker marker) {
		int line = marker.getAttribute(IMarker.LINE_NUMBER, -1);
		// Markers with a character start keep the default position. Marker lines are 1-based, so a
		// value below 1 means no line.
		if (marker.getAttribute(IMarker.CHAR_START, -1) >= 0 || line < 1 || fDocument == null)
			return super.createPositionFromMarker(marker);
		try {
			// line - 1 converts the 1-based marker line to the 0-based document line.
			IRegion region = fDocument.getLineInformation(line - 1);
			return new Position(region.getOffset(), region.getLength());
		} catch (BadLocationException e) {
			// A line past the end of the document yields no position.
			return null;
		}
	}
}
