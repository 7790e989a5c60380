/*
 * Asks the user for one parameter value for a macro command. It shows a read-only message with the
 * "[XXX]" placeholder in bold, next to a text field whose content decides whether OK can be
 * pressed. OK stays disabled while the field is empty or whitespace, and the modify listener keeps
 * it in step as the user types. The raw text is stored in okPressed and read afterwards through
 * getValue, which stays null if the dialog is closed without OK.
 */
package com.fenrenix.telnet.client.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TelnetMacroParamInputDlg extends Dialog {
	private String paramVal;
	private String message;
	private StyledText msgText;
	private Text commandText;
	/**
	 * The placeholder that setFont looks for in the message and shows in bold.
	 */
	private static final String PARAM_CHAR = "[XXX]";

	protected TelnetMacroParamInputDlg(Shell parentShell, String message) {
		super(parentShell);
		this.message = message;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		
		// The OK button exists only after super.createContents, so its initial state is set here.
		// The field starts empty, so OK starts disabled.
		if(commandText.getText().trim().length()>0) {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}

		return contents;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		// Set dialog title
		Shell parentShell = parent.getShell();
		parentShell.setText(Messages.getString("TelnetMacroParamInputDlg.1"));
		// Set layout
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		comp.setLayout(layout);
		// Label - Message to User
		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getString("TelnetMacroParamInputDlg.2"));
		msgText = new StyledText(comp, SWT.NONE);
		// The message is shown disabled and non-editable, with the composite's background, so it
		// reads like a label while still supporting the bold range.
		msgText.setEnabled(false);
		msgText.setEditable(false);
		GridData layoutData = new GridData();
		msgText.setLayoutData(layoutData);
		msgText.setText(message);
		msgText.setBackground(comp.getBackground());
		setFont();
		
		// Label - Parameter value
		Label conditionLabel = new Label(comp, SWT.NONE);
		conditionLabel.setText(Messages.getString("TelnetMacroParamInputDlg.3"));
		commandText = new Text(comp, SWT.BORDER);
		GridData gdreturn = new GridData();
		gdreturn.widthHint = 300;
		commandText.setLayoutData(gdreturn);
		commandText.addModifyListener(new ModifyListener() {
	           public void modifyText(ModifyEvent e) {
	              // Modify events can fire before the button bar exists, so the lookup is
	              // null-checked.
	              if( getButton(IDialogConstants.OK_ID) != null){
	            	  if(commandText.getText().trim().length()>0) {
	  	        		getButton(IDialogConstants.OK_ID).setEnabled(true);
	  	        	  } else {
	  	        		getButton(IDialogConstants.OK_ID).setEnabled(false);
	  	        	  }
	                   
	              }                             
	           }
	        });
	
		return comp;
	}
	public String getValue() {
		return paramVal;
	}
	
	/**
	 * Bolds the first "[XXX]" in the message. For "Enter file [XXX] now" the range starts at 11
	 * with length 5. With no placeholder, indexOf gives -1, which StyledText rejects as a range
	 * start.
	 */
	void setFont() {
		StyleRange styleRange = new StyleRange();
		styleRange.start = message.indexOf(PARAM_CHAR);
		styleRange.length = PARAM_CHAR.length();
		styleRange.fontStyle = SWT.BOLD;
		msgText.setStyleRange(styleRange);
	}
	
	protected void okPressed() {
		OS2200CorePlugin.logger.debug("TelnetMacro : Parameter entered.");
		//Keep the entered value
		paramVal = commandText.getText();
		super.okPressed();
	}

	
}
