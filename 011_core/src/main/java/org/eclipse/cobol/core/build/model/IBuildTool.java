package org.eclipse.cobol.core.build.model;

import org.eclipse.core.resources.IProject;

/**
 * A tool that builds COBOL projects; it is set up for each new COBOL project.
 */
public interface IBuildTool {

	/**
	 * Binds the tool to the new project it is set up for.
	 */
	void setProject(IProject project);
}
