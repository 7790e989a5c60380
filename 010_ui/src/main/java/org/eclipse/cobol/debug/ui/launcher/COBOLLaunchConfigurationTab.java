/*
 * Gives COBOL launch configuration tabs two helpers. getContext finds the project behind the
 * user's current selection or active editor, and generateUniqueNameFrom builds a configuration
 * name the launch manager does not already use.
 */
package org.eclipse.cobol.debug.ui.launcher;

import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A launch configuration tab that displays and edits
 * project-centric attributes.
 * <p>
 * Clients may subclass this class.
 * </p>
 */

public abstract class COBOLLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	/**
	 * Checks the first element of the active page's structured selection: a TreeElement maps by
	 * project name to a workspace project, and an IAdaptable maps to its resource's project. An
	 * empty or other selection falls through to the active editor's input. Returns null when there
	 * is no page or editor, or when an adapter yields null.
	 */
	protected Object getContext() {

		Object selectedObject = null;

		IWorkbenchPage activePage = COBOLDebugUIPlugin.getActivePage();

		if (activePage != null) {
			ISelection objSelection = activePage.getSelection();

			if (objSelection instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) objSelection;
				if (!selection.isEmpty()) {
					selectedObject = selection.getFirstElement();

					if (selectedObject instanceof TreeElement) {
						return ResourcesPlugin.getWorkspace().getRoot().getProject(((TreeElement) selectedObject).getProject().getName());
					} else if (selectedObject instanceof IAdaptable) {
						try {
							selectedObject = ((IAdaptable) selectedObject).getAdapter(IResource.class);
							selectedObject = ((IResource) selectedObject).getProject();

							return selectedObject;
						} catch (NullPointerException e) {
							COBOLDebugUIPlugin.logError(e);
							return null;
						}
					}
				}
			}

			IEditorPart editorPart = activePage.getActiveEditor();

			if (editorPart != null) {
				try {
					IEditorInput editorInput = editorPart.getEditorInput();
					selectedObject = editorInput.getAdapter(IResource.class);
					selectedObject = ((IResource) selectedObject).getProject();

					return selectedObject;
				} catch (NullPointerException e) {
					COBOLDebugUIPlugin.logError(e);
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Example: "Main_3" splits into "Main" with count 3. If "Main" is free it is returned;
	 * otherwise "Main_3", "Main_4" and so on are tried. A null or empty base gives
	 * "New_Configuration", unchecked against existing names.
	 */
	protected String generateUniqueNameFrom(String baseName) {
		String validName = null;
		if (baseName == null || baseName.length() == 0) {
			validName = "New_Configuration"; //$NON-NLS-1$
		} else {
			try {
				int count = 1;
				String lastCount = ""; //$NON-NLS-1$
				String clipString = baseName;
				int index = clipString.lastIndexOf('_'); //$NON-NLS-1$
				if (index > -1) {
					lastCount = clipString.substring(index + 1);
					try {
						count = Integer.parseInt(lastCount);
						clipString = baseName.substring(0, index);
					} catch (NumberFormatException e) {
						// With a non-numeric suffix such as "Main_x", the whole base name is kept
						// and numbering starts at "Main_x_1".
						COBOLDebugUIPlugin.logError(e);
					}
				}

				validName = clipString;
				try {
					while (getLaunchManager().isExistingLaunchConfigurationName(validName)) {
						StringBuffer buffer = new StringBuffer(clipString);
						buffer.append('_'); //$NON-NLS-1$
						buffer.append(String.valueOf(count));
						validName = buffer.toString();
						count++;
					}
				} catch (CoreException e) {
					// If the name lookup fails, the last candidate tried is returned.
					COBOLDebugUIPlugin.logError(e);
				}

			} catch (Exception e) {
				COBOLDebugUIPlugin.logError(e);
			}
		}
		return validName;
	}
}
