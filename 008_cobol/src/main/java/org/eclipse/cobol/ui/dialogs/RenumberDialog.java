/*
 * Shows a two-field dialog that asks for a first sequence number and a step, and renumbers the
 * editor's document with them when OK is pressed. Each edit of a field runs validate, which shows
 * an error message and enables OK only for values in range. okPressed parses both fields again and
 * passes them to renumber. renumber has a COBOLSequenceNumberHandler build the six-digit numbers
 * and writes them over the start of each line as one compound change.
 */
package org.eclipse.cobol.ui.dialogs;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.common.COBOLSequenceNumberHandler;
import org.eclipse.cobol.ui.common.IReferenceFormatConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Asks for the first sequence number and the step, then writes new sequence numbers into
 * columns 1-6 of every line of the editor's document, as one change that undoes at once.
 */
public class RenumberDialog extends Dialog {

	private final ITextEditor fEditor;
	private Text fStartText;
	private Text fStepText;
	private Label fErrorLabel;

	public RenumberDialog(Shell parentShell, IEditorPart editor) {
		super(parentShell);
		fEditor = (ITextEditor) editor;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("RenumberDialog.title")); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		new COBOLSequenceNumberHandler(); // reads the preferences of the start number and step
		fStartText = addField(composite, "RenumberDialog.start", COBOLSequenceNumberHandler.getStartNumber()); //$NON-NLS-1$
		fStepText = addField(composite, "RenumberDialog.step", //$NON-NLS-1$
				String.valueOf(COBOLSequenceNumberHandler.getDefaultStepValue()));
		fErrorLabel = new Label(composite, SWT.NONE);
		fErrorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return composite;
	}

	private Text addField(Composite parent, String key, String value) {
		new Label(parent, SWT.NONE).setText(Messages.getString(key));
		Text text = new Text(parent, SWT.BORDER);
		// The field can hold no more characters than one sequence number has.
		text.setTextLimit(IReferenceFormatConstants.NUMBER_LENGTH);
		text.setText(value);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertWidthInCharsToPixels(12);
		text.setLayoutData(data);
		// The listener is added only after the initial setText. That way, filling the start field
		// does not run validate while the step field and the error label are still null.
		text.addModifyListener(e -> validate());
		return text;
	}

	/**
	 * The start is a number up to 999999, the step a number from the least step up to 999999.
	 */
	private void validate() {
		// Stays null when both values pass, which clears the label and enables OK.
		String error = null;
		try {
			// An empty or non-numeric field makes parseInt throw, so "" or "12a" in either field
			// gives the notNumber message.
			int start = Integer.parseInt(fStartText.getText().trim());
			int step = Integer.parseInt(fStepText.getText().trim());
			if (start < 0 || start > COBOLSequenceNumberHandler.getMaxNumber())
				error = Messages.getString("RenumberDialog.invalidStart"); //$NON-NLS-1$
			else if (step < COBOLSequenceNumberHandler.getMinStepValue() || step > COBOLSequenceNumberHandler.getMaxNumber())
				error = Messages.getString("RenumberDialog.invalidStep"); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			error = Messages.getString("RenumberDialog.notNumber"); //$NON-NLS-1$
		}
		fErrorLabel.setText(error == null ? "" : error); //$NON-NLS-1$
		// The OK button exists only after the dialog area is built, so validate works only for
		// edits made after the dialog opens.
		getButton(IDialogConstants.OK_ID).setEnabled(error == null);
	}

	protected void okPressed() {
		// The document is changed before super.okPressed closes the dialog.
		renumber(Integer.parseInt(fStartText.getText().trim()), Integer.parseInt(fStepText.getText().trim()));
		super.okPressed();
	}

	/**
	 * Replaces columns 1-6 of each line by the numbers start, start + step, ... (six digits).
	 */
	public void renumber(int start, int step) {
		IDocument document = fEditor.getDocumentProvider().getDocument(fEditor.getEditorInput());
		COBOLSequenceNumberHandler handler = new COBOLSequenceNumberHandler();
		// The handler parses the document's current text, encoded as UTF-8, rather than the file
		// on disk, so unsaved edits are numbered too.
		handler.parseFile(new ByteArrayInputStream(document.get().getBytes(StandardCharsets.UTF_8)), "UTF-8"); //$NON-NLS-1$
		// Takes the smaller count so that neither the number buffer nor the document's line table
		// is read past its end.
		int lines = Math.min(handler.getNoOfLines(), document.getNumberOfLines());
		// Each entry in the buffer is NUMBER_LENGTH digits followed by one separator character.
		StringBuffer numbers = handler.renumber(handler.getSequenceNumberBuffer(), start, step, lines);
		IRewriteTarget target = fEditor.getAdapter(IRewriteTarget.class);
		if (target != null)
			target.beginCompoundChange();
		try {
			int length = IReferenceFormatConstants.NUMBER_LENGTH;
			for (int i = 0; i < lines; i++) {
				// Line information is fetched fresh on each pass because earlier replacements
				// shift the offsets. No replacement text contains a line break, so the line
				// indexes stay valid.
				IRegion line = document.getLineInformation(i);
				// A line shorter than the number length is replaced whole, and an empty line just
				// gets the number inserted.
				document.replace(line.getOffset(), Math.min(length, line.getLength()),
						numbers.substring((length + 1) * i, (length + 1) * i + length));
			}
		} catch (BadLocationException e) {
			// Lines already replaced stay changed and the rest are skipped.
			CBDTUiPlugin.logError(e);
		} finally {
			// Runs in finally, so the compound change is closed even after a BadLocationException.
			if (target != null)
				target.endCompoundChange();
		}
	}
}
