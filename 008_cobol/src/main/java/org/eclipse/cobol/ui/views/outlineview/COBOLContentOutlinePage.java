package org.eclipse.cobol.ui.views.outlineview;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * The Outline of a COBOL editor: the divisions, sections, paragraphs, programs, classes and
 * methods COBOLParser finds in the document. Selecting one in the outline moves the editor there.
 */
public class COBOLContentOutlinePage extends ContentOutlinePage {

	private final ITextEditor fEditor;

	private COBOLParser fParser = new COBOLParser();

	public COBOLContentOutlinePage(ITextEditor editor) {
		fEditor = editor;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		TreeViewer viewer = getTreeViewer();
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			public Object[] getChildren(Object element) {
				return ((Element) element).getChildElements().toArray();
			}

			public Object getParent(Object element) {
				return ((Element) element).getParent();
			}

			public boolean hasChildren(Object element) {
				return !((Element) element).getChildElements().isEmpty();
			}
		});
		viewer.setLabelProvider(new LabelProvider());
		// The tree fills at once from the current document, before any edit asks for an update.
		update();
	}

	/**
	 * Parses the editor's document again and shows its outline.
	 */
	public void update() {
		TreeViewer viewer = getTreeViewer();
		// update() can run before createControl or after the page is closed, and then there is no
		// tree to fill.
		if (viewer == null || viewer.getControl().isDisposed())
			return;
		IDocument document = fEditor.getDocumentProvider().getDocument(fEditor.getEditorInput());
		if (document == null)
			return;
		// A new parser on every update, so nothing from the previous parse is kept and
		// getCOBOLParser() returns the latest tree.
		fParser = new COBOLParser();
		fParser.setProgramFormat(CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reference Format")); //$NON-NLS-1$
		fParser.setFromFile(true); // the document holds whole lines, columns 1-6 included
		fParser.parseDocument(document);
		viewer.setInput(fParser.getStartElement());
		// Level 2 opens the start element's children, the top-level nodes of the document.
		viewer.expandToLevel(2);
	}

	/**
	 * Moves the editor to the element the user selected in the outline.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		// a selection made while the editor is active follows the editor's caret (UpdateOutlineView)
		if (element == null || getSite().getPage().getActivePart() == fEditor)
			return;
		IDocument document = fEditor.getDocumentProvider().getDocument(fEditor.getEditorInput());
		try {
			// Element line numbers are 0-based, as IDocument.getLineOffset expects. A line past
			// the document's end throws BadLocationException, which is logged, and the caret stays
			// where it was.
			fEditor.selectAndReveal(document.getLineOffset(((Element) element).getLineNumber()), 0);
		} catch (BadLocationException e) {
			CBDTUiPlugin.logError(e);
		}
	}

	public COBOLParser getCOBOLParser() {
		return fParser;
	}

	public TreeViewer getViewer() {
		return getTreeViewer();
	}
}
