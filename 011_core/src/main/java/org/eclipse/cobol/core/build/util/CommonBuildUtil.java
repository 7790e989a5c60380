package org.eclipse.cobol.core.build.util;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.build.ant.AntScriptGenerator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Build helpers shared by the COBOL plug-ins.
 */
public class CommonBuildUtil {

	private static final String COBOL_NATURE = "org.eclipse.cobol.core.COBOLNature"; //$NON-NLS-1$

	/**
	 * Writes the build file of every open COBOL project again, as the COBOL preferences (source
	 * format, tab width) go into it.
	 */
	public static void generateAntScriptForAllProjects() {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			try {
				if (projects[i].isOpen() && projects[i].hasNature(COBOL_NATURE))
					new AntScriptGenerator(projects[i]).run();
			} catch (CoreException e) {
				CorePlugin.logError(e);
			}
		}
	}
}
