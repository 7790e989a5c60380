/*
 * Pastes files, folders and projects into the COBOL project tree views, either from tree elements
 * held in the inherited fElement array or from file-system paths read off the SWT clipboard. The
 * tree-element run decides which source to use and runs a pasteItem variant inside a progress
 * dialog. Each pasteItem builds a workspace runnable that loops over the items, checks canPaste,
 * asks for a new name or an overwrite when names clash, and calls a createElement variant to add
 * the model node and copy the resource. After the loop, the runnable refreshes the views and
 * regenerates the Ant file of every project it touched. isEnabled and isValid gate the action on
 * the selected target and on what the clipboard holds.
 */
package org.eclipse.cobol.ui.views.actions;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.RemoteFile;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Copy-paste action for the tree views. It relies on the inherited fElement array and on inherited
 * helpers such as canOverwriteMove, FileNotExistsMessage, getChildNodeType and isFileAlreadyExist.
 */
public class PasteAction extends RelocationAction {
	/**
	 * Supplied by the constructor and read only through FileTransfer, so usable content is a
	 * String[] of file-system paths; this class never writes to it.
	 */
	private Clipboard fClipboard = null;

	public PasteAction(IWorkbenchSite site, Clipboard clipboard) {
		super(site, Messages.getString("PasteFile")); //$NON-NLS-1$
		this.fClipboard = clipboard;
	}

