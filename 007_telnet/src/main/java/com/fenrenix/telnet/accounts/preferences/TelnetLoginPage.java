/*
 * Builds the controls for editing a telnet login account inside a supplied composite and saves
 * them as a LoginAccount. createLoginPage lays out several groups inside that composite: a
 * connection test row, a login-name field, the protocol settings (port, character set, prompt,
 * SSL, MHFS), and two parallel lists of host prompts and client responses whose rows are kept
 * index-aligned as pairs. The host name, user and password come from a HostAccountPropertyPage,
 * which setHostAccountPropertyPage must supply before the test, record or OK handlers run. Both
 * clickOk variants turn the controls into a Protocol with numbered Scriptlets, add or update a
 * LoginAccount and save it, while startRecording fills the lists from a live login session
 * instead. The editmode and selectionIndex fields are shared by the list and button handlers and
 * decide which buttons buttonenable turns on.
 */
package com.fenrenix.telnet.accounts.preferences;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.telnet.client.utils.TestTelnetConnection;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.hostaccount.Property;
import com.fenrenix.telnet.lib.hostaccount.Protocol;
import com.fenrenix.telnet.lib.hostaccount.Scriptlet;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Every control field is assigned in createLoginPage, so the handlers, getters and other methods
 * that use those controls assume that method has already run.
 */
public class TelnetLoginPage {

	/**
	 * The host account the login belongs to. startRecording replaces it with one built from the
	 * property page fields, and clickOk then attaches that one to a new login.
	 */
	private HostAccount myHostAccount = null;
	/**
	 * When this is null, OK creates a new login account. Otherwise OK updates this account in
	 * place. A successful OK sets it back to null.
	 */
	private LoginAccount myLoginAccount = null;
	private Display display;
	private Protocol protocol;
	/**
	 * A modal shell that serves as the parent for this page's message dialogs. The controls
	 * themselves are placed in loginComposite, not in this shell.
	 */
	private Shell shell;
	private Button record;
	private Button remove;
	private Button moveup;
	private Button movedown;
	private Button Add;
	private Button edit;
	private Text   prompt;
	private Text   portnum;
	private Combo  charCheckmod;
	private Button checkSecureSSL;
	private Button mhfsButton;
	/**
	 * hostprompt and response are parallel lists: row i of one pairs with row i of the other.
	 * Every add, remove, edit and move touches both lists at the same index.
	 */
	private List  hostprompt;
	private List  response;
    private Group port;
	private Group newdelete;
	private Text hostp;
	private Text respo;
	private Text loginname;
	private Combo Hosts;
	private Combo Connections;
	/**
	 * Holds the row being edited while editmode is true, and -1 otherwise.
	 */
	private int selectionIndex = -1;
	private Label l1;
	/**
	 * True between pressing edit and pressing Add or edit again. While it is true, list selection
	 * is locked to the row being edited and most buttons are disabled.
	 */
	private boolean editmode = false;
	/**
	 * This field is static, so its value is shared by every instance. clickOk() stores its failure
	 * text here, and loginAccountError and getRetmsg read it back.
	 */
	public static String retmsg = null;
	final static String Blank[] = {""};	
	private HostAccountPropertyPage hostAcctPrptyPage = null;
	private Label testLabel;
	private Button buttonTest;
	private SelectionListener testListener;
	private Group test;
	private Listener scrollListener;
		
	public Text getPrompt() {
		return prompt;
	}

	public void setPrompt(Text prompt) {
		this.prompt = prompt;
	}
	
	public Text getPortnum() {
		return portnum;
	}

	public void setPortnum(Text portnum) {
		this.portnum = portnum;
	}

	public Combo getCharCheckmod() {
		return charCheckmod;
	}
	
	public void setCharCheckmod(Combo charCheckmod) {
		this.charCheckmod = charCheckmod;
	}
	
	public Button getCheckSecureSSL(){
		return checkSecureSSL;
	}
	
	public void setCheckSecureSSL(Button checkSecureSSL){
		this.checkSecureSSL = checkSecureSSL;
	}

	public Button getmhfsButton() {
		return mhfsButton;
	}

	public void setmhfsButton(Button mhfsButton) {
		this.mhfsButton = mhfsButton;
	}

	/**
	 * Writes to the test label only after createLoginPage has created it. Before that the call
	 * does nothing.
	 */
	public void setDisplayMessage(String msg){
		if (testLabel!= null){
			testLabel.setText(msg);
		}
	}
	/**
	 * buttonTest and test are assigned only in createLoginPage, so this must be called after it.
	 */
	public void testButtonVisible(boolean visible){
		buttonTest.setVisible(visible);
		test.setVisible(visible);
	}
	
	public Text getLoginname() {
		return loginname;
	}
		
