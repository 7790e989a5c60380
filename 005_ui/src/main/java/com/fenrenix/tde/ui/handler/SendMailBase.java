package com.fenrenix.tde.ui.handler;

import com.fenrenix.tde.core.OS2200CorePlugin;

import java.io.IOException;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;

/**
 * Sending files as e-mail attachments with Outlook, the mail client Windows names under
 * HKEY_LOCAL_MACHINE\SOFTWARE\Clients\Mail. Where there is none (or no Windows), nothing offers it.
 */
public class SendMailBase extends Action {
	private static final String MAIL_CLIENTS = "HKLM\\SOFTWARE\\Clients\\Mail"; //$NON-NLS-1$

	/** Whether Outlook is the configured mail client. */
	public static boolean isOutlookConfigured() {
		// Off Windows there is no reg command, so it is never offered.
		if (!Platform.OS_WIN32.equals(Platform.getOS()))
			return false;
		try {
			Process reg = new ProcessBuilder("reg", "query", MAIL_CLIENTS, "/ve").start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Output is read in full before waitFor, so a full pipe cannot stall the query.
			String out = new String(reg.getInputStream().readAllBytes(), Charset.defaultCharset());
			// Matches "OUTLOOK" in any case in the key's default value.
			return reg.waitFor() == 0 && out.toUpperCase().contains("OUTLOOK"); //$NON-NLS-1$
		} catch (IOException | InterruptedException e) {
			// A failed query counts as no Outlook.
			OS2200CorePlugin.logger.error(e.getMessage(), e);
			return false;
		}
	}

	/** Opens a new Outlook message for each file, with the file attached. */
	protected void sendMail(String[] files) {
		for (String file : files) {
			try {
				// Each file starts its own process; a failed start is logged and the others still
				// go.
				new ProcessBuilder("cmd", "/c", "start", "outlook", "/a", file).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			} catch (IOException e) {
				OS2200CorePlugin.logger.error(e.getMessage(), e);
			}
		}
	}
}
