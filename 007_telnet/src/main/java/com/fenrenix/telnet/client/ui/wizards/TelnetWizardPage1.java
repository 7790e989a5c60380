/*
 * A wizard page that offers two ways to pick a telnet target: typing a host, port, character set
 * and SSL flag by hand, or choosing a saved login account from a sorted list. Every radio button,
 * keystroke, focus gain and list selection routes into dialogChanged with HOSTID or LOGINACCOUNT.
 * dialogChanged enables one group of widgets and greys the other, fills the read-only fields and
 * the hidden manual fields from the chosen account, and validates the input. It then reports the
 * outcome through updateStatus, which sets the error text and whether the page is complete. The
 * New, Edit and Delete buttons pass the page to TelnetWizardNewConnection and then recompute
 * button state. The getters read the widgets directly, so they depend on createControl having run.
 */
package com.fenrenix.telnet.client.ui.wizards;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.hostaccount.Property;
import com.fenrenix.telnet.lib.hostaccount.Protocol;
import com.fenrenix.telnet.listeners.TelnetEventSource;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class TelnetWizardPage1 extends WizardPage {
    /**
     * Mode value for dialogChanged that enables the manual host entry group.
     */
    static final int HOSTID = 0;

    /**
     * Mode value for dialogChanged that enables the saved login account group.
     */
    static final int LOGINACCOUNT = 1;

    /**
     * Holds the mode most recently passed to dialogChanged, 0 for manual entry or 1 for a saved
     * account, so other code can read which group the user ended with.
     */
    public int loginselection = 0;

    /**
     * Background for disabled inputs, copied from a label in createControl so that greyed text
     * fields blend with the page.
     */
    private Color disabled_color;

    /**
     * Background for active inputs, copied from a freshly created Text before any widget is
     * disabled.
     */
    private Color enabled_color;

    /**
     * Re-entry guard: dialogChanged sets it while it rewrites hostidText and portText, so the
     * modify events those writes fire return without switching mode or revalidating.
     */
    boolean internalchg = false;

    /**
     * Initial values applied by createControl only when initLoginAccount is empty.
     */
    public String inithost = ""; //$NON-NLS-1$

    public String initport = ""; //$NON-NLS-1$

    /**
     * When non-empty, the page opens in saved-account mode with the list item of exactly this name
     * selected.
     */
    public String initLoginAccount = ""; //$NON-NLS-1$

    /**
     * Only the exact string "true" ticks the SSL box at startup; any other value leaves it clear.
     */
    public String initSecureSSL = ""; //$NON-NLS-1$

    public String initcharCombo = ""; //$NON-NLS-1$

    private Text hostidText;

    private Text portText;

    private Combo charCombo;

    private Button checkSecure;

    /**
     * Static, so it is replaced each time createControl runs; it shows the message for an empty
     * account list.
     */
    private static Label warning;

    /**
     * Static and package-visible, so the button handlers reach it through the class name; it holds
     * the sorted account names, and its selection drives the Edit and Delete buttons.
     */
    static List loginaccountList;

    private ISelection selection;

    private Text userIDField;

    private Text hostNameField;

    private Button manualButton;

    private Button preconfigButton;

    private Button newConnectionButton;

    private Button editConnectionButton;

    private Button delConnectionButton;

    private Composite manual;

    private Composite PreConfig;

    private Label hid;

    private Label port;

    private Label loginNameLabel;

    private Label hid1;

    private Label uid;

    private Label charset;

    /**
     * The page itself, kept so the anonymous listeners can hand it to TelnetWizardNewConnection
     * and reach the owning wizard.
     */
    private TelnetWizardPage1 me;

    private Label lblSecure;

    /**
     * Modes passed to the TelnetWizardNewConnection constructor; the delete handler also uses NEW.
     */
    private static final int NEW = 10;

    private static final int EDIT = 20;

    /**
     * Constructor for TelnetWizardPage1.
     * @param selection
     */
    public TelnetWizardPage1(ISelection selection) {
        super("wizardPage"); //$NON-NLS-1$
        OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
        setTitle(Messages.getString("Wizard.1")); //$NON-NLS-1$
        setDescription(Messages.getString("Wizard.2")); //$NON-NLS-1$
        this.selection = selection;
        me = this;
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
        // The container stacks four sections: the radio row, the manual entry composite, the
        // saved-account composite and, last, the three push buttons.
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 5;
        container.setLayout(layout);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(container,
                "com.fenrenix.telnet.client.telnetwizard_context"); //$NON-NLS-1$

        Composite nonmanual = new Composite(container, SWT.NULL);
        GridLayout buttonlayout = new GridLayout();
        buttonlayout.numColumns = 2;
        buttonlayout.makeColumnsEqualWidth = true;
        nonmanual.setLayout(buttonlayout);
        nonmanual.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        ((GridData) nonmanual.getLayoutData()).horizontalSpan = 2;
        manualButton = new Button(nonmanual, SWT.RADIO);
        manualButton.setText(Messages.getString("Wizard.14")); //$NON-NLS-1$
        GridData racombine = new GridData();
        racombine.horizontalAlignment = GridData.CENTER;
        racombine.grabExcessHorizontalSpace = true;
        manualButton.setLayoutData(racombine);

        manualButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Switching to manual mode comes first so that the host field is enabled before it
                // is cleared and focused; clearing it fires the modify listener, which validates
                // the empty host again.
                dialogChanged(HOSTID);
                hostidText.setText(""); //$NON-NLS-1$
                hostidText.setFocus();
                charCombo.select(0);
            }
        });

        preconfigButton = new Button(nonmanual, SWT.RADIO);
        preconfigButton.setText(Messages.getString("Wizard.15")); //$NON-NLS-1$
        GridData racombine1 = new GridData();
        racombine1.horizontalAlignment = GridData.CENTER;
        racombine1.grabExcessHorizontalSpace = true;
        preconfigButton.setLayoutData(racombine1);

        preconfigButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                dialogChanged(LOGINACCOUNT);
            }
        });

        manual = new Composite(container, SWT.NULL);
        GridLayout manuallayout = new GridLayout();
        manuallayout.numColumns = 2;
        manuallayout.verticalSpacing = 2;
        manual.setLayout(manuallayout);
        GridData manualData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        manualData.grabExcessHorizontalSpace = true;
        manualData.grabExcessVerticalSpace = true;
        manualData.horizontalSpan = 2;
        manual.setLayoutData(manualData);

        hid = new Label(manual, SWT.NONE);
        hid.setText(Messages.getString("Wizard.7")); //$NON-NLS-1$

        hostidText = new Text(manual, SWT.BORDER | SWT.SINGLE);
        hostidText.setFocus();
        // Both colours are captured here, before dialogChanged has disabled anything, so they
        // reflect the default look.
        enabled_color = hostidText.getBackground();
        disabled_color = hid.getBackground();

        GridData hostidData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        hostidData.grabExcessHorizontalSpace = true;
        hostidData.grabExcessVerticalSpace = true;
        hostidText.setLayoutData(hostidData);

        // Each edit of the host re-runs validation and also claims manual mode.
        hostidText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged(HOSTID);
            }
        });

        hostidText.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                dialogChanged(HOSTID);
            }

            public void focusLost(FocusEvent e) {
            }
        });

        port = new Label(manual, SWT.NONE);
        port.setText(Messages.getString("Wizard.6")); //$NON-NLS-1$

        portText = new Text(manual, SWT.BORDER | SWT.SINGLE);

        GridData portData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        portData.grabExcessHorizontalSpace = true;
        portData.grabExcessVerticalSpace = true;
        portText.setLayoutData(portData);
        // The default is the standard telnet port 23, but createControl later overwrites it with
        // initport; an empty initport leaves the field empty, and the port-missing error appears
        // at once.
        portText.setText("23"); //$NON-NLS-1$

        charset = new Label(manual, SWT.NONE);
        charset.setText(Messages.getString("TelnetWizardPage1.15")); //$NON-NLS-1$

        charCombo = new Combo(manual, SWT.BORDER | SWT.READ_ONLY | SWT.CHECK);
        // Index 0 is the default character set, and it is restored whenever the manual radio is
        // chosen.
        charCombo.setItems(OS2200CharSetPlugin.ListCharSetsArray());
        charCombo.select(0);

        // Checkbox for SSL
        this.lblSecure = new Label(manual, SWT.NONE);
        lblSecure.setText(Messages.getString("TelnetWizardPage1_0")); //$NON-NLS-1$
        this.checkSecure = new Button(this.manual, SWT.CHECK);
        checkSecure.setSelection(false);

        // For Pre-Configure

        // Composite for Pre-Configured Hosts
        PreConfig = new Composite(container, SWT.NULL);
        GridLayout loginaccountlayout = new GridLayout();
        loginaccountlayout.numColumns = 2;
        loginaccountlayout.marginTop = 5;
        PreConfig.setLayout(loginaccountlayout);
        GridData loginaccountData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        loginaccountData.horizontalSpan = 2;
        loginaccountData.grabExcessHorizontalSpace = true;
        loginaccountData.grabExcessVerticalSpace = true;
        PreConfig.setLayoutData(loginaccountData);

        // Labels and text boxes for Pre-Configured Hosts
        loginNameLabel = new Label(PreConfig, SWT.NONE);
        loginNameLabel.setText(Messages.getString("Wizard.10")); //$NON-NLS-1$
        loginNameLabel.setFont(parent.getFont());
        // List of saved entries
        loginaccountList = new List(PreConfig, SWT.V_SCROLL
                | SWT.BORDER);
        GridData listgridData = new GridData(GridData.FILL_HORIZONTAL);
        listgridData.heightHint = 95;
        loginaccountList.setLayoutData(listgridData);

        loginaccountList.setFont(parent.getFont());

        hid1 = new Label(PreConfig, SWT.NONE);
        hid1.setText(Messages.getString("Wizard.7")); //$NON-NLS-1$
        // Read-only mirrors of the selected account's host id and user id, refilled by
        // dialogChanged.
        this.hostNameField = new Text(PreConfig, SWT.READ_ONLY);
        uid = new Label(PreConfig, SWT.NONE);
        uid.setText(Messages.getString("Wizard.8")); //$NON-NLS-1$
        this.userIDField = new Text(PreConfig, SWT.READ_ONLY);

        // Both plain and default selection switch to saved-account mode and refresh the mirrored
        // fields.
        loginaccountList.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                dialogChanged(LOGINACCOUNT);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                dialogChanged(LOGINACCOUNT);
            }
        });

        loginaccountList.addMouseListener(new MouseListener() {

            public void mouseUp(MouseEvent e) {
            }

            public void mouseDown(MouseEvent e) {
            }

            // A double click finishes the wizard directly: performFinish runs, and the shell is
            // then disposed whenever the wizard is a TelnetWizard with a shell, whatever
            // performFinish returned.
            public void mouseDoubleClick(MouseEvent e) {

                if ((me != null) && (me.getWizard() != null)) {
                    me.getWizard().performFinish();
                    if (me.getWizard() instanceof TelnetWizard) {
                        if (((TelnetWizard) me.getWizard()).getShell() != null)
                            ((TelnetWizard) me.getWizard()).getShell().dispose();
                    }
                }
            }
        });

        GridData textboxdata = new GridData(GridData.FILL_HORIZONTAL);
        hostNameField.setLayoutData(textboxdata);
        hostNameField.setFont(parent.getFont());
        userIDField.setLayoutData(textboxdata);
        userIDField.setFont(parent.getFont());

        warning = new Label(PreConfig, SWT.NONE);
        warning.setEnabled(false);
        warning.setBackground(disabled_color);
        GridData warningdata = new GridData(GridData.FILL_HORIZONTAL);
        warningdata.horizontalSpan = 2;
        warning.setLayoutData(warningdata);

        // The buttons go straight into the container, which is switched to three columns so that
        // the three push buttons can share a row.
        Composite buttons = container;
        buttons.setLayout(new GridLayout(3, false));

        GridData Buttongriddata = new GridData(GridData.HORIZONTAL_ALIGN_END);
        loginaccountData.horizontalSpan = 3;
        newConnectionButton = new Button(buttons, SWT.PUSH);
        newConnectionButton.setText(Messages.getString("TelnetWizardPage1_1")); //$NON-NLS-1$
        newConnectionButton.setLayoutData(Buttongriddata);
        newConnectionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // After the dialog returns, button state is recomputed from the number of list
                // items, not from the selection.
                TelnetWizardNewConnection connection = new TelnetWizardNewConnection(
                        NEW);
                connection.setParent(me);
                connection.addConnection();
                enableDisableUIComponents();
            }
        });
        editConnectionButton = new Button(buttons, SWT.PUSH);
        editConnectionButton.setText(Messages.getString("TelnetWizardPage1_2")); //$NON-NLS-1$
        editConnectionButton.setLayoutData(Buttongriddata);
        editConnectionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The selection is read first; with nothing selected, the handler returns before
                // any dialog opens.
                String[] selLoginAccount = TelnetWizardPage1.loginaccountList.getSelection();
                TelnetWizardNewConnection connection = new TelnetWizardNewConnection(
                        EDIT);
                connection.setParent(me);
                if (selLoginAccount.length <= 0)
                    return;
                LoginAccount selectedLoginAccount = LoginAccount
                        .getLoginAccount(selLoginAccount[0]);
                connection.editConnection(selectedLoginAccount.getHostAccount(),
                        selectedLoginAccount);
                enableDisableUIComponents();
            }
        });

        delConnectionButton = new Button(buttons, SWT.PUSH);
        delConnectionButton.setText(Messages.getString("TelnetWizardPage1_3")); //$NON-NLS-1$
        delConnectionButton.setLayoutData(Buttongriddata);
        delConnectionButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                LoginAccount la = null;
                String loginAccountName = null;
                // An index of -1 means nothing is selected, and the handler then does nothing; if
                // deleteConnection returns false, the handler also returns before any cleanup.
                int selectedIndex = TelnetWizardPage1.loginaccountList.getSelectionIndex();
                if (selectedIndex == -1)
                    return;
                loginAccountName = loginaccountList
                        .getItem(loginaccountList.getSelectionIndex());
                if (loginAccountName != null) {
                    la = LoginAccount.getLoginAccount(loginAccountName);
                    if (la != null) {
                        TelnetWizardNewConnection connection = new TelnetWizardNewConnection(
                                NEW);
                        connection.setParent(me);
                        if (!connection.deleteConnection(la
                                .getHostAccount()))
                            return;
                        enableDisableUIComponents();
                    }
                }
                // The CIFS disconnect and the event both use the account looked up before
                // deletion, so they still see its host account and name.
                OS2200FileInterface.disconnectCifs(la.getHostAccount(),"os2200"); //$NON-NLS-1$

                TelnetEventSource.getEventSource().handleEvent(la.getName());
                
                // If accounts remain, the first one is selected and the fields are refilled; an
                // emptied list clears the mirrors and disables Edit and Delete.
                if (loginaccountList.getItemCount() > 0) {
                    loginaccountList.setFocus();
                    loginaccountList.setSelection(0);
                    dialogChanged(LOGINACCOUNT);
                } else {
                    hostNameField.setText(""); //$NON-NLS-1$
                    userIDField.setText(""); //$NON-NLS-1$
                    editConnectionButton.setEnabled(false);
                    delConnectionButton.setEnabled(false);
                }

            }
        });

        // This must run after every widget exists, because it calls dialogChanged, which touches
        // all of them; the empty name leaves nothing selected.
        populateLoginAccountList(""); //$NON-NLS-1$

        setControl(container);

        // A non-empty initLoginAccount opens saved mode; if no item matches the name, nothing is
        // selected and dialogChanged shows the Wizard.2 error.
        if (!initLoginAccount.equals("")) { //$NON-NLS-1$
            manualButton.setSelection(false);
            preconfigButton.setSelection(true);
            loginaccountList.deselectAll();
            for (int i = 0; i < loginaccountList.getItemCount(); i++) {
                if (loginaccountList.getItem(i).equals(initLoginAccount)) {
                    loginaccountList.setSelection(i);
                    loginaccountList.showSelection();
                    break;
                }
            }
            dialogChanged(LOGINACCOUNT);
        } else {
            manualButton.setSelection(true);
            preconfigButton.setSelection(false);

            // Restores the manual values; with inithost "h" and initport "", dialogChanged(HOSTID)
            // shows the port-missing message.
            hostidText.setText(inithost);
            portText.setText(initport);
            charCombo.setText(initcharCombo);
            if (initSecureSSL.equals("true")) { //$NON-NLS-1$
                checkSecure.setSelection(true);
            } else {
                checkSecure.setSelection(false);
            }
            dialogChanged(HOSTID);
        }

        // The port listeners are attached only after initport has been written, so that write does
        // not trigger validation on its own.
        portText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                dialogChanged(HOSTID);
            }
        });

        portText.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                dialogChanged(HOSTID);
            }

            public void focusLost(FocusEvent e) {
            }
        });

        // Runs after the branch above and, when initLoginAccount is set, keeps the match found
        // earlier selected and in view.
        if (loginaccountList.getItemCount() > 0
                && !initLoginAccount.equals("")) { //$NON-NLS-1$
            loginaccountList.setFocus();
            loginaccountList.showSelection();
            dialogChanged(LOGINACCOUNT);
        } else {
            // In manual mode, or when no accounts exist, the mirrors are cleared and Edit and
            // Delete stay disabled.
            hostNameField.setText(""); //$NON-NLS-1$
            userIDField.setText(""); //$NON-NLS-1$
            editConnectionButton.setEnabled(false);
            delConnectionButton.setEnabled(false);
        }

        OS2200CorePlugin.logger.debug("Exit"); //$NON-NLS-1$
    }

    /**
     * Rebuilds the list from LoginAccount.getLoginAccounts(), sorts the names with Arrays.sort,
     * which uses plain String order so "A" comes before "b" but "B" comes after "A", and then
     * selects loginAccountName. For the names b, A and c, the list shows A, b, c, and asking for
     * "c" selects index 2.
     */
    public void populateLoginAccountList(String loginAccountName) {
        loginaccountList.removeAll();
        LoginAccount[] connections;

        connections = LoginAccount.getLoginAccounts();
        String[] temp = new String[connections.length];
        for (int i = 0; i < connections.length; i++) {
            temp[i] = connections[i].getName().toString();
        }
        Arrays.sort(temp);
        for (int i = 0; i < connections.length; i++) {
            loginaccountList.add(temp[i]);
            if (connections[i].getName().equals(loginAccountName))
                loginaccountList.setSelection(i);
        }

        ArrayList<String> tempArrayList = new ArrayList<String>(Arrays.asList(temp));
        // indexOf searches the sorted names, so the index matches the list order; a name that is
        // absent, such as the empty string, gives -1.
        int selectedIndex = tempArrayList.indexOf(loginAccountName);
        loginaccountList.setSelection(selectedIndex);

        Object selected = null;

        // Each rebuild puts the page into saved-account mode; createControl later calls
        // dialogChanged(HOSTID) to restore manual mode when no initial account is given.
        TelnetWizardPage1.this.dialogChanged(LOGINACCOUNT);
        // An empty list shows the no-accounts warning; otherwise the warning text is blanked.
        if (loginaccountList.getItemCount() == 0) {
            TelnetWizardPage1.warning.setVisible(true);
            TelnetWizardPage1.warning.setEnabled(true);
            TelnetWizardPage1.warning
                    .setText(Messages.getString("Wizard.16")); //$NON-NLS-1$
        } else {
            TelnetWizardPage1.warning.setText(""); //$NON-NLS-1$
        }
    }

    /**
     * Central handler: it records the mode, toggles both widget groups, copies the selected
     * account's settings into the manual fields, and validates. Its last step sets the page
     * status, so the final call in any sequence decides whether the page is complete.
     */
    private void dialogChanged(int control) {
        String hostidcontents = ""; //$NON-NLS-1$
        OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$

        // This runs even during re-entry, before the guard, so Edit and Delete always follow
        // whether a list item is selected.
        if (loginaccountList.getSelectionIndex() < 0) {
            editConnectionButton.setEnabled(false);
            delConnectionButton.setEnabled(false);
        } else {
            editConnectionButton.setEnabled(true);
            delConnectionButton.setEnabled(true);
        }

        boolean err = false;
        if (!internalchg) {
            internalchg = true;
            loginselection = control;
            // True means the manual group is active and the saved-account group is greyed; false
            // means the reverse.
            boolean enable = loginselection == HOSTID;

            // An exception thrown while toggling widgets is discarded, so validation below still
            // runs.
            try {

                manual.setEnabled(enable);
                hid.setEnabled(enable);
                hostidText.setEnabled(enable);
                if (enable) {
                    hostidText.setBackground(enabled_color);
                } else {
                    hostidText.setBackground(disabled_color);
                }

                port.setEnabled(enable);
                portText.setEnabled(enable);
                checkSecure.setEnabled(enable);
                lblSecure.setEnabled(enable);

                charset.setEnabled(enable);
                charCombo.setEnabled(enable);

                if (enable) {
                    portText.setBackground(enabled_color);
                } else {
                    portText.setBackground(disabled_color);
                }

                PreConfig.setEnabled(!enable);
                loginNameLabel.setEnabled(!enable);
                loginaccountList.setEnabled(!enable);
                if (enable) {
                    loginaccountList.setBackground(disabled_color);
                } else {
                    loginaccountList.setBackground(enabled_color);
                }
                hid1.setEnabled(!enable);
                hostNameField.setEnabled(!enable);
                uid.setEnabled(!enable);
                userIDField.setEnabled(!enable);
                newConnectionButton.setEnabled(!enable);
                // This overrides the selection-based state set above: in manual mode Edit and
                // Delete are always disabled.
                editConnectionButton.setEnabled(!enable);
                delConnectionButton.setEnabled(!enable);
                
                // The mirrors are cleared on every call; saved-account mode refills them from the
                // selection below.
                hostNameField.setText(""); //$NON-NLS-1$
                userIDField.setText(""); //$NON-NLS-1$
            } catch (Exception ee) {

            }

            // Manual checks run in order: port empty, port not an integer, host empty. Each
            // failure calls updateStatus, so the last message wins. With port "abc" and an empty
            // host, Wizard.17 is shown first and is then replaced by Wizard.2.
            if (loginselection == HOSTID) {
                if ((portText.getText()).length() == 0) {
                    updateStatus(Messages.getString("Wizard.5")); //$NON-NLS-1$
                    err = true;
                } else {

                    try {
                        // Only parsing is checked; no port range is enforced, so "70000" passes.
                        Integer.valueOf(portText.getText()).intValue();
                    } catch (Exception e) {
                        updateStatus(Messages.getString("Wizard.17")); //$NON-NLS-1$
                        err = true;
                    }

                }

                hostidcontents = hostidText.getText();

                if ((hostidcontents).length() == 0) {
                    updateStatus(Messages.getString("Wizard.2")); //$NON-NLS-1$
                    err = true;
                }
                warning.setText(""); //$NON-NLS-1$

            } else {
                // The host field is cleared and then refilled from the account. The guard keeps
                // its modify listener from flipping the mode back, and getHostid still returns the
                // account's host.
                hostidText.setText(""); //$NON-NLS-1$
                if (loginaccountList.getItemCount() == 0) {
                    warning.setVisible(true);
                    warning.setEnabled(true);
                    warning.setText(Messages.getString("Wizard.16")); //$NON-NLS-1$
                }
                String[] selLoginAccount = loginaccountList.getSelection();
                if (selLoginAccount.length > 0) {

                    hostNameField.setText(LoginAccount.getLoginAccount(
                            selLoginAccount[0])
                            .getHostAccount().getHostId());
                    userIDField.setText(LoginAccount.getLoginAccount(
                            selLoginAccount[0]).getHostAccount().getUserId());

                    hostidText.setText(LoginAccount.getLoginAccount(
                            selLoginAccount[0]).getHostAccount().getHostId());
                    Protocol[] proto = LoginAccount.getLoginAccount(
                            selLoginAccount[0]).getProtocols();
                    // The port is the value of the first property of the account's first protocol.
                    Property[] pro = proto[0].getProperties();
                    portText.setText(pro[0].getValue());

                    if (selLoginAccount.length < 1) {
                        updateStatus(Messages.getString("Wizard.2")); //$NON-NLS-1$
                        err = true;
                    }

                    // The character set is located by the value of the Property.CharSet property
                    // of the first protocol.
                    int charSetIndex = OS2200CharSetPlugin.FindCharSetinArray(proto[0].getPropertyObject("Property.CharSet").getValue()); //$NON-NLS-1$
                    charCombo.select(charSetIndex);

                    // SecureSSL property of the selected account
                    String securepropval = proto[0].getPropertyObject(
                            "Property.SecureSSL").getValue(); //$NON-NLS-1$   
                    // Boolean.parseBoolean treats "true" in any letter case as true and everything
                    // else, including null, as false.
                    checkSecure.setSelection(Boolean.parseBoolean(securepropval));
                } else {
                    updateStatus(Messages.getString("Wizard.2")); //$NON-NLS-1$
                    err = true;
                    hostNameField.setText(""); //$NON-NLS-1$
                    userIDField.setText(""); //$NON-NLS-1$
                }
            }
            // The guard is released before the final status, so later user edits validate
            // normally; with no error, updateStatus(null) clears the message and completes the
            // page.
            internalchg = false;
            if (!err) {
                updateStatus(null);
            }
        }
    }

    /**
     * A null message clears the error and marks the page complete; any text marks it incomplete.
     */
    private void updateStatus(String message) {
        OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    public String getHostid() {
        OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
        return (hostidText.getText());
    }

    public String getPort() {
        OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
        return (portText.getText());
    }

    public String getcharSetName() {
        // Reads the item at the current selection index, which createControl initialises to 0.
        return (charCombo.getItem(charCombo.getSelectionIndex()));
    }

    public boolean getSecure() {
        return (checkSecure.getSelection());
    }

    public LoginAccount getLoginAccount() {
        OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
        // Looks up only the first selected name, and returns null when nothing is selected.
        String[] selLoginAccount = loginaccountList.getSelection();
        if (selLoginAccount.length > 0) {
            LoginAccount f = LoginAccount
                    .getLoginAccount(selLoginAccount[0]);
            return (f);
        }
        return (null);
    }

    /**
     * Reorders the array returned by getLoginAccounts in place with a bubble sort that uses the
     * default-locale Collator, so ordering follows locale rules rather than raw character codes.
     * Pass i moves the largest remaining name to position length-1-i, and length-1 passes sort the
     * whole array.
     */
    private static LoginAccount[] sortConnectionsArray() {
        OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
        LoginAccount[] data = LoginAccount.getLoginAccounts();
        LoginAccount temp = new LoginAccount();

        Collator myCollator = Collator.getInstance();

        for (int i = 0; i < data.length - 1; i++)
            for (int j = 0; j < data.length - 1 - i; j++) {
                if (myCollator.compare(data[j].getName(), data[j + 1].getName()) > 0) {
                    temp = data[j];
                    data[j] = data[j + 1];
                    data[j + 1] = temp;
                }
            }

        return data;
    }

    /**
     * Tells the wizard container that caret should be placed in the hostID
     * text widget.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Focus goes to the host field only when the page is shown, not when it is hidden.
        if (visible) {
            hostidText.setFocus();
        }
    }

    /**
     * Returns the open view with this id if one exists, and otherwise opens it with showView. It
     * returns null when there is no active page, and it also returns null after logging any
     * exception, such as one caused by a missing active window.
     */
    public static IViewPart getViewPartHandle(String sViewPartId) {
        IWorkbenchPage wbp;
        IViewPart pHandle = null;
        try {
            wbp = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage();
            if (wbp != null) {
                if (wbp.findView(sViewPartId) != null) {
                    pHandle = wbp.findViewReference(sViewPartId).getView(true);
                }
                if (pHandle == null) {
                    pHandle = wbp.showView(sViewPartId);
                }
            }
        } catch (Exception e) {
            OS2200CorePlugin.logger.error(
                    "Inside getViewPartHandle() method", e); //$NON-NLS-1$
        }
        return (pHandle);
    }

    /**
     * Enables the account mirrors and the Edit and Delete buttons, and sets page completeness,
     * based only on whether the list has items, regardless of selection or mode; the next
     * dialogChanged call recomputes both.
     */
    private void enableDisableUIComponents() {
        if (loginaccountList.getItemCount() > 0) {
            hid1.setEnabled(true);
            uid.setEnabled(true);
            hostNameField.setEnabled(true);
            userIDField.setEnabled(true);
            editConnectionButton.setEnabled(true);
            delConnectionButton.setEnabled(true);
            this.setPageComplete(true);
        } else {
            hid1.setEnabled(false);
            uid.setEnabled(false);
            hostNameField.setEnabled(false);
            userIDField.setEnabled(false);
            editConnectionButton.setEnabled(false);
            delConnectionButton.setEnabled(false);
            this.setPageComplete(false);
        }
    }
}
