/*
 * Part listener bound to one workbench part that restores a file link when that part closes. On
 * close of a file editor whose input is a linked file at the root of an open project with the
 * OS2200 nature, and which carries the TRANS_WRITTEN, ORIGINAL_RAW and ORIGINAL_LINK properties,
 * it saves the file's markers, deletes the linked file, creates a new link at ORIGINAL_LINK
 * pointing to ORIGINAL_RAW, restores the saved charset and markers, refreshes the project and
 * unregisters itself. All other part events are ignored.
 */
package com.fenrenix.tde.core;

import com.fenrenix.os2200.util.OS2200ArchitectureConstant;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class OS2200EditListener implements IPartListener2
{
    /**
     * The part this listener watches; partClosed compares every closing part against it.
     */
    IWorkbenchPart translatedEditor = null;

    /**
     * getPart(false) returns the part only if it has already been created and does not instantiate
     * it.
     */
    public OS2200EditListener(IWorkbenchPartReference partRef)
    {
        translatedEditor = partRef.getPart(false);
    }

    public OS2200EditListener(IWorkbenchPart part)
    {
        translatedEditor = part;
    }

    public void partActivated(IWorkbenchPartReference partRef)
    {
    }

    public void partBroughtToTop(IWorkbenchPartReference partRef)
    {
    }

    public void partClosed(IWorkbenchPartReference partRef)
    {
        // will this part match what we saved?
        OS2200CorePlugin.logger.debug("");
        // A part listener hears about every part on its page, so only the part captured at
        // construction is handled.
        if (translatedEditor.equals(partRef.getPart(false)))
        {
            if (partRef instanceof IEditorReference)
            {
                IEditorReference eRef = (IEditorReference) partRef;
                IEditorInput editorInput = null;
                try
                {
                    editorInput = eRef.getEditorInput();
                }
                catch (PartInitException e)
                {
                    OS2200CorePlugin.logger.error("OS2200Startup.9", e);
                }
                if (editorInput instanceof FileEditorInput)
                {
                    IFile file = ((FileEditorInput) editorInput).getFile();
                    // Markers are saved before the file is deleted because deleting a resource
                    // removes its markers; copyMarks puts them on the new link afterwards.
                    ArrayList markers = OS2200ProjectUpdate.saveMarkers(file);
                    IPath path = file.getFullPath();
                    // Workspace paths carry no device, and two segments means the file sits
                    // directly under a project, as in "/Proj/A.TXT" where segment 0 is "Proj" and
                    // segment 1 is "A.TXT".
                    if (path.getDevice() == null)
                    {
                        if (path.segmentCount() == 2)
                        {
                            // must be at root of the open project
                            String projectName = path.segment(0);
                            IWorkspace workspace = OS2200CorePlugin
                                    .getWorkspace();
                            IWorkspaceRoot root = workspace.getRoot();
                            IProject project = root
                                    .getProject(projectName);
                            // isOpen is checked before getNature because getNature throws a
                            // CoreException for a closed project; getNature gives null when the
                            // nature is absent.
                            if ((project != null) && project.isOpen())
                            {
                                try
                                {
                                    if (project.getNature(OS2200CorePlugin.NATURE_ID) != null)
                                    {
                                        OS2200CorePlugin.logger.debug("is OS2200");
                                        IResource resource = project
                                                .findMember(path
                                                        .segment(1));
                                        if (resource instanceof IFile)
                                        {
                                            if (resource.isLinked())
                                            {
                                                String trans_written = resource
                                                        .getPersistentProperty(OS2200ArchitectureConstant.TRANS_WRITTEN);
                                                String raw_orig = resource
                                                        .getPersistentProperty(OS2200ArchitectureConstant.ORIGINAL_RAW);
                                                String linkName = resource
                                                        .getPersistentProperty(OS2200ArchitectureConstant.ORIGINAL_LINK);
                                                // Declared final so the Runnable passed to syncExec
                                                // can read it.
                                                final String chrSet = resource
                                                        .getPersistentProperty(OS2200ArchitectureConstant.CHAR_SET);
                                                // All three properties are required for the restore;
                                                // the charset is optional and only applied when
                                                // present.
                                                if (trans_written != null
                                                        && raw_orig != null
                                                        && linkName != null)
                                                {
                                                    OS2200CorePlugin.logger.debug("got the parts "
                                                            + trans_written
                                                            + " "
                                                            + raw_orig
                                                            + " "
                                                            + linkName);
                                                    ((IFile) resource)
                                                            .delete(
                                                                    true,
                                                                    new NullProgressMonitor());
                                                    OS2200CorePlugin.logger
                                                            .debug("did delete");
                                                    // restore our link
                                                    final IFile newLink = project
                                                            .getWorkspace()
                                                            .getRoot()
                                                            .getFile(
                                                                    new Path(
                                                                            linkName));
                                                    // ALLOW_MISSING_LOCAL lets the link be created even
                                                    // when the target location does not exist. A
                                                    // CoreException from here on is logged as a
                                                    // configuration error and skips the remaining steps,
                                                    // leaving the file deleted without its link.
                                                    newLink
                                                            .createLink(
                                                                    new Path(
                                                                            raw_orig),
                                                                    IResource.ALLOW_MISSING_LOCAL,
                                                                    new NullProgressMonitor());

                                                    if (chrSet != null)
                                                    {
                                                        newLink
                                                                .setCharset(
                                                                        chrSet,
                                                                        new NullProgressMonitor());

                                                        // The charset is set once more inside
                                                        // Display.syncExec, which runs the setter on the UI
                                                        // thread and waits for it; a failure there is only
                                                        // logged.
                                                        Display
                                                                .getDefault()
                                                                .syncExec(
                                                                        new Runnable()
                                                                        {
                                                                            public void run()
                                                                            {
                                                                                try
                                                                                {
                                                                                    newLink
                                                                                            .setCharset(
                                                                                                    chrSet,
                                                                                                    new NullProgressMonitor());
                                                                                }
                                                                                catch (CoreException e)
                                                                                {
                                                                                    OS2200CorePlugin.logger
                                                                                            .error(
                                                                                                    "error changing charset",
                                                                                                    e);
                                                                                }
                                                                            }
                                                                        });
                                                    }

                                                    OS2200ProjectUpdate
                                                            .copyMarks(
                                                                    markers,
                                                                    newLink);
                                                    // refreshMe uses Display.getCurrent, so it has to be
                                                    // called from a UI thread.
                                                    refreshMe(newLink);
                                                    // can remove ourselves now
                                                    IWorkbenchWindow[] myWinArray = PlatformUI
                                                            .getWorkbench()
                                                            .getWorkbenchWindows();
                                                    if (myWinArray.length > 0)
                                                    {
                                                        IWorkbenchPage[] myPageArray = myWinArray[myWinArray.length - 1]
                                                                .getPages();
                                                        if (myPageArray.length > 0)
                                                        {
                                                            myPageArray[myPageArray.length - 1]
                                                                    .removePartListener(this);
                                                            OS2200CorePlugin.logger
                                                                    .debug("close all done");
                                                        }
                                                    }
                                                } // if (trans-written not null and raw_orig and linkname not null
                                            }
                                        }
                                    }
                                }
                                catch (CoreException e)
                                {
                                    OS2200CorePlugin.logger.error("Configuration Error",
                                            e);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Refreshes only the project itself at depth zero, run through syncExec on the current
     * display, which is null off the UI thread; a refresh failure is logged at info level.
     */
    private void refreshMe(IResource me)
    {
        final IProject project = me.getProject();
        Display.getCurrent().syncExec(new Runnable()
        {
            public void run()
            {
                try
                {
                    project.refreshLocal(IResource.DEPTH_ZERO,
                            new NullProgressMonitor());
                }
                catch (CoreException e)
                {
                    OS2200CorePlugin.logger.info("error refreshing the project", e);
                }
            }
        });
    }

    public void partDeactivated(IWorkbenchPartReference partRef)
    {

    }

    public void partOpened(IWorkbenchPartReference partRef)
    {

    }

    public void partHidden(IWorkbenchPartReference partRef)
    {
    }

    public void partVisible(IWorkbenchPartReference partRef)
    {
    }

    public void partInputChanged(IWorkbenchPartReference partRef)
    {
    }
}
