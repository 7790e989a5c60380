package org.eclipse.cobol.ui.wizards.projectmanagement;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Helpers of the COBOL wizards.
 */
public class ProjectCreationUtilClass {

	/**
	 * The COBOL project of the element selected in the workbench (a resource, or a node of the
	 * COBOL views), "" when there is none.
	 */
	public static String getProject() {
		IWorkbenchWindow window = CBDTUiPlugin.getActiveWorkbenchWindow();
		// With no active workbench window there is no selection, and the result is "".
		ISelection selection = window == null ? null : window.getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			// Adapters.adapt takes a resource as it is and otherwise asks the element's adapters,
			// so nodes of the COBOL views count too. It gives null when neither applies.
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			try {
				// hasNature throws on a closed project, so isOpen is checked first.
				if (resource != null && resource.getProject().isOpen() && resource.getProject().hasNature("org.eclipse.cobol.core.COBOLNature")) //$NON-NLS-1$
					return resource.getProject().getName();
			} catch (CoreException e) {
				CBDTUiPlugin.logError(e);
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Tells that the folder of the project is missing on the disk.
	 */
	public static void openErrorDialog(String title) {
		MessageDialog.openError(CBDTUiPlugin.getActiveWorkbenchShell(), title, Messages.getString("ProjectCreationUtilClass.projectFolderMissing")); //$NON-NLS-1$
	}
}
