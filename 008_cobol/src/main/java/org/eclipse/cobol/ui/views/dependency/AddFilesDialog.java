package org.eclipse.cobol.ui.views.dependency;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;

/**
 * Dialog that lists files below a source directory as a folder tree with a file list and returns
 * the checked files' paths.
 */
public class AddFilesDialog extends AddFilesResource implements Listener {

	// widgets
	private Combo fSourceName;
	private Button fSelectAllButton;
	private Button fDeselectAllButton;

	private boolean fAddToSourceFolder = false;
	private String fProjectPath = "";

	private static final String SELECT_ALL_TITLE = Messages
			.getString("SelectAll"); //$NON-NLS-1$
	private static final String DESELECT_ALL_TITLE = Messages
			.getString("DeselectAll"); //$NON-NLS-1$
	private static final String SELECT_SOURCE_MESSAGE = Messages
			.getString("SelectSource"); //$NON-NLS-1$

	private Shell fShell = null;
	// files already present, passed on to the file system elements
	private ArrayList fExistingFiles = new ArrayList();

	private String[] fListOfFilesSelected = null;

	public AddFilesDialog(Shell parent, boolean root_check, String projectName,
			String titleName, DependencyView m, ArrayList filesList) {
		super(parent, titleName);

		fShell = parent;
		fAddToSourceFolder = root_check;
		fProjectPath = projectName;
		fExistingFiles = filesList;
	}

	public AddFilesDialog(Shell parent, boolean root_check, String projectName,
			String titleName, ArrayList filesList) {
		super(parent, titleName);
		fShell = parent;
		fAddToSourceFolder = root_check;
		fProjectPath = projectName;
		fExistingFiles = filesList;
	}

	/**
	 * Creates a button.
	 */
	private Button createButton(Composite parent, String label) {
		// increment the number of columns in the button bar
		((GridLayout) parent.getLayout()).numColumns++;

		Button button = new Button(parent, SWT.PUSH);
		button
				.setFont(parent.getFont());
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL);

