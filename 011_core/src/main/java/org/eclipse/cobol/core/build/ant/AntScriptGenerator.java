package org.eclipse.cobol.core.build.ant;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.build.BuildController;
import org.eclipse.cobol.core.build.util.BuildConstants;
import org.eclipse.cobol.core.build.util.IBuildConstants;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Writes the Ant build file of a COBOL project from its Dependency view: the sources compiled in
 * the order of the view (the main program as the program's entry), the main program and the
 * linking files linked into the program (or, for a library project, every object into a library),
 * and the outputs the clean removes. The compiler is GnuCOBOL's cobc: compile only (-c), the
 * reference format of the COBOL preferences (FIX, FREE or VAR, which cobc reads as fixed format
 * with no right margin) and their tab width.
 */
public class AntScriptGenerator {

	private static final String COMPILER = "cobc"; //$NON-NLS-1$

	private final IProject project;

	public AntScriptGenerator(IProject project) {
		this.project = project;
	}

	public void run() {
		String name = project.getName();
		List sources = ViewsUtil.getSourceFileNamesList(name);
		List links = ViewsUtil.getLinkingFileNamesList(name);
		String main = ViewsUtil.getMainSourceFileName(name);
		// The view's main path drops its first segment to match the source names, for example
		// "P/main.cbl" becomes "main.cbl". Null or empty means there is no main program.
		main = main == null || main.length() == 0 ? null : new Path(main).removeFirstSegments(1).toString();
		boolean library = false;
		try {
			// Anything but "true", including an unset property or a failed read, builds a program.
			library = "true".equals(project.getPersistentProperty(IBuildConstants.EXE_LIB_MODE)); //$NON-NLS-1$
		} catch (CoreException e) {
			CorePlugin.logError(e);
		}
		String srf = DependencyModelManipulation.getEditorSrf();
		// "FREE" gives -free and "VAR" gives fixed format with text up to column 255. Any other
		// value, null too, gives -fixed.
		String format = "FREE".equals(srf) ? "-free" : "VAR".equals(srf) ? "-fixed -ftext-column=255" : "-fixed"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		xml.append("<!-- COBOL build of ").append(escape(name)).append(", written from its Dependency view. -->\n"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("<project name=\"").append(escape(name)).append("\" default=\"").append(BuildController.BUILD_TARGET).append("\" basedir=\".\">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		xml.append("\t<property name=\"").append(BuildController.LOG_PROPERTY).append("\" location=\"build.log\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("\t<property name=\"compiler\" value=\"").append(COMPILER).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The options go in through arg line, which Ant splits at spaces. File names below go in
		// as single values, so spaces in them survive.
		xml.append("\t<property name=\"options\" value=\"").append(DependencyModelManipulation.COMPILE_ONLY).append(' ').append(format) //$NON-NLS-1$
				.append(" -ftab-width=").append(escape(DependencyModelManipulation.getEditorTab())).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("\t<target name=\"").append(BuildController.BUILD_TARGET).append("\" depends=\"compile,link\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$

		List targets = new ArrayList(), objects = new ArrayList(), outputs = new ArrayList();
		StringBuffer compile = new StringBuffer();
		for (int i = 0; i < sources.size(); i++) {
			String source = (String) sources.get(i);
			// The extension is stripped only when the last dot follows the last slash:
			// "dir/prog.cbl" gives "dir/prog", while "dir.x/prog" stays whole.
			String base = source.lastIndexOf('.') > source.lastIndexOf('/') ? source.substring(0, source.lastIndexOf('.')) : source;
			String object = base + BuildConstants.OBJ_EXTENSION;
			// A library has no main program, so no source there compiles with -x.
			boolean isMain = !library && source.equals(main);
			// Target names are the compile prefix plus the source path. They are escaped because
			// they go into attributes.
			targets.add(escape(BuildController.COMPILE_TARGET + source));
			compile.append("\t<target name=\"").append(escape(BuildController.COMPILE_TARGET + source)).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
			compile.append(delete(object)); // a failed compile leaves no object, so the link makes no program
			// Only the main source compiles with -x, so its object holds the program's entry.
			compile.append(exec(isMain ? "${options} -x" : "${options}", new String[] { "-o", object, source })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			compile.append("\t</target>\n"); //$NON-NLS-1$
			// The main object goes first in the link, and the others keep the view's order.
			if (isMain)
				objects.add(0, object);
			else
				objects.add(object);
			outputs.add(object);
			// The .svd is never read here; it is listed only so the clean removes it.
			outputs.add(base + BuildConstants.SVD_EXTENSION);
		}
		// Ant runs depends from left to right, so the sources compile in the view's order.
		xml.append("\t<target name=\"compile\" depends=\"").append(String.join(",", targets)).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		xml.append(compile);

		xml.append("\t<target name=\"link\">\n"); //$NON-NLS-1$
		// A program project with no main program gets an empty link target. Nothing is linked, and
		// no program is added to the outputs.
		if (library || main != null) {
			// A library is "<project>.so", built with -b. A program is named after the project,
			// with no extension.
			String program = library ? name + ".so" : name; //$NON-NLS-1$
			outputs.add(program);
			// The old program is deleted first, so a failed link leaves none behind.
			xml.append(delete(program));
			List args = new ArrayList();
			args.add("-o"); //$NON-NLS-1$
			args.add(program);
			args.addAll(objects);
			// The linking files follow the objects.
			args.addAll(links);
			xml.append(exec(library ? "-b" : "-x", (String[]) args.toArray(new String[args.size()]))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		xml.append("\t</target>\n"); //$NON-NLS-1$

		xml.append("\t<target name=\"").append(BuildController.CLEAN_TARGET).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < outputs.size(); i++)
			xml.append(delete((String) outputs.get(i)));
		xml.append("\t</target>\n</project>\n"); //$NON-NLS-1$
		try {
			// The file is written straight to the disk. A write failure is only logged.
			Files.write(project.getLocation().append(BuildController.BUILD_FILE).toFile().toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			CorePlugin.logError(e);
		}
	}

	/** The compiler's run, its messages appended to the log. */
	private static String exec(String options, String[] args) {
		// Every compile and the link append to the one log the log property names.
		StringBuffer exec = new StringBuffer("\t\t<exec executable=\"${compiler}\" dir=\"${basedir}\" output=\"${") //$NON-NLS-1$
				.append(BuildController.LOG_PROPERTY).append("}\" append=\"true\">\n\t\t\t<arg line=\"").append(options).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < args.length; i++)
			exec.append("\t\t\t<arg value=\"").append(escape(args[i])).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return exec.append("\t\t</exec>\n").toString(); //$NON-NLS-1$
	}

	private static String delete(String file) {
		// With quiet set, a file that is not there neither fails the target nor warns.
		return "\t\t<delete file=\"" + escape(file) + "\" quiet=\"true\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String escape(String text) {
		// "&" is replaced first, so the entities added after it are not escaped twice. This covers
		// double-quoted attributes and text.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
