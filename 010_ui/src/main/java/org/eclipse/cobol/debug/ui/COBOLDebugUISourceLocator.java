package org.eclipse.cobol.debug.ui;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cobol.core.debug.model.ICOBOLBreakpoint;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.internal.core.events.COBOLBreakpointEvent;
import org.eclipse.cobol.debug.internal.core.model.CBDIDebugTarget;
import org.eclipse.cobol.debug.ui.launcher.COBOLSourceLookupBlock;
import org.eclipse.cobol.ui.views.common.RemoteFile;
import org.eclipse.cobol.ui.views.common.RemoteFileEditorInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Source Locator for the Debug UI
 * 
 */

public class COBOLDebugUISourceLocator implements ISourceLocator {
	
	/**
	 * Status code for the DebugException below; it has the same value as
	 * COBOLDebugUIPlugin.INTERNAL_ERROR.
	 */
	private static final int INTERNAL_ERROR = 29;
	private IProject fDefaultProject;
	private IEditorPart fPrevOpenEditorPart = null;
	private ILaunchConfiguration fLaunchConfiguration  = null;
	private ArrayList fSrcLookupList = null;
	/**
	 * Constructor
	 * 
	 * @param project
	 *            IProject instance that is used as a Project from where we find
	 *            the source elements for the program being debugged.
	 */
	public COBOLDebugUISourceLocator(IProject project) throws DebugException {
		super();
		// This constructor requires a project. The two-argument constructor requires only the
		// configuration and accepts a null project.
		if (project == null) {
			throwDebugException();
		}
		fDefaultProject = project;
	}
	
	/**
	 * Constructor.
	 * The constructor parameters must be fully verified for non-nullness
	 * before they are used inside the methods.
	 * 
	 * @param project
	 *            IProject instance that is used as a Project from where we find
	 *            the source elements for the program being debugged.
	 * @param launchConfiguration
	 *            - the current launch configuration used for lookups.
	 */
	public COBOLDebugUISourceLocator(IProject project, ILaunchConfiguration launchConfiguration) throws DebugException {
		super();
		if (launchConfiguration == null) {
			throwDebugException();
		}
		fLaunchConfiguration = launchConfiguration;
		fDefaultProject = project;
		try {
            // Look up the current launch configuration attribute list for the latest set of
			// search locations.
			fSrcLookupList = (ArrayList)launchConfiguration.getAttribute("SourceLookupList", (List) null);
		} catch (CoreException e) {
			
		}
	}
	
	private void throwDebugException() throws DebugException {
		// A null argument is reported as a DebugException that wraps a NullPointerException, so
		// callers handle a single checked type.
		throw new DebugException(new Status(IStatus.ERROR, COBOLDebugPlugin.PLUGIN_ID,
				INTERNAL_ERROR, "Internal Error in Cobol Debugger",
				new NullPointerException(
						"NullPointerException in COBOLDebugUISourceLocator")));
	}