	/**
	 * Builds every control in a fixed order and wires its handler. Only after that does it fill
	 * the controls from myLoginAccount, if one is set, and set the initial button states, because
	 * both steps need all the controls to exist.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void createLoginPage(final HostAccount myHostAccount, final LoginAccount myLoginAccount, Combo Hosts, Combo Connections, Composite loginComposite) 
	{
		this.myHostAccount = myHostAccount;
		this.myLoginAccount = myLoginAccount;			
			
		// Display.getCurrent returns null off the UI thread, so this method must run on the UI
		// thread or the next line fails.
		display = Display.getCurrent();
		shell = new Shell(display.getActiveShell(), SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
		shell.setText(Messages.getString("LAccount.4")); //$NON-NLS-1$
		shell.setSize(450, 400);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		shell.setLayout(gridLayout);
		
		this.Hosts = Hosts;
		this.Connections = Connections;

		// F1 help, support for context-sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(loginComposite,"com.fenrenix.telnet.client.loginaccount_context");		
		
		// The cast of the layout data to GridData assumes loginComposite uses a GridLayout in
		// which the test row spans two columns.
		test = new Group(loginComposite, SWT.NONE);
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 3;
		test.setLayout(gridLayout1);
		GridData gridData1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		test.setLayoutData(gridData1);
		((GridData)test.getLayoutData()).horizontalSpan = 2;
			
		buttonTest = new Button(test, SWT.PUSH);
		buttonTest.setText(Messages.getString("TelnetLogin.5")); // Test
		
		// System colors belong to the display, so they are shared and are not disposed here.
		final Color blue = display.getSystemColor( SWT.COLOR_BLUE );
		final Color red = display.getSystemColor( SWT.COLOR_RED );		
		testLabel = new Label(test, SWT.NONE);
		testLabel.setText("");
		GridData gridDataLabelTest = new GridData(GridData.FILL_HORIZONTAL);
		gridDataLabelTest.widthHint = 100; 
		testLabel.setLayoutData(gridDataLabelTest); 
		testLabel.update();
		
		// Checks that all four host fields are filled and that the password matches its retyped
		// copy, then tries a connection using this page's port and prompt. The outcome is shown in
		// testLabel, in blue for success and red for failure.
		testListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent event) 
			{
				// show a busy indicator
				BusyIndicator.showWhile(Display.getDefault(), 
						new Runnable() {
							public void run() {
								// On failure checkFieldsEmpty has already written the red message
								// to the label, so this only returns.
								if (checkFieldsEmpty()){
									return;
								}
								
								final String host = hostAcctPrptyPage.getTelnetHost().getHostNameTextBox().getText().trim();
								final String user = hostAcctPrptyPage.getTelnetHost().getUserIdTextBox().getText().trim();
								final String pswd = hostAcctPrptyPage.getTelnetHost().getPasswordTextBox().getText().trim();
						
								// Both the password and its retyped copy are trimmed before
								// comparing, so surrounding spaces do not cause a mismatch.
								if (! pswd.equals(hostAcctPrptyPage.getTelnetHost().getRetypeTextBox().getText().trim())){
									testLabel.setText(Messages.getString("TelnetLogin.4"));
									testLabel.setForeground( red );
									return;
								}
								
								TestTelnetConnection tc = new TestTelnetConnection();
								tc.setMachine(host);
								tc.setUser   (user);
								tc.setPassword(pswd);
								// The port text must parse as an integer. Integer.parseInt throws
								// NumberFormatException for anything else, for example an empty
								// field.
								tc.setPort   (Integer.parseInt(portnum.getText().trim()));
								tc.setPrompt (prompt.getText());
							
								String msg = "";
								
								if (tc.testConnection()){
									msg = Messages.getString("TelnetLogin.1"); // Connection successful
									testLabel.setForeground( blue );
								}
								else {
									msg = Messages.getString("TelnetLogin.2"); // Connection failure
									testLabel.setForeground( red );
								}
								
								testLabel.setText(msg);
							}
						});
				
				
			}
			public void widgetDefaultSelected(SelectionEvent e) 
			{
			}
		};
		
		buttonTest.addSelectionListener(testListener);
			
		Group group = new Group(loginComposite, SWT.NONE);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 3;
		group.setLayout(gridLayout2);
		group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		((GridData)group.getLayoutData()).horizontalSpan = 2;
		
		l1 = new Label(group, SWT.NONE);
		l1.setText(Messages.getString("LAccount.5")); //$NON-NLS-1$
		loginname = new Text(group, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		loginname.setLayoutData(gridData);

		GridLayout gridLayout3 = new GridLayout ();
		gridLayout3.numColumns = 2;
		gridLayout3.makeColumnsEqualWidth = true;
		GridData gridData2 = new GridData ();
		gridData2.horizontalAlignment =  GridData.BEGINNING;

		// Two equal-width columns, so each label sits next to its control.
		port = new Group(loginComposite, SWT.NONE);
		port.setLayout(gridLayout3);
		port.setLayoutData(gridData2);

		// A fresh Protocol supplies the default value and display name for each property. It is
		// also kept in the field so that resetToInitialState can restore those values later.
		protocol = new Protocol();
		Property p = protocol.getPropertyObject("Property.Port"); //$NON-NLS-1$
		Label l = new Label(port, SWT.NONE);
		l.setText(p.getDisplayName());
		portnum = new Text(port,SWT.BORDER | SWT.SINGLE);
		portnum.setTextLimit(5);
		portnum.setText("  "); //$NON-NLS-1$
		portnum.setText(p.getValue());

		p = protocol.getPropertyObject("Property.CharSet"); //$NON-NLS-1$
		l = new Label(port, SWT.NONE);
		l.setText(p.getDisplayName());
		// A read-only combo filled from the character set plugin. Index 0 is the default
		// selection, and populateLoginAccount and resetToInitialState select by index in this same
		// list.
		charCheckmod = new Combo (port, SWT.BORDER | SWT.CHECK | SWT.READ_ONLY);
		String[] cc = OS2200CharSetPlugin.ListCharSetsArray();
		charCheckmod.setItems (cc);
		charCheckmod.select(0);

		p = protocol.getPropertyObject("Property.SOE"); //$NON-NLS-1$
		l = new Label(port, SWT.NONE);
		l.setText(p.getDisplayName());
		// Read-only, so the prompt can only come from the protocol default or from a saved
		// account.
		prompt = new Text(port,SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		prompt.setText(p.getValue());

		p = protocol.getPropertyObject("Property.SecureSSL"); //$NON-NLS-1$
		l = new Label(port, SWT.NONE);
		l.setText("SSL Port"); //$NON-NLS-1$
		checkSecureSSL = new Button (port, SWT.CHECK);
		// Boolean.parseBoolean is true only for "true" in any letter case. Any other value,
		// including null, unchecks the box.
		boolean b = Boolean.parseBoolean(p.getValue());
		checkSecureSSL.setSelection(b);

		p = protocol.getPropertyObject("Property.MHFS"); //$NON-NLS-1$
		l = new Label(port, SWT.NONE);
		l.setText(Messages.getString("LAccount.41")); //$NON-NLS-1$
		mhfsButton = new Button (port, SWT.CHECK);
		b = Boolean.parseBoolean(p.getValue());
		mhfsButton.setSelection(b);
			
		// Three columns: host prompts, client responses, and the button column.
		newdelete= new Group(loginComposite , SWT.NONE);
		GridLayout gridLayout4 = new GridLayout();
		gridLayout4.numColumns = 3;
		gridLayout4.makeColumnsEqualWidth = false;
		newdelete.setLayout(gridLayout4);
		GridData gridData3 = new GridData (GridData.HORIZONTAL_ALIGN_FILL);
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.grabExcessVerticalSpace = true;
		gridData3.horizontalSpan = 3;
		newdelete.setLayoutData(gridData3); 
		
		GridData gridDataHostPrompt = new GridData();
		Label labelHostPrompt;	
		labelHostPrompt = new Label(newdelete, SWT.NULL);
		labelHostPrompt.setText(Messages.getString("LAccount.8")); //$NON-NLS-1$
		labelHostPrompt.setLayoutData (gridDataHostPrompt);
		
		GridData gridDataClientResponse = new GridData();
		Label labelClientResponse;	
		labelClientResponse = new Label(newdelete, SWT.NULL);
		labelClientResponse.setText(Messages.getString("LAccount.9")); //$NON-NLS-1$
		labelClientResponse.setLayoutData (gridDataClientResponse);
		
		// Starts a recorded login. It runs only if the page's own fields pass someFieldsEmpty and
		// the host name, user id and password on the property page are non-empty after trimming.
		record = new Button(newdelete, SWT.PUSH);
		record.setText(Messages.getString("LAccount.10")); //$NON-NLS-1$
		GridData gridData4 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		record.setLayoutData (gridData4);
		record.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) 
			{
				// someFieldsEmpty also refuses while hostp or respo still hold text that has not
				// been added to the lists.
				if (someFieldsEmpty())
					return;
				BusyIndicator.showWhile(Display.getDefault(), 
						new Runnable() {
							public void run() {
								if (hostAcctPrptyPage.getTelnetHost().getHostNameTextBox().getText().trim().length() > 0 &&
									hostAcctPrptyPage.getTelnetHost().getUserIdTextBox().getText().trim().length() > 0 &&
									hostAcctPrptyPage.getTelnetHost().getPasswordTextBox().getText().trim().length() > 0)
								{
									startRecording(hostAcctPrptyPage);
								}
								else
								{
									MessageDialog.openError(shell, Messages.getString("HAccount.1"), Messages.getString("HAccount.14"));
								}
							}
						});
			}
		});

		// hostp and respo are the entry boxes for one pair, each limited to 120 characters.
		hostp = new Text(newdelete, SWT.BORDER | SWT.SINGLE);
		GridData gridData5 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		hostp.setLayoutData(gridData5);
		hostp.setTextLimit(120);
		
		respo = new Text(newdelete, SWT.BORDER | SWT.SINGLE);
		GridData gridData9 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		respo.setLayoutData(gridData9);
		respo.setTextLimit(120);

		Add = new Button(newdelete, SWT.PUSH);
		GridData gridData6 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		Add.setLayoutData (gridData6);
		Add.setText(Messages.getString("LAccount.13")); //$NON-NLS-1$
		// In edit mode this replaces the row at selectionIndex in both lists. Otherwise it appends
		// the pair to the end of both lists. Either way the entry boxes are cleared afterwards.
		Add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) 
			{
				if (editmode){
					editmode = false;
					// Removing and then inserting at the same index replaces the row. Both lists
					// are changed so the pair stays aligned.
					hostprompt.remove(selectionIndex);
					response.remove(selectionIndex);
					hostprompt.add(hostp.getText(), selectionIndex);
					response.add(respo.getText(), selectionIndex);
					selectionIndex = -1;
					buttonenable(hostprompt.getSelectionCount());
					Add.setText(Messages.getString("LAccount.13")); //$NON-NLS-1$
					edit.setText(Messages.getString("Account.2")); //$NON-NLS-1$
					newdelete.redraw();			
					shell.update();
				}
				else
				{
					// The add is skipped only when both trimmed fields are empty. A prompt with an
					// empty response, for example, is still added as a pair.
					if (respo.getText().trim().length() == 0 &&
						hostp.getText().trim().length() == 0)
					{
						return;
					}
					response.add(respo.getText());
					hostprompt.add(hostp.getText());
					hostp.setFocus();
				}
				hostp.setText("");
				respo.setText("");
				hostp.setFocus();
			}
		});		
		
		// Each list spans four rows, so the remove, up, down and edit buttons stack beside them in
		// the third column.
		GridData gridDataHostList = new GridData(GridData.FILL_BOTH);		
		gridDataHostList.verticalSpan = 4;
		gridDataHostList.widthHint = 180;
		
		hostprompt = new List(newdelete, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.NO_REDRAW_RESIZE);
		hostprompt.setLayoutData(gridDataHostList);
		// In edit mode any new selection is undone and the row under edit is reselected. Otherwise
		// the same row is selected in response and both lists are scrolled to show it.
		hostprompt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) 
			{
				if (editmode)
				{
					event.doit = false;
					hostprompt.deselectAll();
					hostprompt.select(response.getSelectionIndex());
				}
				else
				{
					response.deselectAll();
					hostprompt.setTopIndex(response.getTopIndex());
					// response was deselected just before, so it ends up with only the host
					// prompt's focused row selected, even when several host prompts are selected.
					response.select(hostprompt.getSelectionIndex());
					response.showSelection();
					hostprompt.showSelection();
					buttonenable(hostprompt.getSelectionCount());
				}
			}
		});
		
		// keeps both lists scrolled to the same position
		SelectionListener scrollSelectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent event)
			{
				// The scroll bar that fired is the source, and the other list is scrolled to match
				// its top index.
				if (event.getSource().equals(hostprompt.getVerticalBar()))
					onListVerticalScrollSelected(event, hostprompt, response);
				else if (event.getSource().equals(response.getVerticalBar()))
					onListVerticalScrollSelected(event, response, hostprompt);
			}
			
			private void onListVerticalScrollSelected(SelectionEvent event, List source, List target)
			{
				target.setTopIndex(source.getTopIndex());
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {}
		};
		// The same listener is attached to both lists' vertical bars, so scrolling either list
		// moves the other.
		hostprompt.getVerticalBar().addSelectionListener(scrollSelectionListener);
		
		GridData gridDataResponse = new GridData(GridData.FILL_BOTH);
		gridDataResponse.verticalSpan = 4;
		gridDataResponse.widthHint = 180;

		response = new List(newdelete, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.NO_REDRAW_RESIZE);
		response.setLayoutData(gridDataResponse);
		response.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) 
			{
				if (editmode)
				{
					event.doit = false;				
					response.deselectAll();				
					response.select(hostprompt.getSelectionIndex());
				}
				else
				{
					hostprompt.deselectAll();
					response.setTopIndex(hostprompt.getTopIndex());
					hostprompt.select(response.getSelectionIndex());
					response.showSelection();
					hostprompt.showSelection();
					buttonenable(response.getSelectionCount());
				}
			}
		});

		response.getVerticalBar().addSelectionListener(scrollSelectionListener);


		remove = new Button(newdelete, SWT.PUSH);
		remove.setText(Messages.getString("LAccount.34")); //$NON-NLS-1$
		GridData gridData7 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		remove.setLayoutData (gridData7);
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) 
			{
				// Nothing happens when neither list has a selection.
				if (hostprompt.getSelectionIndex() == -1
					&&
					response.getSelectionIndex() == -1)
				{
					return;
				}
				// The selected items are removed from the last one up, so each removal leaves the
				// indices still to remove in place. The same index is removed from response to keep
				// the pairs aligned.
				int[] si = hostprompt.getSelectionIndices();
				
				for (int i = si.length - 1; i >= 0; i--)
				{
				  hostprompt.remove(si[i]);
				  response.remove(si[i]);
				}
				
				// this scenario arises when the selectionindex is equivalent to
				// size of hostprompt listbox
				if( hostprompt.getSelectionIndex() < 0)
					{
					remove.setEnabled(false);
					movedown.setEnabled(false);
					moveup.setEnabled(false);
					edit.setEnabled(false);
					}
				
				// Once the lists are empty, every button that needs a selected row is disabled.
				if(hostprompt.getItemCount()==0) {
					remove.setEnabled(false);
					movedown.setEnabled(false);
					moveup.setEnabled(false);
					edit.setEnabled(false);
				}
			}
		});

		// Moves the focused host prompt up one row, then does the same for response's own
		// selection, and moves each list's highlight to the new position. For example, with row 3
		// selected, rows 2 and 3 are swapped, then row 2 is selected and row 3 deselected.
		moveup = new Button(newdelete, SWT.PUSH);
		moveup.setText(Messages.getString("LAccount.16")); //$NON-NLS-1$
		GridData gridData8 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		moveup.setLayoutData (gridData8);
		moveup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) 
			{
				int selectedIndex = -1;
				selectedIndex = hostprompt.getSelectionIndex();
				boolean ok = moveSelection(hostprompt, selectedIndex, true);
				if (ok == true)
				{
					changeSelected(hostprompt, selectedIndex -1, selectedIndex);
					
					int responseIndex = response.getSelectionIndex();
					// The result for response is not checked. The pair stays together only while
					// response's selection mirrors the host prompt's.
					moveSelection(response, responseIndex, true);
					changeSelected(response, responseIndex -1, responseIndex);				
				}
			}
		});

		movedown = new Button(newdelete, SWT.PUSH);
		movedown.setText(Messages.getString("LAccount.18")); //$NON-NLS-1$
		GridData gridData10 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		movedown.setLayoutData (gridData10);
		movedown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) 
			{
				int selectedIndex = -1;
				// With nothing selected this becomes 0, and moveSelection refuses it when moving
				// down.
				selectedIndex = hostprompt.getSelectionIndex() +1;
				boolean ok = moveSelection(hostprompt, selectedIndex, false);
				if (ok == true)
				{
					// Here selectedIndex is already the selection index + 1, so the item moves
					// from selectedIndex - 1 to selectedIndex and the selection follows it.
					changeSelected(hostprompt, selectedIndex, selectedIndex -1);
					
					int responseIndex = response.getSelectionIndex() +1;
					moveSelection(response, responseIndex, false);
					changeSelected(response, responseIndex, responseIndex -1);
				}
			}
		});

		edit = new Button(newdelete, SWT.PUSH);
		edit.setText(Messages.getString("Account.2")); //$NON-NLS-1$
		GridData gridData11 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		edit.setLayoutData (gridData11);
		// Toggles edit mode. Entering copies the selected pair into the entry boxes and renames
		// Add and edit. Leaving without pressing Add discards the typed text and restores the
		// normal buttons.
		edit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) 
			{
				if (editmode == false)
				{
					// Edit mode is not entered when neither list has a selection.
					if (hostprompt.getSelectionIndex() == -1
						&
						response.getSelectionIndex() == -1)
					{
						return;
					}
					editmode = true;
					hostp.setText(hostprompt.getItem(hostprompt.getSelectionIndex()));
					respo.setText(response.getItem(response.getSelectionIndex()));
					selectionIndex = hostprompt.getSelectionIndex();
					edit.setText(Messages.getString("LAccount.39")); //$NON-NLS-1$
					// With editmode already true, buttonenable ignores the count and enables only
					// the edit button.
					buttonenable(0);
					Add.setText(Messages.getString("LAccount.19")); //$NON-NLS-1$
					newdelete.redraw();
					shell.update();
				}
				else
				{
					editmode = false;
					Add.setText(Messages.getString("LAccount.13")); //$NON-NLS-1$
					edit.setText(Messages.getString("Account.2")); //$NON-NLS-1$
					hostp.setText("");
					respo.setText("");
					buttonenable(hostprompt.getSelectionCount());
				}
			}
		});
		
		// An empty two-column composite, centred and spanning two columns of the parent layout.
		Composite com = new Composite(loginComposite,SWT.NONE);
		GridLayout gridLayout10 = new GridLayout ();
		gridLayout10.numColumns = 2;
		gridLayout10.makeColumnsEqualWidth  = true;
		com.setLayout(gridLayout10);
		GridData gridData12 = new GridData ();

		gridData12.horizontalAlignment =  GridData.CENTER;
		
		gridData12.horizontalSpan = 2;
		com.setLayoutData(gridData12);
		((GridData)com.getLayoutData()).horizontalSpan = 2;
		
		if (this.myLoginAccount != null)
			populateLoginAccount();		

		// Nothing is selected yet, so this normally passes 0 and starts with remove, up, down and
		// edit disabled.
		buttonenable(hostprompt.getSelectionCount());

	}

	/**
	 * Takes the number of selected rows. In edit mode only edit is enabled. Otherwise record is
	 * always enabled; 0 selected disables the row buttons, 1 enables all of them, and more than 1
	 * leaves only remove enabled. The Add button is never changed here.
	 */
	private void buttonenable(int size)
	{
		if (editmode)
		{
			record.setEnabled(false);
			remove.setEnabled(false);
			moveup.setEnabled(false);
			movedown.setEnabled(false);
			edit.setEnabled(true);
		}
		else
		{
			record.setEnabled(true);
			if (size == 0)
			{
				remove.setEnabled(false);
				moveup.setEnabled(false);
				movedown.setEnabled(false);
				edit.setEnabled(false);
			}
			else if (size == 1)
			{
				remove.setEnabled(true);
				moveup.setEnabled(true);
				movedown.setEnabled(true);
				edit.setEnabled(true);
			}
			else
			{
				remove.setEnabled(true);
				moveup.setEnabled(false);
				movedown.setEnabled(false);
				edit.setEnabled(false);
			}
		}
	}
	
