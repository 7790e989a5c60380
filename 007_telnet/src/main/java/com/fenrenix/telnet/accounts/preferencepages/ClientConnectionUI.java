/*
 * Builds and drives a modal SWT dialog that creates, edits or deletes a host connection, putting a
 * HostAccountPropertyPage (Telnet and CIFS tabs) and a TelnetLoginPage on one shell. addConnection
 * and editConnection both start with createTelnetLogin, which creates the login page, the property
 * page wrapping it and the shell in that order. Each then adds OK and Cancel buttons whose
 * handlers check the password pairs before handing off to TelnetLoginPage.clickOk. The edit path
 * also snapshots the initial field values, so its OK handler can tell which group of settings
 * changed and write the host account only when it differs from the stored one. Subclasses supply
 * clickDone, which runs after each successful add, edit or delete.
 */
package com.fenrenix.telnet.accounts.preferencepages;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.telnet.accounts.preferences.HostAccountPropertyPage;
import com.fenrenix.telnet.accounts.preferences.TelnetLoginPage;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.listeners.TelnetEventSource;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class ClientConnectionUI {

	/**
	 * Shell for New, Edit, and Delete Client Connection Dialog
	 */
	protected Shell shell;
	public Combo hostsCombo, connectionsCombo;

	/**
	 * Dummy Array
	 */
	static final String[] Blank = { "" };
	/**
	 * Fixed size applied only by editConnection after packing; addConnection keeps the packed
	 * size.
	 */
	private final int SHELL_HEIGHT = 728;
	private final int SHELL_WIDTH = 537;
	/**
	 * Created anew by createTelnetLogin on every add or edit; every handler and listener below
	 * reads its widgets through these two pages, so they must exist before any of them fires.
	 */
	HostAccountPropertyPage hostAccountProp;
	TelnetLoginPage telnetLogin;
	/**
	 * Snapshot of the edit dialog's starting values, filled by saveScreenAttributes and read by
	 * hostActAttribChanged and loginAcctAttribChanged; they stay null on the add path, which never
	 * runs those checks.
	 */
	private String telnetPassword, cifsPassword;
	private boolean unixButton;
	private String portnum, prompt, charCheckmod;
	private boolean checkSecureSSL;
	/**
	 * Set by whichever of addConnection or editConnection built the dialog last; setOKButton
	 * toggles it.
	 */
	private Button ok;
	private String cifHostID;
	/**
	 * The four text listeners only re-evaluate the OK button; addListeners attaches them and only
	 * editConnection calls it, so the add dialog's OK button is never disabled.
	 */
	private ModifyListener passwordModifyListener = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			setOKButton();
		}
	};

	private ModifyListener retypePasswordModifyListener = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			setOKButton();
		}
	};
	private ModifyListener portnumModifyListener = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			setOKButton();
		}
	};
	private ModifyListener promptModifyListener = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			setOKButton();
		}
	};
	private Listener hostSelectionListner = new Listener() {
		public void handleEvent(final Event event) {
			// Picks the Telnet or CIFS branch by the property page's active tab; the branches
			// differ only in which tab's host box and which host ID getter they use.
			if (hostAccountProp.hostaccountsTab.getSelectionIndex() == hostAccountProp.telnetTabIndex) {
				// The lookup runs only while the host box is empty and compares each login
				// account's host ID with that box's text, passing every match to updateTelnetTab
				// in array order.
				if (hostAccountProp.getTelnetPropertyTab().getHostNameTextBox().getText().length() == 0) {
					LoginAccount laccts[] = LoginAccount.getLoginAccounts();
					for (int i = 0; i < laccts.length; i++) {
						if (laccts[i].getHostAccount() != null && laccts[i].getHostAccount().getHostId()
								.equals(hostAccountProp.getTelnetPropertyTab().getHostNameTextBox().getText())) {
							hostAccountProp.updateTelnetTab(laccts[i].getHostAccount(), false);
						}
					}
				} else {
					// Any text in the box instead resets both pages and clears the login account
					// held by the login page.
					hostAccountProp.resetToInitialState();
					telnetLogin.setMyLoginAccount(null);
					telnetLogin.resetToInitialState();
				}
			} else {
				if (hostAccountProp.getCifsPropertyTab().getHostNameTextBox().getText().length() == 0) {
					LoginAccount laccts[] = LoginAccount.getLoginAccounts();
					for (int i = 0; i < laccts.length; i++) {
						// As in the Telnet branch, a login account with no host account is skipped.
						if (laccts[i].getHostAccount() != null && laccts[i].getHostAccount().getCifsHostId()
								.equals(hostAccountProp.getCifsPropertyTab().getHostNameTextBox().getText())) {
							hostAccountProp.updateCifsTab(laccts[i].getHostAccount(), false);
						}
					}
				} else {
					hostAccountProp.resetToInitialState();
					telnetLogin.setMyLoginAccount(null);
					telnetLogin.resetToInitialState();
				}
			}
		}
	};

	/**
	 * Builds nothing; the shell and pages are created only when addConnection or editConnection
	 * runs.
	 */
	public ClientConnectionUI(final int style) {
	}

	/**
	 * Called after a successful add, edit or delete; this class itself disposes the shell only on
	 * Cancel.
	 */
	public abstract void clickDone();

	/*
	 * Create the dialog shell with the host account and login pages
	 */
	private void createTelnetLogin(final HostAccount hostAct, LoginAccount la) {

		// Order matters: the property page takes the login page in its constructor, and the shell
		// must exist before createHostAccount builds the tabs inside it.
		telnetLogin = new TelnetLoginPage();
		hostAccountProp = new HostAccountPropertyPage(telnetLogin);
		createConnectionDialog();

		// hostAct is null for a new connection, giving empty tabs.
		hostAccountProp.createHostAccount(hostAct, null, null, shell);
		// The same listener serves both host boxes and decides by the active tab which one it acts
		// on.
		hostAccountProp.getTelnetPropertyTab().getHostNameTextBox().addListener(SWT.Selection,
				hostSelectionListner);
		hostAccountProp.getCifsPropertyTab().getHostNameTextBox().addListener(SWT.Selection, hostSelectionListner);
		// Links the login page back to the property page, completing the two-way reference begun
		// by the constructor.
		telnetLogin.setHostAccountPropertyPage(hostAccountProp);

		hostAccountProp.getTelnetPropertyTab().getHostNameTextBox().setFocus();
		hostAccountProp.getCifsPropertyTab().getHostNameTextBox().setFocus();
	}

	/*
	 * Add a connection into host account preference page
	 */
	public void addConnection() {

		createTelnetLogin(null, null);

		// All-null arguments give a blank login page for a new connection.
		telnetLogin.createLoginPage(null, null, null, null, shell);
		// The row asks its parent for a centered two-column span; its own two equal-width columns
		// hold OK and Cancel.
		Composite okgrp = new Composite(shell, SWT.NONE);

		GridLayout okgrpLayout = new GridLayout();
		okgrpLayout.numColumns = 2;
		okgrpLayout.makeColumnsEqualWidth = true;
		okgrp.setLayout(okgrpLayout);
		GridData okgrpData = new GridData();
		okgrpData.horizontalAlignment = GridData.CENTER;
		okgrpData.horizontalSpan = 2;
		okgrp.setLayoutData(okgrpData);
		GridData okbuttondata = new GridData();
		ok = new Button(okgrp, SWT.PUSH);
		ok.setText(Messages.getString("LAccount.28")); //$NON-NLS-1$
		ok.setLayoutData(okbuttondata);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Each password must equal its retype box; on the first mismatch an error with a
				// separate message key per pair is shown, both boxes of that pair are cleared and
				// nothing is saved.
				String tpw = hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().getText();
				String trpw = hostAccountProp.getTelnetPropertyTab().getRetypeTextBox().getText();
				String cpw = hostAccountProp.getCifsPropertyTab().getPasswordTextBox().getText();
				String crpw = hostAccountProp.getCifsPropertyTab().getRetypeTextBox().getText();
				if (!tpw.equals(trpw)) {
					MessageDialog.openError(shell, Messages.getString("HAccount.1"),
							Messages.getString("HAccount.13a"));
					hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().setText("");
					hostAccountProp.getTelnetPropertyTab().getRetypeTextBox().setText("");
					return;
				}
				if (!cpw.equals(crpw)) {
					MessageDialog.openError(shell, Messages.getString("HAccount.1"),
							Messages.getString("HAccount.13b"));
					hostAccountProp.getCifsPropertyTab().getPasswordTextBox().setText(""); //$NON-NLS-1$
					hostAccountProp.getCifsPropertyTab().getRetypeTextBox().setText(""); //$NON-NLS-1$
					return;
				}

				// The freshly built account is handed to both pages before clickOk, so the login
				// page works with the new host data.
				HostAccount ha = storeHostAccountData();
				if (ha != null) {
					hostAccountProp.setMyHostAccount(ha);
					telnetLogin.setMyHostAccount(ha);
					telnetLogin.setOS2200Flag(); //Set OS2200 flag
				}
				boolean bSuccess = false;

				telnetLogin.setHostAccountPropertyPage(hostAccountProp);
				bSuccess = telnetLogin.clickOk();
				if (bSuccess) {

					// Exceptions from listeners announcing the new account are swallowed so
					// clickDone still runs.
					try {
						TelnetEventSource.getEventSource().handleEvent(ha);
					} catch (Exception ex) {
						
					}
					clickDone();
				} else {
					// The shell is not disposed here, so the user's input stays on screen after a
					// failure.
					telnetLogin.loginAccountError();
				}

			}
		});
		GridData cancelbuttondata = new GridData();

		Button cancel = new Button(okgrp, SWT.PUSH);
		cancel.setText(Messages.getString("LAccount.29")); //$NON-NLS-1$
		cancel.setLayoutData(cancelbuttondata);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Cancel discards the dialog without saving anything.
				shell.dispose();
			}
		});
		hostAccountProp.getTelnetPropertyTab().getHostNameTextBox().setFocus();
		hostAccountProp.getCifsPropertyTab().getHostNameTextBox().setFocus();
		// Packs to the preferred size; unlike editConnection no fixed size follows.
		shell.pack();
		shell.open();

	}

	/*
	 * Build a host account from the data entered in the dialog
	 */
	HostAccount storeHostAccountData() {

		// Each call returns a new account built from the current widgets, with both host names
		// passed through replaceAddr; the connection name comes from the login page, so both pages
		// must be built first.
		HostAccount ha = new HostAccount();
		ha.setHostId(hostAccountProp.replaceAddr(hostAccountProp.getTelnetPropertyTab().getHostNameTextBox().getText()));
		ha.setUserId(hostAccountProp.getTelnetPropertyTab().getUserIdTextBox().getText());
		ha.setPassword(hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().getText());
		ha.setSavePw(hostAccountProp.getTelnetPropertyTab().getSaveTextBox().getSelection());
		ha.setOS2200(hostAccountProp.getTelnetPropertyTab().getOs2200Button().getSelection());
		ha.setConnectionName(telnetLogin.getLoginname().getText());
		ha.setCifsHostId(hostAccountProp.replaceAddr(hostAccountProp.getCifsPropertyTab().getHostNameTextBox().getText()));
		ha.setCifsUserId(hostAccountProp.getCifsPropertyTab().getUserIdTextBox().getText());
		ha.setCifsPassword(hostAccountProp.getCifsPropertyTab().getPasswordTextBox().getText());
		ha.setCifsSavePw(hostAccountProp.getCifsPropertyTab().getSaveTextBox().getSelection());

		return ha;
	}

	private void addListeners() {
		// Telnet and CIFS password boxes share listener instances, yet setOKButton reads only the
		// Telnet pair, port and prompt, so CIFS edits just trigger a recheck of those four.
		hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().addModifyListener(passwordModifyListener);
		hostAccountProp.getTelnetPropertyTab().getRetypeTextBox().addModifyListener(retypePasswordModifyListener);
		hostAccountProp.getCifsPropertyTab().getPasswordTextBox().addModifyListener(passwordModifyListener);
		hostAccountProp.getCifsPropertyTab().getRetypeTextBox().addModifyListener(retypePasswordModifyListener);

		telnetLogin.getPortnum().addModifyListener(portnumModifyListener);
		telnetLogin.getPrompt().addModifyListener(promptModifyListener);
	}
	
	/*
	 * Edit a connection in host account preference page
	 */
	public void editConnection(	HostAccount hostAcct, LoginAccount la) {

		// The connection name is filled from the account and disabled, so saveHostAccountAttrib
		// can still find the stored account by that name.
		createTelnetLogin(hostAcct, la);
		telnetLogin.createLoginPage(hostAcct, la, null, null, shell);
		telnetLogin.getLoginname().setText(hostAcct.getConnectionName());
		telnetLogin.getLoginname().setEnabled(false);
		shell.update();
		
		Composite okgrp = new Composite(shell, SWT.NONE);
		GridLayout okgrpLayout = new GridLayout();
		okgrpLayout.numColumns = 2;
		okgrpLayout.makeColumnsEqualWidth = true;
		okgrp.setLayout(okgrpLayout);
		GridData okgrpData = new GridData();
		okgrpData.horizontalAlignment = GridData.CENTER;
		okgrpData.horizontalSpan = 2;
		okgrp.setLayoutData(okgrpData);
		GridData okbuttondata = new GridData();
		ok = new Button(okgrp, SWT.PUSH);
		ok.setText(Messages.getString("LAccount.28")); //$NON-NLS-1$
		ok.setLayoutData(okbuttondata);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				String tpw = hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().getText();
				String trpw = hostAccountProp.getTelnetPropertyTab().getRetypeTextBox().getText();
				String cpw = hostAccountProp.getCifsPropertyTab().getPasswordTextBox().getText();
				String crpw = hostAccountProp.getCifsPropertyTab().getRetypeTextBox().getText();
				if (!tpw.equals(trpw)) {
					MessageDialog.openError(shell, Messages.getString("HAccount.1"),
							Messages.getString("HAccount.13a"));
					hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().setText("");
					hostAccountProp.getTelnetPropertyTab().getRetypeTextBox().setText("");
					return;
				}
				if (!cpw.equals(crpw)) {
					MessageDialog.openError(shell, Messages.getString("HAccount.1"),
							Messages.getString("HAccount.13b"));
					hostAccountProp.getCifsPropertyTab().getPasswordTextBox().setText(""); //$NON-NLS-1$
					hostAccountProp.getCifsPropertyTab().getRetypeTextBox().setText(""); //$NON-NLS-1$
					return;
				}
				// Once both pairs match, a differing Telnet password is replaced in both Telnet
				// boxes by the CIFS one, e.g. Telnet 'a'/'a' and CIFS 'b'/'b' leave all four boxes
				// at 'b'; this happens before change detection, which then sees 'b'.
				if (!tpw.equals(cpw)) {
					hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().setText(cpw);
					hostAccountProp.getTelnetPropertyTab().getRetypeTextBox().setText(cpw);
				}
				// Only a host-side change against the snapshot leads to saveHostAccountAttrib,
				// which writes the account and fires the change event.
				if (hostActAttribChanged()
						) {
					if (!hostAccountProp.getTelnetPropertyTab().getRetypeTextBox().getText()
							.equals(hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().getText())) {
						MessageDialog.openError(shell, Messages.getString("HAccount.1"),
								Messages.getString("HAccount.13a"));
						hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().setText("");
						hostAccountProp.getTelnetPropertyTab().getRetypeTextBox().setText("");
						return;

					} else {
						saveHostAccountAttrib();
					}

				}
				
				// On a bad port its whole text is selected and focused so the user can retype it,
				// and nothing is saved.
				if (loginAcctAttribChanged() ) {
					if (!isPortNumValid()) {
						MessageDialog.openError(shell, Messages.getString("HAccount.1"),
								Messages.getString("ClientConnectionUI_0"));
						telnetLogin.getPortnum().setSelection(0, telnetLogin.getPortnum().getText().length());
						telnetLogin.getPortnum().setFocus();
						return;
					}
				}
				// The port is checked again whether or not login fields changed, so clickOk is
				// reached only with a port that parses.
				if (!isPortNumValid()) {
					MessageDialog.openError(shell, Messages.getString("HAccount.1"),
							Messages.getString("ClientConnectionUI_0"));
					telnetLogin.getPortnum().setSelection(0, telnetLogin.getPortnum().getText().length());
					telnetLogin.getPortnum().setFocus();
					return;
				}
				
				boolean bSuccess = false;
				telnetLogin.setHostAccountPropertyPage(hostAccountProp);
				bSuccess = telnetLogin.clickOk();
				if(!bSuccess) telnetLogin.loginAccountError();
				if (bSuccess) {
				
					clickDone();
					}
			}
		});
		GridData cancelbuttondata = new GridData();

		Button cancel = new Button(okgrp, SWT.PUSH);
		cancel.setText(Messages.getString("LAccount.29")); //$NON-NLS-1$
		cancel.setLayoutData(cancelbuttondata);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				
				shell.dispose();
			}
		});

		// The snapshot is taken after the pages are filled from the account but before listeners
		// are attached, so it records stored values, not user edits.
		saveScreenAttributes();
		addListeners();
		shell.pack();
		// The dialog opens 537 wide by 728 tall.
		shell.setSize(SHELL_WIDTH, SHELL_HEIGHT);
		shell.open();

	}

	/*
	 * Delete a connection in host account preference page
	 */
	public boolean deleteConnection(HostAccount ha) {
		// Declining the confirmation returns false with nothing removed.
		if (!MessageDialog.openConfirm(shell, Messages.getString("HAccount.1"),
				Messages.getString("HAccount.4", ha.getConnectionName())))
			return false;

			// A host still tied to projects is kept: the projects are listed one per line, e.g. A
			// and B give 'A\nB\n', between a line naming the CIFS host and a closing message, and
			// false is returned.
			List<String> projList = OS2200ProjectUpdate.getProjListFromAssociatedHost(ha);
			if ((projList != null) && ( projList.size() != 0 ))
			{
				String str = "";
				Iterator<String> ss = projList.iterator();
				while (ss.hasNext()) {
					String strs = ss.next();
					str = str + strs + "\n";
				}
				String upd_msg = Messages.getString("HManager.host", ha.getCifsHostId()) + "\n"
						+ "\n"
						+ str
						+ "\n"
						+ Messages.getString("HManager.3");

				// Shown on the display's active shell, since deleteConnection does not create this
				// class's shell.
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						Messages.getString("DeleteElement.host"), upd_msg);
				return false;

			}
			else
			{
				// Removal keys on host ID, user ID and connection name, while the CIFS connection
				// map is keyed by connection name alone.
				HostAccount.Remove(ha.getHostId(), ha.getUserId(), ha.getConnectionName());
				OS2200FileInterface.fCifsConnMap.remove(ha.getConnectionName());
				clickDone();
				return true;
			}

	}

	private void createConnectionDialog() {

		/**
		 * Display the top panel
		 **/
		Display dsp = Display.getCurrent();
		// Display.getCurrent() returns null off the UI thread, so this must run on that thread;
		// the shell is application-modal, closable and resizable, parented to the active shell.
		shell = new Shell(dsp.getActiveShell(), SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);
		
		shell.setMinimumSize(400, 300);
		shell.setText(Messages.getString("New0S2200Connection.2")); //$NON-NLS-1$
		Rectangle monitorBounds = dsp.getPrimaryMonitor().getBounds();
		Rectangle dialogBounds = this.shell.getBounds();
		// Places the shell a quarter of the spare space from the monitor's top-left, e.g. a
		// 1920x1080 monitor at 0,0 and a 400x300 shell give 380,195; bounds are read right after
		// creation, before packing.
		int x = monitorBounds.x + (monitorBounds.width - dialogBounds.width) / 4;
		int y = monitorBounds.y + (monitorBounds.height - dialogBounds.height) / 4;
		this.shell.setLocation(x, y);
	}

	private void setOKButton() {

		// OK is enabled only when the Telnet password, its retype, the port and the prompt are all
		// non-empty.
		if (hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().getText().length() != 0
				&& hostAccountProp.getTelnetPropertyTab().getRetypeTextBox().getText().length() != 0
				&& telnetLogin.getPortnum().getText().length() != 0 && telnetLogin.getPrompt().getText().length() != 0)
			ok.setEnabled(true);
		else
			ok.setEnabled(false);
	}
	
	private void saveScreenAttributes() {
		
		// Records only the fields the two change checks later compare against.
		telnetPassword = hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().getText();
		cifsPassword = hostAccountProp.getCifsPropertyTab().getPasswordTextBox().getText();
		unixButton = hostAccountProp.getTelnetPropertyTab().getUnixButton().getSelection();
		cifHostID = hostAccountProp.getCifsPropertyTab().getHostNameTextBox().getText();
		
		portnum = telnetLogin.getPortnum().getText();
		prompt = telnetLogin.getPrompt().getText();
		charCheckmod = telnetLogin.getCharCheckmod().getText();
		checkSecureSSL = telnetLogin.getCheckSecureSSL().getSelection();
		
	}
	
	private boolean hostActAttribChanged() {
		
		// Compares case-insensitively, so 'Secret' against 'secret' counts as unchanged; the
		// Telnet host name and OS2200 button are not part of this test.
		if (telnetPassword.equalsIgnoreCase(hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().getText())&&
			cifsPassword.equalsIgnoreCase(hostAccountProp.getCifsPropertyTab().getPasswordTextBox().getText())&&
			cifHostID.equalsIgnoreCase(hostAccountProp.getCifsPropertyTab().getHostNameTextBox().getText())&&
			unixButton==hostAccountProp.getTelnetPropertyTab().getUnixButton().getSelection()) {
			return false;
		}
		return true;
	}
	
	private boolean loginAcctAttribChanged() {
		
		// Same approach for the login page: any difference in port, prompt, character check text
		// or the SSL box counts as a change.
		if (portnum.equalsIgnoreCase(telnetLogin.getPortnum().getText()) &&
			  prompt.equalsIgnoreCase(telnetLogin.getPrompt().getText()) &&
			  charCheckmod.equalsIgnoreCase(telnetLogin.getCharCheckmod().getText()) &&
			  checkSecureSSL==telnetLogin.getCheckSecureSSL().getSelection()) {
			return false;
		}
		return true;
	}
	
	private boolean compareHostAccountAttributes( HostAccount acc) {
		String cifsPassword = hostAccountProp.getCifsPropertyTab().getPasswordTextBox().getText();
		String telnetPassword = hostAccountProp.getTelnetPropertyTab().getPasswordTextBox().getText();
		String cifsHostID = hostAccountProp.getCifsPropertyTab().getHostNameTextBox().getText();
		boolean os2200Button = hostAccountProp.getTelnetPropertyTab().getOs2200Button().getSelection();
		
		
		// Unlike hostActAttribChanged, this compares exactly against the stored account and checks
		// the OS2200 button instead of the Unix button.
		if ((acc.getCifsPassword().equals(cifsPassword)) &&
			(acc.getPassword().equals(telnetPassword)) &&
			(acc.getOS2200()== os2200Button ) &&
			(acc.getCifsHostId().equals(cifsHostID) ) ) { 
			return true;
		}
		return false;
	}
	
	private void saveHostAccountAttrib() {
		// Looks up the stored account by connection name and writes the new one over it, firing
		// the event only when compareHostAccountAttributes finds a difference.
		HostAccount acc = HostAccount.getHostAccount(telnetLogin.getLoginname().getText());
		HostAccount accNew = storeHostAccountData();
		if (!compareHostAccountAttributes(acc)) {
			HostAccount.update(acc, accNew);
			TelnetEventSource.getEventSource().handleEvent(accNew);
		}
	}
	private boolean isPortNumValid() {
		try {
		// Only checks that the text parses as an int: '23' passes, '' and '23a' fail, and '-1' or
		// '70000' pass too since no range is checked.
		Integer.parseInt(telnetLogin.getPortnum().getText());
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
