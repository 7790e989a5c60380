package org.eclipse.cobol.ui.views.dependency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract superclass for the dialogs that add files
 * from the local file system.
 * 
 */
public abstract class AddFilesDataTransfer extends Dialog implements Listener {

	// constants
	protected static final int SIZING_TEXT_FIELD_WIDTH = 250;
	protected static final int COMBO_HISTORY_LENGTH = 5;

    // Dialog title
    private String title = "";

	/**
	 * Creates an instance of this class with the given parent shell and
	 * dialog title.
	 */
    public AddFilesDataTransfer(Shell parent, String titleString)
    {
        super(parent);
        title = titleString;
    }

	/**
	 * Adds an entry to a history, while taking care of duplicate history items
	 * and excessively long histories. The assumption is made that all histories
	 * should be of length <code>COMBO_HISTORY_LENGTH</code>.
	 *
	 * @param history the current history
	 * @param newEntry the entry to add to the history
	 * @return a new history with the associated entry
	 */
	protected String[] addToHistory(String[] history, String newEntry) {
		// Copies into a mutable list because Arrays.asList is fixed-size and the add below would
		// throw on it.
		ArrayList l = new ArrayList(Arrays.asList(history));
		addToHistory(l, newEntry);
		String[] r = new String[l.size()];
		l.toArray(r);
		return r;
	}
	/**
	 * Adds an entry to a history, while taking care of duplicate history items
	 * and excessively long histories. The assumption is made that all histories
	 * should be of length <code>COMBO_HISTORY_LENGTH</code>.
	 *
	 * @param history the current history
	 * @param newEntry the entry to add to the history
	 */
	protected void addToHistory(List history, String newEntry) {
		// Removing first keeps each entry at most once, so re-adding an existing entry moves it to
		// the front instead of duplicating it.
		history.remove(newEntry);
		history.add(0, newEntry);

		// since only one new item was added, we can be over the limit
		// by at most one item
		if (history.size() > COMBO_HISTORY_LENGTH)
			history.remove(COMBO_HISTORY_LENGTH);
	}
	/**
	 * Places an empty label as a filler cell in the grid; a failure here is logged and the dialog
	 * carries on without it.
	 */
	protected void createSpacer(Composite composite) {
		try {
			Label spacer = new Label(composite, SWT.NONE);
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.verticalAlignment = GridData.BEGINNING;
			spacer.setLayoutData(data);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}
	

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}
	/**
	 * Returns an empty, relative path for empty text; otherwise the entry is forced absolute, so
	 * "src/a" becomes "/src/a".
	 */
	protected IPath getPathFromText(Text text) {
		String path = text.getText();
		if (path.length() == 0) {
			return new Path(path);
		} else {
			return new Path(path).makeAbsolute();
		}
	}
	/**
	 * Hook method for recreating the user-entered values in the widgets
	 * previously seen in this dialog.
	 */
	protected void restoreWidgetValues() {
		// do nothing.
	}
	/**
	 * Updates the enablement of the widgets on this page. The default is not to
	 * do anything; subclasses should override this method.
	 */
	protected void updateWidgetEnablements() {
		// do nothing.
	}
	/**
	 * Validates the source group.
	 * Returns true if source is correct else returns false.
	 */
	protected boolean validateSourceGroup() {
		// Default accepts any source; subclasses override to check the chosen source.
		return true;
	}

	/**
	 * Does nothing here; subclasses that need to react to widget events override it.
	 */
	public void handleEvent(Event event) {
		// no implementation
	}
}
