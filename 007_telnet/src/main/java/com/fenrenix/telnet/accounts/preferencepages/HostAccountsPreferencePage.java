package com.fenrenix.telnet.accounts.preferencepages;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.telnet.accounts.preferences.HostAccountPropertyPage;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 *** Purpose : This class is used to access the preferences of Telnet2200
 *** - Setting the Host Accounts and Host Login Accounts
 */
public class HostAccountsPreferencePage
extends FieldEditorPreferencePage
implements IWorkbenchPreferencePage {

    /**
     * Static, so the listeners and the update methods all work on the combos of the most recently
     * built page.
     */
    public static Combo hostsCombo;
    public static Combo connectionsCombo;

    static Display display;
    static Shell shell;
    /**
     * Holds one empty string.
     */
    static final String[] Blank = {""}; //$NON-NLS-1$
    Font font;

    //Preference id start
    public final static String P_COMBO = "comboPreference"; //$NON-NLS-1$
    public final static String P_BUTTON = "buttonPreference"; //$NON-NLS-1$
    public final static String P_COMPOSITE = "compositePreference"; //$NON-NLS-1$
    //Preference ids end

    /**
     * Constructor of the HostAccountsPreferencePage class
     */
    public HostAccountsPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
    }
    /**
     * This method allows you to create the attribute editors
     * In this case Combo Boxes where host accounts are displayed, EditAttribute Composite Buttons
     * such as Create, Edit and Remove.
     */
    @Override
    public void createFieldEditors() {

        //Drop-Down Combo Box with a Label
        display=Display.getCurrent();
        shell=getShell();

        // Only the combo control is used below; the single empty entry keeps the editor's item
        // array non-empty, and the real items come from updateHostAccounts.
        ComboFieldEditor hostAccount = new ComboFieldEditor(
            P_COMBO,
            Messages.getString("HAccount.15"), //$NON-NLS-1$
            new String[][] { {"",""} }, //$NON-NLS-1$ //$NON-NLS-2$
            getFieldEditorParent());

        // The layout data changed below is the GridData that the field editor set on the combo.
        hostsCombo=hostAccount.getComboBoxControl(
            getFieldEditorParent()
        );
        font = hostsCombo.getFont();
        GridData gd=(GridData)hostsCombo.getLayoutData();
        {
        	gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_CENTER;
        	gd.horizontalSpan = 2;
        	gd.grabExcessHorizontalSpace = true; // Setup resizable field
        	gd.widthHint = 300;
        }
        addField( hostAccount );

        //load the combo box arrays
        updateHostAccounts();

        // Rebuilds the login-account combo whenever a different host account is picked, listing
        // only logins whose host id and user id both match the selected entry.
        hostsCombo.addSelectionListener( new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
                int ii = hostsCombo.getSelectionIndex();
                // getSelectionIndex returns -1 when nothing is selected, and getItem(-1) throws,
                // so this relies on a selection event always carrying a chosen item.
                hostsCombo.setText( hostsCombo.getItem(ii) );

                // If a host account changes update the host login accounts
                LoginAccount [] hlas = LoginAccount.getLoginAccounts();
                connectionsCombo.removeAll();
                // The login combo stays empty when there are no login accounts.
                if ( hlas.length == 0 ) { return; }
                for (int i = 0; i < hlas.length; i++) {
                    // The selected entry has the form "hostId \ userId", and both parts must match
                    // the login's host account.
                    if( ( hlas[i].getHostAccount().getHostId().equals(
                    	HostAccountPropertyPage.getHostAccountName(
                    		hostsCombo.getText()))) & 
                        ( hlas[i].getHostAccount().getUserId().equals(
                        	HostAccountPropertyPage.getHostUserID(
                        		hostsCombo.getText())))) { 
                        connectionsCombo.add( hlas[i].getName() );
                        // Leaves the text on the last matching login, so its name is what Edit and
                        // Remove act on.
                        connectionsCombo.setText( hlas[i].getName());
                    }
                }
            }
        });


        //Composite containing buttons: Host Account create, edit, remove for managing Host Accounts
        CompositeFieldEditor hostAccountButtons = aCompositeField(SWT.CENTER);
        // Same composite getCompositeControl built in the constructor; its GridData is edited in
        // place below.
        Composite hostAccountButtonComp = hostAccountButtons.getComposite(getFieldEditorParent());

        gd=(GridData)hostAccountButtonComp.getLayoutData();
        {
        	gd.horizontalAlignment = SWT.CENTER;
        	gd.horizontalSpan = 2;
        }
        hostAccountButtonComp.setLayoutData(gd);

        // Create Selection Listeners for HostAccount Action Buttons
        Button host_Add =
        	hostAccountButtons.getaButton(getFieldEditorParent(),Messages.getString("Account.1"));//$NON-NLS-1$
        // A null host account opens the property page to create a new one.
        host_Add.addSelectionListener( new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
                connectionDialog().addConnection();
            }
        });
        Button host_Edit =
        	hostAccountButtons.getaButton(getFieldEditorParent(),Messages.getString("Account.2"));//$NON-NLS-1$
        host_Edit.addSelectionListener( new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
                // Edit needs a selected host account, so a blank entry shows an error instead.
                if( hostsCombo.getText().trim().length() < 1 ) { // If empty string
                    MessageDialog.openError(
                    	shell,
                    	Messages.getString("HAccount.1"), //$NON-NLS-1$
                    	Messages.getString("HAccount.3")); //$NON-NLS-1$
                    return;
                }
                connectionDialog().editConnection(
                	HostAccount.getHostAccount (
                		HostAccountPropertyPage.getHostAccountName(hostsCombo.getText()),
                		HostAccountPropertyPage.getHostUserID(hostsCombo.getText()),
                		connectionsCombo.getText()
                	),LoginAccount.getLoginAccount( connectionsCombo.getText() ));
            }
        });
        Button host_Remove =
        	hostAccountButtons.getaButton(getFieldEditorParent(),Messages.getString("Account.3"));//$NON-NLS-1$
        
        host_Remove.addSelectionListener(new SelectionAdapter() {

        	@Override
        	public void widgetSelected(SelectionEvent event) {
        		// The blank check runs before the confirm dialog, so an empty selection never asks
        		// for confirmation.
        		if (hostsCombo.getText().trim().length() > 0) {
        			if( !MessageDialog.openConfirm(
        					shell,
        					Messages.getString("HAccount.1"), //$NON-NLS-1$
        					Messages.getString("HAccount.4","") 
        			)) {
        				return;
        			} else {
        				if (hostsCombo.getText().trim().length() > 0) {
        					// Removal is keyed by host id and user id taken from the "hostId \
        					// userId" text, plus the current login name.
        					HostAccount.Remove(
        							HostAccountPropertyPage.getHostAccountName(
        									hostsCombo.getText()),
        									HostAccountPropertyPage.getHostUserID(
        											hostsCombo.getText()),
        											connectionsCombo.getText()
        					);

        					// Let us reset the combo box
        					hostsCombo.remove(hostsCombo.getText());
        					// The host combo is reloaded before the login combo, because the login
        					// list is filtered by the host text that updateHostAccounts sets.
        					updateHostAccounts();
        					updateHostLoginAccounts();
        				}
        			}
        		} else {
                MessageDialog.openError(
                	shell,
                	Messages.getString("HAccount.1"), //$NON-NLS-1$
                	Messages.getString("HAccount.5") //$NON-NLS-1$
                );
                return;
            }
        }
});


        //Drop-Down Combo Box with a Label
        ComboFieldEditor hostLoginAccounts = new ComboFieldEditor(
            P_COMBO,
            Messages.getString("LAccount.33"), //$NON-NLS-1$
            new String[][] { {"",""} }, //$NON-NLS-1$ //$NON-NLS-2$
            getFieldEditorParent());

        // Assigned only after the host listeners are attached, so those listeners must not fire
        // before this line runs.
        connectionsCombo=hostLoginAccounts.getComboBoxControl(
            getFieldEditorParent()
        );
        gd=(GridData)connectionsCombo.getLayoutData();
        {
        	gd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_CENTER;
        	gd.grabExcessHorizontalSpace = true; // Setup resizable field
        	gd.horizontalSpan = 2;
        	gd.widthHint = 300;
        }
        addField( hostLoginAccounts );

        //load the combo box arrays
        updateHostLoginAccounts();

        //Composite containing buttons: Login Host Account create, edit, remove for managing Host Login Accounts
        CompositeFieldEditor loginButtons = aCompositeField(SWT.CENTER);
        Composite loginButtonComp = loginButtons.getComposite(getFieldEditorParent());

        // Share the layout data of the host account buttons
        loginButtonComp.setLayoutData(hostAccountButtonComp.getLayoutData());
        // Only the login button composite goes through addField; the host account button composite
        // is never passed to it.
        addField(loginButtons);

        // Create Selection Listeners for LoginAccount Action Buttons
        Button log_Add =
        	loginButtons.getaButton(getFieldEditorParent(),Messages.getString("Account.1"));//create //$NON-NLS-1$
        log_Add.addSelectionListener( new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {

                // A new login account needs a host account to attach to, so a blank host entry is
                // rejected.
                if( hostsCombo.getText().trim().length() < 1 ) { // If empty string
                    MessageDialog.openError(shell, Messages.getString("HAccount.2"), Messages.getString("HAccount.3")); //$NON-NLS-1$ //$NON-NLS-2$
                    return;
                  }
                connectionDialog().addConnection();
            }
        });
        Button log_Edit =
        	loginButtons.getaButton(getFieldEditorParent(),Messages.getString("Account.2"));//edit //$NON-NLS-1$
        log_Edit.addSelectionListener( new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
                // Edit acts on the login currently shown, so it needs a non-blank login name.
                if( connectionsCombo.getText().trim().length() < 1 ) { // If empty string
                    MessageDialog.openError(
                            shell,
                            Messages.getString("HAccount.2"), //$NON-NLS-1$
                            Messages.getString("LAccount.2") //$NON-NLS-1$
                            );
                    return;
                }
                connectionDialog().editConnection(
                HostAccount.getHostAccount (
                    HostAccountPropertyPage.getHostAccountName(hostsCombo.getText()),
                    HostAccountPropertyPage.getHostUserID(hostsCombo.getText()),
                    connectionsCombo.getText()
                ),LoginAccount.getLoginAccount( connectionsCombo.getText() ));
            }
        });
        Button log_Remove =
        	loginButtons.getaButton(
        		getFieldEditorParent(),
        		Messages.getString("Account.3"));//remove //$NON-NLS-1$
        log_Remove.addSelectionListener( new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
                if( connectionsCombo.getText().trim().length() > 0 ) {
                    if(
                        !MessageDialog.openQuestion(
                                shell,
                                Messages.getString("HAccount.2"), //$NON-NLS-1$
                                Messages.getString("LAccount.30", connectionsCombo.getText()) //$NON-NLS-1$
                        ))
                        { return; }
                    // Removal is by login name alone; the text is cleared before the combo is
                    // reloaded.
                    LoginAccount.Remove(connectionsCombo.getText());
                    connectionsCombo.setText(""); //$NON-NLS-1$
                    updateHostLoginAccounts();
                } else {
                    MessageDialog.openError(
                            shell,
                            Messages.getString("HAccount.2"), //$NON-NLS-1$
                            Messages.getString("LAccount.3") //$NON-NLS-1$
                    );
                    return;
                }
            }
        });

        Label label = new Label(getFieldEditorParent(),SWT.WRAP);
        label.setSize(new Point(35,200));
        // The keystore path is the user's private path with "ec2200certs" appended directly, so
        // that path must end with a separator.
        String ks = HostAccount.PrivateUserPath() + "ec2200certs"; //$NON-NLS-1$
        label.setText("Certificate Store (keystore) path\n" + ks ); //$NON-NLS-1$
    }

	public void init(IWorkbench workbench) {
	}

	/**
	 * The connection (host account and login account) dialog of this page; when it is done, the
	 * combo boxes are re-loaded and the dialog closes.
	 */
	private ClientConnectionUI connectionDialog() {
		return new ClientConnectionUI(SWT.NONE) {
			public void clickDone() {
				updateHostAccounts();
				updateHostLoginAccounts();
				shell.dispose();
			}
		};
	}


	/**
	 * Update or re-load the host account combo box.
	 */
	private void updateHostAccounts() {

		// Remove the existing data, if any
		hostsCombo.removeAll();
		// Load the combo box
		HostAccount[] HAs = HostAccount.getHostAccounts();

		// Return if we have no data
		if (HAs.length == 0)
			return;

		// Add the data to the combo box
		for (int i = 0; i < HAs.length; i++)
			hostsCombo.add(HAs[i].getHostId() + " \\ " + HAs[i].getUserId());

		// Set the text value after loading all the items into the combo
		hostsCombo.setText(HAs[HAs.length - 1].getHostId() + " \\ " + HAs[HAs.length - 1].getUserId());
	}


	/**
	 * Update or re-load the host login account combo box. This method clears the contents of the combo
	 * box and re-loads with the current data. WARNING: The contents of the combo box
	 * must be saved prior to calling this method otherwise the data will be lost.
	 */
	private void updateHostLoginAccounts() {

		// Clear the combo box
		String str[] = {" "}; //$NON-NLS-1$
		// The combo is cleared twice, and it is always left empty before it is reloaded.
		connectionsCombo.removeAll();
		connectionsCombo.setItems(str);

		// Load the combo box with the required data
		LoginAccount[] HLAs = LoginAccount.getLoginAccounts();

		// Refresh the combo box to remove the clear string above ---
		connectionsCombo.removeAll();

		// Return if we have no data
		if (HLAs.length == 0) {return;}

		// Add the data to the combo box
		HostAccount ha;

		for (int i = 0; i < HLAs.length; i++) {

			ha = HLAs[i].getHostAccount();

			// Keeps only logins whose host account matches both parts of the host combo text; with
			// no match the login combo stays empty.
			if (ha.getHostId().equals(HostAccountPropertyPage.getHostAccountName(hostsCombo.getText()))
				&& ha.getUserId().equals(HostAccountPropertyPage.getHostUserID(hostsCombo.getText()))) {
				connectionsCombo.add(HLAs[i].getName());
				connectionsCombo.setText(HLAs[i].getName());
			}
		}
	}
	/**
	 * Creates a composite field editor with the Create, Edit and Remove buttons.
	 * The alignment argument is not used.
	 */
	public CompositeFieldEditor aCompositeField(int align) {

		// Each call creates a new editor whose composite is added to the field editor parent at
		// that point, so the call order sets where the buttons appear.
		CompositeFieldEditor compField = new CompositeFieldEditor(
				  P_COMPOSITE,
				  "Composite", //$NON-NLS-1$
				  getFieldEditorParent());
		return compField;
	}
	/**
	 * Creates the page control and attaches the help context to it.
	 */
	@Override
	public void createControl(Composite parent) {
		// getControl is set only after super.createControl returns, so the help context must be
		// attached afterwards.
		super.createControl(parent);
		PlatformUI
				.getWorkbench()
					.getHelpSystem()
						.setHelp(getControl(),"com.fenrenix.telnet.client.telnet2200_context");//$NON-NLS-1$
	}
}
