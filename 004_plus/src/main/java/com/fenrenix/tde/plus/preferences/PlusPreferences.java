/*
 * Defines the preference page for the Plus editor and stores each setting in the Plus plugin's
 * preference store under one of the key constants. The constructor binds the store, and
 * createFieldEditors builds one editor per setting, laid out in a grid. The three case-conversion
 * check boxes are shown disabled, so they cannot be toggled on this page. After each field change,
 * propertyChange reruns the page's validity check, and createControl attaches a help context once
 * the base class has built the page.
 */
package com.fenrenix.tde.plus.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.plus.PlusPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Plus editor preferences.
 * <ul>
 * <li>tab width</li>
 * <li>visible line ruler</li>
 * <li>indent between BEGIN and END</li>
 * <li>lower case non reserved words (disabled)</li>
 * <li>upper case reserved words (disabled)</li>
 * <li>upper case data attributes (disabled)</li>
 * </ul>
 */
public class PlusPreferences extends FieldEditorPreferencePage implements	IWorkbenchPreferencePage {

	public static final String P_PATH = "pathPreference";

	public static final String P_INDENT_BEGIN_END = "indent_between_begin_end";
	public static final String P_LOWERCASE_NONRESERVED = "lower_case_nonreserved_words";
	public static final String P_UPPERCASE_DATAATTRIBUTES = "upper_case_data_attributes";
	public static final String P_UPPERCASE_RESERVEDWORDS = "upper_case_reserved_words";
	
	public static final String P_INDENT_WIDTH = "tabWidth";
	public static final String P_LINENUMBERS = "lineNumberRuler";

	/**
	 * Create a default {@link PlusPreferences}
	 */
	public PlusPreferences() {
		// GRID makes the base class lay out each editor's label and control in aligned columns.
		super(GRID);
		OS2200CorePlugin.logger.debug("constructor");
		// Set in the constructor so the store is in place before createFieldEditors runs and each
		// editor loads its value from it.
		setPreferenceStore(PlusPlugin.getDefault().getPreferenceStore());
	}

	public void createFieldEditors() {
		OS2200CorePlugin.logger.debug("");

		BooleanFieldEditor temp = null;
		
		// The key P_INDENT_WIDTH holds "tabWidth", so the indent width shown here is saved under
		// the tab width key.
		IntegerFieldEditor tabWidth = new IntegerFieldEditor(P_INDENT_WIDTH, Messages.getString("Plus.editor.indentwidth"), getFieldEditorParent());
		// The editor divides by the tab width when it expands tabs on save.
		tabWidth.setValidRange(1, Integer.MAX_VALUE);
		addField(tabWidth);

		addField(new BooleanFieldEditor(P_LINENUMBERS,  Messages.getString("Plus.editor.showlinenumbers"), getFieldEditorParent()));

		addField(new BooleanFieldEditor(P_INDENT_BEGIN_END,  Messages.getString("Plus.editor.indentbeginend"), getFieldEditorParent()));

		temp = new BooleanFieldEditor(P_LOWERCASE_NONRESERVED,  Messages.getString("Plus.editor.lowercasenonreserved"), getFieldEditorParent());
		// A disabled editor is still added and still loads and stores its value, so this key keeps
		// whatever value the store already holds.
		temp.setEnabled(false, getFieldEditorParent());
		addField(temp);

		temp = new BooleanFieldEditor(P_UPPERCASE_RESERVEDWORDS,  Messages.getString("Plus.editor.uppercaseresrved"), getFieldEditorParent());
		temp.setEnabled(false, getFieldEditorParent());
		addField(temp);

		temp = new BooleanFieldEditor(P_UPPERCASE_DATAATTRIBUTES,  Messages.getString("Plus.editor.uppercasedataattributes"), getFieldEditorParent());
		temp.setEnabled(false, getFieldEditorParent());
		addField(temp);
		
	}

	public void init(IWorkbench workbench) {
		OS2200CorePlugin.logger.debug("");
	}

	public void propertyChange(PropertyChangeEvent event) {
		OS2200CorePlugin.logger.debug("");
		super.propertyChange(event);
		// checkState marks the page valid only if every field editor is valid, so a tab width of 0
		// turns the page invalid until it is corrected.
		checkState();
	}
	
    public void createControl(Composite parent) {
        super.createControl(parent);
        // getControl() returns the page control only after super.createControl has built it, so
        // the help context must be set after that call.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
    			"com.fenrenix.tde.ui.new_os2200_project_wizard_firstpage_context");
    }
}
