/*
 * Builds the general page of the COBOL editor preferences. It holds a text font editor, a
 * horizontal ruler check box, print margin options, ruler and caret check boxes, and a list of
 * five editor colors that are edited one at a time. createBlock creates the controls and fills
 * them from the page's preference store, and from the plugin store for the horizontal ruler.
 * initialize then binds the font editor, performOk writes the controls back, and performDefaults
 * resets them from store defaults. Static helpers read and write three string flags in the plugin
 * store, first setting any empty one to "true".
 */
package org.eclipse.cobol.ui.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.WorkbenchChainedTextFontFieldEditor;

/**
 * Works through the page passed to the constructor, reached by the inherited page field, which
 * supplies the preference store, character-based sizing and the valid state.
 */
public class COBOLEditorPreferenceGeneralBlock extends COBOLEditorPreferenceBaseBlock {

	/**
	 * The two link keys and the horizontal ruler key hold the strings "true" or "false" rather
	 * than booleans, and they are read back only by exact string comparison.
	 */
	private static final String LINK_DEPENDENCYVIEW = "link.dependecny";  //$NON-NLS-1$
	private static final String LINK_STRUCTUREVIEW = "link.structure";  //$NON-NLS-1$
	private static final String EDITOR_HORIZONTAL_RULER = "horizontalRuler";  //$NON-NLS-1$
	/**
	 * Default print margin setting: a comma-separated list of columns. initDefaults installs it,
	 * and validateInput accepts it because every entry is a number no greater than 80.
	 */
	private static final String DEFAULT_MARGIN_COLUMNS = "6,7,72,80";  //$NON-NLS-1$
	private Button horizontalRulerCheck = null;
	
	//Appearance
		private WorkbenchChainedTextFontFieldEditor fFontEditor;
		private Button fAppearanceShowOverviewRuler;
		private Button fAppearanceShowLineNumbers;
		private Button fAppearanceHighlightCurrentLine;
		private Button fAppearanceShowPrintMargin;
		private Button fAppearanceTrimTrailingSpaces;
	  	/**
	  	 * Key shared by the check box, performOk, performDefaults and initDefaults; initDefaults
	  	 * sets its default to "false".
	  	 */
	  	public static final String trimTrailingSpaces_Key = "trimTrailingSpaces";
		private Button fAppearanceCustomCarets;
		private Button fAppearanceWideCaret;
		private List fAppearanceColorList;
		private ColorEditor fAppearanceColorEditor;
		private Button fAppearanceColorDefault;
		
		
		/**
		 * Each row is a label, a color preference key, and the key of the matching "use system
		 * default" flag, or null when the row has none. Only rows 3 and 4, the selection colors,
		 * have such a key. Row order must match the fixed indexes used in createBlock, performOk
		 * and performDefaults.
		 */
		private final String[][] fAppearanceColorListModel=new String[][] {
		{Messages.getString("EditorPreferencePage.lineNumberForegroundColor"),"lineNumberColor",null}, //$NON-NLS-1$ //$NON-NLS-2$
		{Messages.getString("EditorPreferencePage.currentLineHighlighColor"),AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE_COLOR,null}, //$NON-NLS-1$
		{Messages.getString("EditorPreferencePage.printMarginColor"),AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLOR,null}, //$NON-NLS-1$
		{Messages.getString("EditorPreferencePage.41"), //$NON-NLS-1$
			AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND,
			AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT},
		{Messages.getString("EditorPreferencePage.42"), //$NON-NLS-1$
			AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND,
			AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT}};
		
		
		// Colors
		private RGB[] fAppearanceColorListRGB;
		/**
		 * Parallel to the model rows, like the RGB array before it. Entries 0 to 2 are always
		 * false, and entries 3 and 4 mirror the stored system-default flags.
		 */
		private boolean[] fAppearanceColorListSystem;
		
		//Print margin
		private Text fPrintMarginColumn;
	    /**
	     * Creates a new COBOLEditorPreferenceGeneralBlock.
	     * @param page
	     */
	    public COBOLEditorPreferenceGeneralBlock(COBOLEditorPreferencePage page) {
	    	// Only keeps the page; no control exists until createBlock runs.
	    	super(page);
	    }
	    
		/**
		 * Detaches the font editor from the page and store; the null check covers a block whose
		 * controls were never created.
		 */
		public void dispose() {
			if (fFontEditor != null) {
				fFontEditor.setPreferencePage(null);
				fFontEditor.setPreferenceStore(null);
			}
		}

		/**
		 * Always accepts; bad print margin text is reported instead through page.setValid from the
		 * text field's modify listener.
		 */
		public boolean isPerformOk() {
			return true;
		}

