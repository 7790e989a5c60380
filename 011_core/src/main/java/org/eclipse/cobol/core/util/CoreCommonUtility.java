package org.eclipse.cobol.core.util;

/**
 * Holds the name of the COBOL project being created, for the wizards that fill it.
 */
public class CoreCommonUtility {

	/**
	 * One static value shared by all wizards; "" until set.
	 */
	private static String projectName = ""; //$NON-NLS-1$

	public static String getProjectName() {
		return projectName;
	}

	public static void setProjectName(String name) {
		projectName = name;
	}
}
