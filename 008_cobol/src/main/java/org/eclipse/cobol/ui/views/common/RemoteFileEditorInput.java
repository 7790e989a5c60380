package org.eclipse.cobol.ui.views.common;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * The editor input of a file outside the workspace (see RemoteFile).
 */
public class RemoteFileEditorInput extends FileStoreEditorInput {

	private final IFile file;

	public RemoteFileEditorInput(RemoteFile remoteFile) {
		// The store comes from the link's location on disk, while getFile still gives the
		// workspace handle.
		super(EFS.getLocalFileSystem().getStore(remoteFile.fFileToOpen.getLocation()));
		file = remoteFile.fFileToOpen;
	}

	public IFile getFile() {
		return file;
	}
}
