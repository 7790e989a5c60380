/*
 * Configures the text editor for COBOL sources: it chains the plugin's preferences in front of the
 * shared editor ones, shares one document provider among editors, and lets a COBOLTextFactory
 * drive colouring by reference format and by the names read from the document. createPartControl
 * places an optional column ruler above the viewer and a hidden StyledText below it, then installs
 * one margin line per configured column. Preference changes are routed to the margin painters, the
 * text factory or the tab converter before the superclass handles them. The outline page is
 * created on first request and refreshed on input change, save and caret moves. When the
 * preference asks for it, trailing blanks are trimmed from every line before a save.
 */
package org.eclipse.cobol.ui.editor;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.actions.COBOLBreakpointActionPopup;
import org.eclipse.cobol.ui.actions.COBOLBreakpointRulerAction;
import org.eclipse.cobol.ui.actions.COBOLContentAssistantAction;
import org.eclipse.cobol.ui.actions.COBOLEditorRefreshAction;
import org.eclipse.cobol.ui.actions.COBOLGotoLineAction;
import org.eclipse.cobol.ui.actions.COBOLPrintAction;
import org.eclipse.cobol.ui.common.text.COBOLTextFactory;
import org.eclipse.cobol.ui.fixedformat.COBOLSequenceNumberArea;
import org.eclipse.cobol.ui.freeformat.COBOLFreeFormatDocumentProvider;
import org.eclipse.cobol.ui.freeformat.COBOLFreeFormatSourceViewerConfiguration;
import org.eclipse.cobol.ui.preferences.COBOLEditorPreferenceGeneralBlock;
import org.eclipse.cobol.ui.views.outlineview.COBOLContentOutlinePage;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.MarginPainter;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.IStatusField;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The COBOL source editor for the FIXED, VARIABLE and FREE reference formats: COBOL colouring,
 * content assist, column tab stops, the sequence number area (columns 1-6) with update tags,
 * margin lines at the columns of the preferences, a column ruler, the outline, breakpoints in the
 * ruler and the COBOL commands.
 */
public class COBOLEditor extends TextEditor {

	/** One provider for all COBOL editors, so editors of one file share its document. */
	private static COBOLFreeFormatDocumentProvider fgDocumentProvider;

	/**
	 * Status field category this editor fills itself in updateStatusField; other categories go to
	 * the superclass.
	 */
	private static final String TEXT_SELECT = "TextSelect"; //$NON-NLS-1$

	/** Never set: the single print margin of the text editor stays off, the COBOL margins replace it. */
	private static final String NO_SINGLE_MARGIN = "COBOLEditor.noSingleMargin"; //$NON-NLS-1$

	/**
	 * Eight groups of ten characters cover columns 1 to 80. In each group "+" marks columns 5, 15,
	 * ... and the digit N marks column 10N.
	 */
	private static final String COLUMN_RULER = "----+----1----+----2----+----3----+----4----+----5----+----6" //$NON-NLS-1$
			+ "----+----7----+----8"; //$NON-NLS-1$

	/**
	 * Holds the reference format and the document's names for colouring. It is shared with the
	 * viewer configuration built in initializeEditor.
	 */
	private COBOLTextFactory fTextFactory;

	/**
	 * Listens to the current input document. doSetInput and dispose switch or detach that
	 * document.
	 */
	private final COBOLSequenceNumberArea fSequenceNumberArea = new COBOLSequenceNumberArea();

	private COBOLSourceViewer.TabConverter fTabConverter;

	/**
	 * Non-null only while update tagging is installed on the viewer.
	 */
	private COBOLSourceViewer.AutoTag fAutoTag;

	/**
	 * Keeps the toggle even while no viewer exists, so getToggleUpdateTagSetting answers in every
	 * state.
	 */
	private boolean fUpdateTag;

	/**
	 * A widget that is never shown, handed to the print action through getPrinterStyledText.
	 */
	private StyledText fPrinterStyledText;

	private COBOLPrintAction fPrintAction;

	private COBOLContentOutlinePage fOutlinePage;

