package org.eclipse.cobol.core.common;

import org.eclipse.debug.core.ILaunch;

/**
 * A COBOL contributor (a compiler vendor's plug-in) registered at the extension point
 * <code>org.eclipse.cobol.core.cobolContributors</code>.
 */
public interface ICOBOLContributor {

	ICOBOLLanguageModel getCOBOLLanguageModel();

	ICOBOLTemplateSupport getCOBOLTemplateSupport();

	/**
	 * A browser of the class of that source in that project.
	 */
	ICOBOLClassBrowser getClassBrowser(String sourcePath, String projectName);

	/**
	 * The build tool the Compile File action runs.
	 */
	String getBuildToolNameForCompileFileAction();

	ICOBOLDebugModel getCOBOLDebugModel(ILaunch launch);
}