	/**
	 * @see org.eclipse.jface.action.IAction#isEnabled()
	 */
	public boolean isEnabled() {
		// The selection must pass isValid first; the action is then enabled when the inherited
		// no-argument canPaste() allows it or when the clipboard holds a non-empty path list.
		if (isValid()) {
			if (canPaste()) {
				return true;
			} else if (!isClipboradEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see org.eclipse.swt.events.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	protected void selectionChanged(ISelection selection) {
		// Enablement is recomputed on every selection change, because both the target and the
		// clipboard may have changed since the last check.
		setEnabled(isEnabled());

	}

	/**
	 * The elements are the current selection and act as the paste target. The work runs in a
	 * ProgressMonitorDialog with fork false, so it runs on the UI thread, and with cancel enabled.
	 */
	protected void run(final TreeElement[] elements) {

		IRunnableWithProgress pasteRunnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

				TreeElement[] copiedElement = elements;

				// When the clipboard holds no file paths nothing is pasted at all, even if
				// fElement holds copied elements.
				if (fClipboard.getContents(FileTransfer.getInstance()) != null) {
					Object copiedFrom = fClipboard.getContents(FileTransfer.getInstance());
					if (copiedFrom != null && copiedFrom instanceof String[]) {
						// filterList returns an array only when every clipboard path matches a
						// copied element. For example, two paths that both equal locations of
						// fElement entries give two elements, while one unmatched path gives null.
						TreeElement[] filteredElements = filterList((String[]) copiedFrom);
						// When the clipboard mirrors the copied tree elements and exactly one
						// target is selected, the paste works from the tree elements and keeps
						// their model data; otherwise it works from the raw paths.
						if (filteredElements != null && filteredElements.length > 0 && copiedElement != null
								&& copiedElement.length == 1) {
							pasteItem(copiedElement[0], monitor);
						} else {
							// With no selection, the target becomes a single null entry, so
							// pasteItem takes its null-target branch and pastes only the paths
							// that resolve to workspace projects.
							if (copiedElement != null && copiedElement.length == 0) {
								copiedElement = new TreeElement[1];
							}
							pasteItem(copiedElement[0], (String[]) copiedFrom, monitor);
							// After a path-based paste, the copy flags of the fElement entries are
							// cleared through resetClipboard.
							resetClipboard(fElement);
						}
					}
				}

			}
		};

		try {
			// Invocation and interruption failures are only logged; the user sees no dialog for
			// them.
			new ProgressMonitorDialog(getShell()).run(false, true, pasteRunnable);
		} catch (InvocationTargetException e) {
			CBDTUiPlugin.logError(e);
		} catch (InterruptedException e) {
			CBDTUiPlugin.logError(e);
		}

	}

	/**
	 * Plain-selection and text-selection runs do nothing; pasting happens only through the
	 * tree-element run.
	 */
	protected void run(ISelection selection) {
	}

	protected void run(ITextSelection selection) {
	}

	/**
	 * A single source folder, other folder, source file, other file or other subfolder is a valid
	 * target. The exceptions are pasting a copied other subfolder onto itself or into a path
	 * beneath it.
	 */
	public boolean isValid() {
		TreeElement[] toElement = getSelectedElements();
		if (toElement != null && toElement.length == 1
				&& (SelectionAction.isSourceFolder(toElement[0]) || SelectionAction.isOtherFolder(toElement[0])
						|| SelectionAction.isSourceFile(toElement[0]) || SelectionAction.isOtherFile(toElement[0])
						|| SelectionAction.isOtherSubFolder(toElement[0]))) {

			// The copied subfolder is itself the selected target.
			if (SelectionAction.isOtherSubFolder(toElement[0]) && fElement != null && fElement.length == 1
					&& fElement[0].equals(toElement[0])) {
				return false;
			} else if (SelectionAction.isOtherSubFolder(toElement[0].getParent()) && fElement != null
					&& fElement.length == 1) {
				if (fElement[0].equals(toElement[0].getParent())) {
					return false;
				} else if (toElement[0].getAbsolutePath().toLowerCase().startsWith(
						fElement[0].getAbsolutePath().concat(File.separator).toLowerCase())) {
					return false;
				}
			}
			return true;
		}
		// Build-target, dependency, linking and structure nodes are never targets. Any other
		// selection is valid only when a project is among fElement or on the clipboard, because
		// projects always paste to the workspace root whatever is selected.
		if (toElement != null && toElement.length > 0) {
			if (SelectionAction.isTargetFile(toElement[0]) || SelectionAction.isTargetObjectFile(toElement[0])
					|| SelectionAction.isTargetObjectFolder(toElement[0])
					|| SelectionAction.isTargetRepositoryFolder(toElement[0])
					|| SelectionAction.isDependentFile(toElement[0]) || SelectionAction.isDependentFolder(toElement[0])
					|| SelectionAction.isLinkingFile(toElement[0]) || SelectionAction.isLinkingFolder(toElement[0])
					|| SelectionAction.isFactoryMethod(toElement[0]) || SelectionAction.isFactoryProperty(toElement[0])
					|| SelectionAction.isObjectMethod(toElement[0])
					|| SelectionAction.isObjectProperty(toElement[0])
					|| SelectionAction.isProgramIdName(toElement[0]) || SelectionAction.isREPFolder(toElement[0])
					|| SelectionAction.isRepositoryClass(toElement[0]) || SelectionAction.isClassIdName(toElement[0])
					|| SelectionAction.isFactoryIdName(toElement[0])
					|| SelectionAction.isFactoryMethodName(toElement[0])
					|| SelectionAction.isFactoryPropName(toElement[0])
					|| SelectionAction.isObjectIdName(toElement[0])) {
				return false;
			} else {
				if (fElement != null) {
					for (int i = 0; i < fElement.length; i++) {
						if (SelectionAction.isProject(fElement[i])) {
							return true;
						}
					}
					if (isProjectCopiedInClipboard()) {
						return true;
					}
					return false;

				} else {
					if (isProjectCopiedInClipboard()) {
						return true;
					} else {
						return false;
					}
				}
			}

		}
		return false;
	}

	/**
	 * The tree-element paste goes through this method. A file target is replaced by its parent
	 * folder, and the runnable runs through IWorkspace.run so its resource changes are batched.
	 */
	private void pasteItem(TreeElement target, IProgressMonitor monitor) {
		TreeElement copiedTo = target;
		if (copiedTo != null) {
			String treeElementType = copiedTo.getAttribute("TYPE"); //$NON-NLS-1$
			if (treeElementType.equals("SOURCE_FILE") //$NON-NLS-1$
					|| treeElementType.equals(IViewConstants.LINKING_FILES_NAME)
					|| treeElementType.equals(IViewConstants.OTHER_FILES_NAME)) {
				copiedTo = copiedTo.getParent();
			}
		}
		IWorkspaceRunnable workspaceRunnable = getWorkspaceRunnable(copiedTo);
		try {
			ResourcesPlugin.getWorkspace().run(workspaceRunnable, monitor);
		} catch (CoreException e) {
			CBDTUiPlugin.logError(e);
		}

	}

	/**
	 * For the path paste, a file target is replaced by its parent and folder targets are kept. Any
	 * other node type is redirected to its project's other-files folder when one exists; otherwise
	 * the target is left as it is.
	 */
	private void pasteItem(TreeElement target, String[] sourcePaths, IProgressMonitor monitor) {
		TreeElement copiedToElement = target;
		if (target != null && sourcePaths != null && sourcePaths.length > 0) {
			String treeElementType = target.getAttribute("TYPE"); //$NON-NLS-1$
			if (treeElementType.equals("SOURCE_FILE") //$NON-NLS-1$
					|| treeElementType.equals(IViewConstants.LINKING_FILES_NAME)
					|| treeElementType.equals(IViewConstants.OTHER_FILES_NAME)) {
				copiedToElement = target.getParent();
			} else if (treeElementType.equals("SOURCE_FOLDER") //$NON-NLS-1$
					|| treeElementType.equals(IViewConstants.LINKING_FILES_FOLDER_NAME)
					|| treeElementType.equals(IViewConstants.OTHER_FILES_FOLDER_NAME)
					|| treeElementType.equals(IViewConstants.OTHER_FILES_SUBFOLDER_NAME)) {
			} else {
				TreeElement treeElement = target.getProject();
				TreeElement otherElement = null;
				if (treeElement != null) {
					otherElement = treeElement.getChildFromType(IViewConstants.OTHER_FILES_FOLDER_NAME);
					if (otherElement != null) {
						copiedToElement = otherElement;
					}
				}
			}

			IWorkspaceRunnable workspaceRunnable = getWorkspaceRunnableForClipborad(copiedToElement, sourcePaths);
			try {
				ResourcesPlugin.getWorkspace().run(workspaceRunnable, monitor);
			} catch (CoreException e) {
				CBDTUiPlugin.logError(e);
			}

		} else if (target == null && sourcePaths != null && sourcePaths.length > 0) { //Copying project to workspace
			ArrayList projectArray = new ArrayList(10);
			for (int i = 0; i < sourcePaths.length; i++) {
				if (isProject(sourcePaths[i]) != null) {
					projectArray.add(sourcePaths[i]);
				}
			}
			// copiedToElement is null here, so the runnable pastes projects to the root and skips
			// any path that is not a project.
			IWorkspaceRunnable workspaceRunnable = getWorkspaceRunnableForClipborad(copiedToElement, (String[]) projectArray
					.toArray(new String[projectArray.size()]));
			try {
				ResourcesPlugin.getWorkspace().run(workspaceRunnable, monitor);
			} catch (CoreException e) {
				CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * Builds the runnable that pastes every fElement entry into selectedElement. Projects go to
	 * the model root instead of the selected target.
	 */
	private IWorkspaceRunnable getWorkspaceRunnable(final TreeElement selectedElement) {
		return new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) {
				TreeElement toElement = selectedElement;
				boolean isProjectCopied = false;

				ArrayList modifiedProjects = new ArrayList();
				TreeElement destinationElement;

				// The existing names around the destination are gathered once, before the loop,
				// and are used for the clash checks and for the rename validator.
				ArrayList childArray = getAllChildElements(toElement);
				int copiedElementSize = fElement.length;
				TreeElement objTreeElement = null;
				String taskText = ""; //$NON-NLS-1$
				// The task is sized as 5 plus the number of copied elements, and the first 5 units
				// are reported immediately.
				monitor.beginTask(taskText, 5 + copiedElementSize);
				monitor.worked(5);

				for (int i = 0; i < copiedElementSize; i++) {
					// Cancellation is checked before each element and again after each completed
					// paste.
					if (monitor.isCanceled()) {
						break;
					}
					monitor.worked(5 + i);

					// Only projects, source files, other files and other subfolders are pasted;
					// every other element type is skipped silently.
					if (SelectionAction.isProject(fElement[i]) || SelectionAction.isSourceFile(fElement[i])
							|| SelectionAction.isOtherFile(fElement[i])
							|| SelectionAction.isOtherSubFolder(fElement[i])) {
						// A copied project always targets the model root. The isProjectCopied flag
						// later replaces the per-project refreshes with one updateOtherViews call.
						if (SelectionAction.isProject(fElement[i])) {
							destinationElement = ViewsTreeModel.getInstance().getRoot();
							isProjectCopied = true;
						} else {
							// A non-project element cannot be pasted without a target, so it is
							// skipped.
							if (toElement == null) {
								continue;
							}
							destinationElement = toElement;
						}

						String treeElementType = destinationElement.getAttribute("TYPE"); //$NON-NLS-1$
						// canPaste shows an information dialog for a rejected type combination and
						// returns false, so that element is skipped.
						if (canPaste(fElement[i], destinationElement)) {
							IPath path;
							int flag = 0;
							IProject project = destinationElement.getIProject();
							IPath projectLocation = null;
							// Top-level folders map to the project root path, so a.cbl pasted into
							// project P's source folder becomes P/a.cbl. A project gets an empty
							// prefix, so only its name remains. Other destinations use their own
							// location, so P/docs gives P/docs/a.txt.
							if (treeElementType.equals("SOURCE_FOLDER") //$NON-NLS-1$
									|| treeElementType.equals(IViewConstants.LINKING_FILES_FOLDER_NAME)
									|| treeElementType.equals(IViewConstants.OTHER_FILES_FOLDER_NAME)) {
								path = new Path(project.getName());

							} else {
								if (SelectionAction.isProject(fElement[i])) {
									path = new Path(""); //$NON-NLS-1$

								} else {
									path = new Path(destinationElement.getLocation());
								}

							}
							String fileOrFolderPath = path.append(fElement[i].getName()).toString();
							// An element whose file or folder resource no longer exists produces a
							// message and is not pasted.
							Object fileOrFolder = fElement[i].getAdapter(IResource.class);
							if (fileOrFolder != null
									&& ((fileOrFolder instanceof IFile && !((IFile) fileOrFolder).exists()) || (fileOrFolder instanceof IFolder && !((IFolder) fileOrFolder)
											.exists()))) {
								FileNotExistsMessage(fElement[i].getName());
							} else {
								boolean isFileExist = isFileAlreadyExist(childArray, fileOrFolderPath);
								String elementName = ""; //$NON-NLS-1$

								// Pasting into the element's own location needs a new name. The
								// dialog must run on the UI thread through syncExec, and its
								// result comes back through a one-element array because the
								// anonymous class cannot assign a local variable.
								if (ViewsActionUtil.isCopyingSameLocation(destinationElement, fElement[i])) {

									final IWorkspace workspace = CBDTUiPlugin.getWorkspace();
									final IResource resource = workspace.getRoot().findMember(Path.SEPARATOR + fileOrFolderPath);

									// prefix is the parent path of the clashing resource, and the
									// new name is appended to it.
									final IPath prefix = resource.getFullPath().removeLastSegments(1);
									final String[] returnValue = new String[] { "" }; //$NON-NLS-1$
									getShell().getDisplay().syncExec(new Runnable() {
										public void run() {
											IInputValidator validator = new IInputValidator() {
												// The validator rejects an unchanged name, a name
												// already in childArray, a name that
												// workspace.validateName refuses, and a path that
												// already exists in the workspace. Returning null
												// accepts the name.
												public String isValid(String newName) {
													if (resource.getName().equals(newName)
															|| isFileAlreadyExist(childArray, prefix.append(newName)
																	.toString())) {
														return IDEWorkbenchMessages.CopyFilesAndFoldersOperation_nameMustBeDifferent;
													}
													IStatus status = workspace.validateName(newName, resource.getType());
													if (!status.isOK()) {
														return status.getMessage();
													}
													if (workspace.getRoot().exists(prefix.append(newName))) {
														return IDEWorkbenchMessages.CopyFilesAndFoldersOperation_nameExists;
													}
													return null;
												}
											};

											InputDialog d = new InputDialog(
													getShell(),
													IDEWorkbenchMessages.CopyFilesAndFoldersOperation_inputDialogTitle,
													IDEWorkbenchMessages
															.bind(
																	IDEWorkbenchMessages.CopyFilesAndFoldersOperation_inputDialogMessage,
																	new String[] { resource.getName() }),
													resource.getName(), validator);
											d.setBlockOnOpen(true);
											d.open();
											// On cancel, returnValue keeps its empty string, which
											// the check after the dialog treats as a skip.
											if (d.getReturnCode() == Window.CANCEL) {
												return;
											}
											returnValue[0] = d.getValue();
										}
									});
									String newName = returnValue[0];
									if (newName == null || newName.equals("")) { //$NON-NLS-1$
										flag = 0;
										continue;
									}
									// The leading slash is stripped so the path has the
									// workspace-relative form the model uses; for example,
									// /P/b.cbl becomes P/b.cbl.
									fileOrFolderPath = prefix.append(newName).toString();
									if (fileOrFolderPath != null && fileOrFolderPath.startsWith(String.valueOf('/'))) {
										fileOrFolderPath = fileOrFolderPath.substring(1);
									}
									isFileAlreadyExist(childArray, fileOrFolderPath);
								} else if (isFileExist) {

									//check if copied element name build.xml
									if (fElement[i].getName().equals("build.xml")) { //$NON-NLS-1$
										return;
									}
									if (!canOverwriteMove(fElement[i].getName())) {
										continue;
									}
								}
								// The node name is the last segment of the final path, which may
								// be the new name chosen in the dialog.
								elementName = new Path(fileOrFolderPath).lastSegment();

								// A paste into the source folder calls showCOBOLUnsupportedMessage
								// with the project and the new element name.
								if (treeElementType.equals("SOURCE_FOLDER")) { //$NON-NLS-1$
									ViewsActionUtil.showCOBOLUnsupportedMessage(project, elementName);

									ArrayList fileNameArray = null;

									if (childArray != null && childArray.size() > 0) {
										fileNameArray = new ArrayList();
										for (int j = 0; j < childArray.size(); j++) {
											objTreeElement = (TreeElement) childArray.get(j);
											fileNameArray.add(objTreeElement.getName());
										}
									}

								}

								// createElement adds the model node, copies the resource and
								// selects the result in the view.
								TreeElement copiedTreeElement = createElement(destinationElement, fElement[i],
										fileOrFolderPath, elementName);

								// Each project touched is recorded once, so it is refreshed and
								// regenerated only once after the loop.
								if (copiedTreeElement != null
										&& !modifiedProjects.contains(copiedTreeElement.getProject())) {
									modifiedProjects.add(copiedTreeElement.getProject());
								}

								// COBOL source files, detected by extension, and copied projects
								// also get updateMianProgram and are selected in the view.
								if (copiedTreeElement != null
										&& ((SelectionAction.isSourceFile(copiedTreeElement) && BuildUtil
												.isCobolFileExtn(copiedTreeElement.getName())) || (SelectionAction
												.isProject(copiedTreeElement)))) {
									ViewsActionUtil.updateMianProgram(copiedTreeElement, fElement[i], false);
									ViewsActionUtil.setStructuredSelection(getViewPart(), copiedTreeElement);
								}

								if (monitor.isCanceled()) {
									break;
								}
							}
						}

					}
				}

				// After the loop, copying any project triggers one broad update of the other
				// views.
				if (isProjectCopied) {
					ViewsUtil.updateOtherViews();
				}

				// Per-project view refreshes run only when no project was copied, but the Ant file
				// is regenerated for every modified project in either case.
				for (int i = 0; i < modifiedProjects.size(); i++) {
					TreeElement projElement = (TreeElement) modifiedProjects.get(i);
					if (!isProjectCopied) {
						ViewsUtil.refreshViews(projElement);
					}
					DependencyModelManipulation.generateAntFile(projElement);
				}

			}

		};
	}

	/**
	 * Same flow as getWorkspaceRunnable, but the sources are file-system paths from the clipboard.
	 * Projects are recognised by isProject, and existence is checked on disk.
	 */
	private IWorkspaceRunnable getWorkspaceRunnableForClipborad(final TreeElement selectedElement,
			final String[] sourcePaths) {
		return new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) {

				boolean isProjectCopied = false;
				TreeElement toElement = selectedElement;
				TreeElement destinationElement;

				ArrayList modifiedProjects = new ArrayList();
				ArrayList childArray = getAllChildElements(toElement);
				int i = 0;
				int copiedElementSize = sourcePaths.length;
				String taskText = ""; //$NON-NLS-1$
				monitor.beginTask(taskText, 5 + copiedElementSize);
				monitor.worked(5);
				for (i = 0; i < copiedElementSize; i++) {
					if (monitor.isCanceled()) {
						break;
					}
					monitor.worked(5 + i);

					// A path that resolves to a workspace project is pasted at the model root; any
					// other path needs a non-null target.
					if (isProject(sourcePaths[i]) != null) {
						destinationElement = ViewsTreeModel.getInstance().getRoot();
						isProjectCopied = true;
					} else {
						if (toElement == null) {
							continue;
						}
						destinationElement = toElement;
					}

					String treeElementType = destinationElement.getAttribute("TYPE"); //$NON-NLS-1$
					if (canPaste(sourcePaths[i], destinationElement)) {
						IPath path;
						Object fileOrFolder = null;
						int flag = 0;
						IProject project = destinationElement.getIProject();
						IPath projectLocation = null;
						IPath sourcePath = new Path(sourcePaths[i]);
						if (treeElementType.equals("SOURCE_FOLDER") //$NON-NLS-1$
								|| treeElementType.equals(IViewConstants.LINKING_FILES_FOLDER_NAME)
								|| treeElementType.equals(IViewConstants.OTHER_FILES_FOLDER_NAME)) {
							path = new Path(project.getName());
						} else {
							if (isProject(sourcePaths[i]) != null) {
								path = new Path(""); //$NON-NLS-1$
							} else {
								path = new Path(destinationElement.getLocation());
							}
						}
						String fileOrFolderPath = path.append(sourcePath.lastSegment()).toString();
						// The source is checked on the file system, not in the workspace; a
						// missing path produces a message and is skipped.
						if (!sourcePath.toFile().exists()) {
							FileNotExistsMessage(sourcePath.lastSegment());
						} else {
							boolean isFileExist = isFileAlreadyExist(childArray, fileOrFolderPath);
							String elementName = ""; //$NON-NLS-1$

							// This three-argument variant returns non-null when the paste would
							// land on its own location, and that triggers the rename dialog.
							if (ViewsActionUtil.isCopyingSameLocation(destinationElement, sourcePaths[i], fileOrFolderPath) != null) {
								final IWorkspace workspace = CBDTUiPlugin.getWorkspace();
								final IResource resource = workspace.getRoot().findMember(Path.SEPARATOR + fileOrFolderPath);
								// If the workspace has no resource at the computed path, there is
								// nothing to base a new name on, so the item is skipped.
								if (resource == null) {
									continue;
								}
								final IPath prefix = resource.getFullPath().removeLastSegments(1);

								final String[] returnValue = new String[] { "" }; //$NON-NLS-1$
								getShell().getDisplay().syncExec(new Runnable() {
									public void run() {
										IInputValidator validator = new IInputValidator() {
											public String isValid(String newName) {
												if (resource.getName().equals(newName)
														|| isFileAlreadyExist(childArray, prefix.append(newName)
																.toString())) {
													return IDEWorkbenchMessages.CopyFilesAndFoldersOperation_nameMustBeDifferent;
												}
												IStatus status = workspace.validateName(newName, resource.getType());
												if (!status.isOK()) {
													return status.getMessage();
												}
												if (workspace.getRoot().exists(prefix.append(newName))) {
													return IDEWorkbenchMessages.CopyFilesAndFoldersOperation_nameExists;
												}
												return null;
											}
										};

										InputDialog d = new InputDialog(
												getShell(),
												IDEWorkbenchMessages.CopyFilesAndFoldersOperation_inputDialogTitle,
												IDEWorkbenchMessages
														.bind(
																IDEWorkbenchMessages.CopyFilesAndFoldersOperation_inputDialogMessage,
																new String[] { resource.getName() }),
												resource.getName(), validator);

										d.setBlockOnOpen(true);
										d.open();
										if (d.getReturnCode() == Window.CANCEL) {
											return;
										}
										returnValue[0] = d.getValue();
									}
								});
								String newName = returnValue[0];
								if (newName == null || newName.equals("")) { //$NON-NLS-1$
									flag = 0;
									continue;
								}

								fileOrFolderPath = prefix.append(newName).toString();
								if (fileOrFolderPath != null && fileOrFolderPath.startsWith(String.valueOf('/'))) {
									fileOrFolderPath = fileOrFolderPath.substring(1);
								}
								isFileAlreadyExist(childArray, fileOrFolderPath);
							} else if (isFileExist) {
								// The overwrite prompt shows the target's last segment. Unlike the
								// tree-element path, there is no special case for build.xml here.
								if (!canOverwriteMove(new Path(fileOrFolderPath).lastSegment())) {
									continue;
								}
							}
							elementName = new Path(fileOrFolderPath).lastSegment();

							if (treeElementType.equals("SOURCE_FOLDER")) { //$NON-NLS-1$

								// The unsupported message for the source folder is shown only for
								// files, because a folder pasted there is merged into the
								// destination rather than added as a node.
								if (sourcePath.toFile().isFile()) {
									ViewsActionUtil.showCOBOLUnsupportedMessage(project, elementName);
								}

								ArrayList fileNameArray = null;

								if (sourcePath.toFile().isFile() && childArray != null && childArray.size() > 0) {
									fileNameArray = new ArrayList();
									for (int j = 0; j < childArray.size(); j++) {
										fileNameArray.add(((TreeElement) childArray.get(j)).getName());
									}
								}
							}

							sourcePath = new Path(sourcePaths[i]);
							// Refuses to copy a directory into a path beneath it. An
							// other-subfolder destination whose absolute path starts with the
							// source directory path, ignoring case, such as source C:\ws\P\docs
							// and destination C:\ws\P\docs\sub, shows an error and pastes nothing.
							if (destinationElement != null
									&& SelectionAction.isOtherSubFolder(destinationElement)
									&& destinationElement.getAbsolutePath().toLowerCase().startsWith(
											sourcePath.toOSString().toLowerCase())
									&& sourcePath.toFile().exists() && sourcePath.toFile().isDirectory()) {
								showErrorMessage(Messages.getString("Copy.Paste.Descendent.Message")); //$NON-NLS-1$
							} else {

								// Only paths that pass the descendant check reach createElement
								// and count as modifications.
								TreeElement copiedTreeElement = createElement(destinationElement, sourcePaths[i],
										fileOrFolderPath, elementName);
								if (copiedTreeElement != null
										&& !modifiedProjects.contains(copiedTreeElement.getProject())) {
									modifiedProjects.add(copiedTreeElement.getProject());
								}

								if (copiedTreeElement != null
										&& ((SelectionAction.isSourceFile(copiedTreeElement) && BuildUtil
												.isCobolFileExtn(copiedTreeElement.getName())) || (SelectionAction
												.isProject(copiedTreeElement)))) {

									ViewsActionUtil.updateMianProgram(copiedTreeElement, sourcePaths[i], false);
									ViewsActionUtil.setStructuredSelection(getViewPart(), copiedTreeElement);
								}

								if (monitor.isCanceled()) {
									break;
								}
							}

						}
					}
				}

				if (isProjectCopied) {
					ViewsUtil.updateOtherViews();
				}

				for (i = 0; i < modifiedProjects.size(); i++) {
					TreeElement projElement = (TreeElement) modifiedProjects.get(i);
					if (!isProjectCopied) {
						ViewsUtil.refreshViews(projElement);
					}
					DependencyModelManipulation.generateAntFile(projElement);
				}

			}

		};
	}