	/**
	 * The painters currently installed, kept so that updateMarginPainters can remove them before
	 * adding new ones.
	 */
	private final List<MarginPainter> fMarginPainters = new ArrayList<MarginPainter>();

	/**
	 * Stays null when the ruler preference is off, and then no ruler code runs.
	 */
	private Canvas fColumnRuler;

	protected void initializeEditor() {
		super.initializeEditor();
		IPreferenceStore store = CBDTUiPlugin.getDefault().getPreferenceStore();
		// The plugin store comes first, so its values win for any key both stores hold.
		setPreferenceStore(new ChainedPreferenceStore(new IPreferenceStore[] { store, EditorsUI.getPreferenceStore() }));
		// Created by the first editor opened; every later editor reuses this one provider.
		if (fgDocumentProvider == null)
			fgDocumentProvider = new COBOLFreeFormatDocumentProvider();
		setDocumentProvider(fgDocumentProvider);
		fTextFactory = new COBOLTextFactory(store);
		// The format is read once here; applyNewTextFactory rereads it when the preference
		// changes.
		fTextFactory.setFormat(getReferenceFormat());
		setSourceViewerConfiguration(new COBOLFreeFormatSourceViewerConfiguration(fTextFactory, this));
		setEditorContextMenuId("#COBOLEditorContext"); //$NON-NLS-1$
		setRulerContextMenuId("#COBOLRulerContext"); //$NON-NLS-1$
	}

