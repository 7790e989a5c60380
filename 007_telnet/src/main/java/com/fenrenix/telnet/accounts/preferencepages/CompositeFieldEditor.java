package com.fenrenix.telnet.accounts.preferencepages;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class creates three buttons within a composite attached to a field editor.
 * Convenience Buttons that gets added to the composite and have functionalities such as:
 * Create, Edit, Remove etc.
 *
 *
 */
public class CompositeFieldEditor extends FieldEditor {

	/**
	 * Created lazily by getCompositeControl; getComposite and getaButton return or read it as is,
	 * so they rely on createControl having run in the constructor.
	 */
	private Composite composite;

	/**
	 * Constructor of Convenience Buttons
	 * @param name Name of the Composite
	 * @param labelText Label of the Composite
	 * @param parent the parent composite
	 */
	public CompositeFieldEditor(String name, String labelText, Composite parent) {
		// init must run before createControl, since FieldEditor lays out the label and controls
		// using the name and label text it stores.
		init(name, labelText);
		createControl(parent);
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	@Override
	protected void adjustForNumColumns(int numColumns) {
		// The label exists only if FieldEditor created one, so its span is adjusted only when
		// present.
		Control control = getLabelControl();
		if (control != null) {
			((GridData)control.getLayoutData()).horizontalSpan = numColumns;
		}
		((GridData) composite.getLayoutData()).horizontalSpan = numColumns;
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// Builds the composite and its three buttons on the first call; later calls reuse the same
		// composite.
		Control control = getCompositeControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns;
		control.setLayoutData(gd);
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	@Override
	protected void doLoad() {
		// we don't have a value in the preference store, therefore do nothing.
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	@Override
	protected void doLoadDefault() {
		// we don't have a value in the preference store, therefore do nothing.
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	@Override
	protected void doStore() {
		// we don't have a value in the preference store, therefore do nothing
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	@Override
	public int getNumberOfControls() {
		// The whole button composite counts as one control, so the page grid gives it a single
		// column slot.
		return 1;
	}

	/**
	 * Returns the composite holding the Create, Edit and Remove buttons,
	 * creating it on first use.
	 *
	 * @param parent the parent of the buttons, used to create the composite.
	 * @return the composite holding the buttons
	 */
	public Composite getCompositeControl(Composite parent) {
		// Guard keeps repeated calls from adding a second composite and duplicate buttons to the
		// parent.
		if (composite == null) {
			composite = new Composite(parent, SWT.NONE);
			composite.setFont(parent.getFont());
			GridLayout buttonLayout = new GridLayout();
			// Three equal-width columns, one for each of Create, Edit and Remove.
			buttonLayout.numColumns = 3;
			buttonLayout.makeColumnsEqualWidth = true;
			composite.setLayout(buttonLayout);
			GridData gd = new GridData();
			{
			gd.horizontalAlignment = GridData.CENTER;
			}
			gd.horizontalSpan= 3;
			composite.setLayoutData(gd);

			// One GridData object is shared by all three buttons, so changing it for one button
			// changes all of them.
			GridData cellSpan = new GridData();
			{
			((GridData)composite.getLayoutData()).horizontalSpan = 2;
			}

			// Create, Edit and Remove buttons for managing Host Accounts
			Button host_Add = new Button(composite, SWT.PUSH);
			host_Add.setFont(parent.getFont());
			host_Add.setText(Messages.getString("Account.1")); //$NON-NLS-1$
			host_Add.setLayoutData(cellSpan);
			Button host_Edit = new Button(composite, SWT.PUSH);
			host_Edit.setFont(parent.getFont());
			host_Edit.setText(Messages.getString("Account.2")); //$NON-NLS-1$
			host_Edit.setLayoutData(cellSpan);
			Button host_Remove = new Button(composite, SWT.PUSH);
			host_Remove.setFont(parent.getFont());
			host_Remove.setText(Messages.getString("Account.3")); //$NON-NLS-1$
			host_Remove.setLayoutData(cellSpan);
		}
		return composite;
	}

	public Composite getComposite(Composite parent) {
		return composite;
	}

	/**
	 * Finds a child button by its visible text, so name must be the same localized string passed
	 * to setText; returns null when no child matches.
	 */
	public Button getaButton(Composite comp, String name) {

		Button validButton = null;

		Control[] ctlArr = composite.getChildren();
		for( int i =0; i<composite.getChildren().length; i++){
			// Every child is cast to Button, which holds because only buttons are added to the
			// composite.
			validButton = (Button)ctlArr[i];
			if(validButton.getText().equals(name)) return validButton;

		}
		return null;
	}

}
