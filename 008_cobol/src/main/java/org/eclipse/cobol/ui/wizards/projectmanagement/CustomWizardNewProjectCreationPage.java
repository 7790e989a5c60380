package org.eclipse.cobol.ui.wizards.projectmanagement;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.internal.resources.OS;
import org.eclipse.core.internal.resources.ResourceStatus;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.wizards.preferences.PreferencesMessages;

/**
 * The creation wizard page for creating new projects. Consists of a name
 * field and a project location field.
 */
public class CustomWizardNewProjectCreationPage extends WizardNewProjectCreationPage {
	private static final String WIN_PLATFORM = "win32"; //$NON-NLS-1$

	/**
	 * When true, the location field tracks the workspace location plus the project name, and the
	 * location controls stay disabled.
	 */
	private boolean useDefaults = true;

	private String initialProjectFieldValue;

	private IPath initialLocationFieldValue;

	/**
	 * Holds the field text when defaults are re-enabled, or the directory last chosen with Browse.
	 */
	private String customLocationFieldValue;

	private Text projectNameField;

	private Text locationPathField;

	private Label locationLabel;

	private Button browseButton;

	private Composite fComposite;
	
	/**
	 * True until the first setVisible call, which clears any error and marks the page incomplete
	 * exactly once. Later calls leave the page state alone.
	 */
	private boolean fFlag = true;

	/**
	 * Updates the default location and revalidates the page when the project
	 * name changes.
	 */
	private Listener nameModifyListener = new Listener() {
		public void handleEvent(Event e) {
			// The default location must be rewritten before validating, so validation sees the new
			// path. For example, a workspace at /ws with the name Pay gives /ws/Pay.
			setLocationForSelection();
			boolean valid = validatePage();
			setPageComplete(valid);
		}
	};

	private Listener locationModifyListener = new Listener() {
		public void handleEvent(Event e) {
			boolean valid = validatePage();
			setPageComplete(valid);
		}
	};

	/**
	 * Creates a new project creation wizard page.
	 * 
	 * @param pageName
	 *            the name of this page
	 */
	public CustomWizardNewProjectCreationPage(String pageName) {
		super(pageName);
		setPageComplete(false);
		// The initial location is the workspace location, used both to fill the field and as the
		// default result of getLocationPath.
		initialLocationFieldValue = Platform.getLocation();
		customLocationFieldValue = ""; // default value (empty string)
	}

	private static final int SIZING_TEXT_FIELD_WIDTH = 250;