		button.setLayoutData(data);
		button.setText(label);
		return button;
	}

	/**
	 * Creates the buttons for selecting all or none
	 * of the elements.
	 * 
	 * @param parent
	 *            the parent control
	 */
	private final void createButtonsGroup(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NULL);
		buttonComposite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		// Starts at three columns and createButton adds one per button, so the bar ends up with
		// five equal-width columns for two buttons.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = 0;
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));

		// select all button
		fSelectAllButton = createButton(buttonComposite, SELECT_ALL_TITLE);

		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setAllSelections(true);
			}
		};
		fSelectAllButton.addSelectionListener(listener);
		// deselect all button
		fDeselectAllButton = createButton(buttonComposite, DESELECT_ALL_TITLE);

		listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setAllSelections(false);
			}
		};
		fDeselectAllButton.addSelectionListener(listener);
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"org.eclipse.cobol.ui.dependency_view_add_file"); //$NON-NLS-1$

	}

	/**
	 * Update the receiver based on the selected import source object.
	 */
	private void updateFromSourceField() {

		setSourceName(fSourceName.getText());
		selectionGroup.setFocus();
		updateWidgetEnablements();
	}

	/**
	 * Creates a dummy root element holding the element for the given file
	 * system object.
	 * 
	 * @return the dummy root element
	 */
	private MinimizedFileSystemElement createRootElement(
			Object fileSystemObject,
			IImportStructureProvider structureProvider) {
		boolean isFolder = structureProvider.isFolder(fileSystemObject);

		String fileName = structureProvider.getLabel(fileSystemObject);

		// The dummy parent is marked populated so the viewer never tries to load children for it;
		// only the real element underneath holds the file system object.
		MinimizedFileSystemElement dummyParent = new MinimizedFileSystemElement(
				"", // fullpath //$NON-NLS-1$
				null, // parent
				true);
		dummyParent.setPopulated();
		MinimizedFileSystemElement element = new MinimizedFileSystemElement(
				fileName, dummyParent, isFolder);
		element.setFileSystemObject(fileSystemObject);
		element.setExistingFiles(fExistingFiles);

		// Loads the children now, while selectFiles shows the busy cursor, instead of later on the
		// first expand.
		element.getFiles(structureProvider);

		return dummyParent;
	}

	/**
	 * Create the import source selection group.
	 * 
	 * @param parent
	 */
	protected void createSourceGroup(Composite parent) {
		try {

			if (fAddToSourceFolder == false) {
				fSourceName = new Combo(parent, SWT.BORDER);
				fSourceName.setFont(parent.getFont());
				fSourceName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				fSourceName.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						updateFromSourceField();
					}
				});
			}

			createFileSelectionGroup(parent);
			createButtonsGroup(parent);

			// With a preset project path the tree is filled at once, without waiting for a combo
			// entry.
			if (fProjectPath != null && !fProjectPath.equals("")) //$NON-NLS-1$
			{
				setSourceName(fProjectPath);
				selectionGroup.setFocus();
			}
		} catch (IllegalArgumentException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Enable or disable the button group.
	 * 
	 * @param enabled
	 *            enable the buttons if true else disable
	 */
	protected void enableButtonGroup(boolean enabled) {
		try {
			fSelectAllButton.setEnabled(enabled);

			fDeselectAllButton.setEnabled(enabled);
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Answers a content provider for the file system tree viewer
	 */
	protected ITreeContentProvider getFileProvider() {
		return new WorkbenchContentProvider() {
			public Object[] getChildren(Object element) {
				if (element instanceof MinimizedFileSystemElement)
					return ((MinimizedFileSystemElement) element)
							.getFiles(FileSystemStructureProvider.INSTANCE);
				return new Object[0];
			}
		};
	}

	/**
	 * Repopulate the view based on the currently entered directory.
	 * 
	 * @return the root element, or null if there is no valid source directory
	 */
	protected MinimizedFileSystemElement getFileSystemTree() {
		try {
			File sourceDirectory = getSourceDirectory();
			if (sourceDirectory == null)
				return null;

			return selectFiles(sourceDirectory,
					FileSystemStructureProvider.INSTANCE);
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
			return null;
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
			return null;
		}
	}

	
	/**
	 * Answers a content provider for the folder tree viewer
	 */
	protected ITreeContentProvider getFolderProvider() {
		return new WorkbenchContentProvider() {
			public Object[] getChildren(Object element) {
				if (element instanceof MinimizedFileSystemElement)
					return ((MinimizedFileSystemElement) element)
							.getFolders(FileSystemStructureProvider.INSTANCE);
				return new Object[0];
			}

			// An element not yet populated reports children so it stays expandable without a disk
			// scan; once populated the real count decides.
			public boolean hasChildren(Object element) {

				if (element instanceof MinimizedFileSystemElement) {
					MinimizedFileSystemElement fileSystemElement = (MinimizedFileSystemElement) element;

					if (fileSystemElement.isPopulated())
						return (getChildren(fileSystemElement).length > 0);

					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Return the File object that represents the user-declared source
	 * directory.
	 */
	protected File getSourceDirectory() {
		try {

			String path = ""; //$NON-NLS-1$

			// When adding to the source folder the project path is used and the combo is never
			// read.
			if (fAddToSourceFolder == true)
				path = fProjectPath;
			else
				path = fSourceName.getText();

			return getSourceDirectory(path);
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
			return null;
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
			return null;
		}
	}

	/**
	 * Return the File object that represents the given source directory, or
	 * null if it is not an existing directory.
	 */
	private File getSourceDirectory(String path) {

		try {

			File sourceDirectory = new File(getSourceDirectoryName(path));

			// Null when the path does not exist or names a plain file; callers treat null as "no
			// valid source".
			if (!sourceDirectory.exists() || !sourceDirectory.isDirectory()) {
				return null;
			}

			return sourceDirectory;
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
			return null;
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
			return null;
		}
	}

	/**
	 * Normalize the given source path into an OS specific directory name.
	 * 
	 * @return java.lang.String
	 */
	private String getSourceDirectoryName(String path) {

		try {
			IPath result = new Path(path.trim());

			// A bare device such as "C:" keeps a trailing separator so it names the drive root;
			// any other path drops it, so "/a/b/" becomes "/a/b".
			if (result.getDevice() != null && result.segmentCount() == 0)
				result = result.addTrailingSeparator();
			else
				result = result.removeTrailingSeparator();

			return result.toOSString();
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
			return null;
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
			return null;
		}
	}

	/**
	 * Reset all of the selections on the page.
	 */
	protected void resetSelection() {
		try {
			MinimizedFileSystemElement root = getFileSystemTree();
			selectionGroup.setRoot(root);

		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Build the root element for the given file system object while showing
	 * the busy cursor.
	 */

	protected MinimizedFileSystemElement selectFiles(
			final Object rootFileSystemObject,
			final IImportStructureProvider structureProvider) {
		try {
			// One-element array so the anonymous Runnable can hand its result back out.
			final MinimizedFileSystemElement[] rootElement = new MinimizedFileSystemElement[1];

			BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
				public void run() {
					rootElement[0] = createRootElement(rootFileSystemObject,
							structureProvider);
				}
			});

			return rootElement[0];
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
			return null;
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
			return null;
		}
	}

	/**
	 * Set the state of all elements based on the passed value.
	 */
	protected void setAllSelections(boolean selected) {
		try {
			super.setAllSelections(selected);
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Set the source path that has been chosen. Add it to the
	 * source combo if not there yet.
	 * 
	 * @param path
	 */
	protected void setSourceName(String path) {
		// An empty path is ignored: the combo and the tree stay as they are.
		if (path.length() > 0) {
			if (fAddToSourceFolder == false) {
				// Update directories Combo
				String[] currentItems = fSourceName.getItems();
				int selectionIndex = -1;
				// When the path occurs more than once the last match is selected.
				for (int i = 0; i < currentItems.length; i++) {
					if (currentItems[i].equals(path))
						selectionIndex = i;
				}

				// A new path goes to the end of the combo and becomes the selection; the list here
				// is not capped by the history length.
				if (selectionIndex < 0) {
					int oldLength = currentItems.length;
					String[] newItems = new String[oldLength + 1];
					System.arraycopy(currentItems, 0, newItems, 0, oldLength);
					newItems[oldLength] = path;
					fSourceName.setItems(newItems);
					selectionIndex = oldLength;
				}
				fSourceName.select(selectionIndex);
			}

			resetSelection();
		}
	}

	/**
	 * Update the selections of all the Trees and tables based on the passed
	 * Map of selected elements.
	 */
	protected void updateSelections(final Map selectedElements) {
		try {
			super.updateSelections(selectedElements);
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Update the enablements of the checkboxes and radios.
	 */
	protected void updateWidgetEnablements() {
		super.updateWidgetEnablements();

	}

	/**
	 * Enables or disables the buttons. Returns true if
	 * source is correct else returns false.
	 */
	protected boolean validateSourceGroup() {

		// Select All and Deselect All are usable only while a valid source directory exists.
		if (getSourceDirectory() == null) {
            enableButtonGroup(false);			
			return false;
		}

		enableButtonGroup(true);
		
		return true;
	}

	/**
	 * 
	 * Creates and initializes the contents of the dialog area.
	 * 
	 * @param parent
	 *            The parent composite to contain the dialog area.
	 * @return The parent composite.
	 */
	protected Control createDialogArea(Composite parent) {
		super.createDialogArea(parent);
		// Runs after the superclass has built the buttons so their enablement matches the starting
		// source.
		validateSourceGroup();

		return parent;
	}

	/**
	 * Files selected from the Dialog
	 */
	protected void okPressed() {
		try {
			List list = getSelectedResources();

			int length = list.size();

			String[] listOfFilesSelected = new String[length];

			// Directory entries leave null slots, so the returned array keeps the full selection
			// size and can contain nulls.
			for (int i = 0; i < length; i++) {
				MinimizedFileSystemElement value = (MinimizedFileSystemElement) list
						.get(i);

				if (!value.isDirectory())
					listOfFilesSelected[i] = value.getFileSystemObject()
							.toString();

			}

			fListOfFilesSelected = listOfFilesSelected;

			// Closes only when the selection was read without error; on an exception the dialog
			// stays open and the result stays unset.
			close();
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}

	}

	/**
	 * cancel button pressed
	 */
	protected void cancelPressed() {

		// The result is left untouched, so getSelectedFiles returns null unless OK succeeded
		// before.
		close();
	}

	/**
	 * 
	 * @return The Selected files.
	 */
	public String[] getSelectedFiles() {
		// Null when the dialog was cancelled or OK failed.
		return fListOfFilesSelected;
	}
}
