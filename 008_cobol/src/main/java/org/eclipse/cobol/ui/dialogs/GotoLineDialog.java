package org.eclipse.cobol.ui.dialogs;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.text.MessageFormat;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Go To Line dialog for the COBOL editor, based on line or sequence numbers.
 */

public class GotoLineDialog extends InputDialog {

	private String fLineNumberMessage;
	private Label fTopMessage;
	private COBOLEditor fCOBOLEditor;
	private boolean fBasedOnLine = false;	
	private int fLastLine;
	private static final String BLANK = ""; //$NON-NLS-1$
	private static final String PREFIX = "Editor.GotoLine."; //$NON-NLS-1$
	private static final String RADIO_LINE_LABEL = "dialog.line_number"; //$NON-NLS-1$
	private static final String RADIO_SEQUENCE_LABEL = "dialog.sequence_number"; //$NON-NLS-1$
	private static final String DIALOG_SEQUENCE_MESSAGE = "dialog.message2"; //$NON-NLS-1$
	private static final String DIALOG_LINE_MESSAGE = "dialog.message1"; //$NON-NLS-1$
	private static final String DIALOG_NO_SEQUENCE_NUMBER = "dialog.No_Seq_Numbers"; //$NON-NLS-1$
	/**
	 * Creates a new Go To Line dialog.
	 * 
	 * @param parentShell the parent shell
	 * @param dialogTitle the dialog title, or <code>null</code> if none
	 * @param dialogMessage the dialog message, or <code>null</code> if none
	 * @param initialValue the initial input value, or <code>null</code>
	 * if none (equivalent to the empty string)
	 * @param validator an input validator, or <code>null</code> if none
	 */
	public GotoLineDialog(
		Shell parentShell,
		String dialogTitle,
		String dialogMessage,
		String initialValue,
		int lastLine,
		IInputValidator validator,
		COBOLEditor editor)
	{
		super(
			parentShell,
			dialogTitle,
			dialogMessage,
			initialValue,
			validator);	
		this.fLastLine = lastLine;
		fCOBOLEditor = editor;			
	}

	/*
	 * Overrides method from Dialog
	 */
	protected Control createDialogArea(Composite parent)
	{
		try{
			// Skips calling the superclass result and returns the parent, so the dialog area is
			// the whole parent composite.
			super.createDialogArea(parent);
			fTopMessage = findTopMessageLabel(parent);
			// Free format sources have no sequence numbers: only the line is asked for there.
			if (!isBasedOnLine()) {
				createRadioButtons(parent);
				showSequenceRange();
			}
			getText().setFocus();
		}catch(NullPointerException np){			
            CBDTUiPlugin.logError(np);
		}		                     
		return parent;
	}

	/**
	 * Returns the top message label contained
	 * in the given composite.
	 *
	 * @param parent the parent composite
	 * @return Label the top message label
	 */
	private Label findTopMessageLabel(Composite parent)
	{	
		// Relies on the layout built by InputDialog: child 0 of the parent must be a composite
		// whose first child is the message label. Any other structure throws here.
		Composite comp = (Composite) parent.getChildren()[0];   // this is the top label composite
		// the first one corresponds to top message		
		return (Label)comp.getChildren()[0];
	}

	/**
	 * Added Radio buttons for Line Number and Sequence Number
	 */
	private void createRadioButtons(Composite parent)
	{
		Composite radioComposite = new Composite(parent, SWT.NONE);
		radioComposite.setFont(parent.getFont());
		GridLayout radioLayout = new GridLayout();
		radioLayout.marginHeight = 7;
		radioLayout.verticalSpacing = 4;
		radioLayout.horizontalSpacing = 7;
		radioLayout.marginWidth = 7;
		radioComposite.setLayout(radioLayout);
		Button sequenceRadio = addRadioButton(radioComposite, Messages.getString(PREFIX + RADIO_SEQUENCE_LABEL));
		sequenceRadio.setSelection(true);
		sequenceRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {  
				// Acts only when switching from line mode. Sequence mode is always entered, even
				// when there are no sequence numbers and the input was made read-only.
				if(isBasedOnLine() == true) {
					showSequenceRange();
					setBasedOnSequence();
				}	
		}});

		Button lineRadio = addRadioButton(radioComposite, Messages.getString(PREFIX + RADIO_LINE_LABEL));
		lineRadio.setSelection(false);
		lineRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {  
				if(isBasedOnLine() == false) {
					setBasedOnLine();
					// The message shows fLastLine as the upper bound of the line range.
					fLineNumberMessage = MessageFormat.format(Messages.getString(PREFIX + DIALOG_LINE_MESSAGE), 
						new Object[] { new Integer(fLastLine) });
					// fTopMessage may still be null here because this is the only place that
					// checks it, while disableSequenceRadio and the sequence handler use it
					// without a check.
					if(fTopMessage != null)
						fTopMessage.setText(fLineNumberMessage);
					
					// Makes the input editable again, undoing the read-only state set when the
					// file has no sequence numbers.
					getText().setEditable(true);
					getText().setText(""); //$NON-NLS-1$
					getText().setFocus();
				}
		}});				
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Spans two columns, so the radio row takes the full width of a two-column parent layout.
		data.horizontalSpan = 2;
		radioComposite.setLayoutData(data);

	}
	
	/**
	 * Shows the range of sequence numbers the user may enter, or locks the input when there are
	 * none.
	 */
	private void showSequenceRange()
	{
		int nChars = fCOBOLEditor.getSequenceNumberArea().getSequenceNumbersBuffer().length();
		// An empty sequence-number buffer means there is nothing to go to, so the
		// input is locked instead of cleared.
		if(nChars == 0) {
			// disable the radio
			disableSequenceRadio();
		}
		else { 
			// The message is filled with the first and last sequence numbers as the
			// range the user may enter.
			String message = MessageFormat.format(Messages.getString(PREFIX + DIALOG_SEQUENCE_MESSAGE), new Object[] {
				fCOBOLEditor.getSequenceNumberArea().getFirstSequenceNumber(), 
				fCOBOLEditor.getSequenceNumberArea().getLastSequenceNumber()});
			fTopMessage.setText(message);
			getText().setEditable(true);
			getText().setText(""); //$NON-NLS-1$
			getText().setFocus();
		}
	}

	/**
	 * Convenience method to create a radio entry field
	 * @param group
	 * @return Button
	 */
	private Button addRadioButton(Composite group, String name)
	{
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		Button button = new Button(group, SWT.RADIO);
		button.setFont(group.getFont());
		button.setText(name);
		button.setLayoutData(gd);
		return button;
	}
		
	/**
	 * Sets the value of fBasedOnLine field to false.
	 */
	public void setBasedOnSequence()
	{
		fBasedOnLine = false;
	}
	
	/**
	 * Sets the value of fBasedOnLine field to true.
	 */
	public void setBasedOnLine()
	{
		fBasedOnLine = true;
	}
	/**
	 * Returns the value of fBasedOnLine field.
	 */
	public boolean isBasedOnLine()
	{
		return fBasedOnLine;
	}
	/**
	 * Shows the no sequence numbers message and makes the input read-only.
	 */
	public void disableSequenceRadio()
	{
		String numbers = Messages.getString(PREFIX + DIALOG_NO_SEQUENCE_NUMBER);
		fTopMessage.setText(numbers);
		getText().setEditable(false);		
	}
}
