/*
 * Imports OS 2200 projects through a single page and, when the OS 2200 perspective is active in
 * the first workbench window, does follow-up work on each checked project. For each project,
 * performFinish starts a low-priority thread that flags its files as zero-KB. It also starts a
 * second thread that joins the first, connects to the host, downloads the elements and refreshes
 * the OS 2200 view. The project's host connection is saved to the workbench preference store, and
 * ImportUtilities' cleanFolder is called afterwards; cancelling calls cleanFolder as well. The
 * workbench calls init before addPages, so the page receives the launch selection.
 */
package com.fenrenix.tde.ui.wizards;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.ui.utils.OS2200ArchitectureUtils;
import com.fenrenix.tde.ui.views.OS2200View;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.wizards.datatransfer.DataTransferMessages;

/**
 * Import wizard for OS 2200 projects. When the OS 2200 perspective is active,
 * it starts downloading the elements of each imported project, marks the
 * project files as zero-KB files in the view and remembers the host
 * connection of each project.
 */
public class OS2200ProjectImportWizard extends Wizard implements IImportWizard {
	/** The section name storing dialog settings */
	private static final String EXTERNAL_PROJECT_SECTION = "ExternalProjectImportWizard";

	/** 
	 * The import wizard page.
	 */
	private OS2200ProjectsImportWizardPage mainPage;

	/** 
	 * The current workbench selection when the wizard was launched 
	 */
	private IStructuredSelection currentSelection = null;

	/**
	 * An initial path to be set on the import wizard page or <code>null</code>.
	 */
	private String initialPath = null;

	/**
	 * The thread started by the last call to setEltIcon, or <code>null</code>.
	 */
	private Thread eltIconThread = null;

	/**
	 * Constructs an instance of <code>OS2200ProjectImportWizard</code>.
	 */
	public OS2200ProjectImportWizard() {
		this(null);
	}

	/**
	 * Reuses the dialog-settings section named by EXTERNAL_PROJECT_SECTION if the IDE plugin
	 * already has one and adds it otherwise, so every run of the wizard stores its page settings
	 * in that same section. A null initialPath is allowed and is passed unchanged to the page.
	 */
	public OS2200ProjectImportWizard(String initialPath) {
		super();
		this.initialPath= initialPath;
		setNeedsProgressMonitor(true);
		IDialogSettings workbenchSettings = IDEWorkbenchPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection(EXTERNAL_PROJECT_SECTION);
		if (section == null) {
			section = workbenchSettings.addNewSection(EXTERNAL_PROJECT_SECTION);
		}
		setDialogSettings(section);
	}
	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	public void addPages() {
		super.addPages();
		// Built here rather than in the constructor because currentSelection is only known once
		// init has run, and the workbench calls init before addPages.
		mainPage = new OS2200ProjectsImportWizardPage("wizardExternalProjectsPage",initialPath, currentSelection); //$NON-NLS-1$
		addPage(mainPage);
	}

