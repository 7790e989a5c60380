/*
 * Static factories that each create an SWT control under a parent with the given style and set its
 * GridData only when one is passed. Label, button and tooltip texts are looked up by key in the
 * given ResourceBundle. createGridLayout gives a composite a grid whose columns are not forced to
 * equal width.
 */
package org.eclipse.cobol.core.ui.guiutility;

import java.util.ResourceBundle;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Creates the controls of the COBOL wizard pages; texts are the bundle's strings of the keys given.
 */
public class GUIComponentCreationUtility {

	public static Control createComposite(Composite parent, int style, GridData gridData) {
		Composite composite = new Composite(parent, style);
		// A null GridData leaves the layout data unset, so the parent's layout applies its own
		// defaults.
		if (gridData != null)
			composite.setLayoutData(gridData);
		return composite;
	}

	public static void createGridLayout(Composite composite, int numColumns) {
		composite.setLayout(new GridLayout(numColumns, false));
	}

	public static Label createLabel(Composite parent, int style, GridData gridData, String key, ResourceBundle bundle) {
		Label label = new Label(parent, style);
		if (gridData != null)
			label.setLayoutData(gridData);
		// ResourceBundle.getString throws MissingResourceException for an unknown key, so a wrong
		// key fails the page's creation instead of showing an empty label.
		label.setText(bundle.getString(key));
		return label;
	}

	public static Text createText(Composite parent, int style, GridData gridData, Object data) {
		Text text = new Text(parent, style);
		if (gridData != null)
			text.setLayoutData(gridData);
		// The object is kept on the widget for later lookup through getData.
		text.setData(data);
		return text;
	}

	public static void setToolTipText(Control control, String key, ResourceBundle bundle) {
		control.setToolTipText(bundle.getString(key));
	}

	public static Button createButton(Composite parent, int style, GridData gridData, String key, ResourceBundle bundle) {
		Button button = new Button(parent, style);
		if (gridData != null)
			button.setLayoutData(gridData);
		button.setText(bundle.getString(key));
		return button;
	}
}
