package org.eclipse.cobol.ui.views.actions;

import java.util.ArrayList;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ProjectLocationSelectionDialog;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Copies a COBOL project: asks for the new name and location, copies the project in the
 * workspace, and gives the copy a node in the model like the original's.
 */
class CopyProjectOperation {

	private final Shell shell;

	CopyProjectOperation(Shell shell) {
		this.shell = shell;
	}

	/**
	 * @return the node of the copy, or null when the user cancelled or the copy failed
	 */
	TreeElement copyProject(IProject project, TreeElement projectNode) {
		ProjectLocationSelectionDialog dialog = new ProjectLocationSelectionDialog(shell, project);
		dialog.setTitle(IDEWorkbenchMessages.CopyProjectOperation_copyProject);
		if (dialog.open() != Window.OK) {
			return null;
		}
		// The result holds the new name at index 0 and the location text at index 1.
		String newName = (String) dialog.getResult()[0];
		IPath newLocation = new Path((String) dialog.getResult()[1]);
		IProject copy = project.getWorkspace().getRoot().getProject(newName);
		try {
			IProjectDescription description = project.getDescription();
			description.setName(newName);
			// A location equal to the default one (workspace root plus new name, e.g. /ws/Copy for
			// "Copy") is set to null, so the copy stays in the default place and is not pinned to
			// a fixed path.
			description.setLocation(newLocation.equals(copy.getWorkspace().getRoot().getLocation().append(newName)) ? null : newLocation);
			project.copy(description, true, new NullProgressMonitor());
		} catch (CoreException e) {
			CBDTUiPlugin.logError(e);
			MessageDialog.openError(shell, IDEWorkbenchMessages.CopyProjectOperation_copyFailedTitle, e.getMessage());
			return null;
		}
		// Appended unsorted to the root; null when a node with that location exists, and then no
		// children are copied.
		TreeElement copyNode = ViewsTreeModel.getInstance().getRoot().addChild(copy.getLocation().toOSString(), newName,
				IViewConstants.PROJECT_NAME, false);
		if (copyNode != null) {
			copyChildren(projectNode, copyNode, project.getName(), newName);
		}
		return copyNode;
	}

	/**
	 * Copies the children of one node under another, the locations moved to the new project.
	 */
	private void copyChildren(TreeElement from, TreeElement to, String oldName, String newName) {
		ArrayList children = from.getAllChildren();
		for (int i = 0; i < children.size(); i++) {
			TreeElement child = (TreeElement) children.get(i);
			String location = child.getLocation();
			// Only locations inside the old project move: "Proj/src/A.CBL" becomes
			// "New/src/A.CBL". The slash keeps "Proj2/..." from matching "Proj". Absolute paths
			// and fixed-folder types stay as they are.
			if (location.startsWith(oldName + '/')) {
				location = newName + location.substring(oldName.length());
			}
			TreeElement copy = to.addChild(location, child.getName(), child.getAttribute("TYPE"), false); //$NON-NLS-1$
			if (copy != null) {
				// putAll copies the old LOCATION back over the one addChild set, so setLocation
				// must come after it.
				copy.getProperties().putAll(child.getProperties());
				copy.setLocation(location);
				copyChildren(child, copy, oldName, newName);
			}
		}
	}
}
