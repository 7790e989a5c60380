package org.eclipse.cobol.ui.build;

import com.fenrenix.os2200.util.MemChecker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.build.BuildController;
import org.eclipse.cobol.core.build.ant.AntScriptGenerator;
import org.eclipse.cobol.core.ui.build.BuildUiUtil;
import org.eclipse.cobol.core.util.ValidateThreadUtil;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.editor.COBOLEditor;
import org.eclipse.cobol.ui.views.common.IViewConstants;
import org.eclipse.cobol.ui.views.common.TreeElement;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ResourceInfo;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.BuildAction;

public class DependencyModelManipulation {
	
	// Source format options
	private static final String FIX_OPTION = "FIX";	
	private static final String FREE_OPTION = "FREE";	
	private static final String VARIABLE_OPTION = "VAR";
	
	// Compiler options
	public static final String XNOCALL = "-Xnocall";	
	public static final String COMPILE_ONLY = "-c";


	/**
	 * This method returns the all the COBOL SOURCE file within the SOURCE_FOLDER 
	 * TreeElement. This takes a String-based Location argument.
	 * @param location
	 * @return
	 */
	public static String[] getSourceFiles(String location, boolean isAbsolute) {
		String[] sourceFiles = null;
		
		TreeElement element = null;
		try {
			element = ViewsTreeModel.getInstance().getRoot().getChildFromLocation(location);
			if (element == null)
				return null;

			sourceFiles = getSourceFiles(element, isAbsolute);

		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
		
		return sourceFiles;
	}

	/**
	 * This method returns the all the COBOL SOURCE file within the SOURCE_FOLDER 
	 * TreeElement. This takes a TreeElement as argument.
	 * @param element
	 * @return
	 */
	public static String[] getSourceFiles(TreeElement element,  boolean isAbsolute) {
		String[] sourceFiles = null;
		
		String projectLocation = null;
		ArrayList srcFolderElementList = null;
		TreeElement srcFolderTreeElement = null;
		
		try {
			if (element != null && element.hasChildren()) {
				
				projectLocation = element.getAttribute("LOCATION");
				
				// If the element is a SOURCE_FOLDER TreeElement, 
				// then get the project location and source folder children.
				if (element.getAttribute("TYPE").equals("SOURCE_FOLDER")) { 
					
 					projectLocation = element.getProject().getAttribute("LOCATION");
 					srcFolderTreeElement = element.getProject().getChildFromType("SOURCE_FOLDER");
 				}
				// else get the source folder child.
				else {
 					
					srcFolderTreeElement = element.getChildFromType("SOURCE_FOLDER");
 				}
								
				if (srcFolderTreeElement != null)
					srcFolderElementList = srcFolderTreeElement.getChildren();
				
				// Collect the COBOL source file paths
				// into a string array and return it.
				if (srcFolderElementList != null) {		
					TreeElement child = null;						
					String path = null;
					
					int len  = srcFolderElementList.size();					
					ArrayList temp = new ArrayList(10);	

					for (int i = 0; i < len; i++) {											
						child =  (TreeElement) srcFolderElementList.get(i);
								
						if (child == null) {							 
							return null;
						}
						
						// Only files with a COBOL extension are collected. Other children are
						// skipped.
						if (!BuildUtil.isCobolFileExtn(child.getName()) )
							continue;
						
						path = new String(child.getAbsolutePath());
										
						// If the project location is not found any where in this absolutePath
						// Return null.			
						if(path.toLowerCase().indexOf(projectLocation.toLowerCase()) == -1) {
							return null;
						}
						// Unless absolute paths are wanted, make the path relative to the project location
						if (!isAbsolute)
							path = path.substring(projectLocation.length() + 1);
						
						temp.add(path);
											
					}	// end of for loop.		
					
					sourceFiles = (String[])temp.toArray(new String[temp.size()]);
				}
			}	// End of if loop for element != null.
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} catch (IndexOutOfBoundsException e1) {
			CBDTUiPlugin.logError(e1);
		}
		
		return sourceFiles;
	}


	/**
	 * This method cleans the compiler's target directories. 
	 * @param iproject
	 */
	public static void cleanTargets(final IProject iproject, Shell parentshell) {
		try {
			if(iproject == null || !iproject.exists() || iproject.getLocation() == null) return;
			
			IRunnableWithProgress operation  = null;
			
			final IProject iproject1 = iproject;
			
			// The passed shell is always replaced by the active shell.
			parentshell = getActiveShell();
			
			operation = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					// Closed projects are left untouched. The refresh afterwards covers only the
					// project itself (DEPTH_ZERO).
					if(!iproject1.isOpen()) return;
					BuildController buildController = new BuildController(iproject1, monitor);		
					buildController.clean();
					try {
						iproject1.refreshLocal(IResource.DEPTH_ZERO, monitor);
					} catch (CoreException e) { CBDTUiPlugin.logError(e); }
				}
			};
			try {
				new ProgressMonitorDialog(parentshell).run(true, true, operation);
			} catch (InvocationTargetException e) {
				CBDTUiPlugin.logError(e);
			} catch (InterruptedException e) {
			}
		}
		
		catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
		catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * This method cleans the compiler's target directories. 
	 * @param elements
	 */
	public static void cleanTargets(TreeElement[] elements, Shell parentshell) {
		try {			
			IProject iproject = null;
			ArrayList projectsUsed = new ArrayList();
			
			for (int i = 0; elements != null && i < elements.length; i++) {				
				if (elements[i] == null) continue;
				
				iproject = elements[i].getIProject();
				if(!projectsUsed.contains(iproject)) {
					cleanTargets(iproject, parentshell);
					projectsUsed.add(iproject);
				}
			}
		}		
		catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
		catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Autobuild is switched off while the Ant script is generated and the project refreshed, so
	 * the refresh does not start a build. It is switched back on only if it was on before.
	 */
	public static void generateAntFile(IProject iproject) {
		try {
			if (iproject != null) {
				IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription(); 
				boolean autobuild = description.isAutoBuilding();
				if(autobuild) {
					description.setAutoBuilding(false);
					try {
						ResourcesPlugin.getWorkspace().setDescription(description);
					} catch (CoreException e) { CorePlugin.logError(e); }
				}
				// Runs between the two description changes. A NullPointerException here skips the
				// restore, because the catch is outside this block.
				new AntScriptGenerator(iproject).run();
				BuildUiUtil.refreshFromLocal(iproject);
				if(autobuild) {
					description.setAutoBuilding(true);
					try {
						ResourcesPlugin.getWorkspace().setDescription(description);
					} catch (CoreException e) { CorePlugin.logError(e); }
				}
			}
		} catch(NullPointerException e) { CBDTUiPlugin.logError(e); }
	}

	/**
	 * This method generates Ant build file for each project in the
	 * selection. 
	 * @param element
	 */
	public static void generateAntFile(TreeElement[] element) {
		try {	
			ArrayList projectsUsed = new ArrayList();
			
			for (int i = 0; element != null && i < element.length; i++) {				
				if (element[i] == null) continue;
				String projectName = element[i].getIProject().getName();
				if(!projectsUsed.contains(projectName)) {
					generateAntFile(element[i]);
					projectsUsed.add(projectName);
				}
			}
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		} 
	}
	
	/**
	 * This method generates Ant build file for the project
	 * of the given element. 
	 * @param element
	 */
	public static void generateAntFile(TreeElement element) {
		TreeElement project = null;
		IProject iproject = null;
		
		try {
			project = element.getProject();
			if(project == null) return ;
			iproject = project.getIProject();
		
			// Projects that are missing or have no file-system location are skipped.
			if(iproject == null || !iproject.exists() || iproject.getLocation() == null) return ;
			generateAntFile(iproject);
		}
		
		catch (IndexOutOfBoundsException e) {
			CBDTUiPlugin.logError(e);
		}
		catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
		catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
	}
	
	/**
	 * This method stores the files that are to be skipped for compilation
	 * as a persistent property of the project.
	 * @param sb
	 * @param project
	 */
	public static void updateSkippedFiles(String sb, IProject project) {
		QualifiedName qn = null;
		
		try {
			qn = new QualifiedName("org.eclipse.cobol.ui.build", "SkipFiles");
			project.setPersistentProperty(qn, sb);
		}
		catch (CoreException e) {
			CBDTUiPlugin.logError(e);
		}
		catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
	}  
	
	

	/**
	 * Builds each distinct project of the selection once, inside one workspace operation, behind a
	 * cancellable progress dialog.
	 */
	public static void doBuild(final TreeElement[] treeElement, Shell parentshell, final int iKind) {

		IRunnableWithProgress operation  = null;
		final Workspace workspace = (Workspace)ResourcesPlugin.getWorkspace();				
				 
		operation = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				ArrayList projectsBuilt = new ArrayList(10);
				IProject iProject = null;
													
				try{
					// prepareOperation and beginOperation group all the builds into one workspace
					// operation. endOperation in the finally block closes it even when a build
					// throws.
					workspace.prepareOperation(null, monitor);
					workspace.beginOperation(true);
					
					for(int i=0; treeElement != null && i < treeElement.length; i++) {
						if (treeElement[i] == null) continue;
						
						iProject = treeElement[i].getIProject();
						ResourceInfo info = ((Project)iProject).getResourceInfo(false, false);
						int flags = ((Project)iProject).getFlags(info);
												
						// A missing or closed project ends the whole pass, not just this element,
						// so later projects in the array are not built.
						if(!((Project)iProject).exists(flags, true) || !iProject.isOpen()) return;
					
						// Each project is built once, however many of its elements are
						// selected.
						if(!projectsBuilt.contains(iProject)) {
							projectsBuilt.add(iProject);
							iProject.build(iKind, monitor);
						}
					}
				}
				catch (NullPointerException e) {
					CBDTUiPlugin.logError(e);
				}
				catch (CoreException e) {
					CBDTUiPlugin.logError(e);
				}
				finally {
					try {
						workspace.endOperation(null, false);
					} catch (CoreException e) { CBDTUiPlugin.logError(e); }
					if(projectsBuilt != null)
						projectsBuilt.clear();
				}
			}
		};
		// Dirty editors of the selected projects are saved on the calling thread before the
		// build, so the build sees the current text.
		for(int i=0; treeElement != null && i < treeElement.length; i++) {
			if (treeElement[i] != null)
				saveAllResources(treeElement[i].getIProject());
		}
		try {
			new ProgressMonitorDialog(parentshell).run(true, true, operation);
		} catch (InvocationTargetException e) {
			CBDTUiPlugin.logError(e);
		} catch (InterruptedException e) {
		}
	}

  
	
	/**
	 * This method refreshes the project element in the Workspace from its location. 
	 * @param element
	 */
	public static void refreshFromLocal(TreeElement element, Shell parentshell)  {
		IProject project = null;
		String elementType = null;
		String elementName = null;
		
		try {	 
			elementType = element.getAttribute("TYPE");
			elementName = element.getName();
			
			// Check if this is an IProject and synchronize the workspace
			// with the file system if true
			if (elementType.equals(IViewConstants.PROJECT_NAME)) {					
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(elementName);
				refreshFromLocal(parentshell, project);
			}
		} catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
	}

	/**
	 * Off the UI thread, the refresh runs directly without a dialog, and its errors are dropped.
	 */
	public static void refreshFromLocal(Shell shell, final IProject prj) {
		
		if (!ValidateThreadUtil.isValidThread()) {
			try {
				prj.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
			} catch (CoreException e) {}
			return;
		}
		
		IRunnableWithProgress operation = null;
		
		operation = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) {
				try {
					// A project whose location no longer exists on disk is not refreshed.
					if(prj.getLocation().toFile().exists())
						prj.refreshLocal(IResource.DEPTH_ZERO, monitor);
				} catch (CoreException e) { CBDTUiPlugin.logError(e); }
			}
		};
		
		try {
			new ProgressMonitorDialog(shell).run(true, true, operation);
		} catch (InvocationTargetException e) {
			CBDTUiPlugin.logError(e);
		} catch (InterruptedException e) {}
	}
	
	
	/**
	 * This method returns all the Dependent files with relative path from the given targetDirectory. 
	 * @param targetDir
	 * @param output
	 * @return
	 */
	public static String getRelativePathForTargetDependents(String targetDir, String output) {
		String path = null;
		StringTokenizer tokenizer = null;
		String aToken = null;
		StringBuffer outputBuffer = null;

		try {
			if (output != null) {
				tokenizer = new StringTokenizer(output, "\n");
				outputBuffer = new StringBuffer();

				while (tokenizer.hasMoreTokens()) {
					aToken = tokenizer.nextToken();

					// A token equal to targetDir has nothing after it, and the substring call
					// throws. That exception is logged and null is returned.
					if (aToken.startsWith(targetDir)) {
						// Plus 1 skips the separator after the targetDir path
						path = aToken.substring(targetDir.length() + 1);
						outputBuffer.append(path + "\n");
					}
					else
						outputBuffer.append(aToken + "\n");
				}
				return outputBuffer.toString();
				
			}
		} catch (IndexOutOfBoundsException e) { CBDTUiPlugin.logError(e);}
		  catch (NullPointerException e) {CBDTUiPlugin.logError(e);}
		
		return null;
	}
	
	/**
	 * Gives line-only problem markers in the active COBOL editor a character range, so the whole
	 * line, minus its leading spaces, is highlighted.
	 */
	public static void initializeProblemMarkers() {
		// Does nothing when memory is low.
		if(!MemChecker.getInstance().hasEnoughMemory(false, false))
			return;
		
		IWorkbenchPage activePage = null;
		IEditorPart editor = null;
		IDocument document = null;
		IFile file = null;
		IMarker[] markers = null;
		int chOffs = 0;
		int chLen = 0;
		
		try {
			
			activePage = CBDTUiPlugin.getActivePage();
			if (activePage != null)
				editor = activePage.getActiveEditor();
			
			// if the editor is not a COBOLEditor or is not associated with a file, return.
			if (editor == null || !(editor instanceof COBOLEditor)) return;
			if (!(editor.getEditorInput() instanceof IFileEditorInput)) return;
			
			document = ((COBOLEditor)editor).getCurrentSourceViewer().getDocument();
			file = ((IFileEditorInput) editor.getEditorInput()).getFile();
				
			// if the file doesn't exist, return.
			if (!file.exists()) return;
				
			markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
			
			// Markers are handled in the order findMarkers returns them. The pass stops at the
			// first marker that already has CHAR_START or has no line number.
			for (int i = 0; i< markers.length; i++) {
				if(!markers[i].exists())
					markers[i].delete();
				if (markers[i].getAttribute(IMarker.CHAR_START) == null
						&& (Integer)markers[i].getAttribute(IMarker.LINE_NUMBER) != null
						&& ((Integer)markers[i].getAttribute(IMarker.LINE_NUMBER)).intValue() != 0) {
					// Marker line numbers start at 1 and document lines at 0, hence the -1. For
					// example, if line 5 has offset 100 and length 21, chLen is 121.
					chOffs = document.getLineOffset(((Integer)markers[i].getAttribute(IMarker.LINE_NUMBER)).intValue() - 1);
					chLen = chOffs + document.getLineLength(((Integer)markers[i].getAttribute(IMarker.LINE_NUMBER)).intValue() - 1);
					
					// Check if the first character is a space.
					// If so, increment the charStart to a non-space character
					while (chOffs < chLen && document.getChar(chOffs) == ' ')
						++chOffs;

					markers[i].setAttribute(IMarker.CHAR_START, chOffs);

					// Check if the charEnd value is the last line or not.
					// If it is not the last line, then set the charEnd to chLen - 1.
					if (document.getNumberOfLines() == ((Integer)markers[i].getAttribute(IMarker.LINE_NUMBER)).intValue())
						markers[i].setAttribute(IMarker.CHAR_END, chLen);
					else
						markers[i].setAttribute(IMarker.CHAR_END, chLen - 1);
				}
				// Markers on line 0 are skipped; any other marker ends the pass.
				else if (markers[i].getAttribute(IMarker.LINE_NUMBER) == null
						|| ((Integer)markers[i].getAttribute(IMarker.LINE_NUMBER)).intValue() != 0)
					return;
			}			
		}
		catch (CoreException e) {
			CBDTUiPlugin.logError(e);
		} 
		catch(BadLocationException e) {
			CBDTUiPlugin.logError(e);
		}
		catch(NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
	}	
  
   
	/**
	 * Maps the "Reference Format" preference to the FIX, FREE or VAR option. Any other value is
	 * returned unchanged.
	 */
	public static String getEditorSrf() {
	     
	    String sourceFormat = null;
	    try {
	      
	      sourceFormat = CBDTUiPlugin.getDefault().getPreferenceStore().getString("Reference Format");
	      
	      if (sourceFormat.equalsIgnoreCase("FIXED"))
	        sourceFormat = FIX_OPTION;
	      else if (sourceFormat.equalsIgnoreCase("FREE"))
	        sourceFormat = FREE_OPTION;
	      else if (sourceFormat.equalsIgnoreCase("VARIABLE"))
	        sourceFormat = VARIABLE_OPTION;
	    }
	    catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
	    catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
		return sourceFormat;
	}
	
	public static String getEditorTab() {
	     
	    String tabWidth = null;
	    try {
	      
	      tabWidth = CBDTUiPlugin.getDefault().getPreferenceStore().getString("Tab Width");
	    }
	    catch (NullPointerException e) {
			CBDTUiPlugin.logError(e);
		}
	    catch (Exception e) {
			CBDTUiPlugin.logError(e);
		}
		return tabWidth;
	}
	
	/**
	 * Uses the current thread's display when there is one, then the default display, and creates a
	 * new Shell only if neither exists.
	 */
	private static Shell getActiveShell() {
		Shell parentWindow = null;
		
		if (Display.getCurrent() != null) {
			parentWindow = Display.getCurrent().getActiveShell();
		} 
		else if (Display.getDefault() != null) {
			try {
				parentWindow = Display.getDefault().getActiveShell();
			}
			catch (Exception e) {
				// When reading the active shell from another thread throws, the shell is taken
				// from ValidateThreadUtil instead.
				parentWindow = ValidateThreadUtil.getActiveShell();
			}
		}
		else
			parentWindow = new Shell();
		
		return parentWindow;
	}

	
	
	private static void saveAllResources(IProject project) {		
		if(project == null) return;
		// Saves only when the workbench save-before-build setting is on.
		if (!BuildAction.isSaveAllSet()) return;
		
		IWorkbenchWindow[] windows = CBDTUiPlugin.getDefault().getWorkbench().getWorkbenchWindows();
		
		for (int i=0;i<windows.length;i++) {
			IWorkbenchWindow window = windows[i];
			IWorkbenchPage[] pages =  window.getPages();
			for(int j=0;j<pages.length;j++) {
				IWorkbenchPage page = pages[j];
				
				IEditorPart[] dirtyEditors = page.getDirtyEditors();
				for(int k=0;k<dirtyEditors.length;k++) {
					IEditorPart editor = dirtyEditors[k];
					IEditorInput input = editor.getEditorInput();
                    if(input instanceof IFileEditorInput) {
                        IFileEditorInput fileInput = (IFileEditorInput)input;
                        // The project is matched by reference, and editors are saved without
                        // prompting.
                        if (project == fileInput.getFile().getProject()) {
                            page.saveEditor(editor, false);
                        }
                    }
				}
			}
		}
	}
	
	
}