	/**
	 * negRoute is true for moving up. Checks run in this order and each refusal shows a message
	 * and returns false: index -1, or index 0 when moving down (LAccount.21); a list with one item
	 * (LAccount.22); index 0 when moving up (LAccount.23); index equal to the item count when
	 * moving down (LAccount.24). Example: with 3 items and row 2 selected, moving down passes 3,
	 * which equals the count, so it is refused.
	 */
	public boolean moveSelection(List list, int selectedIndex, boolean negRoute)
	{
		boolean val1 = false;
		boolean val2 = false;
		boolean val3 = false ;
		boolean val4 = false ;
		
	    val1 = (selectedIndex == -1) ;
	    val2 = (selectedIndex == 0) & (! negRoute);
	    val3 = list.getItemCount() == 1 ;
		
		if (val1 | val2 ) {
			LoginAccountInfo(Messages.getString("LAccount.21")); //$NON-NLS-1$
			return false;
		}
		else if (val3) {
			LoginAccountInfo(Messages.getString("LAccount.22")); //$NON-NLS-1$
			return false;
		}
		else if ((selectedIndex == 0) & (negRoute)) {
				LoginAccountInfo(Messages.getString("LAccount.23")); //$NON-NLS-1$
				return false;
		}
		
		val4 = (selectedIndex == list.getItemCount()) & (!negRoute );
	   
	    
		if (val4) {
			LoginAccountInfo(Messages.getString("LAccount.24")); //$NON-NLS-1$
			return false;
		}
	    
		// Swaps the entry at selectedIndex with the one above it, so the caller passes the lower
		// index of the pair: the selected index for up, and the selected index + 1 for down.
		// Example: moving index 2 up swaps 1 and 2, and moving index 2 down passes 3 and swaps 2
		// and 3.
		String temp = list.getItem(selectedIndex - 1);
		list.setItem(selectedIndex -1, list.getItem(selectedIndex));
		list.setItem(selectedIndex, temp);
		return true;
	}
	
