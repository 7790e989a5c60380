package org.eclipse.cobol.core.build;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The builder of COBOL projects (id org.eclipse.cobol.core.COBOLBuilder, given by the COBOL
 * nature): Build compiles the project through its build file, Rebuild (a full build) cleans the
 * outputs first, Clean removes them.
 */
public class COBOLBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "org.eclipse.cobol.core.COBOLBuilder"; //$NON-NLS-1$

	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) {
		BuildController controller = new BuildController(getProject(), monitor);
		if (kind == FULL_BUILD)
			controller.clean();
		controller.build();
		return null;
	}

	protected void clean(IProgressMonitor monitor) {
		new BuildController(getProject(), monitor).clean();
	}
}
