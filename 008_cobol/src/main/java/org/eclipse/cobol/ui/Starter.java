/*
 * Runs once when the workbench starts and sets up COBOL preferences, the views model and two
 * listeners. It fills in the workbench "ControlChar" preference if it is empty and saves
 * "EnableControlChar". It then switches to the UI thread and, under a progress dialog, adds a
 * perspective listener and a shutdown listener. The perspective listener turns the
 * "os2200.contributions" activity on only in its matching perspective. On shutdown, unless
 * OS2200FileInterface.forceRestart is set, it closes editors and disconnects mapped drives as
 * toggle-state commands in the command service field allow, then closes editors whose input is an
 * OS2200FileEditorInput.
 */
package org.eclipse.cobol.ui;

import com.fenrenix.tde.core.OS2200FileEditorInput;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.RuntimeExec;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.ui.preferences.COBOLBasePreferencePage;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.commands.ICommandService;

/**
 * Starter class implements IStartup to initialize preferences and register
 * workbench listeners while org.eclipse.ui.startup is called during startup.
 */
public class Starter implements IStartup {
	
	/**
	 * Looked up when the instance is built, so the workbench must already exist by then; the exit
	 * helpers read command toggle states from this service.
	 */
	private final ICommandService service = (ICommandService) PlatformUI.getWorkbench().getService(
			ICommandService.class);
	

	
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		// Initialize these preference values to defaults, if not set before.
		COBOLBasePreferencePage.initDefaults(CorePlugin.getDefault().getPreferenceStore());
		// The COBOL views' model follows the workspace from the start (COBOL projects imported
		// before a COBOL view opens).
		ViewsUtil.initViewsModel();
		
		// Index 0 assumes at least one window exists when earlyStartup runs, and the perspective
		// listener is added only to this first window.
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		
		// The workbench preference store, which is separate from the COBOL plugin store used
		// above.
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// "~" is written only when the stored string is empty, so a character the user already
		// chose is kept.
		if(store.getString("ControlChar").length()==0){
			store.setValue("ControlChar", "~");
			// The cast assumes the store can be persisted; an IOException is ignored so a failed
			// save does not stop startup.
			try {
				((IPersistentPreferenceStore)store).save();
			} catch (IOException e) {			}
		}
		// Writes back whatever getBoolean reports now (false when neither a value nor a default is
		// set) and saves the store again.
		store.setValue("EnableControlChar", store.getBoolean("EnableControlChar"));
		try {
			((IPersistentPreferenceStore)store).save();
		} catch (IOException e) {			}
		
