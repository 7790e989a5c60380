/*
 * Editor input for a file store that does not exist yet, shown with an upper-cased name.
 */
package com.fenrenix.tde.core;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.internal.editors.text.NonExistingFileEditorInput;

public class OS2200NonExistingFileEditorInput extends NonExistingFileEditorInput {

	public OS2200NonExistingFileEditorInput(IFileStore fileStore, String version) {
		super(fileStore, version);
	}
	
	@Override
	public String getName() {
		// Removes spaces only, so "new file 1" becomes "NEWFILE1".
		return super.getName().toUpperCase().replaceAll(" ", "");
	}
}
