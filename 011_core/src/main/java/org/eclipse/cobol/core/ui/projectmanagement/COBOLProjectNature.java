/*
 * Adds the COBOL builder to the project's build spec when the nature is configured, and removes it
 * when the nature is deconfigured, writing the changed description back each time. Both methods
 * read the project that setProject stored, which the platform sets before calling either.
 */
package org.eclipse.cobol.core.ui.projectmanagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cobol.core.build.COBOLBuilder;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature of COBOL projects (id org.eclipse.cobol.core.COBOLNature). The COBOL views show the
 * projects that have it; it gives the project the COBOL builder.
 */
public class COBOLProjectNature implements IProjectNature {

	private IProject project;

	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List commands = new ArrayList(Arrays.asList(description.getBuildSpec()));
		// Returns without writing when the builder is already listed, so configuring twice adds no
		// second command.
		for (int i = 0; i < commands.size(); i++) {
			if (COBOLBuilder.BUILDER_ID.equals(((ICommand) commands.get(i)).getBuilderName()))
				return;
		}
		ICommand command = description.newCommand();
		command.setBuilderName(COBOLBuilder.BUILDER_ID);
		// The new command goes last, after any builders the project already runs.
		commands.add(command);
		description.setBuildSpec((ICommand[]) commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List commands = new ArrayList(Arrays.asList(description.getBuildSpec()));
		// Removes every command carrying the builder id, duplicates included; the other builders
		// keep their order.
		commands.removeIf(c -> COBOLBuilder.BUILDER_ID.equals(((ICommand) c).getBuilderName()));
		description.setBuildSpec((ICommand[]) commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
