package org.eclipse.cobol.projectmanagement.SimpleCOBOL.wizards;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.util.ResourceBundle;

import org.eclipse.cobol.core.build.util.IBuildConstants;
import org.eclipse.cobol.core.ui.guiutility.GUIComponentCreationUtility;
import org.eclipse.cobol.core.ui.wizards.IProjectBrowserControl;
import org.eclipse.cobol.core.ui.wizards.IProjectBrowserValidator;
import org.eclipse.cobol.core.ui.wizards.ProjectBrowserControl;
import org.eclipse.cobol.core.util.ValidationManager;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.cobol.ui.ICOBOLHelpContextId;
import org.eclipse.cobol.ui.common.COBOLValidationManager;
import org.eclipse.cobol.ui.wizards.projectmanagement.ProjectCreationUtilClass;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Wizard page that gathers the data required to add a simple COBOL source to
 * a project.
 */

public class SimpleCOBOLSourceCreationPage extends WizardNewProjectCreationPage
		implements IProjectBrowserValidator {

	// Constants
	private final static String SIMPLE_COBOL_FILE_NAME = "SimpleCOBOLSourceCreationPage.FileName";

	/**
	 * Keys into the message bundle, used both for label text and for tooltips.
	 */
	private final static String SIMPLE_COBOL_PROGRAM_NAME = "SimpleCOBOLSourceCreationPage.ProgramName";

	private final static String SIMPLE_COBOL_EXPLANATION = "SimpleCOBOLSourceCreationPage.Explanation";
	
	/**
	 * Labels and tooltips read from this bundle directly, while titles use Messages.getString.
	 */
	private ResourceBundle fBundle = ResourceBundle.getBundle("com.fenrenix.os2200.i18nSupport.messages");

	// Stores a reference to the explanation input text component
	private Text fCommentText;

	// Error messages returned from the validation action
	private final static String INVALID_FILE_PATH = "InvalidFilePath.error.msg";

	// Stores the source view containing project and folder input controls
	private IProjectBrowserControl fProjectBrowserControl;

	// Holds the state of the first time this page becomes visible
	private boolean fFirstFlag = true;

	// Stores a reference to the file name input text component
	private Text fFileNameText;

	// Stores a reference to the program id input text component
	private Text fProgramIdText;

	// Stores the modify event listener for the file name input component
	private ModifyListener fFileNameModifyAdapter;

	private ModifyListener fProgramIdNameModifyAdapter;

	private String fFileExtension;

	// Stores a reference to the Composite that contains this page
	private Composite fComposite;

	/**
	 * When true, the project is fixed by the caller and the project and folder controls are
	 * disabled.
	 */
	private boolean isProject = false;

	private String fProjectName = "";
	
	private Button fMainProgram = null;

	/**
	 * pageName is passed to the base page; projectName is only used when isProject is true.
	 */
	public SimpleCOBOLSourceCreationPage(String pageName, boolean isProject,
			String projectName) {
		super(pageName);

		// Set caption for the page
		setImageDescriptor(COBOLPluginImages.DESC_IMG_NEW_FILE);
		setTitle(Messages.getString("SimpleCOBOLSourceCreationPage.TITLE"));
		setDescription(Messages
				.getString("SimpleCOBOLSourceCreationPage.DESCRIPTION"));

		this.isProject = isProject;
		this.fProjectName = projectName;

		// Set adapters
		fFileNameModifyAdapter = new ModifyListener() {
			public void modifyText(ModifyEvent modifyevent) {
				// Typing a file name overwrites the program id with the same text, so any program
				// id the user typed earlier is lost on each file name edit.
				fProgramIdText.setText(fFileNameText.getText());
				// The path length check runs only if the name checks pass, so a name error is
				// never overwritten by a path error.
				setPageComplete(validateFileName());
				if (isPageComplete())
					setPageComplete(validateFilePath());
			}
		};

		// Set adapters
		fProgramIdNameModifyAdapter = new ModifyListener() {
			public void modifyText(ModifyEvent modifyevent) {
				setPageComplete(validateFileName());
				if (isPageComplete())
					setPageComplete(validateFilePath());
			}
		};

	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = (Composite) GUIComponentCreationUtility
				.createComposite(parent, SWT.NONE, null);

		// Store composite
		fComposite = composite;

		createContents(composite);

		setControl(composite);

		setPageComplete(false);
	}

	/**
	 * Creates the wizard contents in the supplied SWT parent component.
	 * 
	 * @param parent
	 *            The SWT component parent where to create the page contents.
	 */
	private final void createContents(Composite parent) {

		// Create layout
		GUIComponentCreationUtility.createGridLayout(parent, 1);

		// Create layout
		GUIComponentCreationUtility.createGridLayout(parent, 2);

		// Create file attributes group
		createAttributeInfoGroup(parent);
	}

	/**
	 * Creates the file attributes section.
	 */
	private void createAttributeInfoGroup(Composite parent) {
		// Two-column grid with no margins: each label sits in the left column and its input in the
		// right.
		Composite attributeComposite = (Composite) GUIComponentCreationUtility
				.createComposite(parent, SWT.NONE, new GridData(
						GridData.FILL_HORIZONTAL));
		int noOfColumns = 2;
		GridLayout gridlayoutGeneral = new GridLayout();
		gridlayoutGeneral.marginHeight = 0;
		gridlayoutGeneral.marginWidth = 0;
		gridlayoutGeneral.numColumns = noOfColumns;
		attributeComposite.setLayout(gridlayoutGeneral);

		// Default comes from ProjectCreationUtilClass unless a fixed project was supplied.
		String defaultProjectName = ProjectCreationUtilClass.getProject();
		
		if (isProject)
			defaultProjectName = this.fProjectName;
		
		// Create project and folder browser component
		ProjectBrowserControl oProjectBrowserControl = new ProjectBrowserControl(
				this, getShell(), defaultProjectName);
		oProjectBrowserControl.createControl(attributeComposite);
		fProjectBrowserControl = oProjectBrowserControl;
		
		if (isProject)
			fProjectBrowserControl.setControlsDisabled();

		// Stores the grid data for both composite columns
		GridData gridData;

		// Create label for file name

		GUIComponentCreationUtility.createLabel(attributeComposite,
				SWT.NONE, null,
				SIMPLE_COBOL_FILE_NAME, fBundle);

		// Create text for get the file name
		gridData = new GridData(GridData.FILL_HORIZONTAL);

		// Width hint in pixels for the file name field; the following fields share the column
		// width.
		gridData.widthHint = 325;

		fFileNameText = GUIComponentCreationUtility.createText(
				attributeComposite, SWT.BORDER, gridData, null);
		fFileNameText.addModifyListener(fFileNameModifyAdapter);

		GUIComponentCreationUtility.setToolTipText(fFileNameText,
				SIMPLE_COBOL_FILE_NAME, fBundle);

		// Create label for program name
		GUIComponentCreationUtility.createLabel(attributeComposite,
				SWT.NONE, null,
				SIMPLE_COBOL_PROGRAM_NAME, fBundle);

		// Create text for get the program name
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		fProgramIdText = GUIComponentCreationUtility.createText(
				attributeComposite, SWT.BORDER, gridData, null);
		fProgramIdText.addModifyListener(fProgramIdNameModifyAdapter);

		GUIComponentCreationUtility.setToolTipText(fProgramIdText,
				SIMPLE_COBOL_PROGRAM_NAME, fBundle);

		// Create label for explanation
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		GUIComponentCreationUtility.createLabel(attributeComposite,
				SWT.NONE, null,
				SIMPLE_COBOL_EXPLANATION, fBundle);

		// Create text for get the explanation
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		fCommentText = GUIComponentCreationUtility.createText(
				attributeComposite, SWT.BORDER, gridData, null);

		GUIComponentCreationUtility.setToolTipText(fCommentText,
				SIMPLE_COBOL_EXPLANATION, fBundle);

		//Create check box for selecting a main program
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fMainProgram = GUIComponentCreationUtility.createButton(attributeComposite,SWT.CHECK,gridData,
				"SimpleCOBOLSourceCreationPage.MainProgram", fBundle);
		
		// Sets the initial checkbox state; the listener below updates it whenever the project text
		// changes.
		enableMainProgramn();
		
		
		oProjectBrowserControl.setTextListener(new ModifyListener() {
			
			//Updates the enabled state of the main program checkbox
			public void modifyText(ModifyEvent event) {
				enableMainProgramn();
			}
		});

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						ICOBOLHelpContextId.STANDARD_COBOL_SOURCE_CREATION);

	}
	
	//Disables the main program checkbox based on project type
	private void enableMainProgramn(){
		boolean enableFlag = false;
		IWorkspace workspace = CBDTUiPlugin.getWorkspace();
		String projectName = getProjectName();
		if (projectName !=null && projectName.length()> 0 ) {
			IProject project = workspace.getRoot().getProject(projectName);
			if (isValidProject(project)) {
				try {
					//Check for the type of project
					String projectLib = project.getPersistentProperty(IBuildConstants.EXE_LIB_MODE);
					if (projectLib == null || !projectLib.equalsIgnoreCase("true")){
						enableFlag = true;
					}
				}catch (Exception cexception) {}
			}
		}
		fMainProgram.setEnabled(enableFlag);
			
	}

	/**
	 * Returns the file name from the COBOL file creation page.
	 * 
	 * @return java.lang.String
	 */

	public String getFileName() {
		// With no extension in the typed name, ".cob" is appended, e.g. "PAYROLL" becomes
		// "PAYROLL.cob" while "PAYROLL.cbl" is kept. fFileExtension is set by validateFileName, so
		// it reflects the last validation.
		if (fFileExtension == null || fFileExtension.equals("")) {
			return fFileNameText.getText().concat(".cob");
		} else {
			return fFileNameText.getText();
		}

	}

	public String getProgramName() {
		return fProgramIdText.getText();
	}

	public String getExplanation() {
		return fCommentText.getText();
	}
	
	/**
	 * A disabled checkbox reports false even if it stays checked.
	 */
	public boolean getMainProgram() {
		if (fMainProgram.isEnabled())
			return fMainProgram.getSelection();
		else
			return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see WizardPage#setVisible(boolean)
	 */
	public void setVisible(boolean visibleFlag) {
		// Hide/show wizard page
		fComposite.setVisible(visibleFlag);

		// If first time page
		if (fFirstFlag) {
			// Clear any previous error messages
			setErrorMessage(null);

			// Clear flag
			fFirstFlag = false;
		}

		// Check if project already selected
		if ((fProjectBrowserControl != null)
				&& (!fProjectBrowserControl.getSelectedProject().equals(
						""))) {
			// Set focus on existing control
			fFileNameText.setFocus();
		}
	}

	private boolean validateFilePath() {
		boolean returnstatus = false;
		// Full path is the project location plus the file name; over 255 characters the page
		// cannot complete. If project validation reports an error, the result is true only when
		// that status is also OK.
		if (fProjectBrowserControl.validateText().getSeverity() != IStatus.ERROR) {
			String projectName = fProjectBrowserControl.getSelectedProject();
			String absolutePath = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName).getLocation()
					.append(File.separator).append(getFileName()).toString();

			if (absolutePath.length() > 255)
			{

				setErrorMessage(fBundle.getString(INVALID_FILE_PATH));

			} else {
				returnstatus = true;
			}
		} else if (fProjectBrowserControl.validateText().isOK()) {
			returnstatus = true;
		}

		return returnstatus;
	}

	public boolean isValidProject(IProject project) {
		try {
			if (!project.getDescription().hasNature(
					"org.eclipse.cobol.core.COBOLNature")
					|| !project.isOpen()) {
				return false;
			}
		} catch (CoreException coreexception) {
			return false;
		}
		return true;
	}

	/**
	 * Called by the project browser. Non-OK statuses always block the page; an OK status clears
	 * errors and re-runs the name checks only after the page has first been shown.
	 */
	public void updatePageStatus(IStatus status) {
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
		}

		if ((!fFirstFlag) && (status.isOK())) {
			setErrorMessage(null);
			setPageComplete(validateFileName());
		}
	}

	public String getProjectName() {
		return fProjectBrowserControl.getSelectedProject();
	}

	private boolean validateFileName() {

		IStatus status = null;
		String precompile = null;
		boolean returnStatus = true;

		precompile = fFileNameText.getText();

		// The extension is everything after the first dot, e.g. "A.B.cob" gives "B.cob". A
		// trailing dot gives an empty extension, so ".cob" is appended again.
		int thePos = precompile.indexOf(".");
		if (thePos != -1) {
			if (thePos >= precompile.length()) {
				fFileExtension = "";// means they inputted the file name
									// ending with "."
			} else {
				fFileExtension = precompile.substring(thePos + 1, precompile
						.length());
			}
		} else {
			fFileExtension = "";
		}

		status = ValidationManager.validateTargetFileName(precompile,
				"filename");

		IStatus programIdStatus = null;

		programIdStatus = COBOLValidationManager
				.getInstrance()
				.validateCOBOLUserWord(
						true,
						false,
						fProgramIdText.getText(),
						Messages
								.getString("SimpleCOBOLSourceCreationPage.ProgramName"));

		// A project error takes priority over name errors but does not set returnStatus to false;
		// only the file name and program id checks, in that order, make this return false.
		if (fProjectBrowserControl.validateText().getSeverity() != IStatus.ERROR) {
			if (!status.isOK()) {
				// Appends the label text to the message so the user sees which field failed.
				setErrorMessage(status.getMessage().concat(":").concat(
						fBundle.getString(SIMPLE_COBOL_FILE_NAME)));
				returnStatus = false;
			} else if (!programIdStatus.isOK()) {
				setErrorMessage(programIdStatus.getMessage());
				returnStatus = false;
			} else {
				setErrorMessage(null);
				setMessage(null);
			}
		} else {
			setErrorMessage(fProjectBrowserControl.validateText().getMessage());
			setMessage(null);
		}
		return returnStatus;
	}

}
