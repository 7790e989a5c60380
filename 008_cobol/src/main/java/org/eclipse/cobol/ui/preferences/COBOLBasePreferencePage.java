package org.eclipse.cobol.ui.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The root "COBOL" preference page; the COBOL pages are below it.
 */
public class COBOLBasePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The page holds no settings of its own, so it shows no Restore Defaults or Apply buttons.
	 */
	public COBOLBasePreferencePage() {
		noDefaultAndApplyButton();
		setDescription(Messages.getString("COBOLBasePreferencePage.description")); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		// An empty composite, so the page shows only its description.
		return new Composite(parent, SWT.NONE);
	}

	/**
	 * Sets the defaults of all COBOL preferences.
	 */
	public static void initDefaults(IPreferenceStore store) {
		// Every COBOL default is set through the editor page.
		COBOLEditorPreferencePage.initDefaults(store);
	}
}