	/**
	 * Projects are handed whole to CopyProjectOperation. Files and folders update the model first
	 * and then copy the resource, and folders are handled by recursion over their copied children.
	 */
	private TreeElement createElement(TreeElement copiedTo, TreeElement copiedFrom, String filePath, String fileName) {
		//From copied tree elements
		String componentName = ""; //$NON-NLS-1$
		String elementName = ""; //$NON-NLS-1$
		String desElementName = ""; //$NON-NLS-1$
		boolean addChildNode = true;
		String desElementLocation = ""; //$NON-NLS-1$
		Object actualElement = null;
		if (SelectionAction.isProject(copiedFrom)) {
			CopyProjectOperation copyProjectOperation = new CopyProjectOperation(getShell());
			return copyProjectOperation.copyProject(copiedFrom.getIProject(), copiedFrom);
		}
		actualElement = copiedFrom.getAdapter(IResource.class);
		TreeElement objTreeElement = null;
		componentName = (String) copiedTo.getAttribute("TYPE"); //$NON-NLS-1$

		if (actualElement instanceof IFile) {
			// The node type for a file comes from getChildNodeType for the destination type; a
			// folder always becomes an other subfolder.
			elementName = getChildNodeType(componentName);
		} else if (actualElement instanceof IFolder) {
			elementName = IViewConstants.OTHER_FILES_SUBFOLDER_NAME;
			// folders pasted into the source folder are not added as a child node
			if (componentName.equals("SOURCE_FOLDER")) { //$NON-NLS-1$
				addChildNode = false;
			}
		}
		// The existing node's name and location are kept so they can be restored if the write is
		// later refused because the target is read-only.
		if (addChildNode) {
			objTreeElement = copiedTo.getChildFromLocation(filePath);
			if (objTreeElement != null) {
				desElementName = objTreeElement.getName();
				desElementLocation = objTreeElement.getLocation();
			}
		}

		TreeElement modelElement = null;
		if (addChildNode) {
			modelElement = copiedTo.addChild(filePath, fileName, elementName, true);
			// Source folder and other-files folder both map to the project root, so a path may
			// appear under only one of them. Adding it to one removes any node at the same
			// location from the other.
			if (SelectionAction.isSourceFolder(copiedTo)) {
				TreeElement treeElement = copiedTo.getProject().getChildFromType(IViewConstants.OTHER_FILES_FOLDER_NAME);
				if (treeElement != null && treeElement.getChildFromLocation(filePath) != null) {
					treeElement.deleteChild(treeElement.getChildFromLocation(filePath));
				}
			} else if (SelectionAction.isOtherFolder(copiedTo)) {
				TreeElement treeElement = copiedTo.getProject().getChildFromType("SOURCE_FOLDER"); //$NON-NLS-1$
				if (treeElement != null && treeElement.getChildFromLocation(filePath) != null) {
					treeElement.deleteChild(treeElement.getChildFromLocation(filePath));
				}
			}
			// Other-files folders are re-sorted after an insert so they keep their order.
			if (SelectionAction.isOtherFolder(copiedTo) || SelectionAction.isOtherSubFolder(copiedTo)) {
				copiedTo.sortOtherFolders();
			}
		} else {
			modelElement = copiedTo;
		}
		StructuredSelection selection = new StructuredSelection(modelElement);
		IFile fOpenFile = null;
		IFolder fOpenFolder = null;
		try {
			if (actualElement instanceof IFile) {
				fOpenFile = CBDTUiPlugin.getWorkspace().getRoot().getFile(new Path(filePath));
				// The workspace has no such file, yet a file exists on disk at that location. The
				// last segment of the canonical path builds a handle matching the name actually on
				// disk. A read-only file restores the old node data and aborts; otherwise the file
				// is deleted and the source is copied under the requested name.
				if (fOpenFile != null && !fOpenFile.exists() && fOpenFile.getLocation().toFile().exists()) {
					String canonicalPath = fOpenFile.getLocation().toFile().getCanonicalPath();
					String fileName1 = new Path(canonicalPath).lastSegment();
					fOpenFile = CBDTUiPlugin.getWorkspace().getRoot().getFile(
							new Path(filePath).removeLastSegments(1).append(fileName1));
					if (ViewsActionUtil.checkReadOnlyAndNull(fOpenFile)) {
						modelElement.setName(desElementName);
						modelElement.setLocation(desElementLocation);
						showErrorMessage(Messages.getString("Copy.Paste.ReadOnly.Message")); //$NON-NLS-1$
						return modelElement;
					}

					if (fOpenFile != null && fOpenFile.exists() && modelElement != null) {
						fOpenFile.delete(true, true, null);
						IPath newPath = fOpenFile.getFullPath().removeLastSegments(1);
						IPath newPath1 = newPath.append(fileName);
						fOpenFile = CBDTUiPlugin.getWorkspace().getRoot().getFile(newPath1);
						((IFile) actualElement).copy(fOpenFile.getFullPath(), true, new NullProgressMonitor());
					}
				}

				// With no file in the workspace or on disk, the resource is copied; otherwise,
				// after the read-only check, its contents are overwritten in place.
				if (!fOpenFile.exists() && !fOpenFile.getLocation().toFile().exists()) {
					((IFile) actualElement).copy(fOpenFile.getFullPath(), true, new NullProgressMonitor());
				} else {
					if (ViewsActionUtil.checkReadOnlyAndNull(fOpenFile)) {
						modelElement.setName(desElementName);
						modelElement.setLocation(desElementLocation);
						showErrorMessage(Messages.getString("Copy.Paste.ReadOnly.Message")); //$NON-NLS-1$
						return modelElement;
					}
					fOpenFile.setContents(((IFile) actualElement).getContents(true), true, true,
							new NullProgressMonitor());
				}

			} else if (actualElement instanceof IFolder) {
				// The target folder is created if missing, then each child is recreated under it
				// by recursion with a path of folder path plus '/' plus child name.
				fOpenFolder = CBDTUiPlugin.getWorkspace().getRoot().getFolder(new Path(filePath));

				if (!fOpenFolder.exists()) {
					fOpenFolder.create(true, true, new NullProgressMonitor());
				}

				if (copiedFrom.getChildren() != null) {
					for (int j = 0; j < copiedFrom.getChildren().size(); j++) {
						objTreeElement = (TreeElement) copiedFrom.getChildren().get(j);
						String childPath = fOpenFolder.getFullPath().toString();
						if (childPath.startsWith(String.valueOf('/'))) {
							childPath = childPath.substring(1);
						}
						childPath = childPath + '/' + objTreeElement.getName();
						// Only children flagged as copied are pasted. A child is skipped when the
						// new path equals its own location or the location of any of its
						// descendants, so a node is not copied onto itself.
						if (objTreeElement.isCopied() && !isDuplicated(objTreeElement, childPath)) {
							createElement(modelElement, objTreeElement, childPath, objTreeElement.getName());
						}
					}
				}

			}
		} catch (Exception exception) {
			CBDTUiPlugin.logError(exception);
		}

		// A new source file makes the structures model re-read it.
		if ((elementName.equals("SOURCE_FILE") && fOpenFile != null)) { //$NON-NLS-1$
			ViewsTreeModel.getInstance().refreshStructuresViewAndUpdateModel(fOpenFile);
		}

		// The new node is selected in whichever of the two views hosts this action.
		if (getViewPart() instanceof DependencyView) {
			((DependencyView) getViewPart()).getViewer().setSelection(selection);
		} else if (getViewPart() instanceof StructuresView) {
			((StructuresView) getViewPart()).getViewer().setSelection(selection);
		}

		return modelElement;
	}