	/* (non-Javadoc)
	 * Method declared on IWorkbenchWizard.
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		setWindowTitle(DataTransferMessages.DataTransfer_importTitle); 
		setDefaultPageImageDescriptor(IDEWorkbenchPlugin.getIDEImageDescriptor("wizban/importproj_wiz.png")); 
		this.currentSelection= currentSelection;    
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performCancel()
	 */
	public boolean performCancel() {
		OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
		// The page's own cancel handling runs first, whatever perspective is active.
		mainPage.performCancel();
		try{	
			// Only the first workbench window is inspected; if it has no active page, the
			// resulting exception is logged by the catch below and cancelling still succeeds.
			String activePerspective = PlatformUI.getWorkbench().
			getWorkbenchWindows()[0].getActivePage().
			getPerspective().getId();
			if(activePerspective.equalsIgnoreCase("com.fenrenix.tde.OS2200Perspective")){ //$NON-NLS-1$
				
				ImportUtilities.getInstance().cleanFolder();
				
				OS2200CorePlugin.logger.debug(" folder deleted ");
			}
		}catch (Exception exception) {
			OS2200CorePlugin.logger.error(exception.getLocalizedMessage(), exception);
		}
		// Always true, so the dialog closes even if the folder cleanup failed.
		return true;
	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	public boolean performFinish() {
		OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
		// The page creates the projects first, and its result is what the wizard returns,
		// regardless of anything that fails in the follow-up work below.
		final boolean ans= mainPage.createProjects();
		try{	
			String activePerspective = PlatformUI.getWorkbench().
			getWorkbenchWindows()[0].getActivePage().
			getPerspective().getId();
			if(activePerspective.equalsIgnoreCase("com.fenrenix.tde.OS2200Perspective")){ //$NON-NLS-1$

				// Checked elements are ProjectRecord instances, each resolved to a workspace
				// project by name; that project may not exist, which both threads check with
				// project.exists().
				Object[] checkedItems = mainPage.getProjectsList().getCheckedElements();
				IPreferenceStore prefStore = PlatformUI.getPreferenceStore();
				for(int iLoop=0; iLoop<checkedItems.length; iLoop++){

					String projectName=((OS2200ProjectsImportWizardPage.ProjectRecord)checkedItems[iLoop]).getProjectName();
					final IProject project=ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
					// Icon marking runs on its own thread; the download thread started just below
					// waits for it to finish before downloading.
					setEltIcon(project) ;
					// setEltIcon stores its thread in the eltIconThread field, which the next loop
					// pass overwrites, so it is copied into a final local here and each download
					// thread joins only its own project's icon thread.
					final Thread iconThread = eltIconThread;
					Thread projectDownloadThread =  new Thread(new Runnable() {
						/*
						 * (non-Javadoc)
						 * 
						 * @see java.lang.Runnable#run()
						 */
						public void run() {
							try{
								if(iconThread != null) {
									// Waits for the zero-KB marking to end, so downloading starts
									// only after the files have been flagged.
									iconThread.join();
								}
								if(project.exists())	{
									// A result of 0 from connectOS2200 means the connection
									// succeeded; any other value only logs and skips the download,
									// but the view is refreshed either way.
									if(OS2200ProjectUpdate.connectOS2200(project,true) == 0)		{
										OS2200CorePlugin.logger.info("Started downloading elements for project, " + project.getName()); //$NON-NLS-1$
										OS2200ArchitectureUtils.startDownlodingElements(project.members());
										OS2200CorePlugin.logger.info(" Download successfull for project, " + project.getName()); //$NON-NLS-1$
									}else{
										OS2200CorePlugin.logger.info("Unable to download the elements for the project, "+project.getName()); //$NON-NLS-1$
									}	 
									final OS2200View view = OS2200ArchitectureUtils.getViewObject();
									// syncExec makes this worker wait until the UI thread has
									// refreshed the view, since viewer calls must run on the
									// display thread.
									PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()	{
										/*
										 * (non-Javadoc)
										 * 
										 * @see java.lang.Runnable#run()
										 */
										public void run() {
											view.getViewer().refresh();
										}
									});                                       
								}
							}catch(CoreException exception){
								OS2200CorePlugin.logger.error(exception.getLocalizedMessage(), exception);
							}catch(InterruptedException exception){
								// Restores the interrupt flag; nothing is downloaded or refreshed
								// after the interruption.
								Thread.currentThread().interrupt();
							}
						}
					});
					// Named after the project so each per-project download thread can be told
					// apart.
					projectDownloadThread.setName(project.getName());
					projectDownloadThread.start();
					OS2200CorePlugin.logger.info("Imported project "+project.getName()+" successfully."); //$NON-NLS-1$					 
					// The hostID property links the project to a saved login account; a missing or
					// blank ID, or no matching account, leaves the preferences untouched.
					String hostID = OS2200ProjectUpdate.getProperties(project).getProperty("hostID"); //$NON-NLS-1$
					if(hostID != null && hostID.trim().length() > 0) {
						LoginAccount currentLoginAccount = LoginAccount.getLoginAccount(hostID);
						if(currentLoginAccount != null) { 
							HostAccount currentHostAccount = currentLoginAccount.getHostAccount();  
							// Stored under the project name as host ID, user ID and connection
							// name joined by '#', e.g. H1#U1#CONN for host H1, user U1 and
							// connection CONN.
							prefStore.setValue(project.getName(), currentHostAccount.getCifsHostId()+ 
									"#"+currentHostAccount.getCifsUserId()+
									"#"+currentHostAccount.getConnectionName());
							//Save the changes
							IPersistentPreferenceStore persistStore = (IPersistentPreferenceStore) prefStore;
							// The workbench store is cast to its persistent form and saved for
							// each matching project, so the entry is written at once.
							persistStore.save();
						}
					}
				}			
				
				
				// Called once all threads have been started; it does not wait for them to finish.
				ImportUtilities.getInstance().cleanFolder();
				
				OS2200CorePlugin.logger.debug(" folder deleted ");
			}
			OS2200CorePlugin.logger.info("All the import activities complete."); //$NON-NLS-1$
		}catch (Exception exception) {
			OS2200CorePlugin.logger.error(exception.getLocalizedMessage(), exception);
		}
		return ans;
	}

	/**
	 * Marks the files of the project as zero-KB files in a background thread
	 * and refreshes their entries in the OS 2200 view.
	 */

	private void setEltIcon(final IProject project){		
		OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$                                                 
		try{			
			// Runs at minimum priority off the UI thread; the download thread started in
			// performFinish joins it through eltIconThread.
			Thread iconThread =  new Thread(Messages.getString("OS2200ProjectImportWizard_0")){					
				/* (non-Javadoc)
				 * @see java.lang.Runnable#run()
				 */
				public void run()                  
				{	
					try {
						// Returns without effect when the project does not exist.
						if(!project.exists())
							return;                       					
						final OS2200View view = OS2200ArchitectureUtils.getViewObject();                    						
						// Only direct members of the project are visited, not files inside
						// folders.
						IResource[] res = project.members();
						for(final IResource file : res){
							if(file instanceof IFile){
								// Names ending in .project or .settings are skipped, so only
								// element files get flagged.
								if (!file.toString().toLowerCase().endsWith(".project") &&
										!file.toString().toLowerCase().endsWith(".settings"))	{						
									IFile filePath = (IFile)file;										   
									// The raw file path is passed to TDECoreUtilities' monitor,
									// then the file's timestamp is set to 0 and its ZEROKB_FILE
									// property to True.
									TDECoreUtilities.getInstance().monitor(filePath.getRawLocation().toOSString());
									filePath.getRawLocation().toFile().setLastModified(0);
									filePath.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "True");									
									// asyncExec queues each refresh on the UI thread without
									// waiting, so marking goes on while the view updates.
									PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {					    
										public void run() {		                                    
											view.getViewer().refresh(file, true);
										}
									});
								}
							}
						}						
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}};
			iconThread.setPriority(Thread.MIN_PRIORITY);
			// Stored before start so performFinish can read it as soon as this method returns.
			eltIconThread = iconThread;
			iconThread.start();
		}catch(Exception buildException){
			OS2200CorePlugin.logger.error(buildException.getLocalizedMessage(), buildException);
		}
	}
}
