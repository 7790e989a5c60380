/*
 * Provides the colour page of the COBOL editor preferences: a list of token categories, a
 * foreground colour button and a bold check box for the selected category, and a read-only
 * free-format COBOL preview. The constructor picks the category table, with or without a
 * Data-Dictionary row. createBlock copies the page's stored values into a private in-memory
 * PreferenceStore, and every edit writes to that store. Each change to that working store fires a
 * listener that lets the text factory adapt and then repaints the preview, so the preview shows
 * unsaved choices. initialize must run after createBlock to fill the list; performOk copies the
 * working values back to the page store, performDefaults resets them, and initDefaults registers
 * the default colours and bold flags on any store.
 */
package org.eclipse.cobol.ui.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.common.text.COBOLTextFactory;
import org.eclipse.cobol.ui.freeformat.COBOLFreeFormatSourceViewerConfiguration;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class COBOLEditorPreferenceColorBlock extends COBOLEditorPreferenceBaseBlock {

	/**
	 * Chooses the category table on each construction; because fListModel is static, the table
	 * chosen by the most recent constructor is the one every instance reads.
	 */
	public COBOLEditorPreferenceColorBlock( COBOLEditorPreferencePage page) {
		super(page);
		
		//include the Data-Dictionary entry when the workspace has the DD plugin property set
		try {
			
			String dd = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty( OS2200ArchitectureConstant.DD_Plugin);
			// Only the exact string "True" selects the twelve-row Data-Dictionary table; any other
			// value, or no property at all (null), gives the eleven-row table.
			if ( dd != null && dd.equals("True")) {
				fListModel = createListModelWithDD();
			} else {
				fListModel = createListModel();
			}
		} catch (CoreException e) {
			// A failure reading the property still leaves a usable table, the eleven rows without
			// the Data-Dictionary entry, and the error is logged.
			fListModel = createListModel();
			CBDTUiPlugin.logError(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns twelve rows of {localized label, preference key}. The key in column 1 is used by the
	 * list selection, the working store and the page store alike, and that key plus "_bold" holds
	 * the bold flag. Row order is the order shown in the list, so list index i maps to row i.
	 */
	private String[][] createListModelWithDD() {
		String[][] listModel = {
				{ Messages.getString("listElement.LineComment"), "cobol_comment" },
				{ Messages.getString("listElement.In-line_comment"), "cobol_in_line_comment" },
				{ Messages.getString("listElement.Reserved_words"), "cobol_reserved_word" },
				{ Messages.getString("listElement.Figurative_constants"), "cobol_figurative_constant" },
				{ Messages.getString("listElement.Special_Register"), "cobol_special_register" },
				{ Messages.getString("listElement.Strings"), "cobol_string" },
				{ Messages.getString("listElement.Sections"), "cobol_sections" },
				{ Messages.getString("listElement.Paragraphs"), "cobol_paragraphs" },
				{ Messages.getString("listElement.Data-Dictionary_Vars"), "cobol_data_dict_vars" },
				{ Messages.getString("listElement.WS_Vars"), "ws_vars" },
				{ Messages.getString("listElement.Unreferenced_WS_Vars"),"unreferenced_ws_vars" },
				{ Messages.getString("listElement.Others"), "cobol_default" },
				};
		return listModel;
		
	}
	
	/**
	 * Builds the same list as createListModelWithDD, leaving out the Data-Dictionary row.
	 */
	private String[][] createListModel() {
		String[][] listModel = {
				{ Messages.getString("listElement.LineComment"), "cobol_comment" },
				{ Messages.getString("listElement.In-line_comment"), "cobol_in_line_comment" },
				{ Messages.getString("listElement.Reserved_words"), "cobol_reserved_word" },
				{ Messages.getString("listElement.Figurative_constants"), "cobol_figurative_constant" },
				{ Messages.getString("listElement.Special_Register"), "cobol_special_register" },
				{ Messages.getString("listElement.Strings"), "cobol_string" },
				{ Messages.getString("listElement.Sections"), "cobol_sections" },
				{ Messages.getString("listElement.Paragraphs"), "cobol_paragraphs" },
				{ Messages.getString("listElement.WS_Vars"), "ws_vars" },
				{ Messages.getString("listElement.Unreferenced_WS_Vars"),"unreferenced_ws_vars" },
				{ Messages.getString("listElement.Others"), "cobol_default" },
		};
		return listModel;
		
	}

	/**
	 * Default RGB components (0 to 255) read by initDefaults; for example the reserved-word
	 * default is RGB(23, 122, 170), and the comment and in-line comment defaults share RGB(63,
	 * 127, 95).
	 */
	private static final int COBOL_COMMENT_RED = 63;
	private static final int COBOL_COMMENT_GREEN = 127;
	private static final int COBOL_COMMENT_BLUE = 95;
	private static final int COBOL_IN_LINE_COMMENT_RED = 63;
	private static final int COBOL_IN_LINE_COMMENT_GREEN = 127;
	private static final int COBOL_IN_LINE_COMMENT_BLUE = 95;
	private static final int COBOL_RESERVED_WORD_RED = 23;
	private static final int COBOL_RESERVED_WORD_GREEN = 122;
	private static final int COBOL_RESERVED_WORD_BLUE = 170;
	private static final int COBOL_STRING_RED = 0;
	private static final int COBOL_STRING_GREEN = 0;
	private static final int COBOL_STRING_BLUE = 164;
	private static final int COBOL_DEFAULT_RED = 0;
	private static final int COBOL_DEFAULT_GREEN = 0;
	private static final int COBOL_DEFAULT_BLUE = 0;
	private static final int COBOL_FIGURATIVE_CONSTANT_RED = 128;
	private static final int COBOL_FIGURATIVE_CONSTANT_GREEN = 128;
	private static final int COBOL_FIGURATIVE_CONSTANT_BLUE = 64;
	
	private static final int COBOL_SPECIAL_REGISTER_RED = 255;
	private static final int COBOL_SPECIAL_REGISTER_GREEN = 0;
	private static final int COBOL_SPECIAL_REGISTER_BLUE = 128;
	
	private static final int COBOL_DATA_DICT_VARS_RED = 142;
	private static final int COBOL_DATA_DICT_VARS_GREEN = 78;
	private static final int COBOL_DATA_DICT_VARS_BLUE = 55;
	
	private static final int COBOL_SECTIONS_RED = 128;
	private static final int COBOL_SECTIONS_GREEN = 0;
	private static final int COBOL_SECTIONS_BLUE = 64;
	
	private static final int COBOL_PARAGRAPHS_RED = 215;
	private static final int COBOL_PARAGRAPHS_GREEN = 0;
	private static final int COBOL_PARAGRAPHS_BLUE = 0;
	
	// working-storage variables
	private static final int WS_VARS_RED = 198;
	private static final int WS_VARS_GREEN = 136;
	private static final int WS_VARS_BLUE = 6;
	
	/**
	 * Font created by setViewerFont for the preview; it is kept so it can be disposed when a new
	 * font replaces it.
	 */
	private Font fFont;
	private List fList;
	private static final int MARGIN_WIDTH = 15;
	
	private static final int STYLE_V_SPACING = 10;
	private static final int PREVIEW_WIDTH_CHARS = 65;
	/**
	 * Suffix appended to a category key to form the key of its bold flag, for example
	 * "cobol_string" becomes "cobol_string_bold".
	 */
	private static final String STYLE = "_bold";
	private ColorEditor fColorEditor;
	private Button fBoldCheckBox;
	private COBOLTextFactory fCOBOLTextFactory;
	/**
	 * Working copy of the colours and bold flags, filled by loadStore and edited by the controls;
	 * it lives in memory only, and its values reach the page's store only through performOk.
	 */
	private PreferenceStore fColorStore = new PreferenceStore();
	private SourceViewer fPreviewViewer;

	/**
	 * Drops only the reference to the text factory; createPreviewer makes a new one if the block
	 * is built again.
	 */
	public void dispose() {
		if (fCOBOLTextFactory != null) {
			fCOBOLTextFactory = null;
		}
		
	}

	// pairs of (display label, preference key)
	private static String[][] fListModel;
	
	/**
	 * Creates the colour block controls.
	 * 
	 * @param ancestor the parent composite
	 */
	public Control createBlock(Composite ancestor) {
		// Must run before the preview is created, so the text factory built over fColorStore
		// starts from the page's saved values rather than from an empty store.
		loadStore();

		Composite parent = new Composite(ancestor, SWT.NONE);
		parent.setFont(ancestor.getFont());
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);

		Label label = new Label(parent, SWT.LEFT);
		label.setFont(parent.getFont());
		label.setText(Messages.getString("label.Colors"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);

		// Two columns: the category list on the left and the colour and bold controls on the
		// right.
		Composite fControl = new Composite(parent, SWT.NONE);
		fControl.setFont(parent.getFont());
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fControl.setLayout(layout);
		gd = new GridData(GridData.FILL_BOTH);
		fControl.setLayoutData(gd);

		fList = new List(fControl, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		fList.setFont(fControl.getFont());
		gd = new GridData(GridData.FILL_BOTH);
		fList.setLayoutData(gd);

		Composite stylesComposite = new Composite(fControl, SWT.NONE);
		stylesComposite.setFont(fControl.getFont());
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.numColumns = 1;
		stylesComposite.setLayout(layout);
		gd = new GridData(GridData.FILL_BOTH);
		stylesComposite.setLayoutData(gd);

		Composite colorComposite = new Composite(stylesComposite, SWT.NONE);
		colorComposite.setFont(stylesComposite.getFont());
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		colorComposite.setLayout(layout);

		Label foregroundLabel = new Label(colorComposite, SWT.LEFT);
		foregroundLabel.setFont(colorComposite.getFont());
		foregroundLabel.setText(Messages.getString("label.Foreground"));
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		foregroundLabel.setLayoutData(gd);

		fColorEditor = new ColorEditor(colorComposite);
		Button fForegroundColorButton = fColorEditor.getButton();
		fForegroundColorButton.setFont(colorComposite.getFont());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		fForegroundColorButton.setLayoutData(gd);

		fBoldCheckBox = new Button(stylesComposite, SWT.CHECK);
		fBoldCheckBox.setFont(stylesComposite.getFont());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		fBoldCheckBox.setText(Messages.getString("label.Bold"));
		fBoldCheckBox.setLayoutData(gd);

		label = new Label(parent, SWT.LEFT);
		label.setFont(stylesComposite.getFont());
		label.setText(Messages.getString("label.Preview"));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);

		Control control = createPreviewer(parent);
		gd = new GridData(GridData.FILL_BOTH);
		// Sizes the preview to about 65 characters wide and 8 lines high, using the page's font
		// metrics.
		gd.widthHint = page.convertWidthInCharsToPixels(PREVIEW_WIDTH_CHARS);
		gd.heightHint = page.convertHeightInCharsToPixels(8);
		control.setLayoutData(gd);

		// Selecting a category loads its colour and bold flag from the working store into the
		// colour editor and the check box.
		fList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleListSelection(fColorStore);
			}
		});

		// Writes the chosen colour under the selected row's key; the store change fires the
		// listener added in createPreviewer, which repaints the preview.
		fForegroundColorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				int i = fList.getSelectionIndex();
				String key = fListModel[i][1];
				PreferenceConverter.setValue(fColorStore, key, fColorEditor.getColorValue());
			}
		});

		// Stores the bold flag under the selected key plus "_bold", for example ws_vars_bold; the
		// preview refreshes through the same store listener.
		fBoldCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				int i = fList.getSelectionIndex();
				String key = fListModel[i][1];
				fColorStore.setValue(key + COBOLEditorPreferenceColorBlock.STYLE, fBoldCheckBox.getSelection());
			}
		});

		return parent;
	}

	/**
	 * Builds a read-only free-format COBOL viewer whose highlighting comes from a COBOLTextFactory
	 * reading fColorStore, so edits show before they are committed. Its sample text is the
	 * class-path resource named by the localized "fileName" message.
	 */
	private Control createPreviewer(Composite parent) {
		fCOBOLTextFactory = new COBOLTextFactory(fColorStore);
		
		fCOBOLTextFactory.setFormat("FREE");
		fPreviewViewer = new SourceViewer(parent, null, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		fPreviewViewer.configure(new COBOLFreeFormatSourceViewerConfiguration(fCOBOLTextFactory, null));
		fPreviewViewer.setEditable(false);
		String fileName = Messages.getString("fileName");
		String content = loadPreviewContentFromFile(fileName);
		Document document = new Document(content);
		fPreviewViewer.setDocument(document);
		// Each working-store change goes to the factory first so it can update its colours; only
		// then is the presentation invalidated, so the repaint uses the new values.
		fColorStore.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fCOBOLTextFactory.adaptToPreferenceChange(event);
				fPreviewViewer.invalidateTextPresentation();
			}
		});
		setViewerFont(fPreviewViewer);
		return fPreviewViewer.getControl();
	}

	/**
	 * Copies the selected row's colour and bold flag from the given store into the controls. Its
	 * callers are the list listener, initialize and performDefaults, and each of them has a row
	 * selected before calling it.
	 */
	private void handleListSelection(IPreferenceStore store) {
		int i = fList.getSelectionIndex();
		String key = fListModel[i][1];
		RGB rgb = PreferenceConverter.getColor(store, key);
		fColorEditor.setColorValue(rgb);
		fBoldCheckBox.setSelection(store.getBoolean(key + COBOLEditorPreferenceColorBlock.STYLE));
	}

	/**
	 * Sets the text font from the plug-in preferences on the given viewer,
	 * falling back to the JFace text font when no font data is available.
	 * 
	 * @param sourceViewer
	 *            the viewer
	 */
	private void setViewerFont(ISourceViewer sourceViewer) {
		IPreferenceStore store = CBDTUiPlugin.getDefault().getPreferenceStore();
		if (store != null) {
			Font font = null;
			FontData data = null;
			// Uses a font the user set explicitly; otherwise it takes the store's default font
			// data for the text-font key.
			if (store.contains(JFaceResources.TEXT_FONT) && !store.isDefault(JFaceResources.TEXT_FONT))
				data = PreferenceConverter.getFontData(store, JFaceResources.TEXT_FONT);
			else
				data = PreferenceConverter.getDefaultFontData(store, JFaceResources.TEXT_FONT);
			if (data != null) {
				// A new Font is made on each call. Once it is on the widget, the previously held
				// font is disposed and the new one takes its place in fFont, so this block holds
				// at most one such font.
				font = new Font(page.getShell().getDisplay(), data);
				if (sourceViewer.getTextWidget() != null) {
					try {
						sourceViewer.getTextWidget().setFont(font);
						if (fFont != null) {
							fFont.dispose();
							fFont = null;
						}
						fFont = font;
					} catch (Exception e) {
						e.getMessage();
					}
				}
				// Returning here skips the fallback below, which runs only when the plug-in store
				// is null or yields no font data.
				return;
			}
		}
		// The fallback is the shared JFace text font, which JFaceResources owns, so it is not kept
		// in fFont for disposal.
		sourceViewer.getTextWidget().setFont(JFaceResources.getTextFont());
	}

	/**
	 * Loads the preview content from the given class-path resource
	 * 
	 * @return the pre-formatted preview content
	 */
	private String loadPreviewContentFromFile(String filename) {
		String line;
		// Each line read is followed by the platform line separator, so non-empty content ends
		// with one, and an empty resource gives an empty string.
		String separator = System.getProperty("line.separator"); //$NON-NLS-1$
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try {
			// getResourceAsStream resolves a name without a leading slash relative to this class's
			// package.
			reader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(filename))); //$NON-NLS-1$
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append(separator);

			}
		} catch (IOException io) {
			// On a read error, the error is logged and the text read so far is still returned.
			CBDTUiPlugin.logError(io);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				CBDTUiPlugin.logError(e);
			}
		}
		return buffer.toString();
	}

	/*
	 * Copies the colours and bold flags, with their defaults, from the page's
	 * preference store into the local store.
	 */
	private void loadStore() {
		
		// For each row, copies the page store's current colour and default colour, then the
		// default and current bold flags. This lets fColorStore answer isDefault and setToDefault
		// by itself later.
		IPreferenceStore store = page.getPreferenceStore();
		for (int i = 0; i < fListModel.length; i++) {
			PreferenceConverter.setValue(fColorStore, fListModel[i][1], PreferenceConverter.getColor(store,
			fListModel[i][1]));
			PreferenceConverter.setDefault(fColorStore, fListModel[i][1], PreferenceConverter.getDefaultColor(store,
			fListModel[i][1]));
			fColorStore.setDefault(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE, store
				.getDefaultBoolean(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE));
			fColorStore.setValue(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE, store
			.getBoolean(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE));
		}
	}

	/**
	 * Fills the list with the labels in table order, so list index i matches fListModel row i; it
	 * uses fList, so createBlock must run first.
	 */
	public void initialize() {
		boolean dd = false;
		
		for (int i = 0, n = fListModel.length; i < n; i++) {
			fList.add(fListModel[i][0]);
		}
		// Selecting the first row is deferred until the display runs its queued work; the colour
		// editor and check box are then loaded for that row.
		fList.getDisplay().asyncExec(new Runnable() {
			public void run() {
				fList.select(0);
				handleListSelection(fColorStore);
			}
		});
	}

	/**
	 * Resets every category colour and bold flag in the working store to the defaults copied by
	 * loadStore, then shows row 0 and repaints the preview; the page store stays unchanged until
	 * performOk.
	 */
	public void performDefaults() {
		for (int i = 0, n = fListModel.length; i < n; i++) {
			fColorStore.setToDefault(fListModel[i][1]);
			fColorStore.setToDefault(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE);
		}
		fList.select(0);
		handleListSelection(fColorStore);
		fPreviewViewer.invalidateTextPresentation();
	}

	/**
	 * There is nothing to validate here, so this block never prevents OK.
	 */
	public boolean isPerformOk() {
		return true;
	}

	/**
	 * Commits the working store to the page's store key by key: a value still at its default
	 * resets the page key to default, and any other value is copied across. The preview font is
	 * then reapplied from the plug-in preferences.
	 */
	public void performOk() {
		IPreferenceStore store = page.getPreferenceStore();
		for (int i = 0; i < fListModel.length; i++) {
			if (fColorStore.isDefault(fListModel[i][1])) {
				// ensure changes get fired
				if (!store.isDefault(fListModel[i][1]))
					store.setToDefault(fListModel[i][1]);
			} else {
				// PreferenceConverter stores the RGB in its string form under the same key.
				PreferenceConverter.setValue(store, fListModel[i][1], PreferenceConverter.getColor(fColorStore,
						fListModel[i][1]));
			}
			if (fColorStore.isDefault(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE)) {
				// ensure changes get fired
				if (!store.isDefault(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE))
					store.setToDefault(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE);
			} else {
				store.setValue(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE, fColorStore
						.getBoolean(fListModel[i][1] + COBOLEditorPreferenceColorBlock.STYLE));
			}
		}
		setViewerFont(fPreviewViewer);
	}

	/**
	 * Registers default colours and bold flags for every category key, including
	 * cobol_data_dict_vars whether or not the Data-Dictionary row is listed. Only reserved words
	 * and unreferenced working-storage variables default to bold.
	 */
	public static void initDefaults(IPreferenceStore store) {
		PreferenceConverter.setDefault(store, "cobol_comment", new RGB(COBOL_COMMENT_RED, COBOL_COMMENT_GREEN,
				COBOL_COMMENT_BLUE));
		store.setDefault("cobol_comment" + COBOLEditorPreferenceColorBlock.STYLE, false);
		PreferenceConverter.setDefault(store, "cobol_in_line_comment", new RGB(COBOL_IN_LINE_COMMENT_RED,
				COBOL_IN_LINE_COMMENT_GREEN, COBOL_IN_LINE_COMMENT_BLUE));
		store.setDefault("cobol_in_line_comment" + COBOLEditorPreferenceColorBlock.STYLE, false);
		PreferenceConverter.setDefault(store, "cobol_reserved_word", new RGB(COBOL_RESERVED_WORD_RED,
				COBOL_RESERVED_WORD_GREEN, 	COBOL_RESERVED_WORD_BLUE));
		store.setDefault("cobol_reserved_word" + COBOLEditorPreferenceColorBlock.STYLE, true);
		PreferenceConverter.setDefault(store, "cobol_string", new RGB(COBOL_STRING_RED, COBOL_STRING_GREEN,
				COBOL_STRING_BLUE));
		store.setDefault("cobol_string" + COBOLEditorPreferenceColorBlock.STYLE, false);
		PreferenceConverter.setDefault(store, "cobol_default", new RGB(COBOL_DEFAULT_RED, COBOL_DEFAULT_GREEN,
				COBOL_DEFAULT_BLUE));
		store.setDefault("cobol_default" + COBOLEditorPreferenceColorBlock.STYLE, false);
		PreferenceConverter.setDefault(store, "cobol_figurative_constant", new RGB(COBOL_FIGURATIVE_CONSTANT_RED,
				COBOL_FIGURATIVE_CONSTANT_GREEN, COBOL_FIGURATIVE_CONSTANT_BLUE));
		store.setDefault("cobol_figurative_constant" + COBOLEditorPreferenceColorBlock.STYLE, false);
		PreferenceConverter.setDefault(store, "cobol_special_register", new RGB( COBOL_SPECIAL_REGISTER_RED,
				COBOL_SPECIAL_REGISTER_GREEN, COBOL_SPECIAL_REGISTER_BLUE));
		store.setDefault("cobol_special_register" + COBOLEditorPreferenceColorBlock.STYLE, false);
		
		PreferenceConverter.setDefault(store, "cobol_data_dict_vars", new RGB( COBOL_DATA_DICT_VARS_RED,
				COBOL_DATA_DICT_VARS_GREEN, COBOL_DATA_DICT_VARS_BLUE));
		store.setDefault("cobol_data_dict_vars" + COBOLEditorPreferenceColorBlock.STYLE, false);		

		PreferenceConverter.setDefault(store, "cobol_sections", new RGB(COBOL_SECTIONS_RED,
				COBOL_SECTIONS_GREEN,	COBOL_SECTIONS_BLUE));
		store.setDefault("cobol_sections" + COBOLEditorPreferenceColorBlock.STYLE, false);
		PreferenceConverter.setDefault(store, "cobol_paragraphs", new RGB(	COBOL_PARAGRAPHS_RED,
				COBOL_PARAGRAPHS_GREEN, COBOL_PARAGRAPHS_BLUE));
		store.setDefault("cobol_paragraphs" + COBOLEditorPreferenceColorBlock.STYLE, false);
	
		// WS variables
		PreferenceConverter.setDefault(store, "ws_vars", new RGB( WS_VARS_RED,WS_VARS_GREEN, WS_VARS_BLUE));
		store.setDefault("ws_vars" + COBOLEditorPreferenceColorBlock.STYLE, false);
		
		// Unreferenced working-storage variables share the WS_VARS default colour RGB(198, 136, 6)
		// and differ from ws_vars only in defaulting to bold.
		PreferenceConverter.setDefault(store, "unreferenced_ws_vars", new RGB( WS_VARS_RED,WS_VARS_GREEN, WS_VARS_BLUE));
		store.setDefault("unreferenced_ws_vars" + COBOLEditorPreferenceColorBlock.STYLE, true);
		
	}
}
