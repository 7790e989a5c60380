package org.eclipse.cobol.ui.views.actions;

/**
 * An action of the COBOL views that tells whether it applies to the current selection; the
 * views' menus show it only then.
 */
public interface IActionValidate {

	boolean isValid();
}
