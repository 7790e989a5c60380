package com.fenrenix.tde.core.views;

import com.fenrenix.tde.core.BuildOutput;
import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * This class manages the action associated with clearing the summary view
 */
public class ClearEndSummaryView implements IViewActionDelegate
{
	/**
     * The constructor.
     */
    public ClearEndSummaryView()
    {
    }

    /**
     * Clear the End Summary View
     */
    public void run(IAction action)
    {
    	OS2200CorePlugin.logger.info(action);
    	try
    	{
	    	// The project name is read before the active part is looked up, so a failure in either
	    	// step ends in the catch below.
	    	String project = BuildOutput.getProjectName();
	        // Only the first workbench window is consulted; the view is cleared only when it is
	        // the active part there.
	        IWorkbenchPart activePart = PlatformUI.getWorkbench()
	    		.getWorkbenchWindows()[0].getPartService().getActivePart();
			//Check for End-Summary-View
			if (activePart instanceof OS2200EndSummaryView)
			{
				((OS2200EndSummaryView) activePart).clear(project);
			}
    	}
    	catch (Exception ec)
    	{
    		// Any exception, including an empty window array, is treated as an empty view and only
    		// logged.
    		OS2200CorePlugin.logger.info("End Summary View is empty");//nls ok
    	}
    }

    /**
     * Selection in the workbench has been changed. We can change the state of the
     * 'real' action here if we want, but this can only happen after the delegate has been
     * created.
     * @see IViewActionDelegate#selectionChanged
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    /**
     * Nothing to initialize for this view action.
     * @see IViewActionDelegate#init
     */
	public void init(IViewPart view)
	{
	}
}
