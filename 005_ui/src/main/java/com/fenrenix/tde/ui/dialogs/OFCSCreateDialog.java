package com.fenrenix.tde.ui.dialogs;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200FileInterface;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks the OS 2200 File Explorer for the name of a new qualifier, file, folder or element. A folder
 * or file takes an OS 2200 name (1 to 12 of A-Z 0-9 - $), an element NAME or NAME/VERSION; a name
 * that the current level already holds (ignoring case, "/" standing for ".") is refused.
 */
public class OFCSCreateDialog extends Dialog {
	private final String[] existingNames;
	private final String type;
	private final boolean asFolder;
	private Text nameText;
	private Label errorLabel;
	private String eltName;

	public OFCSCreateDialog(Shell parentShell, String[] existingNames, String type, boolean asFolder) {
		super(parentShell);
		this.existingNames = existingNames;
		this.type = type;
		this.asFolder = asFolder;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("OS2200FileExplorer.create") + " " + type); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText(Messages.getString("OS2200FileExplorer.createName", type)); //$NON-NLS-1$
		nameText = new Text(area, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		nameText.setLayoutData(gd);
		// Typed and pasted text is upper-cased before it enters the field, so the name is always
		// upper case.
		nameText.addVerifyListener(e -> e.text = e.text.toUpperCase());
		nameText.addModifyListener(e -> validate());
		errorLabel = new Label(area, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.widthHint = 300;
		gd.heightHint = convertHeightInCharsToPixels(3);
		errorLabel.setLayoutData(gd);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled; only validate enables it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/** Shows why the name cannot be taken, and allows OK only for a name that can. */
	private void validate() {
		String name = nameText.getText().trim();
		String error = ""; //$NON-NLS-1$
		// An empty name shows no error but keeps OK disabled.
		if (name.length() > 0) {
			// Folder kinds are checked as qualifiers, the others as element names.
			if (!(asFolder ? OS2200FileInterface.legalQual(name) : OS2200FileInterface.verifyEltName(name)))
				error = Messages.getString("OS2200FileExplorer.createErr1", type, name); //$NON-NLS-1$
			else if (existingNames != null)
				for (String existing : existingNames)
					if (existing.equalsIgnoreCase(name.replace('/', '.')))
						error = Messages.getString("OS2200FileExplorer.createErr3", type, name); //$NON-NLS-1$
		}
		errorLabel.setText(error);
		getButton(IDialogConstants.OK_ID).setEnabled(name.length() > 0 && error.isEmpty());
	}

	@Override
	protected void okPressed() {
		// Trimmed as in validate, so the returned name is the one that was checked; it stays null
		// when the dialog is cancelled.
		eltName = nameText.getText().trim();
		super.okPressed();
	}

	public String getEltName() {
		return eltName;
	}
}
