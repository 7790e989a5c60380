/*
 * Adds the OS 2200 builder to a project's build spec when the nature is configured, unless a
 * command with that builder name is already there, and on deconfigure removes every command with
 * that name. Both methods read the project field, so setProject must run before either one.
 */
package com.fenrenix.tde.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature of OS 2200 projects (com.fenrenix.tde.core.OS2200): it puts the OS 2200 builder on
 * the project's build spec, and takes it off again.
 */
public class OS2200Nature implements IProjectNature {
	/**
	 * Stays null until setProject runs.
	 */
	private IProject project;

	public void configure() throws CoreException {
		for (ICommand command : project.getDescription().getBuildSpec()) {
			// An exact name match means the builder is already present, so the method returns
			// without changing the description.
			if (command.getBuilderName().equals(OS2200ProjectUpdate.builderName))
				return;
		}
		OS2200ProjectUpdate.setBuilder(project);
	}

	public void deconfigure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		List<ICommand> kept = new ArrayList<ICommand>();
		for (ICommand command : desc.getBuildSpec()) {
			if (!command.getBuilderName().equals(OS2200ProjectUpdate.builderName))
				kept.add(command);
		}
		// The edited spec lives only in this description copy; it takes effect on the project only
		// once it is saved on the next line.
		desc.setBuildSpec(kept.toArray(new ICommand[kept.size()]));
		project.setDescription(desc, IResource.FORCE, null);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
