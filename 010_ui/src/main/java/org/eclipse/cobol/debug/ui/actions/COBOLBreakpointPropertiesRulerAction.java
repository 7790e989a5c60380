/*
 * Opens the COBOL breakpoint properties dialog from the editor ruler. update() asks
 * determineBreakpoint() for the breakpoint on the ruler line. It keeps that breakpoint and enables
 * the action only when it is an ICOBOLBreakpoint; otherwise it clears it and disables the action.
 * run() then opens the dialog on whatever breakpoint update() last stored.
 */
package org.eclipse.cobol.debug.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.core.debug.model.ICOBOLBreakpoint;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

public class COBOLBreakpointPropertiesRulerAction extends AbstractBreakpointRulerAction 
{
	public COBOLBreakpointPropertiesRulerAction(ITextEditor editor, IVerticalRulerInfo ruler) 
	{
		setInfo(ruler);
		setTextEditor(editor);
		setText(Messages.getString("BreakpointProperties.label")); //$NON-NLS-1$
	}
	
	/**
	 * Opens the breakpoint properties dialog on the
	 * breakpoint. 
	 * 
	 * @see IAction#run()
	 */
	public void run() {
		if (getBreakpoint() != null) 
		{
			// The cast relies on update() having stored only ICOBOLBreakpoint instances; run()
			// does nothing while no breakpoint is stored.
			COBOLBreakpointPropertiesDialog dialog= new COBOLBreakpointPropertiesDialog(getTextEditor().getEditorSite().getShell(), (ICOBOLBreakpoint)getBreakpoint());
			dialog.open();
		}
	}
	
	/*
	 * @see IUpdate#update()
	 */
	public void update() 
	{
		setBreakpoint(determineBreakpoint());
		// The instanceof test is false for null, so a ruler line with no breakpoint also ends up
		// cleared and disabled.
		if (getBreakpoint() != null && getBreakpoint() instanceof ICOBOLBreakpoint) 
		{
			setEnabled(true);
		} 
		else 
		{
			setBreakpoint(null);
			setEnabled(false);
		}
	}
}
