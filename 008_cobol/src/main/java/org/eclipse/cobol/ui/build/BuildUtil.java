package org.eclipse.cobol.ui.build;

import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.PlatformUI;

/**
 * Build helpers of the COBOL projects.
 */
public class BuildUtil {

	private static final String COBOL_EDITOR_ID = "org.eclipse.cobol.ui.editor.COBOLEditor"; //$NON-NLS-1$

	/**
	 * True when the file name has an extension the COBOL editor is registered for.
	 */
	public static boolean isCobolFileExtn(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String extension = dot < 0 ? "" : fileName.substring(dot + 1); //$NON-NLS-1$
		IFileEditorMapping[] mappings = PlatformUI.getWorkbench().getEditorRegistry().getFileEditorMappings();
		for (int i = 0; i < mappings.length; i++) {
			IEditorDescriptor[] editors = mappings[i].getEditors();
			for (int j = 0; j < editors.length; j++) {
				if (COBOL_EDITOR_ID.equals(editors[j].getId()) && extension.equalsIgnoreCase(mappings[i].getExtension()))
					return true;
			}
		}
		return false;
	}
}
