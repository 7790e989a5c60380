/*
 * Launches a COBOL project's program from a launch configuration. A call without a progress
 * monitor re-enters launch inside a progress dialog; a call with one checks for running COBOL
 * debug sessions, resolves the project, builds it and hands the launch to COBOLLauncherFactory.
 * Failure paths show a dialog where needed and call removeLauncher, which drops the launch and
 * cancels the stored monitor. UI work runs on the display thread through syncExec or asyncExec,
 * and the confirm dialog's answer comes back through fConfirmed. The fields fMonitor, fProject and
 * isTargetDebugMode are set by launch and read by the build runnable, so one delegate instance
 * carries state between launch steps.
 */
package org.eclipse.cobol.debug.ui.launcher;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.cobol.core.debug.exceptions.COBOLDebugException;
import org.eclipse.cobol.core.debug.model.ICOBOLDebugTarget;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.cobol.debug.ui.launcher.internal.core.COBOLLauncherFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

@SuppressWarnings("restriction")
public class COBOLLaunchConfigurationDelegate implements ILaunchConfigurationDelegate {

	/**
	 * Monitor of the current launch: removeLauncher cancels it, and launch marks it done once a
	 * launcher is created.
	 */
	protected IProgressMonitor fMonitor = null;
	/**
	 * Project named by the configuration's "ProjectName" attribute; it is built and passed to the
	 * launcher factory.
	 */
	protected IProject fProject = null;
	private boolean fConfirmed = false;
	/**
	 * The project's persisted debug/release setting, read during launch and used to choose between
	 * a full and an incremental build.
	 */
	private boolean isTargetDebugMode = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse
	 * .debug.core.ILaunchConfiguration, java.lang.String,
	 * org.eclipse.debug.core.ILaunch,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(final ILaunchConfiguration configuration, final String mode, final ILaunch launch, IProgressMonitor monitor)
			throws CoreException {

		// Reset first so a value from an earlier launch on this instance does not survive a launch
		// that fails before the property is read.
		isTargetDebugMode = false;
		try {
			// With no monitor, launch re-runs itself in a forked, cancelable progress dialog that
			// supplies a real monitor, so the nested call takes the else branch.
			if (monitor == null) {

				ProgressMonitorDialog dialog = new ProgressMonitorDialog(COBOLDebugUIPlugin.getActiveWorkbenchWindow().getShell());

				IRunnableWithProgress op = new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							launch(configuration, mode, launch, monitor);

							// If the user cancelled the dialog while the nested launch ran, the
							// launch is removed afterwards.
							if (monitor != null && monitor.isCanceled())
								removeLauncher(launch);

						} catch (CoreException e) {
							COBOLDebugUIPlugin.logError(e);
						}
					}
				};

