/*
 * Builds a two-tab editor for one host account, with a telnet tab and a CIFS tab, each a
 * HostPropertyTab form, and turns the edited fields into a new or updated HostAccount.
 * createHostAccount must run first: it creates both tabs, adds listeners that mirror telnet edits
 * into the CIFS tab, fills the fields from myHostAccount when one is given, and registers
 * tabListener. On a tab switch, tabListener copies passwords across when both tabs name the same
 * host and user, and sets passModified. performOk then validates both tabs and writes the result
 * through HostAccount, while the update methods refill or lock the tabs for another account.
 */
package com.fenrenix.telnet.accounts.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class HostAccountPropertyPage {

		private Display display;
		private Shell shell;
		public TabFolder hostaccountsTab;
		/**
		 * Index of the telnet tab, read from the item count right after that tab is added, so 0
		 * here; the CIFS index is taken the same way and is 1. performOk and tabListener compare
		 * the folder's selection against these.
		 */
		public int telnetTabIndex;
		private HostPropertyTab telnetHost;
		private int cifsTabIndex;
		private HostPropertyTab cifsHost;
		
		/**
		 * Account being edited; null makes performOk create a new one. createHostAccount,
		 * setMyHostAccount, updateTelnetTab and updateCifsTab all replace it.
		 */
		private HostAccount myHostAccount = null;
		private Composite composite;
		
		private TelnetLoginPage telnetLogin;

		/**
		 * Its single entry is what getHostAccountName returns when no name can be taken from its
		 * input.
		 */
		static final String[] Blank = {""};
		/**
		 * Set by tabListener once passwords were copied between tabs; while true, telnet password
		 * and retype edits are no longer mirrored into the CIFS tab, and only setPassModified sets
		 * it back.
		 */
		private boolean passModified;
		
		
		public HostAccountPropertyPage(){
			
		}
		
		/**
		 * The listeners and performOk call telnetLogin to clear its message, toggle its test
		 * button and read the connection name and protocol, so they need this constructor rather
		 * than the empty one.
		 */
		public  HostAccountPropertyPage(TelnetLoginPage loginPage) {
			telnetLogin = loginPage;
			
		}
				

		/**
		 * Gives parent a two-column grid holding the tab folder, creates the telnet tab (with the
		 * OS 2200/Unix radio group) and then the CIFS tab, and must run before any method that
		 * reads telnetHost or cifsHost.
		 */
		public void createHostAccount(HostAccount hostAccount,Combo hostCombo, Combo connectCombo, Composite parent) {
			myHostAccount = hostAccount;
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;			
			parent.setLayout(gridLayout);
			
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.fenrenix.telnet.client.hostaccount_context");
			
			hostaccountsTab = new TabFolder( parent, SWT.NONE);
			hostaccountsTab.setLayoutData(new GridData(
					SWT.FILL, SWT.FILL, true, false));
			
			TabItem item = new TabItem(hostaccountsTab, SWT.NONE);
			telnetTabIndex = hostaccountsTab.getItemCount()-1;
            item.setText(Messages.getString("HAccount.TelnetTab"));
			telnetHost = new HostPropertyTab(item);
			
			//-----------------------------------
			// Add a radio button for the protocol portion of the dialog box.
			// the telnetHost variable is used to access the host name, userid, userpassword and retype 
			// password field in the top of the dialog box.
			telnetHost.addUnixToggle();
			//-----------------------------------
			
			TabItem cifsitem = new TabItem(hostaccountsTab, SWT.NONE);
			cifsTabIndex = hostaccountsTab.getItemCount()-1;
            cifsitem.setText(Messages.getString("HAccount.CifsTab"));
			cifsHost = new HostPropertyTab(cifsitem);
			
			// While passModified is false, each telnet password edit is copied to the CIFS
			// password, so a user who never opens the CIFS tab gets the same password on both.
			telnetHost.getPasswordTextBox().addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					telnetLogin.setDisplayMessage("");
					if(!isPassModified()) {
						cifsHost.getPasswordTextBox().setText(telnetHost.getPasswordTextBox().getText());
					}
				}
			});
			
			// The host name is mirrored on every edit, regardless of passModified.
			telnetHost.getHostNameTextBox().addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					telnetLogin.setDisplayMessage("");
					cifsHost.getHostNameTextBox().setText(telnetHost.getHostNameTextBox().getText());
				}
			});

			telnetHost.getRetypeTextBox().addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent event) {
					telnetLogin.setDisplayMessage("");
					if(!isPassModified()) {
						cifsHost.getRetypeTextBox().setText(telnetHost.getRetypeTextBox().getText());
					}
				}
				
			});
			
			// Setting the CIFS user id fires that tab's own user id listener, which empties the
			// CIFS password and retype fields.
			telnetHost.getUserIdTextBox().addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent event) {
					cifsHost.getUserIdTextBox().setText(telnetHost.getUserIdTextBox().getText());
					telnetLogin.setDisplayMessage("");
				}
				
			});
			
			// Only user clicks are mirrored: SWT does not send selection events for setSelection,
			// so filling the checkbox from an account below does not reach the CIFS tab.
			telnetHost.getSaveTextBox().addSelectionListener(new SelectionListener() {
			
				public void widgetSelected(SelectionEvent event) {
					cifsHost.getSaveTextBox().setSelection(telnetHost.getSaveTextBox().getSelection());
				}
				public void widgetDefaultSelected(SelectionEvent event) {}
				
			});
			
			// Telnet fields are set user id, then password, then retype, because HostPropertyTab
			// clears both password fields when the user id changes and the retype field when the
			// password changes. These setText calls also fire the mirroring listeners above, so
			// the CIFS fields are written afterwards to replace the mirrored values with the
			// stored CIFS ones.
			if(myHostAccount != null) {
				telnetHost.getHostNameTextBox().setEnabled(false);
				telnetHost.getHostNameTextBox().setText(myHostAccount.getHostId());
				
				telnetHost.getUserIdTextBox().setText(myHostAccount.getUserId());
				telnetHost.getUserIdTextBox().setEnabled(false);
				
				telnetHost.getPasswordTextBox().setText(myHostAccount.getPassword());
				telnetHost.getRetypeTextBox().setText(myHostAccount.getPassword());
				telnetHost.getSaveTextBox().setSelection(myHostAccount.getSavePw());
			
				boolean bOS2200 = myHostAccount.getOS2200();
				if( bOS2200)
					telnetHost.getOs2200Button().setSelection(true);
				else 
					telnetHost.getUnixButton().setSelection(true);
				
				cifsHost.getHostNameTextBox().setText(myHostAccount.getCifsHostId());
				
				cifsHost.getUserIdTextBox().setText(myHostAccount.getCifsUserId());
				cifsHost.getUserIdTextBox().setEnabled(false);
				
				cifsHost.getPasswordTextBox().setText(myHostAccount.getCifsPassword());
				cifsHost.getRetypeTextBox().setText(myHostAccount.getCifsPassword());
				cifsHost.getSaveTextBox().setSelection(myHostAccount.getCifsSavePw());	
				
			} else {
				telnetHost.getHostNameTextBox().setEnabled(true);
				telnetHost.getOs2200Button().setSelection(true);
				telnetHost.getUserIdTextBox().setEnabled(true);
			}
			
			
			Dialog.applyDialogFont(parent);
			
			// tabListener runs on each tab switch from here on.
			hostaccountsTab.addListener(SWT.Selection, tabListener);
		}	

		/**
		 * Copies host name and user id; if src's user id is locked, dest's is locked too while its
		 * password, retype and save controls are enabled. Passwords are copied only after the user
		 * id, since setting dest's user id clears dest's password fields through its listener.
		 */
		public void copyInfoToNewTab(HostPropertyTab src, HostPropertyTab dest) {
			dest.getHostNameTextBox().setText(src.getHostNameTextBox().getText());
			
			dest.getUserIdTextBox().setText(src.getUserIdTextBox().getText());
			if(!src.getUserIdTextBox().isEnabled()) {
				dest.getUserIdTextBox().setEnabled(false);
				dest.getPasswordTextBox().setEnabled(true);
				dest.getRetypeTextBox().setEnabled(true);
				dest.getSaveTextBox().setEnabled(true);
			}
			if(dest.getUserIdTextBox().getText().equals(src.getUserIdTextBox().getText())) { 
			dest.getPasswordTextBox().setText(src.getPasswordTextBox().getText());
			dest.getRetypeTextBox().setText(src.getRetypeTextBox().getText());
			dest.getSaveTextBox().setSelection(src.getSaveTextBox().getSelection());
			}
		}
		
		/**
		 * Validates the telnet and CIFS tabs and creates or updates
		 * the host account.
		 */
		public boolean performOk() {
			// Each refusal (mismatch, incomplete tabs, a failed Add or setUserId, a declined
			// confirmation) returns false and keeps the dialog open. Once the checks pass it
			// returns true, also when an existing account resolves to a different parent account
			// and only its host id was changed.
			boolean rc = false;
			
			// For an existing account the host id is written before any check, so it changes even
			// if validation then fails.
			if(myHostAccount != null)
				myHostAccount.setHostId(replaceAddr(telnetHost.getHostNameTextBox().getText()));
			
			// A password/retype mismatch on either tab shows an error, empties both fields of that
			// tab and selects it so the user can retype.
			if(!telnetHost.getPasswordTextBox().getText().equals(telnetHost.getRetypeTextBox().getText())) {
				MessageDialog.openError(shell, Messages.getString("HAccount.1"),
						Messages.getString("HAccount.13a"));
				telnetHost.getPasswordTextBox().setText("");
				telnetHost.getRetypeTextBox().setText("");
				hostaccountsTab.setSelection(telnetTabIndex);
				return rc;
			} 
			if(!cifsHost.getPasswordTextBox().getText().equals(cifsHost.getRetypeTextBox().getText())) {
				MessageDialog.openError(shell, Messages.getString("HAccount.1"),
						Messages.getString("HAccount.13b"));
				cifsHost.getPasswordTextBox().setText("");
				cifsHost.getRetypeTextBox().setText("");
				hostaccountsTab.setSelection(cifsTabIndex);
				return rc;
			}
            else if (telnetHost.getHostNameTextBox().getText().trim().length()>0 && telnetHost.getUserIdTextBox().getText().trim().length()>0 && telnetHost.getPasswordTextBox().getText().trim().length()>0 ||
            	cifsHost.getHostNameTextBox().getText().trim().length()>0 && cifsHost.getUserIdTextBox().getText().trim().length()>0 && cifsHost.getPasswordTextBox().getText().trim().length()>0	 ){										
				// Reached only when at least one tab has a non-blank host, user id and password
				// after trimming; since && binds tighter than ||, a complete telnet tab with an
				// empty CIFS tab passes. Without an account being edited, a new HostAccount is
				// built from both tabs, host names going through replaceAddr.
				if (myHostAccount == null)  {
					HostAccount hostAccount = new HostAccount();
					hostAccount.setHostId(replaceAddr(telnetHost.getHostNameTextBox().getText()));
					hostAccount.setUserId(telnetHost.getUserIdTextBox().getText());
					hostAccount.setPassword(telnetHost.getPasswordTextBox().getText());
					hostAccount.setSavePw(telnetHost.getSaveTextBox().getSelection());
					hostAccount.setOS2200(telnetHost.getOs2200Button().getSelection());
					hostAccount.setConnectionName(telnetLogin.getLoginname().getText());
					
					hostAccount.setCifsHostId(replaceAddr(cifsHost.getHostNameTextBox().getText()));
					hostAccount.setCifsUserId(cifsHost.getUserIdTextBox().getText());
					hostAccount.setCifsPassword(cifsHost.getPasswordTextBox().getText());
					hostAccount.setCifsSavePw(cifsHost.getSaveTextBox().getSelection());
					
					// Add returns an empty string on success, otherwise an error text that is
					// shown while the dialog stays open.
					String message = HostAccount.Add(hostAccount);
					if (message.length() > 0) {
						MessageDialog.openError(shell, Messages.getString("HAccount.1"), message);
						return rc;
					}
				} else {	
					// Ensure that we are using the correct (old/new) protocols.
					// If we have a new account then the protocol will be one set in the 
					// login ui. 
					HostAccount.protocol = telnetLogin.getProtocol();
					// Now get the new parent/host account.
					HostAccount pHostAcct = HostAccount.getHostAccount(myHostAccount);
					// If there is no parent account or if the new parent account matches
					// the old parent account then proceed with update user id...
					if((pHostAcct==null) || (pHostAcct==myHostAccount)) {
						// If the user id changed (ignoring case) and login accounts hang off this
						// account, the user must confirm; No returns false before anything else is
						// written.
						if (!telnetHost.getUserIdTextBox().getText().equalsIgnoreCase(myHostAccount.getUserId())) {
						   if (myHostAccount.getLoginAccounts().length > 0) {
							   if (!openConfirm(shell,Messages.getString("HAccount.1"), Messages.getString("HAccount.19")))
								   return rc;
							}
						} 
						// setUserId also reports failure as a non-empty text, and the remaining
						// fields are written only after it succeeds.
						String message = myHostAccount.setUserId(telnetHost.getUserIdTextBox().getText());
						if (message.length() > 0) {
							MessageDialog.openError(shell, Messages.getString("HAccount.1"), message);
							return rc;
						}
						myHostAccount.setPassword(telnetHost.getPasswordTextBox().getText());
						myHostAccount.setSavePw(telnetHost.getSaveTextBox().getSelection());
						myHostAccount.setOS2200(telnetHost.getOs2200Button().getSelection());
						myHostAccount.setCifsHostId(replaceAddr(cifsHost.getHostNameTextBox().getText()));
						myHostAccount.setCifsUserId(cifsHost.getUserIdTextBox().getText());
						myHostAccount.setCifsPassword(cifsHost.getPasswordTextBox().getText());
						myHostAccount.setCifsSavePw(cifsHost.getSaveTextBox().getSelection());
						// Puts the account back into the static _hostaccounts list when it is not
						// there.
						if ( !HostAccount._hostaccounts.contains(myHostAccount)) {
							// Add host account back to the hostaccount list
							HostAccount._hostaccounts.add(myHostAccount);
						}
					}
				}
	             rc=true;
            } else {
            	// Neither tab is complete, so the HAccount.14 error is shown and false returned.
            	MessageDialog.openError(shell, Messages.getString("HAccount.1"), Messages.getString("HAccount.14"));
            }

			
			return rc;
		}
		public String replaceAddr(String addr){
			if(addr.contains(":")){			
				   return addr.replace(":", "-").concat(".ipv6-literal.net");	
			}
		return addr;
		}
		/**
		 * Calls HostAccount.getHostAccounts() and then puts the HAccount.28 text into hostName.
		 */
		public void updateHostAccounts(Text hostName) {
			HostAccount.getHostAccounts();			
				hostName.setText(Messages.getString("HAccount.28"));
		}
		
		/**
		 * The combo is emptied, then gets the name of each login account whose host account
		 * matches the first token (host) and third token (user id) of the userIDs text. For
		 * example, "alpha x bob" matches host "alpha" and user "bob". Each match also becomes the
		 * combo text, so the last match is the one shown.
		 */
		public void updateConnections(Combo userIDs, Combo connections) {
			String[] connectionNames;
			connectionNames = new String[] {" "};	
			connections.removeAll();
			connections.setItems(connectionNames);
			LoginAccount[] loginAccounts = LoginAccount.getLoginAccounts();
			connections.removeAll();
			
			if (loginAccounts.length != 0) {
				for (int i = 0; i < loginAccounts.length; i++) {
					HostAccount hostAccount = loginAccounts[i].getHostAccount();
					// getHostUserID gives null for text with fewer than three tokens, which makes
					// this comparison false.
					if  ( hostAccount.getHostId().equals(getHostAccountName(userIDs.getText())) && 
							hostAccount.getUserId().equals(getHostUserID(userIDs.getText()))) {
						connections.add(loginAccounts[i].getName());
						connections.setText(loginAccounts[i].getName());					
					}																			
		       }
			}
		}
		
		/**
		 * Returns the first whitespace-separated token, or Blank[0] for null or blank input; the
		 * trim check guarantees a token, so the catch can only log.
		 */
		public static String getHostAccountName(String retString) {
			String results =  Blank[0];
			if (retString != null) {
				if (retString.trim().length() > 0) {
					StringTokenizer tokens = new StringTokenizer(retString);
					try {
						results =  tokens.nextToken();
					} catch (NoSuchElementException e) {
						OS2200CorePlugin.logger.error(Messages.getString("Logging.4"));
					}
				}
			}
			return results;
		}
	   
	    /**
	     * Returns the third whitespace-separated token, e.g. "bob" from "alpha x bob". Fewer than
	     * three tokens give null, four or more throw ArrayIndexOutOfBoundsException because
	     * strgOut has three slots, and null input throws from the StringTokenizer constructor.
	     */
	    public static String getHostUserID(String retString) {
	    	int i=0;
	    	String[] strgOut = new String[3];
	    	StringTokenizer tokens = new StringTokenizer(retString);
	    	while (tokens.hasMoreTokens()) {
	    		strgOut[i] = tokens.nextToken();
	    		i++;
	    	}
	    	return strgOut[2];
	    }
	    
		/**
		 * Yes/No warning dialog with Yes as the default button; the result is true only when Yes,
		 * index 0, is chosen.
		 */
		private boolean openConfirm( Shell parent, String title, String message ) {
			MessageDialog dialog =
				new MessageDialog(
					parent,
					title,
					null,
					message,
					MessageDialog.WARNING,
					new String[] {
						IDialogConstants.YES_LABEL,
						IDialogConstants.NO_LABEL},
					0);
			return dialog.open() == 0;
		}
	    /**
	     * Switching to the telnet tab shows the login page's test button; switching to CIFS hides
	     * it and clears the message. In both directions, when host name and user id are equal on
	     * both tabs, password and retype of the tab being left are copied into the tab being
	     * shown, and passModified is set so later telnet password edits stop overwriting CIFS
	     * ones.
	     */
	    public Listener tabListener = new Listener() {
	    	
			public void handleEvent (Event evt) {				
				if( hostaccountsTab.getSelectionIndex() == telnetTabIndex) {
					// from cifs to telnet
					HostPropertyTab dest = telnetHost;
					HostPropertyTab src = cifsHost;
					telnetLogin.testButtonVisible(true);
					if(cifsHost.getHostNameTextBox().getText().equals(telnetHost.getHostNameTextBox().getText()) && 
					   cifsHost.getUserIdTextBox().getText().equals(telnetHost.getUserIdTextBox().getText())) {
						telnetHost.getPasswordTextBox().setText(cifsHost.getPasswordTextBox().getText());
						telnetHost.getRetypeTextBox().setText(cifsHost.getRetypeTextBox().getText());
						setPassModified(true);
					}
				} else {
					// from telnet to cifs
					HostPropertyTab dest = cifsHost;
					HostPropertyTab src = telnetHost;
					telnetLogin.testButtonVisible(false);
					telnetLogin.setDisplayMessage("");
					if(telnetHost.getHostNameTextBox().getText().equals(cifsHost.getHostNameTextBox().getText()) && 
					   telnetHost.getUserIdTextBox().getText().equals(cifsHost.getUserIdTextBox().getText())) {
						cifsHost.getPasswordTextBox().setText(telnetHost.getPasswordTextBox().getText());
						cifsHost.getRetypeTextBox().setText(telnetHost.getRetypeTextBox().getText());
						setPassModified(true);
					}
				}							
			}
	    	
	    };

		/**
		 * Replaces the account performOk updates; passing null makes the next performOk create a
		 * new account.
		 */
		public void setMyHostAccount(HostAccount hostAccount) {
			myHostAccount = hostAccount;
		}
		
		public HostPropertyTab getTelnetPropertyTab() {
			return telnetHost;
		}
		
		public HostPropertyTab getCifsPropertyTab() {
			return cifsHost;
		}

		/**
		 * Empties and re-enables user id, password, retype and save controls on both tabs; host
		 * names and the protocol radio selection keep their values.
		 */
		public void resetToInitialState() {
			telnetHost.getUserIdTextBox().setText("");
			telnetHost.getPasswordTextBox().setText("");
			telnetHost.getRetypeTextBox().setText("");
			telnetHost.getSaveTextBox().setSelection(false);
				
			telnetHost.getUserIdTextBox().setEnabled(true);
			telnetHost.getPasswordTextBox().setEnabled(true);
			telnetHost.getRetypeTextBox().setEnabled(true);
			telnetHost.getSaveTextBox().setEnabled(true);
			telnetHost.getOs2200Button().setEnabled(true);
			telnetHost.getUnixButton().setEnabled(true);

			
			cifsHost.getUserIdTextBox().setText("");
			cifsHost.getPasswordTextBox().setText("");
			cifsHost.getRetypeTextBox().setText("");
			cifsHost.getSaveTextBox().setSelection(false);
				
			cifsHost.getUserIdTextBox().setEnabled(true);
			cifsHost.getPasswordTextBox().setEnabled(true);
			cifsHost.getRetypeTextBox().setEnabled(true);
			cifsHost.getSaveTextBox().setEnabled(true);
		}

		/**
		 * Fills the telnet tab from hostAccount in user id, password, retype order, since
		 * listeners clear later fields when earlier ones change. It then enables or locks those
		 * controls by enabled and makes hostAccount the account performOk updates; the host name
		 * is left untouched.
		 */
		public void updateTelnetTab(HostAccount hostAccount, boolean enabled) {
			
				telnetHost.getUserIdTextBox().setText(hostAccount.getUserId());
				telnetHost.getPasswordTextBox().setText(hostAccount.getPassword());
				telnetHost.getRetypeTextBox().setText(hostAccount.getPassword());
				telnetHost.getSaveTextBox().setSelection(hostAccount.getSavePw());
			
				telnetHost.getUserIdTextBox().setEnabled(enabled);
				telnetHost.getPasswordTextBox().setEnabled(enabled);
				telnetHost.getRetypeTextBox().setEnabled(enabled);
				telnetHost.getSaveTextBox().setEnabled(enabled);

				if( hostAccount.getOS2200() ) {
					telnetHost.getOs2200Button().setSelection(enabled);
					telnetHost.getUnixButton().setSelection(!enabled);
					telnetHost.getOs2200Button().setEnabled(enabled);
					telnetHost.getUnixButton().setEnabled(enabled);
				} else {
					telnetHost.getUnixButton().setSelection(enabled);
					telnetHost.getOs2200Button().setSelection(!enabled);
					telnetHost.getUnixButton().setEnabled(enabled);
					telnetHost.getOs2200Button().setEnabled(enabled);
				}
				myHostAccount = hostAccount;
		}
		
		/**
		 * Same as updateTelnetTab for the CIFS fields, again user id before passwords; the CIFS
		 * tab has no protocol radios and its host name is not changed.
		 */
		public void updateCifsTab(HostAccount hostAccount, boolean enabled) {
			
			// set fields of cifstab
			cifsHost.getUserIdTextBox().setText(hostAccount.getCifsUserId());
			cifsHost.getPasswordTextBox().setText(hostAccount.getCifsPassword());
			cifsHost.getRetypeTextBox().setText(hostAccount.getCifsPassword());
			cifsHost.getSaveTextBox().setSelection(hostAccount.getCifsSavePw());
			
			cifsHost.getUserIdTextBox().setEnabled(enabled);
			cifsHost.getPasswordTextBox().setEnabled(enabled);
			cifsHost.getRetypeTextBox().setEnabled(enabled);
			cifsHost.getSaveTextBox().setEnabled(enabled);
			myHostAccount = hostAccount;
		}

		public HostPropertyTab getTelnetHost(){
			return telnetHost;
		}

		public boolean isPassModified() {
			return passModified;
		}

		public void setPassModified(boolean passModified) {
			this.passModified = passModified;
		}

		
}
