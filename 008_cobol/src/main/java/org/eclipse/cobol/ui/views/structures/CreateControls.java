package org.eclipse.cobol.ui.views.structures;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Creates the SWT controls of the COBOL dialogs, laid out in grids.
 */
public class CreateControls {

	/**
	 * Creates a composite filling its parent, with a grid layout of the given number of columns.
	 */
	public Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(numColumns, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
		return composite;
	}

	public Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		label.setFont(parent.getFont());
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		return label;
	}
}
