package org.eclipse.cobol.core.ui.common;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.core.runtime.Status;

/**
 * The status a dialog shows: OK, or an error with its message.
 */
public class StatusInfo extends Status {

	public StatusInfo() {
		// Starts as OK with an empty message.
		super(OK, CorePlugin.PLUGIN_ID, ""); //$NON-NLS-1$
	}

	public void setOK() {
		setSeverity(OK);
		// The message is cleared so an OK status shows none.
		setMessage(""); //$NON-NLS-1$
	}

	public void setError(String message) {
		setSeverity(ERROR);
		setMessage(message);
	}
}