	/**
	 * Clipboard variant. A project path is copied through CopyProjectOperation only if the project
	 * has a node in the tree model; otherwise null is returned and nothing is recorded as
	 * modified.
	 */
	private TreeElement createElement(TreeElement copiedTo, String copiedFrom, String filePath, String fileName) {
		//From Clipboard
		if (isProject(copiedFrom) != null) {
			CopyProjectOperation copyProjectOperation = new CopyProjectOperation(getShell());
			IProject project = isProject(copiedFrom);
			TreeElement projectElement = ViewsTreeModel.getInstance().getProjectNode(project.getName());
			if (projectElement != null) {
				return copyProjectOperation.copyProject(isProject(copiedFrom), projectElement);
			}
			return null;
		}

		File copiedFromFile = new File(copiedFrom);
		String componentName = ""; //$NON-NLS-1$
		String elementName = ""; //$NON-NLS-1$
		String desElementName = ""; //$NON-NLS-1$
		boolean addChildNode = true;
		String desElementLocation = ""; //$NON-NLS-1$
		TreeElement objTreeElement = null;
		componentName = (String) copiedTo.getAttribute("TYPE"); //$NON-NLS-1$

		// The node type is decided by what the path is on disk; a path that is neither a file nor
		// a directory leaves the type empty.
		if (copiedFromFile.isFile()) {
			elementName = getChildNodeType(componentName);
		} else if (copiedFromFile.isDirectory()) {
			elementName = IViewConstants.OTHER_FILES_SUBFOLDER_NAME;
			// folders pasted into the source folder are not added as a child node
			if (componentName.equals("SOURCE_FOLDER")) { //$NON-NLS-1$
				addChildNode = false;
			}
		}

		if (addChildNode) {
			objTreeElement = copiedTo.getChildFromLocation(filePath);
			if (objTreeElement != null) {
				desElementName = objTreeElement.getName();
				desElementLocation = objTreeElement.getLocation();
			}
		}

		TreeElement modelElement = null;

		if (addChildNode) {
			modelElement = copiedTo.addChild(filePath, fileName, elementName, true);

			if (SelectionAction.isSourceFolder(copiedTo)) {
				TreeElement treeElement = copiedTo.getProject().getChildFromType(IViewConstants.OTHER_FILES_FOLDER_NAME);
				if (treeElement != null && treeElement.getChildFromLocation(filePath) != null) {
					treeElement.deleteChild(treeElement.getChildFromLocation(filePath));
				}
			} else if (SelectionAction.isOtherFolder(copiedTo)) {
				TreeElement treeElement = copiedTo.getProject().getChildFromType("SOURCE_FOLDER"); //$NON-NLS-1$
				if (treeElement != null && treeElement.getChildFromLocation(filePath) != null) {
					treeElement.deleteChild(treeElement.getChildFromLocation(filePath));
				}
			}

			if (SelectionAction.isOtherFolder(copiedTo) || SelectionAction.isOtherSubFolder(copiedTo)) {
				copiedTo.sortOtherFolders();
			}

		} else {
			modelElement = copiedTo;

		}
		StructuredSelection selection = new StructuredSelection(modelElement);
		IFile fOpenFile = null;
		IFolder fOpenFolder = null;

		try {
			if (copiedFromFile.isFile()) {
				fOpenFile = CBDTUiPlugin.getWorkspace().getRoot().getFile(new Path(filePath));
				// RemoteFile wraps the source path, and its fFileToOpen supplies the content
				// stream for both create and setContents.
				RemoteFile remoteFile = new RemoteFile(copiedFrom);

				if (fOpenFile != null && !fOpenFile.exists() && fOpenFile.getLocation().toFile().exists()) {
					String canonicalPath = fOpenFile.getLocation().toFile().getCanonicalPath();
					String fileName1 = new Path(canonicalPath).lastSegment();
					fOpenFile = CBDTUiPlugin.getWorkspace().getRoot().getFile(
							new Path(filePath).removeLastSegments(1).append(fileName1));
					if (ViewsActionUtil.checkReadOnlyAndNull(fOpenFile)) {
						modelElement.setName(desElementName);
						modelElement.setLocation(desElementLocation);
						showErrorMessage(Messages.getString("Copy.Paste.ReadOnly.Message")); //$NON-NLS-1$
						return modelElement;
					}

					if (fOpenFile != null && fOpenFile.exists() && modelElement != null) {
						fOpenFile.delete(true, true, null);
						IPath newPath = fOpenFile.getFullPath().removeLastSegments(1);
						IPath newPath1 = newPath.append(fileName);
						fOpenFile = CBDTUiPlugin.getWorkspace().getRoot().getFile(newPath1);
						fOpenFile.create(remoteFile.fFileToOpen.getContents(), true, new NullProgressMonitor());

					}
				}

				if (!fOpenFile.exists() && !fOpenFile.getLocation().toFile().exists()) {
					fOpenFile.create(remoteFile.fFileToOpen.getContents(), true, new NullProgressMonitor());
				} else {
					if (ViewsActionUtil.checkReadOnlyAndNull(fOpenFile)) {
						modelElement.setName(desElementName);
						modelElement.setLocation(desElementLocation);
						showErrorMessage(Messages.getString("Copy.Paste.ReadOnly.Message")); //$NON-NLS-1$
						return modelElement;
					}
					fOpenFile.setContents(remoteFile.fFileToOpen.getContents(true), true, true,
							new NullProgressMonitor());
				}

			} else if (copiedFromFile.isDirectory()) {
				fOpenFolder = CBDTUiPlugin.getWorkspace().getRoot().getFolder(new Path(filePath));
				// Every entry of the directory listing is pasted recursively, with no copied-flag
				// filter. A child's source path joins the parent path and the entry name with the
				// platform file separator.
				String[] fileChildren = copiedFromFile.list();

				if (!fOpenFolder.exists()) {
					fOpenFolder.create(true, true, new NullProgressMonitor());
				}

				if (fileChildren != null) {
					for (int j = 0; j < fileChildren.length; j++) {
						IPath path1 = new Path(fileChildren[j]);
						String childPath = fOpenFolder.getFullPath().toString();
						if (childPath.startsWith(String.valueOf('/'))) {
							childPath = childPath.substring(1);
						}
						childPath = childPath + '/' + path1.lastSegment();
						String separator = System.getProperty("file.separator"); //$NON-NLS-1$
						String childSourcePath = copiedFrom + separator + fileChildren[j];

						createElement(modelElement, childSourcePath, childPath, path1.lastSegment());
					}
				}

			}
		} catch (Exception exception) {
			CBDTUiPlugin.logError(exception);
		}

		if ((elementName.equals("SOURCE_FILE") && fOpenFile != null)) { //$NON-NLS-1$
			ViewsTreeModel.getInstance().refreshStructuresViewAndUpdateModel(fOpenFile);
		}

		if (getViewPart() instanceof DependencyView) {
			((DependencyView) getViewPart()).getViewer().setSelection(selection);
		} else if (getViewPart() instanceof StructuresView) {
			((StructuresView) getViewPart()).getViewer().setSelection(selection);
		}

		return modelElement;
	}