	/**
	 * Finds and returns the source element - either a IFile or a file on disk,
	 * for the given source stack frame.
	 * 
	 * 
	 * @param stackFrame
	 * @return Object instance of IFile or File class. Returns null if no such
	 *         source element exist.
	 */
	public Object getSourceElement(IStackFrame stackFrame) {
		if (stackFrame == null) {
		    // return null editor.  No location info.
			return null;
		}
		Object foundSrcElem = null;
		try{
			// The stack frame name is used directly as the source file name to look up.
			String sourceName = stackFrame.getName();
			if (sourceName != null && sourceName.length() != 0) {
				IWorkbenchPage page = null;
				IWorkbenchWindow window = COBOLDebugPlugin.getDefault()
						.getWorkbench().getActiveWorkbenchWindow();
				if (window != null)
					page = window.getActivePage();
	
				// The search order is the default project first, then the lookup list in order.
				// The first match wins.
				foundSrcElem = findSourceElement(sourceName);
				
				// If we have not been able to find the source element for the given name, show a dialog that
				// allows the user to locate it and add to the search locations.
				if (foundSrcElem == null) {
					//display a dialog to allow user to setup scope for search (the platform looks up sources off the UI thread).
				    Display.getDefault().syncExec(() -> showDebugSourceLookupDialog(stackFrame));
				    // The dialog runs through syncExec on the UI thread and may save new lookup
				    // entries into fSrcLookupList. The search is therefore repeated once it
				    // closes.
				    foundSrcElem = findSourceElement(sourceName);
				    if (foundSrcElem == null) {
						// Give up - open up an empty file in the editor with the given name.						
						IFile file = fDefaultProject.getFile(sourceName);
						if(page != null)
							fPrevOpenEditorPart = page.openEditor(new FileEditorInput(file), Messages.getString("DEFAULT_EDITOR_ID"));
						//Return null for the source element, so that no more events are raised from Debug Control.
						return null;
					}	
				}
				try {
					// With no active page, no editor is opened, but the found element is still
					// returned.
					if (page != null) {
						/*
						 * We now have the the source for the given name. Look through the list of open
						 * editors - if an editor for this source is already open, then bring it on top; otherwise
						 * create a new editor.
						 */
						IEditorReference[] editorRefs = page.getEditorReferences();
						IFile currFile = null;  // First assign the file reference as null.
						if (editorRefs != null && editorRefs.length > 0) {
							for (int i = 0; i < editorRefs.length; i++) {
								IEditorReference editorRef = editorRefs[i];
								IEditorPart editorPart = editorRef.getEditor(false);
								if (editorPart != null) {
									IEditorInput editorInput = editorPart.getEditorInput();
									if (editorInput != null) {
										if (editorInput instanceof IFileEditorInput) {
											currFile = ((IFileEditorInput) editorInput).getFile();
										}
										else if (editorInput instanceof RemoteFileEditorInput) {
	                                        currFile = ((RemoteFileEditorInput)editorInput).getFile();
										}
										if (currFile != null) {
											// An editor already showing the source is brought to
											// front and returned. fPrevOpenEditorPart is left
											// unchanged, so that editor is not closed later.
											if ((foundSrcElem instanceof IFile) && (currFile.equals((IFile)foundSrcElem))) {
												page.bringToTop(editorPart);
												return (IFile)foundSrcElem;												
											}
											else if (foundSrcElem instanceof File) {
												// An external File is matched against the editor
												// file's local location. Files without a local
												// location never match.
												IPath location = currFile.getLocation();
												if (location != null) {
													if (((File)foundSrcElem).equals(location.toFile())) {
														page.bringToTop(editorPart);
														return (File) foundSrcElem;
													}
												}
											}
										}
									}
								}
							}
						}
						if (fPrevOpenEditorPart != null) {
							// Only the editor this locator last opened is closed, without saving,
							// so stepping keeps a single debugger-opened editor.
							page.closeEditor(fPrevOpenEditorPart, false);
						}
						// Now open a new editor with the file that was found.
						if (foundSrcElem instanceof IFile) {
							if (!((IFile)foundSrcElem).exists()) {
								// The file does not exist; open it with the default editor instead of the COBOL editor.
								fPrevOpenEditorPart = page.openEditor(new FileEditorInput((IFile)foundSrcElem), Messages.getString("DEFAULT_EDITOR_ID"));
								return (IFile) foundSrcElem;
							}
							else {
								// An ordinary IFile - just open up a COBOL editor.
								fPrevOpenEditorPart = page.openEditor(new FileEditorInput((IFile)foundSrcElem), Messages.getString("COBOL_EDITOR_ID"));
								return (IFile) foundSrcElem;
							}
						}
						else if (foundSrcElem instanceof File) {
							// A file on disk that is not part of an Eclipse project.
							// Open it in a COBOL editor through a remote file editor input.
							
	                        File f = (File) foundSrcElem;
							try {
								// On FileNotFoundException the File is still returned. The editor
								// shows a same-named file from the default project instead.
								RemoteFile file = new RemoteFile(f.getAbsolutePath());
								fPrevOpenEditorPart = page.openEditor(new RemoteFileEditorInput(file), Messages.getString("COBOL_EDITOR_ID"));
								return (File) foundSrcElem;
							}
							catch (FileNotFoundException e) {
								// The file could not be read. Show a file with this name from the default project then.
								IFile file = fDefaultProject.getFile(f.getName());
								fPrevOpenEditorPart = page.openEditor(new FileEditorInput(
										file),
										Messages.getString("DEFAULT_EDITOR_ID"));
								return (File) foundSrcElem;								
							}
							catch (IOException e) {
							    // After an IOException no editor is opened, and the found File is
							    // returned at the end of the method.
							    COBOLDebugPlugin.logError(e);
							}
						}
					}				
				} catch (PartInitException e) {
					// Cleared so the next call does not try to close an editor that never opened.
					fPrevOpenEditorPart = null;
					COBOLDebugPlugin.logError(e);
				}
				catch (NullPointerException e) {}
			}
		} catch (PartInitException e) {
			fPrevOpenEditorPart = null;
			COBOLDebugPlugin.logError(e);
		}
		catch (DebugException e) {}
		catch (IllegalArgumentException e) {
			COBOLDebugPlugin.logError(e);
		}
		catch (NullPointerException e) {}
		return foundSrcElem;
	}
	
