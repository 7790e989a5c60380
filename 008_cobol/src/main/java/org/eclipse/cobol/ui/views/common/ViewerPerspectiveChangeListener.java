package org.eclipse.cobol.ui.views.common;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;

/**
* Listener for the change in Perspective. Updates the Views when the COBOL
* Perspective has been activated
*/ 


public class ViewerPerspectiveChangeListener implements IPerspectiveListener
{

    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
    {
    	// Other views are updated only when the COBOL perspective is activated. Any other
    	// perspective is ignored.
    	if("org.eclipse.cobol.ui.COBOLPerspective".equals(perspective.getId())) {
    	  // update the other views
           ViewsUtil.updateOtherViews();
  	   }
    }
    
        /**
         * Changes inside a perspective need no update.
         */
        public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId)
        {
           
        }
    
}
