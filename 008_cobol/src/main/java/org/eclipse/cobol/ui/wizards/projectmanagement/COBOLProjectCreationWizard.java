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
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.cobol.core.build.util.IBuildConstants;
import org.eclipse.cobol.core.ui.wizards.AbstractMainWizard;
import org.eclipse.cobol.core.ui.wizards.common.IBaseWizard;
import org.eclipse.cobol.core.ui.wizards.common.IProjectInfo;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.build.BuildUtil;
import org.eclipse.cobol.ui.build.DependencyModelManipulation;
import org.eclipse.cobol.ui.common.COBOLSequenceNumberHandler;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.cobol.ui.views.common.ViewsUtil;
import org.eclipse.cobol.ui.views.dependency.DependencyView;
import org.eclipse.cobol.ui.views.structures.StructuresView;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Wizard whose finish and runnable do no work; files are written and opened through
 * writeIntoBuffer.
 */
public class COBOLProjectCreationWizard extends AbstractMainWizard implements INewWizard, IBaseWizard{
	private String fProjectName = "";
	
	/**
	 * (non-Javadoc)
	 * Method declared on AbstractMainWizard.
	 */
	public boolean performFinish() 
	{
		return true;
	}
	
	public void performInit(IProjectInfo aProjectInfo, IStructuredSelection selection)
	{
		// If the project info throws, fProjectName keeps its empty default.
		try
		{
			fProjectName = aProjectInfo.getProjectName();
		}
		catch(RuntimeException e)
		{
			// ignored
		}
		
	}