	/*
	 * (non-Javadoc) Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {

		Composite outerContainer = new Composite(parent, SWT.NONE);
		outerContainer.setFont(parent.getFont());
		fComposite = outerContainer;

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(outerContainer,
						"org.eclipse.ui.ide.new_project_wizard_page_context"); //$NON-NLS-1$

		outerContainer.setLayout(new GridLayout());
		outerContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

		createProjectNameGroup(outerContainer);
		createProjectLocationGroup(outerContainer);

		// validatePage sets a message even for an empty name. Both messages are cleared afterwards
		// so the page opens showing its description instead.
		validatePage();
		// Show description on opening
		setErrorMessage(null);
		setMessage(null);
		setControl(outerContainer);
	}


	/**
	 * Creates the project location specification controls.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createProjectLocationGroup(Composite parent) {
		Composite projectGroup = new Composite(parent, SWT.NONE);
		projectGroup.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// new project label
		Label projectContentsLabel = new Label(projectGroup, SWT.NONE);
		projectContentsLabel.setFont(projectGroup.getFont());
		projectContentsLabel.setText("Project contents:"); //$NON-NLS-1$
		GridData data = new GridData();
		data.horizontalSpan = 3;
		projectContentsLabel.setLayoutData(data);

		// check box for usual location.
		final Button useDefaultsButton = new Button(projectGroup, SWT.CHECK
				| SWT.RIGHT);
		useDefaultsButton.setFont(projectGroup.getFont());
		useDefaultsButton.setText(IDEWorkbenchMessages.ProjectLocationSelectionDialog_locationLabel);
		useDefaultsButton.setSelection(useDefaults);
		data = new GridData();
		data.horizontalSpan = 3;
		useDefaultsButton.setLayoutData(data);

		// The location controls start enabled only when defaults are off.
		createUserSpecifiedProjectLocationGroup(projectGroup, !useDefaults);

		useDefaultsButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// When defaults are turned back on, the typed custom path is saved before
				// setLocationForSelection overwrites the field. setText fires the Modify listener,
				// which revalidates, so only the custom branch validates explicitly.
				useDefaults = useDefaultsButton.getSelection();
				browseButton.setEnabled(!useDefaults);
				locationPathField.setEnabled(!useDefaults);
				locationLabel.setEnabled(!useDefaults);
				if (useDefaults) {
					customLocationFieldValue = locationPathField.getText();
					setLocationForSelection();
				} else {
					boolean valid = validatePage();
					setPageComplete(valid);
				}
			}

		});

	}

	/**
	 * Creates the controls for entering the project name.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private final void createProjectNameGroup(Composite parent) {
		// project specification group
		Composite projectGroup = new Composite(parent, SWT.NONE);
		projectGroup.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// new project label
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setFont(projectGroup.getFont());
		projectLabel.setText(IDEWorkbenchMessages.WizardNewProjectCreationPage_nameLabel);

		// new project name entry field
		projectNameField = new Text(projectGroup, SWT.BORDER);
		projectNameField.setFont(projectGroup.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		projectNameField.setLayoutData(data);

		// set initial value if provided
		if (initialProjectFieldValue != null) {
			projectNameField.setText(initialProjectFieldValue);
		}

		// Add listeners
		projectNameField.addListener(SWT.Modify, nameModifyListener);

	}

	/**
	 * The Location Group: a label, a location entry field and a browse button.
	 * 
	 * @param projectGroup
	 *            the composite containing the controls
	 * @param enableValue
	 *            whether the controls are initially enabled
	 */
	private void createUserSpecifiedProjectLocationGroup(
			Composite projectGroup, boolean enableValue) {
		// location label
		locationLabel = new Label(projectGroup, SWT.NONE);
		locationLabel.setFont(projectGroup.getFont());
		locationLabel.setText(Messages.getString("CustomWizardNewProjectCreationPage.Directory")); //$NON-NLS-1$
		locationLabel.setEnabled(enableValue);

		// project location entry field
		locationPathField = new Text(projectGroup, SWT.BORDER);
		locationPathField.setFont(projectGroup.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		locationPathField.setLayoutData(data);
		locationPathField.setEnabled(enableValue);
		// browse button
		browseButton = new Button(projectGroup, SWT.PUSH);
		browseButton.setFont(projectGroup.getFont());
		browseButton.setText(PreferencesMessages.PreferencesExport_browse);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed();
			}
		});
		browseButton.setEnabled(enableValue);

		// set initial value if provided
		if (initialLocationFieldValue != null) {
			locationPathField.setText(initialLocationFieldValue
					.toOSString());
		}

		// Add listeners
		locationPathField.addListener(SWT.Modify, locationModifyListener);

	}

	/**
	 * Returns the current project location path as entered by the user, or its
	 * anticipated initial value. Note that if the default has been returned the
	 * path in a project description used to create a project should not be set.
	 * 
	 * @return the project location path or its anticipated initial value.
	 */
	public IPath getLocationPath() {
		// With defaults on, this is the workspace location itself, not the workspace plus the
		// project name.
		if (useDefaults) {
			return initialLocationFieldValue;
		}
		return new Path(getProjectLocationFieldValue());
	}

	public IProject getProjectHandle() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(
				getProjectName());
	}

	/**
	 * Returns the current project name as entered by the user, or its
	 * anticipated initial value.
	 * 
	 * @return the project name, its anticipated initial value, or
	 *         <code>null</code> if no project name is known
	 */
	public String getProjectName() {
		// Before createControl this returns the initial name, which may be null.
		if (projectNameField == null) {
			return initialProjectFieldValue;
		}

		return getProjectNameFieldValue();
	}

	/**
	 * Returns the value of the project name field.
	 * 
	 * @return the project name in the field
	 */
	public String getProjectNameFieldValue() {
		// Returns an empty string, never null, before the field exists. Validation relies on this.
		if (projectNameField == null) {
			return "";
		}
		return projectNameField.getText();
	}


	/**
	 * Returns the value of the project location field with leading and trailing
	 * spaces removed.
	 * 
	 * @return the project location directory in the field
	 */
	private String getProjectLocationFieldValue() {
		if (locationPathField == null) {
			return "";
		}
		// The value is trimmed, so a location of only spaces counts as empty.
		return locationPathField.getText().trim();
	}

	/**
	 * Open an appropriate directory browser
	 */
	private void handleLocationBrowseButtonPressed() {
		DirectoryDialog dialog = new DirectoryDialog(locationPathField
				.getShell());
		dialog
				.setMessage(IDEWorkbenchMessages.ProjectLocationSelectionDialog_directoryLabel);

		String dirName = getProjectLocationFieldValue();
		// The dialog starts in the typed directory only if it exists. Otherwise its own default is
		// used.
		if (!dirName.equals("")) {
			File path = new File(dirName);
			if (path.exists()) {
				dialog.setFilterPath(new Path(dirName).toOSString());
			}
		}

		String selectedDirectory = dialog.open();
		// open returns null on cancel, leaving the field unchanged. setText fires the Modify
		// listener, which revalidates.
		if (selectedDirectory != null) {
			customLocationFieldValue = selectedDirectory;
			locationPathField.setText(customLocationFieldValue);
		}

	}


	/**
	 * Sets the initial project name that this page will use when created. The
	 * name is ignored if the createControl(Composite) method has already been
	 * called. Leading and trailing spaces in the name are ignored. Providing
	 * the name of an existing project will not necessarily cause the wizard to
	 * warn the user. Callers of this method should first check if the project
	 * name passed already exists in the workspace.
	 * 
	 * @param name
	 *            initial project name for this page
	 * 
	 * @see IWorkspace#validateName(String, int)
	 * 
	 */
	public void setInitialProjectName(String name) {
		// The name is trimmed, and it only takes effect if set before createControl.
		if (name == null) {
			initialProjectFieldValue = null;
		} else {
			initialProjectFieldValue = name.trim();
		}
	}

	/**
	 * initial defaults for fields
	 */
	private void setLocationForSelection() {
		try {
			// Only a default location follows the name. A custom location is never rewritten here.
			if (useDefaults) {
				IPath path = Platform.getLocation().append(
						getProjectNameFieldValue());
				locationPathField.setText(path.toOSString());
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			// ignored
		}
	}

	/**
	 * Returns whether this page's controls currently all contain valid values.
	 * 
	 * @return <code>true</code> if all controls are valid, and
	 *         <code>false</code> if at least one is invalid
	 */
	protected boolean validatePage() {

		IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();

		String projectFieldContents = getProjectNameFieldValue();
		// An empty name is shown as a plain message, not an error, so a fresh page does not look
		// wrong.
		if (projectFieldContents.equals("")) { // $NON-NLS-1$
			setErrorMessage(null);
			setMessage(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectNameEmpty);
			return false;
		}

		// Project name length checking
		int maxProjectLengthAllowed  = Integer.parseInt(CBDTUIResourceFactory.getString("com.fenrenix.os2200.i18nSupport.messages", "CustomWizardNewProjectCreationPage.projectLength.length"));
		if ((projectFieldContents.length() > maxProjectLengthAllowed))
		{
			setErrorMessage(MessageFormat.format(CBDTUIResourceFactory.getString("com.fenrenix.os2200.i18nSupport.messages", "CustomWizardNewProjectCreationPage.projectLength.err"), new Integer[]{new Integer(maxProjectLengthAllowed)}));
			return false;
		}
		// The name must be valid both as a project name and as a file name.
		IStatus projectNameStatus = workspace.validateName(
				projectFieldContents, IResource.PROJECT);
		if (!projectNameStatus.isOK()) {
			setErrorMessage(projectNameStatus.getMessage());
			return false;
		}

		IStatus status = workspace.validateName(projectFieldContents,
				IResource.FILE);
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			return false;
		}
		// Project names may not contain spaces or dots
		if( projectFieldContents.indexOf(' ') != -1 || projectFieldContents.indexOf('.') != -1 ){
			String invalidMessage = null;
			if( projectFieldContents.indexOf(' ') != -1 )
				invalidMessage = "' '";
			else if( projectFieldContents.indexOf('.') != -1 )
				invalidMessage = ".";
			setErrorMessage(invalidMessage + " " + CBDTUIResourceFactory.getString("com.fenrenix.os2200.i18nSupport.messages", "CustomWizardNewProjectCreationPage.errorMsg") + projectFieldContents);
			return false;
		}
		String locationFieldContents = getProjectLocationFieldValue();

		// An empty location is likewise a message, not an error.
		if (locationFieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage(null);
			setMessage(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectLocationEmpty);
			return false;
		}

		IPath path = new Path(""); //$NON-NLS-1$
		if (!path.isValidPath(locationFieldContents)) {
			setErrorMessage("Project contents cannot be inside workspace directory."); //$NON-NLS-1$
			return false;
		}

		// A custom location inside the workspace root is rejected. The default location is exempt
		// because it always lies under the workspace.
		if (!useDefaults && Platform.getLocation().isPrefixOf(new Path(locationFieldContents))) {
			setErrorMessage("Project contents cannot be inside workspace directory"); //$NON-NLS-1$
			return false;
		}

		if (!useDefaults) {
			IStatus validLocationStatus = validateProjectLocation(new Path(
					locationFieldContents));
			if (!validLocationStatus.isOK()) {
				setErrorMessage(validLocationStatus.getMessage());
				return false;
			}
		}

		// A project handle for an existing project of the same name fails.
		if (getProjectHandle().exists()) {
			setErrorMessage(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectExistsMessage);
			return false;
		}

		// Check for an existing entry with the project's name in the workspace directory
		IWorkspace w = IDEWorkbenchPlugin.getPluginWorkspace();
		IWorkspaceRoot root = w.getRoot();
		IPath location = w.getRoot().getLocation();
		// This is the directory that would back the project under the workspace root. A plain file
		// with the project's name there blocks creation.
		File projectFile = new File(location.toOSString(), getProjectHandle().getName());
		// A plain file with that name blocks the project
        if(projectFile.exists()&&projectFile.isFile()){
        	setErrorMessage(CBDTUIResourceFactory.getString("com.fenrenix.os2200.i18nSupport.messages", "CustomWizardNewProjectCreationPage.projectExistsMessage"));
        	return false;
        }
		//If the underlying Operating System is Windows 
        if(SWT.getPlatform().equalsIgnoreCase(WIN_PLATFORM)){
        	//Get all the projects in the workspace 
			IProject[] projectHandles = root.getProjects();
			String proName = null;
			
			//Check if a project with the same name, ignoring case, exists in the workspace
			for (int i = 0; i < projectHandles.length; i++) {
				if(projectFieldContents.equalsIgnoreCase(projectHandles[i].getName())){
					proName = projectHandles[i].getName();
				}
			}
				
			//If the directory exists as well then give an error message. 
			if (proName != null) {
				if(projectFile.exists()&&projectFile.isDirectory()){
					setErrorMessage(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectExistsMessage);
					return false;
				}
			}
        }
        
		// All checks passed. Clear any earlier error or prompt.
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	public void setVisible(boolean visible) {
		// createControl must run first, since fComposite and projectNameField are created there.
		fComposite.setVisible(visible);
		if (visible)
			projectNameField.setFocus();
		
		if (fFlag) {
			setErrorMessage(null);
			setPageComplete(false);
			fFlag = false;
		}
	} 

	/**
	 * Validates that the project can be created at the given location.
	 * <p>
	 * The location is invalid if one of its segments is not a valid name, or
	 * if the location and the workspace location contain each other.
	 * </p>
	 * 
	 * @param path
	 *            the location to check
	 * @return OK if the location is OK, otherwise a status object indicating
	 *         what is wrong with the location
	 */
	private IStatus validateProjectLocation(
			IPath path) {
		org.eclipse.core.runtime.IStatus result = null;

		if (path == null) {
			result = new org.eclipse.core.internal.resources.ResourceStatus(
					IStatus.OK,
					org.eclipse.core.internal.utils.Messages.resources_pathNull);
			return result;
		}
		// Each segment must pass validateName as a project name, and the first failing segment's
		// status is returned. A device such as C: is not a segment and is not checked.
		for (int i = 0, max = path.segmentCount(); i < max; i++) {
			result = validateName(path.segment(i), IResource.PROJECT);
			if (!result.isOK()) {
				return result;
			}
		}
		result = null;
		// Get absolute path with no device
		if (path.getDevice() == null) {
			path = new Path(path.toFile().getAbsolutePath());
		}
		// If either the project path or workspace path contains the other, flag
		// an error
		IPath projectPath = path;
		IPath workspacePath = Platform.getLocation();
		// The check works in both directions. Both /ws/a (inside the workspace /ws) and /
		// (containing /ws) are rejected.
		if (workspacePath.isPrefixOf(projectPath)
				|| projectPath.isPrefixOf(workspacePath)) {
			result = new org.eclipse.core.internal.resources.ResourceStatus(
					77,
					null, org.eclipse.core.internal.utils.Messages.bind(
							org.eclipse.core.internal.utils.Messages.resources_overlapWorkspace, new Object[] {
									path.toString(),
									workspacePath.toString() }));
		} else {
			result = new org.eclipse.core.internal.resources.ResourceStatus(
					IStatus.OK, "");
		}
		return result;
	}

	/**
	 * Validates a single path segment used as a project name or location
	 * segment.
	 * 
	 * @param segment
	 *            the segment to check
	 * @param segmentType
	 *            the resource type of the segment
	 * @return OK if the segment is valid, otherwise a status describing the
	 *         problem
	 */
	public org.eclipse.core.runtime.IStatus validateName(String segment,
			int segmentType) {

		org.eclipse.core.runtime.IStatus result = null;
		if (segment == null) {
			String msg = org.eclipse.core.internal.utils.Messages.resources_nameNull; 
			result = new org.eclipse.core.internal.resources.ResourceStatus(
					77,
					null, msg); 
			return result;
		}
		//If the project name is empty give an error message
		if (segment.length() == 0) {
			String msg = org.eclipse.core.internal.utils.Messages.resources_nameEmpty; 
			result = new org.eclipse.core.internal.resources.ResourceStatus(
					77,
					null, msg); 
			return result;
		}

		//If the project name starts or end with a whitespace char give an error message .
		if (Character.isWhitespace(segment.charAt(0))
				|| Character.isWhitespace(segment.charAt(segment.length() - 1))) {
			String msg = null;
			msg = org.eclipse.core.internal.utils.Messages.bind(org.eclipse.core.internal.utils.Messages.resources_invalidCharInPath, "" + segment); 
			result = new org.eclipse.core.internal.resources.ResourceStatus(
					77,
					null, msg); 
			return result;
		}
	
		
		//If the name ends with . give invalid character 	
		if(segment.endsWith(".")){
			String msg = org.eclipse.core.internal.utils.Messages.bind(org.eclipse.core.internal.utils.Messages.resources_invalidCharInPath, "" + segment); 
			result = new org.eclipse.core.internal.resources.ResourceStatus(
					77,
					null, msg); 
			return result;
		}
		
		// ensure that the segment contains no character invalid for resources
		char[] Invalidnames = OS.INVALID_RESOURCE_CHARACTERS;

		// Only the first invalid character found is reported.
		for (int index = 0; index < Invalidnames.length; index++) {
			if (segment.indexOf(Invalidnames[index]) != -1) {
				String msg = null;
				msg = org.eclipse.core.internal.utils.Messages.bind(org.eclipse.core.internal.utils.Messages.resources_invalidCharInPath, String
						.valueOf(Invalidnames[index]));
				result = new org.eclipse.core.internal.resources.ResourceStatus(
						77,
						null, msg);
				return result;
			}
		}
		// ensure that the segment is a valid name
		if (!org.eclipse.core.internal.resources.OS.isNameValid(segment)) {
			String msg = null;
			msg = org.eclipse.core.internal.utils.Messages.bind(org.eclipse.core.internal.utils.Messages.resources_invalidName, "" + segment);
			result = new org.eclipse.core.internal.resources.ResourceStatus(
					77,
					null, msg);
			return result;
		}
		// A single shared OK status is returned for every valid segment.
		return org.eclipse.core.internal.resources.ResourceStatus.OK_STATUS;
	}
}
