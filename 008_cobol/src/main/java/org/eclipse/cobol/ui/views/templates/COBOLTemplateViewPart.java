/*
 * Hosts the COBOL template browser, a vertical sash with a tree of categories and templates above
 * a read-only text panel. Selecting one element shows its pattern or description in the panel and
 * its separator-joined path in the status line. Double-clicking a template pastes its pattern into
 * the active COBOL editor, unless that editor's file is read-only or the pattern is blank. The
 * context menu action and the drag listener both go through openPopupDialog, which opens the
 * template dialog only when a COBOL editor is active. fObject holds the last element read from the
 * selection, and category expansion is restored from and saved through the template manager.
 */
package org.eclipse.cobol.ui.views.templates;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.ICOBOLHelpContextId;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.templates.COBOLTemplate;
import org.eclipse.cobol.ui.templates.COBOLTemplateException;
import org.eclipse.cobol.ui.templates.COBOLTemplateManager;
import org.eclipse.cobol.ui.templates.Category;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.ViewPart;

/**
 * The view part for COBOL templates
 * 
 */

public class COBOLTemplateViewPart extends ViewPart {

	/**
	 * Created in createPartControl and null before then, which is why refresh and the shared
	 * runnable check it.
	 */
	private TreeViewer fTreeViewer;

	/**
	 * Last element read by getSelection in the menu, popup and status paths; setObject and
	 * getObject expose it outside this class.
	 */
	private Object fObject;

	/**
	 * Text that pasteIntoEditor sends to the COBOL editor; it starts empty and is replaced through
	 * setTemplatePasteIntoEditor.
	 */
	private String fStrTemplatePasteIntoEditor = ""; //$NON-NLS-1$

	/**
	 * Built by createActions; it must exist before the context menu listener or
	 * updateActionEnablement touches it.
	 */
	private Action addTemplateAction;

	/**
	 * Created lazily by getRunnable and then reused, so repeated refresh calls post the same
	 * instance.
	 */
	private Runnable fRunnable = null;

	private static final String LINE_DELIMITER = "\n"; //$NON-NLS-1$

	private SashForm fSashForm = null;

	private SourceViewer fSourceViewer = null;

	/**
	 * Weights for the sash children in creation order, so the tree gets 80 parts and the text
	 * panel 20, four fifths of the height to the tree.
	 */
	private static final int[] DEFAULT_SASH_WEIGHTS = { 80, 20 };

	/**
	 * Name of the top category; getMessage stops its path walk there, so this name never appears
	 * in the status line.
	 */
	private static final String DUMMY_ROOT_NAME = "TemplateRoot"; //$NON-NLS-1$

