/*
 * Updates an existing OS 2200 project by linking the elements chosen on its single page into the
 * project, then opens or downloads what was added. init resolves the project from the selection,
 * tries to connect to its host and checks that the project's CIFS work directory exists. The
 * results set finishOk and fileOk, which canFinish requires and addPages uses to choose the page
 * description. performFinish lists the project's files before and after the linking operation; a
 * single new file is opened in an editor, and otherwise a background thread downloads the
 * elements. A second background thread then sets zero-KB, connection and sync properties on each
 * file and refreshes the OS 2200 view.
 */
package com.fenrenix.tde.ui.wizards;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.ui.OS2200UIStartup;
import com.fenrenix.tde.ui.UiPlugin;
import com.fenrenix.tde.ui.actions.OpenFileAction;
import com.fenrenix.tde.ui.utils.OS2200ArchitectureUtils;
import com.fenrenix.tde.ui.views.OS2200View;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Wizard that updates the contents of an existing OS 2200 project by linking
 * the elements chosen on its page into the project.
 */
public class UpdateOS2200ProjectContents extends Wizard implements INewWizard {
    private UpdateOS2200ProjectPage fMainPage;
    IStructuredSelection selection;
    /**
     * Stays null when the selection is empty and is reset to null when the project lacks the OS
     * 2200 nature; addPages then adds no page and canFinish returns false.
     */
    IProject project = null;
    IProjectNature nature = null;
    Properties properties = null;
    ArrayList esolist = null;
    /**
     * True only when connectOS2200 returned 0 during init.
     */
    boolean finishOk = false;
    /**
     * True only when the work directory derived in init exists on the local file system.
     */
    boolean fileOk = false;
    String cifsHost;
    /**
     * The workFile property, replaced by the share name when the share state is nShare; shown with
     * cifsHost in the page description.
     */
    String workfile;
	String shr ;

