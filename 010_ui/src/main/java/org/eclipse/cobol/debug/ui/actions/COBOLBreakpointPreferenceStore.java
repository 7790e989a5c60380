package org.eclipse.cobol.debug.ui.actions;

import org.eclipse.jface.preference.PreferenceStore;

/**
 * The values the breakpoint properties dialog edits, in memory: the dialog applies the changed
 * ones to the breakpoint.
 */
public class COBOLBreakpointPreferenceStore extends PreferenceStore {
}
