package org.eclipse.cobol.ui.views.dependency;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * The folder and file name fields of the New File page: the workbench's group, with the name of
 * the chosen folder.
 */
public class ResourceAndContainerGroup extends org.eclipse.ui.internal.ide.misc.ResourceAndContainerGroup {

	public ResourceAndContainerGroup(Composite parent, Listener client, String resourceFieldLabel, String resourceType,
			boolean showClosedProjects, boolean enable, String projectNature, int resourceFilter,
			boolean allowNewContainerName) {
		super(parent, client, resourceFieldLabel, resourceType, showClosedProjects);
	}

	/**
	 * The last segment of the chosen folder's path, or "".
	 */
	public String getFolderName() {
		// getContainerFullPath() is null while no folder is chosen. A path with no segments, the
		// workspace root, also gives "". For example, /proj/src gives "src".
		return getContainerFullPath() == null || getContainerFullPath().segmentCount() == 0 ? "" //$NON-NLS-1$
				: getContainerFullPath().lastSegment();
	}
}
