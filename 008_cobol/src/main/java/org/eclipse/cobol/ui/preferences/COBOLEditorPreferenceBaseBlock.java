package org.eclipse.cobol.ui.preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * One tab of the COBOL editor preference page.
 */
public abstract class COBOLEditorPreferenceBaseBlock {

	/**
	 * The page this block belongs to, set once by the constructor, for the subclasses to use.
	 */
	protected COBOLEditorPreferencePage page;

	public COBOLEditorPreferenceBaseBlock(COBOLEditorPreferencePage page) {
		this.page = page;
	}

	public abstract Control createBlock(Composite parent);

	/** Loads the stored values into the controls. */
	public abstract void initialize();

	public abstract void performDefaults();

	/** False to refuse OK. */
	public abstract boolean isPerformOk();

	/** Stores the values of the controls. */
	public abstract void performOk();

	public abstract void dispose();
}