				try {
					dialog.run(true, true, op);
					return;
				} catch (InvocationTargetException e) {
					COBOLDebugUIPlugin.logError(e);
					removeLauncher(launch);
					return;
				} catch (InterruptedException e) {
					COBOLDebugUIPlugin.logError(e);
					removeLauncher(launch);
					return;
				} catch (NullPointerException e) {
					COBOLDebugUIPlugin.logError(e);
					removeLauncher(launch);
					return;
				}

			} else {

				fMonitor = monitor;

				// In debug mode the user may refuse to terminate a running COBOL debug session,
				// which ends this launch.
				if (!isRelaunchRequired(mode)) {
					removeLauncher(launch);
					return;
				}

				// isAccessible below is false when the named project does not exist or is closed,
				// and such projects are rejected with an error dialog.
				fProject = ResourcesPlugin.getWorkspace().getRoot().getProject(configuration.getAttribute("ProjectName", ""));

				if (fProject == null) {
					showDialog(Messages.getString("Project_Selection_Error_8"), Messages.getString("Select_a_project_9"));
					removeLauncher(launch);
					return;
				} else if (!fProject.isAccessible()) {
					showDialog(Messages.getString("Project_Selection_Error_8"),
									MessageFormat.format(Messages.getString("COBOLLaunchConfigurationDelegate.project.error"), new String[] { fProject.getName() }));
					
					removeLauncher(launch);
					return;
				}

				// The property is a string, and Boolean(String) gives true only for "true" in any
				// case, so a missing property (null) counts as release mode.
				isTargetDebugMode = new Boolean(fProject.getPersistentProperty(COBOLDebugPlugin.DEBUG_RELEASE_MODE));
			}

		} catch (CoreException e) {
			showDialog(Messages.getString("Common.error.dialog.title"), e.getLocalizedMessage());
			removeLauncher(launch);
			return;
		}

		// The monitor is non-null here, because the null-monitor path always returns. Debugging a
		// release-built project: if the user confirms, the launch is dropped and the configuration
		// is relaunched in run mode, and otherwise the launch just ends.
		if (!isTargetDebugMode && mode.equals(ILaunchManager.DEBUG_MODE)) {
			if (showConfirmMessageDialog( Messages.getString("ReleaseModeConfirm.label"), Messages.getString("ReleaseModeConfirm.text"))) {
				removeLauncher(launch);
				// removeLauncher has just cancelled fMonitor, which is this same monitor, so the
				// flag is cleared before the monitor is reused for the run-mode relaunch.
				monitor.setCanceled(false);
				configuration.launch(ILaunchManager.RUN_MODE, monitor);
				return;
			} else {
				removeLauncher(launch);
				return;
			}
		}

		String targetName = COBOLDebugUtil.getTargetName(configuration);
		// After the build, the existence of this target file is the only test of build success.
		final File file = new File(targetName);

		COBOLRunnableWithProgress runnable = new COBOLRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {

				try {
					boolean fullBuild = false;

					// A full build is needed when the project's SVD state does not match the target mode
					if (mode.equals(ILaunchManager.DEBUG_MODE)) {
						// Example: a debug launch with a .svd file at the project top level while
						// the property says release gives a full build. Run mode always builds
						// incrementally.
						if (isSVDFoundInProject(fProject)) {
							if (!isTargetDebugMode)
								fullBuild = true;
						} else {
							if (isTargetDebugMode)
								fullBuild = true;
						}
					}

					if (fullBuild)
						fProject.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
					else
						fProject.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);

					// A CoreException from the build is only logged, so a failed build shows up
					// only through the missing target file, which flags the runnable and brings up
					// the Problems view.
					if (!file.exists()) {
						setErrorInProcessing(true);
						showView(IPageLayout.ID_PROBLEM_VIEW);
					}
				} catch (CoreException e) {
					COBOLDebugUIPlugin.logError(e);
				}
			}
		};

		// Blocks until the build runnable finishes, because the dialog is opened through syncExec.
		runWithProgressDialog(runnable);

		if (runnable.isErrorInProcessing()) {
			showDialog(Messages.getString("BuildFailure.label"), Messages.getString("BuildFailure.text"));
			removeLauncher(launch);
			return;
		}

		try {
			// A null launcher from the factory means nothing was started, so the launch is
			// removed.
			if (COBOLLauncherFactory.create(launch, fProject, monitor) == null) {
				removeLauncher(launch);
				return;
			}

			if (fMonitor != null)
				fMonitor.done();
		} catch (COBOLDebugException e) {
			showDialog(Messages.getString("Common.error.dialog.title"), e.getLocalizedMessage()); //$NON-NLS-1$
			removeLauncher(launch);
			return;
		}

		// A launch left without a process or debug target is removed rather than kept in the
		// launch manager.
		if (!launch.hasChildren())
			removeLauncher(launch);

		COBOLDebugUIPlugin.getDefault().getLaunchViewListener().removeSelectionListener();
		COBOLDebugUIPlugin.getDefault().getLaunchViewListener().addSelectionListener();
	}

	/**
	 * Returns false only when, in debug mode, the user declines to terminate a running launch
	 * whose debug target is an ICOBOLDebugTarget; each launch the user confirms is terminated. Run
	 * mode always returns true.
	 */
	protected boolean isRelaunchRequired(final String mode) {

		COBOLRunnableWithProgress runnable = new COBOLRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
				ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
				ILaunch[] launches = launchManager.getLaunches();

				if (launches != null && mode.equals(ILaunchManager.DEBUG_MODE)) {
					for (int i = 0; i < launches.length; i++) {
						// Terminated launches and run-mode launches are skipped; only live non-run
						// launches are checked.
						if (!launches[i].isTerminated() && !launches[i].getLaunchMode().equals(ILaunchManager.RUN_MODE)) {
							try {
								if (launches[i].getDebugTarget() != null && (launches[i].getDebugTarget() instanceof ICOBOLDebugTarget)) {
									if (showConfirmMessageDialog(Messages.getString("COBOLLaunchConfigurationDelegate.confirm.dialog.title"),
													Messages.getString("COBOLLaunchConfigurationDelegate.launch.terminate.confirm"))) {
										launches[i].terminate();
									} else {
										setErrorInProcessing(true);
										// Returning stops the scan at the first refusal, so later
										// sessions are neither asked about nor terminated.
										return;
									}
								}
							} catch (DebugException e) {}
						}
					}
				}

			}
		};

		runWithProgressDialog(runnable);

		if (runnable.isErrorInProcessing())
			return false;

		return true;
	}

	/**
	 * Blocks until the error dialog closes. It prefers the workbench shell, falls back to the
	 * display's active shell, and shows nothing if neither exists.
	 */
	protected void showDialog(final String title, final String message) {
		try {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					Shell shell = COBOLDebugUIPlugin.getActiveWorkbenchShell();
					if (shell == null)
						shell = Display.getDefault().getActiveShell();

					if (shell != null) {
						try {
							MessageDialog.openError(shell, title, message);
						} catch (NullPointerException e) {}
					}
				}
			});
		} catch (NullPointerException e) {}
	}

	/**
	 * fConfirmed carries the answer out of the UI-thread runnable. It is written only when a dialog
	 * actually opens.
	 */
	protected boolean showConfirmMessageDialog(final String title, final String message) {
		// fConfirmed is not reset here, so a call where no window or shell is found returns the
		// answer stored by this delegate's previous dialog.
		try {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {

					IWorkbenchWindow window = COBOLDebugUIPlugin.getActiveWorkbenchWindow();

					if (window != null) {
						Shell shell = window.getShell();
						if (shell == null)
							shell = Display.getDefault().getActiveShell();

						if (shell != null) {
							try {
								fConfirmed = MessageDialog.openConfirm(shell, title, message);
							} catch (NullPointerException e) {}
						}
					}
				}
			});
		} catch (Exception e) {}

		return fConfirmed;
	}

	/**
	 * Runs asynchronously, so the caller, here the build runnable, does not wait for the view to
	 * appear.
	 */
	protected void showView(final String viewId) {
		try {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {

					IWorkbenchWindow window = COBOLDebugUIPlugin.getActiveWorkbenchWindow();

					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							try {
								IViewPart view = page.findView(viewId);
								if (view == null) {
									IWorkbenchPart oldPart = page.getActivePart();
									page.showView(viewId);
									// Reactivates the part that was active before, so opening the
									// view does not take focus from it.
									page.activate(oldPart);
								} else {
									page.bringToTop(view);
								}
							} catch (PartInitException e) {
								COBOLDebugUIPlugin.logError(e);
							}
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Besides removing the launch, it sets fMonitor canceled; the run-mode relaunch path clears
	 * that flag before reusing the monitor.
	 */
	protected void removeLauncher(ILaunch launch) {
		try {
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			manager.removeLaunch(launch);

			if (fMonitor != null && !fMonitor.isCanceled())
				fMonitor.setCanceled(true);

		} catch (NullPointerException e) {}
	}

	/**
	 * Runs the runnable forked and cancelable in a progress dialog and waits for it through
	 * syncExec. Without a workbench window or shell the runnable is never run, and any errors are
	 * only logged.
	 */
	protected void runWithProgressDialog(final COBOLRunnableWithProgress runWithProgress) {

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {

				IWorkbenchWindow window = COBOLDebugUIPlugin.getActiveWorkbenchWindow();

				if (window != null) {
					Shell shell = window.getShell();
					if (shell == null)
						shell = Display.getDefault().getActiveShell();

					if (shell != null) {
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
						try {
							dialog.run(true, true, runWithProgress);
						} catch (NullPointerException e) {
						} catch (InvocationTargetException e) {
							COBOLDebugUIPlugin.logError(e);
						} catch (InterruptedException e) {
							COBOLDebugUIPlugin.logError(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Checks only the project's top-level files, because members is not recursive. It returns true
	 * at the first accessible file whose extension is "svd" in any case, and false for a null or
	 * missing project or on CoreException.
	 */
	protected boolean isSVDFoundInProject(IProject project) {
		if (project == null || !project.exists())
			return false;

		try {
			IResource[] resources = project.members(IResource.FILE);
			if (resources != null) {
				Object element = null;
				for (int i = 0; i < resources.length; i++) {
					if (resources[i] instanceof IFile) {
						element = resources[i];
						
						if (((IFile) element).isAccessible()) {
							String extn = ((IFile) element).getFileExtension();
							
							if (extn != null && extn.equalsIgnoreCase("svd"))
								return true;
						}
					}
				}
				return false;
			} else
				return false;
		} catch (CoreException e) {
			return false;
		}
	}
}
