/*
 * Bundle activator for the telnet client UI. It keeps itself in a static field for getDefault,
 * loads a resource bundle on demand, resolves image paths inside its bundle and opens TelnetView
 * instances. View names are kept unique through a static list of names in use: getView registers
 * every name it hands out, and removeKey frees one so that a later view can reuse it. If the
 * license check fails, start returns before super.start runs.
 */
package com.fenrenix.telnet.client.ui;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.license.LicensePlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ClientPlugin extends AbstractUIPlugin {
    private static ClientPlugin plugin;
    private ResourceBundle resourceBundle;
    public static final String MyNamespace = "com.fenrenix.telnet.client.ui."; // NON-NLS-1
    /**
     * Names of the open telnet views, shared by all callers; getUniqueKey adds to this list and
     * removeKey takes from it.
     */
    private static Vector currentViews = new Vector();

    /**
     * The constructor.
     */
    public ClientPlugin() {
        OS2200CorePlugin.logger.debug("");
        // Set at construction and cleared in stop; getDefault, getResourceString and
        // getImageDescriptor depend on it being non-null.
        plugin = this;
    }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        if (!LicensePlugin.checkLicense()) {
            return;
        }
        OS2200CorePlugin.logger.debug("");
        super.start(context);
    }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        OS2200CorePlugin.logger.debug("");
        super.stop(context);
        plugin = null;
        resourceBundle = null;
    }

    /**
     * Returns the shared instance.
     */
    public static ClientPlugin getDefault() {
        OS2200CorePlugin.logger.debug("");
        return plugin;
    }

    /**
     * Opens a new view whose name is made unique from the given id.
     *
     * @param id identifies the view
     * @return the view, or null if it could not be opened
     */
    public TelnetView getView(String id) {
        OS2200CorePlugin.logger.debug(id);
        TelnetView view = null;
        // The key is registered before showView runs. It is then passed as the view's secondary
        // id, so the same view type can be open several times, each under its own name.
        String key = getUniqueKey(id);
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            view = (TelnetView)page.showView("com.fenrenix.telnet.client.ui.TelnetView", key, IWorkbenchPage.VIEW_ACTIVATE);
            view.setName(key);
        } catch (PartInitException e) {
            OS2200CorePlugin.logger.error(e);
        } catch( Throwable t ) {
            OS2200CorePlugin.logger.error( t );
        }
        return view;
    }

    private String getUniqueKey(String key) {
        OS2200CorePlugin.logger.debug(key);
        // Example: with "host" and "host-2" in use, "host" is found, then "host-2" (i goes from 1
        // to 2 before use), and then "host-3" is free, so it is registered and returned.
        boolean found = (foundKey(key) > -1);
        String temp = key;
        int i = 1;
        while (found) {
            temp = key + "-" + ++i;
            found = (foundKey(temp) > -1);
        }
        key = temp;
        currentViews.add(temp);
        return key;
    }

    private int foundKey(String key) {
        OS2200CorePlugin.logger.debug(key);
        int index = -1;
        for (int i = 0; i < currentViews.size(); i++) {
            if (key.equals((String)currentViews.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Only the first matching entry is removed; a key that is not present leaves the list
     * unchanged.
     */
    public static void removeKey(String key) {
        OS2200CorePlugin.logger.debug(key);
        for (int i = 0; i < currentViews.size(); i++) {
            if (key.equals((String)currentViews.get(i))) {
                currentViews.remove(i);
                break;
            }
        }
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public static String getResourceString(String key) {
        OS2200CorePlugin.logger.debug(key);
        ResourceBundle bundle = getDefault().getResourceBundle();
        try {
            // A missing bundle and a missing key both give back the key itself, so the caller gets
            // a string either way.
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            OS2200CorePlugin.logger.info(e);
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle,
     */
    public ResourceBundle getResourceBundle() {
        OS2200CorePlugin.logger.debug("");
        try {
            // The bundle is loaded once and cached. After a failed load the field stays null, and
            // the next call tries to load it again.
            if (resourceBundle == null) {
                resourceBundle = ResourceBundle.getBundle("com.fenrenix.telnet.client.ui.ClientPluginResources");
            }
        } catch (MissingResourceException x) {
            OS2200CorePlugin.logger.info(x);
            resourceBundle = null;
        }
        return resourceBundle;
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        OS2200CorePlugin.logger.debug(path);
        // The path is taken relative to this plugin's bundle, which is identified by its symbolic
        // name.
        return AbstractUIPlugin.imageDescriptorFromPlugin(getDefault().getBundle().getSymbolicName(), path);
    }
}