	/**
	 * The column ruler above the text (preference of the General page) and a hidden text widget
	 * the print action copies the selection into.
	 */
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// With zero margins and spacing, the ruler sits directly on top of the text area.
		layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
		composite.setLayout(layout);
		// The preference is checked only when the part is created, so changing it later does not
		// add or remove the ruler in an open editor.
		if (COBOLEditorPreferenceGeneralBlock.isHorizontalRoulerShow()) {
			fColumnRuler = new Canvas(composite, SWT.NONE);
			fColumnRuler.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		}
		Composite body = new Composite(composite, SWT.NONE);
		body.setLayout(new FillLayout());
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The superclass builds the viewer inside body, which fills all the space the ruler
		// leaves.
		super.createPartControl(body);
		fPrinterStyledText = new StyledText(composite, SWT.NONE);
		GridData hidden = new GridData();
		// Excluded from the layout and invisible, so the widget takes no space.
		hidden.exclude = true;
		fPrinterStyledText.setLayoutData(hidden);
		fPrinterStyledText.setVisible(false);
		// Must run after super.createPartControl, because the ruler reads the source viewer's text
		// widget.
		if (fColumnRuler != null)
			installColumnRuler();
		// Runs once the viewer exists; called earlier, it would return without adding painters.
		updateMarginPainters();
	}

	/**
	 * Draws the column numbers over the text, following its font and horizontal scrolling.
	 */
	private void installColumnRuler() {
		final StyledText text = getSourceViewer().getTextWidget();
		GC gc = new GC(text);
		((GridData) fColumnRuler.getLayoutData()).heightHint = gc.getFontMetrics().getHeight() + 2;
		gc.dispose();
		fColumnRuler.addPaintListener(e -> {
			e.gc.setFont(text.getFont());
			// Maps the text widget's origin into ruler coordinates, so column 1 of the ruler lines
			// up with column 1 of the text.
			Point origin = fColumnRuler.toControl(text.toDisplay(0, 0));
			// Subtracting the horizontal scroll offset moves the numbers with the text; scrolled
			// 40 pixels right, the string starts 40 pixels further left.
			e.gc.drawString(COLUMN_RULER, origin.x + text.getLeftMargin() - text.getHorizontalPixel(), 1, true);
		});
		// Every repaint of the text, such as after scrolling, also repaints the ruler.
		text.addPaintListener(e -> fColumnRuler.redraw());
		// Relayout so the new heightHint takes effect.
		fColumnRuler.getParent().layout();
	}

	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		// This override replaces the superclass's viewer creation, so it fills the annotation
		// access and overview ruler fields itself before the viewer takes them.
		fAnnotationAccess = getAnnotationAccess();
		fOverviewRuler = createOverviewRuler(getSharedColors());
		COBOLSourceViewer viewer = new COBOLSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
		// Creates and configures the decoration support for this viewer, which calls
		// configureSourceViewerDecorationSupport.
		getSourceViewerDecorationSupport(viewer);
		fTabConverter = new COBOLSourceViewer.TabConverter();
		// handlePreferenceStoreChanged keeps this width in step with the "Tab Width" preference.
		fTabConverter.setNumberOfSpacesPerTab(getPreferenceStore().getInt("Tab Width")); //$NON-NLS-1$
		fTabConverter.setLineTracker(new DefaultLineTracker());
		viewer.addTextConverter(fTabConverter);
		if (fUpdateTag)
			setToggleUpdateTagSetting(true);
		return viewer;
	}

	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
		super.configureSourceViewerDecorationSupport(support);
		support.setMarginPainterPreferenceKeys(NO_SINGLE_MARGIN,
				AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLOR,
				AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLUMN);
	}

	/**
	 * One margin line per column of the preference "6,7,72,80" while print margins are shown.
	 */
	private void updateMarginPainters() {
		// The source viewer is null until createPartControl has built it, and then the method
		// returns at once.
		ITextViewerExtension2 viewer = (ITextViewerExtension2) getSourceViewer();
		if (viewer == null)
			return;
		// Without this removal, every preference change would stack another set of lines.
		for (MarginPainter painter : fMarginPainters)
			viewer.removePainter(painter);
		fMarginPainters.clear();
		IPreferenceStore store = getPreferenceStore();
		// With print margins off, the old painters are gone and none are added.
		if (!store.getBoolean(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN))
			return;
		Color color = getSharedColors().getColor(
				PreferenceConverter.getColor(store, AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLOR));
		// "6,7,72,80" gives four painters at columns 6, 7, 72 and 80, and blanks around an entry
		// are trimmed.
		for (String column : store.getString(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLUMN).split(",")) { //$NON-NLS-1$
			try {
				MarginPainter painter = new MarginPainter(getSourceViewer());
				painter.setMarginRulerColumn(Integer.parseInt(column.trim()));
				painter.setMarginRulerColor(color);
				viewer.addPainter(painter);
				fMarginPainters.add(painter);
			} catch (NumberFormatException e) {
				CBDTUiPlugin.logError(e);
			}
		}
	}

	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		String key = event.getProperty();
		// The margin colour and column keys begin with the print margin key, so a change to any of
		// the three rebuilds the painters.
		if (key.startsWith(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN))
			updateMarginPainters();
		else if ("Reference Format".equals(key)) //$NON-NLS-1$
			applyNewTextFactory();
		else if ("Tab Width".equals(key) && fTabConverter != null) //$NON-NLS-1$
			fTabConverter.setNumberOfSpacesPerTab(getPreferenceStore().getInt(key));
		else {
			// Every other key goes to the text factory, and then the whole presentation is
			// recoloured.
			fTextFactory.adaptToPreferenceChange(event);
			if (getSourceViewer() != null)
				getSourceViewer().invalidateTextPresentation();
		}
		// The superclass handles every key after the COBOL handling.
		super.handlePreferenceStoreChanged(event);
	}

	protected void doSetInput(IEditorInput input) throws CoreException {
		super.doSetInput(input);
		// Moves the sequence number area's listener from the previous document to this input's
		// document.
		fSequenceNumberArea.setDocument(getDocumentProvider().getDocument(input));
		// Names are read before the outline updates, so both reflect the new input.
		readNames();
		if (fOutlinePage != null)
			fOutlinePage.update();
	}

	protected void editorSaved() {
		super.editorSaved();
		// Saving may change the names the colouring uses, so they are reread and the text
		// recoloured.
		readNames();
		if (getSourceViewer() != null)
			getSourceViewer().invalidateTextPresentation();
		if (fOutlinePage != null)
			fOutlinePage.update();
	}

	/**
	 * Lets the colouring know the section, paragraph and data names of the document.
	 */
	private void readNames() {
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		if (document != null)
			fTextFactory.readNames(document);
	}

	protected void createActions() {
		super.createActions();
		IAction action = new COBOLContentAssistantAction(Messages.getResourceBundle(), "ContentAssistProposal.", this, //$NON-NLS-1$
				ISourceViewer.CONTENTASSIST_PROPOSALS);
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", action); //$NON-NLS-1$
		// Marks the action as state dependent, so it follows whether the editor can be edited.
		markAsStateDependentAction("ContentAssistProposal", true); //$NON-NLS-1$

		action = new COBOLGotoLineAction(Messages.getResourceBundle(), this);
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.LINE_GOTO);
		setAction(ITextEditorActionConstants.GOTO_LINE, action);

		fPrintAction = new COBOLPrintAction(Messages.getString("COBOLEditor.print"), this); //$NON-NLS-1$
		fPrintAction.setActionDefinitionId(IWorkbenchCommandConstants.FILE_PRINT);
		setAction(ITextEditorActionConstants.PRINT, fPrintAction);

		action = new COBOLEditorRefreshAction(getSite());
		action.setActionDefinitionId(IWorkbenchCommandConstants.FILE_REFRESH);
		setAction(ITextEditorActionConstants.REFRESH, action);

		// A double click in the ruler runs the breakpoint ruler action, which the ruler menu also
		// offers.
		setAction(ITextEditorActionConstants.RULER_DOUBLE_CLICK, new COBOLBreakpointRulerAction(getVerticalRuler(), this));
		setAction("AddBreakpoint", new COBOLBreakpointActionPopup(this)); //$NON-NLS-1$
		// Updated on each selection change, so it follows the selected line.
		markAsSelectionDependentAction("AddBreakpoint", true); //$NON-NLS-1$
	}

	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// Breakpoints are offered only when the input is a workspace file.
		if (getEditorInput().getAdapter(IFile.class) != null)
			addAction(menu, ITextEditorActionConstants.GROUP_ADD, "AddBreakpoint"); //$NON-NLS-1$
	}

	protected void rulerContextMenuAboutToShow(IMenuManager menu) {
		super.rulerContextMenuAboutToShow(menu);
		IAction action = getAction(ITextEditorActionConstants.RULER_DOUBLE_CLICK);
		if (getEditorInput().getAdapter(IFile.class) != null && action instanceof IUpdate) {
			((IUpdate) action).update();
			addAction(menu, ITextEditorActionConstants.GROUP_REST, ITextEditorActionConstants.RULER_DOUBLE_CLICK);
		}
	}

	protected void handleCursorPositionChanged() {
		super.handleCursorPositionChanged();
		// Each caret move refreshes the selection length shown in the status bar.
		updateStatusField(TEXT_SELECT);
		if (fOutlinePage != null && getSourceViewer() != null) {
			try {
				// Keeps the outline's selection in step with the caret.
				new UpdateOutlineView().outLineViewUpdated(getSelectionProvider(), getSourceViewer(), fOutlinePage);
			} catch (BadLocationException e) {
				CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * Also fills the status field "TextSelect" with the length of the selection.
	 */
	public void updateStatusField(String category) {
		if (!TEXT_SELECT.equals(category)) {
			super.updateStatusField(category);
			return;
		}
		IStatusField field = getStatusField(category);
		if (field != null && getSelectionProvider() != null) {
			int length = ((ITextSelection) getSelectionProvider().getSelection()).getLength();
			// A 12-character selection shows the message with "12"; an empty selection clears the
			// field.
			field.setText(length == 0 ? "" : Messages.getString("COBOLEditor.selected", String.valueOf(length))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Removes the blanks at the ends of the lines first when the preference asks for it.
	 */
	protected void performSave(boolean overwrite, IProgressMonitor progressMonitor) {
		if (getPreferenceStore().getBoolean(COBOLEditorPreferenceGeneralBlock.trimTrailingSpaces_Key)) {
			IDocument document = getDocumentProvider().getDocument(getEditorInput());
			try {
				// Removing blanks never removes a line break, so the line count and the indexes of
				// later lines stay the same.
				for (int i = 0; i < document.getNumberOfLines(); i++) {
					IRegion line = document.getLineInformation(i);
					String text = document.get(line.getOffset(), line.getLength());
					int end = text.length();
					// Only spaces are trimmed, and tabs stay. For "  MOVE A TO B   ", end moves
					// back 3, and those 3 characters are deleted.
					while (end > 0 && text.charAt(end - 1) == ' ')
						end--;
					if (end < text.length())
						document.replace(line.getOffset() + end, text.length() - end, ""); //$NON-NLS-1$
				}
			} catch (BadLocationException e) {
				CBDTUiPlugin.logError(e);
			}
		}
		super.performSave(overwrite, progressMonitor);
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (IContentOutlinePage.class.equals(adapter)) {
			// Created on first request; the same page then serves this editor and is updated by
			// the methods above.
			if (fOutlinePage == null)
				fOutlinePage = new COBOLContentOutlinePage(this);
			return adapter.cast(fOutlinePage);
		}
		return super.getAdapter(adapter);
	}

	/**
	 * "FIXED", "VARIABLE" or "FREE", from the preferences.
	 */
	public String getReferenceFormat() {
		// Read from the plugin's store alone, not the chained one.
		return CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reference Format"); //$NON-NLS-1$
	}

	/**
	 * Takes the reference format, colours and names from the preferences and the document again.
	 */
	public void applyNewTextFactory() {
		fTextFactory.setFormat(getReferenceFormat());
		readNames();
		if (getSourceViewer() != null)
			getSourceViewer().invalidateTextPresentation();
		if (fOutlinePage != null)
			fOutlinePage.update();
	}

	public void gotoError(boolean forward) {
		// Moves to the next or previous annotation, as set by the editor's annotation navigation.
		gotoAnnotation(forward);
	}

	public COBOLSequenceNumberArea getSequenceNumberArea() {
		return fSequenceNumberArea;
	}

	public ISourceViewer getCurrentSourceViewer() {
		return getSourceViewer();
	}

	public StyledText getPrinterStyledText() {
		return fPrinterStyledText;
	}

	/**
	 * While on, each edited line gets the tag of the preference "Tag-1-6" in columns 1-6.
	 */
	public void setToggleUpdateTagSetting(boolean on) {
		fUpdateTag = on;
		// The viewer built in createSourceViewer is a COBOLSourceViewer.
		COBOLSourceViewer viewer = (COBOLSourceViewer) getSourceViewer();
		if (viewer == null)
			return;
		// Installs the converter and the listener once. Calling again with the same value changes
		// nothing, and off removes both.
		if (on && fAutoTag == null) {
			fAutoTag = new COBOLSourceViewer.AutoTag();
			viewer.addTextConverter(fAutoTag);
			viewer.addTagListener();
		} else if (!on && fAutoTag != null) {
			viewer.removeTextConverter(fAutoTag);
			viewer.removeTagListener();
			fAutoTag = null;
		}
	}

	public boolean getToggleUpdateTagSetting() {
		return fUpdateTag;
	}

	/** Open to the caret column the tab converter reads ("line : column"). */
	protected String getCursorPosition() {
		return super.getCursorPosition();
	}

	public void setTitleImage(Image titleImage) {
		// Makes the superclass's protected method callable from outside the editor.
		super.setTitleImage(titleImage);
	}

	/**
	 * Replaces the selection, or inserts at the caret, with the text, and reveals it.
	 */
	public void pasteIntoEditor(String text) {
		ITextSelection selection = (ITextSelection) getSelectionProvider().getSelection();
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		try {
			// A zero-length selection makes this a plain insert at the caret.
			document.replace(selection.getOffset(), selection.getLength(), text);
			// Selects the inserted text, from the old offset over the text's length.
			selectAndReveal(selection.getOffset(), text.length());
		} catch (BadLocationException e) {
			CBDTUiPlugin.logError(e);
		}
	}

	public void dispose() {
		// Takes the tag converter and listener off the viewer before it is disposed.
		setToggleUpdateTagSetting(false);
		if (fPrintAction != null)
			fPrintAction.cleanUp();
		// Detaches the listener, because the shared provider can keep the document alive after
		// this editor closes.
		fSequenceNumberArea.setDocument(null);
		super.dispose();
	}
}
