/*
 * Hands the ruler a COBOLBreakpointPropertiesRulerAction bound to the editor and ruler that the
 * base delegate passes to createAction.
 */
package org.eclipse.cobol.debug.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class COBOLBreakpointPropertiesRulerActionDelegate extends AbstractRulerActionDelegate 
{
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) 
	{
		return new COBOLBreakpointPropertiesRulerAction(editor, rulerInfo);
	}
}