		/**
		 * Requires createBlock to have run, since every widget and both color arrays are created
		 * there.
		 */
		public void performOk() {
			IPreferenceStore store = page.getPreferenceStore();
			// The font editor stores its own value first. If that leaves TEXT_FONT at its default,
			// the default font data is put back into the JFace font registry, so the registry
			// matches the store.
			fFontEditor.store();
			Font font = null;
			if (store.contains(JFaceResources.TEXT_FONT)) {
				if (store.isDefault(JFaceResources.TEXT_FONT)) {					
					FontData defaultFontData = PreferenceConverter.getFontData(store, JFaceResources.TEXT_FONT);
					if (defaultFontData != null) {
						JFaceResources.getFontRegistry().put(JFaceResources.TEXT_FONT, new FontData[]{defaultFontData});
					}
				}
			}
			// The ruler flag goes to the plugin's store as a string, separately from the page
			// store used for every other value below.
			if (horizontalRulerCheck.getSelection())
			{
				CBDTUiPlugin.getDefault().getPreferenceStore().setValue(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER, "true");  //$NON-NLS-1$
			}
			else
			{
				CBDTUiPlugin.getDefault().getPreferenceStore().setValue(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER, "false");  //$NON-NLS-1$
			}
			
			// Colors are written from the working array by fixed index, so index 0 is the line
			// number color and 3 and 4 are the selection colors. The RGB is written even for a row
			// that uses its system default.
			PreferenceConverter.setValue(store, "lineNumberColor", fAppearanceColorListRGB[0]); //$NON-NLS-1$
			PreferenceConverter.setValue(store, AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE_COLOR, fAppearanceColorListRGB[1]);
			PreferenceConverter.setValue(store, AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLOR, fAppearanceColorListRGB[2]);
			PreferenceConverter.setValue(store, AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND, fAppearanceColorListRGB[3]);
			PreferenceConverter.setValue(store, AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND, fAppearanceColorListRGB[4]);
		
			// Only rows 3 and 4 have a system-default key, so only their flags are saved.
			store.setValue(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT, fAppearanceColorListSystem[3]);
			store.setValue(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT, fAppearanceColorListSystem[4]);
			store.setValue(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_OVERVIEW_RULER, fAppearanceShowOverviewRuler.getSelection());
			store.setValue(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_LINE_NUMBER_RULER, fAppearanceShowLineNumbers.getSelection());
			store.setValue(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE, fAppearanceHighlightCurrentLine.getSelection());
			// The margin text is saved exactly as typed; the modify listener keeps page.setValid
			// in step with validateInput while it is edited.
			store.setValue(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLUMN, fPrintMarginColumn.getText());
			store.setValue(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN, fAppearanceShowPrintMargin.getSelection());
			store.setValue(AbstractTextEditor.PREFERENCE_USE_CUSTOM_CARETS, fAppearanceCustomCarets.getSelection());
			store.setValue(AbstractTextEditor.PREFERENCE_WIDE_CARET, fAppearanceWideCaret.getSelection());
			 store.setValue(COBOLEditorPreferenceGeneralBlock.trimTrailingSpaces_Key,fAppearanceTrimTrailingSpaces.getSelection()); 
		}
		
		
		/**
		 * Resets the controls and working arrays to store defaults. The only value written to the
		 * store here is the ruler flag; colors and check boxes reach the store only through
		 * performOk.
		 */
		public void performDefaults() {
			fFontEditor.loadDefault();
			IPreferenceStore store = page.getPreferenceStore();
			fAppearanceColorListRGB[0] = PreferenceConverter.getDefaultColor(store, "lineNumberColor"); //$NON-NLS-1$
			fAppearanceColorListRGB[1] = PreferenceConverter.getDefaultColor(store, AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE_COLOR);
			fAppearanceColorListRGB[2] = PreferenceConverter.getDefaultColor(store, AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLOR);
			// The selection colors take the current system list selection colors rather than
			// stored defaults, so the editor shows the color that applies when the system-default
			// flag is on.
			fAppearanceColorListRGB[3] = page.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT).getRGB();
			fAppearanceColorListRGB[4] = page.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
			// Rows without a system-default key never use one.
			fAppearanceColorListSystem[0] = false;
			fAppearanceColorListSystem[1] = false;
			fAppearanceColorListSystem[2] = false;
			fAppearanceColorListSystem[3] = store.getDefaultBoolean(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT);
			fAppearanceColorListSystem[4] = store.getDefaultBoolean(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT);
			fAppearanceShowOverviewRuler.setSelection(store.getDefaultBoolean(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_OVERVIEW_RULER));
			fAppearanceShowLineNumbers.setSelection(store.getDefaultBoolean(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_LINE_NUMBER_RULER));
			fAppearanceHighlightCurrentLine.setSelection(store.getDefaultBoolean(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE));
			// Margin defaults
			fAppearanceShowPrintMargin.setSelection(store.getDefaultBoolean(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN));
			fAppearanceCustomCarets.setSelection(store.getDefaultBoolean(AbstractTextEditor.PREFERENCE_USE_CUSTOM_CARETS));
			fAppearanceWideCaret.setSelection(store.getDefaultBoolean(AbstractTextEditor.PREFERENCE_WIDE_CARET));
			fAppearanceTrimTrailingSpaces.setSelection(store.getDefaultBoolean(COBOLEditorPreferenceGeneralBlock.trimTrailingSpaces_Key));
			// Wide caret enablement is set by hand because the createDependency listener only
			// reacts to user clicks; SWT's setSelection sends no selection event.
			fAppearanceWideCaret.setEnabled(fAppearanceCustomCarets.getSelection());
			fPrintMarginColumn.setText(store.getDefaultString(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLUMN));
			// Keeps the margin field's enabled state consistent with the reset print margin box.
			determineTextBoxState();
			// Refreshes the color editor and system-default box for the selected row once pending
			// events have run. The dispose check covers a page closed in the meantime.
			fAppearanceColorList.getDisplay().asyncExec(new Runnable() {
			  		public void run() {
			  			if (fAppearanceColorList != null && !fAppearanceColorList.isDisposed()) {
							handleAppearanceColorListSelection();
						}
					}
	  		});
			
