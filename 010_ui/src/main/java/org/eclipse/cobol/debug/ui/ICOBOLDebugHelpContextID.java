package org.eclipse.cobol.debug.ui;

/**
 * Interface defining the help context id's for various COBOL dialogs
 * 
 * 
 */
public interface ICOBOLDebugHelpContextID {

	// Common prefix for all help documentation and help IDs
	public static final String PREFIX = COBOLDebugUIPlugin.getDefault()
			.getBundle().getSymbolicName()
			+ "."; //$NON-NLS-1$

	// Help id for eXdb Add watch dialog
	public static final String WATCH_DIALOG_CONTEXT_ID = PREFIX
			+ "cobolt_addwatch"; //$NON-NLS-1$

	// Help id for eXdb Hit Count dialog
	public static final String HITCOUNT_DIALOG_CONTEXT_ID = PREFIX
			+ "cobol_hitcount"; //$NON-NLS-1$

	// Help id for eXdb Breakpoint Properties dialog
	public static final String BREAKPOINT_PROPERTIES_DIALOG_CONTEXT_ID = PREFIX
			+ "cobol_breakpoint_properties"; //$NON-NLS-1$

	// Help id for COBOL Lunch configuration main tab
	public final static String LAUNCH_MAINTAB_CONTEXT_ID = PREFIX
			+ "cobol_main_tab"; //$NON-NLS-1$

	// Help id for COBOL source tab
	public final static String LAUNCH_SOURCELOOKUP_BLOCK_CONTEXT_ID = PREFIX
			+ "cobol_source_tab"; //$NON-NLS-1$

	// Help id for Target selection dialog
	public final static String COBOL_TARGET_SELECTION_DIALOG = PREFIX
			+ "cobol_target_selection"; //$NON-NLS-1$

	// Help id for Project selection dialog
	public final static String COBOL_PROJECT_SELECTION_DIALOG = PREFIX
			+ "cobol_project_selection"; //$NON-NLS-1$
}
