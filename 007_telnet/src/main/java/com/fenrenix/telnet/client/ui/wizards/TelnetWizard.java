package com.fenrenix.telnet.client.ui.wizards;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.telnet.client.ui.ClientPlugin;
import com.fenrenix.telnet.client.ui.TelnetView;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This is a sample new wizard. Its role is to create a new telnet logon view.
 */

public class TelnetWizard extends Wizard implements INewWizard {
	private TelnetWizardPage1 page;

	private ISelection selection;

	private static String HOSTPROPERTY = "host";

	private static String PORTPROPERTY = "port";

	private static String LOGINPROPERTY = "login";

	private static String propertyprefix = "com.fenrenix.telnet.client.ui.wizards.TelnetWizard";

	/**
	 * Constructor for TelnetWizard.
	 */
	public TelnetWizard() {
		super();
		OS2200CorePlugin.logger.debug("");
		setNeedsProgressMonitor(true);
		super.setDefaultPageImageDescriptor(ClientPlugin
				.imageDescriptorFromPlugin("com.fenrenix.telnet.client",
						"icons/telnet2.gif"));
	}

	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() {
		super.setWindowTitle(Messages.getString("Wizard.0"));
		OS2200CorePlugin.logger.debug("");
		page = new TelnetWizardPage1(selection);
		// Values are read before the page is added so its controls start with the last
		// connection's settings; unset keys come back as "".
		page.inithost = getProperty(HOSTPROPERTY);
		page.initport = getProperty(PORTPROPERTY);
		page.initcharCombo = getProperty("Property.CharSet");
		page.initSecureSSL = getProperty("Property.SecureSSL");

		// A port never saved reads back as empty, so it defaults to 23 and that default is stored
		// for the next run.
		if (page.initport.equals(""))
			{page.initport = "23";
			 setProperty(PORTPROPERTY,"23");
			}
		
		page.initLoginAccount = getProperty(LOGINPROPERTY);
		addPage(page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 */
	public boolean performFinish() {
		OS2200CorePlugin.logger.debug("");

		String hostid, port, charSetName;
		Properties theprops = new Properties();
		// Selection 0 means a direct host and port; any other value means a saved login account.
		if (page.loginselection == 0) { // ip address
			hostid = page.getHostid();
			port = page.getPort();
			charSetName = page.getcharSetName();
			boolean secure = page.getSecure();

			// Set the properties for this particular execution!
			setProperty(HOSTPROPERTY, hostid);
			setProperty(PORTPROPERTY, port);
			setProperty("Property.CharSet", charSetName);
			// Clearing the account key records that the last connection was by address, so the
			// next wizard starts in that mode.
			setProperty(LOGINPROPERTY, "");
			setProperty("Property.SecureSSL",Boolean.toString(secure));

			// Now tell the plugin to do it.
			TelnetView sview = ClientPlugin.getDefault().getView(hostid);
			sview.login(hostid, port, charSetName, secure);
		} else { // login account
			LoginAccount la = page.getLoginAccount();

			// Set the properties for this particular execution!
			setProperty(HOSTPROPERTY, "");
			port = page.getPort();
			boolean secure = page.getSecure();
			
			setProperty(PORTPROPERTY, port);
			setProperty("Property.CharSet", page.getcharSetName());
			setProperty(LOGINPROPERTY, la.getName());
			setProperty("Property.SecureSSL",Boolean.toString(secure));

			// Now tell the plugin to do it.
			TelnetView sview = ClientPlugin.getDefault().getView(la.getName());
			sview.login(la);
		}
		return true;
	}

	/**
	 * Stored as workspace root persistent properties under the class name prefix; a failed write
	 * is only logged at debug level.
	 */
	private void setProperty(String key, String value) {
		try {
			ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(
					new QualifiedName(propertyprefix, key), value);
		} catch (Exception e) {
			OS2200CorePlugin.logger.debug(e);
		}
		OS2200CorePlugin.logger.debug("setproperty:"+key + "|" + value+"|");
	}

	private String getProperty(String key) {
		String ret = "";
		try {
			ret = ResourcesPlugin.getWorkspace().getRoot()
					.getPersistentProperty(new QualifiedName(propertyprefix, key));
		} catch (Exception e) {
		}
		// A missing property yields null, and a failed read leaves ret null too, so callers always
		// get "" instead.
		if (ret == null)
			ret = "";
		OS2200CorePlugin.logger.debug("getproperty:"+key + "|" + ret+"|");
		return ret;
	}

	/**
	 * We will initialize file contents with a sample text.
	 */

	@SuppressWarnings("unused")
	private InputStream openContentStream() {
		OS2200CorePlugin.logger.debug("");
		String contents = "This is the initial file contents for *.mpe file that should be word-sorted in the Preview page of the multi-page editor";
		return new ByteArrayInputStream(contents.getBytes());
	}

	@SuppressWarnings("unused")
	private void throwCoreException(String message) throws CoreException {
		OS2200CorePlugin.logger.debug("");
		IStatus status = new Status(IStatus.ERROR, "com.fenrenix.telnet.client",
				IStatus.OK, message, null);
		throw new CoreException(status);
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		OS2200CorePlugin.logger.debug("");
		this.selection = selection;
	}

}
