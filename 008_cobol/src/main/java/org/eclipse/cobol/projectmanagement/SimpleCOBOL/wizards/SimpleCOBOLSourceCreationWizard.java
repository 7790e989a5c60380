package org.eclipse.cobol.projectmanagement.SimpleCOBOL.wizards;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.cobol.ui.wizards.projectmanagement.COBOLSourceCreationWizardBase;
import org.eclipse.cobol.ui.wizards.projectmanagement.ProjectCreationUtilClass;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A simple COBOL File Creation wizard. This
 * wizard creates a COBOL file from a template in a workspace project. It
 * extends the COBOLSourceCreationWizardBase so it will have the same basic
 * functionality.
 */
public class SimpleCOBOLSourceCreationWizard extends COBOLSourceCreationWizardBase {

	/**
	 * Wizard that adds a COBOL source from the template to a project the user chooses on the page;
	 * the project controls stay editable.
	 */
	private SimpleCOBOLSourceCreationPage fSimpleCOBOLSourcePage = null;

	private String templateFolderName = Messages
	.getString("COBOLTemplatesFolderName");
		
	/**
	 * Constructs a new SimpleCOBOLSourceCreationWizard.
	 */
	public SimpleCOBOLSourceCreationWizard() {
		super();
		setWindowTitle(Messages.getString("StandardCOBOLSourceCreationWizardTitle")); //$NON-NLS-1$
	}

	/****
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */

	public void addPages() {
		try {
			// An empty project name lets the page start from the default project given by
			// ProjectCreationUtilClass.
			fSimpleCOBOLSourcePage = new SimpleCOBOLSourceCreationPage("", false,""); //$NON-NLS-1$
			addPage(fSimpleCOBOLSourcePage);
			setLastPage(fSimpleCOBOLSourcePage);

		} catch (RuntimeException methodexception) {
			CBDTUiPlugin.logError(methodexception);
		}

	}

	/**
	 * Returns whether this wizard could be finished without further user
	 * interaction.
	 * 
	 * @return true if this wizard could be finished without further user
	 *         interaction.
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
	public boolean canFinish() {
		// Finish is allowed only while the source page is showing and complete.
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage == fSimpleCOBOLSourcePage) {
			return fSimpleCOBOLSourcePage.isPageComplete();
		}

		return false;
	}

	/**
	 * Sets the default image shown on the wizard pages.
	 */
	protected void initializeDefaultPageImageDescriptor() {

		setDefaultPageImageDescriptor(COBOLPluginImages.DESC_IMG_NEW_FILE);
	}

	public boolean performFinish() {

		String fileName = null;
		String pluginLocation = null;
		String filePath = null;
		ArrayList fileBufferList = null;
		int lineCount = 0;
		File file;

		String tmpfolderPath = "";
		String projectName=fSimpleCOBOLSourcePage.getProjectName();
		pluginLocation = CBDTUiPlugin.getPluginLocation();
		String tmptemplateFolderPath = pluginLocation
				.concat(templateFolderName);

		fileName=Messages.getString("SimpleCOBOLSourceCreationWizard.SimpleCOBOLTemplateFileName");

		filePath = tmptemplateFolderPath + File.separator + fileName;
		file = new File(filePath);

		// Starts as an empty list so that a missing template still produces a file, just one with
		// no lines.
		fileBufferList= new ArrayList();

		if (file != null && file.exists()) {
			// populate string array list with the in-memory file
			// data -> replace all the string
			// read the string from the template file
			fileBufferList = createFileBuffer(filePath);
		}

		IProject oWorkSpaceProject = CBDTUiPlugin.getWorkspace().getRoot()
				.getProject(projectName);
		// A missing project folder shows an error dialog and returns true, which closes the wizard
		// without creating anything.
		file = oWorkSpaceProject.getLocation().toFile();
		if (!file.exists()) {
			ProjectCreationUtilClass
					.openErrorDialog(Messages
							.getString("COBOLSourceGenerationWizard.title"));
			return true;
		}

		if (fileBufferList != null) {
			lineCount = fileBufferList.size();
			String fileNameTxt = fSimpleCOBOLSourcePage.getFileName();
			boolean mainPgmFlag = fSimpleCOBOLSourcePage.getMainProgram();
			// 'checkForFileExist' ensures no file with same name exists in the project
			if (checkForFileExist(projectName, fileNameTxt)) {
				// Unlike the project wizard, this write does not run inside a workspace runnable
				// and uses the checkbox value for the main program flag.
				return writeIntoBuffer(projectName, fileNameTxt,tmpfolderPath, lineCount,fileBufferList, mainPgmFlag);
			} else
				return false;
		} else {
			return true;
		}

	}

	/**
	 * Only the first occurrence of each placeholder is replaced; the buffer is changed in place
	 * and its text returned.
	 */
	public String replaceString(StringBuffer buffer)
	{
		String tmpStrBuffer = buffer.toString();
		int ibegin;
		ibegin = tmpStrBuffer.indexOf("$$DESCRIPTION$$");
		if (ibegin != -1)
			buffer.replace(ibegin, ibegin + "$$DESCRIPTION$$".length(),
					fSimpleCOBOLSourcePage.getExplanation());
		tmpStrBuffer = buffer.toString();
		ibegin = tmpStrBuffer.indexOf("$$PROGRAM_ID$$");
		if (ibegin != -1)
			buffer.replace(ibegin, ibegin + "$$PROGRAM_ID$$".length(), fSimpleCOBOLSourcePage.getProgramName());
		tmpStrBuffer = buffer.toString();
		return tmpStrBuffer;
	}


}
