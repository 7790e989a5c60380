/*
 * Builds a dialog body with a check-box tree of folders beside a list of files and routes its
 * events to overridable hooks. createDialogArea lays out a margined composite, then calls the
 * subclass's createSourceGroup, restoreWidgetValues and updateWidgetEnablements in that order.
 * createFileSelectionGroup stores the widget group in the shared selectionGroup field.
 * getSelectedResources, setAllSelections and updateSelections all need that field to be set first;
 * if it is not, the NullPointerException is caught and logged instead of rising to the caller.
 */
package org.eclipse.cobol.ui.views.dependency;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FileSystemElement;
import org.eclipse.ui.ide.dialogs.ResourceTreeAndListGroup;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Dialog base that shows a tree and list selection group of resources.
 *  
 */
public abstract class AddFilesResource extends AddFilesDataTransfer {

	// selected types
	private List selectedTypes = new ArrayList();

	// the visual selection widget group
	protected ResourceTreeAndListGroup selectionGroup;

	public AddFilesResource(Shell parent, String titleDialog) {
		super(parent, titleDialog);
	}

	protected void createFileSelectionGroup(Composite parent) {
		// The group starts under a placeholder "Dummy" root until a subclass calls setRoot; the
		// folder provider fills the tree pane and the file provider fills the list pane.
		selectionGroup = new ResourceTreeAndListGroup(parent,
				new FileSystemElement(
				"Dummy", null, true), //$NON-NLS-1$
				getFolderProvider(), new WorkbenchLabelProvider(),
				getFileProvider(), new WorkbenchLabelProvider(), SWT.NONE,
				true);
		// Each check or uncheck in either pane re-runs the enablement hook, so subclasses can
		// react to the selection.
		ICheckStateListener listener = new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateWidgetEnablements();
			}
		};
		selectionGroup.addCheckStateListener(listener);
	}

	/**
	 * An implementation must call createFileSelectionGroup here, since it is the only place
	 * selectionGroup gets assigned.
	 */
	protected abstract void createSourceGroup(Composite composite);

	protected abstract ITreeContentProvider getFileProvider();

	protected abstract ITreeContentProvider getFolderProvider();

	/**
	 * Answer the checked list items of the selection group
	 * 
	 * @return java.util.List
	 */
	protected List getSelectedResources() {
		try {
			// Returns null when selectionGroup was never created or the call throws, so callers
			// must allow for a null list.
			return selectionGroup.getAllCheckedListItems();
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
			return null;
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event event) {
		updateWidgetEnablements();
	}

	/**
	 * Set the check state of all elements to the value.
	 */
	protected void setAllSelections(boolean state) {
		try {
			selectionGroup.setAllSelections(state);
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Update the selections of all the Trees and tables based on the passed
	 * Map of selected elements.
	 */
	protected void updateSelections(final Map selectedElements) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					selectionGroup.updateSelections(selectedElements);
				} catch (NullPointerException e) {
					CBDTUiPlugin.logError(e);
				} catch (Exception e) {
					CBDTUiPlugin.logError(e);
				}
			}
		};
		// showWhile runs the runnable on the calling thread and shows the busy cursor until it
		// returns.
		BusyIndicator.showWhile(getShell().getDisplay(), runnable);
	}

	/**
	 * Update the enablements of the checkboxes and radios.
	 */
	protected void updateWidgetEnablements() {
		super.updateWidgetEnablements();
	}

	/*
	 * (non-Javadoc) Method declared on Dialog. 
	 */
	protected Control createDialogArea(Composite parent) {
		try {

			// This sets up the font metrics that the dialog-unit conversion helpers depend on.
			initializeDialogUnits(parent);

			Composite composite = new Composite(parent, SWT.NULL);
			composite.setFont(parent.getFont());

			GridLayout layout = new GridLayout();
			layout.marginWidth = 10;
			layout.marginHeight = 10;
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_FILL));
			composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

			// The source group is built first so its widgets exist before the restore and
			// enablement hooks touch them.
			createSourceGroup(composite);
			restoreWidgetValues();
			updateWidgetEnablements();
			return parent;
		} catch (IllegalArgumentException e) {
			CBDTUiPlugin.logError(e);

		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);

		} catch (Exception e) {
			CBDTUiPlugin.logError(e);

		}
		// Reached only after an exception has been logged, so the caller gets null rather than the
		// parent composite.
		return null;
	}
}
