package org.eclipse.cobol.core.ui.wizards.common;

/**
 * Tells a code generator wizard the project it generates into.
 */
public interface IProjectInfo {

	String getProjectName();
}
