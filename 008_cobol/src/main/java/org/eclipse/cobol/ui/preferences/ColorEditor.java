package org.eclipse.cobol.ui.preferences;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.widgets.Composite;

/**
 * A button that shows a colour and lets the user choose another.
 */
public class ColorEditor extends ColorSelector {

	public ColorEditor(Composite parent) {
		// All behaviour comes from ColorSelector; this type only gives it a name.
		super(parent);
	}
}
