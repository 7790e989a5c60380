/*
 * Joins the SWT verify and verify-key listener interfaces and adds a dispose hook.
 */
package org.eclipse.cobol.ui.common;

import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyListener;

/**
 * Reference Format Handler Interface
 * 
 * 
 */
public interface IReferenceFormatHandler extends VerifyListener, VerifyKeyListener {

	public void handleDispose();

}
