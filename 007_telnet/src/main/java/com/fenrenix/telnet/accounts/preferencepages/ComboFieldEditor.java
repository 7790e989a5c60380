package com.fenrenix.telnet.accounts.preferencepages;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A label and a read-only drop-down combo attached to a field editor. The page fills and reads the
 * combo itself, so nothing is kept in the preference store.
 */
public class ComboFieldEditor extends FieldEditor {

	/**
	 * Created lazily by getComboBoxControl.
	 */
	private Combo combo;
	/**
	 * Each row is {name, value}; only index 0 is put into the combo.
	 */
	private String[][] entryNamesAndValues;

	/**
	 * @param name Name of the preference
	 * @param labelText Label of the combo
	 * @param entryNamesAndValues the first items of the combo: {name, value} pairs, the name shown
	 * @param parent the parent composite
	 */
	public ComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
		// The fields must be set before createControl, which calls doFillIntoGrid and so fills the
		// combo from entryNamesAndValues.
		init(name, labelText);
		this.entryNamesAndValues = entryNamesAndValues;
		createControl(parent);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		// Runs after doFillIntoGrid has created the combo. With more than one column, the combo
		// takes every column after the label.
		if (numColumns > 1) {
			((GridData) combo.getLayoutData()).horizontalSpan = numColumns - 1;
		}
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		Control label = getLabelControl(parent);
		label.setLayoutData(new GridData());
		getComboBoxControl(parent);
	}

	/**
	 * Returns the combo, creating it on first use.
	 */
	public Combo getComboBoxControl(Composite parent) {
		if (combo == null) {
			// Read-only, so the user can only pick a listed name and cannot type one.
			combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
			combo.setFont(parent.getFont());
			for (int i = 0; i < entryNamesAndValues.length; i++) {
				// Inserted at index i, so combo positions follow the order of the rows.
				combo.add(entryNamesAndValues[i][0], i);
			}
			combo.setLayoutData(new GridData());
		}
		return combo;
	}

	@Override
	protected void doLoad() {
		// we don't have a value in the preference store, therefore do nothing.
	}

	@Override
	protected void doLoadDefault() {
		// we don't have a value in the preference store, therefore do nothing.
	}

	@Override
	protected void doStore() {
		// we don't have a value in the preference store, therefore do nothing
	}

	@Override
	public int getNumberOfControls() {
		// The label and the combo.
		return 2;
	}
}
