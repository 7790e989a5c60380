/*
 * Opens the projects selected in a workbench view, first refusing any OS 2200 project whose host
 * ID has no login account. run() opens each selected project briefly to read its properties and
 * nature, then closes it again. Rejected projects are dropped from the selection with an error
 * dialog, and what remains is handed to a wrapped OpenResourceAction. It then sets a flag that
 * resourceChanged reads on the next resource change to refresh the Host Manager View on the UI
 * thread and start a background download, clearing the flag afterwards.
 */
package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.ui.OS2200UIStartup;
import com.fenrenix.tde.ui.views.HostManagerView;
import com.fenrenix.tde.ui.views.OS2200View;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.OpenResourceAction;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * implementation of the Open Project action
 * 
 */
public class OpenProjectAction extends SelectionListenerAction implements IResourceChangeListener{
	public static final String ID = "org.eclipse.ui.OpenProjectAction";

	//The action to open a project.
	OpenResourceAction openProjAction = null;
	/**
	 * Set by run after the wrapped action runs and cleared by resourceChanged, so the refresh and
	 * download happen once per open rather than on every resource change.
	 */
	boolean openProject=false;
	private final String HASH = "#";
	/**
	* Creates a new <code>OpenProjectAction</code>.
	*/
	public OpenProjectAction(IWorkbenchSite site) {
		super(Messages.getString("OpenProjectAction_0")); //$NON-NLS-1$
		// The wrapped action does the real opening; run feeds it the filtered selection.
		openProjAction = new OpenResourceAction(site);
	}

	/**
	* The <code>OpenProjectAction</code> implementation of this <code>Action</code>
	* opens the selected resources.
	*/
	public void run() {
		IResource resource = null;
		List selectedResources = getSelectedResources();
		try {
			// iterate over a copy, since rejected projects are removed from the selection
			for (Object object : new ArrayList(selectedResources)) {
				if(object instanceof IProject){
					resource = (IResource)object ;
					IProject proj = ((IProject)resource);
					// The project is opened here only so its properties and nature can be read
					// below; it is closed again either way before the wrapped action runs.
					proj.open(null);
					proj.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					/**
					 * To check whether project is associated to OS2200 host
					 */
					if((LoginAccount.getLoginAccount(OS2200ProjectUpdate.getProperties(proj).getProperty("hostID")) == null)
							&& proj.isOpen() 
							&& (proj.hasNature("com.fenrenix.tde.core.OS2200"))){                             
						// Reached only for an open project with the OS 2200 nature whose stored
						// host ID matches no login account. The preference keyed by the project
						// name holds host, user and connection joined by '#'; for example
						// "hostA#user1#conn1" splits into three parts and fills all three detail
						// lines, while any other part count leaves only the header.
						String pointingProperty = PlatformUI.getPreferenceStore().getString(proj.getName());
						String[] strArr = pointingProperty.split(HASH);	//$NON-NLS-1$	
							StringBuffer sb = new StringBuffer(Messages.getString("OpenProjectAction.header",proj.getName()) );//$NON-NLS-1$
							if(strArr.length == 3){	                            	
								sb.append(Messages.getString("OpenProjectAction.errormsg"));//$NON-NLS-1$
								sb.append(Messages.getString("OpenProjectAction.errormsg.connectionName", strArr[2]));//$NON-NLS-1$   	
								sb.append(Messages.getString("OpenProjectAction.errormsg.hostName", strArr[0]));//$NON-NLS-1$
								sb.append(Messages.getString("OpenProjectAction.errormsg.userID", strArr[1]));//$NON-NLS-1$
							}
							proj.close(null);						
						MessageDialog.openError(new Shell(), Messages.getString("OpenProjectAction.title"),//$NON-NLS-1$
								sb.toString()
								);
						OS2200CorePlugin.logger.info(sb.toString());
						// Removing from the live list works because the loop walks a copy; this
						// list later becomes the wrapped action's selection.
						selectedResources.remove(object);
						// With every project rejected, nothing is opened and openProject stays
						// false, so resourceChanged does nothing.
						if(selectedResources==null || selectedResources.isEmpty())
							return;				
					}				
					proj.close(null);
				}
			}
		} catch (CoreException e) {			
			// A failure stops the loop, but the projects not yet checked stay in the selection and
			// are still opened below.
			OS2200CorePlugin.logger.error(e.getMessage(),e);
		}
		openProjAction.selectionChanged(new StructuredSelection(selectedResources));
		openProjAction.run();
		openProject=true;			
	}
	public void resourceChanged(IResourceChangeEvent event) {
		if(openProject){
			// syncExec runs the view update on the UI thread and blocks until it is done, as
			// resource change notifications can arrive off the UI thread.
			Display.getDefault().syncExec(new Runnable(){
				@Override
				public void run(){				
					getHostManagerViewObject().updateHostManagerView();
				}
			});		
			Thread t1 = new Thread(Messages.getString("OpenProjectAction_2")){//$NON-NLS-1$
				@Override
				public void run(){
					OS2200UIStartup.downloadUnInitializedFile();
				}
			};
			// The download runs at minimum priority on its own thread so the listener returns
			// without waiting for it.
			t1.setPriority(Thread.MIN_PRIORITY);
			t1.start();			
			openProject=false;

		}
	}
	/**
	 * To return the HostManagerView object and to show the view if not present
	 * @return HostManagerView object
	 */
	private HostManagerView getHostManagerViewObject(){
		// Uses the first workbench window's active page; if the view is not open it is shown, and
		// null comes back only if showing it fails.
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows() [0].getActivePage();
		IViewReference ref = page.findViewReference("com.fenrenix.tde.core.views.HostManagerView");
		HostManagerView view = null;
		if (ref != null) {
			view= (HostManagerView) ref.getView(true);
		}
		if(view == null){				
			try {
				view = (HostManagerView)page.showView("com.fenrenix.tde.core.views.HostManagerView");
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}			
		return view;
	}
	/**
	 * To return the OS2200View object and to show the view if not present
	 * @return OS2200View object
	 */
	private OS2200View getOS2200ViewObject(){
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows() [0].getActivePage();
		IViewReference ref = page.findViewReference("com.fenrenix.tde.ui.views.OS2200View");
		OS2200View view = null;
		if (ref != null) {
			view= (OS2200View) ref.getView(true);
		}
		if(view == null){				
			try {
				view = (OS2200View)page.showView("com.fenrenix.tde.ui.views.OS2200View");
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			
		}
		return view;
	}
	
}
