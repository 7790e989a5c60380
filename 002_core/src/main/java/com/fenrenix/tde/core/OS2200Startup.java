/*
 * Runs the OS 2200 startup work once the workbench is up, first noting the editors open on the
 * active page of the first workbench window. On the UI thread it shows a modal progress dialog,
 * and that dialog runs a four-step task on a forked thread. The task checks the license, then
 * checks the open projects, then reopens converted editors, then hides the OS 2200 console views,
 * and finally registers a shutdown hook. Checking the open projects either starts folder
 * monitoring or, when the hosts have not yet been validated, authenticates every open project in
 * parallel. The fields page, editorsOpened and projects carry state between methods, while the
 * static toCloseEditors and toCloseProject lists are shared across instances.
 */
package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.MemChecker;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.license.LicensePlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.views.markers.ProblemsView;
import org.eclipse.ui.part.FileEditorInput;

/** 
 *
 * Runs at startup: checks the license, the open projects and the converted editors,
 * and removes the OS 2200 console views.
 */


public class OS2200Startup implements IStartup {
	private static final String PLUGIN_ID = "com.fenrenix.tde.core.characterset";
	/**
	 * Static so the Runnable in checkForConvertedEditors can hand back the editor it restores; it
	 * holds the editor found most recently.
	 */
	static org.eclipse.ui.texteditor.AbstractTextEditor ate = null;
	/**
	 * Overwritten with the workspace's project list by both checkOpenProjects and validateHosts.
	 */
	private IProject[] projects = null;
	private Thread loadCharSet = null;
	private IWorkbenchPage page = null;
	/**
	 * Created lazily by the first non-null call to setProjectsToClose.
	 */
	private static List<IProject> toCloseProject = null;
	/**
	 * Static and shared by all instances; filled by listOpenEditorsAssociatedToProject with
	 * editors moved out of editorsOpened.
	 */
	private static List<IEditorReference> toCloseEditors = new ArrayList<IEditorReference>(50);
	/**
	 * Snapshot of the editors open at startup; it is non-null exactly when page is non-null,
	 * because both are set together.
	 */
	private List<IEditorReference> editorsOpened = null;
	private StringBuffer sbf = null;
	static ProblemsView hView = null;