	/**
	 * Returns an IFile for workspace matches, a java.io.File for external folder matches, or null.
	 */
	private Object findSourceElement(String sourceName) {
		//  Look for the source element (either an IFile or a java.io.File) in the project directory for the
		// project specified.
		if (fDefaultProject != null) {
            IFile file = fDefaultProject.getFile(sourceName);
			if (file != null) {
			    if (file.isAccessible()) {
			    	return file;
			    }
			    else { 
			    	file = null;
			    }
			}
		}
		// A null or empty lookup list limits the search to the default project.
		if  (fSrcLookupList == null || (fSrcLookupList != null && fSrcLookupList.size() == 0)) {
			return null;
		}
		// All other project entries specified in the current launch configuration
		// are searched. 
		int listSize = fSrcLookupList.size();		
		IProject pProject = null;
		File pExtFolder = null;
		String pPathName = "";		
		
		for (int index = 0; index < listSize; index++) {             
			pPathName = (String)fSrcLookupList.get(index);                       
			
			// *1 indicates a lookup path for an (internal) Eclipse project folder.
			if (pPathName.endsWith("*1")) {
				pProject = COBOLDebugUtil.getProjectFromName(pPathName);			
				if (pProject != null) {
					IFile file = pProject.getFile(sourceName);
					if (file != null) {
						if (file.isAccessible()) {
							return file;
						}
						else {
							file = null;
						}
					}
				}
			}
			// *2 indicates a lookup path for an (external) folder on disk.
			else if (pPathName.endsWith("*2")) {
				pExtFolder = COBOLDebugUtil.getExternalFolderFromName(pPathName);			
				if (pExtFolder != null) {				
					ArrayList fileList = new ArrayList();
					// The whole folder tree is scanned and every match collected. The first match
					// returned depends on listFiles order, which File does not specify.
					findFiles(pExtFolder, fileList, sourceName);
					if (fileList.size() != 0) {
						//The source file with the given name was found. Return this one and stop the search.
						return (File) fileList.get(0);						
					}
				}
			}
		}
		return null;
	}
	
