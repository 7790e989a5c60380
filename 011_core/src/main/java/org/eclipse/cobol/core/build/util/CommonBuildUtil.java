package org.eclipse.cobol.core.build.util;

import java.util.ArrayList;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.build.ant.AntScriptGenerator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.PlatformUI;

/**
 * Build helpers shared by the COBOL plug-ins.
 */
public class CommonBuildUtil {

	private static final String COBOL_NATURE = "org.eclipse.cobol.core.COBOLNature"; //$NON-NLS-1$

	private static final String COBOL_EDITOR_ID = "org.eclipse.cobol.ui.editor.COBOLEditor"; //$NON-NLS-1$

	/**
	 * Writes the build file of every open COBOL project again, as the COBOL preferences (source
	 * format, tab width) go into it.
	 */
	public static void generateAntScriptForAllProjects() {
		// A failing project is logged and the rest are still written.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			try {
				// The open check comes first, as hasNature throws for a closed project.
				if (projects[i].isOpen() && projects[i].hasNature(COBOL_NATURE))
					new AntScriptGenerator(projects[i]).run();
			} catch (CoreException e) {
				CorePlugin.logError(e);
			}
		}
	}

	/**
	 * The file extensions the COBOL editor is registered for.
	 */
	public static ArrayList getCobolEditorFiles() {
		ArrayList extensions = new ArrayList();
		IFileEditorMapping[] mappings = PlatformUI.getWorkbench().getEditorRegistry().getFileEditorMappings();
		for (int i = 0; i < mappings.length; i++) {
			IEditorDescriptor[] editors = mappings[i].getEditors();
			for (int j = 0; j < editors.length; j++) {
				// An extension mapped to the editor through several mappings is listed once.
				if (COBOL_EDITOR_ID.equals(editors[j].getId()) && !extensions.contains(mappings[i].getExtension()))
					extensions.add(mappings[i].getExtension());
			}
		}
		return extensions;
	}

	/**
	 * True when the project's build compiles a file of that name: a COBOL source.
	 */
	public static boolean isSourceFileSupported(IProject project, String fileName) {
		int dot = fileName.lastIndexOf('.');
		// A name with no dot, or ending in a dot, has an empty extension. The match ignores case,
		// so "PROG.CBL" matches "cbl".
		String extension = dot < 0 ? "" : fileName.substring(dot + 1); //$NON-NLS-1$
		// The registry is read on every call, so a changed file association applies at once.
		ArrayList extensions = getCobolEditorFiles();
		for (int i = 0; i < extensions.size(); i++) {
			if (extension.equalsIgnoreCase((String) extensions.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * The names of the build tools of a COBOL project (see CorePlugin.getBuildToolDescriptor).
	 */
	public static ArrayList getBuildTools(IProject project) {
		ArrayList tools = new ArrayList();
		try {
			// Only the Ant tool, and only for an open COBOL project. Otherwise the list is empty.
			if (project.isOpen() && project.hasNature(COBOL_NATURE))
				tools.add(CorePlugin.ANT_BUILD_TOOL);
		} catch (CoreException e) {
			CorePlugin.logError(e);
		}
		return tools;
	}
}