			// Unlike the other settings, the ruler default is written to the plugin store right
			// away, before OK.
			CBDTUiPlugin.getDefault().getPreferenceStore().setValue(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER, "true");  //$NON-NLS-1$
			horizontalRulerCheck.setSelection(true);
			
		}
		
		/**
		 * Must run after createBlock, which creates fFontEditor. It binds the editor to the page
		 * store and loads the stored font into it.
		 */
		public void initialize() {
			fFontEditor.setPreferenceStore(page.getPreferenceStore());
			fFontEditor.setPreferencePage(page);
			fFontEditor.load();
		}

		public Control createBlock(Composite parent) {
			/**
			 * Adding a New Preference option to show the Horizontal ruler in the editor.
			 */
			
			Composite composite = new Composite(parent, SWT.NONE);
			// Everything is laid out in a two-column grid, and most rows span both columns.
			composite.setFont(parent.getFont());
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			composite.setLayout(layout);
			// addTextFontEditor also assigns fFontEditor, which initialize, performOk,
			// performDefaults and dispose rely on.
			addTextFontEditor(composite, Messages.getString("label.TextFont"), JFaceResources.TEXT_FONT); //$NON-NLS-1$
			
			Label Spacerlabel = new Label(composite,SWT.LEFT);
			Spacerlabel.setFont(composite.getFont());
			GridData gd_spacerLabel= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd_spacerLabel.horizontalSpan = 2;
			// Gives a blank spacer half a text line high. If one character row is 15 pixels,
			// integer division gives a 7-pixel gap.
			gd_spacerLabel.heightHint = page.convertHeightInCharsToPixels(1) / 2;
			Spacerlabel.setLayoutData(gd_spacerLabel);
			
			
			// One-column holder for the horizontal ruler check box, spanning both columns of the
			// block grid.
			Composite checkAndLabelComposite = new Composite(composite, SWT.NONE);
			checkAndLabelComposite.setFont(composite.getFont());
			GridLayout grid = new GridLayout();
			grid.numColumns = 1;
			grid.horizontalSpacing = 0;
			grid.marginWidth = 0;
			grid.marginHeight = 0;
			grid.verticalSpacing = 5;
			checkAndLabelComposite.setLayout(grid);
			GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			checkAndLabelComposite.setLayoutData(gd);

			horizontalRulerCheck = new Button(checkAndLabelComposite, SWT.CHECK);
			horizontalRulerCheck.setFont(checkAndLabelComposite.getFont());
			horizontalRulerCheck.setText(Messages.getString("show.horizontalRuler"));  //$NON-NLS-1$
			gd = new GridData(GridData.FILL_HORIZONTAL);
			horizontalRulerCheck.setLayoutData(gd);
			// Only the exact string "true" checks the box; an empty or any other value leaves it
			// unchecked.
			if (CBDTUiPlugin.getDefault().getPreferenceStore().getString(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER).equals("true"))  //$NON-NLS-1$
			{
				horizontalRulerCheck.setSelection(true);
			}
			else
			{
				horizontalRulerCheck.setSelection(false);
			}
			
			
			// Colors
			fAppearanceColorListRGB = new RGB[fAppearanceColorListModel.length];
			// Both arrays are sized from the model's five rows and indexed in model order.
			fAppearanceColorListSystem= new boolean[fAppearanceColorListModel.length];
			IPreferenceStore store = page.getPreferenceStore();
			// Fills the working copy of each color from the store. The color editor changes this
			// copy, and nothing is written back until performOk.
			fAppearanceColorListRGB[0] = PreferenceConverter.getColor(store, "lineNumberColor"); //$NON-NLS-1$
			fAppearanceColorListRGB[1] = PreferenceConverter.getColor(store, AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE_COLOR);
			fAppearanceColorListRGB[2] = PreferenceConverter.getColor(store, AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLOR);
			fAppearanceColorListRGB[3] = PreferenceConverter.getColor(store, AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND);
			fAppearanceColorListRGB[4] = PreferenceConverter.getColor(store, AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND);
			fAppearanceColorListSystem[0] = false;
			fAppearanceColorListSystem[1] = false;
			fAppearanceColorListSystem[2] = false;
			fAppearanceColorListSystem[3] = store.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT);
			fAppearanceColorListSystem[4] = store.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT);
			
			// When a selection row uses its system default, the working RGB shows the current
			// system color instead of the stored one.
			if (fAppearanceColorListSystem[3])
				fAppearanceColorListRGB[3] = page.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT).getRGB();
			if (fAppearanceColorListSystem[4])
				fAppearanceColorListRGB[4] = page.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
			
			//Spacer label
			Spacerlabel = new Label(composite,SWT.LEFT);
			Spacerlabel.setFont(composite.getFont());
			 gd_spacerLabel= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd_spacerLabel.horizontalSpan = 2;
			gd_spacerLabel.heightHint = page.convertHeightInCharsToPixels(1) / 2;
			Spacerlabel.setLayoutData(gd_spacerLabel);
			
				// print margin
			fAppearanceShowPrintMargin = addCheckBox(composite, Messages.getString("EditorPreferencePage.showPrintMargin"),
					AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN, 0); //$NON-NLS-1$
			
			Composite subcomposite = new Composite(composite, SWT.NONE);
			subcomposite.setFont(composite.getFont());
			GridLayout Sublayout = new GridLayout();
			Sublayout.numColumns = 2;
			Sublayout.marginHeight = 0;
			Sublayout.marginWidth = 0;
			subcomposite.setLayout(Sublayout);
			gd = new GridData();
			subcomposite.setLayoutData(gd);
			// The label is indented 15 pixels, and the text is limited to 200 characters and
			// starts with the stored margin string.
			fPrintMarginColumn = addTextField(subcomposite, Messages.getString("EditorPreferencePage.printMarginColumn"), //$NON-NLS-1$
					   AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLUMN, 200, 15,new String[]{Messages.getString("EditorPreferencePage.empty_input_print_margin"), //$NON-NLS-1$
					 Messages.getString("AntEditorPreferencePage.invalid_input_print_margin")}); //$NON-NLS-1$
			// The margin field starts disabled when the stored print margin flag is off.
			determineTextBoxState();
			
			// Every edit revalidates the whole margin string and marks the page valid or invalid.
			// validateInput also shows or clears the error message.
			fPrintMarginColumn.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					boolean valid=validateInput();
					page.setValid(valid);

				}
			});
				
			// Toggling the print margin box enables or disables the column field.
			fAppearanceShowPrintMargin.addSelectionListener( new SelectionListener(){
				public void widgetSelected(SelectionEvent e) {
					determineTextBoxState();
				}	
				public void widgetDefaultSelected(SelectionEvent e) {}
				});
			
			// OverviewRuler
			fAppearanceShowOverviewRuler = addCheckBox(composite, Messages.getString("EditorPreferencePage.showOverviewRuler"),
					AbstractDecoratedTextEditorPreferenceConstants.EDITOR_OVERVIEW_RULER, 0); //$NON-NLS-1$

			// LineNumber
			fAppearanceShowLineNumbers = addCheckBox(composite, Messages.getString("EditorPreferencePage.showLineNumbers"),
					AbstractDecoratedTextEditorPreferenceConstants.EDITOR_LINE_NUMBER_RULER, 0); //$NON-NLS-1$

			// Highlight Current Line
			fAppearanceHighlightCurrentLine = addCheckBox(composite, Messages.getString("EditorPreferencePage.highlightCurrentLine"),
					AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE, 0); //$NON-NLS-1$

			// Custom Carets
			fAppearanceCustomCarets = addCheckBox(composite, Messages.getString("EditorPreferencePage.accessibility.disableCustomCarets"), //$NON-NLS-1$
					AbstractTextEditor.PREFERENCE_USE_CUSTOM_CARETS, 0);

			// Wide Carets
			fAppearanceWideCaret = addCheckBox(composite, Messages.getString("EditorPreferencePage.accessibility.wideCaret"), //$NON-NLS-1$
					AbstractTextEditor.PREFERENCE_WIDE_CARET, 0);
			
			// The wide caret box starts enabled according to the stored custom caret flag, then
			// follows the custom caret box whenever the user toggles it.
			createDependency(fAppearanceCustomCarets, AbstractTextEditor.PREFERENCE_USE_CUSTOM_CARETS, fAppearanceWideCaret);
			
			 // Trim trailing spaces
			 fAppearanceTrimTrailingSpaces = addCheckBox(composite,
			 Messages.getString("EditorPreferencePage.trimTrailingSpaces"),  //$NON-NLS-1$
			 COBOLEditorPreferenceGeneralBlock.trimTrailingSpaces_Key, 0);
			 
			 
			
			
			// Visual Presentation section
			Label colorSpacerlabel = new Label(composite,SWT.LEFT);
			colorSpacerlabel.setFont(composite.getFont());
			GridData colorspacerLabel= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			colorspacerLabel.horizontalSpan = 2;
			colorspacerLabel.heightHint = page.convertHeightInCharsToPixels(1) / 2;
			colorSpacerlabel.setLayoutData(colorspacerLabel);
			
			Label label = new Label(composite, SWT.LEFT);
			label.setFont(composite.getFont());
			label.setText(Messages.getString("EditorPreferencePage.appearanceOptions")); //$NON-NLS-1$
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 2;
			label.setLayoutData(gd);

			Composite appearanceComposite = new Composite(composite, SWT.NONE);
			appearanceComposite.setFont(composite.getFont());
			layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			appearanceComposite.setLayout(layout);
			// The color area spans both columns: the list sits on the left and the editing
			// controls on the right.
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL);
			gd.horizontalSpan = 2;
			appearanceComposite.setLayoutData(gd);

			fAppearanceColorList = new List(appearanceComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
			fAppearanceColorList.setFont(appearanceComposite.getFont());
			gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);
			// The list is about six text lines high and scrolls vertically beyond that.
			gd.heightHint = page.convertHeightInCharsToPixels(6);
			fAppearanceColorList.setLayoutData(gd);

			Composite stylesComposite = new Composite(appearanceComposite, SWT.NONE);
			stylesComposite.setFont(appearanceComposite.getFont());
			layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.numColumns = 2;
			stylesComposite.setLayout(layout);
			stylesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

			label = new Label(stylesComposite, SWT.LEFT );
			label.setFont(stylesComposite.getFont());
			label.setText(Messages.getString("EditorPreferencePage.6")); //$NON-NLS-1$
			gd = new GridData();
			gd.horizontalAlignment = GridData.BEGINNING;
			label.setLayoutData(gd);

			// ColorEditor supplies the button used to pick a color for the selected row.
			fAppearanceColorEditor = new ColorEditor(stylesComposite);
			Button foregroundColorButton = fAppearanceColorEditor.getButton();
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalAlignment = GridData.BEGINNING;
			foregroundColorButton.setLayoutData(gd);

			fAppearanceColorList.addSelectionListener(new org.eclipse.swt.events.SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {}

				public void widgetSelected(SelectionEvent e) {
					handleAppearanceColorListSelection();
				}
			});
			// The "use system default" check box stays hidden until a row with a system-default
			// key is selected.
			fAppearanceColorDefault = new Button(stylesComposite, SWT.CHECK);
			fAppearanceColorDefault.setFont(stylesComposite.getFont());
			fAppearanceColorDefault.setText(Messages.getString("EditorPreferencePage.0")); //$NON-NLS-1$
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalAlignment = GridData.BEGINNING;
			gd.horizontalSpan = 2;
			fAppearanceColorDefault.setLayoutData(gd);  
			fAppearanceColorDefault.setVisible(false);
			fAppearanceColorDefault.addSelectionListener(new org.eclipse.swt.events.SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// Turning the system default on disables the color button. The flag is
					// recorded only for rows whose model entry has a system-default key.
					boolean systemDefault = fAppearanceColorDefault.getSelection();
					fAppearanceColorEditor.getButton().setEnabled(!systemDefault);
					int i = fAppearanceColorList.getSelectionIndex();
					if (fAppearanceColorListModel[i][2] != null) {
						fAppearanceColorListSystem[i] = systemDefault;
					}
				}
				public void widgetDefaultSelected(SelectionEvent e) {}
			});
			
			

			foregroundColorButton.addSelectionListener(new org.eclipse.swt.events.SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {}

				public void widgetSelected(SelectionEvent e) {
					// Saves the color editor's value into the working array for the selected row;
					// nothing reaches the store until performOk.
					int i = fAppearanceColorList.getSelectionIndex();
					fAppearanceColorListRGB[i] = fAppearanceColorEditor.getColorValue();
				}
			});

			// Items are added in model order, so a list index is also an index into the model and
			// into both arrays.
			for (int i = 0; i < fAppearanceColorListModel.length; i++) {
				fAppearanceColorList.add(fAppearanceColorListModel[i][0]);
			}

			// Select the first color entry once the list is shown
			fAppearanceColorList.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// The dispose check covers the page closing before this deferred call runs.
					if (fAppearanceColorList != null && !fAppearanceColorList.isDisposed()) {
						fAppearanceColorList.select(0);
						handleAppearanceColorListSelection();
					}
				}
			});

			return composite;
		}
		
		
			/**
			 * Creates a dependency between the given master and slave control in the sense that
			 * the slave control's enablement depends on the master control's selection state.
			 * The dependency is not dynamically maintained but just set-up.
			 *
			 * @param master  the controlling button
			 * @param key     the key into the preferences to select the tracking behavior
			 * @param slave   the dependent button
			 */
			private void createDependency(final Button master, String key, final Control slave) {
				// Replaces the layout data the slave already had with a plain GridData indented 20
				// pixels, which shows it under its master.
				GridData gd= new GridData();
				gd.horizontalIndent= 20;
				slave.setLayoutData(gd);
				// Initial enablement comes from the stored value of key, not from the master's
				// current selection.
				slave.setEnabled(page.getPreferenceStore().getBoolean(key));
				master.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						slave.setEnabled(master.getSelection());
					}
					public void widgetDefaultSelected(SelectionEvent e) {}
				});
			}
			
			/**
			 * Syncs the editing controls with the selected row: the row's working RGB goes into
			 * the color editor, and the system-default box is shown only for rows with a
			 * system-default key. Selecting row 4 with its flag true checks the box and disables
			 * the color button. Selecting row 0 hides the box, unchecks it and enables the button.
			 */
			private void handleAppearanceColorListSelection() {
				int i = fAppearanceColorList.getSelectionIndex();
				RGB rgb = fAppearanceColorListRGB[i];
				fAppearanceColorEditor.setColorValue(rgb);
				if (fAppearanceColorListModel[i][2] == null) { // No system default available
					fAppearanceColorDefault.setSelection(false);
					fAppearanceColorDefault.setVisible(false);
					fAppearanceColorEditor.getButton().setEnabled(true);
				} else { // System color
					boolean systemDefault = fAppearanceColorListSystem[i];
					fAppearanceColorDefault.setSelection(systemDefault);
					fAppearanceColorDefault.setVisible(true);
					fAppearanceColorEditor.getButton().setEnabled(!systemDefault);
				}
			}
		
			
			  /**
			   * Creates a check box that spans both grid columns, indented by the given number of
			   * pixels and checked when the stored boolean for key is true.
			   */
			  protected Button addCheckBox(Composite parent, String label, String key, int indentation) {
				    Button checkBox = new Button(parent, SWT.CHECK);
				   checkBox.setFont(parent.getFont());
				    checkBox.setText(label);

				    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
				    gd.horizontalIndent = indentation;
				    gd.horizontalSpan = 2;
				    checkBox.setLayoutData(gd);

				    if (page.getPreferenceStore().getBoolean(key)) {
				      checkBox.setSelection(true);
				    } else {
				      checkBox.setSelection(false);
				    }
				    return checkBox;
				  }
			 /**
			  * Adds a label and a bordered text side by side in composite. The text takes the
			  * spare width, starts with the stored string for key and carries key as its widget
			  * data.
			  */
			 protected Text addTextField(Composite composite, String label, String key, int textLimit, int indentation, String[] message) {
				    GridData gd;

				    gd = new GridData();
				    gd.horizontalAlignment = GridData.FILL;
				    gd.grabExcessHorizontalSpace = false;
				    gd.horizontalIndent = indentation;

				    Label labelControl = new Label(composite, SWT.NONE);
				    labelControl.setFont(composite.getFont());
				    labelControl.setText(label);
				    labelControl.setLayoutData(gd);

				    Text textControl = new Text(composite, SWT.BORDER);
				    textControl.setFont(composite.getFont());
				    textControl.setText(page.getPreferenceStore().getString(key));
				    textControl.setData(key);
				    gd = new GridData();
				    gd.horizontalAlignment = GridData.FILL;
				    gd.grabExcessHorizontalSpace = true;
				    textControl.setLayoutData(gd);
				    textControl.setTextLimit(textLimit);
				    return textControl;
				  }
			
			/**
			 * Returns if the dependency link feature is enabled.
			 * @return boolean
			 */
			public static boolean isDependencyLink()
			{
				// initValues first turns an empty stored value into "true", so the dependency link
				// counts as enabled until it is saved as "false".
				initValues();
				if (CBDTUiPlugin.getDefault().getPreferenceStore().getString(COBOLEditorPreferenceGeneralBlock.LINK_DEPENDENCYVIEW).equals("true"))  //$NON-NLS-1$
				{
					return true;
				}
				return false;
			}
			
			/**
			 * Sets the dependency link feature enablement.
			 */
			public static void setDependencyLink(boolean link)
			{
				// Stored as the string "true" or "false", matching the string comparison in
				// isDependencyLink.
				initValues();
				CBDTUiPlugin.getDefault().getPreferenceStore().setValue(COBOLEditorPreferenceGeneralBlock.LINK_DEPENDENCYVIEW, link?"true":"false");  //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			/**
			 * Returns if the structure link feature is enabled.
			 * @return boolean
			 */
			public static boolean isStructureLink()
			{
				// Uses the same seeding as isDependencyLink, so the structure link is on until it
				// is set off.
				initValues();
				if (CBDTUiPlugin.getDefault().getPreferenceStore().getString(COBOLEditorPreferenceGeneralBlock.LINK_STRUCTUREVIEW).equals("true"))  //$NON-NLS-1$
				{
					return true;
				}
				return false;
			}
			
			/**
			 * Sets the structure link feature enablement.
			 */
			public static void setStructureLink(boolean link)
			{
				// Uses the same string encoding as setDependencyLink.
				initValues();
				CBDTUiPlugin.getDefault().getPreferenceStore().setValue(COBOLEditorPreferenceGeneralBlock.LINK_STRUCTUREVIEW, link?"true":"false");  //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			
			/**
			 * This method can be used  to find out if we need to show the horizontal ruler in the editor.
			 *  Provides the horizontal ruler show check box value that is stored in the eclipse preference store
			 *  	CBDTUiPlugin.getDefault().getPreferenceStore().getString(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER).
			 * @return true if the horizontal ruler is to be shown
			 */
			public static boolean isHorizontalRoulerShow()
			{
				// An empty ruler value is first set to "true", so the ruler is reported as shown
				// unless the key holds exactly "true"'s opposite, or any other text.
				initValues();
				if (CBDTUiPlugin.getDefault().getPreferenceStore().getString(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER).equals("true"))  //$NON-NLS-1$
				{
					return true;
				}
				return false;
			}
			
			
			/**
			 * For each of the three string flags, an empty stored value is replaced with "true"
			 * and any other value is left alone. This writes to the plugin store each time a
			 * static accessor finds an empty key.
			 */
			private static void initValues()
			{
				IPreferenceStore store = CBDTUiPlugin.getDefault().getPreferenceStore();
				if (store.getString(COBOLEditorPreferenceGeneralBlock.LINK_DEPENDENCYVIEW) == null ||(store.getString(COBOLEditorPreferenceGeneralBlock.LINK_DEPENDENCYVIEW) != null && store.getString(COBOLEditorPreferenceGeneralBlock.LINK_DEPENDENCYVIEW).length()==0) )
				{
					store.setValue(COBOLEditorPreferenceGeneralBlock.LINK_DEPENDENCYVIEW, "true");  //$NON-NLS-1$
				}
				if (store.getString(COBOLEditorPreferenceGeneralBlock.LINK_STRUCTUREVIEW) == null ||(store.getString(COBOLEditorPreferenceGeneralBlock.LINK_STRUCTUREVIEW) !=null && store.getString(COBOLEditorPreferenceGeneralBlock.LINK_STRUCTUREVIEW).length()==0))
				{
					store.setValue(COBOLEditorPreferenceGeneralBlock.LINK_STRUCTUREVIEW, "true");  //$NON-NLS-1$
				}
				if (store.getString(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER) == null ||(store.getString(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER)!=null && store.getString(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER).length()==0))
				{
					store.setValue(COBOLEditorPreferenceGeneralBlock.EDITOR_HORIZONTAL_RULER, "true");  //$NON-NLS-1$
				}
			}
			
		  /**
			   * Add a 'Text Font' field editor to page
			   * 
			   * @param parent
			   *            the composite on which the field is to be added
			   * @param label
			   * @param key
			   */
			  private void addTextFontEditor(Composite parent, String label, String key) {
			    // The font field editor gets its own three-column composite, spanning both block
			    // columns, so its label, preview and change button lay out apart from the block
			    // grid.
			    Composite fieldEditorParent = new Composite(parent, SWT.NONE);
			    fieldEditorParent.setFont(parent.getFont());

			    GridLayout parentGridLayout = new GridLayout();
			    parentGridLayout.numColumns = 3;

			    fieldEditorParent.setLayout(parentGridLayout);
			    fFontEditor = new WorkbenchChainedTextFontFieldEditor(key, label, fieldEditorParent);
			    fFontEditor.setChangeButtonText(Messages.getString("label.Change")); //$NON-NLS-1$

			    GridData gd = new GridData(GridData.FILL_HORIZONTAL);

			    gd.horizontalSpan = 2;
			    fieldEditorParent.setLayoutData(gd);
			  }
	/**
	 * Installs defaults for the settings this block adds. performDefaults and validateInput-facing
	 * fields read these, for example the margin column default "6,7,72,80" and the trim default
	 * "false".
	 */
	public static void initDefaults(IPreferenceStore store) {
		// Starts propagating the workbench text font into the store's TEXT_FONT key.
		WorkbenchChainedTextFontFieldEditor.startPropagate(store, JFaceResources.TEXT_FONT);
		store.setDefault(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_PRINT_MARGIN_COLUMN,COBOLEditorPreferenceGeneralBlock.DEFAULT_MARGIN_COLUMNS);
		store.setDefault(COBOLEditorPreferenceGeneralBlock.trimTrailingSpaces_Key, "false");  
	}
	
	  /**
	   * A null message clears the page error silently; any other message is shown and sounds a
	   * beep.
	   */
	  private void setErrorMessage(String errorMessage) {
		    page.setErrorMessage(errorMessage);
		    if (errorMessage != null) {
		      Display.getDefault().beep();
		    }
		  }
	  
	  /**
	   * Parses value as an int only to test it. A value too large for an int, such as
	   * "99999999999", also fails and sets the invalid input message.
	   */
	  private boolean isNumber(String value) throws NumberFormatException
	  {
			try 
			{
				Integer.parseInt(value);
			} catch (NumberFormatException e) 
			{
				setErrorMessage(Messages.getString("InvalidInput")); //$NON-NLS-1$
				return false;
			}
			return true;
		}
		
	    /**
	     * Checks if the input is empty or not a valid print margin value.
	     */
		
		
		public boolean validateInput() {
			
			// Accepts only comma-separated decimal columns that are each at most 80, and it stops
			// with a page error at the first failure. "6,7,72,80" passes every check, and "6,81"
			// fails the 80 limit with the MaxCol message. "6, 7" fails on the space, ",6" on the
			// first character, and "6,,7" on the double comma.
			boolean valid=true;
			String input=fPrintMarginColumn.getText();
			
			// Blank or all-space input is rejected before any character is indexed, so the charAt
			// calls below never see an empty string.
			if(input.trim().equals(""))  //$NON-NLS-1$
			{
				setErrorMessage(Messages.getString("InvalidInput")); //$NON-NLS-1$
				return false;
			}
			
			// The first and last characters must be digits, which also rules out a leading or
			// trailing comma and a leading minus sign.
			if(input.charAt(0)<'0' || input.charAt(0)>'9'	)
			{
				setErrorMessage(Messages.getString("InvalidInput")); //$NON-NLS-1$
				return false;
			}
			
			if(input.charAt(input.length()-1)<'0' || input.charAt(input.length()-1)>'9'	)
			{
				setErrorMessage(Messages.getString("InvalidInput")); //$NON-NLS-1$
				return false;
			}
			
			// Once spaces are rejected, the later trim calls change nothing, so parseInt sees the
			// same text that isNumber checked.
			if(input.contains(" "))  //$NON-NLS-1$
			{
				setErrorMessage(Messages.getString("InvalidInput")); //$NON-NLS-1$
				return false;
			}
			
			// Since both ends are digits and ",," is rejected, split yields no empty entries.
			if(input.contains(",,"))  //$NON-NLS-1$
			{
				setErrorMessage(Messages.getString("InvalidInput")); //$NON-NLS-1$
				return false;
			}
			
			// Always true at this point, because blank input has already returned.
			if(!input.trim().equals("")) //$NON-NLS-1$
				{
				String[] margins=input.split(","); //$NON-NLS-1$
				 for(int i=0;i<margins.length;i++)
				 {
					 // Each entry must parse as an int and be no more than 80. Zero passes: "0" is
					 // a digit, parses to 0 and is within the limit.
					 if(!isNumber(margins[i].trim())) //If any value in input string is not number
						 return false;
					 else
					 {
						 //Columns should not allow more than 80
						 if((Integer.parseInt(margins[i])>80))
						 {
							 setErrorMessage(Messages.getString("MaxCol")); //$NON-NLS-1$
							 return false;
						 }
						 
					 }
				 }
				}
			// Clears any earlier error message before reporting success.
			setErrorMessage(null);
			return valid;
			}
		
		
	/**
	 * Enables the margin column field only while the print margin box is checked.
	 */
	private void determineTextBoxState() {
			fPrintMarginColumn.setEnabled(fAppearanceShowPrintMargin.getSelection());
	}
	
	
}
