package com.fenrenix.tde.ui.dialogs;

import org.eclipse.core.resources.IFile;

/**
 * A project file whose host copy changed ("conflict") or was deleted ("element_deleted") since it
 * was fetched.
 */
public class SyncInfoObject {
	private final IFile file;
	private final String state;

	public SyncInfoObject(IFile file, String state) {
		this.file = file;
		this.state = state;
	}

	public IFile getIfile() {
		return file;
	}

	public String getState() {
		return state;
	}

	/**
	 * Equal only with the same file and state, so one file can be in a set twice with different
	 * states.
	 */
	public boolean equals(Object o) {
		return o instanceof SyncInfoObject && ((SyncInfoObject) o).file.equals(file) && ((SyncInfoObject) o).state.equals(state);
	}

	public int hashCode() {
		// Built from both fields, matching equals.
		return file.hashCode() * 31 + state.hashCode();
	}
}
