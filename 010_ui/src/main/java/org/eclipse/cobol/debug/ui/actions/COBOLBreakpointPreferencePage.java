package org.eclipse.cobol.debug.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.debug.model.ICOBOLBreakpoint;
import org.eclipse.cobol.core.debug.model.ICOBOLHitCountBreakpoint;
import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The properties of a COBOL breakpoint: enabled, and its hit count. It edits the store of the
 * dialog that holds it (ENABLED, HIT_COUNT_ENABLED, HIT_COUNT), filled from the breakpoint.
 */
public class COBOLBreakpointPreferencePage extends FieldEditorPreferencePage {

	private final ICOBOLBreakpoint fBreakpoint;

	public COBOLBreakpointPreferencePage(ICOBOLBreakpoint breakpoint) {
		super(Messages.getString("COBOLBreakpointPreferencePage.title"), GRID); //$NON-NLS-1$
		fBreakpoint = breakpoint;
	}

	protected void createFieldEditors() {
		IPreferenceStore store = getPreferenceStore();
		try {
			// The breakpoint must also be an ICOBOLHitCountBreakpoint, or this cast throws.
			int hitCount = ((ICOBOLHitCountBreakpoint) fBreakpoint).getHitCount();
			// The store is filled before the field editors are added, so they load the
			// breakpoint's current values.
			store.setValue("ENABLED", fBreakpoint.isEnabled()); //$NON-NLS-1$
			// A hit count of 0 or less means the hit count is off.
			store.setValue("HIT_COUNT_ENABLED", hitCount > 0); //$NON-NLS-1$
			store.setValue("HIT_COUNT", hitCount); //$NON-NLS-1$
		} catch (CoreException e) {
			COBOLDebugUIPlugin.logError(e);
		}
		addField(new BooleanFieldEditor("ENABLED", Messages.getString("COBOLBreakpointPreferencePage.enabled"), getFieldEditorParent())); //$NON-NLS-1$ //$NON-NLS-2$
		addField(new BooleanFieldEditor("HIT_COUNT_ENABLED", Messages.getString("COBOLBreakpointPreferencePage.hitCountEnabled"), getFieldEditorParent())); //$NON-NLS-1$ //$NON-NLS-2$
		IntegerFieldEditor hitCount = new IntegerFieldEditor("HIT_COUNT", Messages.getString("COBOLBreakpointPreferencePage.hitCount"), getFieldEditorParent()); //$NON-NLS-1$ //$NON-NLS-2$
		// Negative counts are refused; 0 is accepted.
		hitCount.setValidRange(0, Integer.MAX_VALUE);
		addField(hitCount);
	}

	/** The dialog shows the page's title. */
	public void createControl(Composite parent) {
		super.createControl(parent);
		getContainer().updateTitle();
		getContainer().updateMessage();
	}
}
