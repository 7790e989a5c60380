/*
 * Builds OS 2200-style path strings for editor tooltips, reloads the active editor from its
 * source, runs a CIFSUT SIZE script over a telnet session, and opens workspace files in an editor.
 * getPathIn2200Format handles three kinds of editor input and hands host share paths to
 * parseShare; both write the shared static tooltip field. reloadEditor checks or refreshes the
 * file behind the active editor, closes that editor without saving and reopens it by input kind.
 * Workspace files reopen through openInternal, which uses a size limit to choose between
 * popUpEditor and openEditor. Those two methods store the workbench page and activation flag in
 * static fields.
 */
package com.fenrenix.tde.core.utils;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.ExclusiveFileLockChecker;
import com.fenrenix.os2200.util.FileInfo;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileEditorInput;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.OS2200NonExistingFileEditorInput;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.DialogUtil;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

public class EditorRelatedUtils {
	/**
	 * Pieces that parseShare joins into the host form, for example "Q*F.E/X ON H".
	 */
	private static final String ON = " ON ";
	private static final String STAR = "*";
	private static final String DOT = ".";
	private static final String SLASH = "/";
	/**
	 * Shared by getPathIn2200Format and parseShare, and overwritten on every call, so its value
	 * only means something right after one of them returns.
	 */
	private static String tooltip = null;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; openInternal asks for confirmation before opening a file
	 * of at least this size.
	 */
	private static final long LIMITED_FILE_SIZE = 5 * 1024 * 1024;
	/**
	 * Set by popUpEditor and openEditor; page is read again in their catch blocks to find a shell
	 * for the error dialog.
	 */
	private static boolean activate;
	private static IWorkbenchPage page;
  /**
   * Editor id that openEditor forces for files at or above LIMITED_FILE_SIZE, whatever the file's
   * editor association.
   */
  private static final String EditorID= "com.fenrenix.os2200.editor.UDTEditor";
	protected static final String EMPTY_STR = "";
	private static final String SINGLE_SPACE = " ";
	/**
	 * Marker searched for in each CIFSUT command output; once found, no further commands are sent.
	 */
	private static final String ERROR_CONDITION = "*ERROR";
	/**
	 * This method would take the input (i.e. pointer to the file in open
	 * editor) and return the path of the file in the format that is required by
	 * the OS2200 system.
	 * 
	 * @param input
	 * @return - String - Path of the file in OS2200 form.
	 */
  
	public static String getPathIn2200Format(IEditorInput input, StringBuffer remoteAbsPath) {

		// The returned string is the display form, uppercased in three of the four branches. When
		// remoteAbsPath is not null, the branch appends the underlying absolute path to it, not
		// uppercased in the workspace and local-store branches. A null buffer is skipped in every
		// branch.
		OS2200FileEditorInput input2200;
		FileStoreEditorInput localInput;
		OS2200ProjectUpdate.Share share = null;

		// Workspace file: TDECoreUtilities converts the cached file's raw location to host form,
		// and the raw location itself becomes the absolute path.
		if (input instanceof IFileEditorInput) {
			IPath p = ((IFileEditorInput) input).getFile().getRawLocation();
			tooltip = TDECoreUtilities.getOS2200FormatfromCachePath(p);
			if (remoteAbsPath != null)
				remoteAbsPath.append(p.toOSString());
		} else if (input instanceof OS2200FileEditorInput) {
			input2200 = (OS2200FileEditorInput) input;
			share = input2200.getFileShare();
			// The file's URI path is converted by UncPath.toShare before being parsed as segments.
			IPath path = new Path(UncPath.toShare(input2200.getfFile().toURI().getPath()));
			// A path containing a drive-letter form such as "C:\" is a local path and is returned
			// as is. Any other path is parsed as a share by parseShare.
			if (path.toOSString().contains(":\\")) {
				tooltip = path.toOSString();
				tooltip = tooltip.substring(0, tooltip.length());
				if (remoteAbsPath != null)
					remoteAbsPath.append(tooltip);
			} else {
				tooltip = parseShare(null, share, path, remoteAbsPath);
			}
		} else if (input instanceof FileStoreEditorInput) {
			localInput = (FileStoreEditorInput) input;
			// Raw path, so still percent-encoded. Trace: "/C:/dir/a%20b.txt" loses its leading
			// slash, becomes "C:\dir\a%20b.txt", decodes to "C:\dir\a b.txt" and is returned as
			// "C:\DIR\A B.TXT". UNC paths starting with "//" keep both slashes.
			tooltip = localInput.getURI().getRawPath();
			if (!(tooltip.startsWith("//") || tooltip.startsWith("\\\\"))) {
				tooltip = tooltip.substring(1, tooltip.length());
			}
			if (tooltip.contains(SLASH)) { // Windows uses "\\"
				tooltip = tooltip.replaceAll(SLASH, "\\\\");
			}
			try {
				// URLDecoder also turns '+' into a space. If the encoding is unsupported, the
				// error is logged and the still-encoded string is kept.
				tooltip = URLDecoder.decode(tooltip, ResourcesPlugin.getEncoding());
			} catch (UnsupportedEncodingException e) {
				OS2200CorePlugin.logger.error(e.getMessage(), e);
			}
			if (remoteAbsPath != null)
				remoteAbsPath.append(tooltip);
		} else {
			// Any other input kind returns its own tooltip unchanged, not uppercased, and
			// remoteAbsPath is left untouched.
			return input.getToolTipText();
		}
		return tooltip.toUpperCase(); //return in upper case...
	}

