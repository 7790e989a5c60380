/*
 * Plug-in activator for the core bundle, holding the shared instance, its message bundle and the
 * logger the rest of the product writes to. The constructor loads the message bundle; start first
 * checks the license, then registers a workspace listener for post-change events, configures log4j
 * through PluginLogManager, hands the resulting logger to the telnet, character-set and utility
 * libraries, and attaches workbench listeners. The workspace listener walks each delta, and when
 * an open project with the OS2200 nature reports that it was opened, it reconnects it through
 * OS2200ProjectUpdate and refreshes it. Static helpers locate bundle files, format message strings
 * and write statuses to the platform log.
 */
package com.fenrenix.tde.core;

import com.fenrenix.common.util.CommonUtilLogger;
import com.fenrenix.logging.core.PluginLogManager;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.UtilLogger;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.tde.license.LicensePlugin;
import com.fenrenix.telnet.lib.TelnetLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class OS2200CorePlugin extends Plugin
{
    // The shared instance
    private static OS2200CorePlugin plugin;
    /**
     * Null when the bundle could not be loaded; getResourceString then falls back to marked keys
     * instead of failing.
     */
    private static ResourceBundle resourceBundle;

    // The plug-in ID core
    public static final String PLUGIN_ID = "com.fenrenix.tde.core"; //$NON-NLS-1$
    /**
     * Projects carrying this nature id are the only ones the delta visitor reconnects and the edit
     * listener restores links in.
     */
    public static final String NATURE_ID = "com.fenrenix.tde.core.OS2200"; //$NON-NLS-1$
    private ProjectListener projectListener;
    private final static String LOG_PROPERTIES_FILE = "logger.properties";
    private PluginLogManager logManager;
    /**
     * Starts as a plain log4j logger so that code logging before start still works; start replaces
     * it with the logger from the configured PluginLogManager.
     */
    public static Logger logger = Logger.getLogger("com.fenrenix.os2200"); //$NON-NLS-1$
    private ILog log;
    /**
     * These listener fields and myWorkbench are static; a non-null myWorkbench marks the listeners
     * as already attached.
     */
    public static IWindowListener windowListen;
    public static IPageListener pageListen;
    public static IPartListener2 editListen;
    public static IWorkbench myWorkbench;

    /**
     * The shared instance is set first so getDefault works even if loading the bundle fails; the
     * bundle base name is PLUGIN_ID plus ".OS2200CorePluginResources", and any failure, errors
     * included, leaves it null.
     */
    public OS2200CorePlugin()
    {
        plugin = this;
        try
        {
            resourceBundle = ResourceBundle
                    .getBundle(OS2200CorePlugin.PLUGIN_ID
                            + ".OS2200CorePluginResources");//$NON-NLS-1$
        }
        catch (MissingResourceException x)
        {
            resourceBundle = null;
        }
        catch (Exception e)
        {
            e.getMessage();
            resourceBundle = null;
        }
        catch (Throwable e)
        {
            e.getMessage();
            resourceBundle = null;
        }

    }

    /**
     * (non-Javadoc).
     * 
     * @param context
     *            the context
     * @throws Exception
     *             the exception
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception
    {
        // Without a valid license, start returns before super.start, so no listener is registered,
        // logging keeps its default setup and no workbench listeners are added.
        if (!LicensePlugin.checkLicense())
        {
            return;
        }
        try
        {
            // Every step below is inside one catch-all; a failure is logged through the logger
            // then current and skips all later steps, for example the workbench listeners.
            super.start(context);

            projectListener = new ProjectListener();

            // Registered only for POST_CHANGE, which is the single event type ProjectListener acts
            // on.
            ResourcesPlugin.getWorkspace().addResourceChangeListener(
                    projectListener, IResourceChangeEvent.POST_CHANGE);
            log = getLog();
            logManager = new PluginLogManager(this);
            logManager.configure(LOG_PROPERTIES_FILE);
            // The logger is fetched from the configured manager and then copied to the other
            // libraries, so they all write through the same configuration.
            logger = logManager
                    .getLogger("com.fenrenix.os2200");
            logger.info("started OS2200CorePlugin");

            TelnetLogger.logger = logger;
            OS2200CharSetPlugin.logger = logger;
            UtilLogger.setLogger(logger);
            CommonUtilLogger.setLogger(logger);
            addListeners();
        }
        catch (Throwable t)
        {
            logger.error("startup code", t);
        }

    }

    /**
     * Stop.
     *
     * @param context
     *            the context
     * @throws Exception
     *             the exception
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
    }

    /**
     * Opens a file inside this bundle by bundle-relative path; false turns off substitution of
     * path variables such as $nl$.
     */
    public static InputStream opnStream(String relPath) throws IOException
    {
        return FileLocator.openStream(plugin.getBundle(), new Path(relPath),
                false);
    }

    /**
     * Returns the shared instance.
     * 
     * @return the default
     */
    public static OS2200CorePlugin getDefault()
    {
        return plugin;
    }

    /**
     * A missing key returns "!key!" and a bundle that failed to load returns "#key#", so "title"
     * becomes "!title!" or "#title#"; neither case throws.
     */
    public static String getResourceString(String key)
    {
        try
        {
            return resourceBundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (NullPointerException ne)
        {
            return "#" + key + "#";
        }
    }

    public static IWorkspace getWorkspace()
    {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Finds the path inside the bundle and resolves it to a URL the platform can read; any
     * exception is printed and gives null.
     */
    public static URL pluginURLPath(String path)
    {
        URL fileURL = null;
        try
        {
            fileURL = FileLocator.find(plugin.getBundle(), new Path(path),
                    null);
            fileURL = FileLocator.resolve(fileURL);

        }
        catch (Exception e)
        {
            System.out.println("error resolving " + e.getMessage());
            fileURL = null;
        }
        return fileURL;
    }

    /**
     * Returns null when the URL cannot be resolved; otherwise the File is built from the URL path
     * part.
     */
    public static File getFilePath(String pathString)
    {
        File retVal = null;
        URL urlFile = pluginURLPath(pathString);
        if (urlFile != null)
        {
            retVal = new File(urlFile.getPath());
        }
        return retVal;
    }

    /**
     * Fills the {0} placeholder of the message; a missing key formats its "!key!" marker.
     */
    public static String getFormattedString(String key, String arg)
    {
        return MessageFormat.format(OS2200CorePlugin
                .getResourceString(key), new String[] { arg });
    }

    public static String getFormattedString(String key, String[] args)
    {
        return MessageFormat.format(OS2200CorePlugin
                .getResourceString(key), args);
    }

    /**
     * Gets the resource bundle.
     * 
     * @return the resource bundle
     */
    public ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }

    /**
     * Gets the plugin log manager.
     * 
     * @return the plugin log manager
     */
    public PluginLogManager getPluginLogManager()
    {
        return logManager;
    }

    public static OS2200CorePlugin getPlugin()
    {
        return plugin;
    }

    /**
     * A CoreException keeps its own status; any other Throwable is wrapped in an ERROR status with
     * message "Error" and code IStatus.ERROR. Both paths need getDefault to be set.
     */
    public static void log(Throwable t)
    {
        IStatus status = null;

        if (t instanceof CoreException)
        {
            status = ((CoreException) t).getStatus();
            log(status);
        }
        else
        {

            status = new Status(IStatus.ERROR, PLUGIN_ID,
                    IStatus.ERROR, "Error", t);

            log(status);
        }
    }

    public static void log(IStatus status)
    {
        getDefault().getLog().log(status);
    }

    /**
     * Acts only on project-level deltas: it takes the first changed child, uses the second segment
     * of its path as the member name (for "/Proj/A.TXT" that is "A.TXT") and, if that member is a
     * linked resource, reads its TRANS_WRITTEN and ORIGINAL_RAW properties. Any Throwable is
     * logged so the delta walk continues.
     */
    private void checkForTransUpdate(IResource res, IResourceDelta delta)
    {
        try
        {

            String memberName = "";
            if (res instanceof IProject)
            {
                IResourceDelta[] children = delta
                        .getAffectedChildren(IResourceDelta.CHANGED);
                if (children.length > 0)
                {
                    IPath fullPath = children[0].getFullPath();
                    String[] segments = fullPath.segments();
                    if (segments.length > 1)
                    {
                        // the second segment names the member to check for a
                        // link
                        memberName = segments[1];
                        if (res instanceof IProject)
                        {
                            IResource resource = ((IProject) res)
                                    .findMember(memberName);
                            if (resource != null)
                            {
                                if (resource.isLinked())
                                {
                                    String trans_written = "";
                                    try
                                    {
                                        trans_written = resource
                                                .getPersistentProperty(OS2200ArchitectureConstant.TRANS_WRITTEN);
                                        trans_written = resource
                                                .getPersistentProperty(OS2200ArchitectureConstant.ORIGINAL_RAW);
                                    }
                                    catch (CoreException e)
                                    {
                                        logger
                                                .error(
                                                        "Eclipse not configured right ",
                                                        e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            logger.error("Fenrenix Internal Error", t);
        }
    }

    /**
     * Receives workspace change events and hands each delta tree to a deltaWalker; exceptions
     * during the walk are swallowed.
     */
    private class ProjectListener implements IResourceChangeListener
    {
        public void resourceChanged(IResourceChangeEvent event)
        {
            IResource res = event.getResource();
            try
            {
                IResourceDelta delta;
                switch (event.getType())
                {
                    case IResourceChangeEvent.POST_CHANGE:
                        delta = event.getDelta();
                        // accept walks the whole delta tree, calling visit for each affected
                        // resource while visit returns true.
                        IResourceDeltaVisitor visitor = new deltaWalker();
                        event.getDelta().accept(visitor);
                        break;
                }
                res = null;
            }
            catch (Exception ex1)
            {
            }
        }

        private class deltaWalker implements IResourceDeltaVisitor
        {
            /**
             * checkForTransUpdate runs for every visited resource; only open OS2200 projects whose
             * delta is CHANGED with the OPEN flag set, meaning a project that has just been
             * opened, get reconnected with connectOS2200 and then refreshed at depth zero. isOpen
             * is tested before hasNature because hasNature throws a CoreException on a closed
             * project. Returning true keeps the walk going into children.
             */
            public boolean visit(IResourceDelta delta)
            {
                IResource res = delta.getResource();
                checkForTransUpdate(res, delta);

                try
                {
                    if (res != null && res instanceof IProject)
                    {
                        IProject proj = (IProject) res;
                        if (proj.isOpen()
                                && proj.hasNature(OS2200CorePlugin.NATURE_ID))
                        {
                            switch (delta.getKind())
                            {
                                case IResourceDelta.ADDED:

                                    break;
                                case IResourceDelta.CHANGED:
                                    if (proj.isOpen())
                                    {
                                        if ((delta.getFlags() & IResourceDelta.OPEN) != 0)
                                        {
                                            OS2200ProjectUpdate
                                                    .connectOS2200(
                                                            (IProject) res, true);

                                            ((IProject) res).refreshLocal(
                                                    IResource.DEPTH_ZERO,
                                                    null);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    logger.warn(ex);
                }
                return true;
            }
        }
    }

    /**
     * Runs once: after the first call myWorkbench is non-null and later calls return at once. It
     * attaches the window listener to the workbench, the page listener to every window already
     * open and the part listener to every page already open.
     */
    public static void addListeners()
    {
        if (myWorkbench != null)
        {
            return;
        }
        windowListen = new OS2200WindowListener();
        pageListen = new OS2200PageListener();
        editListen = new OS2200GeneralEditListener();

        myWorkbench = PlatformUI.getWorkbench();
        myWorkbench.addWindowListener(windowListen);
        IWorkbenchWindow[] myWindows = myWorkbench.getWorkbenchWindows();
        for (int i = 0; i < myWindows.length; i++)
        {
            myWindows[i].addPageListener(pageListen);
            IWorkbenchPage[] myPages = myWindows[i].getPages();
            for (int j = 0; j < myPages.length; j++)
            {
                myPages[j].addPartListener(editListen);
            }
        }
    }
}
