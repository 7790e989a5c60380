/*
 * Ruler action delegate whose createAction gives the workbench an
 * EnableDisableBreakpointRulerAction bound to the given editor and its vertical ruler info.
 */
package org.eclipse.cobol.debug.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class EnableDisableBreakpointRulerActionDelegate extends AbstractRulerActionDelegate {

	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		return new EnableDisableBreakpointRulerAction(editor, rulerInfo);
	}

}