	/**
	 * Copies the first list's selected indices into the second list. Any rows already selected in
	 * the second list stay selected.
	 */
	public void setSelection(List lstElement1, List lstElement2)
	{
		
		int selectIdx[] = lstElement1.getSelectionIndices();
		for (int i1 = 0; i1 < selectIdx.length; i1 ++)
		{
			lstElement2.select(selectIdx[i1]);
		}
	}
	
	/**
	 * Selects the new row and deselects the old one, so a moved row stays highlighted.
	 */
	public void changeSelected(List lstElement,int addvalue, int delvalue)
	{
		lstElement.select(addvalue);
		lstElement.deselect(delvalue);
	}	
	
	/**
	 * Attaches the save logic to an external OK button. A new account is built from the controls,
	 * checked by LoginAccount.Add (a non-empty return is a refusal shown as a warning), then the
	 * host page must pass performOk before the account is stored, saved and the connection combo
	 * refreshed. An existing account may be renamed and has its first protocol rewritten. On
	 * success the shell is closed and disposed.
	 */
	@SuppressWarnings("unchecked")
	public void clickOk(Button OK) {

		OK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) 
			{
				if (someFieldsEmpty())
					return;
				
				if (myLoginAccount == null)
				{
					LoginAccount la = new LoginAccount();
					la.setHostAccount(myHostAccount);
					la.setName(loginname.getText());
					Protocol p = new Protocol();
					setProtocolProps(p);
					la.addProtocol(p);					
					if (hostprompt.getItemCount() > 0)
					{
						Scriptlet s;					
						for( int i = 0; i < hostprompt.getItemCount(); i++)
						{
							s = new Scriptlet();
							// Sequence numbers start at 1 and follow list order, so row i of the
							// lists becomes script i+1.
							s.setSequenceNumber(i+1);
							s.setHostPrompt(hostprompt.getItem(i));
							s.setClientResponse(response.getItem(i));
							p.addScript(s);
							s._parent = null;
						} 
					}
					String retmsgAdd = LoginAccount.Add(la);
					if (retmsgAdd.length() > 0)
					{
						LoginAccountWarning(retmsgAdd);
						return;
					}
					else // add the host account for this connection (identical)
					{
						if (! hostAcctPrptyPage.performOk()){
							return;
						}
						LoginAccount._loginaccounts.add(la);
						LoginAccount.Save();
						updateConnections(Hosts,Connections);
					}
				}
				else
				{
					// The rename path runs only when the trimmed name differs ignoring letter
					// case. For example, changing "abc" to "ABC" skips it entirely.
					if (!(loginname.getText().trim().equalsIgnoreCase(myLoginAccount.getName())))
					{
						// Refuses the new name if another login account already has it.
						if (LoginAccount.getLoginAccount(loginname.getText()) != null)
						{
							MessageDialog.openError(shell, Messages.getString("HAccount.1"), Messages.getString("LAccount.27")); //$NON-NLS-1$ //$NON-NLS-2$
     						return;
						}
						
						if (!openConfirm(shell, Messages.getString("LAccount.12"), Messages.getString("LAccount.40"))) //$NON-NLS-1$ //$NON-NLS-2$
						{
							return;
						}
						
						String msg =myLoginAccount.setName(loginname.getText());
						if (msg.length() > 0)
						{
							MessageDialog.openError(shell, Messages.getString("HAccount.1"), msg); //$NON-NLS-1$
							return;
						}
					}
					
					// Only the first protocol is updated. An account with no protocols keeps just
					// the rename.
					Protocol p[] = myLoginAccount.getProtocols();					
					if (p.length > 0)
					{
						setProtocolProps(p[0]);					
						// All existing scripts are removed first, so the saved scripts exactly
						// match the lists' current order.
						p[0].removeAllScripts();
						if (hostprompt.getItemCount() > 0)
						{
							Scriptlet s;					
							for( int i = 0; i < hostprompt.getItemCount(); i++)
							{
								s = new Scriptlet();
								s.setSequenceNumber(i+1);
								s.setHostPrompt(hostprompt.getItem(i));
								s.setClientResponse(response.getItem(i));
								p[0].addScript(s);
								s._parent=null;
							} 
						}
					}
					
					LoginAccount.Save();
					updateConnections(Hosts,Connections);
				}
				myLoginAccount = null;
				shell.close();
				shell.dispose();
			}
		});			
	}

	/**
	 * Does the same save as the button version but returns whether it succeeded instead of closing
	 * the shell. It also saves HostAccount and does not refresh the combos. retmsg is set only on
	 * the Add refusal and duplicate-name paths; other false returns leave its previous value in
	 * place.
	 */
	@SuppressWarnings("unchecked")
	public boolean clickOk(){
		boolean ret = false; // default, return false
		if (someFieldsEmpty())
			return ret; // error, return false
		
		if (myLoginAccount == null){
			LoginAccount la = new LoginAccount();
			// Without a host account a new login cannot be attached, so this fails before anything
			// is added.
			if (myHostAccount == null){ // error, host name was not selected
				return false; // error, return false
			}
			la.setHostAccount(myHostAccount);
			la.setName(loginname.getText());
			Protocol p = new Protocol();
			setProtocolProps(p);
			// After this, getProtocol returns the saved protocol, and resetToInitialState reads
			// its values from this field.
			protocol = p;
			la.addProtocol(p);					
			if (hostprompt.getItemCount() > 0){
				Scriptlet s;					
				for( int i = 0; i < hostprompt.getItemCount(); i++){
					s = new Scriptlet();
					s.setSequenceNumber(i+1);
					s.setHostPrompt(hostprompt.getItem(i));
					s.setClientResponse(response.getItem(i));
					p.addScript(s);
					s._parent = null;
				} 
			}
			retmsg = LoginAccount.Add(la);
			if (retmsg.length() > 0){
				return ret; // error, return false
			}
			else{ // add the host account for this connection (identical)
				if (!hostAcctPrptyPage.performOk())
					return false;
				LoginAccount._loginaccounts.add(la);
			    HostAccount.Save();
			    LoginAccount.Save();
			}
		}
		else{ // myLoginAccount != null
			if (!(loginname.getText().trim().equalsIgnoreCase(myLoginAccount.getName()))){
				if (LoginAccount.getLoginAccount(loginname.getText()) != null){
					MessageDialog.openError(shell, Messages.getString("HAccount.1"), Messages.getString("LAccount.27")); //$NON-NLS-1$ //$NON-NLS-2$
					retmsg = Messages.getString("LAccount.27");
					return ret; // error, return false
				}
				
				if (!openConfirm(shell, Messages.getString("LAccount.12"), Messages.getString("LAccount.40")))
					return ret; // error, return false
				
				String msg =myLoginAccount.setName(loginname.getText());
				if (msg.length() > 0){
					MessageDialog.openError(shell, Messages.getString("HAccount.1"), msg); //$NON-NLS-1$
					return ret; // error, return false
				}
			}
			
			Protocol p[] = myLoginAccount.getProtocols();					
			if (p.length > 0){
				setProtocolProps(p[0]);					
				p[0].removeAllScripts();
				if (hostprompt.getItemCount() > 0){
					Scriptlet s;					
					for( int i = 0; i < hostprompt.getItemCount(); i++){
						s = new Scriptlet();
						s.setSequenceNumber(i+1);
						s.setHostPrompt(hostprompt.getItem(i));
						s.setClientResponse(response.getItem(i));
						p[0].addScript(s);
						s._parent=null;
					} 
				}
			}
			
			LoginAccount.Save();
		}
		myLoginAccount = null;
		ret = true; // Assume no error or exception
		return ret;
	}

	/**
	 * Sets all the properties of a connection to different values. The
	 * values are picked up from the various controls. 
	 */
	public void setProtocolProps(Protocol p)
	{
		// The values are stored exactly as the controls hold them, including an unchecked port
		// string. The check boxes become "true" or "false".
		p.setConnectionType("Telnet");
		p.setProperty("Property.Port", portnum.getText());
		p.setProperty("Property.SOE", prompt.getText());
		p.setProperty("Property.CharSet", charCheckmod.getText());
		p.setProperty("Property.SecureSSL",Boolean.toString(checkSecureSSL.getSelection()));
		p.setProperty("Property.MHFS",Boolean.toString(mhfsButton.getSelection()));
	}

	/**
	 * Fills the controls from the account found by the name just written into loginname, not from
	 * myLoginAccount directly. Only the first protocol whose type is "Telnet" is loaded, and its
	 * scripts replace the list rows in order.
	 */
	public void populateLoginAccount()
	{
		if (myLoginAccount == null)
			return;
		
		loginname.setText(myLoginAccount.getName());
		// remove all earlier items
		hostprompt.selectAll();
		hostprompt.removeAll();
		response.selectAll();
		response.removeAll();
		Protocol protocols[] = LoginAccount.getLoginAccount(loginname.getText()).getProtocols();		
		for (int i = 0; i < protocols.length; i++)
		{
			if ("Telnet".equals(protocols[i].getConnectionType()))
			{
		  	    	portnum.setText(protocols[i].getProperty("Property.Port"));
		  	    	prompt.setText(protocols[i].getProperty("Property.SOE"));
		  	    	// FindCharSetinArray gives an index into the same character set array the
		  	    	// combo was filled from, so select picks the matching item.
		  	    	charCheckmod.select(OS2200CharSetPlugin.FindCharSetinArray(protocols[i].getProperty("Property.CharSet")));
		  	    	checkSecureSSL.setSelection(Boolean.parseBoolean(protocols[i].getProperty("Property.SecureSSL")));
		  	    	mhfsButton.setSelection(Boolean.parseBoolean(protocols[i].getProperty("Property.MHFS")));
		  	    	port.redraw();
		  	    	Scriptlet scripts[] = protocols[i].getScripts();
		  	    	for (int j = 0; j < scripts.length; j++)
		  	    	{
		  	    		hostprompt.add(scripts[j].getHostPrompt());
		  	    		response.add(scripts[j].getClientResponse());
		  	    	}
		  	    	break;
			}
		}
	}
	/**
	 * Empties both lists and restores port, character set, SSL and MHFS from the protocol field.
	 * The login name and prompt are left unchanged.
	 */
	public void  resetToInitialState()
	{
		// remove all earlier items
		hostprompt.selectAll();
		hostprompt.removeAll();
		response.selectAll();
		response.removeAll();
  		portnum.setText("  ");
  		portnum.setText(protocol.getPropertyObject("Property.Port").getValue());
  		charCheckmod.select(0);
  		checkSecureSSL.setSelection(Boolean.parseBoolean(protocol.getPropertyObject("Property.SecureSSL").getValue()));
  		mhfsButton.setSelection(Boolean.parseBoolean(protocol.getPropertyObject("Property.MHFS").getValue()));
	}
	/**
	 * Rebuilds the connection combo with the login accounts whose host id and user id match the
	 * host chosen in Hosts, then picks the text to show. If the list grew, it shows the last entry
	 * of getLoginAccounts. If the previous text was not found (si is -1), it shows item 0.
	 * Otherwise it keeps the same index. When there are no login accounts, the combo is left
	 * empty.
	 */
	private void updateConnections(Combo Hosts, Combo Connections){
		int si = Connections.indexOf(Connections.getText());
		int nitem = Connections.getItemCount();
		Connections.removeAll();
		LoginAccount lac[] = LoginAccount.getLoginAccounts();
		if (lac.length != 0)
		{
			for (int i = 0; i < lac.length; i++){				
				HostAccount hst = lac[i].getHostAccount();
				if (hst.getHostId().equals(HostAccountPropertyPage.getHostAccountName(Hosts.getText())) 
					&&
				    hst.getUserId().equals(HostAccountPropertyPage.getHostUserID(Hosts.getText())))
				{
					Connections.add(lac[i].getName());
				}
			}			
                  if(Connections.getItemCount() > nitem)
                        Connections.setText(lac[lac.length-1].getName());
                  else if (si < 0)
                        Connections.setText(Connections.getItem(si+1));
                  else
                       Connections.setText(Connections.getItem(si));
				
		}
	}
	
	private void LoginAccountWarning(String s)
	{
		String title = Messages.getString("LAccount.12"); //$NON-NLS-1$
		MessageDialog.openWarning(shell, title, s);
	}
	
	/**
	 * Meant to be called after clickOk() returns false. It shows retmsg only when that text is
	 * non-empty.
	 */
	public void loginAccountError()
	{
		String title = Messages.getString("LAccount.15"); //$NON-NLS-1$
		if (retmsg != null && retmsg.length() > 0)
		{
			MessageDialog.openError(shell, title, retmsg);
		}
	}
	
	private void LoginAccountInfo(String s)
	{
		String title = Messages.getString("LAccount.12"); //$NON-NLS-1$
		MessageDialog.openInformation(shell, title, s);
	}
	/**
	 * Requires the host name, user id, password and retyped password on the property page to be
	 * non-empty after trimming. On failure it writes a red message to the test label rather than
	 * opening a dialog.
	 */
	private boolean checkFieldsEmpty(){
		if(hostAcctPrptyPage.getTelnetHost().getHostNameTextBox().getText().trim().length() == 0 ||
		   hostAcctPrptyPage.getTelnetHost().getUserIdTextBox  ().getText().trim().length() == 0 ||
		   hostAcctPrptyPage.getTelnetHost().getPasswordTextBox().getText().trim().length() == 0 ||
		   hostAcctPrptyPage.getTelnetHost().getRetypeTextBox  ().getText().trim().length() == 0){
			testLabel.setText(Messages.getString("TelnetLogin.3"));
			testLabel.setForeground( display.getSystemColor( SWT.COLOR_RED ));
			return true;
		}
		return false;
	}
	/**
	 * Checks run in order and the first failure shows a warning. Lengths are not trimmed, so
	 * spaces count as filled. The last check blocks saving or recording while the entry boxes hold
	 * a pair that has not been added.
	 */
	private boolean someFieldsEmpty()
	{
		if (loginname.getText().length() == 0)
		{
			LoginAccountWarning(Messages.getString("LAccount.25")); //$NON-NLS-1$
			return true;
		}
		if (portnum.getText().length() == 0)
		{
			LoginAccountWarning(Messages.getString("LAccount.31")); //$NON-NLS-1$
			return true;
		}

		if (prompt.getText().length() == 0)
		{
			LoginAccountWarning(Messages.getString("LAccount.32")); //$NON-NLS-1$
			return true;
		}

		if (hostp.getText().length() > 0 ||
			respo.getText().length() > 0)
		{
			LoginAccountWarning(Messages.getString("LAccount.26")); //$NON-NLS-1$
			return true;
		}
		return false;
	}
	/**
	 * Builds a temporary login account from the current controls and a host account from the
	 * property page fields. If the lists already have rows, it asks before overwriting them. It
	 * then runs a recorded login; an empty return string means success, and the recorded scripts
	 * replace the list rows. The property page tabs are then refreshed with the new host account.
	 */
	private void startRecording(HostAccountPropertyPage hostTelnetProperties)
	{

		LoginAccount tloginaccount = new LoginAccount();
		tloginaccount.setName(loginname.getText());
		Protocol p = new Protocol();
		setProtocolProps(p);
		tloginaccount.addProtocol(p);
		p.removeAllScripts();
		// Replaces the page's host account, so a later clickOk attaches the login to this object.
		myHostAccount = prepareHostAccountObject(hostTelnetProperties);
		tloginaccount.setHostAccount(myHostAccount);
		if (hostprompt.getItemCount() != 0)
		{
			String title = Messages.getString("LAccount.12"); //$NON-NLS-1$
			String msg = Messages.getString("LAccount.11"); //$NON-NLS-1$
			if (! MessageDialog.openConfirm(shell, title, msg))
			{
				return;
			}
		}
		ISession sn = Session.New(tloginaccount);
		String ret;

		// First connect using credentials, collect dynamic responses during 
		// login, and disconnect
		ret = sn.LoginRecord();
		if (ret.length() == 0)
		{
			// The session is used only to capture the login exchange, so it is logged out as soon
			// as the recording succeeds.
			sn.Logout();
			hostprompt.removeAll();
			response.removeAll();
			port.redraw();
			shell.update();
			Scriptlet scripts[] = sn.getLoginScripts();
			for (int j = 0; j < scripts.length; j++)
			{
				hostprompt.add(scripts[j].getHostPrompt());
				response.add(scripts[j].getClientResponse());
			}
			
			// Recorded scripts trigger a warning message. With no scripts, an OS2200 host triggers
			// an information message instead.
			if (scripts.length > 0)
			{
				LoginAccountWarning(Messages.getString("LAccount.36")); //$NON-NLS-1$
			}
			else if(myHostAccount.getOS2200())
			{
				LoginAccountInfo(Messages.getString("LAccount.38")); //$NON-NLS-1$
				
			}
		}
		else
		{
			LoginAccountWarning(ret);
		}
		if(hostTelnetProperties!=null)
		{
			// The CIFS user-id box's enabled state is read before the two update calls and then
			// applied to both tabs' user-id boxes, so they end up matching that earlier state.
			boolean editable = hostTelnetProperties.getCifsPropertyTab().getUserIdTextBox().isEnabled();
			hostTelnetProperties.updateTelnetTab(myHostAccount, true);
			hostTelnetProperties.updateCifsTab(myHostAccount, true);
			hostTelnetProperties.getCifsPropertyTab().getUserIdTextBox().setEnabled(editable);
			hostTelnetProperties.getTelnetPropertyTab().getUserIdTextBox().setEnabled(editable);
		}
		
		
		
	}
	/**
	 * Copies both the telnet and CIFS tab fields into a new HostAccount. Host names pass through
	 * replaceAddr, and the connection name is taken from this page's login name.
	 */
	private HostAccount prepareHostAccountObject(HostAccountPropertyPage hostTelnetProperties){
		HostAccount hostAccount = new HostAccount();
		hostAccount.setHostId(hostTelnetProperties.replaceAddr(hostTelnetProperties.getTelnetPropertyTab().getHostNameTextBox().getText()));
		hostAccount.setUserId(hostTelnetProperties.getTelnetPropertyTab().getUserIdTextBox().getText());
		hostAccount.setPassword(hostTelnetProperties.getTelnetPropertyTab().getPasswordTextBox().getText());
		hostAccount.setSavePw(hostTelnetProperties.getTelnetPropertyTab().getSaveTextBox().getSelection());
		hostAccount.setOS2200(hostTelnetProperties.getTelnetPropertyTab().getOs2200Button().getSelection());
		hostAccount.setConnectionName(this.loginname.getText());
		hostAccount.setCifsHostId(hostTelnetProperties.replaceAddr(hostTelnetProperties.getCifsPropertyTab().getHostNameTextBox().getText()));
		hostAccount.setCifsUserId(hostTelnetProperties.getCifsPropertyTab().getUserIdTextBox().getText());
		hostAccount.setCifsPassword(hostTelnetProperties.getCifsPropertyTab().getPasswordTextBox().getText());
		hostAccount.setCifsSavePw(hostTelnetProperties.getCifsPropertyTab().getSaveTextBox().getSelection());
		return hostAccount;
	}
	
	/**
	 * A warning dialog with OK as the default button at index 0. The method returns true only when
	 * that button is chosen; any other return value counts as cancel.
	 */
	private static boolean openConfirm(Shell parent, String title, String message) {
		MessageDialog dialog = new MessageDialog(
			parent, title, null, message, MessageDialog.WARNING, 
			new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		return dialog.open() == 0;
	}
	
	public void setMyHostAccount(HostAccount haccount)
	{
		myHostAccount = haccount;
	}
	public void setMyLoginAccount(LoginAccount laccount)
	{
		myLoginAccount = laccount;
	}
	/**
	 * The prompt is disabled for OS2200 hosts. Nothing changes when no host account is set.
	 */
	public void setOS2200Flag()
	{
		if (myHostAccount != null)
		{
			boolean OS2200 = myHostAccount.getOS2200();
			prompt.setEnabled(!OS2200);
		}
	}

	/**
	 * Looks the account up by the current text of the name field, so it becomes null when no
	 * account has that name.
	 */
	public void setMyLoginAccount()
	{
		myLoginAccount = LoginAccount.getLoginAccount(loginname.getText());
	}
	public String getRetmsg() {
		return retmsg;
	}
	public Protocol getProtocol(){
		return this.protocol;
	}

	public void setHostAccountPropertyPage(	HostAccountPropertyPage hPage){
		this.hostAcctPrptyPage = hPage;
	}

}
