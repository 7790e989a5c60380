/*
 * Listens to workbench part events to warn about low memory, to restore the write permission of
 * edited files when an editor closes, and to prepare workspace files when an editor opens. On
 * open, an uninitialized file's editor is closed, the project is connected, the element is
 * downloaded and the editor is reopened asynchronously with the same id. Files directly under an
 * open project with the OS2200 nature then get their charset set from the project's character
 * conversion. On close, a Boolean session property decides whether the file becomes read-only or
 * writable. Two static helpers replace a file with a link to a temporary file that carries charset
 * and origin properties, and open an editor on the UI thread.
 */
package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.MemChecker;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.StatusBarMessage;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class OS2200GeneralEditListener implements IPartListener2 {
	/**
	 * Used as the local part of the session-property key; the qualifier and the local name are
	 * both fileStatus.
	 */
	private static final String QUALIFIED_FILE_STATUS_RESTORE = "fileStatus";
	
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// Only reports low memory on the status bar; the message stays after memory recovers,
		// because only partClosed clears it.
		if (!MemChecker.getInstance().hasEnoughMemory(false, false)) {
			StatusBarMessage.setErrorStatusMessage(com.fenrenix.os2200.i18nSupport.Messages.getString("OS2200GeneralEditListener_0")); //$NON-NLS-1$
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		if (!MemChecker.getInstance().hasEnoughMemory(false, false)) {
			StatusBarMessage.setErrorStatusMessage(com.fenrenix.os2200.i18nSupport.Messages.getString("OS2200GeneralEditListener_0")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Same memory check as above, for callers that hold an IWorkbenchPart rather than a reference.
	 */
	public void partBroughtToTop(IWorkbenchPart partRef) {
		if (!MemChecker.getInstance().hasEnoughMemory(false, false)) {
			StatusBarMessage.setErrorStatusMessage(com.fenrenix.os2200.i18nSupport.Messages.getString("OS2200GeneralEditListener_0")); //$NON-NLS-1$
		}
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// Passes true as the first flag, unlike the other checks; when the check passes, an
		// earlier low-memory message is cleared with an empty string.
		if (!MemChecker.getInstance().hasEnoughMemory(true, false)) {
			StatusBarMessage.setErrorStatusMessage(com.fenrenix.os2200.i18nSupport.Messages.getString("OS2200GeneralEditListener_0")); //$NON-NLS-1$
		}
		else {
			StatusBarMessage.setErrorStatusMessage(""); //$NON-NLS-1$
		}
		
		// Key of the Boolean flag: true makes the file read-only on close, false makes it
		// writable, and a missing value leaves it unchanged.
		QualifiedName qualName = new QualifiedName("fileStatus",QUALIFIED_FILE_STATUS_RESTORE);
		if (partRef instanceof IEditorReference) {
			IEditorReference editorRef = (IEditorReference) partRef;
			// getEditor(false) does not restore the part, so an editor that was never restored
			// gives null and nothing below runs.
			IEditorPart editorPart = editorRef.getEditor(false);
			if(editorPart instanceof AbstractTextEditor){
				AbstractTextEditor editor = (AbstractTextEditor) editorPart;
				IEditorInput input = editor.getEditorInput();
				if(input instanceof OS2200FileEditorInput){
					OS2200FileEditorInput os2200FileStoreEditorInput = (OS2200FileEditorInput)input;
					IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
					File f = new File(os2200FileStoreEditorInput.getURI().getPath());
					try {
						// For file-store inputs the flag is read from the workspace root, not the
						// file, so one value applies to every such editor; the local file's
						// permission is set through java.io.File and its boolean result is
						// ignored.
						Boolean boolValue = (Boolean)workspaceRoot.getSessionProperty(qualName);
						if(boolValue != null){
							if(boolValue.booleanValue()){
								f.setWritable(false);
							}
							else {
								f.setWritable(true);
							}
						}
					} catch (CoreException e) {
						OS2200CorePlugin.logger.error(e.getLocalizedMessage(),e);
					}
				}
				
				
				else
				if(input instanceof FileStoreEditorInput){
					FileStoreEditorInput fileStoreEditorInput = (FileStoreEditorInput)input;
					File f = new File(fileStoreEditorInput.getURI().getPath());
					IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
					try {
						Boolean boolValue = (Boolean)workspaceRoot.getSessionProperty(qualName);
						if(boolValue != null){
							if(boolValue.booleanValue()){
								f.setWritable(false);
							}
							else {
								f.setWritable(true);
							}
						}
					} catch (CoreException e) {
						OS2200CorePlugin.logger.error(e.getLocalizedMessage(),e);
					}
				}
				else if (input instanceof FileEditorInput) {
					FileEditorInput fileEdInput = (FileEditorInput) input;
							
					IFile file = fileEdInput.getFile();
					try {
						// Refresh synchronizes the resource with the file system before its
						// read-only attribute is changed.
						file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
					
						// Only linked files get their read-only state restored, and for them the
						// flag is read from the file's own session property.
						if(file.isLinked()) {
							Boolean boolValue = (Boolean)file.getSessionProperty(qualName);
							if(boolValue != null){
								if(boolValue.booleanValue()){
									file.setReadOnly(true);
								}
								else {
									file.setReadOnly(false);
								}
							}
						}
					} catch (CoreException e) {
						OS2200CorePlugin.logger.error(e.getLocalizedMessage(),e);
					}
				}
			}
		}
		
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// Every Throwable is caught and logged, so no failure here reaches the workbench's
		// listener dispatch.
		try {
			OS2200CorePlugin.logger.debug("part opened trace 1"); //$NON-NLS-1$
			partRef.getPartName();

			if (partRef instanceof IEditorReference) {
				OS2200CorePlugin.logger.debug("part opened trace 1"); //$NON-NLS-1$
				IEditorReference editorRef = (IEditorReference) partRef;
				String id = editorRef.getId();
				IEditorPart editorPart = editorRef.getEditor(false);
				
				if(editorPart instanceof AbstractTextEditor){
					AbstractTextEditor editor = (AbstractTextEditor) editorPart;
					
					IEditorInput input = editor.getEditorInput();
					OS2200CorePlugin.logger.debug("part opened trace 1"); //$NON-NLS-1$
					if (input instanceof FileEditorInput) {
						FileEditorInput fileEdInput = (FileEditorInput) input;
								
						IFile file = fileEdInput.getFile();
						
						if (TDECoreUtilities.isUnInitializedFile(file)) {
							// close the current editor
							editor.close(false);
							
							// we would like to attempt a connection. Find out if this succeeds.
							long errCode = OS2200ProjectUpdate.connectOS2200(file.getProject(), false);
							
							// A zero code from connectOS2200 means the connection worked; any
							// other value shows an error dialog, logs a warning and closes the
							// editor.
							if (errCode == 0L) {
								String errMsg = TDECoreUtilities.getInstance().downloadingUnInitializedElement(file, true);
								// An empty string from the download means success; any message
								// text skips the reopen without further notice.
								if (errMsg.length() == 0) {
									// Takes the first workbench window, not the active one.
									IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
									if (workbenchWindow != null) {
										final IWorkbenchPage page = workbenchWindow.getActivePage();
										if (page != null) {
											// The editor is reopened with the same editor id, so
											// the same kind of editor shows the downloaded
											// content; the close above happens later on the UI
											// thread, so the reopen is queued after it.
											Display.getCurrent().asyncExec(new Runnable() {
												public void run() {
													try {
														IDE.openEditor(page, file, id);
													} catch (PartInitException e) {
														OS2200CorePlugin.logger.error(e.getMessage(), e);
													}
												}
											});
											// Refreshes the file synchronously, so this runs
											// before the queued reopen.
											file.refreshLocal(IResource.DEPTH_INFINITE, null);
										}
									}
								}
							}
							else {
								MessageDialog.openError(new Shell(), Messages.getString("OS2200GeneralEditListener.1"),  //$NON-NLS-1$
										Messages.getString("OS2200GeneralEditListener.2")); //$NON-NLS-1$
								OS2200CorePlugin.logger.warn("This element can't be opened as it has not been downloaded yet. Eclipse is offline.");
								editor.close(false);
							}
						}
						

						
						// Runs whether or not the editor was closed above.
						IPath path = file.getFullPath();
						
						OS2200CorePlugin.logger.debug("part opened trace 1"); //$NON-NLS-1$
						// Only a device-less path of exactly two segments is handled, that is, a
						// file directly inside a project. For example, /Proj/A.cob gives Proj as
						// segment 0.
						boolean linkCheck = path.getDevice() == null && path.segmentCount() == 2;
						if (linkCheck) {
							String sg0 = path.segment(0);
							IProject linkProject = OS2200CorePlugin.getWorkspace().getRoot().getProject(sg0);
							
							// isOpen is checked first because getNature throws for a closed
							// project.
							if (linkProject != null && linkProject.isOpen()) {

								try {
									OS2200CorePlugin.logger.debug("part opened trace 1"); //$NON-NLS-1$
									if (linkProject.getNature("com.fenrenix.tde.core.OS2200") != null) {
										String charSet = file.getCharset();
										// UTF-16 files are reset to the workspace default
										// encoding. Other files follow the project's conversion:
										// Japanese maps to LETSJ, and every other value maps to
										// the workspace default.
										if (!charSet.equals("UTF-16")) {
											try {
												String tc = OS2200ProjectUpdate.getCharConversion(file);
												if (tc.equalsIgnoreCase(OS2200CharSetPlugin.JAPANESE)) {
												    file.setCharset("LETSJ", new NullProgressMonitor());
												    charSet = file.getCharset();
												    // The resolved charset is kept as a persistent
												    // property, where the restore of a converted link
												    // reads it.
												    file.setPersistentProperty(OS2200ArchitectureConstant.CHAR_SET, charSet);
											    }
												else {
													file.setCharset(ResourcesPlugin.getEncoding(),
													        new NullProgressMonitor());
												}
												
											} catch (CoreException e) {
												// Logged at info level only; the open still goes on.
												OS2200CorePlugin.logger.info(
														"Resource Exception setting charset",
														e);
											}
										} else {
											file.setCharset(
													ResourcesPlugin.getEncoding(),
													new NullProgressMonitor());
										}
									}
								} catch (Throwable e2) {
									OS2200CorePlugin.logger.error("OS2200Startup.9", e2);
								}
							}
						}
					}
				}
			}
		} catch (Throwable e1) {
			OS2200CorePlugin.logger.error("OS2200Startup.9", e1);
		}
	}
	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}
	
	/**
	 * Replaces file with a link in the same project whose name is a leading space plus the
	 * original name, pointing at a new empty temp file. Markers are saved, the editor is closed if
	 * asked and the original is deleted; then charset and origin properties are set and the
	 * markers are copied to the link. Returns null when the file has no raw location or a step
	 * fails before the link handle is taken; later failures are logged and the handle is still
	 * returned.
	 */
	public static IFile substituteLink(IFile file, IProject project,
			final AbstractTextEditor editor,
			final boolean closeEditor) {
		IFile returnFile = null;
		try {
			try {
				OS2200CorePlugin.logger.debug("substituteList 1"); //$NON-NLS-1$
				IPath destLocation = file.getRawLocation();
				if (destLocation != null) {
					IPath pathWorkspace = file.getFullPath();
					IPath linkloc = file
							.getProject().getFullPath();
					String name = file.getName();
					// For /Proj/A.cob the link path is /Proj/" A.cob".
					linkloc = linkloc.append(" " + name);
					// Prefix tpsv and suffix 2 create an empty file in the system temp directory;
					// an IOException goes to the catch below.
					java.io.File newTmpFile = java.io.File.createTempFile(
							"tpsv", "2");
					String absTmpFile = newTmpFile.getAbsolutePath();
					Path absFilePath = new Path(absTmpFile);
					
					String charset = OS2200ProjectUpdate.getCharConversion(file);
					// Markers are captured before the delete, which removes them along with the
					// resource.
					ArrayList markerList = OS2200ProjectUpdate.saveMarkers(file);
					
					// syncExec blocks until the editor has closed on the UI thread, so the file is
					// not deleted under an open editor.
					if (closeEditor) {
						OS2200CorePlugin.myWorkbench.getDisplay()
								.syncExec(new Runnable() {
									public void run() {

										editor.close(false);

									}
								});

					}
					// Force true deletes even when the resource is out of sync with the file
					// system.
					file.delete(true, new NullProgressMonitor());

					IWorkspaceRoot root = project.getWorkspace()
							.getRoot();

					returnFile = root.getFile(linkloc);
					
					returnFile.createLink(absFilePath, IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
					
					String charSet = returnFile.getCharset();
					// Unlike the open path, non-Japanese links get UTF-16, not the workspace
					// encoding.
					if (!charSet.equals("UTF-16")) {
						try {
							if (charset.equalsIgnoreCase(OS2200CharSetPlugin.JAPANESE)) {
								returnFile.setCharset("LETSJ", new NullProgressMonitor());
								charSet = returnFile.getCharset();
							}
							else {
								returnFile.setCharset("UTF-16", new NullProgressMonitor());
							}
						} catch (ResourceException exc) {
							OS2200CorePlugin.logger.info(
									"Resource Exception setting charset",
									exc);
						}
					}
					
					// Records the conversion name, the original raw location and workspace path in
					// portable form, and the resolved charset on the link.
					returnFile.setPersistentProperty(
							OS2200ArchitectureConstant.TRANS_WRITTEN,
							charset);
					returnFile.setPersistentProperty(
							OS2200ArchitectureConstant.ORIGINAL_RAW,
							destLocation.toPortableString());
					returnFile.setPersistentProperty(
							OS2200ArchitectureConstant.ORIGINAL_LINK,
							pathWorkspace.toPortableString());
					OS2200CorePlugin.logger.debug("part opened trace 1");
					returnFile.setPersistentProperty(OS2200ArchitectureConstant.CHAR_SET, charSet);
					OS2200ProjectUpdate.copyMarks(markerList, returnFile);
				}
			}
			catch (CoreException e) {
				OS2200CorePlugin.logger.error("OS2200Startup.9", e);
			} catch (IOException e) {
				OS2200CorePlugin.logger.error("OS2200Startup.9", e);
			} catch (Throwable e) {
				OS2200CorePlugin.logger.error("OS2200Startup.9", e);
			}
		} catch (Throwable e) {
		}
		
		return returnFile;
	}
	
	/**
	 * Opens file in editor edId on the UI thread and waits through syncExec. It then initializes
	 * the editor again with the same input and registers an OS2200EditListener for it on the page.
	 * Every error, including a null page or editor, is swallowed.
	 */
	public static void openNewEditor(final IFile file, String edId) {
		final FileEditorInput fileEditorInput = new FileEditorInput(file);
		
		Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				try {
					IWorkbench workBench = PlatformUI.getWorkbench();

					IWorkbenchWindow activeWindow = workBench
							.getActiveWorkbenchWindow();
					// fall back to the last workbench window when none is active
					if (activeWindow == null) {
						// An empty window array would throw here, and the exception is swallowed
						// below.
						activeWindow = workBench.getWorkbenchWindows()
								[workBench.getWorkbenchWindows().length-1];
					}

					IWorkbenchPage activePage = activeWindow.getActivePage();

					final IEditorPart editor = activePage.openEditor(
							fileEditorInput, edId);
					editor.init(editor.getEditorSite(), fileEditorInput);
					activePage.addPartListener(new OS2200EditListener(editor));
				} catch (PartInitException e1) {
					// ignored
				}
				catch (Throwable e) {
				}
			}
		});
	}
}
