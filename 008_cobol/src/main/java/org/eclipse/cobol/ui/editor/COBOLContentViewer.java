/*
 * Shows text read-only in a COBOLSourceViewer as a compare viewer. setInput either reads a stream
 * accessor directly or reads the left side of a compare input. Unreadable content becomes an empty
 * document, and any other input leaves the current document unchanged.
 */
package org.eclipse.cobol.ui.editor;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.internal.AbstractViewer;
import org.eclipse.compare.internal.Utilities;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class COBOLContentViewer extends AbstractViewer {
	
	private SourceViewer fSourceViewer;
	private ICompareInput fInput;


	COBOLContentViewer(Composite parent) {
		// No vertical ruler, no overview ruler and no annotation overview; the text can only be
		// viewed.
		fSourceViewer = new COBOLSourceViewer(parent, null, null, false,
				SWT.H_SCROLL + SWT.V_SCROLL);
		fSourceViewer.setEditable(false);
	}
	
	
	public Control getControl() {
		return fSourceViewer.getTextWidget();
	}
	
	public void setInput(Object input) {
		
		if (input instanceof IStreamContentAccessor) {
			// fInput is not updated here, so getInput can still return an earlier compare input.
			fSourceViewer.setDocument(new Document(getString(input)));
		} else if (input instanceof ICompareInput) {
			fInput= (ICompareInput) input;
			// Only the left element is shown; the right and ancestor sides are ignored.
			ITypedElement le= fInput.getLeft();
			fSourceViewer.setDocument(new Document(getString(le)));
		}
	}
	
	public Object getInput() {
		return fInput;
	}
	
	private String getString(Object input) {
		if (input instanceof IStreamContentAccessor) {
			try {
				return Utilities.readString((IStreamContentAccessor) input);
			} catch (CoreException ex) {
			}
		}
		// An empty string stands in for a non-accessor input or a failed read, so the viewer shows
		// an empty document.
		return ""; //$NON-NLS-1$
	}
}
