/*
 * Builds the SWT controls of the COBOL dialogs. Each control is created on its parent, takes the
 * parent's font, and gets GridData, so the parent is expected to use a GridLayout. The composites
 * and the group carry their own GridLayout with unequal columns, so callers nest them and then
 * fill them with the other helpers.
 */
package org.eclipse.cobol.ui.views.structures;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Creates the SWT controls of the COBOL dialogs, laid out in grids.
 */
public class CreateControls {

	/**
	 * Creates a composite filling its parent, with a grid layout of the given number of columns.
	 */
	public Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		// false leaves columns unequal: each column is as wide as its widest control.
		composite.setLayout(new GridLayout(numColumns, false));
		// FILL_BOTH lets the composite take the parent's spare width and height.
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// SWT controls do not inherit a parent's font, so each helper copies it to keep the dialog
		// font.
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

	/**
	 * Creates a composite of the given style with a grid layout of the given columns and margin.
	 */
	public Composite createComposite(Composite parent, int numColumns, int style, int margin) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(numColumns, false);
		// The same margin, in pixels, is applied on all four sides; a margin of 0 puts the
		// children flush with the composite's edge.
		layout.marginWidth = margin;
		layout.marginHeight = margin;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
		return composite;
	}

	public Group createGroupComposite(Composite parent, int numColumns) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(numColumns, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setFont(parent.getFont());
		return group;
	}

	public Combo createComboBox(Composite parent) {
		// READ_ONLY lets the user only pick one of the items, never type text.
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setFont(parent.getFont());
		return combo;
	}

	/**
	 * Creates a single-selection list spanning the given number of columns.
	 */
	public List createList(Composite parent, int span) {
		List list = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// A span of 2 in a two-column grid makes the list fill a whole row.
		data.horizontalSpan = span;
		list.setLayoutData(data);
		list.setFont(parent.getFont());
		return list;
	}

	public Button createPushButton(Composite parent, String text) {
		return createButton(parent, text, SWT.PUSH);
	}

	public Button createRadioButton(Composite parent, String text) {
		return createButton(parent, text, SWT.RADIO);
	}

	private Button createButton(Composite parent, String text, int style) {
		Button button = new Button(parent, style);
		button.setText(text);
		button.setFont(parent.getFont());
		// The button widens to its column but takes no spare width beyond it.
		button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		return button;
	}

	public Text createTextField(Composite parent) {
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setFont(parent.getFont());
		return text;
	}

	public Text createTextFieldMulti(Composite parent) {
		// WRAP breaks long lines so only vertical scrolling is needed.
		Text text = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		text.setFont(parent.getFont());
		return text;
	}
}