	private void findFiles(File srcFolder, ArrayList fileList, String sourceName) {
		// Search through the specified external source folder for the source file matching the specified name.
		// First get the list of all files under the specified source folder.
		
		File[] files = srcFolder.listFiles();
		// listFiles returns null for unreadable folders or non-folders, and those are skipped.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String name = files[i].getName();
					// Names are compared case-insensitively, so "PROG.CBL" matches "prog.cbl".
					if (name.equalsIgnoreCase(sourceName)) {
						fileList.add(files[i]);
					}
				}   
				else if (files[i].isDirectory()) {
					findFiles(files[i], fileList, sourceName);
				}
			}
		}
	}
	
	private void showDebugSourceLookupDialog(IStackFrame stackFrame) {
		COBOLSourceLookupDialog dlg = null;
		// A snapshot taken before the dialog opens, so that entries the user adds can be told
		// apart from existing ones.
		ArrayList origSrcLookupList = null;
		try {
            //Get the latest list of search locations into an array list.
			origSrcLookupList = (ArrayList)fLaunchConfiguration.getAttribute("SourceLookupList", (List) null);
			
			dlg = new COBOLSourceLookupDialog(COBOLDebugUIPlugin.getActiveWorkbenchShell(), stackFrame.getName(),
					                             stackFrame.getLaunch().getLaunchConfiguration(), this);
			if (dlg.open() == Window.OK) {
                //Get the latest list of search locations into an array list.
                fSrcLookupList = (ArrayList)fLaunchConfiguration.getAttribute("SourceLookupList", (List) null);
				if (fSrcLookupList == null || fSrcLookupList.isEmpty()) {
					return;
				}
				// Find out what project entries the user added in the configuration dialog. For each of those
				// projects, add breakpoints that were already created in that project.
				String searchLoc = null;
				Iterator itr = fSrcLookupList.iterator();
				while (itr.hasNext()) {
					searchLoc = (String) itr.next();
		    
					// Only project entries ("*1") that are new since the snapshot get their
					// breakpoints installed. A null snapshot treats every project entry as new.
					if (searchLoc.endsWith("*1") && (origSrcLookupList == null || !origSrcLookupList.contains(searchLoc))) {
						IProject project  = COBOLDebugUtil.getProjectFromName(searchLoc);
		    
						// Scan through the breakpoint list by plugin identifier and for those that were created for this
						// project, add breakpoints and fire breakpoint events so that the debugger core can take further
						// action.					
						fireBreakpointEvent(stackFrame, project);
					}
				}
			}
						
		} catch (DebugException de) {
			COBOLDebugUIPlugin.logError(de);
		}
		catch (CoreException ce) {}
		catch (Exception ex) {}
	}
	
	public void fireBreakpointEvent(IStackFrame stackFrame, IProject srcProject) {
	    // This assumes the frame belongs to a CBDIDebugTarget; any other target type fails the
	    // cast.
	    CBDIDebugTarget cobDbgTarget = (CBDIDebugTarget) stackFrame.getDebugTarget();
		
		
		IBreakpointManager breakpointMgr = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint breakpoints[] = breakpointMgr.getBreakpoints(COBOLDebugUtil.getPluginIdentifier());
		IProject breakpointProject = null;
		
		for(int i=0; i<breakpoints.length; i++) {
			if (breakpoints[i] instanceof ICOBOLBreakpoint) {
				breakpointProject = breakpoints[i].getMarker().getResource().getProject();	
				// A null srcProject installs nothing. Otherwise each COBOL breakpoint in that
				// project is added to the target, marked valid and announced through the launch's
				// event dispatcher.
				if (srcProject != null && srcProject.equals(breakpointProject)) {
					//Add this breakpoint to the debug target.
					cobDbgTarget.addBreakPoint(breakpoints[i]);
					
					//Mark the breakpoint as valid.
					ICOBOLBreakpoint cobBreakpoint = (ICOBOLBreakpoint)breakpoints[i];
					cobBreakpoint.setValid(true);
					
                    //Fire the event so the breakpoint gets set in the debugger
					COBOLBreakpointEvent newEvent = new COBOLBreakpointEvent(cobDbgTarget, false, 0, cobBreakpoint, cobDbgTarget.getCOBOLBreakpointEventHandler());
		            COBOLDebugPlugin.getEventDispatcher(stackFrame.getLaunch()).fireEvent(newEvent);
				}
			}
		}
	}
	
    /*
     *
     * The Dialog class for collecting additional source lookup entries. 
     */
	
	private static class COBOLSourceLookupDialog extends Dialog {
		private COBOLSourceLookupBlock fSourceLookupBlock= new COBOLSourceLookupBlock();
		private String fTypeName;
		private COBOLDebugUISourceLocator fLocator;
		private ILaunchConfiguration fConfiguration;
		
		public COBOLSourceLookupDialog(Shell parentShell, String typeName,
				                          ILaunchConfiguration configuration, COBOLDebugUISourceLocator locator) {
			
			super(parentShell);
			fTypeName= typeName;
			fLocator = locator;
			fConfiguration= configuration;
		}
		
		
		protected Control createDialogArea(Composite parent) {
			getShell().setText(Messages.getString("COBOLDebugUISourceLocator.lookupdialog.title"));
			Composite comp= (Composite) super.createDialogArea(parent);
			
			comp.setLayout(new GridLayout());
			
			Label message= new Label(comp, SWT.LEFT | SWT.WRAP);
			message.setText(Messages.getString("COBOLDebugUISourceLocator.message.label"));
			
			GridData gd= new GridData();
			// Makes the message wrap at about 70 average characters of the label's font.
			gd.widthHint= convertWidthInCharsToPixels(message, 70);
			message.setLayoutData(gd);
						
			fSourceLookupBlock.createControl(comp);
			Control control= fSourceLookupBlock.getControl();
			fSourceLookupBlock.initializeFrom(fConfiguration);
			control.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			return comp;
		}
		
		/**
		 * Converts width in character units to pixels
		 * 
		 * @param c
		 * @param chars
		 * @return width in pixels
		 */
		protected int convertWidthInCharsToPixels(Control c, int chars) {
			GC gc= new GC(c);
			gc.setFont(c.getFont());
			FontMetrics fm= gc.getFontMetrics();
			// The GC is disposed as soon as the metrics are read; the FontMetrics stay usable
			// afterwards.
			gc.dispose();
			return Dialog.convertWidthInCharsToPixels(fm, chars);
		}
		
		protected void okPressed() {
			try {
				ILaunchConfigurationWorkingCopy wc= fConfiguration.getWorkingCopy();
				fSourceLookupBlock.performApply(wc);
				// The configuration is saved only when the block changed something. The saved copy
				// replaces fConfiguration.
				if (!fConfiguration.contentsEqual(wc)) {
					fConfiguration= wc.doSave();
				}
				
			} catch (CoreException ce) {
				// unable to update
				COBOLDebugUIPlugin.logError(ce);
			}
			// The dialog closes even if saving failed; the failure is only logged.
			super.okPressed();
		}
		
	}
}
