package com.fenrenix.tde.debug.core.model;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * This is based on ProgressMonitorDialog. It does not block on open,
 * so control returns to the caller while the dialog is shown, and it
 * is placed offset from its default location.
 *
 * @see org.eclipse.core.runtime.IProgressMonitor
 */
public class StartingDebugMonitor extends ProgressMonitorDialog {

	/**
	 * Creates the progress monitor.
	 *
	 * @param parent	The parent window of this dialog
	 */
	public StartingDebugMonitor(Shell parent) {

		super(parent);
		// ON_TOP keeps the dialog above other windows, since it does not block.
		this.setShellStyle(this.getDefaultOrientation()| SWT.BORDER | SWT.TITLE
				| SWT.RESIZE | SWT.MAX | SWT.ON_TOP);
		this.setBlockOnOpen(false);

	}
	@Override
	public Point getInitialLocation(Point initialSize) {
		Point pt = super.getInitialLocation(initialSize);
		// Shifts the dialog 200 pixels right and 100 pixels up from the position the parent class
		// computes.
		pt.x +=200;
		pt.y -=100;
        return pt;
	}
}
