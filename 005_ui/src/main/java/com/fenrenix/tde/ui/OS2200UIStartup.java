/*
 * Runs at workbench startup, after the license check passes, to keep the cache copies of files in
 * OS2200-nature projects synchronized with their host copies. On the UI thread, under a progress
 * dialog, it adds listeners to the Save and Save All commands and a post-close listener to the
 * saveables model. Each of these paths connects the project, compares cache and host state through
 * TDECoreUtilities, and then either copies the file to the host or collects conflicts for
 * SaveConflictDialog or CacheConflictDialog. The outcome is recorded as the SYNC_FILE persistent
 * property through setIconForElt. Startup then closes open OS2200 projects whose hostID has no
 * login account, starts a low-priority thread that marks project files and hands uninitialized
 * ones to the downloader, and starts a host status poll that loops until interrupted.
 */
package com.fenrenix.tde.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.ExclusiveFileLockChecker;
import com.fenrenix.os2200.util.FileInfo;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.os2200.util.UtilLogger;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.core.PDPCopyProc;
import com.fenrenix.tde.license.LicensePlugin;
import com.fenrenix.tde.ui.dialogs.CacheConflictDialog;
import com.fenrenix.tde.ui.dialogs.SaveConflictDialog;
import com.fenrenix.tde.ui.dialogs.SyncInfoObject;
import com.fenrenix.tde.ui.listeners.ConnectionStatusChecker;
import com.fenrenix.tde.ui.listeners.HostManagerViewEventSource;
import com.fenrenix.tde.ui.utils.OS2200ArchitectureUtils;
import com.fenrenix.tde.ui.utils.OS2200CompareUtils;
import com.fenrenix.tde.ui.utils.ScheduleTask;
import com.fenrenix.tde.ui.views.HostManagerViewModel;
import com.fenrenix.tde.ui.views.OS2200View;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISaveablesLifecycleListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.SaveablesLifecycleEvent;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.internal.SaveablesList;

/**
 * Workbench startup hook that registers the save and close listeners used to
 * keep the local cache files in sync with the host, and starts the background
 * status and download threads.
 */
@SuppressWarnings("restriction")
public class OS2200UIStartup implements IStartup {

	/* PRIVATE VARIABLES */

	private IEditorPart[] dirtyEditors = null;
	/**
	 * Shared TDECoreUtilities singleton used by every listener for monitor and copyToHost, so all
	 * save paths see the same monitored-file state.
	 */
	private TDECoreUtilities synchronizer;
	/**
	 * Holder for the most recently built SyncInfoObject; both the Save All listener and copyFile
	 * overwrite it just before adding it to their own conflict set.
	 */
	private SyncInfoObject SyncInfoobj = null;
	/**
	 * Latest host status set from ConnectionStatusChecker, replaced on every poll of
	 * startHMVStatusThread.
	 */
	private static HashSet<HostManagerViewModel> hostSet = null;
	/**
	 * Handle to the polling thread; being public and static lets other code interrupt it, which is
	 * the normal way its loop ends.
	 */
	public static Thread hmvStatusThread = null;

	/* CONSTRUCTORS */

	public OS2200UIStartup() {
		// The singleton is fetched once per instance and captured by the anonymous listeners
		// created in hookWorkbenchListener.
		synchronizer = TDECoreUtilities.getInstance();
	}

	/* PUBLIC METHODS */