		// earlyStartup is called off the UI thread, so the dialog and listener setup are wrapped
		// here and handed to syncExec below.
		Runnable runnable = new Runnable() {
			public void run() {
				IRunnableContext context = new ProgressMonitorDialog(
						Display.getDefault().getActiveShell());
				try {
					// fork=true runs the body on a separate thread and cancelable=false offers no
					// Cancel button; UNKNOWN gives an indeterminate progress bar.
					context.run(true, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							monitor
									.beginTask(
											"Finalizing Fenrenix plugins . . . " , IProgressMonitor.UNKNOWN);
							
							// Activating a perspective and changing the current one both run
							// hideOS2200Menu, so the activity stays matched to the perspective on
							// screen.
							workbenchWindow.addPerspectiveListener(new PerspectiveAdapter() {
								public void perspectiveActivated(
										IWorkbenchPage page,
										IPerspectiveDescriptor perspectiveDesc) 
								{
									super.perspectiveActivated(page, perspectiveDesc);
									hideOS2200Menu(perspectiveDesc);
								}
								public void perspectiveChanged(
										IWorkbenchPage page,
										IPerspectiveDescriptor perspectiveDesc,
										IWorkbenchPartReference partRef,
										String changeId) 
								{
									hideOS2200Menu(perspectiveDesc);
								}
								});
							
							PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener(){
								
								// Both branches return true, so shutdown is never vetoed; the
								// forced flag is not consulted.
								public boolean preShutdown(IWorkbench workbench, boolean forced)
								{
									// With forceRestart set, all exit cleanup is skipped.
									if(OS2200FileInterface.forceRestart){
										return true;
									}
									else{
										// The toggle-controlled close and drive disconnect runs
										// first; the next call then closes any remaining editors
										// of that input type, whatever the toggle says.
										closeOpenEditorsOnExit();
										closeOFCSOpenEditors();
										return true;
									}
									
								}
								
								public void postShutdown(IWorkbench workbench){}	
								
							});
							
							
							
							

						}
					});
				} catch (Exception e) {
					// Any failure from the dialog run, including an InvocationTargetException from
					// the body, is only logged, and the listeners may then be missing.
					CBDTUiPlugin.logError( e);
				} 
			}
		};
		// syncExec blocks until the runnable ends, so earlyStartup returns only after the
		// listeners are registered.
		Display.getDefault().syncExec(runnable);

	}
	
	 /**
     * Disconnect all the mapped drives at exit of Eclipse
     */
    protected void disconnectMapDriveOnExit()
    {
    	try
        {
    		// A missing command or state, or a non-Boolean value, ends in the catch below, where
    		// it is only logged.
    		final Command command = service
    		.getCommand("com.fenrenix.jai.core.DisMapDriveAtExitCmd");
    		if((Boolean)command.getState(
    				"org.eclipse.ui.commands.toggleState").getValue())
    		{
	    		// Null when "net use" fails and empty when no entries were parsed; both skip the
	    		// loop.
	    		List<String> driveList = getDriveList();
	        	if(driveList != null && driveList.size()> 0) 
	        	{
	        		for(String drive : driveList)
	        		{
	        			// Only drives whose host is in the known host list are disconnected.
	        			if(isHostPresent(drive))
	        			{
	        				if(drive != null && drive.length() > 0)
	        				{
	        					if(RuntimeExec.getRuntimeExecInst().disConnectMapDrive(drive))
	        						CBDTUiPlugin.logTraceMessage(drive+ " disconnected successfully.");
	        					else 
	        					{
	        						CBDTUiPlugin.logTraceMessage(drive+ " was not disconnected. Please try manually to delete this drive.");
	        						// A warning dialog opens for each drive that fails, each with
	        						// a new Shell as its parent.
	        						MessageDialog.openWarning(new Shell(), 
										"Issue with restarting Eclispe",
										"Please delete the mapped drive manually and restart eclipse.");
	        					}
	        				}
	        			}
	        		}
	        	}	
	        } 	
        }catch(Exception e)
        {
        	CBDTUiPlugin.logError(e);
        }
    }
    
    
    
    /**
     * Close all the open editors on restart of Eclipse
     */
    protected void closeOpenEditorsOnExit()
    {
    	try
        {
    		// Two independent toggles are read: one for closing all editors and one for
    		// disconnecting drives.
    		final Command command = service
    		.getCommand("com.fenrenix.jai.core.CloseOpenEditorsOnExitCmd");
    		if((Boolean)command.getState(
    				"org.eclipse.ui.commands.toggleState").getValue())
    		{
    			IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        		IWorkbenchPage page = win.getActivePage();
        		IEditorReference[] openEditors = page.getEditorReferences();
        		// Passing true lets dirty editors be saved before they close.
        		page.closeEditors(openEditors,true);
    		}

    		// Repeats the drive-disconnect steps of disconnectMapDriveOnExit, under the same
    		// command toggle.
    		final Command disMapcommand = service
    		.getCommand("com.fenrenix.jai.core.DisMapDriveAtExitCmd");
    		if((Boolean)disMapcommand.getState(
    				"org.eclipse.ui.commands.toggleState").getValue())
    		{
	    		List<String> driveList = getDriveList();
	        	if(driveList != null && driveList.size()> 0) 
	        	{
	        		for(String drive : driveList)
	        		{
	        			if(isHostPresent(drive))
	        			{
	        				if(drive != null && drive.length() > 0)
	        				{
	        					if(RuntimeExec.getRuntimeExecInst().disConnectMapDrive(drive))
	        						CBDTUiPlugin.logTraceMessage(drive+ " disconnected successfully.");
	        					else 
	        					{
	        						CBDTUiPlugin.logTraceMessage(drive+ " was not disconnected. Please try manually to delete this drive.");
	        						MessageDialog.openWarning(new Shell(), 
										"Issue with restarting Eclispe",
										"Please delete the mapped drive manually and restart eclipse.");
	        					}
	        				}
	        			}
	        		}
	        	}	
	        } 	
        }catch(Exception e)
        {
        	CBDTUiPlugin.logError(e);
        }
    }
    
    /**
	 * Check if the host of the specified drive is present in the list of known hosts.
	 * @param driveName contains drive info.
	 * @return boolean
	 */
	private boolean isHostPresent(String driveName)
	{	
		List<String> hostList = null;
		String hostName =null;
		try
		{
			hostList = OS2200FileInterface.getHostNames();
			// The Java literal "\\\\" is two backslashes. For \\srv01\share the start is 0+2=2 and
			// the last backslash is at 7, giving "srv01".
			int backslash = driveName.indexOf("\\\\") + 2;
			int nextBackslash = driveName.lastIndexOf("\\");
			hostName = driveName.substring(backslash, nextBackslash);
		}
		catch(Exception e)
		{
			CBDTUiPlugin.logError(e);
		}
		// Uses exact, case-sensitive string matching against the list from
		// OS2200FileInterface.getHostNames.
		return hostList.contains(hostName);
	}
	
	/**
	 * To get the List of drives to dis-connect.
	 * @return driveList - List of drives to disconnect
	 */
	private List<String> getDriveList() 
	{
		List<String> driveList = null;
		try 
		{
			// Runs "net use" through the shared RuntimeExec instance and parses its captured text
			// output.
			RuntimeExec shellCommand = RuntimeExec.getRuntimeExecInst();
    		String command = "net use";
			shellCommand.executeCMD(command);
	        String strBuffer = shellCommand.getOut();
	        
	        driveList = new ArrayList<String>();
	        // The loop runs while either status word remains. Each pass reads from the next "OK"
	        // up to the network-type label and trims the result, so "OK  Z:  \\srv01\share
	        // <label>" yields "Z:  \\srv01\share". It then drops the text before that label.
	        while(strBuffer.contains("OK") || strBuffer.contains("DISCONNECTED")){
	        	strBuffer = strBuffer.substring(strBuffer.indexOf("OK"));	        	
	        	int okIndex = strBuffer.indexOf("OK") + 2;
	        	String driveName = strBuffer.substring(okIndex, strBuffer.indexOf("Microsoft Windows Network"));
	        	driveName = driveName.trim();
	        	CBDTUiPlugin.logTraceMessage(driveName+" to be disconncted.");
    			driveList.add(driveName);
    			strBuffer = strBuffer.substring(strBuffer.indexOf("Microsoft Windows Network"));
	        }
		}catch(Exception e)
		{
			CBDTUiPlugin.logError(e);
		}
		// Null only when an exception is thrown before the list is created.
		return driveList;
	}
	
	
	private void hideOS2200Menu(IPerspectiveDescriptor perspectiveDesc) 
	{
		try
		{
			// Get the current state of currently enabled/disabled UI
			// activities
			IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI
					.getWorkbench().getActivitySupport();
			IActivityManager activityManager = workbenchActivitySupport
					.getActivityManager();
			// Copied into a new set so it can be edited and then passed back as the complete set
			// of enabled activities.
			Set<String> allEnabledActivityIds = new HashSet<String>(
					activityManager.getEnabledActivityIds());
			
		
			// The perspective id is compared case-insensitively.
			if (!perspectiveDesc
					.getId()
					.equalsIgnoreCase("com.fenrenix.tde.OS2200Perspective"))
			{	
				// remove and add return true only when the set actually changed, so
				// setEnabledActivityIds runs only when the activity's state flips.
				if (allEnabledActivityIds.remove("os2200.contributions")) 
			{

					workbenchActivitySupport
							.setEnabledActivityIds(allEnabledActivityIds);

				}
			} else {

				if (allEnabledActivityIds.add("os2200.contributions"))
				
					workbenchActivitySupport
							.setEnabledActivityIds(allEnabledActivityIds);

			}
			
		}
		catch(Exception e)
		{
			CBDTUiPlugin.logError(e);
		}
		return;
	}
		
		/**
		 * Close all open OFCS editors during exit of Eclipse.
		 */
		private void closeOFCSOpenEditors()
		{
			try
			{
				IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// During shutdown there may be no active window or page, and then nothing is
				// closed.
				if(win != null)
				{
					IWorkbenchPage page = win.getActivePage();
					if(page != null)
					{
						// Get all the open editors
						IEditorReference[] openEditors = page.getEditorReferences();
						IEditorReference[] ofcsEditors = null;
						// 50 is only the starting capacity; the list grows as needed.
						List<IEditorReference> ofcsEdList = new ArrayList<IEditorReference>(50);
						
						// Iterate over the editors and filter out which of them is coming from OFCS.
						for (int i = 0; i < openEditors.length; i++) 
						{
							// Editors are picked by the type of their input, not by editor id;
							// getEditorInput may throw, which the outer catch logs.
							if (openEditors[i].getEditorInput() instanceof OS2200FileEditorInput) {
								ofcsEdList.add(openEditors[i]);
							}
						}
							// Get an array of open ocfs editors
							ofcsEditors = ofcsEdList.toArray(new IEditorReference[ofcsEdList.size()]); 

							// Close this array of open ofcs editors
							page.closeEditors(ofcsEditors,true);
					}
				}
			}
			catch(Exception ex)
			{
				CBDTUiPlugin.logError(ex);
			}	
		}
	}
