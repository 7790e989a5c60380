package org.eclipse.cobol.core.build;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.build.ant.AntScriptGenerator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Builds a COBOL project by running a target of its Ant build file (written by
 * AntScriptGenerator): the whole project, one source file, or the clean. The compiler writes its
 * messages to a log file; each "file:line: error|warning: message" in it becomes a problem marker
 * on that line of the file.
 */
public class BuildController {

	/** The build file of a COBOL project, at its root. */
	public static final String BUILD_FILE = "build.xml"; //$NON-NLS-1$

	/** The Ant property naming the file the compiler's messages go to. */
	public static final String LOG_PROPERTY = "cobol.log"; //$NON-NLS-1$

	/** The targets of the build file; one source is compiled by the target "compile." + its path in the project. */
	public static final String BUILD_TARGET = "build", CLEAN_TARGET = "clean", COMPILE_TARGET = "compile."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final Pattern DIAGNOSTIC = Pattern.compile("(.+?):(\\d+): (error|warning): (.*)"); //$NON-NLS-1$

	private final IProject project;

	private final IProgressMonitor monitor;

	public BuildController(IProject project, IProgressMonitor monitor) {
		this.project = project;
		this.monitor = monitor;
	}

	/**
	 * Compiles the sources of the project in their order and links the main program.
	 */
	public void build() {
		// The whole project is passed, so all of its old problem markers are cleared.
		run(BUILD_TARGET, project);
	}

	/**
	 * Compiles one source file of the project.
	 */
	public void compileCobolSourceFile(IFile file) {
		// For example, src/main.cbl runs the target "compile.src/main.cbl".
		run(COMPILE_TARGET + file.getProjectRelativePath().toString(), file);
	}

	/**
	 * Deletes the compiler outputs of the project.
	 */
	public void clean() {
		run(CLEAN_TARGET, project);
	}

	private void run(String target, IResource resource) {
		File buildFile = project.getLocation().append(BUILD_FILE).toFile();
		// A missing build file is generated first; an existing one is used as it is and never
		// regenerated here.
		if (!buildFile.exists())
			new AntScriptGenerator(project).run();
		// There is one log per project, in the plug-in's state area; it is deleted first, so
		// markers come only from this run.
		File log = CorePlugin.getDefault().getStateLocation().append(project.getName() + ".log").toFile(); //$NON-NLS-1$
		log.delete();
		try {
			// Only markers of exactly type PROBLEM are removed, with subtypes kept; that is the
			// type createMarkers makes.
			resource.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_INFINITE);
			Project ant = new Project();
			// This is a user property, set before init and parsing, so a property of the same name
			// in the build file can't override it.
			ant.setUserProperty(LOG_PROPERTY, log.getAbsolutePath());
			ant.init();
			ProjectHelper.configureProject(ant, buildFile);
			// A target the file lacks, such as a compile target for a source it doesn't list, is
			// skipped without notice.
			if (ant.getTargets().containsKey(target))
				ant.executeTarget(target);
			if (log.exists())
				createMarkers(Files.readAllLines(log.toPath()));
			// The refresh makes files written by Ant visible in the workspace.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (BuildException | CoreException | IOException e) {
			CorePlugin.logError(e);
		}
	}

	private void createMarkers(List lines) throws CoreException {
		for (int i = 0; i < lines.size(); i++) {
			Matcher m = DIAGNOSTIC.matcher((String) lines.get(i));
			if (!m.matches())
				continue;
			IPath path = new Path(m.group(1));
			// Absolute paths resolve through the workspace root and relative ones against the
			// project; a file outside the workspace gives null and is skipped.
			IFile file = path.isAbsolute() ? project.getWorkspace().getRoot().getFileForLocation(path) : project.getFile(path);
			if (file == null || !file.exists())
				continue;
			IMarker marker = file.createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.SEVERITY, "error".equals(m.group(3)) ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING); //$NON-NLS-1$
			marker.setAttribute(IMarker.LINE_NUMBER, Integer.parseInt(m.group(2)));
			marker.setAttribute(IMarker.MESSAGE, m.group(4));
		}
	}
}
