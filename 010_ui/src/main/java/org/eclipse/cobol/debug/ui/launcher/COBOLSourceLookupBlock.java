/*
 * Builds a launch configuration tab that edits an ordered source lookup list, shown in a table
 * with buttons to move, remove and add entries. Each entry is a string: a project name ending in
 * "*1" or a folder path ending in "*2". The table viewer holds these strings, so getListFromTable
 * reads them back in table order. initializeFrom loads the "SourceLookupList" attribute, or builds
 * it from "ProjectName", drops entries that resolve to nothing, and fills the table; performApply
 * writes the table back. The launch's own project entry is tracked in fDefaultProjectName, and the
 * Remove button is disabled while it is selected.
 */
package org.eclipse.cobol.debug.ui.launcher;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.core.ui.projectmanagement.COBOLProjectNature;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.ui.COBOLProjectConfigurationDialog;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;

/**
 *
 * Creates a block for designating source lookup path.
 */
public class COBOLSourceLookupBlock extends COBOLLaunchConfigurationTab
{

	/**
	 * Viewer whose rows are the entry strings; every other method reads and changes the list
	 * through it, so createControl must run before initializeFrom, performApply or the add and
	 * remove methods.
	 */
	protected TableViewer fTableViewer = null;

	private Button fUpButton = null;
	private Button fDownButton = null;
	private Button fAddProjButton = null;
	private Button fRemoveButton = null;
	private Button fAddExternalFolderButton = null;

	/**
	 * Last selection seen by the viewer listener; initializeFrom reapplies it after refilling the
	 * table, so the user's selection survives a reload.
	 */
	private ISelection fSelection;

	/**
	 * Entry string of the launch's own project, including its "*1" suffix once set from a
	 * non-empty name; null or empty means no entry is protected. Comparisons with it ignore letter
	 * case.
	 */
	private String fDefaultProjectName = null;

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse
	 * .swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		// Two-column grid: the table fills the left column, the button column sits to its right,
		// and the label spans both.
		Composite sourceContainer = new Composite(parent, SWT.NONE);
		sourceContainer.setFont(parent.getFont());
		GridLayout sourceContainerLayout = new GridLayout();
		sourceContainerLayout.numColumns = 2;
		sourceContainer.setLayout(sourceContainerLayout);
		sourceContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label createLabel = new Label(sourceContainer, SWT.LEFT);
		createLabel.setFont(sourceContainer.getFont());
		createLabel.setText(Messages
				.getString("COBOLSourceLookupBlock.table.label"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		createLabel.setLayoutData(gridData);

		fTableViewer = new TableViewer(sourceContainer);
		fTableViewer.getControl().setFont(sourceContainer.getFont());
		fTableViewer.setLabelProvider(new COBOLSourceViewerLabelProvider());
		fTableViewer.setContentProvider(new COBOLSourceViewerContentProvider());

		GridData sourceContainerGridData = new GridData(GridData.FILL_BOTH);
		fTableViewer.getControl().setLayoutData(sourceContainerGridData);

		Composite upDownButtonComposite = new Composite(sourceContainer,
				SWT.NONE);
		upDownButtonComposite.setFont(sourceContainer.getFont());
		GridLayout upDownButtonLayout = new GridLayout();
		upDownButtonLayout.marginHeight = 0;
		upDownButtonLayout.marginWidth = 0;
		upDownButtonComposite.setLayout(upDownButtonLayout);
		upDownButtonComposite
				.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING
						| GridData.HORIZONTAL_ALIGN_FILL));

		fUpButton = createPushButton(upDownButtonComposite, Messages
				.getString("COBOLSourceLookupBlock.button.Up.label"), null); //$NON-NLS-1$

		fDownButton = createPushButton(upDownButtonComposite, Messages
				.getString("COBOLSourceLookupBlock.button.Down.label"), null); //$NON-NLS-1$

		fRemoveButton = createPushButton(upDownButtonComposite, Messages
				.getString("COBOLSourceLookupBlock.button.Remove.label"), null); //$NON-NLS-1$

		fAddProjButton = createPushButton(upDownButtonComposite,
				Messages
						.getString("COBOLSourceLookupBlock.button.AddProj.label"), null); //$NON-NLS-1$