	private TDECoreUtilities fileSynchronizer = TDECoreUtilities.getInstance();
		
		
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {	
		if (OS2200CorePlugin.logger.isInfoEnabled())
			OS2200CorePlugin.logger.info("Entering EarlyStartup");

		IWorkbench wb = PlatformUI.getWorkbench();
		if (wb != null) {
			IWorkbenchWindow window = wb.getWorkbenchWindows()[0];
			if (window != null) {
				page = window.getActivePage();
				if (page != null) {
					// Only the first window's active page is read; editors in other windows or
					// pages are not recorded here.
					IEditorReference[] edRefs = page.getEditorReferences();
					// Copied into an ArrayList because listOpenEditorsAssociatedToProject removes
					// entries through its iterator, which the fixed-size Arrays.asList view would
					// reject.
					editorsOpened = new ArrayList<IEditorReference>(Arrays.asList(edRefs));
				}
			}
		}
		
        // syncExec blocks this startup thread until the whole dialog task below finishes, so the
        // Problems-view listener at the end is only added afterwards.
        Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Uses the active shell as the dialog's parent.
				IRunnableContext context = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
				try{
				    // fork=true runs the task off the UI thread, so UI work inside it must go
				    // through syncExec; cancelable=false means the user cannot stop it.
				    context.run(true, false, new IRunnableWithProgress() {
					    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {					    	
					    	try {
					    		
					    		// The total of 4 matches the four worked(1) calls below, one per
					    		// step.
					    		monitor.beginTask(Messages.getString("OS2200Startup_5"), 4); //$NON-NLS-1$
					    			//Validate the OS2200 product license
									monitor.subTask(Messages.getString("OS2200Startup_6")); //$NON-NLS-1$
									// A failed license check ends the task here, so no project
									// check, editor restore, view removal or shutdown hook
									// happens; the finally block still calls done.
									if(!LicensePlugin.checkLicense()){
										monitor.done();
										return;
									}
									monitor.worked(1);
							    							    									    	
									//check open projects
									monitor.subTask(Messages.getString("OS2200Startup_7")); //$NON-NLS-1$
									long t1 = System.currentTimeMillis();
									checkOpenProjects(monitor);
									long t2 = System.currentTimeMillis();
									if(OS2200CorePlugin.logger.isInfoEnabled())
										OS2200CorePlugin.logger.info(" Checking for Open Project completed in " + (t2-t1) + " milliseconds."); //$NON-NLS-1$ //$NON-NLS-2$
									// Shows the step's elapsed milliseconds, the t2-t1 difference,
									// between two message fragments.
									monitor.subTask(Messages.getString("OS2200Startup_8") + (t2-t1) + Messages.getString("OS2200Startup_10")); //$NON-NLS-1$ //$NON-NLS-2$
									monitor.worked(1);
									
									//check for converted editors
									monitor.subTask(Messages.getString("OS2200Startup_11")); //$NON-NLS-1$
									long t3 = System.currentTimeMillis();
									checkForConvertedEditors(monitor);
									long t4 = System.currentTimeMillis();
									if(OS2200CorePlugin.logger.isInfoEnabled())
										OS2200CorePlugin.logger.info(" Converted Editors verification completd in " + (t4-t3) + " milliseconds."); //$NON-NLS-1$ //$NON-NLS-2$
									monitor.subTask(Messages.getString("OS2200Startup_12") + (t4-t3) + Messages.getString("OS2200Startup_13")); //$NON-NLS-1$ //$NON-NLS-2$
									monitor.worked(1);			
											
									//remove views
									monitor.subTask(Messages.getString("OS2200Startup_14")); //$NON-NLS-1$
									long t5 = System.currentTimeMillis();
									removeForOS2200Consoles();
									long t6 = System.currentTimeMillis();
									if(OS2200CorePlugin.logger.isInfoEnabled())
										OS2200CorePlugin.logger.info(" Removing the OS2200 Console in " + (t6-t5) + " milliseconds."); //$NON-NLS-1$ //$NON-NLS-2$
									monitor.subTask(Messages.getString("OS2200Startup_15") + (t6-t5) + Messages.getString("OS2200Startup_16")); //$NON-NLS-1$ //$NON-NLS-2$
									monitor.worked(1);									
					
									//closes all memory checker windows when the workbench shuts down.
									PlatformUI.getWorkbench().addWorkbenchListener(
										new IWorkbenchListener() {
										// Returning true never vetoes shutdown; it only closes the
										// memory checker windows first.
										public boolean preShutdown(final IWorkbench workbench, boolean forced) {
											MemChecker.getInstance().closeAllWindows();
											return true;
										}
										public void postShutdown(IWorkbench workbench) {
											}
										});									
					    	} 
					    	catch(Exception ie) {
					    		// Any exception in a step skips the remaining steps and the
					    		// shutdown hook, but it is logged rather than thrown.
					    		OS2200CorePlugin.logger.error(ie.getMessage(), ie);
					    	} 
					    	finally {
									monitor.done();
							}
					    }
				    });
				}catch(Exception ex){
					OS2200CorePlugin.logger.error(ex.getMessage(), ex);
				}
				
			}
        });
		TDECoreUtilities.getInstance();
		// Added after the dialog has closed, because syncExec above returns only when the task is
		// complete.
		TDECoreUtilities.addDoubleClickListenerOnProblemsView();
	}

	/**
	 * Moves the opened editors whose file belongs to the given project
	 * to the list of editors to close.
	 * @param tproject the project
	 */
	private void listOpenEditorsAssociatedToProject(IProject tproject) {
		
		if(OS2200CorePlugin.logger.isInfoEnabled())
			OS2200CorePlugin.logger.info("Fetching a list of all the opened editors related to project " + tproject.getName()); //$NON-NLS-1$
		
		try {
			// Because page and editorsOpened are set together, a non-null page guarantees
			// editorsOpened is not null.
			if (page != null) {
				Iterator iter = editorsOpened.iterator();
				IEditorReference edRef = null;
				while (iter.hasNext()) {
					edRef = (IEditorReference)iter.next();
					IEditorInput edp = edRef.getEditorInput();
					if ( edp instanceof IFileEditorInput &&
						 ((IFileEditorInput)edp).getFile().getProject().equals(tproject) ) 
					{
						toCloseEditors.add(edRef);
						// Removing the editor from editorsOpened means it is moved at most once,
						// even if this method is called again for the same project.
						iter.remove();
					}
				}
			}
		} 
		catch(Exception aex) {
			OS2200CorePlugin.logger.error(aex.getMessage(), aex);
		}				
	}

	/**
	 * Starts monitoring the folders of the open OS 2200 projects, or validates
	 * the hosts of all projects if that has not been done yet.
	 */
	public void checkOpenProjects(IProgressMonitor monitor) {
		try{
			projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			if(projects == null || projects.length == 0) {
				if(OS2200CorePlugin.logger.isInfoEnabled())
					OS2200CorePlugin.logger.info("No Projects in the workspace "); //$NON-NLS-1$ 
				return;
			}

			// When the flag is true, only folder monitoring runs and host validation is skipped;
			// validateHosts sets it true only after all authentications finish.
			if (OS2200ProjectUpdate.isUiPluginExecuted()) {
				for(int i = 0; i < projects.length; i++) {
					if(projects[i].isOpen() && projects[i].hasNature("com.fenrenix.tde.core.OS2200")) { //$NON-NLS-1$					
						long t1 = System.currentTimeMillis();
						IResource[] members = projects[i].members();
						String st = null;
						// Looks for the first member that is neither .settings nor .project, and
						// takes the parent directory of its location, e.g. a member at /ws/p/src
						// gives /ws/p.
						for (int idx=0; idx<members.length; idx++) 
						{
							IPath loc = members[idx].getLocation();
							File fl = loc.toFile();
							
							if ( (fl.getName().compareToIgnoreCase(".settings") == 0 ) ||
							     (fl.getName().compareToIgnoreCase(".project")  == 0 )   )
							{
								continue;
							}

							st = loc.toFile().getParent();
							break;												
						}
						
						// Stays null when the project has no members other than .settings and
						// .project, and then nothing is monitored.
						if (st != null) {
							fileSynchronizer.monitor(st);
						}
								
					}
				}										
				return;
			}

			if(OS2200CorePlugin.logger.isInfoEnabled())
				OS2200CorePlugin.logger.info("Projects in workspace :" + projects.length); //$NON-NLS-1$
			//check for authentication of all the projects.
			validateHosts(monitor);
		}
		catch(Exception aex) {
			OS2200CorePlugin.logger.error(aex.getMessage(), aex);
		}				
	}
	
	
	/**
	 * Authenticates each open project with its host on a separate thread
	 * and waits until all of them are finished.
	 */
	private void validateHosts(IProgressMonitor monitor) {
		try {
			// Cleared before the work starts and set again only at the end, so an exception leaves
			// it false and the next checkOpenProjects validates again.
			OS2200ProjectUpdate.setUiPluginExecuted(false);
			projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			// This guard also keeps the pool size below positive, since newFixedThreadPool rejects
			// a size of zero.
			if (projects == null || projects.length == 0) {
				return;
			}
			if (OS2200CorePlugin.logger.isInfoEnabled())
				OS2200CorePlugin.logger.info("Projects in workspace :" + projects.length); //$NON-NLS-1$
			
			monitor.subTask(String.valueOf(projects.length) + Messages.getString("OS2200Startup_17")); //$NON-NLS-1$
			// One thread for each project, closed ones included, although only open projects get
			// submitted.
			ExecutorService executor = Executors.newFixedThreadPool(projects.length);
			for (int i = 0; i < projects.length; i++) {
				if ((projects[i] == null) || (projects[i].isOpen() == false))
					continue;
				// The worker authenticates projects with the OS 2200 nature and only logs any
				// others.
				executor.execute(new OS2200StartupWorkerThread(projects[i]));
				// Waits 300 ms between submissions, so the authentications start staggered rather
				// than all at once.
				Thread.sleep(300);
				monitor.subTask(Messages.getString("OS2200Startup_18") + projects[i].getName() + Messages.getString("OS2200Startup_19")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Accepts no new tasks but lets the submitted ones run, so isTerminated becomes true
			// only when every worker has returned.
			executor.shutdown();
			
			// wait until all tasks are finished
			int count = 40;
			while (!executor.isTerminated()) {
				try {
					monitor.subTask(Messages.getString("OS2200Startup_20") + count + Messages.getString("OS2200Startup_21")); //$NON-NLS-1$ //$NON-NLS-2$
					Thread.sleep(1000);
					if (count > 0) {
						count--;
					} else {
						count = 10;
					}
					continue;
				} catch (InterruptedException e) {
					// An interrupt is logged and the wait loop simply continues.
					OS2200CorePlugin.logger.info(e.getMessage(), e);
				}
			}

			OS2200ProjectUpdate.setUiPluginExecuted(true);
		} catch (Exception aex) {
			OS2200CorePlugin.logger.error(aex.getMessage(), aex);
		}
	}


	private void removeForOS2200Consoles()
	{
		OS2200CorePlugin.logger.debug("");
		// Runs on the UI thread because this method is called from the dialog's forked thread, and
		// view access needs the display thread.
		OS2200CorePlugin.myWorkbench.getDisplay().syncExec(
				new Runnable()
				{
				public void run()
					{
						try{
							IWorkbenchPage pg = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

							IViewReference[] views = pg.getViewReferences();

							for(IViewReference viewRef : views)
							{
								String id = viewRef.getId();

								if ( id.equals("com.fenrenix.tde.core.views.OS2200ConsoleView") ||
										id.equals("com.fenrenix.tde.core.views.OS2200BreakpointConsoleView"))
								{
									// getView(true) restores a view that has not been created yet,
									// so that it can be hidden.
									IViewPart vp = viewRef.getView(true);
									if (vp != null)
									{
										pg.hideView(vp);
									}
								}
							}
						} catch (Throwable th)
						{
							OS2200CorePlugin.logger.error("Exception deleting console views" 
									+ th.getMessage(), th);
						}
					}
				});
	}
	
	
	
	/**
	 * Recreates the converted linked files of the project from their stored
	 * original raw path and link, and restores their charset.
	 * @param proj the project where to check for links;
	 */
	private void checkForAlteredLinks(IProject proj, IProgressMonitor monitor) {
	
		try {
			// members() returns only the project's direct children, so nested linked files are not
			// checked.
			IResource[] list = proj.members();
			for (int i = 0; i < list.length; i++) {
				IResource res = list[i];
				if ((res instanceof IFile) == false) {
					continue;
				}

				IFile tfl = (IFile) res;
				// Only files that are both linked and marked as converted are recreated.
				if ( (tfl.isLinked() == false) || 
					 (OS2200ProjectUpdate.isConverted(tfl) == false) ) 
				{
					continue;
				}

				monitor.subTask(tfl.getName() + Messages.getString("OS2200Startup_22")); //$NON-NLS-1$

				String rawPath = tfl.getPersistentProperty(OS2200ArchitectureConstant.ORIGINAL_RAW);
				String linkPath = tfl.getPersistentProperty(OS2200ArchitectureConstant.ORIGINAL_LINK);
				String charset = tfl.getPersistentProperty(OS2200ArchitectureConstant.CHAR_SET);
				File rawFile = new File(tfl.getRawLocation().toOSString());
				// The raw file's folder is monitored even when the stored paths are missing and
				// the file is skipped below.
				fileSynchronizer.monitor(rawFile.getParent());
				if ((rawPath == null) || (linkPath == null)) {
					if(OS2200CorePlugin.logger.isInfoEnabled())
						OS2200CorePlugin.logger.info("Original Raw path and link to the file, " + tfl.getName() + " returned null."); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				monitor.subTask(Messages.getString("OS2200Startup_23") + tfl.getName()); //$NON-NLS-1$
				// The converted link is deleted first so that a new link can be created from the
				// stored properties.
				tfl.delete(true, new NullProgressMonitor());
				IWorkspace wsp = proj.getWorkspace();
				// linkPath is taken as a workspace-relative path to the file to recreate, e.g.
				// /proj/name.
				IFile copy = wsp.getRoot().getFile(new Path(linkPath));
				monitor.subTask(Messages.getString("OS2200Startup_24") + tfl.getName()); //$NON-NLS-1$
				// ALLOW_MISSING_LOCAL lets the link be created even when rawPath does not exist on
				// disk.
				copy.createLink(new Path(rawPath), IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
				// A missing stored charset is passed on as an empty string rather than null.
				charset = (charset == null) ? "" : charset; //$NON-NLS-1$
				copy.setCharset(charset, new NullProgressMonitor());
			}
		} catch (org.eclipse.core.runtime.CoreException ce) {
			OS2200CorePlugin.logger.error("Fenrenix Internal Error " + ce , ce); //$NON-NLS-1$
		}
	}
	
	/**
	 * Reopens the editors of OS 2200 project files whose name starts with a blank
	 * on the substituted link of the file.
	 */
	public static void checkForConvertedEditors(IProgressMonitor monitor) {

		monitor.subTask(Messages.getString("OS2200Startup_25"));
		try {
			Display display = OS2200CorePlugin.myWorkbench.getDisplay();

			IWorkbenchWindow[] windows = OS2200CorePlugin.myWorkbench.getWorkbenchWindows();
			// Only the pages of the last workbench window are scanned.
			IWorkbenchPage[] pages = windows[windows.length-1].getPages();

			// The listeners are added before any editor is reopened.
			OS2200CorePlugin.addListeners();

			for (int pageid = 0; pageid < pages.length; pageid++) {
				IEditorReference[] edRef = pages[pageid].getEditorReferences();
				monitor.subTask(String.valueOf(edRef.length) + Messages.getString("OS2200Startup_26"));
				for (int i = 0; i < edRef.length; i++) {
					IEditorInput edInput = edRef[i].getEditorInput();
					if (!(edInput instanceof FileEditorInput)) {
						continue;
					}
					FileEditorInput fInputNew = (FileEditorInput) edInput;
					
					IFile iFile = fInputNew.getFile();					
					if (iFile == null)
						continue;
					
					IProject jprojFiles = iFile.getProject();
					
					// Each editor has its own try block, so one failure is logged and the scan
					// moves on to the next editor.
					try {
						if (jprojFiles == null || !jprojFiles.hasNature("com.fenrenix.tde.core.OS2200")) { //$NON-NLS-1$
							continue;
						}
						
						String fName = fInputNew.getName();				
						// Only editors whose input name starts with a blank are handled; all
						// others are left open as they are.
						if (fName.startsWith(" ")==false) //$NON-NLS-1$
							continue;
						
						// Drops the leading blank to find the real resource, e.g. input " A.txt"
						// looks up member "A.txt" in the project.
						IFile linkFile = (IFile) jprojFiles.findMember(fName.substring(1));
						
						String editorId = edRef[i].getId();
						final IEditorReference eRef = edRef[i];
						// getEditor(true) may restore the editor, so it runs on the UI thread; the
						// result is passed back through the static ate field.
						display.syncExec(new Runnable() {		
							public void run() {
								ate = (org.eclipse.ui.texteditor.AbstractTextEditor)eRef.getEditor(true);
							}
						});
						
						// Substitutes the link for the file and opens it in an editor with the
						// same editor id as the original.
						OS2200GeneralEditListener.openNewEditor(OS2200GeneralEditListener.substituteLink(linkFile,jprojFiles,ate,true), editorId);					
													
					} catch(Exception ex) {
						OS2200CorePlugin.logger.error(ex.getMessage(), ex);
					}
				}
			}

		} catch (org.eclipse.ui.PartInitException peid) {
			OS2200CorePlugin.logger.error("Restoring OS 2200 Project " + peid.getMessage(), peid); //$NON-NLS-1$
		} catch (org.eclipse.core.runtime.CoreException ce) {
			OS2200CorePlugin.logger.error("Restoring OS 2200 Project " + ce.getMessage(), ce); //$NON-NLS-1$
		}
	}	

	/**
	 * Queues a project in the shared static list; null is ignored and duplicates are kept.
	 */
	public static void setProjectsToClose(IProject pt) {
		try {
			if (pt == null) { 
				return;
			}
			
			if(toCloseProject == null) {
				toCloseProject = new ArrayList<IProject>();
			}
			
			toCloseProject.add(pt);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
