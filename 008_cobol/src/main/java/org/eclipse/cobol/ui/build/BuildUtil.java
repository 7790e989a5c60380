package org.eclipse.cobol.ui.build;

import org.eclipse.cobol.core.build.util.IBuildConstants;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.PlatformUI;

/**
 * Build helpers of the COBOL projects.
 */
public class BuildUtil {

	/** Persistent property of a source file or project: "true" when the name option is set. */
	private static final QualifiedName NAME_OPTION = new QualifiedName("org.eclipse.cobol.ui.build", "NameOption"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final String COBOL_EDITOR_ID = "org.eclipse.cobol.ui.editor.COBOLEditor"; //$NON-NLS-1$

	/**
	 * True when the file name has an extension the COBOL editor is registered for.
	 */
	public static boolean isCobolFileExtn(String fileName) {
		// A name with no dot, or ending in a dot, gives an empty extension.
		int dot = fileName.lastIndexOf('.');
		String extension = dot < 0 ? "" : fileName.substring(dot + 1); //$NON-NLS-1$
		IFileEditorMapping[] mappings = PlatformUI.getWorkbench().getEditorRegistry().getFileEditorMappings();
		for (int i = 0; i < mappings.length; i++) {
			IEditorDescriptor[] editors = mappings[i].getEditors();
			for (int j = 0; j < editors.length; j++) {
				// Only the extension counts, compared without case, so "A.CBL" matches a "cbl"
				// mapping.
				if (COBOL_EDITOR_ID.equals(editors[j].getId()) && extension.equalsIgnoreCase(mappings[i].getExtension()))
					return true;
			}
		}
		return false;
	}

	public static boolean getNameOptionFromResourcePersistance(IResource resource) {
		try {
			// exists is checked first because reading a property of a missing resource throws
			// CoreException. Any value other than "true" reads as false.
			return resource.exists() && "true".equals(resource.getPersistentProperty(NAME_OPTION)); //$NON-NLS-1$
		} catch (CoreException e) {
			CBDTUiPlugin.logError(e);
			return false;
		}
	}

	public static void setNameOptionInFilePersistance(IFile file, boolean nameOption) {
		try {
			if (file.exists()) {
				// Stored as "true" or "false". A missing file is left without a property.
				file.setPersistentProperty(NAME_OPTION, String.valueOf(nameOption));
			}
		} catch (CoreException e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Makes the file at that workspace location ("Proj/dir/A.CBL") the project's main program.
	 */
	public static void updateProjectPersistanceWithMainFile(IProject project, String location) throws CoreException {
		// Replaces any earlier main file of the project.
		project.setPersistentProperty(ViewsUtil.fMainKey, location);
	}

	/**
	 * True when the project builds a library (DLL) rather than a program.
	 */
	public static boolean isDLLTargetApplicationType(IProject project) {
		try {
			// A null or closed project counts as building a program.
			return project != null && project.isOpen() && "true".equals(project.getPersistentProperty(IBuildConstants.EXE_LIB_MODE)); //$NON-NLS-1$
		} catch (CoreException e) {
			CBDTUiPlugin.logError(e);
			return false;
		}
	}

	/**
	 * Puts a new COBOL project into the views' model. A compiler's project INI file, which could
	 * also name its sources, is not read: its format is not known here.
	 */
	public static void updateDependencyViewFromINIFile(IProject project) {
		ViewsUtil.checkAndAddProjectNodeOnImport(project);
	}

	/**
	 * The main program a compiler's project INI file in that folder names: none, as the format of
	 * that file is not known here.
	 */
	public static String getCobolMainFileNameFromINIFile(String projectDirectory) {
		// Callers must handle null.
		return null;
	}
}
