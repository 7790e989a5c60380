/*
 * Lets the user choose whether the COBOL debugger also shows values in hexadecimal and as
 * characters. The two booleans live in the debug UI plug-in's own preference store, which the
 * constructor sets. initDefaults gives both a default of false, and the field editors load from
 * and save to that store under the same keys.
 */
package org.eclipse.cobol.debug.ui.views;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * COBOL > Debug: whether the COBOL debugger shows values also in hexadecimal and as characters.
 */
public class COBOLDebugPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Whatever reads these preferences must use the same key strings, or it will only ever see the
	 * defaults.
	 */
	private static final String HEXADECIMAL = "org.eclipse.cobol.debug.ui.hexadecimal"; //$NON-NLS-1$
	private static final String ASCII = "org.eclipse.cobol.debug.ui.ascii"; //$NON-NLS-1$

	public COBOLDebugPreferencePage() {
		super(GRID);
		setPreferenceStore(COBOLDebugUIPlugin.getDefault().getPreferenceStore());
	}

	public static void initDefaults(IPreferenceStore store) {
		store.setDefault(HEXADECIMAL, false);
		store.setDefault(ASCII, false);
	}

	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(HEXADECIMAL, Messages.getString("COBOLDebugPreferencePage.hexadecimal"), getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor(ASCII, Messages.getString("COBOLDebugPreferencePage.ascii"), getFieldEditorParent())); //$NON-NLS-1$
	}

	/**
	 * Needs nothing from the workbench, because the store is already set in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}
}