	/**
	 * This happens after the workbench is started.
	 */
	public void earlyStartup() {
		OS2200CorePlugin.logger.debug("");
		// When the license check fails nothing else happens: no listeners, no project closing, no
		// background threads.
		if (!LicensePlugin.checkLicense()) {
			return;
		}
		// Hook the workbench listeners under a progress dialog.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			// syncExec blocks the startup thread until this runnable finishes, so the listeners
			// are in place before projects are closed and the background threads start below.
			public void run() {
				IRunnableContext context =
				    new ProgressMonitorDialog(PlatformUI.getWorkbench()
				        .getDisplay().getActiveShell());
				try {
					// fork=true runs the work on a modal-context thread while the dialog keeps the
					// UI responsive; cancelable=false hides the cancel button. Because the work
					// runs off the UI thread, checkOldPerspective posts its own changes back with
					// syncExec.
					context.run(true, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								// Two work units, one for hooking the listeners and one for the
								// perspective check.
								monitor.beginTask(Messages.getString("OS2200UIStartup_0"), 2);
								hookWorkbenchListener();
								monitor.worked(1);
								// The perspective check has its own Throwable catch, so a failure
								// there is logged without skipping the second worked(1).
								try {
									checkForGoodPerspective();
								} catch (Throwable e1) {
									OS2200CorePlugin.logger.error("Throwable doing startup ", e1);
								}
								monitor.worked(1);
							} catch (Exception ex) {
								OS2200CorePlugin.logger.error(ex.getLocalizedMessage(), ex);
							} finally {
								// done() in finally ends the monitor even when hooking throws,
								// which lets the dialog close.
								monitor.done();
							}
						}
					});
				} catch (Exception ex) {
					OS2200CorePlugin.logger.error(ex.getLocalizedMessage(), ex);
				}
			}
		});

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = root.getProjects();
		try {
			for (IProject proj : projects) {
				// Only open projects carrying the OS2200 nature id are checked for a host account.
				if (proj.isOpen() && proj.hasNature("com.fenrenix.tde.core.OS2200")) {
					// The hostID is read from the project's properties; a null account means the
					// project is not tied to any connection.
					LoginAccount loggInAcct =
					    LoginAccount.getLoginAccount((OS2200ProjectUpdate.getProperties(proj)).getProperty("hostID"));
					if (loggInAcct == null) {
						/*
						 * A project not associated with any connection is
						 * closed. Logger logs this information.
						 */
						OS2200CorePlugin.logger.info("'" + proj.getName() + "'" + " is not associated with any connection.");
						// Closing here runs before t_UI starts, so the isOpen checks in
						// updateProjecticon and downloadUnInitializedFile skip these projects.
						proj.close(null);
					}
				}
			}
		} catch (CoreException ex) {
			// A CoreException from any project ends the whole loop, so projects after it are not
			// checked on this start.
			OS2200CorePlugin.logger.error(ex.getMessage(), ex);
		}
		// Runs the marking pass before the download pass. downloadUnInitializedFile blocks this
		// thread until its own worker, and any repeats, are finished.
		Thread t_UI = new Thread(Messages.getString("OS2200UIStartup_1")) {
			public void run() {
				updateProjecticon();
				downloadUnInitializedFile();
			}
		};
		t_UI.setPriority(Thread.MIN_PRIORITY);
		t_UI.start();
		// Runs synchronously on the startup thread, after t_UI has been started.
		new OS2200CompareUtils().checkForMissingCompProps();

		new ScheduleTask().schedule();
		
		// The status poll gets its own thread because startHMVStatusThread sleeps in a loop and
		// never returns on its own.
		hmvStatusThread = new Thread(new Runnable() {
			@Override
			public void run() {
				startHMVStatusThread();
			}
		}, "HMVStatusCheckUIStartUp");
		hmvStatusThread.setPriority(Thread.MIN_PRIORITY);
		hmvStatusThread.start();
	}

	/**
	 * Polls host connection status forever, publishing each result to the host manager view event
	 * source, with a sleep between passes.
	 */
	public static void startHMVStatusThread() {
		OS2200CorePlugin.logger.debug("");
		try {
			while (true) {
				IWorkspace ws = ResourcesPlugin.getWorkspace();
				IWorkspaceRoot root = ws.getRoot();
				// The interval, in minutes, is reread from a workspace-root persistent property on
				// every pass, so a change takes effect after the current sleep ends.
				String frequencyValFrmHMVPrptyPg = root.getPersistentProperty(OS2200ProjectUpdate.SCHEDULED_HMV_STS_CHECK);
				String freq = null;
				// With no property set, the default is 10 minutes, which is 600000 ms.
				if (frequencyValFrmHMVPrptyPg == null) {
					// default is set to 10 minutes
					freq = String.valueOf(10 * 60 * 1000);
				} else {
					// Minutes are converted to milliseconds; for example, a stored "5" gives 5 *
					// 60 * 1000 = 300000.
					freq = String.valueOf(Integer.parseInt(frequencyValFrmHMVPrptyPg) * 60 * 1000);
				}
				// freq holds the millisecond value as a String and is parsed back here; a
				// NumberFormatException falls back to the 10-minute default.
				int converterFreq = 0;
				try {
					converterFreq = Integer.parseInt(freq);
				} catch (NumberFormatException nfe) {
					converterFreq = 10 * 60 * 1000;
					OS2200CorePlugin.logger.debug("Exception occured while parsing, hence default value is set " + converterFreq);
					OS2200CorePlugin.logger.info(nfe.getMessage(), nfe);
				}
				OS2200CorePlugin.logger.debug("Frequency set to " + converterFreq);
				// The fresh host set is stored in the static field and then handed to
				// HostManagerViewEventSource, which raises the connection-status event.
				hostSet = ConnectionStatusChecker.getInstance().getHostStatus();
				HostManagerViewEventSource.getEventSource().handleHMVConStatusEvent(hostSet);
				// Nothing in this loop ends it. It stops only on an interrupt or an exception, and
				// hmvStatusThread is kept public so that it can be interrupted.
				Thread.sleep(converterFreq);
			}
		} catch (InterruptedException ie) {
			OS2200CorePlugin.logger.error(ie.getMessage(), ie);
		} catch (Exception e) {
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
	}

	/* PRIVATE METHODS */

	/**
	 * This method hooks the listener, which helps in intercepting the save
	 * actions on the eclipse resources-if any modifications have been done on
	 * them.
	 * Listener is registered for ISaveablesLifecycleListener, which helps in
	 * capturing a number of events like save,save_all,close etc.
	 * 
	 */
	private void hookWorkbenchListener() {
		OS2200CorePlugin.logger.info("");
		try {
			// Only the first workbench window is used, and the final array is captured by the
			// listeners below. With no open window, indexing throws and the outer catch logs it,
			// leaving every listener unhooked.
			final IWorkbenchWindow[] windows =
			    OS2200CorePlugin.myWorkbench.getWorkbenchWindows();
			// Listening to any actions performed on the modules,like close and
			// save.
			SaveablesList modelManager = (SaveablesList) windows[0].getService(ISaveablesLifecycleListener.class);

			// The window's saveables service above is cast to the internal SaveablesList, covered
			// by the class's restriction suppression, so a post-close listener can be added at the
			// end.
			ICommandService commandService =
			    PlatformUI.getWorkbench().getService(ICommandService.class);
			// Save listener: preExecute registers the active editor's file and records its OS2200
			// nature; postExecuteSuccess copies the file to the host through copyFile.
			commandService.getCommand(ActionFactory.SAVE.getCommandId()).addExecutionListener(new IExecutionListener() {
				// Carries the active file's OS2200 nature from preExecute to postExecuteSuccess;
				// null makes the post-save step do nothing.
				IProjectNature natureID = null;

				public void preExecute(String commandId, ExecutionEvent event) {
					OS2200CorePlugin.logger.debug("");
					String monitorFileName = null;
					IEditorInput editorInput =
					    windows[0].getActivePage().getActiveEditor().getEditorInput();
					if (editorInput instanceof IFileEditorInput) {
						IFileEditorInput inputFile = (IFileEditorInput) editorInput;
						monitorFileName = inputFile.getFile().getRawLocation().toOSString();
						try {
							// getNature returns null when the project lacks this nature, which is
							// how non-OS2200 saves are filtered out after the save.
							natureID = inputFile.getFile().getProject().getNature("com.fenrenix.tde.core.OS2200");
						} catch (CoreException cex) {
							OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
						}
						OS2200CorePlugin.logger.debug(monitorFileName + " is added to the monitor ");
						// The raw OS path is registered with the synchronizer before the save
						// touches the file.
						synchronizer.monitor(monitorFileName);
					}
				}

				public void postExecuteSuccess(String arg0, Object arg1) {
					OS2200CorePlugin.logger.debug("");
					if (natureID == null) {
						return;
					}
					// The editor is looked up again after the save, since preExecute kept only the
					// nature and not the editor.
					IEditorPart saveElt =
					    windows[0].getActivePage().getActiveEditor();
					if (saveElt == null) {
						return;
					}
					IEditorInput editorInput = saveElt.getEditorInput();
					// copyFile connects, checks the host copy and may show a conflict dialog; it
					// returns true only when a copy to the host succeeded.
					boolean isAbleToCopy = copyFile(editorInput);
					IFile inputFile = null;
					if (editorInput instanceof IFileEditorInput) {
						inputFile = ((IFileEditorInput) editorInput).getFile();
						// Records the copy result as the SYNC_FILE property and refreshes the file
						// so decorators pick it up.
						setIconForElt(inputFile, isAbleToCopy);
						OS2200ArchitectureUtils.getProjectRefresh();
					}
					/* Do a Pre Deployment Copy proc at save. */
					PDPCopyProc.getPDPCopyProcInstance().checkAndPerformPdp();
				}

				public void postExecuteFailure(String commandId, ExecutionException exception) {
					OS2200CorePlugin.logger.debug("");
				}

				public void notHandled(String arg0, NotHandledException arg1) {
					OS2200CorePlugin.logger.debug("");
				}

			});

			// Save All listener: preExecute sorts the dirty OS2200 files into offline, in-sync and
			// conflict groups before the save; postExecuteSuccess acts on each group and then
			// clears them.
			commandService.getCommand(ActionFactory.SAVE_ALL.getCommandId()).addExecutionListener(new IExecutionListener() {
				// These fields carry the groups from preExecute to postExecuteSuccess and are set
				// to null in its finally block.
				HashSet<SyncInfoObject> out_Of_Sync_Element_Set = null;
				ArrayList<IFile> off_Line_Element_List = null;
				ArrayList<IFile> sync_Element_List = null;
				IFile inputFile = null;
				File dirtyEditorPath = null;
				IProject proj = null;

				public void preExecute(String commandId, ExecutionEvent event) {
					OS2200CorePlugin.logger.debug("");
					// The dirty editors are captured before the save, since afterwards none would
					// be dirty.
					dirtyEditors = windows[0].getActivePage().getDirtyEditors();
					out_Of_Sync_Element_Set = new HashSet<SyncInfoObject>();
					off_Line_Element_List = new ArrayList<IFile>();
					sync_Element_List = new ArrayList<IFile>();
					for (IEditorPart editor : dirtyEditors) {
						if (editor != null) {
							// ResourceUtil.getFile yields null for inputs not backed by a
							// workspace file, and those editors are skipped.
							inputFile = ResourceUtil.getFile(editor.getEditorInput());
							if (inputFile != null) {
								try {
									// If the nature lookup throws, the exception is only logged
									// and the file is still treated as an OS2200 file.
									if (!inputFile.getProject().hasNature("com.fenrenix.tde.core.OS2200")) {
										continue;
									}
								} catch (CoreException cex) {
									OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
								}
								OS2200CorePlugin.logger.debug(inputFile.getName() + " is dirty.");
								synchronizer.monitor(inputFile.getRawLocation().toOSString());
								// Checking whether the element is in sync with
								// the host file or not.
								dirtyEditorPath = inputFile.getLocation().toFile();

								proj = inputFile.getProject();
								try {
									// connectOS2200 returns 0 on success. Any other value puts the
									// file in the offline group and sets the project's
									// IS_CONNECTED property to "False".
									long isConnected =
									    OS2200ProjectUpdate.connectOS2200(proj, true);
									if (isConnected != 0) {
										OS2200CorePlugin.logger.debug(" Connection was not successful ");
										off_Line_Element_List.add(inputFile);
										proj.setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED, "False");
									} else {
										// The on-disk cache file is compared with the host. Files
										// in sync are queued for copying; the rest become
										// "conflict" entries for the dialog.
										if (TDECoreUtilities.isPhysicallyInSync(dirtyEditorPath)) {
											sync_Element_List.add(inputFile);
											proj.setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED, "True");
										} else {
											SyncInfoobj = new SyncInfoObject(inputFile, "conflict");
											out_Of_Sync_Element_Set.add(SyncInfoobj);
										}
									}
								} catch (CoreException cex) {
									OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
								}

							}
						}
					}
				}

				// Runs after every dirty editor has been written locally; this is where files
				// reach the host.
				public void postExecuteSuccess(String arg0, Object arg1) {
					OS2200CorePlugin.logger.debug("");
					try {
						// add the highlighting prop for all the elements, which
						// could not be saved because the host is off-line.
						if ((off_Line_Element_List != null) && (off_Line_Element_List.size() > 0)) {
							StringBuffer offLineElements = new StringBuffer();
							int display_Count = 0;
							// The message lists at most five files plus a count of the rest. For
							// example, 8 offline files list 5 names, then a line with 3; all 8 are
							// still marked "False".
							offLineElements.append(Messages.getString("OS2200UIStartup_2") + off_Line_Element_List.size() + Messages.getString("OS2200UIStartup_3") + "\n\n");
							OS2200CorePlugin.logger.info(off_Line_Element_List.toString() + " element(s) cannot be saved to the host because the network is not available.");
							for (IFile offLineElt : off_Line_Element_List) {
								if (display_Count < 5) {
									offLineElements.append("\t" + offLineElt.toString() + "\n");
								} else if (display_Count == 5) {
									offLineElements.append("\t\t" + (off_Line_Element_List.size() - 5) + Messages.getString("OS2200UIStartup_4") + "\n");
								}
								display_Count++;
								setIconForElt(offLineElt, false);
							}
							// A new top-level Shell is used as the dialog parent here, unlike the
							// active shell used elsewhere.
							MessageDialog.openInformation(new Shell(), Messages.getString("OS2200UIStartup_5"), offLineElements.toString());
						}
						If_nActive: if ((sync_Element_List != null) && (sync_Element_List.size() > 0)) {
							for (IFile eltInSync : sync_Element_List) {
								// A null CIFS path means the host location is unknown, so the file
								// is only marked out of sync and not copied.
								String cifspath = TDECoreUtilities.getCIFSPathFromFilePath(eltInSync.getRawLocation().toOSString());
								if (cifspath != null) {
									// Copy the in_sync file from cache to the
									// host;
									String status =
									    synchronizer.copyToHost(eltInSync.getRawLocation().toFile(), new File(cifspath));
									if (status.length() == 0) {
										setIconForElt(eltInSync, true);
									} else {
										MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.getString("OS2200UIStartUp.1"), Messages.getString("OS2200UIStartUp.2") + status + Messages.getString("OS2200UIStartUp.3"));
										setIconForElt(eltInSync, false);
									}
								} else {
									// add the highlighting prop for the file,
									// for which the ciFSpath was not retreived.
									setIconForElt(eltInSync, false);
								}
							}
						}
						// One or more conflicts open the cache-conflict dialog here.
						If_nAction: if (out_Of_Sync_Element_Set.size() > 0) {
							CacheConflictDialog cacheDialog = new CacheConflictDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), out_Of_Sync_Element_Set, null, null, null, "Sync with Local");
							// open() returns 0 for OK. Selected conflicts are then forced to the
							// host and unselected ones marked "False"; cancel leaves every mark as
							// it was.
							if (cacheDialog.open() == 0) {
								List<IFile> selectedoutOfSyncEltList =
								    cacheDialog.getSelectedoutOfSyncEltList();
								List<IFile> unselectedoutOfSyncEltList =
								    cacheDialog.getUnselectedoutOfSyncEltList();
								out_In_Sync_Processing: for (IFile outOfSyncElement : selectedoutOfSyncEltList) {
									String cifspath =
									    TDECoreUtilities.getCIFSPathFromFilePath(outOfSyncElement.getRawLocation().toOSString());
									String status =
									    synchronizer.copyToHost(outOfSyncElement.getRawLocation().toFile(), new File(cifspath));
									if (status.length() == 0) {
										setIconForElt(outOfSyncElement, true);
									} else {
										MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.getString("OS2200UIStartUp.1"), Messages.getString("OS2200UIStartUp.2") + status + Messages.getString("OS2200UIStartUp.3"));
										setIconForElt(outOfSyncElement, false);
									}
								}// for
								if (unselectedoutOfSyncEltList != null) {
									for (IFile outOfSyncElement : unselectedoutOfSyncEltList) {
										setIconForElt(outOfSyncElement, false);
									}// for
								}
							}// if
						}// If_nAction:
						// The projects are refreshed here after all copies, and once more after
						// the finally block.
						OS2200ArchitectureUtils.getProjectRefresh();
					} catch (Exception e) {
						OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
					} finally {
						// The groups are cleared so the next Save All starts from fresh lists
						// built in preExecute.
						out_Of_Sync_Element_Set = null;
						off_Line_Element_List = null;
						sync_Element_List = null;
						inputFile = null;
						dirtyEditorPath = null;
						proj = null;
					}
					OS2200ArchitectureUtils.getProjectRefresh();
				}

				public void postExecuteFailure(String arg0, ExecutionException arg1) {
					OS2200CorePlugin.logger.debug("");
				}

				public void notHandled(String arg0, NotHandledException arg1) {
					OS2200CorePlugin.logger.debug("");
				}
			});

			// Only POST_CLOSE is handled, so host sync on close happens after the editors are
			// gone, through handleFileSync.
			modelManager.addModelLifecycleListener(new ISaveablesLifecycleListener() {
				public void handleLifecycleEvent(SaveablesLifecycleEvent event) {
					if (event.getEventType() == SaveablesLifecycleEvent.POST_CLOSE) {
						handleFileSync(event.getSaveables());
					}
				}

			});

		} catch (Exception e) {
			// Any failure while hooking is logged, and any listener not yet added stays unhooked.
			OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
		}
		}

	/**
	 * This methods sets/removes the colour deco. (if required) to the files
	 * which are out of sync.
	 * @param inputFile
	 * @param isSyncinProgress
	 */
	public static void setIconForElt(IFile inputFile,
	    boolean isSyncinProgress) {
		// The flag is stored as the string "True" or "False" in the SYNC_FILE property; false
		// marks the file out of sync.
		OS2200CorePlugin.logger.debug("");
		try {
			if (!isSyncinProgress) {
				inputFile.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "False");
			} else {
				// default case
				inputFile.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "True");
			}
			// An infinite-depth refresh makes the workspace, and the decorators reading the
			// property, see the change.
			inputFile.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException cex) {
			OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
		}
	}

	/**
	 * Visits every page of every workbench window and passes each to checkOldPerspective.
	 */
	public void checkForGoodPerspective() {
		OS2200CorePlugin.logger.info("");
		IWorkbenchWindow[] windows =
		    OS2200CorePlugin.myWorkbench.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				checkOldPerspective(pages[j]);
			}
		}
	}

	public void checkOldPerspective(final IWorkbenchPage page) {
		OS2200CorePlugin.logger.info("");
		Display display = PlatformUI.getWorkbench().getDisplay();
		// syncExec runs the check on the UI thread even when called from the progress dialog's
		// worker thread.
		display.syncExec(new Runnable() {
			public void run() {
				final IPerspectiveDescriptor perspectiveDescriptor =
				    page.getPerspective();
				// Only a page showing the OS2200 perspective without OS2200View is acted on; other
				// pages are left unchanged.
				if (perspectiveDescriptor.getId().equals("com" + '.' + "fenrenix" + '.' + "tde" + '.' + "OS2200Perspective")
				    && page.findView("com.fenrenix.tde.ui.views.OS2200View") == null) {
					if (OS2200CorePlugin.logger.isInfoEnabled()) {
						OS2200CorePlugin.logger.info("no 2200 view");
					}

					try {
						// Close the perspective, and let it pick up the good
						// one.
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								try {
									if (OS2200CorePlugin.logger.isInfoEnabled()) {
										OS2200CorePlugin.logger.info("closing and opening perspective");
									}
									// The two false arguments close without saving parts and
									// without closing the page.
									page.closePerspective(perspectiveDescriptor, false, false);
									page.setPerspective(perspectiveDescriptor);
								} catch (final Exception gnex) {
									OS2200CorePlugin.logger.error("exception trying to change perspective", gnex);
								} catch (final Throwable thrown) {
									// Catch all Throwables, and not just
									// Exceptions.
									OS2200CorePlugin.logger.error("exception trying to change perspective", thrown);
								}
							}
						});

					} catch (final Exception gnex) {
						OS2200CorePlugin.logger.error("evil exception trying to run change perspective", gnex);
					}
				}
			}
		});
	}

	/**
	 * Copies one saved editor file to the host, handling host deletion and host-side changes with
	 * a conflict dialog. It returns true only when a copy succeeded; every other path, including
	 * exceptions, returns false.
	 */
	public boolean copyFile(IEditorInput editorInput) {
		OS2200CorePlugin.logger.debug("");
		boolean isSyncinProgress = false;
		IFile inputFile = null;
		HashSet<SyncInfoObject> out_Of_Sync_Element_Set = new HashSet<SyncInfoObject>();
		try {
			if (editorInput instanceof IFileEditorInput) {
				inputFile = ((IFileEditorInput) editorInput).getFile();
				// The boolean argument is passed as true here, as in the Save All path; the close
				// path passes false.
				long isConnected =
				    OS2200ProjectUpdate.connectOS2200(inputFile.getProject(), true);
				if (isConnected == 0) {
					OS2200CorePlugin.logger.debug(" Connection successful ");
					inputFile.getProject().setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED, "True");
					FileInfo file =
					    TDECoreUtilities.getInstance().getFileInfo(inputFile.getRawLocation().toOSString());
					String cache_Path = inputFile.getRawLocation().toOSString();
					String cifspath =
					    TDECoreUtilities.getCIFSPathFromFilePath(cache_Path);
					// Without a FileInfo for the cache path there is nothing to compare, so
					// nothing is copied and the result stays false with no dialog.
					if (file != null) {
						// To check or handle for the deleted files on the host
						// before coping, Incase of file openend from Tree with
						// out opening the project.
						File preHostfile = new File(file.getRemoteFile());
						// The host file recorded in FileInfo is checked first; if it is missing,
						// the save becomes an "element_deleted" entry rather than a copy.
						boolean isHostFileExist = preHostfile.exists();
						if (!isHostFileExist) {
							SyncInfoobj = new SyncInfoObject(inputFile, "element_deleted");
							out_Of_Sync_Element_Set.add(SyncInfoobj);
						}
						// To check or handle for the deleted files on the host
						// before coping

						else if (file.remoteFileModified()) {
							// sync not in progress.
							SyncInfoobj = new SyncInfoObject(inputFile, "conflict");
							// If the host copy changed since it was cached, the save is a conflict
							// and waits for the dialog below.
							out_Of_Sync_Element_Set.add(SyncInfoobj);
						} else {
							// sync in progress....
							OS2200CorePlugin.logger.debug(" Copying  " + cache_Path + " to " + cifspath);
							// Only when neither the host nor the FileInfo shows a change is the
							// cache copied straight over, using the three-argument copyToHost.
							String status =
							    TDECoreUtilities.getInstance().copyToHost(new File(cache_Path), new File(cifspath), null);
							if (status.length() == 0) {
								OS2200CorePlugin.logger.debug(" coping from " + cache_Path + " to " + cifspath + " was successfull.");
								isSyncinProgress = true;
								setIconForElt(inputFile, true);
							} else {
								OS2200CorePlugin.logger.debug(" coping from " + cache_Path + " to " + cifspath + " failed, because " + status);
								// On failure, the status text goes to ExclusiveFileLockChecker
								// together with the project's work file, and then the file is
								// marked out of sync.
								ExclusiveFileLockChecker.HandleForExclusiveFileHold(status, OS2200ProjectUpdate.getWorkFileForProj(inputFile.getProject()), status);
								setIconForElt(inputFile, false);
								isSyncinProgress = false;
							}
						}
					} else {
						isSyncinProgress = false;
					}

					// A single entry, whether a deleted host file or a conflict, opens
					// SaveConflictDialog; choosing 0 (OK) overwrites the host with the cache copy.
					if (out_Of_Sync_Element_Set.size() == 1) {
						// Prompt save Conflict dialgu
						SaveConflictDialog dialog = new SaveConflictDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), inputFile, "Sync with Local");
						if (dialog.open() == 0) {
							OS2200CorePlugin.logger.debug(" Save Conflict Dialog Opened ");
							String status =
							    TDECoreUtilities.getInstance().copyToHost(new File(cache_Path), new File(cifspath), null);
							if (status.length() == 0) {
								OS2200CorePlugin.logger.debug(" coping from " + cache_Path + " to " + cifspath + " was successfull.");
								isSyncinProgress = true;
								setIconForElt(inputFile, true);
							} else {
								OS2200CorePlugin.logger.debug(" coping from " + cache_Path + " to " + cifspath + " failed, because " + status);
								setIconForElt(inputFile, false);
								isSyncinProgress = false;
							}

						} else {
							OS2200CorePlugin.logger.debug(" Save Conflict Dialog cancelled by the user. ");
							// Cancelling the dialog leaves the host copy untouched and marks the
							// local file out of sync.
							setIconForElt(inputFile, false);
							isSyncinProgress = false;
						}

					} else if (out_Of_Sync_Element_Set.size() > 1) {
						// open Cache conflict dialog.
						CacheConflictDialog dialog = new CacheConflictDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), out_Of_Sync_Element_Set, null, null, null, "Sync with Local");
						if (dialog.open() == 0) {
							OS2200CorePlugin.logger.debug(" Cache Conflict Dialog Opened ");
							File sourceFile = new File(cache_Path);
							File destfile = new File(cifspath);
							String status = synchronizer.copyToHost(sourceFile, destfile);
							if (status.length() == 0) {
								setIconForElt(inputFile, true);
								isSyncinProgress = true;
							} else {
								MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.getString("OS2200UIStartUp.1"), Messages.getString("OS2200UIStartUp.2") + status + Messages.getString("OS2200UIStartUp.3"));
								setIconForElt(inputFile, false);
								isSyncinProgress = false;
							}
						} else {
							OS2200CorePlugin.logger.debug(" Cache Conflict Dialog canceled ");
							isSyncinProgress = false;
						}
					}
				} else {
					// With no connection, the user is told the save stayed local and the project's
					// IS_CONNECTED is set to "False".
					MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.getString("OpenFileAction.4"), Messages.getString("SaveAction.1"));
					OS2200CorePlugin.logger.debug(" Connection failed ");
					inputFile.getProject().setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED, "False");
					isSyncinProgress = false;
				}
			} else {
				isSyncinProgress = false;
			}

		} catch (Exception e) {
			// Any exception, including one thrown from a dialog or a copy, makes the method report
			// false.
			OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
			return false;
		} finally {
			inputFile = null;
			out_Of_Sync_Element_Set = null;
		}
		return isSyncinProgress;
	}

	/**
	 * Returns OS2200View from the first window's active page, or null when there is no active page
	 * or the view is not on it.
	 */
	static OS2200View getViewObject() {
		OS2200CorePlugin.logger.debug("");
		OS2200View view = null;
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		if (page != null) {
			IViewReference viewReference =
			    page.findViewReference("com.fenrenix.tde.ui.views.OS2200View");
			if (viewReference != null) {
				// getView(true) restores the view part if it exists only as a reference.
				view = (OS2200View) viewReference.getView(true);
			}
		}
		return view;
	}

	/**
	 * This method handles the sync actions to be done on the files belonging
	 * to the 2200 project, when their editors are closed.
	 */
	protected void handleFileSync(final Saveable[] saveables) {
		// Syncs each closed saveable that maps to an OS2200 file. The per-file work runs under a
		// busy cursor, and conflicts are settled afterwards with a dialog.
		OS2200CorePlugin.logger.debug("");
		try {
			final HashSet<SyncInfoObject> out_Of_Sync_Element_Set =
			    new HashSet<SyncInfoObject>();
			final List<IFile> notCopiedFiles =
			    new ArrayList<IFile>(saveables.length);
			final Map<IProject, Long> projectList =
			    new HashMap<IProject, Long>(saveables.length);
			// showWhile runs the runnable synchronously on the calling thread while the busy
			// cursor is shown.
			BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), new Runnable() {
				public void run() {
					IFile file = null;
					IWorkspaceRoot root =
					    ResourcesPlugin.getWorkspace().getRoot();
					IProject project = null;
					final String TEXT_COMPARING = " Comparing ";
					final String TEXT_UNTITLED = "UNTITLED";
					// Starts as -2, a nonzero value that the checks downstream treat as not
					// connected.
					long conStatus = -2;
					// Identifying the files belonging to the 2200 project tree
					// amoung all.
					freezeScreen: for (int i = 0; i < saveables.length; i++) {
						// "To avoid the UNTITLED text type files created for
						// text file compare."
						if (saveables[i].getToolTipText().startsWith(TEXT_COMPARING) || saveables[i].getToolTipText().contains(TEXT_UNTITLED)) {
							continue freezeScreen;
						}
						file =
						    root.getFile(new Path(saveables[i].getToolTipText()));
						if (file == null) {
							continue freezeScreen;
						}

						project = file.getProject();

						try {
							// The nature test runs only for an existing, open project; otherwise
							// the file still goes on to be processed.
							if (project.exists()) {
								if (project.isOpen()) {
									if (!project.hasNature("com.fenrenix.tde.core.OS2200")) {
										continue freezeScreen;
									}
								}
							}
						} catch (CoreException cex) {
							OS2200CorePlugin.logger.error(cex.getMessage(), cex);
						}

						// Each project connects once per close event; later files from the same
						// project reuse the cached status. For example, closing three files from
						// one project makes a single connectOS2200 call.
						if (!projectList.containsKey(project)) {
							// Connect & get Unique Host ID
							try {
								conStatus = OS2200ProjectUpdate.connectOS2200(project, false);
							} catch (CoreException cex) {
								OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
							}
							projectList.put(project, conStatus);
						} else {
							conStatus = projectList.get(project);
						}

						// Performing the sync processing...
						processCloseOperation(conStatus, file, out_Of_Sync_Element_Set, notCopiedFiles);
						// Refreshing the processed file on the project view.
						try {
							// Only the file itself is refreshed, and OS2200View's viewer is asked
							// to update that element and its labels.
							file.refreshLocal(IResource.DEPTH_ZERO, null);
							OS2200View view =
							    OS2200ArchitectureUtils.getViewObject();
							if (view != null) {
								view.getViewer().refresh(file, true);
							}
						} catch (CoreException ce) {
							OS2200CorePlugin.logger.error(ce.getLocalizedMessage(), ce);
						}
					}// freezeScreen:

				}// run()
			});// run()
			// Runs after the busy indicator ends, so the conflict dialogs are not shown under the
			// busy cursor.
			processConflictStatus(out_Of_Sync_Element_Set, notCopiedFiles, projectList);

		}// try
		catch (Exception e) {
			OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * This method handles the sync actions to be done on the files belonging
	 * to
	 * the 2200 project, before closing any project.
	 */
	private void processCloseOperation(long conStatus, IFile file, HashSet<SyncInfoObject> out_Of_Sync_Element_Set, List<IFile> notCopiedFiles) {
		// Decides one closed file's host sync: copy local-only edits, queue conflicts, and mark
		// everything else that could not be copied.
		OS2200CorePlugin.logger.debug("");
		try {
			// A file with no raw location cannot be copied, so it is left untouched.
			if (file.getRawLocation() == null) {
				return;
			}
			String cache_Path = file.getRawLocation().toOSString();
			// A status of 0 means the project connected; anything else marks the file "False" and
			// adds it to notCopiedFiles.
			if (conStatus == 0) {
				FileInfo proj_FileInfo =
				    TDECoreUtilities.getInstance().getFileInfo(cache_Path);
				if (proj_FileInfo != null) {
					File hostFile = new File(proj_FileInfo.getRemoteFile());
					// Checking the host file modification status
					if (proj_FileInfo.isFileModified()) {
						// Local & host file Out of Sync...
						OS2200CorePlugin.logger.debug(cache_Path + " is modified ");
						// Changes on both sides become a conflict entry for processConflictStatus.
						// A change only on the host is not handled in this method.
						if (proj_FileInfo.localFileModified() && proj_FileInfo.remoteFileModified()) {
							// Local & host file Out of Sync...
							out_Of_Sync_Element_Set.add(new SyncInfoObject(file, "conflict"));
						} else if (proj_FileInfo.localFileModified()) {
							// In Sync...

							OS2200CorePlugin.logger.debug(cache_Path + " is locally modified ");

							// For a local-only change, the cache copy goes to the host path
							// recorded in FileInfo, not to a freshly computed CIFS path.
							String result = synchronizer.copyToHost(new File(cache_Path), hostFile);

							try {
								if (result.length() == 0) {

									OS2200CorePlugin.logger.info(cache_Path + " copied successfully to the host");
									file.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "True");
								} else {

									OS2200CorePlugin.logger.info("Did not copy " + cache_Path + " to the host");
									file.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "False");
									notCopiedFiles.add(file);
								}
							} catch (CoreException ce) {
								OS2200CorePlugin.logger.error(ce.getLocalizedMessage(), ce);
							}

						}
					}
				} else {

					OS2200CorePlugin.logger.info("FileInfo returned null.");
					// Without a FileInfo no comparison is possible, so the file is marked out of
					// sync and listed as not copied.
					file.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "False");
					notCopiedFiles.add(file);
				}
			} else {

				OS2200CorePlugin.logger.info("Did not copy " + cache_Path + " to the host");
				file.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "False");
				notCopiedFiles.add(file);
			}
		} catch (Exception e) {
			OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * This method handles the out of sync conflict actions to be done on the
	 * files belonging to the 2200 project, before closing any project.
	 */
	private void processConflictStatus(HashSet<SyncInfoObject> out_Of_Sync_Element_Set, List<IFile> notCopiedFiles, Map<IProject, Long> projectList) {
		// Settles the conflicts collected on close: one conflict uses SaveConflictDialog, several
		// use CacheConflictDialog, and none leads straight to the refresh.
		OS2200CorePlugin.logger.debug("");
		try {
			if (out_Of_Sync_Element_Set.size() == 1) {
				IFile ifile =
				    out_Of_Sync_Element_Set.iterator().next().getIfile();
				SaveConflictDialog dialog = new SaveConflictDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), ifile, "Sync with Local");
				String localFilePath = ifile.getRawLocation().toOSString();
				String cifspath =
				    TDECoreUtilities.getCIFSPathFromFilePath(localFilePath);
				if (dialog.open() == 0) {
					OS2200CorePlugin.logger.debug("Save Conflict Dialog Opened ");
					// Copy to the host cifs path
					String status = "";
					// The connection status cached per project during handleFileSync decides
					// whether a copy is tried. The Long is unboxed for this comparison.
					if (projectList.get(ifile.getProject()) == 0) {
						status =
						    TDECoreUtilities.getInstance().copyToHost(new File(localFilePath), new File(cifspath), null);
					} else {
						// A non-empty status string sends the file down the failure path without
						// trying a copy.
						status = "Connection Unavailable";
					}
					if (status.length() == 0) {
						OS2200CorePlugin.logger.info("Coping from " + localFilePath + " to " + cifspath + " is successful.");
						setIconForElt(ifile, true);
					} else {
						OS2200CorePlugin.logger.info("Coping from " + localFilePath + " to " + cifspath + " failed, because : " + status);
						setIconForElt(ifile, false);
						notCopiedFiles.add(ifile);
					}
				} else {
					OS2200CorePlugin.logger.debug("Save Conflict Dialog cancelled by the user. ");
					setIconForElt(ifile, false);
					// Declining the dialog keeps the host version, marks the cache file out of
					// sync and lists it as not copied.
					notCopiedFiles.add(ifile);
				}

			} else if (out_Of_Sync_Element_Set.size() > 1) {
				CacheConflictDialog dialog = new CacheConflictDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), out_Of_Sync_Element_Set, null, null, null, "Sync with Local");
				// OK copies each selected file if its project is connected and marks each
				// unselected file "False"; cancel changes no marks.
				if (dialog.open() == 0) {
					OS2200CorePlugin.logger.debug("Cache Conflict Dialog Opened ");
					List<IFile> selectedoutOfSyncEltList =
					    dialog.getSelectedoutOfSyncEltList();
					List<IFile> unselectedoutOfSyncEltList =
					    dialog.getUnselectedoutOfSyncEltList();
					// Copying to cifs path
					for (IFile outOfSyncElement : selectedoutOfSyncEltList) {
						String status = "";
						String cifspath = "";
						// cifspath stays empty when the project is offline, so it only shows up
						// blank in the failure log.
						if (projectList.get(outOfSyncElement.getProject()) == 0) {
							cifspath =
							    TDECoreUtilities.getCIFSPathFromFilePath(outOfSyncElement.getRawLocation().toOSString());
							status =
							    synchronizer.copyToHost(outOfSyncElement.getRawLocation().toFile(), new File(cifspath));
						} else {
							status = "Connection Unavailable";
						}
						if (status.length() == 0) {
							OS2200CorePlugin.logger.debug("Coping from " + outOfSyncElement.getRawLocation().toFile() + " to " + cifspath + " is successful.");
							setIconForElt(outOfSyncElement, true);
						} else {
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.getString("OS2200UIStartUp.1"), Messages.getString("OS2200UIStartUp.2") + status + Messages.getString("OS2200UIStartUp.3"));
							OS2200CorePlugin.logger.debug("Coping from " + outOfSyncElement.getRawLocation().toFile() + " to " + cifspath + " failed, because : " + status);
							setIconForElt(outOfSyncElement, false);
							notCopiedFiles.add(outOfSyncElement);
						}
					}

					if (unselectedoutOfSyncEltList != null) {
						// setting the red color decoration
						for (IFile outOfSyncElement : unselectedoutOfSyncEltList) {
							setIconForElt(outOfSyncElement, false);
						}
					}
				} else {
					OS2200CorePlugin.logger.debug("Cache Conflict Dialog canceled.");
				}
			}
			// The projects are refreshed whether or not any dialog was shown.
			OS2200ArchitectureUtils.getProjectRefresh();
		} catch (Exception cex) {
			OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
		}
	}

	/**
	 * this method updates the marker for all the elements under the project
	 * trees of the 2200 nature.
	 */
	public static void updateProjecticon() {
		// Sets the ZEROKB_FILE and SYNC_FILE properties on top-level files of every open OS2200
		// project, then asks OS2200View to refresh.
		OS2200CorePlugin.logger.debug("enter update project icon method");
		/*
		 * update mark for zero kb files
		 */
		try {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject[] projects = root.getProjects();

			for (IProject proj : projects) {
				if (proj.isOpen()) {
					// The connection status is taken once per project and decides below whether
					// the host copy can be compared.
					long connectStatus =
					    OS2200ProjectUpdate.connectOS2200(proj, false);
					// members() lists only direct children, so files inside folders are not marked
					// by this pass.
					IResource[] projectMembers = proj.members();
					freezeScreen: for (IResource element : projectMembers) {
						if (element instanceof IFile) {
							// The .project and .settings entries are excluded by name.
							if (!element.toString().toLowerCase().endsWith(".project") && !element.toString().toLowerCase().endsWith(".settings")) {
								try {
									if (!((IFile) element).getProject()
									    .hasNature("com.fenrenix.tde.core.OS2200")) {
										continue freezeScreen;
									}
								} catch (CoreException cex) {
									OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
								}
								IPath cacheFilePath = element.getRawLocation();
								if (cacheFilePath == null) {
									// A member with no raw location is deleted from the project
									// tree, and the removal is logged as a warning.
									element.delete(true, null);

									UtilLogger.getLogger().warn(
											"'"
											+ element.getName()
											+ "'"
											+ " is not linked. Hence it will be removed from the project Tree.");
									continue freezeScreen;
								}

								File cacheFile =
								    new File(element.getRawLocation().toOSString());
								FileInfo fileInfo =
								    TDECoreUtilities.getInstance().getFileInfo(cacheFile.toString());

								if (fileInfo == null) {
									// A missing FileInfo with no connection is logged and skipped;
									// while connected, an entry is built from the cache and CIFS
									// paths and registered.
									if (connectStatus != 0) {
										/*
										 * NULL FILEINFO along with connection
										 * issue can be serious, hence logging a
										 * error msg.
										 */
										OS2200CorePlugin.logger.error(
												"FileInfo getting null for : "
												+ cacheFilePath.toOSString());
										continue freezeScreen;
									}
									String cifsPath = TDECoreUtilities.getCIFSPathFromFilePath(cacheFilePath.toOSString());
									if (cifsPath == null) {
										OS2200CorePlugin.logger.error("Unable to get CIFS path from cache path: " + cacheFilePath.toOSString());
									} else {
										// To avoid NULL from the FileInfo, we
										// add the file cache path & host path
										// relevent to the project.
										File remoteFile = new File(cifsPath);
										FileInfo tempFileInfo = null;
										try {
											tempFileInfo =
											    new FileInfo(cacheFile.getPath(), remoteFile.getPath(), cacheFile.lastModified(), remoteFile.lastModified());
											TDECoreUtilities.getInstance().addFileInfo(tempFileInfo);
										} catch (Exception e) {
											OS2200CorePlugin.logger.warn(e.getMessage(), e);
										}
									}
								}

								// Order matters: an uninitialized file is flagged first; then a
								// modification time of exactly 1 ms is reset to 0 and flagged;
								// only other files get a sync mark.
								if (connectStatus == 0) {
									// File updation & has CIFS path.
									if (TDECoreUtilities.isUnInitializedFile((IFile) element)) {
										element.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "True");
									} else if (cacheFile.lastModified() == 1) {
										cacheFile.setLastModified(0);
										element.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "True");
									} else if (TDECoreUtilities.isPhysicallyInSync(cacheFile)) {
										element.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "True");
									} else {
										element.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "False");
									}
								} else {
									// No updation with out CIFS path,
									if (TDECoreUtilities.isUnInitializedFile((IFile) element)) {
										element.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "True");
									} else if (cacheFile.lastModified() == 1) {
										cacheFile.setLastModified(0);
										element.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "True");
									} else if (fileInfo.localFileModified()) {
										/*
										 * With out a valid CIFS path, if any
										 * local modification, we cant be able to
										 * cary out the sync logic.
										 */
										element.setPersistentProperty(OS2200ArchitectureConstant.SYNC_FILE, "False");
									}
								}// else
							}
						}
					}
					// Refresh the view on the UI thread.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (getViewObject() != null) {
								getViewObject().getViewer().refresh(true);
							} else {
								OS2200CorePlugin.logger.warn("OS2200 View is null");
							}
						}
					});
				}// if
				else {
					OS2200CorePlugin.logger.debug(proj.getName() + " is closed.");
				}
			}
		} catch (CoreException ce) {
			// A CoreException from any project ends the pass for all later projects as well.
			OS2200CorePlugin.logger.warn(ce.getLocalizedMessage(), ce);
		}
	}

	/**
	 * This method downloads the files which got created - initializing at
	 * first time - 0 kb.
	 */
	public static void downloadUnInitializedFile() {
		// Creating a new thread to carryout the downloding opearation
		OS2200CorePlugin.logger.debug("");
		// The download work runs on a separate worker thread, while the calling thread waits for
		// it below.
		Thread downloadThread =
		    new Thread(Messages.getString("OS2200UIStartup_6")) {
			    public void run() {
				    IWorkspaceRoot root =
				        ResourcesPlugin.getWorkspace().getRoot();
				    IProject[] projectArray = root.getProjects();

				    // For each open, connected project, folders are refreshed and top-level OS2200
				    // files are handed to OS2200ArchitectureUtils.downloadInitializedFile.
				    freezeScreen: for (IProject project : projectArray) {
					    if (!project.isOpen()) {
						    continue freezeScreen;
					    }

					    if (OS2200CorePlugin.logger.isInfoEnabled()) {
						    OS2200CorePlugin.logger.info("Accesing the resource tree of " + project.getName());
					    }
					    long conStatus = -2;
					    try {
						    // The connection is made with true here, and the session is
						    // disconnected after the project is processed.
						    conStatus = OS2200ProjectUpdate.connectOS2200(project, true);
					    } catch (CoreException cex) {
						    OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
					    }
					    if (conStatus == 0) {
						    OS2200CorePlugin.logger.info("Connected to Host.");
						    // Getting project resources...
						    IResource[] resourceTree = null;
						    try {
							    resourceTree = project.members();
						    } catch (CoreException cex) {
							    OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
						    }
						    if (resourceTree == null) {
							    continue freezeScreen;
						    }
						    for (IResource componentResource : resourceTree) {
							    if (componentResource instanceof IFolder) {
								    IFolder folder =
								        (IFolder) componentResource;
								    try {
									    // Folders are refreshed from disk in depth but not
									    // searched for files; only top-level files are downloaded.
									    folder.refreshLocal(IResource.DEPTH_INFINITE, null);
								    } catch (CoreException e) {
									    OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
								    }
								    // A folder skips only itself. Files listed after it in
								    // members() are still processed.
								    continue;
							    }

							    // Populating the files for the nature updation.
							    if (!(componentResource instanceof IFile)) {
								    continue;
							    }
							    if (componentResource.toString().toLowerCase().endsWith(".project") || componentResource.toString().toLowerCase().endsWith(".settings")) {
								    continue;
							    }
							    try {
								    if (!((IFile) componentResource).getProject()
								        .hasNature("com.fenrenix.tde.core.OS2200")) {
									    // This jumps to the next project, so the rest of a
									    // non-OS2200 project's members are skipped.
									    continue freezeScreen;
								    }
								    OS2200ArchitectureUtils.downloadInitializedFile(componentResource, componentResource.getRawLocation());
							    } catch (CoreException e) {
								    OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
							    }
						    }// for(componentResource:resourceTree)
						    /*
						     * Disconnect After all updation,to enable the next
						     * startup thread
						     */
						    OS2200ProjectUpdate.getSessionMgrInstance(project).disconnect();
					    } else {
						    OS2200CorePlugin.logger.info("Unable to Connect to the Host.");
					    }
				    }

			    }// Run
		    };
		// thread creation
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
		if (downloadThread != null) {
			// The caller checks once a minute whether the worker has finished. An interrupt stops
			// the wait, and because the worker then usually still runs, no repeat is started.
			while (downloadThread.isAlive()) {
				try {
					OS2200CorePlugin.logger.info("Sleep for one min....");
					Thread.sleep(60 * 1000);
				} catch (InterruptedException se) {
					OS2200CorePlugin.logger.error(se.getLocalizedMessage(), se);
					break;
				}
			}// while
			if (!downloadThread.isAlive()) {
				// Once the worker is done, the flag stored by checkStatusforUnInitializedFile
				// through setZeroKBElement decides whether the whole download pass runs again;
				// passes repeat until the flag is false.
				if (OS2200ArchitectureUtils.isZeroKBElement()) {
					downloadUnInitializedFile();
				}
			}
		}// if
	}

	/**
	 * Sets ZEROKB_FILE on each top-level file of every open project and stores in
	 * OS2200ArchitectureUtils whether any uninitialized file remains.
	 */
	static void checkStatusforUnInitializedFile() {
		OS2200CorePlugin.logger.debug("");
		try {
			boolean zeroKbElementFlag = false;
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject[] projectArray = root.getProjects();
			for (IProject project : projectArray) {
				if (!project.isOpen()) {
					continue;
				}
				// Only direct members are checked, and no nature filter is applied here, unlike
				// the other passes.
				IResource[] resourceTree = project.members();
				freezeScreen: for (IResource componentResource : resourceTree) {
					if (!(componentResource instanceof IFile)) {
						continue freezeScreen;
					}
					if (componentResource.toString().toLowerCase().endsWith(".project") || componentResource.toString().toLowerCase().endsWith(".settings")) {
						continue freezeScreen;
					}
					File zeroKBFile = new File(componentResource.getRawLocation().toOSString());
					// Only files that isUnInitializedFile reports set the flag. A file with a 1 ms
					// modification time is marked "True" but does not set the flag and keeps its
					// timestamp.
					if (TDECoreUtilities.isUnInitializedFile((IFile) componentResource)) {
						componentResource.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "True");
						zeroKbElementFlag = true;
					} else if (zeroKBFile.lastModified() == 1) {
						componentResource.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "True");
					} else {
						componentResource.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "False");
					}
				}
			}
			// The flag is stored even when it is false, clearing any earlier true value.
			OS2200ArchitectureUtils.setZeroKBElement(zeroKbElementFlag);
		} catch (CoreException cex) {
			OS2200CorePlugin.logger.error(cex.getLocalizedMessage(), cex);
		}// catch

	}// checkStatusforUnInitializedFile()

}
