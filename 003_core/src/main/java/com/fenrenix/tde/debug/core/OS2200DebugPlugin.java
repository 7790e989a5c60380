/*
 * Eclipse UI plugin activator for the debug core bundle. start stores the running instance in a
 * static field, getDefault returns it, and stop clears it. readPadsLibVersion reads the
 * PadsLibRange.txt resource packaged in the bundle and returns its text as a string.
 */
package com.fenrenix.tde.debug.core;

import com.fenrenix.tde.core.OS2200CorePlugin;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class OS2200DebugPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.fenrenix.tde.debug.core";           //$NON-NLS-1$

    //The shared instance
    private static OS2200DebugPlugin plugin;

    /**
     * Opens the resource through the static instance, so it works only between start and stop. On
     * an IOException it logs the error and returns null.
     */
    public String readPadsLibVersion(){ 
        Path path = new Path("PadsLibRange.txt"); //$NON-NLS-1$
        InputStream inputStream;
        String string = null ;

        try {
            inputStream = FileLocator.openStream(plugin.getBundle(), path, false);
            // The buffer is sized from available(), so the string holds only what that count
            // reported and one read delivered.
            byte[] bytes = new byte[ inputStream.available()];
            int bytesread = inputStream.read(bytes);
            string = new String(bytes, 0, bytesread) ; 
        } catch (IOException e) {
            OS2200CorePlugin.logger.error("PadsLib Range file not found",e);
        }

        return string ;

    }
    
    /**
     * The constructor
     */
    public OS2200DebugPlugin() {
        super();
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Assigned after super.start, so getDefault stays null until super.start has returned.
        plugin = this;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null once shutdown begins.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static OS2200DebugPlugin getDefault() {
        return plugin;
    }

}
