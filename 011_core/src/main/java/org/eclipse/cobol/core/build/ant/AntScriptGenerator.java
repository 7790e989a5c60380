package org.eclipse.cobol.core.build.ant;

import org.eclipse.core.resources.IProject;

/**
 * Writes the Ant build file of a COBOL project. Its contents come with the COBOL project build;
 * until then there is nothing to write.
 */
public class AntScriptGenerator {

	public AntScriptGenerator(IProject project) {
	}

	public void run() {
	}
}