	/**
	 * qualifier is null at the only call shown, so the nShare branch takes its qualifier from
	 * segment 1. Trace for the first branch with "H/S/Q/F/E.X": filename "E/X" gives "Q*F.E/X ON
	 * H". With four segments, "H/S/Q/F" gives "Q*F. ON H".
	 */
	private static String parseShare(final String qualifier, OS2200ProjectUpdate.Share share, IPath path, StringBuffer remoteAbsPath) {
		OS2200CorePlugin.logger.info(EMPTY_STR);
		String filename=null;
		try {
			// Any share other than nShare, including null, uses the layout with segments 0, 2 and
			// 3. nShare uses segments 0 and 1.
			if (share == null || !share.equals(OS2200ProjectUpdate.Share.nShare)) {
				int segmentCnt = path.segmentCount();
				// Paths with six or more segments are returned whole, and remoteAbsPath is not
				// appended in that case.
				if (segmentCnt > 5) { // This means more segments than max used 2200 attributes
					tooltip = path.toOSString();
				} else {
					filename=path.lastSegment();
					// Dots in the last segment become slashes, so "E.X" becomes "E/X".
					if (filename.contains(".")) {
						filename = filename.replace(".", "/");
					}
					if (segmentCnt == 4) {
						tooltip = path.segment(2) + STAR + path.segment(3)
								+ DOT + ON + path.segment(0);
					} else {
						tooltip = path.segment(2) + STAR + path.segment(3)
								+ DOT + filename + ON + path.segment(0);
					}
					if (remoteAbsPath != null)
						remoteAbsPath.append(path.toOSString().toUpperCase());
				}
				return tooltip;
			} else {
				try {

					filename = path.lastSegment();
					// nShare accepts at most four segments; five or more return the whole OS
					// string. Trace: "H/Q/E.X" gives "Q.E/X ON H".
					if (path.segmentCount() >= 5) { // This means more segments
													// than max used 2200
													// attributes
						tooltip = path.toOSString();
					} else {
						if (filename.contains(".")) {
							filename = filename.replace(".", "/");
						}
						if (remoteAbsPath != null)
							remoteAbsPath.append(path.toOSString().toUpperCase());

						if (qualifier != null) {
							tooltip = qualifier + filename + " ON "
									+ path.segment(0);
						} else {
							tooltip = path.segment(1) + DOT + filename + ON
									+ path.segment(0);
						}
					}
					return tooltip;
				} catch (Exception e) {
					OS2200CorePlugin.logger.error(e.getMessage(), e);
				}
			}
			
	} catch (Exception e){
				// Any exception in either branch, such as a null last segment on an empty path, is
				// logged, and the whole OS string is returned instead.
				OS2200CorePlugin.logger.error(e.getMessage(), e);
	}
		return path.toOSString();
	}

