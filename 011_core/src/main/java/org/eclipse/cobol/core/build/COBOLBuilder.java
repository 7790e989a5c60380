package org.eclipse.cobol.core.build;

import java.util.Map;

import org.eclipse.cobol.core.build.util.CommonBuildUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The builder of COBOL projects (id org.eclipse.cobol.core.COBOLBuilder, given by the COBOL
 * nature): Build compiles the project through its build file (the automatic build only when a
 * source or the build file changed, not on the changes of the outputs, such as a clean's),
 * Rebuild (a full build) cleans the outputs first, Clean removes them.
 */
public class COBOLBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "org.eclipse.cobol.core.COBOLBuilder"; //$NON-NLS-1$

	/**
	 * A null delta (no earlier build state) always builds. An automatic build runs only when a
	 * source or the build file changed, so output changes such as a clean's do not start one.
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		IResourceDelta delta = getDelta(getProject());
		if (kind == AUTO_BUILD && delta != null && !sourcesChanged(delta))
			return null;
		BuildController controller = new BuildController(getProject(), monitor);
		// Rebuild removes the outputs first, so every object is compiled again.
		if (kind == FULL_BUILD)
			controller.clean();
		controller.build();
		return null;
	}

	protected void clean(IProgressMonitor monitor) {
		new BuildController(getProject(), monitor).clean();
	}

	private boolean sourcesChanged(IResourceDelta delta) throws CoreException {
		// A one-element array, so the visitor lambda can set the result.
		boolean[] changed = new boolean[1];
		delta.accept(d -> {
			String name = d.getResource().getName();
			// Only files count. A source is a name whose extension is registered for the COBOL
			// editor.
			changed[0] |= d.getResource().getType() == IResource.FILE
					&& (BuildController.BUILD_FILE.equals(name) || CommonBuildUtil.isSourceFileSupported(getProject(), name));
			// Returning false stops the visit once a change is found.
			return !changed[0];
		});
		return changed[0];
	}
}