	public IRunnableWithProgress getRunnable()
	{
		
		IRunnableWithProgress op= new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
			}
		};
		return new WorkspaceModifyDelegatingOperation(op);
	}
	/**
	 * Reads the contents of the given file into a list of lines, each ending with the line separator
	 * @param filePath This is the full path of the file to be read
	 * @return the lines of the file; empty if the file does not exist or is not a file
	 */
	public static ArrayList createFileBuffer(String filePath){
        
        FileInputStream fis = null;
        BufferedReader reader = null;
        File file = null;
        BufferedReader in2 = null;
        BufferedReader in1 = null;
        ArrayList fileBuffer = new ArrayList();
        String line;
   
        // readLine strips line terminators, so each stored line gets the platform separator back.
        // On Windows, "MOVE A TO B" is stored as "MOVE A TO B\r\n".
        String newline = System.getProperty("line.separator"); //$NON-NLS-1$
        
        try
        {
            file = new Path(filePath).toFile();
        
            // A missing path or a directory gives an empty list rather than an error.
            if (!file.exists() || !file.isFile())
            {
                return fileBuffer;
            }
            fis = new FileInputStream(file);
              
            reader = new BufferedReader (new InputStreamReader (fis));
            line= reader.readLine();
            while(line!=null)
            {
                line+= newline;
                fileBuffer.add(line);
                line=reader.readLine();
            }
         }
        catch(IOException e)
        {
            // A read error leaves the lines read so far in the returned list.
            e.printStackTrace();
       
        }
        finally
        {
            try
            {
                if(fis!=null)
                    fis.close();
                if(reader!=null)
                    reader.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return fileBuffer;
      }
	
	/**
	 * Writes the contents of a buffer into a new file of the project and opens it in an editor
	 * @param fprojectName this is the name of the project to which this file belongs
	 * @param fileName the name of the file to be written
	 * @param folderName the project folder of the file, may be null or empty
	 * @param noOfLines This is the no Of Lines for the buffer
	 * @param fileBuffer This is the buffer 
	 * @param isAdd2Deps whether a COBOL source is set as the main file of the project
	 * @return false if the project is not found, true otherwise
	 */
	public boolean writeIntoBuffer(String fprojectName, String fileName, String folderName, int noOfLines, ArrayList fileBuffer, boolean isAdd2Deps){
        File file = null;
        FileOutputStream fos = null;
        String filePath = fileName;
        TreeElement projectNode = ViewsTreeModel.getInstance().getRoot().getChildFromName(fprojectName);
		// An unknown project returns false before anything is written.
		if(projectNode == null) return false;

		try{
			String referenceFormat =CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reference Format");
			
        	String sourceFolder = projectNode.getAbsolutePath().concat(java.io.File.separator);
        	
        	// filePath stays project-relative for the later workspace lookups, while sourceFolder
        	// is absolute. Folder "src" and file "A.cob" give "src/A.cob" and the project path
        	// plus "/src/A.cob", using the platform separator.
        	if ((folderName != null) && !(folderName.trim().equals(""))){  
        		filePath =folderName.concat(File.separator).concat(fileName);
        		sourceFolder =sourceFolder.concat(folderName).concat(File.separator);
        	}
        	file = new File(sourceFolder.concat(fileName));
            fos = new FileOutputStream(file);
            BufferedWriter br = new BufferedWriter(new OutputStreamWriter(fos));
            // noOfLines must not exceed the buffer size. An index past the end throws; the catch
            // below logs it, and the method still goes on to update the views.
            for(int i=0; i<noOfLines; i++){
                String line = (String)fileBuffer.get(i);
                StringBuffer lineChange = new StringBuffer(line);
             	// In FREE reference format the first six columns, the sequence number area, are
             	// dropped. "000100 PROCEDURE DIVISION." becomes " PROCEDURE DIVISION.", and lines
             	// shorter than six characters are kept whole.
             	if (referenceFormat.equalsIgnoreCase("FREE")){
    				if (lineChange != null){
    					if (lineChange.length() >= 6){ 
    						lineChange = lineChange.delete(0,6);
    					}
    				}
    			}

             	line = replaceString(lineChange);                
                br.write(line);
            }
            // Closing the writer flushes it and closes fos; the finally covers only fos.
            br.close();                   
        }
        catch(Exception e){
            CBDTUiPlugin.logError(e);
        }
        finally{
            try{
                if(fos!=null)
                    fos.close();
            }
            catch(IOException ex){
                CBDTUiPlugin.logError(ex);
            }
        }
        
		// The file extension decides whether the node goes under the source folder or the other
		// files folder.
		boolean isSrc = BuildUtil.isCobolFileExtn(fileName);
		
		// adds the node to the Project View under "Source Files" node
		TreeElement pvNewElement = null;
		TreeElement sFolderNode = projectNode.getChildFromType("SOURCE_FOLDER");
		TreeElement oFolderNode = projectNode.getChildFromType(IViewConstants.OTHER_FILES_FOLDER_NAME);
		TreeElement pvNewOtherElement = null;
		if (isSrc){
			// Node keys join the project and file name with '/', whatever the platform separator
			// is.
			pvNewElement = sFolderNode.addChild(fprojectName+'/'+fileName, fileName, "SOURCE_FILE", true);				
		}
		else{
			pvNewOtherElement =  oFolderNode.addChild(fprojectName+'/'+fileName, fileName, IViewConstants.OTHER_FILES_NAME, false);
		}
		
		refreshFromLocal(fprojectName);
		try{
        	IWorkbenchPage page = CBDTUiPlugin.getActiveWorkbenchWindow().getActivePage();

        	IProject project = CBDTUiPlugin.getWorkspace().getRoot().getProject(fprojectName);
        	File fls[] = new File[1];
        	fls[0] = new File(filePath);
            COBOLSequenceNumberHandler seqNosHandler = new COBOLSequenceNumberHandler();
            // Sequence numbers are rewritten only for the new file, given by its project-relative
            // path.
            seqNosHandler.rewriteSequenceNumbers(project, fls);
        	
        	// set the main file property 
        	QualifiedName mainFileProperty = new QualifiedName("org.eclipse.cobol.ui.views.dependency", "MAIN_FILE");
        	
    		// generate the Ant file for the project
        	try 
        	{
        		if (isSrc){
        			// The main file property is set only for COBOL sources, only when EXE_LIB_MODE
        			// is "false", and only if isAdd2Deps is true; its value is "project/file".
        			String exe_lib_mode = project.getPersistentProperty(IBuildConstants.EXE_LIB_MODE);
        			if(exe_lib_mode.equalsIgnoreCase("false")) //$NON-NLS-1$
        			{  
        				if (isAdd2Deps){
        					project.setPersistentProperty(mainFileProperty, new StringBuffer(fprojectName).append("/").append(fileName).toString());
	                    }
        			}
			    }
	                 
	            // The Ant file is regenerated for every new file. A CoreException is ignored so
	            // the editor still opens.
	            DependencyModelManipulation.generateAntFile(project);
                     
		    } 
        	catch (CoreException e) 
        	{
        			// ignored
		    } 

        	IFile ifile=project.getFile(filePath);
        	// The COBOL editor takes names ending in ".cob" or ".COB" and names with no dot; every
        	// other name opens in the default editor.
        	if((fileName.endsWith(".cob")||fileName.endsWith(".COB"))||(fileName.indexOf(".")==-1))
        	{
        		page.openEditor(new FileEditorInput(ifile), Messages.getString("COBOL_EDITOR_ID"));
        	}
        	else
        	{
        		page.openEditor(new FileEditorInput(ifile), Messages.getString("DEFAULT_EDITOR_ID"));
        	}
        }
        catch(PartInitException  partinit){
        	// Only editor opening failures are caught here; the view refresh below still runs
        	// after them.
        	CBDTUiPlugin.logError(partinit);
        }
        
        ViewsTreeModel.getInstance().refreshStructuresView();
        ViewsUtil.updateOtherViews();
        
        if (pvNewElement != null){
        	refreshViews(pvNewElement);
		}
		else if (pvNewOtherElement != null){
			refreshViews(pvNewOtherElement);
		}
		ViewsUtil.saveState(null);
		return true;
	}
	
	/**
	 * Refreshes the project resource from the local file system.
	 */
	public void refreshFromLocal(String fprojectName){
		IProject project = CBDTUiPlugin.getWorkspace().getRoot().getProject(fprojectName);
		// A project with no location is skipped without refreshing.
		if(project == null || project.getLocation()==null){
			return;
		}
		try{
			// The new file is written through java.io; the refresh brings it into the workspace.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch(Exception ex){
			CBDTUiPlugin.logError(ex);
		}
	}
	
	public String replaceString(StringBuffer lineChange) {
		return null;
	}
	
	/**
	 * Refreshes the dependency and structures views on the active page of every workbench window
	 * and selects the given node in each.
	 */
	public void refreshViews(TreeElement selectedNode){
		IWorkbenchWindow[] windows  = CBDTUiPlugin.getDefault().getWorkbench().getWorkbenchWindows();
		
		IStructuredSelection iss = new StructuredSelection(selectedNode);
		for(int index=0; index<windows.length; index++){
			
			IViewPart[] views = ViewsUtil.getViews(windows[index].getActivePage());
			for(int kk=0;kk<views.length;kk++){
				if ( views[kk] instanceof DependencyView){
					DependencyView depView = (DependencyView)views[kk];
					depView.refresh();
					if (iss != null){
						depView.getViewer().setSelection(iss);
					}
				}
				if (views[kk] instanceof StructuresView){
					StructuresView structView = (StructuresView)views[kk];
					structView.refresh();
					if (iss != null){
						structView.getViewer().setSelection(iss);
					}
				}
			}
		}
	}
}
