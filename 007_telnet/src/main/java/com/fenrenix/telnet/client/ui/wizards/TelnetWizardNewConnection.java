/*
 * Extends the connection dialog so the wizard page learns which login account the user just
 * created. The constructor records the names of all accounts that exist. clickDone compares the
 * current accounts with that list, asks the parent page to reload its list with the new name, and
 * closes the dialog. setParent must be called before clickDone.
 */
package com.fenrenix.telnet.client.ui.wizards;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.telnet.accounts.preferencepages.ClientConnectionUI;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

public class TelnetWizardNewConnection extends ClientConnectionUI {
	/**
	 * Account names as they were when the dialog was built.
	 */
	String[] oldList;

	TelnetWizardPage1 parentwiz = null;

	/**
	 * Holds the first name not in oldList; it stays empty if no such name is found.
	 */
	String newloginaccount = "";

	public TelnetWizardNewConnection(int thismode) {
		super(thismode);
		LoginAccount[] loginaccts = LoginAccount.getLoginAccounts();
		oldList = new String[loginaccts.length];
		for (int i = 0; i < loginaccts.length; i++) {
			oldList[i] = loginaccts[i].getName();
		}
		OS2200CorePlugin.logger.debug("");
	}

	public void setParent(TelnetWizardPage1 parent) {
		this.parentwiz = parent;
	}

	public void clickDone() {
		OS2200CorePlugin.logger.debug("");

		LoginAccount[] loginaccts = LoginAccount.getLoginAccounts();

		// discover the newcomer
		for (int i = 0; i < loginaccts.length; i++) {
			boolean found = false;
			for (int j = 0; j < oldList.length; j++) {
				if (loginaccts[i].getName().equals(oldList[j])) {
					found = true;
					break;
				}
			}
			if (!found) {
				newloginaccount = loginaccts[i].getName();
				break;
			}
		}

		try {
			// The page is reloaded only when the account count has changed; if accounts were only
			// removed, it is reloaded with an empty name.
			if (loginaccts.length != oldList.length) {
				parentwiz.populateLoginAccountList(newloginaccount);
			}
		} catch (Exception e) {
			OS2200CorePlugin.logger.error(Messages.getString("FenrenixInternal") //$NON-NLS-1$
			);
			OS2200CorePlugin.logger
					.debug("caller didn't do setparent!"); //$NON-NLS-1$
		}

		if (this.shell != null) {
			this.shell.close();
			this.shell.dispose();
		}

	}

	/**
	 * Returns an empty string when clickDone found no new account.
	 */
	public String getNewloginaccount() {
		return newloginaccount;
	}

}
