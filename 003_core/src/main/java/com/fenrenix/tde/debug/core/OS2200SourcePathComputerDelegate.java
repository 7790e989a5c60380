/*
 * Chooses one source container for a launch from the configuration's project name. A project maps
 * to a project container. A file or folder maps to a container for its parent project or folder.
 * Anything else falls back to a workspace container, including an absent name or a name that
 * matches no resource.
 */
package com.fenrenix.tde.debug.core;

import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

public class OS2200SourcePathComputerDelegate implements ISourcePathComputerDelegate {

    /**
     * Looks up the project resource associated with the specified launch configuration. 
     * The resource is used to compute the default source lookup path. If the 
     * associated project cannot be found, the whole workspace is used as the search 
     * path.
     * 
     * @see org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate#computeSourceContainers(org.eclipse.debug.core.ILaunchConfiguration, org.eclipse.core.runtime.IProgressMonitor)
     */
    public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
        OS2200CorePlugin.logger.debug("compute Source Containers");
        // The null default tells an absent attribute apart from an empty one; an empty name is
        // still passed to findMember.
        String projectName = configuration.getAttribute("Project_Name", (String)null);

        ISourceContainer container = null;
        if (projectName != null) {
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(projectName));
            if (resource != null) {
                // For example, a name "P" resolves to the project itself. The true flag asks the
                // project container to search referenced projects as well.
                if (resource.getType() == IResource.PROJECT) {
                    container = new ProjectSourceContainer((IProject)resource, true);
                } else {
                    IContainer parent = resource.getParent();
                    // For a name "P/dir" the parent is P, so the whole project is searched. For
                    // "P/a/b" the parent is the folder a, so only that folder and its subfolders
                    // are searched.
                    if (parent.getType() == IResource.PROJECT) {
                        container = new ProjectSourceContainer((IProject)parent, true);
                    } else if (parent.getType() == IResource.FOLDER) {
                        container = new FolderSourceContainer(parent, true);
                    }
                }
            }
        }
        // Covers a missing name, an unresolved path, and a parent that is neither a project nor a
        // folder.
        if (container == null) {
            container = new WorkspaceSourceContainer();
        }
        return new ISourceContainer[]{container};
    }


}