	/**
	 * Touching the manager singleton loads the templates before the tree asks for content; a
	 * failure is only logged, so the view still opens.
	 */
	public COBOLTemplateViewPart() {
		try {
			// initialize manager - read templates
			COBOLTemplateManager.getInstance();

		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	protected void createActions() {
		addTemplateAction = new Action(Messages.getString("InsertTemplate")) { //$NON-NLS-1$
			public void run() {
				openPopupDialog();
			}
		};
	}

	/**
	 * Enables insertion whenever at least one element is selected, whatever its kind; the cast
	 * expects the tree's structured selection.
	 */
	private void updateActionEnablement() {
		IStructuredSelection sel = (IStructuredSelection) fTreeViewer.getSelection();

		addTemplateAction.setEnabled(sel.size() > 0);
	}

	private void createContextMenu() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
		// selection every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});


		// Create menu.
		Menu menu = menuMgr.createContextMenu(fTreeViewer.getControl());
		fTreeViewer.getControl().setMenu(menu);

		// Registering with the site lets other plug-ins contribute items at the additions markers.
		getSite().registerContextMenu(menuMgr, fTreeViewer);

	}

	/**
	 * @param mgr
	 *            The menu manager
	 */
	protected void fillContextMenu(IMenuManager mgr) {

		try {
			IStructuredSelection sel = (IStructuredSelection) fTreeViewer.getSelection();

			// The insert item appears only for exactly one selected template; for several elements
			// or a category, only the two separators are added.
			if (sel.size() == 1) {
				fObject = getSelection();
				if (fObject != null && fObject instanceof COBOLTemplate) {
					mgr.add(addTemplateAction);
					addTemplateAction.setEnabled(sel.size() > 0);
				}
			}
			// Named group markers for contributed actions, added on each showing because the menu
			// was emptied first.
			mgr.add(new Separator("additions"));
			mgr.add(new Separator("additions-end"));
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Creates the tree viewer for the selected template.
	 */
	public void createPartControl(Composite parent) {

		try {

			fSashForm = new SashForm(parent, SWT.VERTICAL);

			// SWT.MULTI allows several selected elements, which is why other methods test the
			// selection size.
			fTreeViewer = new TreeViewer(fSashForm, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			fTreeViewer.setContentProvider(new COBOLTemplateTreeContentProvider());
			fTreeViewer.setLabelProvider(new COBOLTemplateTreeLabelProvider());
			fTreeViewer.setInput(Category.getRootCategoryInstance().getParent());
			getSite().setSelectionProvider(fTreeViewer);


			// Actions must exist before the context menu, whose listener adds addTemplateAction.
			createActions();
			createContextMenu();

			initDragAndDrop();

			// Created after the tree, so the text panel is the second sash child and receives the
			// weight of 20.
			createEditor(fSashForm);
			// show both the template tree and the description panel
			fSashForm.setMaximizedControl(null);
			// setWeights needs one weight per child, so the tree and the text panel must both
			// exist by this point.
			fSashForm.setWeights(DEFAULT_SASH_WEIGHTS);

			// force showing stuff
			if (fTreeViewer != null)
				fTreeViewer.refresh();

			// Applies the expansion state stored in the template manager.
			restoreState();

			// Listeners are attached near the end, so none of the set-up calls above reach
			// doSelectionChanged or doDoubleClick.
			initListeners(fTreeViewer);

			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ICOBOLHelpContextId.COBOL_TEMPLATE_VIEW);

			// expand first level elements
			fTreeViewer.expandToLevel(1);

		} catch (Exception e) {
			// A failure anywhere in set-up is logged and leaves the view partly built.
			CBDTUiPlugin.logError(e);
		}

	}

	/**
	 * If there are multiple editor windows, then this should refresh the tree so things look the same across all views
	 */
	public void refresh() {
		if (fTreeViewer != null) {
			// Other windows may host their own template views with separate trees over the same
			// template model.
			IWorkbenchWindow[] windows = getViewSite().getWorkbenchWindow().getWorkbench().getWorkbenchWindows();

			// Determine if there are multiple editor windows open
			if (windows.length > 1) {
				// The runnable refreshes the tree of every template view in every window.
				getSite().getShell().getDisplay().asyncExec(getRunnable());
			}

			// let's force showing in case user open new editor window
			if (fTreeViewer != null) {
				// This view's own tree is refreshed at once; with a single window this is the only
				// refresh.
				fTreeViewer.refresh();
			}
		}
	}

	public void setFocus() {
	}

	private void initDragAndDrop() {

		try {
			// All three operations are offered; the listener does not check which one took place.
			final int OPERATIONS = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
			final Transfer[] transfers = new Transfer[] { TextTransfer.getInstance(), PluginTransfer.getInstance() };
			// Built with the view-only constructor; when a drag ends it opens the insert dialog
			// for a selected template.
			final COBOLTemplateViewDragListener listener = new COBOLTemplateViewDragListener(this);

			fTreeViewer.addDragSupport(OPERATIONS, transfers, listener);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	public void openPopupDialog() {
		try {
			fObject = this.getSelection();

			// Categories and empty selections end here without any message.
			if (fObject instanceof COBOLTemplate) {

				// The page comes from the plug-in's active workbench window, not from this view's
				// site.
				IWorkbenchPage page = CBDTUiPlugin.getActiveWorkbenchWindow().getActivePage();
				if (page != null) {
					// Any active editor that is not a COBOLEditor, including none at all, gets the
					// no-COBOL-editor prompt.
					if (page.getActiveEditor() instanceof COBOLEditor) {
						COBOLEditor ed = (COBOLEditor) page.getActiveEditor();
						if (ed != null) {
							new COBOLTemplateDialog(getSite().getShell(), this).open();
						} else {
							MessageDialog.openInformation(fTreeViewer.getControl().getShell(), Messages.getString("NoActiveCobolEditor"), Messages.getString("NoActiveCobolEditorMessage")); //$NON-NLS-1$
						}
					} else {
						MessageDialog.openInformation(fTreeViewer.getControl().getShell(), Messages.getString("NoActiveCobolEditor"), Messages.getString("NoActiveCobolEditorMessage")); //$NON-NLS-1$
					}
				} else {
					// Shown when the active window has no active page.
					MessageDialog.openInformation(fTreeViewer.getControl().getShell(), Messages.getString("NoActiveEditor"), Messages.getString("NoActiveEditorMessage")); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	public void setObject(Object object) {
		fObject = object;
	}

	public Object getObject() {
		return fObject;
	}

	public Object getSelection() {

		// Returns the first Category or COBOLTemplate in selection order and skips other elements;
		// if a template is selected before a category, the template wins. Returns null when
		// nothing matches or reading fails.
		try {
			IStructuredSelection selection = (IStructuredSelection) fTreeViewer.getSelection();

			for (final Iterator i = selection.iterator(); i.hasNext();) {
				final Object next = i.next();
				if (next instanceof Category) {
					return (Category) next;
				}
				if (next instanceof COBOLTemplate) {
					return (COBOLTemplate) next;
				}
			}
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}

		return null;
	}

	/**
	 * Adapter method for this viewpart
	 */
	public Object getAdapter(Class adapter) {
		// A request for ViewPart.class yields this view itself; any other type falls back to the
		// base adapter lookup.
		if (adapter.equals(ViewPart.class)) {
			return this;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Sets string to paste into editor
	 */
	public void setTemplatePasteIntoEditor(String str) {
		fStrTemplatePasteIntoEditor = str;
	}

	/**
	 * paste the string to the active COBOL editor
	 */
	protected void pasteIntoEditor() {
		try {
			// Uses this view's own page; nothing happens when its active editor is not a COBOL
			// editor.
			IWorkbenchPage page = getSite().getPage();
			IEditorPart editorPart = null;
			if (page.getActiveEditor() instanceof COBOLEditor) {
				COBOLEditor cEditor = (COBOLEditor) page.getActiveEditor();
				cEditor.pasteIntoEditor(fStrTemplatePasteIntoEditor);
			}
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	public String getTemplatePasteIntoEditor() {
		return fStrTemplatePasteIntoEditor;
	}

	public Runnable getRunnable() {

		try {

			// Created once and cached, so every refresh posts the same instance.
			if (fRunnable == null) {
				fRunnable = new Runnable() {
					public void run() {

						// Runs later on the UI thread, walks each window's active page, and
						// refreshes the tree of every template view there, this one included.
						IWorkbenchWindow[] windows = getViewSite().getWorkbenchWindow().getWorkbench().getWorkbenchWindows();

						for (int i = 0; i < windows.length; i++) {
							IViewPart[] views = ViewsUtil.getViews(windows[i].getActivePage());

							for (int ctr = 0; ctr < views.length; ctr++) {
								if (views[ctr] instanceof COBOLTemplateViewPart) {
									COBOLTemplateViewPart viewPart = (COBOLTemplateViewPart) views[ctr];

									// Views whose part control has not been created yet have no
									// tree and are skipped.
									if (viewPart != null && viewPart.fTreeViewer != null)
										viewPart.fTreeViewer.refresh();
									continue;
								}
							}
						}
					}
				};
			}

			return fRunnable;
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
			return null;
		}

	}

	/**
	 * SaveState gets called during shutdown
	 * 
	 * @see ViewPart#saveState(IMemento)
	 */
	public void saveState(IMemento memento) {
		// tree is about to dispose, save the state (tree, contents to xml)
		Object[] catList = fTreeViewer.getVisibleExpandedElements();

		// Marks each visible expanded element in the category model so the manager's save records
		// it; the cast requires every such element to be a Category.
		for (int ctr = 0; ctr < catList.length; ctr++) {
			((Category) catList[ctr]).setExpandedState(true);
		}

		// Writes the templates and tree structure; a save failure is dropped so shutdown continues
		// to the base save.
		try {
			// save all templates and tree structure
			COBOLTemplateManager.getInstance().save();
		} catch (COBOLTemplateException twe) {
			// ignore
		}

		super.saveState(memento);
	}

	/**
	 * Restores the expanded state of the tree from the template manager.
	 */
	private void restoreState() {

		// The manager fills the list, starting at the root category, with the elements to show
		// expanded, and the tree receives them in one call.
		ArrayList elementList = new ArrayList();
		COBOLTemplateManager.getInstance().getExpandedElements(Category.getRootCategoryInstance(), elementList);

		fTreeViewer.setExpandedElements(elementList.toArray());
	}

	private SourceViewer createEditor(Composite parent) {
		SourceViewer viewer = null;

		// No vertical ruler is passed, and WRAP keeps long pattern lines within the panel width.
		viewer = new SourceViewer(parent, null, SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
		if (viewer != null)
			setSourceViewer(viewer);

		IDocument document = getDocument();
		// A default configuration gives plain text; setEditable(false) makes the panel
		// display-only.
		viewer.configure(new SourceViewerConfiguration());
		viewer.setEditable(false);
		viewer.setDocument(document);
		// Must come after setSourceViewer, because the font setup reads fSourceViewer.
		initializedViewerFont();

		return viewer;

	}

	private IDocument getDocument() {
		// Each call gives a fresh empty document, whose text updateStatusMessage later replaces
		// through setDocumentText.
		IDocument doc = new Document();
		doc.set(""); //$NON-NLS-1$
		return doc;
	}

	private void setSourceViewer(SourceViewer viewer) {
		fSourceViewer = viewer;
	}

	/**
	 * Initialize the font used by viewer.
	 */
	public void initializedViewerFont() {
		// A new Font is created on each call and applied to the viewer's text widget.
		Font f = getFont(fSourceViewer);
		StyledText t = (StyledText) fSourceViewer.getTextWidget();
		t.setFont(f);
	}

	/**
	 * Returns the font specified by the JFaceResources.TEXT_FONT preference. The return should be disposed by the caller.
	 * 
	 * @return the text font
	 */
	private Font getFont(ISourceViewer viewer) {
		IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
		JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);

		// Starts from the default text font in the workbench preferences and uses the stored user
		// value only when the key exists and differs from its default.
		FontData fontData = PreferenceConverter.getDefaultFontData(store, JFaceResources.TEXT_FONT);
		if (store != null) {
			if (store.contains(JFaceResources.TEXT_FONT) && !store.isDefault(JFaceResources.TEXT_FONT)) {
				fontData = PreferenceConverter.getFontData(store, JFaceResources.TEXT_FONT);
			}
		}

		Font f = null;
		// With a viewer, the font is created on its widget's display; otherwise a null device is
		// passed, which SWT treats as the current display.
		if (fontData != null && viewer != null) {
			f = new Font(viewer.getTextWidget().getDisplay(), fontData);
		} else {
			f = new Font(null, fontData);
		}
		return f;
	}

	private void initListeners(TreeViewer viewer) {
		if (viewer == null) {
			return;
		}
		// Each selection change refreshes the status line and the text panel.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				COBOLTemplateViewPart.this.doSelectionChanged(event);
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				COBOLTemplateViewPart.this.doDoubleClick(event);
			}
		});
		// Expansion events are routed through doDoubleClick, which toggles the expanded state of
		// the element the event names.
		viewer.addTreeListener(new ITreeViewerListener() {

			public void treeCollapsed(TreeExpansionEvent event) {
				// empty
			}

			public void treeExpanded(TreeExpansionEvent event) {
				COBOLTemplateViewPart.this.doDoubleClick(event);
			}
		});

	}

	private void doSelectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		// The cast relies on the tree viewer always producing structured selections.
		IStructuredSelection sel = (IStructuredSelection) selection;
		updateStatusMessage(sel);
	}

	private void updateStatusMessage(IStructuredSelection sel) {
		String msgString = ""; //$NON-NLS-1$
		String docString = ""; //$NON-NLS-1$
		// Empty or multiple selections leave both strings empty, which clears the status line and
		// the panel.
		if (sel.size() == 1) {
			fObject = this.getSelection();
			if (fObject != null) {

				if (fObject instanceof COBOLTemplate) {
					// A template shows its pattern and a category its description.
					docString = ((COBOLTemplate) fObject).getPattern();
				} else if (fObject instanceof Category) {
					docString = ((Category) fObject).getDescription();
				}

				// On Unix, template Perform in category Loops directly under the root gives
				// /Loops/Perform; stripping the one leading separator leaves Loops/Perform.
				msgString = getMessage(fObject);
				// hide the leading separator

				if (msgString.startsWith(File.separator)) {
					msgString = msgString.substring(1);
				}
			}
		}
		// Update the status panel with the status message for the current selection
		getViewSite().getActionBars().getStatusLineManager().setMessage(msgString);
		setDocumentText(docString);
	}

	private String getMessage(Object object) {
		String sep = File.separator;
		String msg = ""; //$NON-NLS-1$

		// Recursion ends at a null parent or at the category named TemplateRoot, either of which
		// gives an empty prefix, so each level adds one separator plus its name.
		if (object != null) {
			if (object instanceof COBOLTemplate) {
				msg = getMessage(((COBOLTemplate) object).getParent()) + sep + ((COBOLTemplate) object).getName();
			} else if (object instanceof Category) {
				if (((Category) object).getName().equals(DUMMY_ROOT_NAME)) {
					return ""; //$NON-NLS-1$
				}
				msg = getMessage(((Category) object).getParent()) + sep + ((Category) object).getName();
			}
		}
		return msg;
	}

	public void setDocumentText(String msg) {
		// Requires createEditor to have run, because fSourceViewer is null before then.
		fSourceViewer.getDocument().set(msg);
	}

	private void doDoubleClick(Object item) {
		Object obj = null;
		Object ti = null;
		// Receives either a double-click event or a tree expansion event.
		if (item instanceof DoubleClickEvent) {
			obj = ((IStructuredSelection) ((DoubleClickEvent) item).getSelection()).getFirstElement();
			if (obj != null && obj instanceof COBOLTemplate) {
				COBOLTemplate temp = (COBOLTemplate) obj;

				// Read-only files and blank patterns are refused with a beep and a message;
				// otherwise the pattern is stored and pasted.
				if (isFileReadOnly()) {
					nothingSelected(Messages.getString("Common.error.readonly.message")); //$NON-NLS-1$
					return;
				} else {
					if (temp.getPattern() == null || temp.getPattern().trim().equals("")) { //$NON-NLS-1$
						nothingSelected(Messages.getString("TemplateActionGroup.message.empty2")); //$NON-NLS-1$
						return;
					}

					setTemplatePasteIntoEditor(temp.getPattern());
					pasteIntoEditor();
					// Templates always return inside this branch, so only categories and other
					// elements reach the toggle below.
					return;
				}
			}
		} else if (item instanceof TreeExpansionEvent) {
			obj = ((TreeExpansionEvent) item).getElement();
		}
		if (obj == null) {
			return;
		}

		TreeViewer treeViewer = fTreeViewer;

		// Flips expansion, so a double-clicked collapsed category opens and an open one closes;
		// elements without children are left alone.
		if (obj != null && treeViewer.isExpandable(obj)) {
			treeViewer.setExpandedState(obj, !treeViewer.getExpandedState(obj));
		}
	}

	public boolean isFileReadOnly() {

		IEditorPart editor = getActiveEditor();
		// The editor comes from the first page of the active window, which can differ from the
		// editor pasteIntoEditor uses.
		if (editor == null)
			return false;
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			// Only workspace file inputs can be reported read-only; any other input counts as
			// writable.
			return ((IFileEditorInput) editorInput).getFile().isReadOnly();
		} else {
			return false;
		}
	}

	/**
	 * Gets the active editor
	 * 
	 * @return the active editor of the first page, or <code>null</code>
	 */
	protected static IEditorPart getActiveEditor() {
		IWorkbenchWindow activeWBWin = null;
		IEditorPart activeEditor = null;
		try {
			// A null-pointer failure while fetching the window is logged and treated as having no
			// window.
			activeWBWin = CBDTUiPlugin.getActiveWorkbenchWindow();
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}

		if (activeWBWin == null)
			return activeEditor;

		IWorkbenchPage[] activePages = activeWBWin.getPages();

		if (activePages != null && activePages.length > 0) {
			// Only the first page of the window is consulted, and null is returned when there is
			// no page.
			activeEditor = activePages[0].getActiveEditor();
		}

		return activeEditor;
	}

	private void nothingSelected(String message) {
		// Beeps, then opens a modal information box with a fixed title and the given message.
		Display.getDefault().beep();
		MessageDialog.openInformation(getSite().getShell(), Messages.getString("TemplateActionGroup.message.title"), message); //$NON-NLS-1$
	}
}
