/*
 * Carries the certificate to display and the user's accept choice between the certificate dialog
 * and its caller.
 */
package com.fenrenix.telnet.ui;

import java.security.cert.X509Certificate;

public class CertDialogData {
	boolean accept = false;
	/**
	 * Must be set before the dialog is built, because its text is read unconditionally.
	 */
	protected X509Certificate x509Cert = null;


	public void setCert(X509Certificate x509Cert) {
		this.x509Cert = x509Cert;
	}

}
