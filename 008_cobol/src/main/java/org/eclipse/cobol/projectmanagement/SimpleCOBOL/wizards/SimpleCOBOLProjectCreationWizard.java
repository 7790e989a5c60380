/*
 * Generates a starter COBOL source file from a template once a project exists, using a single page
 * that is bound to the current project. performFinish clears the auto-building flag on the
 * workspace description and checks that the project directory exists on disk. It then reads the
 * template from the plugin's templates folder into a line buffer and writes it through the
 * inherited writeIntoBuffer inside a workspace runnable. replaceString fills the template's
 * description and program-id placeholders from the page's fields.
 */
package org.eclipse.cobol.projectmanagement.SimpleCOBOL.wizards;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.cobol.core.util.CoreCommonUtility;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.cobol.ui.wizards.projectmanagement.COBOLProjectCreationWizard;
import org.eclipse.cobol.ui.wizards.projectmanagement.ProjectCreationUtilClass;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class SimpleCOBOLProjectCreationWizard extends
		COBOLProjectCreationWizard {
	/**
	 * Holds a message key, not the title itself; the constructor resolves it through Messages.
	 */
	private String WIZARD_TITLE = "SimpleCOBOLProjectCreationWizard.title";

	private SimpleCOBOLSourceCreationPage fSimpleCOBOLProjectCreationPage;

	private String templateFolderName = Messages
			.getString("COBOLTemplatesFolderName");

	public SimpleCOBOLProjectCreationWizard() {
		super();
		super.setWindowTitle(Messages.getString(WIZARD_TITLE));
	}

	protected void initializeDefaultPageImageDescriptor() {

		setDefaultPageImageDescriptor(COBOLPluginImages.DESC_IMG_NEW_PROJECT);
	}

	public void addPages() {

		// Passing true with the current project name makes the page preselect that project and
		// disable its project browser controls.
		fSimpleCOBOLProjectCreationPage = new SimpleCOBOLSourceCreationPage("",
				true, CoreCommonUtility.getProjectName());
		addPage(fSimpleCOBOLProjectCreationPage);
		setLastPage(fSimpleCOBOLProjectCreationPage);
	}

	public boolean performFinish() {
		IWorkspaceDescription oWorkSpaceDescription = ResourcesPlugin
				.getWorkspace().getDescription();
		// The original flag is kept so it can be set back after the write or at the end.
		boolean bIsAutoBuild = oWorkSpaceDescription.isAutoBuilding();
		if (bIsAutoBuild)
			oWorkSpaceDescription.setAutoBuilding(false);

		String fileName = null;
		String pluginLocation = null;
		String filePath = null;
		ArrayList fileBufferList = null;
		int lineCount = 0;
		File file;

		String tmpfolderPath = "";
		pluginLocation = CBDTUiPlugin.getPluginLocation();
		String tmptemplateFolderPath = pluginLocation
				.concat(templateFolderName);

		fileName=Messages.getString("SimpleCOBOLSourceCreationWizard.SimpleCOBOLTemplateFileName");
		IProject oWorkSpaceProject = CBDTUiPlugin.getWorkspace().getRoot()
				.getProject(CoreCommonUtility.getProjectName());
		file = oWorkSpaceProject.getLocation().toFile();
		// A missing project directory shows an error and still returns true, so the wizard closes.
		if (!file.exists()) {
			ProjectCreationUtilClass
					.openErrorDialog(Messages
							.getString("COBOLSourceGenerationWizard.title"));
			return true;
		}

		if (fileName != null) {
			filePath = tmptemplateFolderPath.concat(File.separator).concat(
					fileName);
			file = new File(filePath);
			if (file != null && file.exists()) {
				// populate string array list with the in-memory file
				// data -> replace all the string
				// read the string from the template file
				fileBufferList = createFileBuffer(filePath);
			}

			// A template that is absent or empty skips the write and falls through to return true.
			if (fileBufferList != null && fileBufferList.size() != 0) {
				lineCount = fileBufferList.size();
				// getFileName appends ".cob" when the typed name has no dot; for example, "PAY"
				// becomes "PAY.cob", while "PAY.cbl" is kept as typed.
				boolean bWriteToBuffer = runWriteIntoBuffer(fSimpleCOBOLProjectCreationPage.getFileName(),
						tmpfolderPath, lineCount, fileBufferList);
				if (bIsAutoBuild) 
					oWorkSpaceDescription.setAutoBuilding(true);
				return bWriteToBuffer;
			}

		} else {
			CBDTUiPlugin.logTraceMessage(Messages
							.getString("StandardCOBOLTemplatedNotFound.info.msg"));
		}

		if(bIsAutoBuild) 
			oWorkSpaceDescription.setAutoBuilding(true);

		return true;

	}
	
	/**
	 * Replaces only the first occurrence of each placeholder, description before program id, and
	 * edits the buffer in place. For example, "$$PROGRAM_ID$$ $$PROGRAM_ID$$" keeps its second
	 * placeholder.
	 */
	public String replaceString(StringBuffer buffer)
	{
		String tmpStrBuffer = buffer.toString();
		int ibegin;
		ibegin = tmpStrBuffer.indexOf("$$DESCRIPTION$$");
		if (ibegin != -1)
			buffer.replace(ibegin, ibegin + "$$DESCRIPTION$$".length(),
					fSimpleCOBOLProjectCreationPage.getExplanation());
		// The string is read again because the first replacement shifts every later index.
		tmpStrBuffer = buffer.toString();
		ibegin = tmpStrBuffer.indexOf("$$PROGRAM_ID$$");
		if (ibegin != -1)
			buffer.replace(ibegin, ibegin + "$$PROGRAM_ID$$".length(), fSimpleCOBOLProjectCreationPage.getProgramName());
		tmpStrBuffer = buffer.toString();
		return tmpStrBuffer;
	}
	
	private boolean runWriteIntoBuffer(String tmpfileName,String tmpfolderPath,int tmplineCount,ArrayList tmpfileBufferList)
	{
		// run returns void, so the write result is kept in a field of the runnable, and the
		// main-program argument is fixed to true here.
		ICBDTWorkspaceRunnable icbdtWorkspaceRunnable = new ICBDTWorkspaceRunnable() {
			boolean value = false;
			public void run(IProgressMonitor monitor) {
				value = writeIntoBuffer(CoreCommonUtility.getProjectName(), tmpfileName,tmpfolderPath, tmplineCount,tmpfileBufferList,true);
			}
			public boolean getReturnValue() {
				return value;
			}
		};
		boolean status = false;
		try {
			CBDTUiPlugin.getWorkspace().run(icbdtWorkspaceRunnable,null);
			// If run throws a CoreException, the error is logged and status stays false.
			status = icbdtWorkspaceRunnable.getReturnValue();
		} catch (CoreException e) {
			CBDTUiPlugin.logError(e);
		}
		return status;
	}	

}
