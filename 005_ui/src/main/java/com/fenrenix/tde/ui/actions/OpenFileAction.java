/*
 * Opens a project file in an editor, first downloading it from the host when TDECoreUtilities
 * reports it as not yet initialized. A failed connection or download shows its error and opens
 * nothing; otherwise the project is refreshed and the editor is chosen by the id that the file's
 * location maps to.
 */
package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.ui.utils.OS2200ArchitectureUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens a file of an OS 2200 project in its editor, fetching it from the host first when it has
 * not been fetched yet.
 */
public class OpenFileAction {
	private final IWorkbenchPage page;

	public OpenFileAction(IWorkbenchPage page) {
		this.page = page;
	}

	public void initiateOpenElement(IFile file) {
		try {
			if (TDECoreUtilities.isUnInitializedFile(file)) {
				// A non-zero connect result means the connection failed; otherwise the download
				// returns an error text, empty on success.
				String error = OS2200ProjectUpdate.connectOS2200(file.getProject(), false) != 0
						? Messages.getString("OpenFileAction.4") //$NON-NLS-1$
						: TDECoreUtilities.getInstance().downloadingUnInitializedElement(file, true);
				if (error.length() != 0) {
					MessageDialog.openError(page.getWorkbenchWindow().getShell(), Messages.getString("OpenFileAction.0"), error); //$NON-NLS-1$
					return;
				}
				OS2200ArchitectureUtils.getProjectRefresh();
			}
			String id = OS2200FileInterface.getEditorId(file.getLocation().toFile());
			// The mapped id is used only when the registry knows such an editor; otherwise the
			// workbench picks the editor for the file.
			if (id != null && PlatformUI.getWorkbench().getEditorRegistry().findEditor(id) != null)
				IDE.openEditor(page, file, id);
			else
				IDE.openEditor(page, file);
		} catch (CoreException e) {
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
	}
}