    public UpdateOS2200ProjectContents() {
        super();
        setNeedsProgressMonitor(true);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {

        // The first selected element must be a project or a resource; any other type fails the
        // cast below, which lies outside the try block.
        Object objToConvert = selection.getFirstElement();
        if (objToConvert == null) {
            return;
        }
        if (objToConvert instanceof IProject) {
            project = (IProject) objToConvert;
        } else {
            project = ((IResource) objToConvert).getProject();
        }
        // if project is not open return
        if (project == null || !project.isOpen()) {
            return;
        }
        try {
            // Properties are read before the nature check; if the nature ID does not match,
            // project is cleared.
            properties = OS2200ProjectUpdate.getProperties(project);
            nature = project.getNature("com.fenrenix.tde.core.OS2200"); //$NON-NLS-1$
            if (nature != null) {
            	
            	this.selection = selection;
            	// A nonzero state means the connection failed: an error problem marker carrying
            	// the message for that state is put on the project and finishOk stays false.
            	long fileState  = OS2200ProjectUpdate.connectOS2200(project,true);
            	if (fileState != 0) {
					HashMap map = new HashMap();
					map.put(IMarker.SEVERITY, new Integer(
							IMarker.SEVERITY_ERROR));
					String msg = OS2200FileInterface.getConnectErrorMsg(fileState	,project);
					MarkerUtilities.setMessage(map, msg);					
					OS2200CorePlugin.logger.info(msg);
					try {
						MarkerUtilities
								.createMarker(
										project,
										map,
										"org.eclipse.core.resources.problemmarker"); //$NON-NLS-1$
					} catch (Exception coreException) {
						OS2200CorePlugin.logger.warn(
								"Exception from createMarker",coreException);
					}
						finishOk = false;
					}
				else
						finishOk = true;
					// Runs whether or not the connection succeeded. If any step from here throws,
					// the catch below logs it and the fields not yet set keep their defaults, so
					// fileOk stays false.
					cifsHost = LoginAccount.getLoginAccount(
							properties.getProperty("hostID")) //$NON-NLS-1$
							.getHostAccount().getCifsHostId();
					workfile =properties.getProperty("workFile"); //$NON-NLS-1$
					shr = OS2200ProjectUpdate.getShareName(project);
					if (OS2200ProjectUpdate.getShareState(project).equals(OS2200ProjectUpdate.Share.nShare)) {
						workfile = shr;
					}		        
					// The work directory comes from the project properties and is turned into a
					// local path with UncPath.toLocal before the existence check.
					String workPath = OS2200FileInterface.getCIFSDir(
							properties);
		            File f   = new File(UncPath.toLocal(workPath));
					if (!f.exists()) 
						fileOk = false;
					else
					    fileOk = true;
            } else {
                project = null;
            }
        } catch (Exception exception) {
            OS2200CorePlugin.logger.warn(exception);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    public boolean canFinish() {
        // fMainPage is dereferenced only after project != null has passed; when project is null,
        // addPages created no page, so this order of the checks matters.
        if (super.canFinish() && finishOk && fileOk && project != null && fMainPage.canFinish()) {
                return true;
        }

        return false;
    }

    public void addPages() {
        // Adds nothing when init found no open OS 2200 project, leaving the wizard without pages.
        if (project == null || !project.isOpen()) {
            //nothing to add
            return;
        }
        URL urlInstall = UiPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
		try{
            setDefaultPageImageDescriptor(ImageDescriptor.createFromURL(new URL(urlInstall,
					"icons/banners/newpprj_wiz.gif"))); //$NON-NLS-1$
		}catch (Exception ee) {}
        super.addPages();
        super.setWindowTitle(Messages.getString("UpdateOS2200ProjectContents.0")); //$NON-NLS-1$
        fMainPage = new UpdateOS2200ProjectPage(
                "NewProjectCreationWizard"); //$NON-NLS-1$
        fMainPage.setTitle(Messages.getString("UpdateOS2200ProjectContents.1")); //$NON-NLS-1$
        // The description tells the init outcomes apart: work directory found; directory missing
        // but work file and CIFS host known; or neither, where only the host ID is shown.
        if(fileOk)
        	fMainPage.setDescription(Messages.getString("UpdateOS2200ProjectContents.4"));//$NON-NLS-1$
        else if(workfile !=null && cifsHost !=null)
        	fMainPage.setDescription(Messages.getString("NewOS2200ProjectPageOne.10",workfile,cifsHost));//$NON-NLS-1$
        else
        {
        	String host = properties.getProperty("hostID");
	    	fMainPage.setDescription(Messages.getString("Connection.1",host)); //$NON-NLS-1$

        }

        addPage(fMainPage);
    }

    public boolean performFinish() {
        // Names of the project's direct member files before linking, compared with the names after
        // the operation to find what was added.
        List list = new ArrayList();
  
        try {
                IResource[] resources = project.members();
           
           for (IResource res : resources) {
                if (res instanceof IFile)
                { 
                    
                	list.add(res.toString());
                }
       
            }
        } catch (CoreException coreException) {
            OS2200CorePlugin.logger.warn(
            "Exception from perform finish",coreException);
        }

        try {
            // With fork true and cancelable false, the linking runs off the UI thread as one
            // workspace operation; a failure inside it arrives as InvocationTargetException.
            getContainer().run(true, false,
                    new WorkspaceModifyOperation() {
                        protected void execute(IProgressMonitor monitor)
                                throws CoreException,
                                InvocationTargetException,
                                InterruptedException {
                            monitor.beginTask(Messages.getString("UpdateOS2200ProjectContents.0"), 1); //$NON-NLS-1$
                            OS2200ProjectUpdate.setLinks(
                                    project, fMainPage.getESOList(),
                                    new SubProgressMonitor(monitor, 1));
                            try {
                                // Refreshes only the project resource itself, not its members.
                                project.refreshLocal(
                                        IResource.DEPTH_ZERO,
                                        new NullProgressMonitor());
                            } catch (CoreException coreException) {
                                coreException.printStackTrace();
                            }

                            monitor.done();
                        }
                    });
        } catch (InvocationTargetException invocationTargetException) {
            // Returning false keeps the wizard open, and the notes, opening and refresh steps
            // below are skipped.
            return false;
        } catch (InterruptedException interruptedException) {

        }

        OS2200ProjectUpdate.displayLinkNotes();
        try {
        	
        	final IResource[] rss=project.members();
        	List list1= new ArrayList();
            for(IResource res: rss)
                if (res instanceof IFile){                
                	list1.add(res.toString());
                }
 		if (list1 != null) {
			// After the earlier names are removed, list1 holds only files that appeared through
			// linking.
			list1.removeAll(list);
			// Exactly one new file is opened directly in an editor; zero or several new files lead
			// to a background download of all members.
			if((list1.size() == 1) 
						&& !(list1.toString().toLowerCase().endsWith(".project")) 
						&& !(list1.toString().toLowerCase().endsWith(".settings"))){
				
				// Takes list1's text from its last slash up to, but not including, the closing
				// bracket: a list printed as [L/P/A.cob] gives /A.cob, which is passed to
				// project.getFile.
				eltName = list1.toString().substring(list1.toString().lastIndexOf("/"),list1.toString().length()-1);
				
				// BusyIndicator shows a busy cursor while the open runs on the calling thread.
				BusyIndicator.showWhile(getShell().getDisplay(),
				new Runnable() {
						public void run() { 
					try{
							// The editor opens on the first page of the first workbench window; a
							// directory is left unopened.
							IWorkbenchPage[] pageList = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPages();
							OpenFileAction actionObj = new OpenFileAction(pageList[0]);
							IFile file = project.getFile(eltName);
							if(TDECoreUtilities.isIFileADirectory(file)){
							    return;  
							}
							actionObj.initiateOpenElement(file);
					}catch (Exception exception) {
							OS2200CorePlugin.logger.warn("Exception from perform finish: " + exception.getMessage(), exception); //$NON-NLS-1$
				     }
					}});
			}
			else{
				Thread fTmdFileLoadThread = new Thread(Messages.getString("UpdateOS2200ProjectContents_0")) {
					/* (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					public void run() {
						// If startDownlodingElements returns false, OS2200UIStartup's
						// downloadUnInitializedFile is called instead.
						if(!OS2200ArchitectureUtils.startDownlodingElements(rss)){
							 OS2200UIStartup.downloadUnInitializedFile();						 
						}			        	
					}
				};
				fTmdFileLoadThread.setPriority(Thread.MIN_PRIORITY);
				fTmdFileLoadThread.start();
			
			}
			
		  }
		
        	
        // Started for every outcome above, in parallel with any download thread, to set the
        // per-file state the view shows.
        Thread refreshAllElements = new Thread(Messages.getString("UpdateOS2200ProjectContents_1")) {  //$NON-NLS-1$

            /*
             * (non-Javadoc)
             * 
             * @see java.lang.Runnable#run()
             */
            public void run() {

				
                try {
                	
                    final OS2200View projectTree= OS2200ArchitectureUtils.getViewObject();
                    for (final IResource res : rss) {
                        if (res instanceof IFile){
                            if (!res.toString().toLowerCase().endsWith(".project") &&
                                !res.toString().toLowerCase().endsWith(".settings")){
                                
                            	IFile file = (IFile) res;
                                // Uninitialized files only get the ZEROKB_FILE flag; every other
                                // element file gets connection and sync state.
                                if (TDECoreUtilities.isUnInitializedFile(file))
                                {
                                    res.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "True");
                                }
                            /**
                             * check for the host-connection availability and enable files state 
                             * to distingush between the files downloded to disk and not present on disk..
                             */    
                            else{
                            	IProject iProject = file.getProject();
                            
                    			// connectOS2200 is called once per initialized file, and each call
                    			// rewrites the project's IS_CONNECTED property, so the last file's
                    			// result is what remains.
                    			if( OS2200ProjectUpdate.connectOS2200(iProject,true) == 0)
                    			{
                    				iProject.setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED,
                    							"True");
                    					// With a connection, SYNC_FILE records whether the local
                    					// copy is physically in sync.
                    					if (!TDECoreUtilities.isPhysicallyInSync(file)) {
                    	                     res.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE,
                    	                                                             "False");
                    					} else {
                    	                    	res.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE,
                    	                                                                "True");
                    	                     }										
                    			}
                    			else {
                    				iProject.setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED,
                    											"False");
                    				// Without a connection, SYNC_FILE is True when the file counts
                    				// as modified and False otherwise.
                    				if (!TDECoreUtilities.getInstance().isFileModified(file))
	                                {
	                                    res.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE,
	                                                                            "False");
	                                }else{
	                                		res.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE,
	                                                                            "True");
	                                }
                    			}
                            }
                            // syncExec makes this thread wait for each file's refresh before
                            // moving on to the next file.
                            Display.getDefault().syncExec(new Runnable() {
                                public void run() {
                                    
                                    projectTree.getViewer().refresh(file,true);
                                }
                            });
                        }
                        }
                    }
                    // A full refresh of the view once every file has been handled.
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            projectTree.getViewer().refresh();
                        }
                    });
                } catch (Exception exception) {
                }
            }
        };
        refreshAllElements.setPriority(Thread.MIN_PRIORITY);
        refreshAllElements.start();
        } catch (CoreException coreException) {
            OS2200CorePlugin.logger.warn(
            "Exception from perform finish",coreException); //$NON-NLS-1$
        }
        // Returned on every path that did not return false above, including an interrupted linking
        // run.
        return true;
    }
    
    

    public String getHostName() {
        return properties.getProperty("hostID"); // $NON-NLS-1$
    }

    public String getWorkFile() {
        return properties.getProperty("workFile"); // $NON-NLS-1$
    }

    public IProject getProject() {
        return project;
    }
    
    public boolean isFinishOk() {
        return finishOk;
    }
    /**
     * Name of the single file added by linking, set in performFinish and read by the
     * busy-indicator runnable to open it.
     */
    private String eltName = null;
    
    

    

}
