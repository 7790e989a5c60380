package org.eclipse.cobol.ui;

/**
 * Help context ids of the COBOL IDE.
 */
public interface ICOBOLHelpContextId {

	/**
	 * Must equal the plug-in id: a context id is resolved as the plug-in id plus the name after
	 * its last dot.
	 */
	String PREFIX = "org.eclipse.cobol.ui."; //$NON-NLS-1$

	String COBOL_TEMPLATE_VIEW = PREFIX + "template_view"; //$NON-NLS-1$

	String COBOL_TEMPLATE_PREF_PAGE_ADD = PREFIX + "template_pref_add"; //$NON-NLS-1$

	String COBOL_TEMPLATE_PREF_EDIT_CATEGORY = PREFIX + "template_pref_edit_category"; //$NON-NLS-1$

	String COBOL_TEMPLATE_PREF_EDIT_TEMPLATE = PREFIX + "template_pref_edit_template"; //$NON-NLS-1$

	String COBOL_GEN_PREF_PAGE = PREFIX + "general_pref_page"; //$NON-NLS-1$

	String COBOL_COLOR_PREF_PAGE = PREFIX + "color_pref_page"; //$NON-NLS-1$

	String COBOL_FORMAT_PREF_PAGE = PREFIX + "format_pref_page"; //$NON-NLS-1$

	String STANDARD_COBOL_SOURCE_CREATION = PREFIX + "standard_cobol_source_creation"; //$NON-NLS-1$
}