	/**
	 * Runs under a busy cursor on the first workbench window. A workspace file is first copied
	 * again from the host after a confirmation; host-share and local files are only checked for
	 * readability. A dirty editor then needs a second confirmation. The editor is closed without
	 * saving and reopened according to its input kind.
	 */
	public static void reloadEditor() {
		try {
			OS2200CorePlugin.logger.info(EMPTY_STR);
			BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(),
					new Runnable() {

						public void run() {
							IWorkbenchWindow activeWindow = PlatformUI
									.getWorkbench().getWorkbenchWindows()[0];
							if (null != activeWindow) {
								// Get the active workbenchpage.
								IWorkbenchPage activePage = activeWindow
										.getActivePage();
								if (null != activePage) {
									// get focused editor
									IEditorPart iEditor = activePage
											.getActiveEditor();
									if (null == iEditor) {
										MessageDialog
												.openInformation(PlatformUI
														.getWorkbench()
														.getDisplay()
														.getActiveShell(),
														Messages.getString("EditorReload.1"), Messages.getString("EditorReload.10"));//$NON-NLS-1$//$NON-NLS-2$
										return;
									}

									// get editor's input
									IEditorInput input = iEditor
											.getEditorInput();

									/**
									 * If this is a Compare Editor and trying to
									 * reload and editor whose contents are
									 * empty, display a warning message
									 */
									if ((input instanceof CompareEditorInput)
											|| (input instanceof OS2200NonExistingFileEditorInput)) {

										MessageDialog
												.openInformation(PlatformUI
														.getWorkbench()
														.getDisplay()
														.getActiveShell(),
														Messages.getString("EditorReload.1"), Messages.getString("EditorReload.8"));//$NON-NLS-1$//$NON-NLS-2$
										return;
									}

									try {
										if (input instanceof IFileEditorInput) {
											// cast to IFileEditorInput.
											IFileEditorInput fileInput = (IFileEditorInput) input;
											if (fileInput != null) {

												IFile ifile = fileInput
														.getFile();
												// Declining here stops the reload before any copy,
												// leaving the editor untouched.
												if (!MessageDialog
														.openQuestion(
																PlatformUI
																		.getWorkbench()
																		.getDisplay()
																		.getActiveShell(),
																Messages.getString("EditorReload.1"), Messages.getString("EditorReload.9"))) { //$NON-NLS-1$//$NON-NLS-2$
													return;
												}
												// A null FileInfo means no remote mapping is known
												// for this local path. The copy is skipped, and the
												// reload goes on with the local contents.
												FileInfo fileInfo = TDECoreUtilities
														.getInstance()
														.getFileInfo(
																ifile.getRawLocation()
																		.toOSString());
												if (null != fileInfo) {
													// Copy the latest updated
													// file from the host
													String strRetVal = TDECoreUtilities.getInstance().copyToLocal(
																	new File(fileInfo.getRemoteFile()),
																	new File(fileInfo.getLocalFile()));
													
													// check the return value for error strings
													if (strRetVal.trim().length() > 0) { // There is some error
														OS2200CorePlugin.logger.info(strRetVal);
														ExclusiveFileLockChecker.HandleForExclusiveFileHold(strRetVal,
														OS2200ProjectUpdate.getWorkFileForProj(ifile.getProject()),strRetVal );
														
														// Set the sync property to false
														ifile.setPersistentProperty(
																OS2200ArchitectureConstant.SYNC_FILE,
																"False"); //$NON-NLS-1$
														fileInfo = null;
														return;
													}
													else {
														
														OS2200CorePlugin.logger
																.debug("Copied successfully from the OS 2200 system." //$NON-NLS-1$
																		+ fileInfo.toString());
														// Set the sync property to true
														ifile.setPersistentProperty(
																OS2200ArchitectureConstant.SYNC_FILE,
																"True"); //$NON-NLS-1$
														fileInfo = null;
													}
													
												}
											}
										} else if (input instanceof OS2200FileEditorInput) {
											// Host-share files are not copied; only the check that
											// they can be opened is made, and a failure ends the
											// reload after an error dialog.
											OS2200FileEditorInput eachInput = (OS2200FileEditorInput) input;
											if (eachInput != null
													&& !verifyAccessibility(eachInput
															.getFileLocation())) {
												return;
											}
										} else if (input instanceof FileStoreEditorInput) {
											FileStoreEditorInput eachInput = (FileStoreEditorInput) input;
											if (eachInput != null
													&& !verifyAccessibility(eachInput
															.getURI().getPath())) {
												return;
											}
										}

									} catch (Exception ex) {
										OS2200CorePlugin.logger.error(ex.getMessage(),ex);
										return;
									}

									// select the second option to discard
									// unsaved changed to display file's
									// content from host computer
									if (iEditor.isDirty()) {
										if (!MessageDialog
												.openQuestion(
														PlatformUI
																.getWorkbench()
																.getDisplay()
																.getActiveShell(),
														Messages.getString("EditorReload.1"), Messages.getString("EditorReload.2"))) { //$NON-NLS-1$//$NON-NLS-2$
											return;
										}
									}
									IEditorPart editorToClose = activePage
											.findEditor(input);
									// save=false discards unsaved changes, so the reopened editor
									// shows what is on disk.
									activePage.closeEditor(editorToClose, false);

									if (input instanceof IFileEditorInput) {
										// cast to IFileEditorInput.
										IFileEditorInput fileInput = (IFileEditorInput) input;
										if (fileInput != null) {
											IFile ifile = fileInput.getFile();
											if (OS2200CorePlugin.logger
													.isDebugEnabled()) {
												OS2200CorePlugin.logger
														.debug(ifile
																.getRawLocation()
																.toOSString()
																+ " is a Project file."); //$NON-NLS-1$
											}
											
											// openInternal refreshes the resource and applies the
											// size rule before opening.
											openInternal(ifile);
										}
									} else if (input instanceof OS2200FileEditorInput) {
										OS2200FileEditorInput fileInput = (OS2200FileEditorInput) input;
										// Empty unless the SIZE script fails for a data file; the
										// failure is shown only after the editor has reopened.
										String strValidityStatus = EMPTY_STR;
										if (fileInput != null
												&& fileInput.isDataFile()) {
											strValidityStatus = executeCIFSUTSizeCommand(fileInput.getFile()
													.getAbsolutePath(), fileInput.getHostAcc());
										}
										if (OS2200CorePlugin.logger
												.isDebugEnabled()) {
											OS2200CorePlugin.logger
													.debug(fileInput.getFile()
															.getAbsolutePath()
															+ " is a OFCS file."); //$NON-NLS-1$
										}
										OS2200FileInterface.openFileInEditor(
												fileInput.getFile(), fileInput);
										if(strValidityStatus.length() > 0){
											MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
													.getActiveShell(),
													Messages.getString("EditorReload.1"), strValidityStatus); //$NON-NLS-1$																							
										}
									} else if (input instanceof FileStoreEditorInput) {
										FileStoreEditorInput file = (FileStoreEditorInput) input;
										String path = file.getURI().getPath();
										if (OS2200CorePlugin.logger
												.isDebugEnabled()) {
											OS2200CorePlugin.logger
													.debug(path
															+ " is a Local File system file."); //$NON-NLS-1$
										}
										// Directories and missing files end the reload silently,
										// and the editor stays closed.
										IFileStore fileStore = EFS
												.getLocalFileSystem().getStore(
														new Path(path));
										if (fileStore.fetchInfo().isDirectory()
												|| !fileStore.fetchInfo()
														.exists()) {
											return;
										}
										try {
											IDE.openEditorOnFileStore(
													activePage, fileStore);
										} catch (PartInitException e) {
											OS2200CorePlugin.logger
													.error(e.getMessage(), e);
										}
									}
								}
							}
						}
					});
		} catch (Exception e) {
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
	}
	
	private static final String CIFSUT_SIZE = "SIZE ";
	private static final String TERMINATE_CIFSUT = "@";
	private static final String FIN_COMMAND = "@FIN";
	private static final String FILE_PARAM = "<FILE>";
	
	private static final String[] CIFSUT_SIZE_COMMANDS = { "@CIFSUT\n",
			CIFSUT_SIZE + FILE_PARAM + " 34359738367\n",
			TERMINATE_CIFSUT + "\n", FIN_COMMAND + "\n" };
  
	/**
	 * Executes the 'CIFSUT Size' command over a Telnet session and returns
	 * the error message (if any)
	 * @param filePath is the path of the file in the remote machine
	 * @param loginAccount is the host details
	 * @return error message if CIFSUT Size command could not be executed
	 * successfully else an empty string
	 */
	public static String executeCIFSUTSizeCommand(String filePath,
			LoginAccount loginAccount) {
		// Stays empty when every command succeeds; any non-empty result is a message for the user.
		String errMsg = EMPTY_STR;
		// A null or blank path and a null account each return a message at once, without opening a
		// session.
		if ((filePath == null) || (filePath.trim().length() <= 0)) {
			OS2200CorePlugin.logger
					.warn("CIFS has read the 'remembered' size of the data file as CIFSUT Size command could not be executed.\n\nReason:\nThe file-path is empty or NULL.");
			return Messages.getString("CIFSUTSizeCmd.commonError")
					+ Messages.getString("CIFSUTSizeCmd.reason")
					+ Messages.getString("CIFSUTSizeCmd.invalidFilePath");
		}
		filePath = filePath.trim();
		
		if (loginAccount == null) {
			OS2200CorePlugin.logger
					.warn("CIFS has read the 'remembered' size of the data file as CIFSUT Size command could not be executed.\n\nReason:\nThe loginAccount is NULL.");
			return Messages.getString("CIFSUTSizeCmd.commonError")
					+ Messages.getString("CIFSUTSizeCmd.reason")
					+ Messages.getString("CIFSUTSizeCmd.sessionNotEstablished");
		}
		long startTime = System.currentTimeMillis();
		ISession s = null;
		try {
			// Login returns an empty string on success, and any other text is the reason for the
			// failure.
			s = Session.New(loginAccount);
			if (s != null) {
				String errorMsg = s.Login();
				if (errorMsg.length() == 0) {
					String command = "";
					String output = "";
					int count = 0;
					// The session is already on the host, so the leading host segment is removed
					// before the path is put into the SIZE command; the share path (also where
					// java.io reached it, or written with File.separator) first gets backslashes.
					filePath = removeHOSTIDFromPath(UncPath.toShare(filePath).replace('/', '\\'));
					// Once an output reports an error, the remaining commands are
					// not sent and the last command is reported as erred
					for (int i = 0; i < CIFSUT_SIZE_COMMANDS.length; i++) {
						// Once an output holds "*ERROR" (after the echo of the command), no further
						// commands are sent; every remaining iteration logs and rebuilds errMsg for
						// the last command sent (command) with that output, so the message names the
						// command that failed.
						if (!output.contains(ERROR_CONDITION)) {
							command = CIFSUT_SIZE_COMMANDS[i];
							// Only the SIZE line holds the placeholder.
							if (command.startsWith(CIFSUT_SIZE)) {
								command = command.replace(FILE_PARAM, filePath);
							}

							// A non-zero return means the send failed. output is not updated, so
							// the loop goes on to the next command.
							if (s.SendCommand_ProtocolSpecific(command, false) == 0) {
								output = s.getOutput();
							} else {
								// Trimming drops the newline so the comparisons with "@" and
								// "@FIN" can match. Failures of those two lines are not reported.
								command = command.trim();
								if (!TERMINATE_CIFSUT.equals(command)
										&& !FIN_COMMAND.equals(command)) {
									OS2200CorePlugin.logger
											.warn("CIFS has read the 'remembered' size of the data file as CIFSUT Size command could not be executed.\n\nReason:\nThe following command could not be executed:\n"
													+ command);
									// A later successful command does not clear errMsg, so the
									// first reported send failure can be replaced only by a later
									// failure.
									errMsg = Messages
											.getString("CIFSUTSizeCmd.commonError")
											+ Messages.getString("CIFSUTSizeCmd.reason")
											+ Messages.getString(
													"CIFSUTSizeCmd.commandNotExecuted",
													command);
								}
							}
						} else {
							// Runs once for each command left after the error. With an error in
							// the SIZE output, the "@" and "@FIN" iterations both log, naming the
							// SIZE command.
							OS2200CorePlugin.logger
									.warn("CIFS has read the 'remembered' size of the data file as CIFSUT Size command could not be executed.\n\nReason:\nThe following command ended up in error:\n"
											+ command + "\n" + output);
							errMsg = Messages
									.getString("CIFSUTSizeCmd.commonError")
									+ Messages.getString("CIFSUTSizeCmd.reason")
									+ Messages.getString(
											"CIFSUTSizeCmd.commandErred",
											command, output);
						}
					}
				} else {
					OS2200CorePlugin.logger
							.warn("CIFS has read the 'remembered' size of the data file as CIFSUT Size command could not be executed.\n\nReason:\nCould not login to the telnet session.\n"
									+ errorMsg);
					errMsg = Messages.getString("CIFSUTSizeCmd.commonError")
							+ Messages.getString("CIFSUTSizeCmd.reason")
							+ Messages.getString("CIFSUTSizeCmd.loginFailed",
									errorMsg);
				}
			} else {
				OS2200CorePlugin.logger
						.warn("CIFS has read the 'remembered' size of the data file as CIFSUT Size command could not be executed.\n\nReason:\nThe telnet session could not be established for the following host:\n"
								+ loginAccount.getName());
				errMsg = Messages.getString("CIFSUTSizeCmd.commonError")
						+ Messages.getString("CIFSUTSizeCmd.reason")
						+ Messages.getString("CIFSUTSizeCmd.sessionNotEstablished",	loginAccount.getName());
			}
		} catch (Exception e) {
			OS2200CorePlugin.logger
					.warn("CIFS has read the 'remembered' size of the data file as CIFSUT Size command could not be executed.\n\nReason:\n"
							+ e.getMessage(), e);
			errMsg = Messages.getString("CIFSUTSizeCmd.commonError")
					+ Messages.getString("CIFSUTSizeCmd.reason")
					+ e.getMessage();
		} finally {
			// Logout runs whenever a session object was created, even when login failed.
			if (s != null) {
				s.Logout();
			}
			// Whole seconds by integer division, so 2,500 ms is logged as 2.
			long endTime = System.currentTimeMillis();
			OS2200CorePlugin.logger
					.debug("Time taken to establish Telnet session and execute CIFSUT Size command for file"
							+ filePath
							+ " on host "
							+ loginAccount.getName().trim()
							+ ": "
							+ ((endTime - startTime) / 1000)
							+ " seconds.");
		}
		return errMsg;
	}

	/**
	 * Removes the HOST-ID string (the first path segment) from the path of the
	 * file. E.g. if the path is "\\HOST123\PROJ1\*MYFILE.test", the method will
	 * remove "\\HOST123" and return "\PROJ1\*MYFILE.test"
	 * @param filePath is the path of the file
	 * @return String is the path of the file from which the HOST-ID has been
	 * removed, or an empty string if the path has no separator
	 */
	private static String removeHOSTIDFromPath(String filePath) {
		// Trace: "\\HOST123\PROJ1\*MYFILE.test" has spaces removed, then backslashes turned into
		// spaces and trimmed, giving "HOST123 PROJ1 *MYFILE.test". That is split into three parts,
		// and the parts after the first are joined back with "\", giving "\PROJ1\*MYFILE.test".
		String strFilePathModified = null;
		String pathWithoutHost = "";
		// A path with no backslash yields an empty string, not the input.
		if (filePath.contains("\\")) {
			// remove all spaces in file path
			String strSplitPath = filePath.replaceAll(" +", "");
			// Spaces inside names are dropped for good, because the split relies on spaces marking
			// separators only.
			strSplitPath = strSplitPath.replace("\\", " ").trim();
			String[] filePathArr = strSplitPath.split(" ");
			pathWithoutHost = "";
			for (int i = 1; i < filePathArr.length; i++) {
				pathWithoutHost += "\\" + filePathArr[i];
			}
			// A path with only a host part, such as "\\HOST", leaves nothing after the host, so
			// the input is returned unchanged.
			strFilePathModified = pathWithoutHost.length() > 0 ? pathWithoutHost
					: filePath;
			return strFilePathModified;
		} else {
			return pathWithoutHost;
		}
	}
  
  /**
   * Opens a workspace file after refreshing it from disk. A file of 5,242,880 bytes or more opens
   * only after the user confirms, and then in the EditorID editor.
   */
  private static void openInternal(IFile ifile) {
    OS2200CorePlugin.logger.info(EMPTY_STR);
    
    long fileSize = 0;
    FileChannel channel = null;
    InputStream in = null;
    FileInputStream fis = null;
    try {
      // Refreshing first lets getContents read the contents just copied from the host. A refresh
      // failure is logged and the open still goes ahead.
      ifile.refreshLocal( IResource.DEPTH_ZERO, new NullProgressMonitor());
    } catch ( CoreException e ) {
      OS2200CorePlugin.logger.error(e.getMessage(), e);
    }
    try{
    	
      // A file with no extension is treated as having an empty one, so it gets the size check.
      String extension = ifile.getFileExtension() == null ? EMPTY_STR : ifile.getFileExtension();
      //if the file extension is of type *.ELT (BPRLT) or *.C *.H *.ASM *.FOR (FORTRAN)
      // then open it directly without checking the file size.
      if(extension.equalsIgnoreCase("ELT") ||
      	  extension.equalsIgnoreCase("C") ||
      	  extension.equalsIgnoreCase("H") ||
      	  extension.equalsIgnoreCase("ASM") ||
      	  extension.equalsIgnoreCase("FOR")){
      	popUpEditor(ifile);
      	return;
      }
        
      in = ifile.getContents();
      fis = (FileInputStream)in;
      channel = fis.getChannel();
      // The size comes from the channel; the stream and channel are closed before any editor
      // opens.
      fileSize = channel.size();
      channel.close();
      channel = null;
      in.close();
      in = null;
      OS2200CorePlugin.logger.debug("Opening file : " + ifile.getName()+" of size "+fileSize+"bytes");
      // Trace: a 1 MB file opens in the associated editor. A 6 MB file asks for confirmation, then
      // opens in EditorID, and cancelling only logs.
      if(fileSize < LIMITED_FILE_SIZE){
      	popUpEditor(ifile); //Pop up editor
      }else{              
      	boolean value = MessageDialog.openConfirm(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
      			Messages.getString("EditorReload.6"),Messages.getString("EditorReload.7")); //$NON-NLS-1$
      	//If user selects OK then open the file else just return.
      	if(value)
      		openEditor(ifile);
      	else
      		OS2200CorePlugin.logger.debug("User cancelled to open "+ifile.getName()+" with Text Editor.");
      }
    }catch(Exception e){
      OS2200CorePlugin.logger.error(e.getMessage(), e);
    }
  }
  
  /**
   * Open the file in Editor always.
   * @param ifile
   */
	private static void popUpEditor(final IFile ifile) {
		// Opens the file in the editor its association picks, on the display thread.
		OS2200CorePlugin.logger.debug(EMPTY_STR);
		// syncExec blocks the caller until the editor has been opened or the error shown.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
            	try{
					// Whether the new editor gets focus follows the workbench open strategy.
					activate = OpenStrategy.activateOnOpen();
					page = PlatformUI.getWorkbench().getWorkbenchWindows()[0]
					.getActivePage();
					IDE.openEditor(page, ifile, activate);
            	}
            	catch(PartInitException e){
					// page was set just before the failing open, so its window provides the shell
					// for the error dialog.
					final IWorkbenchWindow window = page.getWorkbenchWindow();
				      DialogUtil.openError(window.getShell(),
				        IDEWorkbenchMessages.OpenFileAction_openFileShellTitle,  
				        e.getMessage(), e);			
				      OS2200CorePlugin.logger.error(e.getMessage(), e);
            	} catch (CoreException e) {
 										
					// CoreException is only logged, with no dialog.
					OS2200CorePlugin.logger.error(e.getMessage(), e);
				}
            }
        });
	}
	
	/**
	 * Opens file in Fenrenix Text Editor.
	 * @param ifile
	 */
	private static void openEditor(IFile ifile) {
		// Opens the file in the EditorID editor, whatever its association, on the calling thread.
		OS2200CorePlugin.logger.debug(EMPTY_STR);
		try {
			activate = OpenStrategy.activateOnOpen();
			page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			IDE.openEditor(page, ifile, EditorID);
		} catch (PartInitException e) {			
			OS2200CorePlugin.logger.error(e.getMessage(), e);	
			// Shows the failure's status in an error dialog after logging it.
			ErrorDialog.openError(page.getWorkbenchWindow().getShell(),
					"Open External File With ...",//$NON-NLS-1$
					e.getMessage(), e.getStatus());
		}
	}
	
	/**
	 * Opens the file only to test that it can be read, and closes the stream at once. Any failure
	 * shows an error dialog with the exception message and returns false, which stops
	 * reloadEditor.
	 */
	private static boolean verifyAccessibility(String fileName) {
		// Make sure that file is accessible.
		FileInputStream fis = null;
		try{
		  File file = new File(fileName);
		  fis = new FileInputStream(file);
		}catch(Exception ex){
			OS2200CorePlugin.logger.error(ex.getMessage(), ex);
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
					.getActiveShell(), Messages.getString("EditorReload.11"), //$NON-NLS-1$
					Messages.getString("EditorReload.12")+ex.getMessage());//$NON-NLS-1$
			return false;
		} finally{
			try{
				if(fis != null){
					fis.close();
					fis = null;
				}
			}catch(Exception ex){
				// A failure to close is only logged; the file still counts as accessible.
				OS2200CorePlugin.logger.info(ex.getMessage(), ex);
			}
		}
		return true;
	}
}
