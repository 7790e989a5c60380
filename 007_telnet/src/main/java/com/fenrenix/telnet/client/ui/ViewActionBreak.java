package com.fenrenix.telnet.client.ui;

import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * The Break action sends a break to the session of the view.
 *
 */
public class ViewActionBreak implements IViewActionDelegate {

	/**
	 * A reference to the View that this action operates on.
	 */
	private TelnetView myview=null;

	/**
	 * Set this action's view reference to the provided parameter.
	 * @param iviewpart - The viewpart this action operates on.
	 */
	public void init(IViewPart iviewpart){
		// Callers must pass a TelnetView, because this cast throws an exception for any other view
		// part.
		OS2200CorePlugin.logger.debug("");
		myview=(TelnetView)iviewpart;
		return;
	}

	/**
	 * Any failure, including a null session, is logged as a warning instead of being raised to the
	 * workbench.
	 */
	public void run(IAction iaction){
		OS2200CorePlugin.logger.debug("");
		try{
			myview.session.Break();
		}
		catch(Exception ex){
			OS2200CorePlugin.logger.warn(ex);
		}
		return;
	}

	public void selectionChanged(IAction iaction, ISelection iselection){
	}

}
