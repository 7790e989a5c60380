/*
 * Builds the Reference Format tab of the COBOL editor preference page and moves its values to and
 * from the page's preference store. createBlock lays out the format radio buttons, the reserved
 * word set combo, the column tab stop text and the AutoTag controls, and registers every Text
 * control in fTextControls with its preference key as widget data. initialize, performDefaults and
 * performOk then walk that list and the radio buttons by key, so createBlock must run before any
 * of them. validateInput checks the tab stop list on each edit and blocks the page until the list
 * is valid. performOk also pushes the chosen reserved word set into the COBOL language model.
 */
package org.eclipse.cobol.ui.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.core.common.ICOBOLLanguageModel;
import org.eclipse.cobol.ui.common.COBOLLanguageModel;
import org.eclipse.cobol.ui.common.IReferenceFormatConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Class that displays the reference format settings page.
 * It is used in the COBOL editor preference page.
 */

public class COBOLEditorPreferenceFormatBlock extends COBOLEditorPreferenceBaseBlock {

	public static final String TAG_73_80 = "Tag-73-80"; //$NON-NLS-1$
	
	public static final String TAG_1_6 = "Tag-1-6"; //$NON-NLS-1$
	
	/**
	 * Key of the boolean "Default to Auto Tagging" setting, also set as the data of its check box
	 * so performOk can store it by that data.
	 */
	public static final String TagAutoDefault = "AutoTagDefault"; //$NON-NLS-1$
	
	/**
	 * Default set only in initDefaults from the message bundle; no control in this tab edits it.
	 */
	public static final String INITIAL_VALUE_KEY = "Initial Value"; //$NON-NLS-1$

	public static final String INCREMENTAL_VALUE_KEY = "Incremental Value"; //$NON-NLS-1$
		
	/**
	 * Holds the data string of the selected format radio button.
	 */
	public static final String REFERENCE_FORMAT = "Reference Format"; //$NON-NLS-1$
	
	/**
	 * Holds the name of the reserved word set chosen in the combo; its default is empty, which
	 * makes performDefaults select the first entry.
	 */
	public static final String RESERVED_WORD = "Reserved Word"; //$NON-NLS-1$
	
	/**
	 * Written as MIN_TAB_WIDTH by performOk whenever the column tab stop list is stored, so the
	 * user never edits it here.
	 */
	public static final String TABWIDTH_VALUE_KEY = "Tab Width"; //$NON-NLS-1$
	
	public static final String USE_SPACES_FOR_TABS = "Use Spaces for TABS"; //$NON-NLS-1$
	
	/**
	 * Both a default for the plain tab width and the initial text of the column tab stop field
	 * before initialize replaces it from the store.
	 */
	private static final String MIN_TAB_WIDTH = "4"; //$NON-NLS-1$
	
	private static final String MAX_TAB_WIDTH = "8"; //$NON-NLS-1$
	
	private Combo fReseredWord;
	
	private static final int TEXT_WIDTH = 40;
	
	/**
	 * Text controls tagged with their preference key as data; each one is loaded, reset and stored
	 * by key in the loops of initialize, performDefaults and performOk.
	 */
	private ArrayList fTextControls = new ArrayList();
	
	private Button fUseSpaces;
		
	private Text fcolumnTabWidth;
	
	public static final String COLUMN_TABWIDTH_VALUE_KEY = "Column Tab Width"; //$NON-NLS-1$
	
	/**
	 * Default comma separated, ascending list of tab stop columns, which passes validateInput.
	 */
	private static final String DEFAULT_TAB_WIDTH = "7,8,12,16,20,73"; //$NON-NLS-1$

	/**
	 * Text for the tag in columns 1-6; its emptiness decides whether defaultToAutoTag can be
	 * checked.
	 */
	private Text tag16;

	private Button defaultToAutoTag;

	/** The FIXED, FREE and VARIABLE radio buttons, each with its format as data. */
	private Button[] fFormatButtons;
	
	/**
	 * This class provides the preferences settings for Reference format
	 * @param page The PreferencePage from which this class is called.
	 */
	public COBOLEditorPreferenceFormatBlock(COBOLEditorPreferencePage page) {
		super(page);
	}
	
