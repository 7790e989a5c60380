package org.eclipse.cobol.core.build;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builds a COBOL project: compiles a source file, cleans the compiler outputs. The views' Compile
 * File and Clean actions come here; the compiling and cleaning come with the COBOL project build.
 */
public class BuildController {

	private final IProject project;

	private final IProgressMonitor monitor;

	public BuildController(IProject project, IProgressMonitor monitor) {
		this.project = project;
		this.monitor = monitor;
	}

	/**
	 * Compiles one source file of the project.
	 */
	public void compileCobolSourceFile(IFile file) {
	}

	/**
	 * Deletes the compiler outputs of the project.
	 */
	public void clean() {
	}
}
