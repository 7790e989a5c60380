package org.eclipse.cobol.core.ui.projectmanagement;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature of COBOL projects (id org.eclipse.cobol.core.COBOLNature). The COBOL views show the
 * projects that have it.
 */
public class COBOLProjectNature implements IProjectNature {

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
