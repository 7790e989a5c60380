/*
 * Creates a COBOL source file in a workspace project and wires it into the project views.
 * writeIntoBuffer is the main path: it finds the project and its tree-view root, writes the
 * buffered lines to disk and files the new entry under the source or other-files folder. It then
 * refreshes the workspace, rewrites sequence numbers, regenerates the Ant build file, opens an
 * editor and saves the view state. createFileBuffer produces such a line list from an existing
 * file, and checkForFileExist asks before an existing file is overwritten. The static fProjectName
 * is shared by every instance and is reset on each page change.
 */
package org.eclipse.cobol.ui.wizards.projectmanagement;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.eclipse.cobol.core.ui.dialogs.ConfirmDialog;
import org.eclipse.cobol.core.ui.wizards.AbstractNewFileResourceWizard;
import org.eclipse.cobol.core.ui.wizards.common.IBaseWizard;
import org.eclipse.cobol.core.ui.wizards.common.IProjectInfo;
import org.eclipse.cobol.core.util.CoreCommonUtility;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.common.COBOLSequenceNumberHandler;
import org.eclipse.cobol.ui.views.actions.BuildActionGroup;
import org.eclipse.cobol.ui.views.actions.MainProgramAction;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class COBOLSourceCreationWizardBase extends AbstractNewFileResourceWizard implements
		INewWizard, IBaseWizard {

	private IWorkbench fWorkbench;

	/**
	 * Static, so one value is shared by all wizard instances; getNextPage overwrites it from
	 * CoreCommonUtility each time the wizard advances.
	 */
	public static String fProjectName="";

	private static final String COBOL_NATURE = "org.eclipse.cobol.core.COBOLNature";
	/**
	 * Appended to each line read by createFileBuffer, so buffered lines carry their own endings
	 * and writeIntoBuffer writes them without adding any.
	 */
	private static String lineSeperator = System.getProperty("line.separator");

	/**
	 * Set only through performInit.
	 */
	private IProjectInfo fProvider = null;

	/**
	 * Constructor for COBOLSourceCreationWizardBase.
	 */
	public COBOLSourceCreationWizardBase() {
		super();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		fWorkbench = workbench;
		initializeDefaultPageImageDescriptor();
	}

	@Override
	public void addPages() {
		try {
			// A RuntimeException from page setup is logged rather than thrown, so addPages returns
			// normally with whatever pages were already added.
			super.addPages(false, COBOL_NATURE);
		} catch (RuntimeException e) {
			CBDTUiPlugin.logError(e);
		}
	}

	@Override
	public boolean performFinish() {
		// Finish does no work in this class and always reports success.
		return true;
	}

	public void performInit(IProjectInfo provider, IStructuredSelection selection) 	{
		// The superclass is given a null workbench here, and fWorkbench is not set on this path.
		super.init(null, selection);
		fProvider = provider;
	}

	public IRunnableWithProgress getRunnable() {
		return null;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) 	{
		IWizardPage nextPage = null;
		// Refreshed before the superclass builds the next page, so the static name reflects the
		// current project.
		fProjectName=CoreCommonUtility.getProjectName();

		nextPage = super.getNextPage(page);
		
		return nextPage;
	}

	/**
	 * Returns an empty list for a missing path or a directory. If an IOException occurs midway, it
	 * is printed and the lines read so far are returned.
	 */
	public static ArrayList createFileBuffer(String fileName) {
		String line;
		FileInputStream fileInStream = null;
		BufferedReader bufReader = null;
		File selectedFile = null;
		ArrayList buffer = new ArrayList();
		try {
			IPath aPath = new Path(fileName);
			
			selectedFile = aPath.toFile();
			if (!(selectedFile.exists() && selectedFile.isFile())) {
					return buffer;
			}
			fileInStream = new FileInputStream(selectedFile);
			bufReader = new BufferedReader(new InputStreamReader(fileInStream));

			while ((line = bufReader.readLine()) != null) {
				// readLine strips the terminator, so the platform separator is added back; a file
				// of lines "A" and "B" yields "A"+sep and "B"+sep.
				buffer.add(line + lineSeperator);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (fileInStream != null) {
					fileInStream.close();
				}
				if (bufReader != null) {
					bufReader.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return buffer;
	}
	
	/**
	 * Refreshes to infinite depth so the workspace picks up files written directly through
	 * java.io. A project without a location is skipped, and refresh errors are logged, not thrown.
	 */
	public void refreshFromLocal(String projectName) {
		IProject project = null;
		IWorkspace workspaceObject = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot workspaceRoot = workspaceObject.getRoot();
		project = workspaceRoot.getProject(projectName);
		if(project != null && project.getLocation() != null){
			try {
				Workspace workspace = (Workspace) CBDTUiPlugin.getWorkspace();
				// Refreshing while the workspace tree is locked would fail, so the refresh is
				// skipped in that state; the refresh brings the new file into the workspace.
				if(!workspace.isTreeLocked()){		
					project.refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			} catch (Exception e) {
					CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * Writes the first buffLength entries of buffData, which must be Strings, after passing each
	 * through replaceString. Returns false if the project has no tree-view root or the write
	 * fails. Once the file is written it returns true, even if opening the editor throws
	 * PartInitException, which is only logged.
	 */
	public boolean writeIntoBuffer(String projectName, String srcFileName,
			String folderName, 
			int buffLength, ArrayList buffData,
			boolean setAsMainProgram) 	{
		IProject project = null;
		// An exact-name lookup is tried first; otherwise the projects are scanned ignoring case,
		// so "payroll" resolves to project "Payroll". The real name, projName, is used from here
		// on.
		if(!CBDTUiPlugin.getWorkspace().getRoot().getProject(projectName).exists()){
			IProject resources[];
			resources = CBDTUiPlugin.getWorkspace().getRoot().getProjects();
			int loop;
			for (loop = 0; loop < resources.length; loop++) {
				if (resources[loop].getName().equalsIgnoreCase(projectName))
					break;
			}		
			project = resources[loop];
		}
		else{
			project=CBDTUiPlugin.getWorkspace().getRoot().getProject(projectName);
		}
		String projName = project.getName();
		// The tree-view node for the project supplies the absolute directory the file is written
		// into.
		TreeElement projectRoot = ViewsTreeModel.getInstance().getRoot().getChildFromName(projName);
		if(projectRoot == null){
			return false;
		}
		FileOutputStream fileOutStream= null;
		BufferedWriter bufWriter= null;
		String fileReferenceName = srcFileName;
		boolean isCobolFile = BuildUtil.isCobolFileExtn(srcFileName);
		try {
			String referenceFormat = CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reference Format");
			// This preference alone decides whether the first six columns are dropped on write.
			boolean isFreeFormat=(referenceFormat.equalsIgnoreCase("FREE"))?true:false;
			File selectedFile = null;
			String sourceDirPath = projectRoot.getAbsolutePath().concat(File.separator);
			// For example, folderName "src" and srcFileName "A.cbl" write to root/src/A.cbl and
			// set fileReferenceName to src/A.cbl, which is later used as a project-relative path.
			if ((folderName != null) && (!folderName.trim().equals(""))) {
				fileReferenceName = folderName.concat(File.separator).concat(srcFileName);
				sourceDirPath = sourceDirPath.concat(folderName).concat(File.separator);
			}
			selectedFile = new File(sourceDirPath.concat(srcFileName));
			// FileOutputStream truncates an existing file of the same name.
			fileOutStream = new FileOutputStream(selectedFile);
			bufWriter = new BufferedWriter(new OutputStreamWriter(fileOutStream));
			
			for(int index= 0; index < buffLength; index++){
				String line = (String) buffData.get(index); 
				StringBuffer buffer = new StringBuffer(line);
				// Free format drops the sequence number area (first six columns)
				if(isFreeFormat && (buffer != null) && (buffer.length() >= 6))
					buffer=buffer.delete(0, 6);
				bufWriter.write(replaceString(buffer));
			}
			bufWriter.close();
		}catch(Exception orgExp){
			CBDTUiPlugin.logError(orgExp);
			return false;
		} finally {
			try {
				if(fileOutStream != null)
					fileOutStream.close();
			} catch (IOException ex) {
			}
		}
		// A COBOL file is added to the source folder and any entry with the same location is
		// removed from the other-files folder; other files take the reverse path. Either way the
		// file ends up listed in only one folder.
		TreeElement sourceFolder = projectRoot.getChildFromType("SOURCE_FOLDER"); 
		TreeElement otherFilesFolder = projectRoot.getChildFromType(IViewConstants.OTHER_FILES_FOLDER_NAME);
		if (isCobolFile) {
			// The location key is the passed projectName, a slash and the bare file name, without
			// folderName. The same key is used to find the entry to delete from the other folder.
			TreeElement fileadded = sourceFolder.addChild(projectName + '/' + srcFileName, srcFileName, "SOURCE_FILE", true);						
			// The new COBOL file is made the main program only when setAsMainProgram is true, and
			// only when the main-program check on it returns false.
			if (setAsMainProgram) {
				MainProgramAction mpa = BuildActionGroup.getMainProgramAction(); 
				if(mpa != null){
					boolean retFlag = mpa.checkMainFileName(fileadded);
					if(retFlag==false){
						mpa.setAsMainProgram(fileadded);
					}
				}
				
		}
		if (otherFilesFolder != null) {
			TreeElement childfile = otherFilesFolder.getChildFromLocation(projectName + '/' + srcFileName);
			if (childfile != null) {
				otherFilesFolder.deleteChild(childfile);
			}
		}
	} else {
		TreeElement otherChild = otherFilesFolder.addChild(
				projectName + '/' + srcFileName, srcFileName,
				IViewConstants.OTHER_FILES_NAME, false);
		if (sourceFolder != null) {
			TreeElement childfile = sourceFolder.getChildFromLocation(projectName + '/'
					+ srcFileName);
			if (childfile != null) {
				sourceFolder.deleteChild(childfile);
			}
		}
	}

	// Runs before the workspace-based steps below, so the new file exists as a workspace resource
	// when sequence numbers are rewritten and the IFile is opened.
	refreshFromLocal(projName);

	try {
		IWorkbenchPage page = CBDTUiPlugin.getActiveWorkbenchWindow().getActivePage();

	
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(
				projName);
		// Project-relative path, including the folder when one was given.
		File[] files = { new File(fileReferenceName) };
		COBOLSequenceNumberHandler sn = new COBOLSequenceNumberHandler();
		sn.rewriteSequenceNumbers(project, files);
		
		// Generating the Ant build file
		DependencyModelManipulation.generateAntFile(project);
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject prj = root.getProject(projName);
		IFile file = prj.getFile(fileReferenceName);
		
		// Editor choice falls back in order: the file's default editor, then the system in-place
		// editor, then the system external editor id when both lookups give null.
		IEditorDescriptor descriptor = IDE.getDefaultEditor(file);		
		if(descriptor == null) {
			IEditorRegistry editorRegistry = PlatformUI.getWorkbench()
			  	      .getEditorRegistry();
			descriptor=editorRegistry.findEditor("org.eclipse.ui.systemInPlaceEditor");						
		}
		
		String id="org.eclipse.ui.systemExternalEditor";
		if(descriptor!=null)
			id=descriptor.getId();
		
		FileEditorInput input = new FileEditorInput(file); 
		page.openEditor(input, id);
		
	} catch (PartInitException e) {
		CBDTUiPlugin.logError(e);
	}

	// The view refreshes and the state save run after the editor is opened, and they still run if
	// opening it failed.
	ViewsTreeModel.getInstance().refreshStructuresView();

	ViewsUtil.updateOtherViews();
	
	/* Write the state into disk */
	ViewsUtil.saveState(null);

	return true;
}
	
	/**
	 * Returns the text to write for the given source line.
	 */
	public String replaceString(StringBuffer buffer){
		// Whatever this returns is exactly what writeIntoBuffer writes for each line.
		return null;
	}
	
	/**
	 * Returns true when no file exists at the project location plus fileName, or when the user
	 * confirms the overwrite; returns false when the user declines. The project is found by the
	 * same case-insensitive scan as in writeIntoBuffer.
	 */
	protected boolean checkForFileExist(String projectName, String fileName){
		boolean flag=false;
		IProject prjList[];
		IWorkspace workspaceObject = CBDTUiPlugin.getWorkspace();
		IWorkspaceRoot workspaceRoot = workspaceObject.getRoot();
		prjList = workspaceRoot.getProjects();
		int loop;
		for (loop = 0; loop < prjList.length; loop++) {
			if ((prjList[loop].getName()).equalsIgnoreCase(projectName))
				break;
		}				
		// Same scan as in writeIntoBuffer: the index is past the end when no project name matches
		// projectName ignoring case, so projectName must name an existing project.
		String fullFileNameString=prjList[loop].getLocation().toOSString().concat(File.separator).concat(fileName);
		File file=new File(fullFileNameString);
		if(file.exists())
			flag=true;
		if(flag){
	
			// The dialog shows the full path of the existing file.
			String promptMessage = file.toString();
			String dialogTitle = Messages.getString("overwrite.Dialogtitle");
	
			ConfirmDialog dialog = new ConfirmDialog(promptMessage,
					getShell(), dialogTitle);
			
			
			/*Confirm Dialog*/
			if (dialog.open() == Window.OK) {
				// The old file is deleted on confirmation, before the caller writes the new one.
				file.delete();
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
}
