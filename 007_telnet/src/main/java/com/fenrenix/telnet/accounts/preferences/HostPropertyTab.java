/*
 * Builds one tab's account form: a bordered two-column grid, set as the TabItem's control, with
 * label and field rows for host name, user id, password, retype and a save-password checkbox.
 * addUnixToggle appends a full-width group of two radio buttons; until it is called,
 * getOs2200Button and getUnixButton return null. Two listeners keep the passwords consistent: any
 * user id change empties both password fields, and any password change empties the retype field,
 * so code filling the form must set user id, then password, then retype.
 */
package com.fenrenix.telnet.accounts.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.telnet.client.ui.InitialFocusHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class HostPropertyTab {

	private Label hostNameLabel;
	private Label userIdLabel;
	private Label passwordLabel;
	private Label retypePasswordLabel;
	private Label savePasswordLabel;
	private Composite buildTab;
	private Button savePassword;
	private Text retypePassword;
	private Text userId;
	private Text hostName;
	private Text password;
	//-----------------------------------
	// Radio buttons for the protocol portion of the dialog box.
	private Button os2200;
	private Button unix;
	//-----------------------------------
	
	public HostPropertyTab(TabItem parent){
		// The composite is created in the TabItem's folder because SWT only accepts a tab control
		// whose parent is that folder.
		buildTab = new Composite(parent.getParent(), SWT.BORDER);
		
		parent.setControl(buildTab);
		
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		buildTab.setLayout(gl);
		
		buildTab.setLayoutData(new GridData(
				SWT.FILL, SWT.FILL, true, true));
        // Widgets are created in label, field pairs; with two grid columns each pair forms one
        // row, so creating them in another order would put labels beside the wrong fields.
        hostNameLabel = new Label(buildTab, SWT.NONE);
        hostNameLabel.setText(Messages.getString("HAccount.8"));
        hostNameLabel.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        
        hostName = new Text(buildTab, SWT.SINGLE | SWT.BORDER);
        hostName.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));

        userIdLabel = new Label(buildTab, SWT.NONE);
        userIdLabel.setText(Messages.getString("HAccount.9"));
        userIdLabel.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        
        userId = new Text(buildTab, SWT.SINGLE | SWT.BORDER);
        userId.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        new InitialFocusHandler(userId);
        // Fires on typed and programmatic changes alike, emptying password and retype.
        userId.addModifyListener(useridListener);

        passwordLabel = new Label(buildTab, SWT.NONE);
        passwordLabel.setText(Messages.getString("HAccount.10"));
        passwordLabel.setLayoutData(new GridData(
        GridData.FILL_HORIZONTAL));
        
        password = new Text(buildTab, SWT.PASSWORD | SWT.BORDER);
        password.setLayoutData(new GridData(
        GridData.FILL_HORIZONTAL));
        new InitialFocusHandler(password);
        // Any password change, including setText from code, empties the retype field.
        password.addModifyListener(passwordListener);

        retypePasswordLabel = new Label(buildTab, SWT.NONE);
        retypePasswordLabel.setText(Messages.getString("HAccount.11"));
        retypePasswordLabel.setLayoutData(new GridData(
        GridData.FILL_HORIZONTAL));

        retypePassword = new Text(buildTab, SWT.PASSWORD | SWT.BORDER);
        retypePassword.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        // Retype has no listener, so it keeps whatever is set in it last.
        new InitialFocusHandler(retypePassword);
        
        savePasswordLabel = new Label(buildTab, SWT.NONE);
        savePasswordLabel.setText(Messages.getString("HAccount.12"));
        savePasswordLabel.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        
        // The checkbox is aligned to the start of its cell instead of filling it.
        savePassword = new Button(buildTab, SWT.CHECK);
        GridData savePwData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        savePassword.setLayoutData(savePwData);
	}
	//-----------------------------------
	// Add a radio button for the protocol portion of the dialog box.
	// Add a group box including two radio buttons
	// but only on the telnet page.
	public void addUnixToggle(){
		// The group spans both columns so it takes a row of its own below the checkbox;
		// equal-width columns give each radio button half the row, centred.
		Group group = new Group(buildTab, SWT.NONE);
		group.setText(Messages.getString("HAccount.18"));
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;
		groupLayout.makeColumnsEqualWidth = true;
		group.setLayout(groupLayout);
		
		
		GridData gdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gdata.horizontalSpan = 2;
		group.setLayoutData(gdata);
		// Both radio buttons share the group as parent, so SWT lets only one of them be selected
		// at a time.
		os2200 = new Button(group, SWT.RADIO);
        os2200.setText( Messages.getString("HAccount.16"));
		GridData os2200Data = new GridData();
		os2200Data.horizontalAlignment = GridData.CENTER;
		os2200Data.grabExcessHorizontalSpace = true;
		os2200Data.grabExcessVerticalSpace = true;
		os2200.setLayoutData(os2200Data);
		unix = new Button(group, SWT.RADIO);
        unix.setText( Messages.getString("HAccount.17"));
		GridData unixData = new GridData();
		unixData.horizontalAlignment = GridData.CENTER;
		unixData.grabExcessHorizontalSpace = true;
		unixData.grabExcessVerticalSpace = true;
		unix.setLayoutData(unixData);
	}

	//-----------------------------------
	
	public Button getSaveTextBox() {
		return savePassword;
	}
	
	public Text getRetypeTextBox() {
		return retypePassword;
	}
	
	public Text getUserIdTextBox() {
		return userId;
	}
	
	public Text getHostNameTextBox() {
		return hostName;
	}
	
	public Text getPasswordTextBox() {
		return password;
	}
	
	//-----------------------------------
	// Methods to be used to return the radio buttons
	public Button getOs2200Button() {
		return os2200;
	}
	public Button getUnixButton() {
		return unix;
	}
	//-----------------------------------
	

	private ModifyListener useridListener = new ModifyListener() {

		public void modifyText(ModifyEvent event) {
			
			// Clearing the password also fires passwordListener, which clears retype again; the
			// result is both fields empty.
			password.setText("");
			retypePassword.setText("");

		} 
 
	};
	
	private ModifyListener passwordListener = new ModifyListener() {
		
		public void modifyText(ModifyEvent event) {
			
			retypePassword.setText("");
				
			
		}	
		
	};

}