		fAddExternalFolderButton = createPushButton(upDownButtonComposite,
				Messages
						.getString("COBOLSourceLookupBlock.button.AddFolder.label"), null); //$NON-NLS-1$

		// Up and Down rebuild the table and then refresh the dialog so the new order counts as a
		// change; Remove and the two add actions refresh the dialog themselves.
		fUpButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				moveEntriesUp();
				updateLaunchConfigurationDialog();
			}
		});

		fDownButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				moveEntriesDown();
				updateLaunchConfigurationDialog();
			}
		});

		fRemoveButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				removeSelectedEntries();
			}
		});

		fAddProjButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				addCOBOLProjects();
			}
		});

		fAddExternalFolderButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				addExternalFolders();
			}
		});

		// Button states depend on the selection, so they are recomputed on every selection change.
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateButtons();
				fSelection = fTableViewer.getSelection();
			}
		});

		// Sets the initial enabled state while the table is still empty.
		updateButtons();
		setControl(sourceContainer);

	}

	/**
	 * Enables each button from the current rows and selection. Up needs more than one row, a
	 * selection, and the first selected row not at index 0; Down needs the last selected row not
	 * at the end. Example: with 4 rows and rows 1 and 3 selected, Up is enabled and Down is
	 * disabled. Remove is off while the default project is selected, and Add Project stays on only
	 * while some COBOL project is still missing from the list.
	 */
	private void updateButtons()
	{

		IStructuredSelection sel = (IStructuredSelection) fTableViewer
				.getSelection();
		int selCount = sel.size();
		int itemCount = fTableViewer.getTable().getItemCount();
		int index = fTableViewer.getTable().getSelectionIndex();

		int[] selItemsIndex = fTableViewer.getTable().getSelectionIndices();

		boolean selectedIsFirst = false;
		boolean selectedIsLast = false;
		if (selItemsIndex != null && selItemsIndex.length > 0)
		{
			if (selItemsIndex[0] == 0)
			{
				selectedIsFirst = true;
			}
			if (selItemsIndex[selItemsIndex.length - 1] == itemCount - 1)
			{
				selectedIsLast = true;
			}
		}

		fRemoveButton.setEnabled(itemCount > 0 && selCount > 0
				&& !isDefaultProjectSelected(sel));
		fUpButton.setEnabled(!selectedIsFirst && itemCount > 1 && !(selCount == 0) && index > 0);
		fDownButton
				.setEnabled(!selectedIsLast && itemCount > 1 && !(selCount == 0) && index != (itemCount - 1));
		fAddProjButton.setEnabled(anyProjectToBeAdded(getListFromTable()));
	}

	/**
	 * Returns true if the selection contains the default project else return false.
	 */
	protected boolean isDefaultProjectSelected(IStructuredSelection selection)
	{
		// Without a non-empty default name, nothing is protected.
		if (selection == null || selection.isEmpty() || fDefaultProjectName == null
				|| fDefaultProjectName.length() == 0)
		{
			return false;
		}
		Object[] list = selection.toArray();
		for (int i = 0; i < list.length; i++)
		{
			if (list[i] instanceof String
					&& fDefaultProjectName.equalsIgnoreCase((String) list[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Method extracts the table values to the Arraylist.
	 *
	 * @return
	 */
	public ArrayList getListFromTable()
	{
		// Each element is cast to String, so the viewer must hold only strings; the returned order
		// is the table order, which performApply saves.
		ArrayList entries = new ArrayList();
		int itemCount = fTableViewer.getTable().getItemCount();
		Object entry = null;
		for (int i = 0; i < itemCount; i++)
		{
			entry = fTableViewer.getElementAt(i);
			if (entry != null)
			{
				entries.add((String) entry);
			}
		}
		return entries;
	}

	/**
	 * @return
	 */
	public ArrayList getSelectedItemsAsList()
	{
		// Elements come back in ascending row order, which the move methods rely on.
		ArrayList entries = new ArrayList();
		int[] selItemsIndex = fTableViewer.getTable().getSelectionIndices();
		for (int i = 0; i < selItemsIndex.length; i++)
		{
			entries.add(fTableViewer.getElementAt(selItemsIndex[i]));
		}

		return entries;
	}

	/**
	 * Sets the table entries
	 *
	 * @param inputList
	 */
	public void setTableEntries(ArrayList inputList)
	{
		// Replaces the viewer input with the given list; passing null only clears the rows. It
		// then refreshes the button state and the dialog.
		fTableViewer.getTable().removeAll();
		if (inputList != null)
		{
			fTableViewer.setInput(inputList);
		}
		updateButtons();
		updateLaunchConfigurationDialog();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse
	 * .debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config)
	{
		// Reads "ProjectName". If the read fails or the name is empty, the stored list is empty;
		// otherwise it holds one entry, the name plus "*1", which also becomes the protected
		// default.
		String wc_ProjectName = null;
		try
		{
			wc_ProjectName = config.getAttribute(
					"ProjectName", ""); //$NON-NLS-1$
			// Set the default project name
			fDefaultProjectName = wc_ProjectName;

		}
		catch (CoreException ce)
		{
		}

		String defProjName = null;
		ArrayList toSet = new ArrayList();
		if (wc_ProjectName != null && wc_ProjectName.length() > 0)
		{
			defProjName = wc_ProjectName
					+ "*1";
			// Set the default project name
			fDefaultProjectName = defProjName;
			toSet.add(defProjName);
		}
		// Written even when empty, so a stale list from earlier settings is replaced.
		config.setAttribute(
				"SourceLookupList", toSet);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse
	 * .debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration config)
	{
		String defProjName = null;

		ArrayList listSourceLookupPath = null;

		try
		{
			listSourceLookupPath = (ArrayList) config.getAttribute(
					"SourceLookupList", (List) null);
		}
		catch (CoreException ce)
		{
		}

		// A missing or empty list is rebuilt from the project name; for example, "Pay" becomes the
		// single entry "Pay*1".
		if (listSourceLookupPath == null || listSourceLookupPath.isEmpty())
		{
			String projectName = null;
			try
			{
				projectName = config.getAttribute(
						"ProjectName", ""); //$NON-NLS-1$
				// Set the default project name
				fDefaultProjectName = projectName;
			}
			catch (CoreException ce)
			{
			}

			listSourceLookupPath = new ArrayList();
			if (projectName != null && projectName.length() > 0)
			{
				defProjName = projectName
						+ "*1";
				// Set the default project name
				fDefaultProjectName = defProjName;
				listSourceLookupPath.add(defProjName);
			}

			// A working copy gets the same defaults through setDefaults; otherwise the list is set
			// on a fresh working copy obtained from the configuration.
			if (config instanceof ILaunchConfigurationWorkingCopy)
			{
				setDefaults((ILaunchConfigurationWorkingCopy) config);
			}
			else
			{
				try
				{
					config.getWorkingCopy().setAttribute(
							"SourceLookupList",
							listSourceLookupPath);
				}
				catch (CoreException ce1)
				{
				}
			}

		}

		fTableViewer.getTable().removeAll();
		// Remove invalid projects from the list.
		if (listSourceLookupPath != null)
		{
			// Entries that resolve neither as a project nor as an external folder are dropped; i
			// is decremented so the element shifted into slot i is checked next.
			for (int i = 0; i < listSourceLookupPath.size(); i++)
			{
				String entry = (String) listSourceLookupPath.get(i);
				if (COBOLDebugUtil.getProjectFromName(entry) == null
						&& COBOLDebugUtil.getExternalFolderFromName(entry) == null)
				{
					listSourceLookupPath.remove(entry);
					i--;
				}
			}
			fTableViewer.setInput(listSourceLookupPath);
		}

		// Restores the selection that was current before the table was refilled.
		fTableViewer.setSelection(fSelection);

		// Recomputes the protected entry from "ProjectName" whichever branch ran above: an empty
		// name leaves it empty, and "Pay" gives "Pay*1".
		try
		{
			// Set the default project name
			fDefaultProjectName = config.getAttribute(
					"ProjectName", ""); //$NON-NLS-1$
			if (fDefaultProjectName != null && fDefaultProjectName.length() > 0)
			{
				fDefaultProjectName += "*1";
			}
		}
		catch (CoreException ce)
		{
		}

		updateButtons();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse
	 * .debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
		// Saves the rows in table order; entries added or reordered in the UI reach the
		// configuration only here.
		config.setAttribute(
				"SourceLookupList",
				getListFromTable());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.internal.ui.launchConfigurations.AbstractLaunchConfigurationTab
	 * #getName()
	 */
	public String getName()
	{
		// This name will appear on the tab item that holds this control (tab name)
		return Messages.getString("COBOLSourceLookupBlock.tab.name");
	}

	/**
	 * Moves the selected entries up one position in the list.
	 */
	protected void moveEntriesUp()
	{

		// Swaps each selected entry with the one above it, walking the selection from top to
		// bottom. prevIndex stops a selected entry from moving past the slot just filled. With
		// [A,B,C,D] and B and C selected, B swaps to give [B,A,C,D], then C swaps to give
		// [B,C,A,D]. Entries are found with indexOf, so equal strings match their first
		// occurrence.
		ArrayList selectedEntries = getSelectedItemsAsList();
		if (selectedEntries.isEmpty())
		{
			return;
		}
		int index = 0;
		int prevIndex = 0;
		ArrayList entries = getListFromTable();

		Iterator iter = selectedEntries.iterator();
		while (iter.hasNext())
		{
			Object element = iter.next();
			index = entries.indexOf(element);
			if (index > prevIndex)
			{
				Object previousElement = entries.get(index - 1);
				entries.set(index - 1, element);
				entries.set(index, previousElement);
			}
			prevIndex = index;
		}

		// Rebuilding the table removes all rows and with them the selection, so the moved entries
		// are reselected by value afterwards.
		setTableEntries(entries);
		fTableViewer.setSelection(new StructuredSelection(selectedEntries));

	}

	/**
	 * Moves the selected entries down one position in the list.
	 */
	protected void moveEntriesDown()
	{
		// Mirror of moveEntriesUp: it walks the selection from bottom to top and swaps each entry
		// with the one below. With [A,B,C,D] and B and C selected, C swaps to give [A,B,D,C], then
		// B swaps to give [A,D,B,C].
		ArrayList selectedEntries = getSelectedItemsAsList();
		if (selectedEntries.isEmpty())
		{
			return;
		}

		ArrayList entries = getListFromTable();
		int index = 0;
		int prevIndex = entries.size() - 1;

		for (int i = selectedEntries.size() - 1; i >= 0; i--)
		{
			Object element = selectedEntries.get(i);
			index = entries.indexOf(element);
			if (index < prevIndex)
			{
				Object nextElement = entries.get(index + 1);
				entries.set(index + 1, element);
				entries.set(index, nextElement);
			}
			prevIndex = index;
		}

		setTableEntries(entries);
		fTableViewer.setSelection(new StructuredSelection(selectedEntries));

	}

	/**
	 * Removes selected entries from the table.
	 */
	protected void removeSelectedEntries()
	{
		// Removes the selected rows directly from the table, then selects the row that took the
		// first removed row's place, or the new last row when that index is past the end. Example:
		// with 3 rows and row 2 removed, the count becomes 2, index equals count, and row 1 is
		// selected.
		int index = -1;
		int[] selection = fTableViewer.getTable().getSelectionIndices();
		if (selection != null && selection.length > 0)
		{
			index = selection[0];
			fTableViewer.getTable().remove(selection);

			int count = fTableViewer.getTable().getItemCount();
			if (count > 0)
			{
				if (index == count)
				{
					fTableViewer.getTable().select(index - 1);
				}
				else
				{
					fTableViewer.getTable().select(index);
				}
			}

			// The selection is set programmatically here, so the buttons and the dialog are
			// refreshed explicitly afterwards.
			updateButtons();
			updateLaunchConfigurationDialog();
		}
	}

	/**
	 * The 'Add...' button has been pressed.
	 */
	protected void addCOBOLProjects()
	{
		// The dialog receives the current list. Each chosen project is added as its name plus
		// "*1", skipping names already in the table in any letter case. Cancelling or choosing
		// nothing leaves the table unchanged.
		IProject[] selectedProjects = null;
		COBOLProjectConfigurationDialog projDialog = new COBOLProjectConfigurationDialog(
				getShell(), true, getListFromTable());
		if (projDialog.open() == Window.OK)
			selectedProjects = projDialog.getSelectedProjects();

		if (selectedProjects == null || selectedProjects.length == 0)
		{
			return;
		}

		String projectName = null;
		for (int j = 0; j < selectedProjects.length; j++)
		{
			projectName = selectedProjects[j].getName()
					+ "*1";
			if (!isEntryExisting(projectName))
			{
				fTableViewer.add(projectName);
			}
		}
		updateLaunchConfigurationDialog();
		updateButtons();
	}

	/**
	 *
	 * Brings up a dialog box to select the external folders
	 *
	 */
	protected void addExternalFolders()
	{
		// The chosen directory path gets the "*2" suffix and is appended unless it is already
		// present; a cancelled dialog returns null and changes nothing.
		DirectoryDialog externalFolderDialog = new DirectoryDialog(getShell(),
				SWT.MULTI);
		externalFolderDialog
				.setText(Messages
						.getString("COBOLSourceLookupBlock.folder_selection_dialog.title"));

		String selectedDirectory = externalFolderDialog.open();
		if (selectedDirectory == null || selectedDirectory.length() == 0)
		{
			return;
		}

		selectedDirectory += "*2";
		if (!isEntryExisting(selectedDirectory))
		{
			fTableViewer.add(selectedDirectory);
			updateLaunchConfigurationDialog();
			updateButtons();
		}
	}

	/**
	 * Removes project from the table.
	 *
	 * @param String
	 *            projectName
	 */
	public void removeDefaultProjectFromTable(String projectName)
	{
		// Takes a bare project name, adds "*1" and removes that entry, then clears the protected
		// default so Remove is no longer blocked.
		if (projectName == null || projectName.length() == 0)
		{
			return;
		}

		projectName += "*1";
		fTableViewer.remove(projectName);
		fDefaultProjectName = null;
	}

	/**
	 * Adds project into the table.
	 *
	 * @param String
	 *            projectName
	 */
	public void addDefaultProjectIntoTable(String projectName)
	{
		// Adds the name plus "*1" and makes it the protected default, but only when it is not
		// already in the table; in that case the existing entry stays and the default is not
		// updated.
		if (projectName == null || projectName.length() == 0)
		{
			return;
		}

		projectName += "*1";

		if (!isEntryExisting(projectName))
		{
			fTableViewer.add(projectName);
			fDefaultProjectName = projectName;
		}
	}

	/**
	 * Checks if the entry exists.
	 *
	 * @param projectName
	 * @return
	 */
	public boolean isEntryExisting(String projectName)
	{
		// Matches against every row, ignoring letter case. A null name counts as existing, so
		// callers never add it.
		int count = fTableViewer.getTable().getItemCount();
		if (projectName == null)
			return true;

		if (count == 0)
		{
			return false;
		}

		Object entry = null;
		for (int i = 0; i < count; i++)
		{
			entry = fTableViewer.getElementAt(i);
			if (entry != null && ((String) entry).equalsIgnoreCase(projectName))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Over-ridden method update the buttons and message in a launch
	 * configuration dialog.
	 */
	protected void updateLaunchConfigurationDialog()
	{
		// The parent refresh runs only once a launch configuration dialog is attached;
		// setTableEntries and the button handlers call this method and may run before that.
		if (getLaunchConfigurationDialog() != null)
		{
			super.updateLaunchConfigurationDialog();
		}
	}

	// Returns true if some COBOL project in the workspace is not yet on the
	// given source lookup list.
	private boolean anyProjectToBeAdded(ArrayList list)
	{
		// A project counts as COBOL when the nature for its first nature id is a
		// COBOLProjectNature. The method returns true at the first such project that no list entry
		// resolves to. Projects whose description or nature cannot be read are skipped.
		IProject[] projectList = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		IProject project = null;
		List updateList = list;
		IProjectDescription desc = null;
		String[] ids = null;
		for (int i = 0; i < projectList.length; i++)
		{
			try
			{
				project = projectList[i];
				desc = project.getDescription();
				ids = desc.getNatureIds();

				if (ids != null
						&& ids.length > 0
						&& project.getNature(ids[0]) instanceof COBOLProjectNature)
				{
					boolean found = false;
					for (int pos = 0; pos < updateList.size(); pos++)
					{
						if (project.equals(COBOLDebugUtil
								.getProjectFromName((String) updateList.get((pos)))))
						{
							found = true;
							break;
						}
					}
					if (!found)
					{
						return true;
					}
				}
			}
			catch (CoreException ce)
			{
				continue;
			}
		}
		return false;
	}
}