	/**
	 * Depth-first search for a node whose location equals the given path after one leading slash
	 * is removed; for example, /P/docs matches a node located at P/docs.
	 */
	private boolean isDuplicated(TreeElement fChildTreeElement, String fileFolderLocation) {
		if (fileFolderLocation.startsWith(String.valueOf('/'))) {
			fileFolderLocation = fileFolderLocation.substring(1);
		}
		if (fileFolderLocation.equals(fChildTreeElement.getLocation())) {
			return true;
		} else if (fChildTreeElement.getChildren() != null) {
			for (int j = 0; j < fChildTreeElement.getChildren().size(); j++) {
				if (isDuplicated((TreeElement) fChildTreeElement.getChildren().get(j), fileFolderLocation)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Rules: source and other files may enter a linking folder only with a lib extension in any
	 * case, so util.LIB is allowed and a.cbl is refused. Linking files may not enter the
	 * other-files or source folder. Other subfolders may not enter the source folder. A refusal
	 * shows an information dialog.
	 */
	private boolean canPaste(TreeElement fromElement, TreeElement toElement) {
		String fromType = fromElement.getAttribute("TYPE"); //$NON-NLS-1$
		String toType = toElement.getAttribute("TYPE"); //$NON-NLS-1$

		String errorMsg = ""; //$NON-NLS-1$
		if (fromType.equals("SOURCE_FILE")) { //$NON-NLS-1$
			String extn = new Path(fromElement.getLocation()).getFileExtension();
			if (toType.equals(IViewConstants.LINKING_FILES_FOLDER_NAME)) {
				if (extn == null || !extn.toLowerCase().equals("lib")) { //$NON-NLS-1$
					errorMsg = Messages.getString("RelocationAction.source2link"); //$NON-NLS-1$
				}
			}
		} else if (fromType.equals(IViewConstants.OTHER_FILES_NAME)) {
			String extn = new Path(fromElement.getLocation()).getFileExtension();
			if (toType.equals(IViewConstants.LINKING_FILES_FOLDER_NAME)) {
				if (extn == null || !extn.toLowerCase().equals("lib")) { //$NON-NLS-1$
					errorMsg = Messages.getString("RelocationAction.other2link"); //$NON-NLS-1$
				}
			}
		} else if (fromType.equals(IViewConstants.LINKING_FILES_NAME)) {
			if (toType.equals(IViewConstants.OTHER_FILES_FOLDER_NAME)) {
				errorMsg = Messages.getString("RelocationAction.link2other"); //$NON-NLS-1$
			} else if (toType.equals("SOURCE_FOLDER")) { //$NON-NLS-1$
				errorMsg = Messages.getString("RelocationAction.link2source"); //$NON-NLS-1$
			}
		} else if (fromType.equals(IViewConstants.OTHER_FILES_SUBFOLDER_NAME)) {
			if (toType.equals("SOURCE_FOLDER")) { //$NON-NLS-1$
				errorMsg = Messages.getString("Copy.Paste.InvalidFolderSelection.Message"); //$NON-NLS-1$
			}
		}
		if (!errorMsg.equals("")) { //$NON-NLS-1$
			String messageTitle = Messages.getString("RelocationAction.cannotpaste"); //$NON-NLS-1$
			String[] buttonLabels = { Messages.getString("Ok") }; //$NON-NLS-1$
			MessageDialog msgDialog = new MessageDialog(getShell(), messageTitle, null, errorMsg, MessageDialog.INFORMATION,
					buttonLabels, 0);
			msgDialog.open();
			return false;
		}

		return true;
	}

	/**
	 * The extension stays empty when the last segment has no dot, so an extensionless file is
	 * refused by a linking folder. Any directory is refused by the source and linking folders.
	 */
	private boolean canPaste(String fromFile, TreeElement toElement) {
		String toType = toElement.getAttribute("TYPE"); //$NON-NLS-1$
		String errorMsg = ""; //$NON-NLS-1$
		IPath fromElement = new Path(fromFile);

		String extension = ""; //$NON-NLS-1$
		if (fromElement.segmentCount() > 0) {
			if (fromElement.lastSegment().indexOf('.') >= 0) {
				extension = fromElement.getFileExtension();
			}
		}
		if (fromElement.toFile().isFile()) {
			if (toType.equals(IViewConstants.LINKING_FILES_FOLDER_NAME)) {
				if (!extension.toLowerCase().equals("lib")) { //$NON-NLS-1$
					errorMsg = Messages.getString("RelocationAction.source2link"); //$NON-NLS-1$
				}
			}
		} else if ((toType.equals("SOURCE_FOLDER") || toType.equals(IViewConstants.LINKING_FILES_FOLDER_NAME)) //$NON-NLS-1$
				&& fromElement.toFile().isDirectory()) {
			errorMsg = Messages.getString("Copy.Paste.InvalidFolderSelection.Message"); //$NON-NLS-1$
		}
		if (!errorMsg.equals("")) { //$NON-NLS-1$
			String messageTitle = Messages.getString("RelocationAction.cannotpaste"); //$NON-NLS-1$
			String[] buttonLabels = { Messages.getString("Ok") }; //$NON-NLS-1$
			MessageDialog msgDialog = new MessageDialog(getShell(), messageTitle, null, errorMsg, MessageDialog.INFORMATION,
					buttonLabels, 0);
			msgDialog.open();
			return false;
		}

		return true;

	}

	/**
	 * Collects the nodes whose names count as taken at the destination. For a source folder or
	 * other folder, that is the children of both the project's source folder and its other-files
	 * folder. An other subfolder adds the source-folder children plus its own children, and a
	 * linking folder adds only its own. Any other target or null gives an empty list.
	 */
	public ArrayList getAllChildElements(TreeElement element) {
		ArrayList copiedElements = new ArrayList(10);

		TreeElement toElement = element;
		TreeElement projectNode = null;
		if (toElement != null
				&& (SelectionAction.isSourceFolder(toElement) || SelectionAction.isOtherFolder(toElement) || SelectionAction
						.isOtherSubFolder(toElement))) {
			projectNode = toElement.getProject();
			TreeElement sourceFolderTreeElement = projectNode.getChildFromType("SOURCE_FOLDER"); //$NON-NLS-1$
			if (sourceFolderTreeElement != null) {
				ArrayList sourceFileList = sourceFolderTreeElement.getChildren();
				if (sourceFileList != null) {
					for (int i = 0; i < sourceFileList.size(); i++) {
						copiedElements.add((TreeElement) sourceFileList.get(i));
					}
				}
			}
		}

		if (toElement != null && (SelectionAction.isOtherFolder(toElement) || SelectionAction.isSourceFolder(toElement))) {
			TreeElement otherFolderTreeElement = toElement.getProject()
					.getChildFromType(IViewConstants.OTHER_FILES_FOLDER_NAME);
			if (otherFolderTreeElement != null) {
				ArrayList sourceFileList = otherFolderTreeElement.getChildren();
				if (sourceFileList != null) {
					for (int i = 0; i < sourceFileList.size(); i++) {
						copiedElements.add((TreeElement) sourceFileList.get(i));
					}
				}
			}
		}

		if (toElement != null && SelectionAction.isLinkingFolder(toElement)) {
			ArrayList linkingFile = toElement.getChildren();
			if (linkingFile != null) {
				for (int i = 0; i < linkingFile.size(); i++) {
					copiedElements.add((TreeElement) linkingFile.get(i));
				}
			}
		}

		if (toElement != null && SelectionAction.isOtherSubFolder(toElement)) {
			ArrayList allChildList = toElement.getChildren();
			if (allChildList != null) {
				for (int i = 0; i < allChildList.size(); i++) {
					copiedElements.add((TreeElement) allChildList.get(i));
				}
			} else {
				return copiedElements;
			}

		}

		return copiedElements;
	}

	/**
	 * Reports not empty when the clipboard holds a non-String[] object or a String[] with at least
	 * one path. It reports empty for null content or a zero-length array.
	 */
	private boolean isClipboradEmpty() {
		boolean isClipboardEmpty = false;
		Object fromClipboard = fClipboard.getContents(FileTransfer.getInstance());
		if (fromClipboard != null
				&& (fromClipboard == null || !(fromClipboard instanceof String[]) || ((String[]) fromClipboard).length != 0)) {
			isClipboardEmpty = false;
		} else {
			isClipboardEmpty = true;
		}
		return isClipboardEmpty;
	}

	/**
	 * All-or-nothing: the matched elements are returned only when each path matched one, otherwise
	 * null.
	 */
	private TreeElement[] filterList(String[] files) {
		ArrayList tElements = new ArrayList(10);
		for (int i = 0; files != null && i < files.length; i++) {
			TreeElement tPath = isExistsInCopiedElements(files[i]);
			if (tPath != null) {
				tElements.add(tPath);
			}
		}
		if (tElements.size() == files.length) {
			return (TreeElement[]) tElements.toArray(new TreeElement[tElements.size()]);
		}
		return null;
	}

	/**
	 * Returns the first copied element whose file, folder or project location, in OS form, equals
	 * the path ignoring case, or null.
	 */
	private TreeElement isExistsInCopiedElements(String filePath) {
		for (int i = 0; filePath != null && fElement != null && i < fElement.length; i++) {
			Object adaptableObject = fElement[i].getAdapter(IResource.class);
			if (adaptableObject != null) {
				if (adaptableObject instanceof IFile) {
					if (((IFile) adaptableObject).getLocation().toOSString().toLowerCase().equals(
							filePath.toLowerCase())) {
						return fElement[i];
					}
				} else if (adaptableObject instanceof IFolder) {
					if (((IFolder) adaptableObject).getLocation().toOSString().toLowerCase().equals(
							filePath.toLowerCase())) {
						return fElement[i];
					}
				} else if (adaptableObject instanceof IProject) {
					if (((IProject) adaptableObject).getLocation().toOSString().toLowerCase().equals(
							filePath.toLowerCase())) {
						return fElement[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Clears the copy flag of the given elements and calls update(null); the SWT clipboard itself
	 * is left unchanged.
	 */
	public void resetClipboard(TreeElement[] copiedElement) {
		if (copiedElement != null) {
			ViewsActionUtil.setCopyFlag(copiedElement, false);

		}
		update(null);
	}

	/**
	 * The path's last segment is looked up as a top-level workspace member, and the member counts
	 * only if it is a project located at exactly that path, ignoring case. C:\ws\projA returns
	 * project projA when it lives there, while an unrelated folder also named projA gives null.
	 */
	private IProject isProject(String fileFolder) {
		IResource projectFile;
		if (fileFolder != null) {
			IPath elementPath = new Path(fileFolder);
			if (elementPath.segmentCount() > 0) {
				String last = elementPath.lastSegment();
				if (last != null && last.length() > 0) {
					projectFile = CBDTUiPlugin.getWorkspace().getRoot().findMember(last);
					if (projectFile != null && projectFile instanceof IProject
							&& projectFile.getLocation().toOSString().toLowerCase().equals(fileFolder.toLowerCase())) {
						return (IProject) projectFile;
					}
				}
			}
		}
		return null;
	}

	/**
	 * True when at least one clipboard path resolves to a workspace project through isProject.
	 */
	private boolean isProjectCopiedInClipboard() {
		if (fClipboard.getContents(FileTransfer.getInstance()) != null) {
			Object copiedFrom = fClipboard.getContents(FileTransfer.getInstance());
			if (copiedFrom != null && copiedFrom instanceof String[]) {
				String tempFrom[] = (String[]) copiedFrom;
				for (int i = 0; i < tempFrom.length; i++) {
					if (isProject(tempFrom[i]) != null) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same dialog as the canPaste refusals but with the error icon; an empty message shows
	 * nothing.
	 */
	private void showErrorMessage(String errorMsg) {
		if (!errorMsg.equals("")) { //$NON-NLS-1$
			String messageTitle = Messages.getString("RelocationAction.cannotpaste"); //$NON-NLS-1$
			String[] buttonLabels = { Messages.getString("Ok") }; //$NON-NLS-1$
			MessageDialog msgDialog = new MessageDialog(getShell(), messageTitle, null, errorMsg, MessageDialog.ERROR,
					buttonLabels, 0);
			msgDialog.open();
		}
	}

}
