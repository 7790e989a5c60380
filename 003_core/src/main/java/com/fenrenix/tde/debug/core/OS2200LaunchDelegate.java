/*
 * Launch delegate that acts only in debug mode. It reads the project name, debug ID and port
 * number from the launch configuration. If a matching OS2200 project is found, it adds an
 * OS2200DebugTarget for that project to the launch. Any failed check adds no target and reports no
 * error to the caller.
 */
package com.fenrenix.tde.debug.core;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.model.OS2200DebugTarget;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class OS2200LaunchDelegate extends LaunchConfigurationDelegate {

    String projectName;
    String debugID,portNumber;

    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException 
    {
        OS2200CorePlugin.logger.debug("Launching 2200 debug");
        // Run mode, or any other mode, falls through and leaves the launch with no debug target.
        if ( mode.equals("debug") )
        {
            projectName = configuration.getAttribute( "Project_Name", "" );
            debugID = configuration.getAttribute( "OS2200_DEBUG_ID", "" );
            portNumber  = configuration.getAttribute( "OS2200_DEBUG_PORT_NUMBER", "" );

            // Each attribute defaults to the empty string, so a configuration missing any of them
            // is skipped rather than failing. The ID and port are only checked here, and the
            // target receives the whole configuration.
            if ( (!projectName.equals("")) && (!debugID.equals("")) && (!portNumber.equals("")) )
            {
                IProject project = getTheProject(projectName);
                if ( project != null )
                {
                    OS2200CorePlugin.logger.debug("Making new target");
                    launch.addDebugTarget( new OS2200DebugTarget(launch, project, configuration) );
                }
            }
        }
    }

    public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) 
    {
        // Returning false tells the launch framework not to build the workspace before launching.
        return false;
    }

    /**
     * Returns null in four cases: the path names nothing, it names a non-project resource, the
     * project lacks the OS2200 nature, or getNature throws. Only the exception case is logged.
     */
    IProject getTheProject(String theProjectName)
    {

        IResource resource = null;
        try {
            resource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(theProjectName));
            if ((resource == null) || (!(resource instanceof IProject)))
                return null;
            IProject iProject = (IProject)resource;
            //
            // Verify the nature
            //
            if (iProject.getNature("com.fenrenix.tde.core.OS2200") == null)
                return null;

            return iProject;
        } catch (CoreException e) {
            OS2200CorePlugin.logger.error("exception getting project name",e);   
            return null;
        }
    }

}