	/**
	 * Creates the controls of the reference format tab.
	 */
	public Control createBlock(Composite parent) {
		
		Composite container= new Composite(parent, SWT.NULL);
		container.setFont(parent.getFont());
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		
		GridLayout layout1 = new GridLayout();
		layout1.makeColumnsEqualWidth = true;
		layout1.numColumns = 1;
		
		GridData gd;
		Label label;
		gd = new GridData(GridData.FILL_HORIZONTAL);

	    Composite line2;
	    line2 = new Composite(container, SWT.NULL);
	    line2.setFont(container.getFont());
	    layout1 = new GridLayout();
	    layout1.makeColumnsEqualWidth = true;
	    layout1.numColumns = 3;
	    layout1.marginHeight = 0;
	    layout1.marginWidth = 0;
	    line2.setLayout(layout1);
	    line2.setLayoutData(new GridData());
	    // Each radio button carries its format constant as data, which selectFormat and performOk
	    // compare with and store.
	    fFormatButtons = new Button[] { addFormatButton(line2, IReferenceFormatConstants.FIXED_FORMAT),
	    		addFormatButton(line2, IReferenceFormatConstants.FREE_FORMAT),
	    		addFormatButton(line2, IReferenceFormatConstants.VARIABLE_FORMAT) };

	    // Empty label half a line high, used only as vertical spacing between rows.
	    label= new Label(container, SWT.LEFT );
	    label.setFont(container.getFont());
		gd= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.heightHint= page.convertHeightInCharsToPixels(1)/2;
		label.setLayoutData(gd);

	    Composite line3;
	    line3 = new Composite(container, SWT.NULL);
	    line3.setFont(container.getFont());
	    layout1 = new GridLayout();
	    layout1.numColumns = 2;
	    layout1.marginHeight = 0;
	    layout1.marginWidth = 0;
	    line3.setLayout(layout1);
	    line3.setLayoutData(new GridData());

	    label= new Label(line3, SWT.LEFT );
	    label.setFont(line3.getFont());
		label.setText(Messages.getString("labelForReservedWord"));
		gd = new GridData();
		label.setLayoutData(gd);
		
		String[] reservedSet = null;
		String currentSet = null;
		
		// The reserved set names and the current set come from the default contributor's language
		// model when there is one, else from a new local COBOLLanguageModel.
		ICOBOLContributor contributor = CorePlugin.getDefault().getDefaultCOBOLContributor();
		if (contributor != null) {
			ICOBOLLanguageModel lang = contributor.getCOBOLLanguageModel();
			reservedSet = lang.getReservedSets();
			currentSet = lang.getCurrentReservedSet();
		} else {
			COBOLLanguageModel lang = new COBOLLanguageModel();
			reservedSet = lang.getReservedSets();
			currentSet = lang.getCurrentReservedSet();
		}
		
		int length = 0;
		
		// Finds the longest set name to size the combo; with no sets, length stays 0.
		for (int i=0; i < reservedSet.length; i++) {
			if (length < reservedSet[i].length()) {
				length = reservedSet[i].length();
			}
		}
		
		fReseredWord= new Combo(line3, SWT.READ_ONLY | SWT.DROP_DOWN);
		fReseredWord.setFont(line3.getFont());
		gd= new GridData();
		gd.grabExcessHorizontalSpace= true;
		// Width is the longest name plus 2 characters, times 3/2, plus one line height in pixels;
		// e.g. 12 characters at 7 pixels gives 84 * 3 / 2 = 126, plus the line height.
		gd.widthHint= page.convertWidthInCharsToPixels(length+2) * 3/2 + page.convertHeightInCharsToPixels(1);
		fReseredWord.setLayoutData(gd);
		// Items keep the order of reservedSet, so an item index equals the array index that
		// performDefaults later selects by.
		for (int i=0; i < reservedSet.length; i++) {
			fReseredWord.add(reservedSet[i]);
			if(reservedSet[i].equals(currentSet)) {
				fReseredWord.select(i); 
			}
		}
		
		label= new Label(container, SWT.LEFT );
	    label.setFont(container.getFont());
		gd= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.heightHint= page.convertHeightInCharsToPixels(1)/2;
		label.setLayoutData(gd);
		
		GridLayout layout2 = new GridLayout();
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		
		Composite line4;
	    line4 = new Composite(container, SWT.NULL);
	    line4.setFont(container.getFont());
	    layout1 = new GridLayout();
	    layout1.makeColumnsEqualWidth = true;
	    layout1.numColumns = 2;
	    layout1.marginHeight = 0;
	    layout1.marginWidth = 0;
	    line4.setLayout(layout1);
	    line4.setLayoutData(new GridData());

	    label= new Label(container, SWT.LEFT );
	    label.setFont(container.getFont());
		gd= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.heightHint= page.convertHeightInCharsToPixels(1)/2;
		label.setLayoutData(gd);
		
	    Group gp = new Group(container, SWT.NONE);
	    gp.setFont(container.getFont());
	    gp.setText(Messages.getString("labelForTabWidth"));
	    layout1 = new GridLayout();
	    layout1.makeColumnsEqualWidth = true;
	    layout1.numColumns = 1;	    
	    gp.setLayout(layout1);
	    gp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
		
		Composite line;
		line = new Composite(gp, SWT.NULL);
		line.setFont(gp.getFont());

		layout1 = new GridLayout();
		layout1.makeColumnsEqualWidth = true;
		layout1.numColumns = 3;
		layout1.marginHeight = 0;
		layout1.marginWidth = 0;
		line.setLayout(layout1);
		line.setLayoutData(new GridData());
		
		fcolumnTabWidth =  addTabWidthTextControl(line, Messages.getString("LabelForTabWidthValue"), COLUMN_TABWIDTH_VALUE_KEY); //$NON-NLS-1$
		
		// Every edit of the tab stop list is validated, and page.setValid makes the page refuse to
		// finish while it fails.
		fcolumnTabWidth.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				boolean valid = validateInput(fcolumnTabWidth);
				page.setValid(valid);
				
				//Re-validating it again to dynamically feedback.
				if (valid) {
					// Clears an error left by an earlier invalid edit; setErrorMessage also moves
					// focus back to this field.
					setErrorMessage(null);
				}
			};
		});
		
		Group autoTagGroup = new Group(container, SWT.NONE);
		autoTagGroup.setFont(container.getFont());
		autoTagGroup.setText("Settings for AutoTag"); //$NON-NLS-1$
		layout1 = new GridLayout();
	    layout1.makeColumnsEqualWidth = true;
	    layout1.numColumns = 2;	    
	    autoTagGroup.setLayout(layout1);
	    autoTagGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		tag16 = addTextControl(makeGroup(autoTagGroup), "Tag in Columns &1-6" , TAG_1_6); //$NON-NLS-1$
		Composite line0 = makeGroup(autoTagGroup);
		layout1 = new GridLayout();
	    layout1.makeColumnsEqualWidth = true;
	    layout1.numColumns = 1;
	    
		defaultToAutoTag = new Button(line0, SWT.CHECK);
		defaultToAutoTag.setData(TagAutoDefault);
		defaultToAutoTag.setText("Default to Auto Tagging"); //$NON-NLS-1$
		IPreferenceStore store = page.getPreferenceStore();
		// parseBoolean yields false for a missing or empty stored value, so the box starts
		// unchecked.
		boolean autoTagDefaultValue = Boolean.parseBoolean(store.getString(TagAutoDefault));
		defaultToAutoTag.setSelection(autoTagDefaultValue);
		
		tag16.setTextLimit(IReferenceFormatConstants.NUMBER_LENGTH);
		// Auto tagging as a default needs a tag, so with an empty tag the box is cleared and
		// disabled.
		if (tag16.getText().trim().length() == 0) {
			defaultToAutoTag.setSelection(false);
			defaultToAutoTag.setEnabled(false);
		}
		
		tag16.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Upper-cases typed or pasted text before it enters the field, so the tag is
				// always stored in capitals.
				e.text = e.text.toUpperCase();				
			};
		});
		
		tag16.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Keeps the check box in step with the tag: emptying the tag clears and disables
				// it, any text re-enables it without checking it.
				if (tag16.getText().trim().length() == 0) {
					defaultToAutoTag.setSelection(false);
					defaultToAutoTag.setEnabled(false);
				} 
				else {
					defaultToAutoTag.setEnabled(true);
				}
			};
		});
		
		return container;
	}
	
	/**
	 * The label text is looked up under "referenceFormat." plus the format, and the format itself
	 * is kept as button data.
	 */
	private Button addFormatButton(Composite parent, String format) {
		Button button = new Button(parent, SWT.RADIO);
		button.setFont(parent.getFont());
		button.setText(Messages.getString("referenceFormat." + format)); //$NON-NLS-1$
		button.setData(format);
		return button;
	}

	/**
	 * Selects the radio button of the format.
	 */
	private void selectFormat(String format) {
		// Selects only the button whose data equals format; a format matching no button leaves all
		// three unselected.
		for (int i = 0; i < fFormatButtons.length; i++)
			fFormatButtons[i].setSelection(fFormatButtons[i].getData().equals(format));
	}

	/**
	 * One-column full-width row used to stack the AutoTag controls inside their group.
	 */
	Composite makeGroup(Composite parent) {
		Composite line = new Composite(parent, SWT.NULL);
		line.setFont(parent.getFont());

		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		line.setLayout(layout);
		line.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return line;
	}
	
	/**
	 * Checks that the text holds a comma separated, ascending list of
	 * column numbers not greater than 80, and shows an error message otherwise.
	 */
	public boolean validateInput(Text fValue) {
		
		String value = fValue.getText();
		// Rejects empty text, a first or last character that is not a digit ('/' and ':' bound
		// '0'..'9'), any space and empty items from ",,"; e.g. "7,8," fails because it ends with a
		// comma.
		if (value.trim().equals("") || value.charAt(0)  <= '/' || value.charAt(0) >= ':' || value.charAt(value.length()-1)  <= '/' || value.charAt(value.length()-1) >= ':' || value.contains(" ") || value.contains(",,")) { //$NON-NLS-1$ //$NON-NLS-2$
			setErrorMessage(Messages.getString("TabWidthInvalidInut")); //$NON-NLS-1$
			return false;
		}
		
		if (!(value.trim()).equals("")) { //$NON-NLS-1$
			String[] lengthArray= new String[value.length()];
			// Splitting on commas gives the column items; thanks to the checks above none is
			// empty, but an item such as "a" in "7,a,8" can still be non-numeric.
			lengthArray=value.split(","); //$NON-NLS-1$
			
			for(int i=0;i<lengthArray.length;i++) {
				// isNumber already shows the invalid-input message before this returns false.
				if(isNumber(lengthArray[i].trim()) == false) {
					return false;
				}
				
				// A column beyond 80 is rejected; e.g. "7,8,90" fails on its third item.
				if (Integer.parseInt(lengthArray[i]) > 80) {
					setErrorMessage(Messages.getString("MaximumTabWidth")); //$NON-NLS-1$
					return false;
				}
				
				// Each column must be strictly greater than the one before; e.g. "7,12,8" fails at
				// 8 and "7,7" fails at the second 7.
				if ((i > 0) && (Integer.parseInt(lengthArray[i]) <= Integer.parseInt(lengthArray[i-1]))) {
					setErrorMessage(Messages.getString("TabWidthAscend")); //$NON-NLS-1$
					return false;
				}
			}
		} else {
			setErrorMessage(null);
		}
		return true;
	}
	
	/**
	 * This private method adds the Text controls to the reference page.
	 * @param parent, the parent container, 
	 * 		  labelText, the label to be added
	 * 		  key, the key for storing the value in Preference store
	 */
	
	private Text addTextControl(Composite parent, String label_name, String key) {

		// Builds a label and a narrow bordered text pre-filled from the store under key, with the
		// key kept as data so the shared loops can load and save it.
		GridData gd;
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		
		Label label= new Label(parent, SWT.NONE);
		label.setFont(parent.getFont());
		label.setText(label_name);
		label.setLayoutData(gd);

		Text text= new Text(parent, SWT.BORDER);
		text.setFont(parent.getFont());

		text.setText(page.getPreferenceStore().getString(key));
		text.setData(key);

		gd= new GridData();
		gd.widthHint= TEXT_WIDTH;
		
		text.setLayoutData(gd);
		
		// Limits the tag text to IReferenceFormatConstants.NUMBER_LENGTH characters.
		text.setTextLimit(IReferenceFormatConstants.NUMBER_LENGTH);
		
		fTextControls.add(text);
		return text;
	}
	
	/**
	 * Unlike addTextControl, the text starts at MIN_TAB_WIDTH rather than the stored value, fills
	 * the row width and accepts up to 200 characters for a long list.
	 */
	private Text addTabWidthTextControl(Composite parent, String label_name, String key) {

		GridData gd;
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = false;
		
		Label label= new Label(parent, SWT.NONE);
		label.setFont(parent.getFont());
		label.setText(label_name);
		label.setLayoutData(gd);

		Text text= new Text(parent, SWT.BORDER);
		text.setFont(parent.getFont());

		text.setText(MIN_TAB_WIDTH);
		text.setData(key);

		gd= new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		
		text.setLayoutData(gd);

		text.setTextLimit(200);
		
		fTextControls.add(text);
		return text;
	}
	
	/**
	 * Loads the text controls from the preference store.
	 */
	public void initialize(){

		// Each text is reloaded from the store by the key held in its data, and the radio button
		// of the stored format is selected.
		IPreferenceStore prefStore = page.getPreferenceStore();

		int nControls= fTextControls.size();
		for (int i= 0; i < nControls; i++) {
			Text curr= (Text) fTextControls.get(i);
			curr.setText(prefStore.getString((String)curr.getData()));
		}
		selectFormat(prefStore.getString(REFERENCE_FORMAT));
	}
	
	/**
	 * Restores the default values of the text controls and the reserved word set.
	 */
	public void performDefaults(){
		// Text controls and the format go back to store defaults; the combo is set from the
		// currently stored reserved set name, not from a default.
		IPreferenceStore prefStore = page.getPreferenceStore();

		int nControls= fTextControls.size();
		for (int i= 0; i < nControls; i++) {
			Text curr= (Text) fTextControls.get(i);
			curr.setText(prefStore.getDefaultString((String)curr.getData()));
		}
		selectFormat(prefStore.getDefaultString(REFERENCE_FORMAT));
		
		// Reset contribution model
		String reservedSet = prefStore.getString(RESERVED_WORD);
		// With a stored name the matching combo entry is selected and the method returns; a name
		// not in the list leaves the combo unchanged, and an empty name selects the first entry.
		if(reservedSet != null && reservedSet.length() > 0){
			ICOBOLContributor contributor = CorePlugin.getDefault().getDefaultCOBOLContributor();
			String[] reservedList = null;
			if (contributor != null) {
				ICOBOLLanguageModel lang = contributor.getCOBOLLanguageModel();
				reservedList = lang.getReservedSets();
			} else {
				COBOLLanguageModel lang = new COBOLLanguageModel();
				reservedList = lang.getReservedSets();	
			}
			
			for (int index = 0; index < reservedList.length; index++) {
				if(reservedList[index].equals(reservedSet)) {
					fReseredWord.select(index); 
					return;
				}
			}
		} else {
			fReseredWord.select(0);
		}
	}
	/**
	 * @param txt
	 * @return true is numeric.
	 * @throws NumberFormatException
	 */
	private boolean isNumber(String txt) throws NumberFormatException {
		// Parsing is the test; a failure shows the invalid-input message and returns false instead
		// of passing the exception on.
		try {
			Integer.parseInt(txt);
			return true;
		} catch (NumberFormatException e) {
			setErrorMessage(Messages.getString("TabWidthInvalidInut")); //$NON-NLS-1$
			return false;
		}
	}
	
	/**
	 * Every error message also moves focus to the tab stop field and beeps; clearing with null
	 * only moves focus and clears the page message.
	 */
	private void setErrorMessage(String errorMessage)
	{
		fcolumnTabWidth.setFocus();
		page.setErrorMessage(errorMessage);
		if (errorMessage != null)
			Display.getDefault().beep();
	}
	
	/**
	 * This tab never vetoes OK; invalid tab stops are held back by page.setValid in the modify
	 * listener instead.
	 */
	public boolean isPerformOk(){
		return true;
	}
	
	/**
	 * Stores the values of the controls in the preference store.
	 */
	public void performOk(){
		
		IPreferenceStore prefStore = page.getPreferenceStore();
		
		/* Column based tab widths */	
		int nControls= fTextControls.size();
		for (int i= 0; i < nControls; i++) {
			Text curr= (Text) fTextControls.get(i);
			String tabWidthKey = (String)curr.getData();
			if (tabWidthKey.equals(COLUMN_TABWIDTH_VALUE_KEY)) {
				// The column tab stop list is stored as typed, and the plain tab width is set to
				// MIN_TAB_WIDTH at the same time.
				prefStore.setValue(COLUMN_TABWIDTH_VALUE_KEY, curr.getText());
				prefStore.setValue(TABWIDTH_VALUE_KEY, MIN_TAB_WIDTH);
			} else {
			prefStore.setValue( (String)curr.getData(),curr.getText());
			}
			
		}
		
		// Stores the data of the selected radio button; with none selected REFERENCE_FORMAT keeps
		// its old value.
		for (int i = 0; i < fFormatButtons.length; i++) {
			if (fFormatButtons[i].getSelection())
				prefStore.setValue(REFERENCE_FORMAT, (String) fFormatButtons[i].getData());
		}
		
		prefStore.setValue((String)tag16.getData(), tag16.getText());
		// An empty tag cannot default to auto tagging, so the box is cleared before its state is
		// stored as a boolean.
		if (tag16.getText().trim().length() == 0) {
			defaultToAutoTag.setSelection(false);
		}
		prefStore.setValue((String)defaultToAutoTag.getData(), defaultToAutoTag.getSelection());
		
		// A combo with no selection, possible when no entry matched the current set, leaves the
		// language model and RESERVED_WORD unchanged.
		if(fReseredWord.getSelectionIndex() >= 0) {
			
			String name = fReseredWord.getItem(fReseredWord.getSelectionIndex());
			// The chosen set goes to the default contributor's language model, or else to a new
			// local COBOLLanguageModel, and is then stored by name.
			ICOBOLContributor contributor = CorePlugin.getDefault().getDefaultCOBOLContributor();
			if (contributor != null) {
				contributor.getCOBOLLanguageModel().setReservedSet(name);
			} else {
				COBOLLanguageModel lang = new COBOLLanguageModel();
				lang.setReservedSet(name);				
			}
				
			
			prefStore.setValue(RESERVED_WORD, name);
		}
	}

	public void dispose() {
	}
	
	/**
	 * Sets the default column format to be used for a COBOL program
	 * @param store Preferences for the feature in the page.
	 */
	public static void initDefaults(IPreferenceStore store) {
		// The format, initial value and incremental value defaults come from the message bundle;
		// the rest are the constants of this class.
		store.setDefault(REFERENCE_FORMAT, Messages.getString("InitialReferenceFormat")); //$NON-NLS-1$
		store.setDefault(INITIAL_VALUE_KEY, Messages.getString("InitialValue")); //$NON-NLS-1$
		store.setDefault(INCREMENTAL_VALUE_KEY, Messages.getString("IncrementalValue")); //$NON-NLS-1$
		store.setDefault(RESERVED_WORD, ""); //$NON-NLS-1$
		store.setDefault(TABWIDTH_VALUE_KEY, MIN_TAB_WIDTH);
		store.setDefault(COLUMN_TABWIDTH_VALUE_KEY, DEFAULT_TAB_WIDTH);
		store.setDefault(USE_SPACES_FOR_TABS, "TRUE"); //$NON-NLS-1$
	}


}
