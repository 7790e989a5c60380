package com.fenrenix.tde.license;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

public class LicensePlugin extends Plugin {
    // internal data
    private static LicensePlugin plugin;
    private static boolean licenseStat = false;
    private static boolean licenseAsked = false;
    // properties
    private static final String licenseFile = "fenrenix_ca_license.txt";
    private static final String allinoneFlag = "fenrenix_allinone.txt";
    private static final String licenseAgreed = "fenrenix_ca_license_ok.txt";
    private static final String PROP_EXITCODE = "eclipse.exitcode";
    private static final String PROP_EXITDATA = "eclipse.exitdata";
    private static final String requiredVersion = "1.5";

    static class Identifier {
        private static final String DELIM = ". _-";

        private int major;
        private int minor;
        private int service;

        Identifier(int major, int minor, int service) {
            this.major = major;
            this.minor = minor;
            this.service = service;
        }

        /**
         * Missing parts stay 0. A non-numeric major or minor throws NumberFormatException, while a
         * bad service part is ignored. For example "1.8.0_292" gives 1.8.0, because '_' is a
         * delimiter.
         */
        Identifier(String str) {
            StringTokenizer st = new StringTokenizer(str, DELIM);
            // a version string SHOULD look like:
            // 5.0.2, 5.0, or 5.
            if (st.hasMoreTokens()) {
                this.major = Integer.parseInt(st.nextToken());
            }
            if (st.hasMoreTokens()) {
                this.minor = Integer.parseInt(st.nextToken());
            }
            try {
                if (st.hasMoreTokens()) {
                    this.service = Integer.parseInt(st.nextToken());
                }
            }
            catch (NumberFormatException ex) {
                // ignore exception
            }
        }

        /**
         * Compares major, then minor, then service; equal versions count as greater or equal.
         */
        boolean isGreaterEqualTo(Identifier ident) {
            if (this.major < ident.major)
                return false;
            else if (this.major > ident.major)
                return true;
            // major == ident.major
            if (this.minor < ident.minor)
                return false;
            else if (this.minor > ident.minor)
                return true;
            // minor == ident.minor
            if (this.service >= ident.service)
                return true;
            else
                return false;
        }
    }

    /**
     * The constructor.
     */
    public LicensePlugin() {
        plugin = this;
    }

    /**
     * This method is called upon plug-in activation
     * 
     * @param context the plugin context
     * @throws Exception
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    /**
     * This method is called when the plug-in is stopped
     * 
     * @param context the plugin context
     * @throws Exception
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        plugin = null;
    }

    /**
     * Returns the shared instance.
     * 
     * @return the plugin instance
     */
    public static LicensePlugin getDefault() {
        return plugin;
    }

    /**
     * Checks that the license has already been accepted by the user. If not, and the all-in-one flag file is
     * bundled, the dialog is displayed to ask for license acceptation; otherwise the license is marked as accepted.
     * 
     * @return <code>true</code> if the license is accepted, <code>false</code> otherwise.
     */
    public static boolean checkLicense() {
        // The check runs on the UI thread only: it holds its lock while it waits for the UI thread,
        // so a first call from another thread while the UI thread calls it too would deadlock.
        if (Display.getCurrent() == null) {
            final boolean[] accepted = new boolean[1];
            Display.getDefault().syncExec(() -> accepted[0] = checkLicenseOnUIThread());
            return accepted[0];
        }
        return checkLicenseOnUIThread();
    }

