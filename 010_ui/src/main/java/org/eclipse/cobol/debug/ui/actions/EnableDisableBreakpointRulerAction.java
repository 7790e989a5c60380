/*
 * Ruler context action that flips the enabled state of the breakpoint returned by the inherited
 * determineBreakpoint. It labels itself Disable or Enable to match that breakpoint's current
 * state.
 */
package org.eclipse.cobol.debug.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

public class EnableDisableBreakpointRulerAction extends AbstractBreakpointRulerAction {
	
	public EnableDisableBreakpointRulerAction() {
	}

	/**
	 * Binds the ruler info and editor. The label reads Enable until update recomputes it.
	 */
	public EnableDisableBreakpointRulerAction(ITextEditor editor, IVerticalRulerInfo info) {
		setInfo(info);
		setTextEditor((COBOLEditor) editor);
		setText(Messages.getString("EnableBreakpoint.label")); //$NON-NLS-1$
	}
	
	public void run() {
		if (getBreakpoint() != null) {
			try {
				getBreakpoint().setEnabled(!getBreakpoint().isEnabled());
			} catch (CoreException ex) {
				ErrorDialog.openError(
					getTextEditor().getEditorSite().getShell(),
					Messages.getString("Enabling/disabling_breakpoints_2"), //$NON-NLS-1$
					Messages.getString("Exceptions_occurred_enabling_disabling_the_breakpoint._3"), //$NON-NLS-1$
					ex.getStatus());
			}
		}
	}
	
	public void update() {
		try {
			// A NullPointerException here is logged and skips setBreakpoint, so the checks below
			// use whatever breakpoint was stored before.
			setBreakpoint(determineBreakpoint());
		} catch(NullPointerException ne) {
			COBOLDebugUIPlugin.logError(ne);
		}
		if (getBreakpoint() == null) {
			setEnabled(false);
		} else {
			setEnabled(true);
			try {
				// An enabled breakpoint offers Disable and a disabled one offers Enable, matching
				// the toggle performed in run.
				setText(getBreakpoint().isEnabled() ? Messages.getString("DisableBreakpoint.label") : Messages.getString("EnableBreakpoint.label")); //$NON-NLS-2$ //$NON-NLS-1$
			} catch (CoreException ex) {
				COBOLDebugUIPlugin.logError(ex);
			}
		}
	}
}
