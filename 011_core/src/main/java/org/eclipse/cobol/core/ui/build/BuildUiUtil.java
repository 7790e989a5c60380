package org.eclipse.cobol.core.ui.build;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Build helpers that touch the workbench.
 */
public class BuildUiUtil {

	/**
	 * Reads the project's files from the disk again, after a build tool wrote some.
	 */
	public static void refreshFromLocal(IProject project) {
		try {
			// The whole project tree is refreshed, so files written at any depth show. It cannot
			// be cancelled, and a failure is only logged.
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (CoreException e) {
			CorePlugin.logError(e);
		}
	}
}