    private static synchronized boolean checkLicenseOnUIThread() {
        // Only the first call does any checking; later calls return the cached licenseStat without
        // asking again.
        if (licenseAsked == false) {
            licenseAsked = true;

            // check the version
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    String versionStr = System.getProperty("java.version");
                    Identifier reqVer = new Identifier(requiredVersion);
                    boolean isVersionAtLeastRequired = new Identifier(versionStr).isGreaterEqualTo(reqVer);
                    if (!isVersionAtLeastRequired) {
                        // specify the exit code and the error data
                        System.getProperties().put(PROP_EXITCODE, "14"); //$NON-NLS-1$
                        System.getProperties()
                                .put(
                                        PROP_EXITDATA,
                                        "Required Java version: " + requiredVersion + ". Available: " + versionStr + '.'); //$NON-NLS-1$ //$NON-NLS-2$
                        // pop a message box
                        MessageDialog.openError(null, Messages
                                .getString("LicensePlugin.licenseDialogTitle"), Messages.getString( //$NON-NLS-1$
                                "LicensePlugin.versionConflict", requiredVersion, versionStr) + "\r\n" + //$NON-NLS-1$
                                Messages.getString("LicensePlugin.simpleExit")); //$NON-NLS-1$
                        System.exit(0);
                    }
                }
            });

            // display and build the license management dialog
            try {
                // is the license file available?
                licenseStat = getLicenseAgreed().exists();
                // The flag file lives in the configuration area, so acceptance persists across
                // restarts.
                if (licenseStat) {
                    return licenseStat;
                }

                // without the 'allinoneFlag' file the license is accepted without displaying the dialog
                boolean allinoneflag = true;
                URL intUrl = getDefault().getBundle().getEntry("/" + allinoneFlag);
                try {
                    InputStream fis = null;
                    if (null != intUrl) {
                        fis = intUrl.openStream();
                    }
                    // A failed openStream counts the same as no flag entry. The opened stream is
                    // not closed.
                    allinoneflag = null != fis;
                }
                catch (Exception exp) {
                    allinoneflag = false;
                }

                if (allinoneflag == false) {
                    markLicense();
                    licenseStat = true;
                    licenseAsked = true;
                    return licenseStat;
                }
            }
            catch (Exception ex) {
                // ignore exception
            }

            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    String licText = getLicenseText();
                    if (licText == null || licText.length() == 0) {
                        MessageDialog.openError(null, Messages.getString("LicensePlugin.licenseDialogTitle"), //$NON-NLS-1$ 
                                Messages.getString("LicensePlugin.licenseFileMissing")); //$NON-NLS-1$       //$NON-NLS-1$
                        licenseStat = false;
                    }
                    else {
                        licenseStat = (new LicenseDialog(Messages.getString("LicensePlugin.licenseDialogTitle"), licText //$NON-NLS-1$
                                )).open() == 0;
                    }
                    if (!licenseStat) {
                        MessageDialog.openWarning(null, Messages.getString("LicensePlugin.licenseDialogTitle"), //$NON-NLS-1$
                                Messages.getString("LicensePlugin.exitNow")); //$NON-NLS-1$
                        System.exit(0);
                    }
                    else {
                        markLicense(); // mark the license as accepted
                        licenseStat = true;
                        licenseAsked = true;
                    }
                }
            });
        }
        return licenseStat;
    }

    /**
     * Opens the license file, reads and returns its content as a string.
     * 
     * @return the license text
     */
    private static String getLicenseText() {
        String licText = null;

        InputStream fis = null;
        URL intUrl = getDefault().getBundle().getEntry("/" + licenseFile);

        try {
            // open the license file
            fis = intUrl.openStream();
            // available() is taken as the full length and read is called once, so the text can
            // come back short. A missing entry makes intUrl null and the result null.
            int fl = fis.available();
            byte[] licData = new byte[fl];
            fis.read(licData);
            // The text is decoded with the platform default charset.
            licText = new String(licData);
        }
        catch (Exception ex) {
            // ignore exception 
        }

        return licText;
    }

    /**
     * Creates a file to flag the acceptation of the license.
     */
    private static void markLicense() {
        FileOutputStream fos = null;
        try {
            // create the flag file
            File licAgree = getLicenseAgreed();
            fos = new FileOutputStream(licAgree);
            // The file is created empty; only its existence is checked later.
            fos.close();
        }
        catch (IOException ex2) {
            // ignore exception
        }
    }

    /**
     * Returns the license flag file.
     * 
     * @return the flag file.
     */
    private static File getLicenseAgreed() {
        Location loc = Platform.getConfigurationLocation();
        String baseStr = loc.getURL().getFile();
        // The directory name comes from the plugin's toString(), so it must stay stable, or an
        // earlier acceptance is no longer found.
        File baseFile = new File(baseStr + '/' + getDefault().toString());
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        return new File(baseFile, licenseAgreed);
    }
}
