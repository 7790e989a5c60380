/*
 * Base for ruler actions that work on the breakpoint of the clicked line. A subclass first
 * supplies the ruler info and the editor through the setters. It then calls determineBreakpoint,
 * which matches the COBOL debug model's breakpoints against the editor's resource and the clicked
 * line, and keeps the result with setBreakpoint for later use.
 */
package org.eclipse.cobol.debug.ui.actions;

import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * A ruler action on the COBOL breakpoint of the line last clicked in an editor's ruler.
 */
public abstract class AbstractBreakpointRulerAction extends Action implements IUpdate {

	/**
	 * Must be set before determineBreakpoint runs, as must fTextEditor; otherwise that method
	 * fails with a NullPointerException.
	 */
	private IVerticalRulerInfo fInfo;
	private ITextEditor fTextEditor;
	private IBreakpoint fBreakpoint;

	/** The COBOL breakpoint on the ruler's line of the editor's file, or null. */
	protected IBreakpoint determineBreakpoint() {
		// Null when the editor input is not a workspace resource; then no marker's resource equals
		// it, and the method returns null.
		IResource resource = fTextEditor.getEditorInput().getAdapter(IResource.class);
		int line = fInfo.getLineOfLastMouseButtonActivity() + 1;
		// Only breakpoints of the COBOL debug model are searched, and the first match wins.
		for (IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager()
				.getBreakpoints(COBOLDebugUtil.getPluginIdentifier())) {
			IMarker marker = breakpoint.getMarker();
			// A marker without a line number reads as -1 and so never matches; a breakpoint
			// without a marker is skipped.
			if (marker != null && marker.getResource().equals(resource) && marker.getAttribute(IMarker.LINE_NUMBER, -1) == line)
				return breakpoint;
		}
		return null;
	}

	protected void setInfo(IVerticalRulerInfo info) {
		fInfo = info;
	}

	protected void setTextEditor(ITextEditor editor) {
		fTextEditor = editor;
	}

	protected ITextEditor getTextEditor() {
		return fTextEditor;
	}

	protected IBreakpoint getBreakpoint() {
		return fBreakpoint;
	}

	protected void setBreakpoint(IBreakpoint breakpoint) {
		fBreakpoint = breakpoint;
	}
}
