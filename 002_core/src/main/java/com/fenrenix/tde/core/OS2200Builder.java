package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.dialog.OS2200BuildStreamDialog;
import com.fenrenix.tde.core.views.OS2200ConsoleView;
import com.fenrenix.tde.core.views.OS2200EndSummaryView;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.views.markers.ProblemsView;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 *
 * OS2200Builder represents the handling of mainframe build commands
 * 
 */
public class OS2200Builder extends IncrementalProjectBuilder {
	
	/**
	 * Returned by parseElt and getWorkfileFromECL when the command has no space before its
	 * arguments, so callers get a placeholder name instead of an empty string.
	 */
	private static final String UNKNOWN = "<Unknown>";
	
	/**
	 * Second line of the header that build adds in breakpoint mode. doBuild compares the second
	 * stream line with it, and parseErrors uses its first occurrence to find where parsing of the
	 * main output starts.
	 */
	private static final String PRT_I = "@prt,i";
	
	/**
	 * Severity labels returned by decodeACOBSeverity. processACOB compares the result with WARNING
	 * and REMARK to choose the marker severity, so MINOR, SEVERE, FATAL and unknown letters all
	 * become errors.
	 */
	private static final String FATAL = " Fatal ";

	private static final String SEVERE = " Severe ";

	private static final String MINOR = " Minor ";

	private static final String WARNING = " Warning ";

	private static final String REMARK = " Remark ";

	private static final String DML = " @DML$. ";
	
	private final String EMPTY_STR = "";
	
	private final String HASH = "#";
	
	/**
	 * Set by parseErrors only around the ADMLP branch. While it is true, processUCSMarker and
	 * getMessage do not consume indented continuation lines, and the marker line is read from the
	 * message text itself.
	 */
	private boolean admlpFlag = false;
	
	private boolean mapFlag = false;
	
	private boolean acobFlag = false;
	
	private boolean ucobflag = false;
	
	/**
	 * Static, so unlike the other flags its value is shared by every builder instance. process
	 * sets it before each LINK error marker and clears it afterwards.
	 */
	private static boolean linkFlag = false;
	
	/**
	 * UNC path of the source used for ADMLP errors whose source is in the build stream. It is
	 * compared with prevFilePath so the file is read again only when the path changes.
	 */
	private String inFilePath = EMPTY_STR;
	
	private String prevFilePath = EMPTY_STR;
	
	IProject ip;
	
	private Date buildDate = null;
	
	private String currentEltName = EMPTY_STR;
	
	/**
	 * Set by compareWorkfiles. When true, createMarkers derives the element name again from the
	 * current command before prefixing it to a marker that has no workspace file.
	 */
	private boolean isDifferentFromWorkfile = false;
	
	/**
	 * Workspace file that markers are attached to, as resolved by findFile. When it is null the
	 * marker goes on the project and its message is prefixed with the element name.
	 */
	private IFile currentFile = null;
	
	/**
	 * Command currently being parsed by parseErrors, after parseECL has joined its continuation
	 * lines and normalised it.
	 */
	private String currentECL = EMPTY_STR;
	
	/**
	 * Links loaded from the project at every parseErrors call. findFile searches them to map an
	 * element name to a workspace file.
	 */
	private ArrayList esoList = null;
	
	/**
	 * Copied from the session at the end of doBuild and runECL. doBuild uses the session's own SOE
	 * character to replace that character with '>' in the stored output.
	 */
	private String SOE; 			
	
	/**
	 * Command line that processACOB met while scanning a listing. parseErrors uses it as the next
	 * command instead of reading the next output line.
	 */
	private String nextECL;
	
	private LoginAccount ll;
	
	private String projectName;
	
	/**
	 * Value of the project's workFile property. The text before '*' and the text between '*' and
	 * the last character become folders in the UNC paths built for source lookup.
	 */
	private String workFileName;
	
	private boolean debugBuild = false;

	private static final String copyi = "@copy,i  %bkFile, %wkfile%ename/%version . \n";
	
	private static final String bkfl = "%bkFile";
	
	private static final String wkfl = "%wkfile";
	
	private static final String enm = "%ename";
	
	private static final String vers = "%version";
	
	/**
	 * Host prompt text. If it appears in a command's output, doBuild shows a warning and sends
	 * none of the remaining stream lines.
	 */
	private static final String enterup = "Enter your user-id/password and clearance level:";
	
	/**
	 * Maps each ADMLP output element to its input element, both in upper case. parseErrors
	 * rebuilds it on every call. processACOB and getADMLPOp use it to map generated source back to
	 * the file the user edits.
	 */
	private Hashtable<String, String> admlpMap;
	
	/**
	 * Input element name that processACOB resolved for the current command. An ADMLP output name
	 * is replaced by its ADMLP input, and '/' becomes '.'.
	 */
	private String inEltName = EMPTY_STR;
	
	private String inp = EMPTY_STR;

	/**
	 * Output element name taken from a command by parseCurrentECL. It is the key under which
	 * parseADMLP stores the ADMLP input.
	 */
	private String onp = EMPTY_STR;
	
	/**
	 * Contents of the source file that diagnostics are matched against. It is read again only when
	 * the resolved path changes, and inRec holds it split into lines.
	 */
	private String inLines = EMPTY_STR;

	/**
	 * Index in inRec where the next source search starts. Searches only move forward, so identical
	 * source lines are matched in the order their diagnostics appear.
	 */
	private int latestCount = 0;
	
	private int latestLineCount = 0;
	
	/**
	 * Set by parseCurrentECL. getWorkfileFromECL and parseElt declare local variables with the
	 * same names, so they neither read nor change these fields.
	 */
	private int fstSpace;
	
	private int fstComma;
	
	private int fstPeriod;
	
	/**
	 * CIFS host id of the login account. It is the first component of the UNC paths that
	 * processACOB and processUCSMarker build.
	 */
	private String hostId = EMPTY_STR;
	
	private String[] inRec;
	
	private String[] inRecUCOB;
	
	private String buildStreamFile = EMPTY_STR;
	
	private boolean fileInBuildStream = false;
	
	private String fileContent = EMPTY_STR;
	
	/**
	 * Host line number of the previous UCOB diagnostic. If the next diagnostic has the same
	 * number, findLineNum steps back one place so the same source line can match again.
	 */
	private int previousLineNo = 0;
	
	private final String Info_Msg = "I:00";
	
	private final String Held_Msg = "held for";
	
	private final String Add_Cmd = "@add";
	
	private final String Cons_Cmd = "@@";
	
	/**
	 * Digits that processACOB accepts as the first character of a line number. '0' is not
	 * included, so a token starting with zero does not count as a number.
	 */
	private final String DIGITS = "123456789";
	
	/**
	 * Nine spaces. processACOB pads a line so its second number ends at column 8. For example, a
	 * three-character number gets six leading spaces, and the columns 6 to 8 that are read later
	 * then hold it.
	 */
	private final String SPACES = "         ";
	
	boolean selection = false;
	
	static ProblemsView hView = null;
	
	/**
	 * 
	 * @param kind
	 * @param args
	 * @param monitor
	 * @return IProject[]
	 * @throws CoreException
	 */
	@SuppressWarnings("unchecked")
	protected IProject[] build(int kind, Map args, final IProgressMonitor monitor)
			throws CoreException {	
		
		
		// Every failure in the build is caught below and logged, and the method then returns null.
		// Only a cancellation is passed on, as a new OperationCanceledException.
		try {
			
			OS2200CorePlugin.logger.debug(EMPTY_STR);
			
			// The fields hold state from any earlier build run by this builder instance. Resetting
			// them first keeps old paths and positions out of this run.
			cleanupVars();
		
			final IProject proj = getProject();
			String buildFlexBuildStream = EMPTY_STR;
			
			// check the project property to see if we should be showing dialog.
			try {
				// A null value means the property was never set, and the saved stream property is
				// used later. "true" opens the dialog, and any other value reads the stream from
				// project properties.
				buildFlexBuildStream = proj.getPersistentProperty(OS2200ProjectUpdate.SHOW_FLEX_BUILD_STREAM_PROJECT_PROPERTIES);
				
				if (buildFlexBuildStream != null && Boolean.valueOf(buildFlexBuildStream)) {
					OS2200CorePlugin.logger.debug("Opening Flexible Buildstream dialog");
					// The dialog must run on the UI thread. syncExec blocks this thread until the
					// dialog closes, so buildStreamContinue and flexBldStream are already set when
					// the check below runs.
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
	                    public void run() {	    
	                    	OS2200CorePlugin.logger.debug("");
	                    	
	                    	OS2200BuildStreamDialog dialog = new OS2200BuildStreamDialog(PlatformUI.getWorkbench().
		    						getDisplay().getActiveShell());
		    				dialog.setProject(proj);
		    				if (dialog.open() == Window.CANCEL) {
		    					OS2200CorePlugin.logger.info("User cancelled Flexible Buildstream dialog");
		    					buildStreamContinue = false;		    					
		    				}
		    				
		    				if (buildStreamContinue) {
		    					setFlexBldStream(dialog.getFileContents());
		    				}
	                    }
	                });
	    			// only continue if user indicated (no cancel)
	    			if (! buildStreamContinue) {
	    				// A cancelled dialog drops the recorded build state and returns before any
	    				// host contact.
	    				forgetLastBuiltState();
	    				return null;
	    			}
				}				
			} finally {				
				// Runs whether or not the dialog was shown. beginTask is called again later for
				// the host run.
				monitor.done();
			}
			
			// Don't build on auto build.
			if (kind == IncrementalProjectBuilder.AUTO_BUILD)
				return null;
							
			ip = this.getProject();
			OS2200CorePlugin.logger.debug("build called by system "+ip.getName());			
			
			// Called on every build, so Eclipse keeps no recorded state for this builder between
			// runs.
			forgetLastBuiltState();
			
			projectName = ip.getName();
	        
	        Properties settings = OS2200ProjectUpdate.getProperties(ip);
	        // A missing dialog property means the project's saved stream is used, the debug one
	        // for a debug build.
	        if (buildFlexBuildStream == null)
	        	flexBldStream = settings.getProperty("Debug".equals(settings.getProperty("BuildType")) ? "DebugBuildScript" : "buildStream");
	        
	        // Both values come from the same hostID property. login is later passed to runECL, and
	        // lname is used to look up the account.
	        String login = settings.getProperty("hostID");
	        String lname = settings.getProperty("hostID");
	        
	        workFileName = settings.getProperty("workFile");
	        
	        // A null account stops the build below with a warning dialog and a project-level error
	        // marker.
	        ll = LoginAccount.getLoginAccount(lname);	       
	        String cifsHost = (ll != null) ? ll.getHostAccount().getCifsHostId() : null;       
            // Reuses a live session stored on the project, if there is one. When this is null,
            // doBuild and runECL open and close their own session.
            ISession session = getSavedSession();
	        
	        String type = settings.getProperty("BuildType");
	        this.hostId = cifsHost;
	        // A Debug build type selects the debug script, the debug progress text and the stream
	        // choice below.
	        debugBuild = type.equals("Debug");
	        
			if (ll == null) {
				String prob = Messages.getString("OS2200Builder.17");
				String mesg = Messages.getString("OS2200CorePlugin.13", lname);
				OS2200CorePlugin.logger.info(mesg);
				DisplayUserMessage(prob, mesg);		
				   

				HashMap attrs = new HashMap();
				attrs.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
				MarkerUtilities.setMessage(attrs, mesg);

				try {
					MarkerUtilities.createMarker(ip, attrs, IMarker.PROBLEM);
				} catch (Exception ex) {
					OS2200CorePlugin.logger.warn(Messages.getString("OS2200Builder.6"), ex);
				}
				
				return null;
			}
				
            // Breakpoint mode is on when the breakpointFiles property is not empty. It adds the
            // @free/@prt,i header and the breakpoint-file pass after the build.
            boolean isBreakpoints = (settings.getProperty("breakpointFiles").length() != 0);
            
            String bs = "";
            
            if (buildFlexBuildStream != null && !Boolean.valueOf(buildFlexBuildStream)) {
    			OS2200CorePlugin.logger.debug("Buildstream fetched from project properties");
    			// form BuildStream for project properties
    			if (debugBuild) {
    				OS2200CorePlugin.logger.debug("Debug build stream is called.");
    	    		  bs = settings.getProperty("DebugBuildScript");
    	    	  }
	    		  else {
	    			OS2200CorePlugin.logger.debug("Build stream is called."); 
	                bs = settings.getProperty("buildStream");
	    		  }    		  
    		} else {
    			OS2200CorePlugin.logger.debug("Buildstream fetched from flexible buildstream dialog");
    			// form BuildStream from Flexible buildstream dialog
    			bs = flexBldStream;    			
    		}

            String header = ""; 
            if (isBreakpoints) {
                header = "@free \n@prt,i\n";
            }         
            
            String fullstream = header + bs;
            
			// A stream that is empty or only whitespace sends nothing and shows a warning instead.
			if (!fullstream.trim().equals(EMPTY_STR))
			{		
				// Each element of the split becomes one command line that doBuild sends on its
				// own.
				String [] lines = fullstream.split("\n");
				List <String> filesToBuild = new ArrayList <String> ();
				
				OS2200CorePlugin.logger.debug("about to start build for " +ip.getName() + ", login: "+login);
								
				String msg = Messages.getString("OS2200Builder.7");
				if (debugBuild)
					msg = Messages.getString("OS2200Builder.8");

				// Two units per line because doBuild reports work once when it sends a line and
				// once when it receives the output.
				monitor.beginTask(msg, lines.length * 2); 
				monitor.setTaskName(msg+" " + Messages.getString("OS2200Builder.52") + " " + projectName);

				
				Properties props = OS2200ProjectUpdate.getProperties(ip);
				
				// Returns all collected output. Commands that produced no prompt before
				// cancellation are not included.
				String result = doBuild(ll, lines, monitor, session, ip.getName(), props);	
				
				// first delete all problem markers
				ip.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
				// show the build output in the summary view
				showSummary(new BuildOutput(result, BuildOutput.Main, null, ip), true);
				// parseErrors returns true only when it walks the output to the end. False, which
				// covers empty output, an early stop or an exception, skips the breakpoint-file
				// pass.
				if (parseErrors(ip, result, isBreakpoints) && isBreakpoints) {
					
					// Entries are separated by "\r", and each one is split on commas. One field
					// gives only a name. Two fields give a name and an exec name. Three fields
					// also set fileExistsFlag, and an empty second field gives a null exec name;
					// the third field's text is never read.
					String [] files = (settings.getProperty("breakpointFiles")).split("\r");
					
					String [] filePaths = new String [files.length];
					String [] fileNames = new String [files.length];
					String [] fileExecName = new String [files.length];
					boolean [] fileExistsFlag = new boolean [files.length];
					
					for (int i = 0; i < files.length; i++) {
						String s = files[i];
						
						String [] split = s.split(",");
						
						switch (split.length) {
							case 1:
								fileNames[i] = s;
								fileExecName[i] = null;
								fileExistsFlag[i] = false;
								break;
							case 2:
								fileNames[i] = split[0];
								fileExecName[i] = split[1];
								fileExistsFlag[i] = false;
								break;
							case 3:
								fileNames[i] = split[0];
								if (!split[1].equals(EMPTY_STR))
									fileExecName[i] = split[1];
								else
									fileExecName[i] = null;
								fileExistsFlag[i] = true;
								break;						
						}					
						
					}
					
                    Date [] brkPtCreateDate = new Date [fileNames.length];
                    boolean [] brkptCreatedSinceLastBuild = new boolean [fileNames.length];
                    
					// With ShareBreakpoints off, files are read from the project share. With it
					// on, they are read from the BreakpointShare share, and an empty share name
					// skips the whole pass.
					boolean storage = Boolean.valueOf(props.getProperty("ShareBreakpoints"));
					String pName = props.getProperty("BreakpointShare");         
					
					if (!storage || (pName != null && !pName.equals(EMPTY_STR))) {
						
						for (int i = 0; i < fileNames.length; i++) {
							
							brkptCreatedSinceLastBuild[i] = false; 
							
							if (!storage)
								filePaths[i] = OS2200FileInterface.getCIFSFromQualFile(cifsHost, fileNames[i], OS2200ProjectUpdate.getShareName(ip));
							else
								filePaths[i] = OS2200FileInterface.getSharedBKFile(cifsHost, fileNames[i], pName);
							
							String sbpName = fileNames[i];
							
							// The @prt,f reply holds the file's "LAST REF: " time, which
							// getPRTfTimestamp parses.
							String getBrkPt = runECL(login, session, monitor, "@prt,f " + sbpName);
							
							brkPtCreateDate[i] = getPRTfTimestamp(getBrkPt);
							
							// A file is processed when its time is after buildDate or equal to it.
							// If either date is null, the flag stays false and the file is
							// skipped.
							if (brkPtCreateDate[i] != null && buildDate != null) {
								brkptCreatedSinceLastBuild[i] = buildDate.before(brkPtCreateDate[i]);
								if (!brkptCreatedSinceLastBuild[i])
									brkptCreatedSinceLastBuild[i] = buildDate.equals(brkPtCreateDate[i]);
							}
						}
						
						
						String name = ip.getName();
						
						for (int i = 0; i < fileNames.length; i++) {							
							
							boolean parsed = true;
							
							if (brkptCreatedSinceLastBuild[i]) {
								
								String data = OS2200FileInterface.getFileAsString(filePaths[i]);
								
								// A breakpoint file that parseErrors cannot walk to its end stops
								// the loop through the remaining files.
								parsed = parseErrors(ip, data, false);
								
								showSummary(new BuildOutput(data, BuildOutput.Brkpt, fileNames[i], ip), false);
								
								// With an exec name, the output goes to a breakpoint console view
								// whose secondary id is project/exec, and that view is given the
								// raw file and the delete flag. Without one, a flagged file is
								// deleted on the host directly with @delete,c.
								if (fileExecName[i] != null)
									printResultInConsole(data, "com.fenrenix.tde.core.views.OS2200BreakpointConsoleView", true, name + "/" + fileExecName[i], fileNames[i], fileExistsFlag[i]);
								else {
									if (fileExistsFlag[i])
										runECL(login, session, monitor, "@delete,c " + fileNames[i]);
								}
							}
							
							if (!parsed)
								break;
						}			
					} 
				}
				monitor.done();
			}
			else
			{
				String prob = Messages.getString("OS2200Builder.17");
				String mesg = Messages.getString("OS2200Builder.19", ip.getName());
				DisplayUserMessage(prob, mesg);							
			}
		} catch (Throwable t) {
			// ip is the field set earlier in this method, or by an earlier build if the failure
			// happened before that point.
			OS2200CorePlugin.logger.error(Messages.getString("OS2200Builder.8") + ip.getName(), t);

			if (t instanceof OperationCanceledException)
				throw new OperationCanceledException();

			return null;
		} 
	
		return null;
	}

	/**
	 * 
	 */
	private void cleanupVars() {
		// buildDate, currentFile, currentEltName and the processor flags are not reset here. They
		// are reset where they are used, or carried over.
		inFilePath = EMPTY_STR;
		prevFilePath = EMPTY_STR;
		projectName = EMPTY_STR;
		workFileName = EMPTY_STR;
		fileInBuildStream = false;
		inEltName = EMPTY_STR;
		inp = EMPTY_STR;
		onp = EMPTY_STR;
		inLines = EMPTY_STR;
		latestCount = 0;
		latestLineCount = 0;
		fstSpace = 0;
		fstComma = 0;
		fstPeriod = 0;
		hostId = EMPTY_STR;
		inRec = null;
		inRecUCOB = null;
		buildStreamFile = EMPTY_STR;
		fileContent = EMPTY_STR;
		previousLineNo = 0;
		flexBldStream = null; 
		// Must start as true: the dialog only ever sets it to false, and build returns early
		// whenever it is false.
		buildStreamContinue = true;
	}
	
	/**
	 * Stream text from the dialog, or from the saved stream property when the dialog property is
	 * unset. build sends it when the dialog property is not "false".
	 */
	private String flexBldStream = null;
	private boolean buildStreamContinue;
	
	/**
	 * 
	 * @return
	 */
	ISession getSavedSession() {
		
		try {
			
			IProject proj = this.getProject();

			// The session is kept as a project session property under this key. An inactive one is
			// removed so later builds do not try to use it again.
			ISession session = (ISession) proj.getSessionProperty(new QualifiedName("com.fenrenix.tde.core", "ProjectSession"));

			if (session == null)
				return null;

			if (!session.active()) {
				proj.setSessionProperty(new QualifiedName("com.fenrenix.tde.core", "ProjectSession"), null);

				OS2200CorePlugin.logger.info(Messages.getString("OS2200Builder.3"));

				return null;
			}

			return session;
		} catch (Exception ex) {
			// Any failure is logged at info level and treated as no saved session, so the caller
			// opens its own.
			OS2200CorePlugin.logger.info(Messages.getString("OS2200Builder.4"), ex);
		} catch (Throwable t) {
			OS2200CorePlugin.logger.info(Messages.getString("OS2200Builder.5"), t);
		}		
		
		return null;
	}

	/**
	 * 
	 * @param str
	 * @param clearit
	 */
	private void printResultInConsole(String str, boolean clearit) {
		// Appends to the main console view whose secondary id is the project name, without
		// clearing it and without a raw file.
		printResultInConsole(str, "com.fenrenix.tde.core.views.OS2200ConsoleView", clearit, ip.getName(), null, false);
	}

	/**
	 * This will throw up a summary window showing this output or otherwise add to it.
	 * 
	 * @param buildOutput - the output to add to the summary
	 * @param clear - this is an initial build so clear out old info.
	 */
	private void showSummary(final BuildOutput buildOutput, final boolean clear) {
		
		// Runs on the UI thread and waits for it. Only the active page of the first workbench
		// window is used.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {

				OS2200CorePlugin.logger.debug("writing to the summary: " );
				IWorkbenchWindow[] wbw = PlatformUI.getWorkbench().getWorkbenchWindows();
				OS2200EndSummaryView view = null;
				
				if (wbw != null && wbw.length > 0 ) {	
					
					IWorkbenchPage wbp = wbw[0].getActivePage();
					
					IViewReference vr = wbp.findViewReference("com.fenrenix.tde.core.views.OS2200EndSummaryView");
					
					if (vr != null) {	
						// The existing view is cleared for this project only when clear is true.
						// build passes true for the main output and false for breakpoint output,
						// so both end up in one summary.
						view = (OS2200EndSummaryView) vr.getView(true);

						// full clear the first time we write to view. Otherwise, addContents only.
						if (view != null && clear)
							view.clear(ip.getName());
					}
					
					if (view == null) {
						try {				
							view = (OS2200EndSummaryView) wbp.showView("com.fenrenix.tde.core.views.OS2200EndSummaryView");
						}  catch (PartInitException ex) {
							OS2200CorePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.fenrenix.tde.core", Status.OK, "", ex));
						} catch (Throwable t) {
							   OS2200CorePlugin.logger.error("Error creating summary part" + t.getMessage());
						}
					}
					view.addOutput(buildOutput);
				}
			}
		});
	}	
	
	/**
	 *  
	 * Print the information into the console.
	 * 
	 * @param str
	 * @param clearit
	 * @param viewId
	 */
	private void printResultInConsole(String str, String viewId, boolean clearit, String viewSecondaryId, String rawFileName, boolean deleteRawFile ) {
		try {
			OS2200CorePlugin.logger.debug("output " + str + " clearit" +Boolean.toString(clearit));

			final String displayText = str;
			final boolean clearOn = clearit;
			final String vName = viewSecondaryId;
			final String fNamer = rawFileName;
			final String consoleID = viewId;
			final boolean delFileF = deleteRawFile;
			final LoginAccount login = ll;
			// toFile is true whenever a raw file name is given. The view then receives the file
			// name, the account and the delete flag along with the text.
			final boolean toFile = (fNamer != null);
			
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					OS2200ConsoleView theView = null;

					OS2200CorePlugin.logger.debug("writing to the console: " + displayText);
					IWorkbenchWindow[] wbw = PlatformUI.getWorkbench().getWorkbenchWindows();
					if (wbw != null && wbw.length > 0 ) {				
						IWorkbenchPage wbp = wbw[0].getActivePage();						
						
						// Views are identified by id plus secondary id, so each project, and each
						// project/exec pair, has its own console instance.
						IViewReference vr = wbp.findViewReference(consoleID, vName);
						theView = null;
						if (vr != null) theView = (OS2200ConsoleView) vr.getView(true);
						if (theView != null) {
							if (toFile) theView.setRawFile(fNamer, login, delFileF);
							// Clearing applies only to a view that is already open. A view opened
							// here is written to without clearing.
							if (clearOn) theView.clearOutputText();
							theView.setOutputText(displayText);
						}
						else {
							try {
								theView = 
									(OS2200ConsoleView) wbp.showView(consoleID, vName, IWorkbenchPage.VIEW_ACTIVATE);
									if (toFile) theView.setRawFile(fNamer, login, delFileF);
									theView.setOutputText(displayText);
							} 
							catch (PartInitException e) {
								OS2200CorePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.fenrenix.tde.core", Status.OK, "", e));
							} catch (Throwable t) {					
								OS2200CorePlugin.logger.error(Messages.getString("OS2200Builder.8") + t.getMessage());
							}
						}
					}
				}
			});
		} catch (Throwable t) {
			OS2200CorePlugin.logger.error(Messages.getString("OS2200Builder.8"), t);
		}
	}	
	
	/**
	 * 
	 * @param output
	 * @param consoleID
	 */
	public void callPrintResultInConsole(String output,String consoleID ) {
		// Public entry that clears the main console view selected by consoleID and writes output
		// to it.
		printResultInConsole(output, "com.fenrenix.tde.core.views.OS2200ConsoleView", true, consoleID, null, false);
	}
	
	/**
	 * 
	 * @param id
	 * @param bs
	 * @param monitor;
	 * @return
	 */
	@SuppressWarnings("unused")
	public String doBuild(LoginAccount id, String[] bs, IProgressMonitor monitor, ISession session, String name, Properties props)
	{
		// echoOn starts as true and, for a saved session, takes that session's local echo setting
		// so it can be restored after the run.
		boolean echoOn = true;
		acobFlag = false;
		ucobflag = false;
		fileInBuildStream = false;
		buildStreamFile = EMPTY_STR;
		latestLineCount = 0;
		previousLineNo = 0;
		
		// Offers to save any unsaved editors of this project before the stream is sent, so the
		// host reads the current files.
		doSaveBeforeBuild(name);
		
		String results = "";
		
		try
		{
			String pName = OS2200ProjectUpdate.getShareName(props);
			
			ISession sess = session;
			
			// A new session is created when none was saved. A saved session has local echo
			// switched off during the run.
			if (session == null)
				sess = Session.New(id);
			else
			{
				sess = session;
				echoOn = sess.getLocalEcho();
				sess.setLocalEcho(false);
			}
			
			OS2200CorePlugin.logger.debug("got the session object");

			printResultInConsole(results, "com.fenrenix.tde.core.views.OS2200ConsoleView", true, name, null, false);

			OS2200CorePlugin.logger.debug("sending commands");			
			
			String lmsg = EMPTY_STR;
			
			// An empty result from Login lets the run go ahead. Any other text is shown to the
			// user and nothing is sent.
			if (!((Session)sess).loggedon)	{				
				lmsg = sess.Login();			
			}		
			
			if (lmsg.length() == 0)
			{
				
				// The watcher thread interrupts the host process when the user cancels. stopme
				// ends it after the stream has been sent.
				monitorMonitor monitormonitor = new monitorMonitor(monitor, sess);				
				new Thread(monitormonitor, "BuildMonitor").start();
				
				int l;
				
				boolean isBreakpoints = (props.getProperty("breakpointFiles").length() != 0);
				
				int sentlines = 0;
				
				int lineno = 0;
				
				
				// if we are dealing with breakpoints, first line is free and second is @prt,i
				if (isBreakpoints)
				{
				
					String output = "";
					
					sess.SendCommand_ProtocolSpecific(bs[lineno]+"\n", false);
					
					output = sess.getOutput();
										
					if (monitor.isCanceled() || output.toLowerCase().contains("session path closed"))
						sentlines = 1;
				
					++lineno;
					
					// The second line must be exactly @prt,i. Its FURPUR reply is what parseErrors
					// later uses to capture buildDate.
					if (sentlines == 0 && bs[lineno].equals(PRT_I))
					{	
											
						OS2200CorePlugin.logger.debug("sending line in PRTI"+bs[lineno]);
						monitor.worked(1);
						monitor.subTask(bs[lineno]);
						
						sess.SendCommand_ProtocolSpecific(bs[lineno]+"\n", false);
						output = sess.getOutput();
											
						if (monitor.isCanceled() || output.toLowerCase().contains("session path closed"))
							sentlines = 1;				
						
						// If the reply has no FURPUR, @free is sent and @prt,i is repeated once.
						if (sentlines == 0 && output.indexOf("FURPUR") < 0)
						{
							OS2200CorePlugin.logger.debug("furpur not found for prt,i");
							
							sess.SendCommand_ProtocolSpecific("@free \n", false);
							output = sess.getOutput();	
							
							if (monitor.isCanceled() || output.toLowerCase().contains("session path closed"))
								sentlines = 1;							
							
							sess.SendCommand_ProtocolSpecific(bs[lineno]+"\n", false);
							output = sess.getOutput();	
							
							if (monitor.isCanceled() || output.toLowerCase().contains("session path closed"))
								sentlines = 1;							
							
							OS2200CorePlugin.logger.debug("second try at prt,i \n" + output);
						}
						
						// The session's SOE character is replaced by '>' in all stored output,
						// which is why checkForLSS and parseECL look for ">@".
						output = output.replace(((Session)sess).SOE.charAt(0), '>');
						results += output;
						++lineno;
					
						printResultInConsole(output, "com.fenrenix.tde.core.views.OS2200ConsoleView", false, name, null, false);
	
						OS2200CorePlugin.logger.debug("received output in prti \n" + output);		
					}
				}
				
				
				String output = "";
				
				// dealing with a regular build here or in case of breakpoint after first two lines
				for (l = lineno; l < bs.length; l++)
				{
					// output here is the previous line's output, so a closed path reported after
					// one command stops the next one from being sent.
					if (monitor.isCanceled() || output.toLowerCase().contains("session path closed"))
						break;
					
					if (sentlines != 0)
						break;
					
					OS2200CorePlugin.logger.debug("sending line" + bs[l]);
					monitor.worked(1);
					monitor.subTask(bs[l]);
					
					if (bs[l].trim().toLowerCase().startsWith("@add")) {
						// Records the text after the first space as buildStreamFile. For example,
						// "@add Q*F.STREAM" stores "Q*F.STREAM", whose "STREAM" part becomes the
						// fallback element.
						buildStreamFile = bs[l].substring(bs[l].indexOf(" ")).trim();
					}
					
					sess.SendCommandAsync(bs[l]+"\n");
					
					// Lines starting with "@" but not "@." wait one second before the first read.
					// An @add line waits two seconds more, for example three seconds in total for
					// "@add Q*F.S".
					if (bs[l].startsWith("@") && !bs[l].startsWith("@.") && !bs[l].startsWith("."))
						Thread.sleep(1000);
					
				 	if (bs[l].toLowerCase().contains("@add")) {
						Thread.sleep(2000);
				 	}
						
					
					output = sess.getOutput();
					
					// String.split drops trailing empty strings, so after the newline is appended
					// the last element is the last non-empty line. Empty output gives an empty
					// array and lastindex -1.
					output+="\n";
					String []outputArray = output.split("\n");
				
					int lastindex = outputArray.length - 1;
					byte [] lastLineBytes = null;
					
					if (lastindex >= 0)
						lastLineBytes = outputArray[lastindex].getBytes();
					
					String noWaitEcl = " ";
					String getEcl = " ";
					String currEcl = " ";
					
					boolean doWait = false;
					
					// keep reading until the host prompts again; partial output is shown meanwhile
					while (true)
					{
						if ((lastindex) >= 0)
						{
							// Reading stops when the last line ends with '>' after trimming or
							// ends with a '?' byte. A line containing "@@" stops after the first
							// read. Until then each chunk is shown and added to results.
							if (outputArray[lastindex].trim().endsWith(">") || lastLineBytes[lastLineBytes.length - 1] == '?' || (isBreakpoints && lastLineBytes[lastLineBytes.length - 1] == '?') || (bs[l].toLowerCase().contains("@@")))
							{
								monitor.subTask(bs[l]);
								break;
							}
							
							results += output;

							printResultInConsole(output, "com.fenrenix.tde.core.views.OS2200ConsoleView", false, name, null, false);
						}
						
						// The first pass labels progress with the line before the last one, and
						// later passes keep the last line seen that starts with "@". When that
						// line starts with "I:00" and contains "held for", it is shown together
						// with the final line, for example "cmd: @X\nI:00 ... held for ...\nlast".
						if (!doWait)
						{
							if ((lastindex) > 0)
							{
								noWaitEcl = outputArray[lastindex - 1].toString().trim();
								if (noWaitEcl.startsWith("I:00") && noWaitEcl.toLowerCase().contains("held for"))
								{
									getEcl = noWaitEcl + "\n" + outputArray[lastindex].toString().trim();
									if ((lastindex) >= 2)
										noWaitEcl = outputArray[lastindex -2].toString().trim();
								} 
								else
									getEcl = outputArray[lastindex].toString().trim();
								
								// Falls back to the stream line itself when the earlier output
								// line is not a command.
								if (!noWaitEcl.startsWith("@"))
									noWaitEcl = bs[l].trim();
								if (getEcl.startsWith("I:00") && getEcl.toLowerCase().contains("held for"))
								{
									if (bs[l].trim().equalsIgnoreCase(noWaitEcl))
									{
										monitor.subTask(bs[l] + "\n" + getEcl);
									}
									else
									{
										monitor.subTask(bs[l] + ": " + noWaitEcl + "\n" + getEcl);
									}
								}
								else
								{
									monitor.subTask(bs[l]);
								}
							}
							else if ((lastindex) == 0)
							{
								noWaitEcl = outputArray[lastindex].toString().trim();
								if (!bs[l].trim().equalsIgnoreCase(noWaitEcl) && noWaitEcl.startsWith("@"))
								{
									monitor.subTask(bs[l] + ": " + noWaitEcl);
								}
								else
								{
									monitor.subTask(bs[l]);
								}
							}
						}
			 			else
						{
							if ((lastindex) > 0)
							{
								currEcl = outputArray[lastindex - 1].toString().trim();
								if (currEcl.startsWith("I:00") && currEcl.toLowerCase().contains("held for"))
								{
									getEcl = currEcl + "\n" + outputArray[lastindex].toString().trim();
									if ((lastindex) >= 2)
										currEcl = outputArray[lastindex -2].toString().trim();
								} 
								else
									getEcl = outputArray[lastindex].toString().trim();
								
								if (currEcl.startsWith("@"))
									noWaitEcl = currEcl;
								if (getEcl.startsWith("I:00") && getEcl.toLowerCase().contains("held for"))
								{
									if (bs[l].trim().equalsIgnoreCase(noWaitEcl))
									{
										monitor.subTask(bs[l] + "\n" + getEcl);
									}
									else
									{
										monitor.subTask(bs[l] + ": " + noWaitEcl + "\n" + getEcl);
									}
								}
								else
								{
									monitor.subTask(bs[l]);
								}
							}
							else if ((lastindex) == 0)
							{
								currEcl = outputArray[lastindex].toString().trim();
								
								if (currEcl.startsWith("I:00") && currEcl.toLowerCase().contains("held for"))
								{
									if (bs[l].trim().equalsIgnoreCase(noWaitEcl))
									{
										monitor.subTask(bs[l] + "\n" + currEcl);
									}
									else
									{
										monitor.subTask(bs[l] + ": " + noWaitEcl + "\n" + currEcl);
									}
								}
								else
								{
									monitor.subTask(bs[l]);
								}
							}
						}
						doWait = true;
												
						// Breakpoint builds and "@@" lines wait a second between reads. Other
						// lines poll getOutput straight away.
						if (isBreakpoints || (bs[l].toLowerCase().contains("@@")))
							Thread.sleep(1000);
						output = sess.getOutput();
									
						output+="\n";
						
						outputArray = output.split("\n");
						
						lastindex = outputArray.length - 1;
						
						if (lastindex >= 0)
							lastLineBytes = outputArray[lastindex].getBytes();
						
						if (monitor.isCanceled() || output.toLowerCase().contains("session path closed"))
							break;
					}
				
					// The credential prompt stops the whole stream, and none of the later lines
					// are sent.
					if (output.indexOf(enterup) >= 0)
					{
						String prob = Messages.getString("OS2200Builder.17");
						String mesg = Messages.getString("OS2200Builder.51");
						DisplayUserMessage(prob, mesg);
						break;
					}

					
					// Waits while "*WAIT-LAST" appears, for at most five reads one second apart.
					// The output it reads is not returned, so the output gathered here is what
					// gets stored.
					PastLastInput(output, sess);
					output = output.replace(((Session)sess).SOE.charAt(0), '>');
					results += output;
				
					printResultInConsole(output, "com.fenrenix.tde.core.views.OS2200ConsoleView", false, name, null, false);

					OS2200CorePlugin.logger.debug("received output ");
					
					monitor.worked(1);					
				}
				
				
				// Breakpoint files are copied to the workfile only when ShareBreakpoints is on.
				if (isBreakpoints)
				{
					if (Boolean.valueOf(props.getProperty("ShareBreakpoints")))
						copyiBrkpts (sess, props);
				}
				
				SOE = ((Session)sess).SOE; 
				
				monitormonitor.stopme();
				
				// Only a session opened here is closed with @fin and logged out. A saved session
				// stays open with its echo setting restored.
				if (session == null)
				{
					sess.SendCommand("@fin \n");
					
					output = sess.getOutput();
					output = output.replaceAll("\f", "");
					
					printResultInConsole(output, "com.fenrenix.tde.core.views.OS2200ConsoleView", false, name, null, false);

					
					results += output;
					
					OS2200CorePlugin.logger.debug(output);
					
					sess.Logout();
				}
				else
					sess.setLocalEcho(echoOn);				
				// After the host run, the project's CIFS share is connected. A non-zero code is
				// turned into a warning for the user.
				long error = OS2200FileInterface.connectCifs(id.getHostAccount(), pName, true);
				
				if (error != 0)
				{
					String msg, prob;
					
					msg = OS2200FileInterface.getConnectErrorMsg(error, id.getHostAccount(), pName);
					
					prob = Messages.getString("OS2200Builder.17");
					
					DisplayUserMessage(prob, 
							Messages.getString("OS2200Builder.20", msg));
				}
				
			}
			else
			{
				DisplayUserMessage(Messages.getString("OS2200Builder.17"), Messages.getString("OS2200Builder.18", lmsg));
			}
		}
		catch (Throwable t)
		{
			final String errmsg = Messages.getString("OS2200Startup.9", name);
			
			DisplayUserMessage(Messages.getString("OS2200Builder.17"), Messages.getString("OS2200Builder.18"));
			OS2200CorePlugin.logger.error(errmsg, t);			
			printResultInConsole(errmsg, false);
		}
		
		
		// The editor area is always made visible again and the active editor focused on the UI
		// thread, whether the run worked or not.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {				
				try {
					IWorkbenchWindow[] wbw = PlatformUI.getWorkbench().getWorkbenchWindows();
					if (wbw != null && wbw.length > 0 ) {	
						IWorkbenchPage wbp = wbw[0].getActivePage();
						wbp.setEditorAreaVisible(true);
																
						if (wbp.getActiveEditor() != null) {
							wbp.getActiveEditor().setFocus();
				        }																
					}
				}
				catch (Throwable t) {
					OS2200CorePlugin.logger.debug("Error re-opening editor pane", t );
				}
			}
		});		
		
		return results;
		
	}

	/**
	 * @param projectName 
	 * 
	 */
	private void doSaveBeforeBuild(String projectName) {
		IWorkbenchWindow[] wbw = PlatformUI.getWorkbench().getWorkbenchWindows();
		
		IEditorPart[] dirtyEditors = null;
		if (wbw != null && wbw.length > 0 ) {				
			IWorkbenchPage wbp = wbw[0].getActivePage();
			
			dirtyEditors = wbp.getDirtyEditors();
			
			final ArrayList saveFilesList = new ArrayList();
			
			if (dirtyEditors != null && dirtyEditors.length > 0) {				
				for (int x = 0; x < dirtyEditors.length; x++ ) {
					
					IEditorInput iei = dirtyEditors[x].getEditorInput();
					// Only editors backed by workspace files of the project being built are
					// offered for saving.
					if (iei instanceof IFileEditorInput) {
						IFileEditorInput ifei = (IFileEditorInput) iei;
						String pName = ifei.getFile().getProject().getName();
						if (projectName.equals(pName)) {
							saveFilesList.add(dirtyEditors[x]);
						}
					}
				}				
			} 
			// any unsaved edits on the current (to be built) project?
			if (saveFilesList.size() > 0) {
				// The save dialog blocks the build thread until it closes, and the list is then
				// cleared.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {																
						SaveMessageDialog mesgDialog = 
							new SaveMessageDialog(new Shell(), saveFilesList);
						mesgDialog.open();						 		
						saveFilesList.clear();
					}
				});
			}  
		}		
		
	} 

	/**
	 * 
	 * @param login
	 * @param session
	 * @param monitor
	 * @param ecl
	 * @return String
	 */
	private String runECL(final String login, ISession session, final IProgressMonitor monitor, final String ecl)
	{
		// Runs one command with the same login and session handling as doBuild and returns its
		// output. build uses it for @prt,f and @delete,c on breakpoint files.
		boolean echoOn = true;
		final Display display = Display.getDefault();
		String results = "";	
		
		try
		{	
			ISession sess = null;
			OS2200CorePlugin.logger.debug("starting the inner build for login"+login);
			// login is an account name, looked up the same way build looks up hostID. An unknown
			// name shows a warning and returns empty output.
			LoginAccount id = LoginAccount.getLoginAccount(login);
		
			if (id != null)
			{
							
				if (session == null) {
					sess = Session.New(id);
				}
				else
				{
					sess = session;
					
					echoOn = sess.getLocalEcho();
					sess.setLocalEcho(false);				
				}
				
				OS2200CorePlugin.logger.debug("got the session object");

				printResultInConsole(results,  false);

				OS2200CorePlugin.logger.debug("sending commands");
				
				
				
				String lmsg = EMPTY_STR;
				
				if (!((Session)sess).loggedon)
				{					
					lmsg = sess.Login();					
				}		
				
				if (lmsg.length() == 0)
				{
									
					monitorMonitor monitormonitor = new monitorMonitor(monitor, sess);				
					new Thread(monitormonitor, "BuildMonitor").start();
					
					OS2200CorePlugin.logger.debug("sending line"+ecl);
					
					monitor.worked(1);
					monitor.subTask(ecl);
					
					sess.SendCommand_ProtocolSpecific(ecl + "\n", false);
					String results2 = sess.getOutput();
					
					PastLastInput(results2, sess);
					
					// A reply without FURPUR is retried once. The retry's output replaces the
					// first.
					if (results2.indexOf("FURPUR") < 0)
					{
						sess.SendCommand_ProtocolSpecific(ecl + "\n", false);
						results2 = sess.getOutput();	
						PastLastInput(results2, sess);
						
						OS2200CorePlugin.logger.debug("second brkpt prt,f \n" + results2);
					}
					
					results += results2;
					
					printResultInConsole(results2, false);
					
					OS2200CorePlugin.logger.debug("received as output " + results2);
					monitor.worked(1);
					
					SOE = ((Session)sess).SOE; 
					monitormonitor.stopme();
					
					// As in doBuild, only a session created here is closed. A passed-in session
					// has its echo setting restored.
					if (session == null)
					{
						sess.SendCommand_ProtocolSpecific("@fin \n", false);
						results2 = sess.getOutput();
						
						OS2200CorePlugin.logger.debug(results2);
						
						sess.Logout();						
						
					}
					else
						session.setLocalEcho(echoOn);
												
				}
				else
				{
					DisplayUserMessage(Messages.getString("OS2200Builder.17"), Messages.getString("OS2200Builder.18", lmsg));
				}
			}
			else
			{
				DisplayUserMessage(Messages.getString("OS2200Builder.17"), Messages.getString("OS2200CorePlugin.13", login) );
			}
		}
		catch (Throwable t)
		{
			final String errmsg = Messages.getString("OS2200Startup.9") + ip.getName();

			DisplayUserMessage(Messages.getString("OS2200Builder.17"), Messages.getString("OS2200Builder.18"));
			OS2200CorePlugin.logger.error(errmsg, t);

			printResultInConsole(errmsg, false);
		}
		
		
		display.syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow[] wbw = PlatformUI.getWorkbench().getWorkbenchWindows();
				if (wbw != null && wbw.length > 0 ) {	
					IWorkbenchPage wbp = wbw[0].getActivePage();
					wbp.setEditorAreaVisible(true);
															
					if (wbp.getActiveEditor() != null) {
						wbp.getActiveEditor().setFocus();
			        }																
				}
			}
		});		
		
		return results;
		
	}	
	
	/**
	 * 
	 * @param data
	 * @param sess
	 */
	private void PastLastInput(String data, ISession sess)
	{
		try
		{
			String output = data;
		
			// Polls once per second, at most five times, while "*WAIT-LAST" is still in the
			// output. An interrupt ends the wait without any report.
			if (output.indexOf("*WAIT-LAST") >= 0)
			{
				int a = 0;
				while (a < 5 && output.indexOf("*WAIT-LAST") >= 0)
				{
					Thread.sleep(1000);
					output = sess.getOutput();
					a++;
				}
			}
		}
		catch (InterruptedException ie)
		{	
		}
	}	
	
	/**
	 * 
	 * @param sess
	 */
	@SuppressWarnings("unused")
	void copyiBrkpts(ISession sess, Properties props)
	{
		OS2200CorePlugin.logger.debug(EMPTY_STR);
		
		String share = props.getProperty("BreakpointShare");
		
		if (share != null && !share.equals(EMPTY_STR))
		{
			// Sends @cifsut and discards its reply before the share is resolved to a qualified
			// file name. A null name means nothing is copied.
			sess.SendCommand("@cifsut \n");
			sess.getOutput();
			
			String output;
			String cifsFile = OS2200FileInterface.getQSFfromCIFS(sess, share);
			if (cifsFile == null)
				return;
			
			String [] files = (props.getProperty("breakpointFiles")).split("\r");		
			
			for (String p : files)
			{
				String filename = p;				
				String version = "";
				String execname = "";
				
				int ind = filename.indexOf("*");
				
				// Only entries with a '*' after the first character are copied. "PROJ*BRK.X,MAIN"
				// is cut to "PROJ*BRK.X", which gives the name "PROJ" and the version "BRK".
				if (ind > 0)
				{
					int comma = filename.indexOf(",");
					
					if (comma > 0)					
						filename = filename.substring(0, comma);									
									
					execname = filename.substring(0, ind);									
					version = filename.substring(ind + 1);										
					
					int period = version.indexOf(".");
					
					if (period > 0)
						version = version.substring(0, period);
					
					String command = 
						copyi.replace(bkfl, filename).replace(wkfl, cifsFile).replace(enm, execname).replace(vers, version);
					
					sess.SendCommand(command);
					output = sess.getOutput();
					output += "\n";
				}
			}
		}
	}	

	/**
	 * 
	 * @param title
	 * @param text
	 */
	@SuppressWarnings("unused")
	private void DisplayUserMessage(final String title, final String text) {	
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// A warning dialog with no parent shell, run synchronously, so the calling thread
				// waits until the user closes it.
				MessageDialog.openWarning(null, title, text);
			}
		});
	} 
	
	/**
	 * 
	 * @param output
	 */
	private boolean parseErrors(IProject proj, String output, boolean fromConsole)
	{		
		try
		{
			boolean retval = true;
			
			// Null or empty output returns false, which build treats as parsing not finished and
			// therefore skips breakpoint files.
			if (output == null || output.equals(EMPTY_STR))
				return false;
						
			String projectName = proj.getName();
			
			OS2200CorePlugin.logger.debug(projectName);
			
			esoList = OS2200ProjectUpdate.getLinks(proj);		
			String text = output.replaceAll("\r\n", "\n");
			text = text.replaceAll("\f", "");
			
			String [] outputArray = text.split("\n");
			
			
			int begin = 0; // this is for console - need to start parsing at prt,i output.
			
			// For the main output in breakpoint mode, parsing starts at the line that holds the
			// FURPUR reply to the first "@prt,i", and buildDate is taken from it. For example,
			// "@free\n@prt,i\nFURPUR..." has two lines before that reply, so begin is 2. Without a
			// FURPUR line, parsing starts at 0.
			if (fromConsole) {
				// strip everything before the @prt,i;
				String content = EMPTY_STR;
				if (text.contains(PRT_I)) {
					content = text.substring(text.indexOf(PRT_I) + PRT_I.length()).trim();
				}
								
				if (content == null || content.isEmpty()) {
					OS2200CorePlugin.logger.info("Didnt find @prt,i in console build log.");
				} else {
					String [] contentLines = content.split("\n");
					
					if (contentLines == null || contentLines.length <= 0) {
						OS2200CorePlugin.logger.info("Didnt find enough lines after @prt,i in console build log.");
					} else {
						if (contentLines[0].startsWith("FURPUR")) {
							capturePRTiTimestamp(contentLines[0]);
							String oInput = text.substring(0, text.indexOf(contentLines[0]));
							String [] oInputLines = oInput.split("\n");
							begin = oInputLines.length;
						} else {
							OS2200CorePlugin.logger.info("Didnt find FURPUR against @prt,i in console build log.");
						}
					}					
				}
			}
			
			// Rebuilt for every output, so ADMLP mappings from an earlier output do not apply.
			admlpMap = new Hashtable<String, String>();			
						
			nextECL = null;
			
			currentECL = null;		
			
			int i2 = begin;
							
			// Each pass reads one command, joining its continuation lines, and hands the listing
			// after it to one branch. That branch returns the index where the next command is
			// read.
			do
			{
				if (i2 >= outputArray.length)
					return retval;
				
				if (nextECL != null) {
					// A command saved by processACOB is not upper-cased and i2 does not advance
					// for it. The first overload of parseECL starts reading continuations at i2.
					currentECL = parseECL(nextECL, outputArray, i2);
					nextECL = null;
				}
				else
					currentECL = parseECL(outputArray, i2++).toUpperCase();
				
				currentECL = currentECL.trim();
				
				/*
				 * Need to get where we are currently reading buildstream so we know where we
				 * should be looking in source for errors. 
				 * Make sure to reset to zero for each buildstream.
				 */
				if (currentECL.trim().toLowerCase().startsWith("@add")) {
					// The source position is reset at every @add line, so each stream file is
					// searched from its start.
					buildStreamFile = currentECL.substring(currentECL.indexOf(" ")).trim();
					previousLineNo = 0;
					latestLineCount = 0;
					
				}
							
				
				// The names are tested in this order, so a command that matches one name never
				// reaches the branches after it.
				if (checkForProcess(currentECL, "ACOB"))
				{				
					acobFlag = true;
					
					i2 = processACOB(outputArray, i2, fromConsole);
					
					acobFlag = false;
				
				}
				else if (checkForProcess(currentECL, "ADMLP"))
				{					
					admlpFlag = true;
					
					parseADMLP(currentECL);
					
					i2 = process(outputArray, i2, "ADMLP");
					
					admlpFlag = false;
					
				}
				else if (checkForProcess(currentECL, "MAP"))
				{				
					i2 = process(outputArray, i2, "MAP");
				}
				else if (checkForProcess(currentECL, "LINK"))
				{				
					i2 = process(outputArray, i2, "LINK");
				}
				// any other processor: look for an LSS- listing
				else if (currentECL.startsWith("@") && i2 < outputArray.length)
				{
					// Any other command only produces markers when a line containing "LSS-"
					// appears before the next command line.
					int n = checkForLSS(outputArray, i2);
					
					if (n != -1)
					{				
						if (currentECL.trim().toUpperCase().startsWith("@UCOB"))
							ucobflag = true;
						
						i2 = processUCS(outputArray, n);
						
						ucobflag = false;						
					}
				}
				
				// A branch that returns index 0 stops parsing with false. Running past the end of
				// the output returns true on the next pass.
				if (i2 == 0)
				{
					break;
				}	
			}
			while (true);
			
			return false;
		
		}
		catch (Throwable t){
			// Any exception is logged at debug level only, and parsing reports false.
			OS2200CorePlugin.logger.debug("Error parsing for Errors", t);
		}
		
		return false;
		
	} 
	
	/**
	 * 
	 */
	private void compareWorkfiles() {
		// Compares the project's workFile with the file named in the command, ignoring case and
		// everything up to '#' in both. For example, "P#QUAL*WORK." and "@UCOB QUAL*WORK.ELT,X"
		// both reduce to "QUAL*WORK." and match.
		String workfileFromECL = getWorkfileFromECL(currentECL);
		// workFileName set in Project Props
		// workfileFromECl from parm shown in error msg.

		String wfName = workFileName;
		
		isDifferentFromWorkfile = false;
		
		// strip off anything before # (prjtv sw)
		if (wfName.contains("#")) {
			wfName = wfName.substring(wfName.indexOf("#") + 1);
		}
		if (workfileFromECL.contains("#")) {
			workfileFromECL = workfileFromECL.substring(workfileFromECL.indexOf("#") + 1);
		}
		
		// if they are not the same, clear the element name so it is taken from the ECL; an ECL
		// naming no source file (its source in the stream) keeps it
		if (!workfileFromECL.isEmpty() && !wfName.equalsIgnoreCase(workfileFromECL)) {
			OS2200CorePlugin.logger.info("workFileName: " + wfName + " differs from workfileFromECL: " + workfileFromECL);
			isDifferentFromWorkfile = true;
			currentEltName = EMPTY_STR;
		}
	}
	
	/**
	 * 
	 * @param currentECL
	 * @return
	 */
	private String getWorkfileFromECL(String currentECL) {
		
		if (currentECL == null) 
			return EMPTY_STR;
		
		OS2200CorePlugin.logger.debug(currentECL);
		
		String retVal = UNKNOWN;

		// "@UCOB QUAL*WORK.ELT,X" becomes "QUAL*WORK.ELT", and keeping the text up to and
		// including the first period gives "QUAL*WORK.". With no space, UNKNOWN is returned, which
		// differs from any workfile.
		int fstSpace = currentECL.indexOf(' ');
		if (fstSpace > 0) {
			
			String tmp = currentECL.substring(fstSpace + 1);
			
			int fstComma = tmp.indexOf(',');
			if (fstComma >= 0) {
				tmp = tmp.substring(0, fstComma);
			}
			
			int fstPeriod = tmp.indexOf('.');
			if (fstPeriod >= 0) {
				tmp = tmp.substring(0, fstPeriod + 1);
			}
			
			retVal = tmp.trim();
		}
		
		OS2200CorePlugin.logger.debug("returns "+ retVal);
		
		return retVal;
	}	
	
	/**
	 * 
	 * @param processName
	 * @return
	 */
	boolean checkForProcess(String currentECL, String processName)
	{		
		boolean retval = false;				
		
		OS2200CorePlugin.logger.debug("process: "+processName);
		OS2200CorePlugin.logger.debug("currentECL: "+currentECL);
		
		String test1 = currentECL.toUpperCase();
		
		// Matches "@NAME" as a prefix, or a qualified "@X.NAME" form where nothing between '@' and
		// ".NAME" has a space. "@ABC.ACOB,X" gives "@ABC" and matches. "@ADD A.ACOB" gives "@ADD
		// A", which has a space and does not match.
		if (test1.startsWith("@"+ processName))
		{
			retval = true;
		}
		else if (test1.startsWith("@") )
		{
			int ecl_end = test1.indexOf("."+ processName);
			
			if (ecl_end > 0)
			{		
				test1=currentECL.substring(currentECL.indexOf("@"),ecl_end);
				
				int test = test1.indexOf(" ");
				
				if (test < 0)
					retval = true;
			}			
		}		
		
		return retval;
	}	
	
	/**
	 * 
	 * @param elt
	 */
	void parseCurrentECL(String elt)
	{
		// Sets inp and onp from the first two arguments, for example "@ACOB Q*F.IN,Q*F.OUT" gives
		// inp "IN" and onp "OUT". If the first argument has no period before the comma, it is used
		// whole, so "@ACOB ELT,Q*F.OUT" gives "ELT".
		fstSpace = elt.indexOf(" ");
		if (fstSpace > 0){
			fstComma = elt.indexOf(",", fstSpace);
			fstPeriod = elt.indexOf(".", fstSpace);
			
			//make sure to check if there exists a period to facilitate checking for file with buildstream
			if (fstComma > 0){
				if ((fstPeriod > 0) && (fstPeriod < fstComma) ) 
					inp = elt.substring(fstPeriod+1, fstComma); 			
				else
					inp = elt.substring(fstSpace, fstComma);
				
				inp = inp.trim();
				
				
				// A named input clears the build-stream state. An empty input keeps the earlier
				// state unless the branch below applies.
				if (inp.length() != 0)
					fileInBuildStream = false;
				
				/*
				 * This needs to be done to check where the file is (in buildstream). 
				 * Ignore sw prjtv. 
				 */
				if (inp.length() == 0 && (acobFlag || admlpFlag) && buildStreamFile != null) {
					// With no input named in an ACOB or ADMLP step, the source is the @add file.
					// inp is the text after its first '.', and onp is the text after the last
					// comma, taken from its first '.' on.
					fileInBuildStream = true;
					inp = buildStreamFile.substring(buildStreamFile.indexOf(".") + 1);
					onp = elt.substring(elt.lastIndexOf(",") + 1).trim();
					onp = onp.substring(onp.indexOf(".") + 1);
					return;					
				}								
				
				String tmp = elt.substring(fstComma+1);
				
				if (tmp.contains(",")) {
					tmp = tmp.substring(0,tmp.indexOf(",")).trim();
				}
				
				/*
				 * Ignore project version because we do not know the project name.
				 * Obviously 'name' cannot be a number sign
				 */
				if (tmp.contains(".")) {
					onp = tmp.substring(tmp.indexOf(".") + 1).trim();
				} else {
					onp = tmp.trim();
				}
			} else if (fstPeriod > 0) {
				// when ?ACOB,SWITCHES'OPT(NODYNALL).DMSWITCH' is found set input file with everything after final period
				inp = elt.substring(fstPeriod +1).trim();
				// With no comma, input and output are the same element.
				onp = inp;				
			}
		}		
	}
	
	/**
	 * 
	 * @param elt
	 */
	void parseADMLP(String elt)
	{		
		parseCurrentECL(elt);
		// For example, "@ADMLP Q*F.SRC,Q*F.GEN" stores GEN mapped to SRC, so an ACOB step whose
		// input is GEN reports against SRC.
		admlpMap.put(onp.toUpperCase(), inp.toUpperCase());
	}
	
	/**
	 * 
	 * @param out
	 * @param outStart
	 * @return int
	 */
	int checkForLSS(String [] out, int outStart)
	{
		int i;
		
		// Returns the first index from outStart whose line contains "LSS-" after position 0. It
		// returns -1 when the end is reached, or when a line starting with "@" or ">@" comes
		// first.
		for (i = outStart; i < out.length; i++)
		{
			String s = out[i];
			
			if (s.indexOf("LSS-") > 0)
				return i;
			else if (s.startsWith("@") || s.startsWith(">@"))
				break;
		}
		
		return -1;
	}

	/**
	 * 
	 * @param output
	 * @param j
	 * @return int
	 */
	private int processUCS(String [] output, int j)
	{
		currentEltName = parseElt(currentECL);	
		
		if (currentEltName.trim().length() != 0 )
			fileInBuildStream = false;
		
		if(ucobflag && currentEltName.trim().length() == 0 && !buildStreamFile.isEmpty()) {			
			fileInBuildStream = true;
			currentEltName = buildStreamFile.substring(buildStreamFile.indexOf(".") + 1);
			currentFile = findFile(currentEltName);
			if (currentFile != null) {
				this.fileContent = OS2200FileInterface.getFileAsString(currentFile.getLocation().toOSString());
				this.inRecUCOB = fileContent.split("\n");
			} else
				this.inRecUCOB = new String[0];
		}
				
				
		while (j < output.length)
		{
			// Stops at "END " or a command line and returns that index, so parseErrors reads the
			// same line as the next command.
			if (output[j].startsWith("END ") || output[j].startsWith("@"))
				break;
			
			// Prefix to severity: *ERROR, *INT, "** O" and a bare "FILE ERROR" give errors,
			// *WARNING gives warnings, and *REMARK, *INFO and "++OC" give info markers.
			if (output[j].startsWith("*ERROR"))
			{			
				processUCSMarker(IMarker.SEVERITY_ERROR, output, j);
			}
			else if (output[j].startsWith("*WARNING"))
			{	
				processUCSMarker(IMarker.SEVERITY_WARNING, output, j);
			}
			else if (output[j].startsWith("*REMARK"))
			{
				processUCSMarker(IMarker.SEVERITY_INFO, output, j);
			}
			else if (output[j].startsWith("*INFO"))
			{
				processUCSMarker(IMarker.SEVERITY_INFO, output, j);
			}
			else if (output[j].startsWith("*INT"))
			{				
				processUCSMarker(IMarker.SEVERITY_ERROR, output, j);
			}
			else if (output[j].startsWith("** O"))
			{				
				processUCSMarker(IMarker.SEVERITY_ERROR, output, j);
			}			
			else if (output[j].startsWith("++OC"))
			{
				processUCSMarker(IMarker.SEVERITY_INFO, output, j);
			}
			else if (output[j].trim().equals("FILE ERROR"))
			{
				processUCSMarker(IMarker.SEVERITY_ERROR, output, j);
			}
			
			j += 1;
		}
		
		return j;
	}
	
	/**
	 * 
	 * @param output
	 * @param j
	 * @param who
	 * @return int
	 */
	private int process(String [] output, int j, String who)
	{
		// Scans until "END <who>", or until a command line other than @EOF, @FIN or an "@." line.
		// Each line starting with ERROR becomes an error marker.
		while (j < output.length && !output[j].startsWith("END "+ who))
		{
			
			String test = output[j].trim();
			
			if (output[j].startsWith("@") && !test.equalsIgnoreCase("@EOF") && !test.equalsIgnoreCase("@FIN") && !test.startsWith("@."))
				break;
			else
			{
				if (output[j].startsWith("ERROR"))
				{
					// ADMLP keeps the flag its caller set; MAP and LINK errors have no source line.
					if (who.equalsIgnoreCase("MAP"))
						setMapFlag(true);
					else if (who.equalsIgnoreCase("LINK"))
						setLinkFlag(true);
					
					processUCSMarker(IMarker.SEVERITY_ERROR, output, j);
					setMapFlag(false);
					setLinkFlag(false);
				}		
			}

			j += 1;
		}
		
		return j;
		
	}
	
	/**
	 * 
	 * @param output
	 * @param i
	 * @return int
	 */
	private int processACOB(String [] output, int i, boolean fromConsole)
	{	
		// tempSrc holds the last source text captured from the listing. dml marks the last CALL as
		// DBMS or RDAMOVE. real_data and realToStore detect a second diagnostic on the same
		// listing line. procErrCt limits project errors to three.
		boolean dml = false;		
		String tempSrc = "";
		String hfs = EMPTY_STR;
		String prevHfs = EMPTY_STR;
		String lastECL = "";		
		
		int listingPart = 0;
		
		int part = 0;
		
		int real_data = 0;
		
		int realToStore = real_data;
		
		int procErrCt = 0;
		
		int tmp = 0;
		
		boolean consUsing = false; 
		
		while (i < output.length)
		{
			String srcLine = "";
			String srcLNo = "";
			String srcForm = "";
			String severe = "";
			String baseFileName = "";
					
			String s = output[i];
			
			if (s.startsWith("END ACOB"))
			{				
				++i;
				
				// A COMP line right after END ACOB is also consumed, so parsing resumes after it.
				if (output[i].startsWith("COMP"))
					++i;
				
				break;
			}			
			if (s.startsWith("COMPILE TIME"))
			{
				++i;
				break;
			}					
			
			// A command seen inside the listing is kept in nextECL for parseErrors, and scanning
			// of the listing still continues.
			if (s.startsWith("@") || s.indexOf(">@") >= 0)
				nextECL = s.substring(s.indexOf("@"));
			
			switch (listingPart)
			{
				// listingPart == 0 means we are still in the ACOB part.
				case 0:
				{
					if (procErrCt < 3 && (s.contains("ILLEGAL") || s.contains("ERROR") || s.startsWith("SI  ")))
					{						
						++procErrCt;
						processACOBMarker(IMarker.SEVERITY_ERROR,
								" Project error "+output[i] + " from ECL: "+currentECL,1);
					}
					else if (s.startsWith("ACOB "))
					{
						listingPart = 1;
					}		
					else if (s.contains("ASCII COBOL OBJECT LISTING"))
					{
						// There is no case for part 2, so the object listing is skipped up to END
						// ACOB or COMPILE TIME.
						listingPart = 2;
					}
					
					break;
				}
				// listingPart == 1 means we have parsed "ACOB "..
				// Now need to find the errors...
				case 1:
				{
					srcLine = s.trim();
					
					if (srcLine.length() > 0 )
					{
						String tmpLNo = srcLine.substring(0,1);
						
						boolean tdbl = (DIGITS.indexOf(tmpLNo.charAt(0)) >= 0);
					
						// A line of two numbers starting with non-zero digits is realigned so the
						// second number ends at column 8. For example, "12 345 MOVE A" becomes six
						// spaces then "345 MOVE A".
						if (tdbl && srcLine.contains(" "))
						{							
							String afterLNo = srcLine.substring(srcLine.indexOf(" "));
							
							afterLNo = afterLNo.trim(); 
							
							tdbl = (DIGITS.indexOf(afterLNo.charAt(0)) >= 0);
							
							
							if (tdbl)
							{
								
								// devine the format of following lines
								int loc = 0; 
								if (afterLNo.contains(" "))
									loc = afterLNo.substring(0, afterLNo.indexOf(" ")).length();
								else
									loc = afterLNo.length();
								
								if (loc <= SPACES.length())
								{
									s = SPACES.substring(loc) + afterLNo;
								}
							}
						}
					}
					
					
					// A diagnostic has "**" at columns 1 and 2 and is longer than 45 characters.
					// Columns 3 to 7 hold the listing line, column 20 the severity letter, columns
					// 27 to 37 the bracketed text, and columns 45 onward the file part.
					if (s.length() > 45 && s.substring(1, 3).equalsIgnoreCase("**"))
					{
						tmp = 0;
						srcLNo = s.substring(3, 8).trim();
						srcForm = s.substring(20, 21);
						severe = s.substring(27, 38).trim();
						baseFileName = s.substring(45, s.length()).trim();							
						
						// The source is searched only when a source line has already been captured
						// from the listing.
						if (tempSrc.length() > 0)
						{
							// The command is parsed again only when it changes. An ADMLP output
							// element is mapped back to its input.
							if (lastECL.equals("") || !lastECL.equals(currentECL))
							{
								parseCurrentECL(currentECL);
								
								String src = admlpMap.get(inp);
								
								lastECL = currentECL;
								
								if (src != null && src != EMPTY_STR)
									inEltName = src;
								else
									inEltName = inp;												
								// the element's file name has '.' for the version separator '/', as in parseElt
								inEltName = inEltName.replace('/', '.');
								currentEltName = inEltName;
							}
							
							String hostPrefix; 							

							// build the CIFS path from the workfile qualifier and name
							int index = workFileName.indexOf("*");
							// For example, workFile "QUAL*WORK." gives hostPrefix "QUAL" and
							// suffix "WORK", since the last character is dropped. The path is then
							// \\host\share\QUAL\WORK\ELT, or \\host\share\ELT when the share state
							// is "nShare".
							if (index > 0) {
								hostPrefix = workFileName.substring(0,index);
								String suffix = workFileName.substring(index + 1, workFileName.length() - 1);
								String shareName = OS2200ProjectUpdate.getShareName(ip);								
								
								if (OS2200ProjectUpdate.getShareState(ip).toString().equalsIgnoreCase("nShare")){
									hfs = "\\\\"+hostId +"\\"+ shareName + "\\" + inEltName;
								} else {
									hfs = "\\\\"+hostId +"\\"+ shareName + "\\" + hostPrefix + "\\"   + suffix + "\\" + inEltName;
								}								
								
							}
							
							// The source is read again only when nothing has been loaded or the
							// path changed. A workspace copy found by findFile takes precedence
							// over the share path.
							if (inLines == null || 
								inLines == EMPTY_STR || 
								!hfs.equals(prevHfs))
							{
								// find raw elt file holdiner
								currentFile = findFile(currentEltName);
								if (currentFile == null) {									
									inLines = OS2200FileInterface.getFileAsString(hfs);
								} else {							
									inLines = OS2200FileInterface.getFileAsString(currentFile.getLocation().toOSString());
								}
								
								prevHfs = hfs;
								
								
								latestCount = 0;
								
								inRec = inLines.split("\n");
								
								OS2200CorePlugin.logger.debug("Read the input file");
								
								
								/*
								 * If we are reading from buildstream, start from the position
								 * reached in the buildstream so far.
								 */
								if (fileInBuildStream) 
								latestCount = latestLineCount;
							}
							
							
							// same source line as the previous diagnostic: search again from the previous match
							if (real_data == realToStore)
							{
								--latestCount;
							}
							else
							{
								realToStore = real_data;	
							}
							
							// search the source for the line the diagnostic refers to
							for (int ii = latestCount; ii < inRec.length; ii++)
							{
								if (tempSrc.equalsIgnoreCase(inRec[ii].trim()))
										{
									tmp = ii+1;
									latestCount = ii+1;
									break;
								}
								else if (dml)											
								{
									if (tempSrc.startsWith("*") && tempSrc.substring(1).trim().equalsIgnoreCase(inRec[ii].trim()))
									{
										tmp = ii+1;
										latestCount = ii+1;
										break;
									}
									else if (tempSrc.length() >= 9 && tempSrc.charAt(6) == '*')
									{
										String ts = tempSrc.substring(0, 6) + " " + tempSrc.substring(7);
										
										if (ts.equalsIgnoreCase(inRec[ii].trim()))
										{
											tmp = ii+1;
											latestCount = ii+1;
											break;
										}
									}												
								}
							}	
						
						}
						
						// With no match, the last five characters of the file part are parsed as
						// the line. Text that is not a number gives 0, which processACOBMarker
						// turns into 1.
						if (tmp == 0)
						{
							int lno = baseFileName.length();
							String eess = baseFileName.substring(lno - 5, lno).trim();
							
							if (eess.length() > 0)
							{
								try
								{
									tmp = Integer.parseInt(eess.trim());
								}
								catch (Exception e)
								{
									tmp = 0;
								}
							}
						}
						
						if (tempSrc.length() > 0)
						{
							// report the ACOB diagnostic
							String rserr = decodeACOBSeverity(srcForm);
							
							String err = rserr + "  " +  srcLNo + "  " + baseFileName + "  " + tmp + "[" + severe + "]";
							
							int sv = IMarker.SEVERITY_ERROR;		
							
							if (rserr.equals(WARNING))
								sv = IMarker.SEVERITY_WARNING;
							else if (rserr.equals(REMARK))
								sv = IMarker.SEVERITY_INFO;
							
							processACOBMarker(sv, err, tmp);
							// Leaves the switch once the marker is reported, so this line is not
							// also checked as source text below.
							break;
						}
					}
					
					
					// choose branch if line begins with 3 spaces
					if (s.startsWith("   ", 0) && s.startsWith("   ", 10) && !s.startsWith("    ", 6))
					{
						if (part <= 0)
							part = setNumBounds(s);
						
						if (part > 0){
							try
							{
								String ds = "";
								
								if (part < 23)
									ds = s.substring(part, s.length()).trim();
								else
									ds = s.substring(23, s.length()).trim();
								
								
								// Columns 6 to 8 hold the listing line number. If it is not
								// numeric, the whole line is skipped by the catch below.
								String lineNo = s.substring(6, 9).trim();
		
								real_data = Integer.parseInt(lineNo);
								
								boolean callDml = false;
								
								// A CALL 'DBMS' or 'RDAMOVE' is not captured and sets dml. A DML
								// CALL ending in " USING" also causes the next line to be skipped,
								// while any other CALL ending in " USING" is just not captured.
								if (ds.startsWith("CALL "))
								{
									callDml = (ds.contains("'DBMS'") || ds.contains("'RDAMOVE'"));
									
									dml = callDml;
									
									consUsing = ds.endsWith(" USING");
								}
		
								if (!callDml)
								{
									if (!consUsing)										
										tempSrc = ds.trim();
									else
										consUsing = false;
								}
							}
							catch (NumberFormatException e)
							{
							}
						}
					}
					if (s.contains("ASCII COBOL OBJECT LISTING"))
						listingPart = 2;
					
					
					break;
				}
			}
			
			++i;
		}
		
		// Saves the position reached so the next ACOB step on the same stream file continues after
		// it.
		if (fileInBuildStream)
			latestLineCount = this.latestCount;
		
		return i;
	}
	
	/**
	 * 
	 * @param src
	 * @return int
	 */
	int setNumBounds(String src)
	{
		// Returns the end column of the number that comes before the source text, or 0. "  1 020
		// X" has tokens ending at 3 and 7. 7-3=4, which is not over 7, so "020" is parsed and 7 is
		// returned. For "5 ABCDEFGH" the gap is 9, so "5" is parsed and 1 is returned.
		int x = 0;		
		int part1a = x;
		int part1b = x;
		int part2a = x;
		int part2b = x;
		String hi;
		int r = 0;
		
		for (; x < src.length() && (src.charAt(x)) == ' '; x++);
		if (x < src.length())
		{
			part1a = x;
			for (; x < src.length() && (src.charAt(x)) != ' '; x++);
			if (x < src.length())
			{
				part1b = x;
				for (; x < src.length() && (src.charAt(x)) == ' '; x++);
				
				if (x < src.length())
				{
					part2a = x;
					for (; x < src.length() && (src.charAt(x)) != ' '; x++);
					
					part2b = x;
					
					if ((part2b - part1b) > 7)
					{
						hi = src.substring(part1a, part1b);
						
						try
						{
							r = Integer.parseInt(hi);
							
							return part1b;
						}
						catch (NumberFormatException e)
						{
							return 0; // number bounds not found
						}
						
					}
					else
					{
						hi = src.substring(part2a, part2b);
						
						try
						{
							r = Integer.parseInt(hi);
							
							return part2b;
						}
						catch (NumberFormatException e)
						{
							return 0; // number bounds not found
						}
						
					}
				}
			}
		}
		
		return 0;
	}

	/**
	 * 
	 * @param acobSevCode
	 * @return String
	 */
	private String decodeACOBSeverity(String acobSevCode)
	{
		// Letters R, W, M, S and F are decoded ignoring case. Any other letter is logged and
		// returns "[x]Unknown", which processACOB reports as an error.
		if (acobSevCode.equalsIgnoreCase("R"))
		{
			return REMARK;
		}
		else if (acobSevCode.equalsIgnoreCase("W"))
		{
			return WARNING;
		}
		else if (acobSevCode.equalsIgnoreCase("M"))
		{
			return MINOR;
		}
		else if (acobSevCode.equalsIgnoreCase("S"))
		{
			return SEVERE;
		}
		else if (acobSevCode.equalsIgnoreCase("F"))
		{
			return FATAL;
		}
		
		OS2200CorePlugin.logger.error("[" + acobSevCode + "]Unknown error flag from ACOB.");
		
		return "[" + acobSevCode + "]Unknown";
	}
	
	/**
	 * 
	 * @param data
	 */
	private void capturePRTiTimestamp(String data)
	{
		// Parsing starts at the first " 20" in the line with the pattern shown. If that text is
		// missing, buildDate is left unchanged. A failed parse makes SimpleDateFormat return null,
		// which sets buildDate to null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM d E HHmm:ss");
		
		int index = data.indexOf(" 20");
		
		if (index >= 0)
		{	
			buildDate = sdf.parse(data, new ParsePosition(index));			
		}		
	}
	
	
	public void callcapturePRTiTimestamp(String lims) {
		capturePRTiTimestamp(lims);
	}
	
	/**
	 * 
	 * @param data
	 * @return Date
	 */
	private Date getPRTfTimestamp(String data)
	{
		// Parses the time after "LAST REF: " with the pattern shown. A failed parse returns null,
		// and build then treats the file as not new.
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/y' AT 'HH:mm:ss");
		
		int index = data.indexOf("LAST REF: ") + "LAST REF: ".length();
		
		if (index >= 0)
		{	
			return ( sdf.parse(data, new ParsePosition(index)) );			
		}
		
		return buildDate;
	}
	
	/**
	 * 
	 * @param sess
	 * @param workfile
	 * @return boolean
	 */
	public boolean waitForCifsFree(ISession sess, String workfile)
	{
		String command = "@asg,axz " + workfile + "\n";
		
		String output = EMPTY_STR;
		
		int res = 0;
		int incr;
		
		// Sends "@asg,axz <workfile>" up to 20 times, 500 ms apart, while the reply contains
		// "rejected" or "Error". Any other reply stops the loop, and the method returns true.
		for (incr = 0; incr < 20; incr++)
		{
			sess.SendCommand(command);
			
			output = sess.getOutput();
			
			if (output.indexOf("rejected") > -1 || output.indexOf("Error") > -1)
			{			
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException ie)
				{
					break;
				}
				res = incr;				
			}
			else
				break;				
		}
		
		// res holds the last retry index, which is 19 only after all twenty tries are exhausted;
		// the check compares against that last try.
		if (res == 19)
		{
			OS2200CorePlugin.logger.info("workfile " + workfile + " for project" + ip.getName() + " may not have been freed");
			return false;
		}			
		
		return true;
		
	}
	
	public Date callgetPRTfTimestamp(String lims) {
		return getPRTfTimestamp(lims);
	} 
	
	public Date getbuildDate() {
		return buildDate;
	}
	
	/**
	 * 
	 * @param elt
	 * @return String
	 */
	private String parseECL(String elt, String [] resp, int in)
	{
		int semi = 0;
		currentEltName = EMPTY_STR;
		String real = elt;		
		// in is stepped back once so the first continuation line read in the loop is resp[in]
		// itself.
		in--;
		
		boolean blankLine = false;
		
		
		OS2200CorePlugin.logger.debug(real);
		
		// While the text holds ';' or the last line appended was blank, each ';' becomes a space,
		// text from " . " on is dropped, and the next output line is appended. For example, "@ACOB
		// A;" followed by "B,C" becomes "@ACOB A B,C".
		while ((real.indexOf(';') >= 0) || blankLine)
		{
			real = real.replaceAll(";", " ");
			int con = real.indexOf(" . ");
			if (con >= 0)
				real = real.substring(0, con);
			
			++in;
			
			if (resp[in].trim().length() == 0)						
				blankLine = true;
			else
			{
				real += resp[in];
				blankLine = false;
			}		
		}
			
		real.replaceAll(";", " ");
		
		int con = real.indexOf(" . ");
		
		if (con >= 0)		
			real = real.substring(0, con);
		
		// Text up to the first ':' is dropped and '@' is restored, so "@L:ACOB A" becomes "@ACOB
		// A". Then ", " is collapsed to ",".
		int colon = real.indexOf(':');
		if (colon >= 0)		
			real = "@"+real.substring(colon + 1);		
		
		String retVal = real.replaceAll(", ", ",");
		
		OS2200CorePlugin.logger.debug("return "+retVal);
		
		return retVal;
	}		
	
	/**
	 * 
	 * @param resp
	 * @param in
	 * @return String
	 */
	private String parseECL(String [] resp, int in)
	{
		int semi = 0;
		// Every command read clears the element name, so markers from its listing resolve the
		// element again.
		currentEltName = EMPTY_STR;
		String real = resp[in];
				
		// Lines that are not commands are returned unchanged. For ">@" output, the '>' is stripped
		// before the continuation lines are joined.
		if (!real.startsWith("@") && real.indexOf(">@") < 0)
			return real;
		
		if (real.indexOf(">@") >= 0)
			real = real.substring(real.indexOf(">@")+1);
		
		
		boolean blankLine = false;		
		
		OS2200CorePlugin.logger.debug(real);
		
		while ((real.indexOf(';') >= 0) || blankLine)
		{
			real = real.replaceAll(";", " ");
			int con = real.indexOf(" . ");
			if (con >= 0)
				real = real.substring(0, con);
			
			++in;
			
			if (resp[in].trim().length() == 0)						
				blankLine = true;
			else
			{
				real += resp[in];
				blankLine = false;
			}		
		}
			
		real.replaceAll(";", " ");
		
		int con = real.indexOf(" . ");
		
		if (con >= 0)		
			real = real.substring(0, con);
		
		int colon = real.indexOf(':');
		if (colon >= 0)		
			real = "@"+real.substring(colon + 1);		
		
		String retVal = real.replaceAll(", ", ",");
		
		OS2200CorePlugin.logger.debug("return "+retVal);
		
		return retVal;
	}	
	
	/**
	 * 
	 * @param severity
	 * @param lines
	 * @param j
	 */
	private void processUCSMarker(int severity, String [] lines, int j)
	{
		OS2200CorePlugin.logger.debug(EMPTY_STR);
		
		if (j < lines.length)
			OS2200CorePlugin.logger.debug("process marker "+lines[j]);
		
		String filename = EMPTY_STR;
		
		OS2200CorePlugin.logger.debug("process marker current elt"+currentEltName);
		
		if (currentFile != null)
		{
			filename = currentFile.getName();
			OS2200CorePlugin.logger.debug("process marker currentEltName "+filename);
		}
		
		// With no element set, the element comes from the command, or from the @add argument when
		// the source is in the build stream.
		if (currentEltName.trim().isEmpty())
		{
			currentEltName = parseElt(currentECL);
		
			if (fileInBuildStream) {
				currentEltName = buildStreamFile.substring(buildStreamFile.indexOf(".") + 1);
			}		
			
			OS2200CorePlugin.logger.debug("process marker current elt"+currentEltName);
		}
		
		compareWorkfiles();

		// The file is looked up again for every marker, so it follows the current element.
		currentFile = findFile(currentEltName);
		
		
		if (currentFile != null)
		{
			filename = currentFile.getName();
			OS2200CorePlugin.logger.debug("process marker currentEltName "+filename);
		}
		
		String msg = getMessage(lines, j);
		
		// "(LINK" and "(Map" messages lose every '(' and have ")*" replaced by ':'.
		if (msg.startsWith("(LINK"))
			msg = msg.replace("(", EMPTY_STR).replace(")*", ":");
		else if (msg.startsWith("(Map"))
			msg = msg.replace("(", EMPTY_STR).replace(")*", ":");
		
		j += 1;
		
		// Except for ADMLP, indented lines are skipped up to and past a line that is just "v" once
		// spaces are removed. The line number is read from there.
		if (!admlpFlag)
		{			
			for (; lines[j].startsWith(" "); j++)			
			{				
				if (lines[j].replaceAll(" ", "").equals("v"))
				{
					j += 1;
					break;
				}
			}
		}
		
		int line = findLineNum(lines, j);
		
		if (line == 0)
			line = 1;
		
		if (isMapFlag())
			line = 0;
		
		if (isLinkFlag())
			line = 0;
		
		
		if (isAdmlpFlag())
		{
			int index = msg.indexOf("-");
			
			String errorInfo = msg.substring(index + 2).trim();
			
			char [] chars = errorInfo.toCharArray();

			// For ADMLP, the line is the text between column 2 and the first '-'. For example, "E
			// 17 - bad" gives 17.
			line = Integer.parseInt((msg.substring(2, index).trim()));
			
			
			if (fileInBuildStream) {				
				int index1 = workFileName.indexOf("*");				
				String mesg1 = "";
				int ct1 = 2;
				while (mesg1.trim().length() <= 0) { // skipping blank lines...
					mesg1 = lines[j - ct1];
					++ct1;
				}				
				int newLine = 0;
				if (index1 > 0) {
					String hostPrefix1 = workFileName.substring(0,index1);
					String suff = workFileName.substring(index1 + 1, workFileName.length() - 1);
					String shareName = OS2200ProjectUpdate.getShareName(ip);					
					if (OS2200ProjectUpdate.getShareState(ip).toString().equalsIgnoreCase("nShare")){
						inFilePath = "\\\\"+hostId +"\\"+ shareName + "\\" + inp;
					} else {
						inFilePath = "\\\\"+hostId +"\\"+ shareName + "\\" + hostPrefix1 + "\\" + suff + "\\"  + inp;
					}								
					
				}				
				// The source is read again only when its path changes. The workspace copy is used
				// when it exists, otherwise the UNC path.
				if (inLines == null || 
						inLines == EMPTY_STR || 
						!inFilePath.equals(prevFilePath))
					{
						currentFile = findFile(currentEltName);
						
						if (currentFile != null) {														
							inLines = OS2200FileInterface.getFileAsString(currentFile.getLocation().toOSString());
						} else {						
							inLines = OS2200FileInterface.getFileAsString(inFilePath);
						}
						this.prevFilePath = inFilePath;
						this.latestCount = 0;
						this.inRec = inLines.split("\n");
						OS2200CorePlugin.logger.debug("Read the input file");					
					}
					// search the source for the reported line
					for (int ii = latestCount; ii < inRec.length; ii++)
					{
						String test = inRec[ii].trim();
						
						if (mesg1.substring(13).trim().equals(test))
						{
							newLine = ii+1;
							latestCount = ii+1;
							break;
						}
					}
					line = newLine;					
			}
			
		} 
					
		createMarkers(severity, msg, line);
	}
	
	/**
	 * 
	 * @param severity
	 * @param msg
	 * @param line
	 */
	private void createMarkers(int severity, String msg,	int line) 
	{
		try
		{
			Map map = new HashMap();
			map.put(IMarker.SEVERITY, new Integer(severity));

			MarkerUtilities.setLineNumber(map, line);			
			
			// If we have multiple workfiles, overide with EltName from elc parm								
			if (currentFile == null) {
				if (isDifferentFromWorkfile) {
					currentEltName = parseElt(currentECL);
				}
				msg = this.currentEltName + "  " + msg;
			} 
			if (currentFile == null && isMapFlag()) {
				msg = "MAP Error" + msg;
			}

			MarkerUtilities.setMessage(map, msg);

			try {
				IResource r = currentFile != null ? currentFile : ip;

				MarkerUtilities.createMarker(r, map, IMarker.PROBLEM);
			} catch (Exception ex) {
				OS2200CorePlugin.logger.warn(ex);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param lines
	 * @param j
	 * @return String
	 */
	private String getMessage(String [] lines, int j)
	{
		// A "FILE ERROR" line is returned whole. Otherwise the text after the first '(' or space
		// is used, and the first ')' becomes " -". For example, "*ERROR (12) bad" followed by "
		// more" gives "12 - bad more".
		if (lines[j].trim().equals("FILE ERROR"))
			return lines[j];
		
		int index = 0;
		
		if (lines[j].contains("("))
			index = lines[j].indexOf("(");
		else
			index = lines[j].indexOf(' ');
		
		String message = lines[j].substring(index + 1).trim();
		
		if (message.contains(")"))
			message = message.replaceFirst("\\)" , " -");
		
		j += 1;
		
		if (!admlpFlag)
		{		
			// ADMLP messages are one line. For other processors, indented lines are appended until
			// a line that is just "v".
			while (lines[j].startsWith(" ") && !lines[j].trim().equals("v"))
			{							
				message += " " + lines[j].trim();
				j += 1;
			}
		
		}		
		
		return message;
	}

	/**
	 * 
	 * @param lines
	 * @param j
	 * @return int
	 */
	private int findLineNum(String [] lines, int j)
	{
		int line = 0;
		
		// Returns the number at the start of the first line, from j on, that begins with a digit.
		// A parse failure, or a failed UCOB remap, gives 0, and the search moves on to later
		// lines.
		for (int k = j; k < lines.length; k++)
		{
			int numdigits = 0;
			
			try
			{
				for (; Character.isDigit(lines[k].charAt(numdigits)); numdigits++);
			}
			catch (Exception e)
			{
				numdigits = 0;
			}
			
			if (numdigits > 0)
			{
				try
				{
					line = Integer.parseInt((lines[k]).substring(0, numdigits));
					
					String srcLine = EMPTY_STR;
					
					/*
					 * If we are using a buildstream reading the file, a number of lines are added
					 * to the build stream for each @comdk. The line number parsed from the source
					 * file will be correct, but does not take into account the number of lines added 
					 * to the addstream as we were creating the file. We have to load the source so 
					 * we can compare it to any new comdkk that has been added to the file, and get 
					 * the new correct line number.
					 */
					if (ucobflag) {
						// A UCOB source in the build stream: the text after the number is searched
						// for in inRecUCOB from latestLineCount, and the index found replaces the
						// host number. Two diagnostics with the same host number start their
						// searches one apart, so both can match the same source line.
						if (fileInBuildStream) {							
							srcLine = (lines[k]).substring(numdigits).trim();
							
							/*
							 *  if we are reading from buildstream, we need to compare buildstream type results,
							 * otherwise we compare everything up to the length of the file
							 */
							 OS2200CorePlugin.logger.debug("Read the input file");
							
							int sline = 0;
							
							if (previousLineNo == line)
								latestLineCount--;							
							for (int ii = latestLineCount; ii < inRecUCOB.length; ii++)
							{
								String test = inRecUCOB[ii].trim();
								
								if (srcLine.equals(test))
								{
									sline = ii+1;
									latestLineCount = sline;
									break;
								}
							}
							previousLineNo = line;
							line = sline;
						}
					}
				}
				catch (Exception e)
				{
					line = 0;
				}
				
				if (line > 0)
				{
					return line;
				}
			}
		}
		
		return line;
	}	

	/**
	 * 
	 * @param ecl
	 * @return String
	 */
	private String parseElt(String ecl)
	{
		if (ecl == null) 
			return EMPTY_STR;
		
		OS2200CorePlugin.logger.debug(ecl);
		
		String retVal = UNKNOWN;

		// For example, "@UCOB QUAL*WORK.ELT/V,X" gives "ELT.V". No space gives UNKNOWN, and null
		// gives an empty string.
		int fstSpace = ecl.indexOf(' ');
		if (fstSpace > 0)
		{			
			
			String tmp = ecl.substring(fstSpace + 1);
						
			int fstComma = tmp.indexOf(',');
			
			if (fstComma >= 0)
				tmp = tmp.substring(0, fstComma);
			
			int fstPeriod = tmp.indexOf('.');
			
			if (fstPeriod >= 0)
				tmp = tmp.substring(fstPeriod + 1);
			
			retVal = tmp.trim().replace('/', '.');			
		}
		
		OS2200CorePlugin.logger.debug("returns "+retVal);
		
		return retVal;
	}	
	
	/**
	 * 
	 * @param name
	 * @return
	 */
	private IFile findFile(String name)
	{
		IFile retVal = null;
		
		IResource r = null;
		
		// For links whose elementName does not start with '\', the raw location of the linked
		// workspace file is compared instead. Links that are not files are skipped.
		for (int i =0; i < esoList.size(); i++ )
		{			
			ElementSelectionObject tesoelt = (ElementSelectionObject) esoList.get(i);
			
			String esoelt = tesoelt.elementName;
			
			OS2200CorePlugin.logger.debug("find file esoelt element " + esoelt );
			
			if (!esoelt.startsWith("\\")) {
				r = ip.findMember(tesoelt.linkName);
				if (r == null || !(r instanceof IFile))
				{
					OS2200CorePlugin.logger.debug("reso not right");
				}
			
				if (r != null && r instanceof IFile) {
					esoelt = OS2200ProjectUpdate.getRawLoc((IFile)r);
				} else {
					continue;
				}
			}
				
			
			IPath p = new Path(esoelt);
			String esoRes = p.lastSegment();			
			
			OS2200CorePlugin.logger.debug("find file esoRes "+esoRes);
			
			// The last path segment is compared with name, ignoring case. Every link is checked,
			// so the last matching link wins.
			if (esoRes.equalsIgnoreCase(name))
			{
				r = ip.findMember(tesoelt.linkName);
				
				if (r != null && r instanceof IFile)
				{
					retVal = (IFile) r;
				}
			}
		}
		
		return retVal;
	}	
	
	/**
	 * 
	 * @param severity
	 * @param msg
	 * @param line
	 */
	private void processACOBMarker(int severity, String msg,
			int line)
	{		
		if (currentEltName == EMPTY_STR)
		{
			// The element is derived only when none is set. In an ACOB step that names no input,
			// it falls back to the @add element.
			currentEltName = parseElt(currentECL);		
			
			if (acobFlag && currentEltName.trim().length() == 0 && !buildStreamFile.isEmpty()) {				
				currentEltName = buildStreamFile.substring(buildStreamFile.indexOf(".") + 1);
			}
			
		}
		
		compareWorkfiles();
			
		currentFile = findFile(currentEltName);
		
		if (currentFile == null)
			currentFile = getADMLPOp(currentEltName);
		
		if (line == 0)
			line = 1;

		
		createMarkers(severity, msg, line);
	}
	
	/**
	 * 
	 * @param elt
	 * @return
	 */
	IFile getADMLPOp(String elt)
	{
		IFile retVal = null;
		
		// Element names use '.' where the map keys use '/', so "GEN.V" is looked up as "GEN/V".
		String elt2 = elt.replace(".", "/").toUpperCase();
		
		String opName = admlpMap.get(elt2);
		
		if (opName != null && opName != EMPTY_STR)
			retVal = findFile(opName);
		
		return retVal;
	}	
	
	/**
	 * 
	 * @return
	 */
	public boolean isAdmlpFlag()
	{
		return admlpFlag;
	}
	
	/**
	 * 
	 * @param admlpFlag
	 */
	public void setAdmlpFlag(boolean admlpFlag)
	{
		this.admlpFlag = admlpFlag;
	}
	
	/**
	 * 
	 * @return
	 */
	public boolean isMapFlag()
	{
		return mapFlag;
	}
	
	/**
	 * 
	 * @param mapFlag
	 */
	public void setMapFlag(boolean mapFlag)
	{
		this.mapFlag = mapFlag;
	}
	
	/**
	 * 
	 * @return
	 */
	public boolean isLinkFlag()
	{
		return linkFlag;
	}
	
	/**
	 * 
	 * @param linkFlag
	 */
	public void setLinkFlag(boolean linkFlag)
	{
		// Writes the static field, so the new value is seen by every builder instance.
		OS2200Builder.linkFlag = linkFlag;
	}
	
	/**
	 * 
	 * @param flexBuildstream
	 */
	public void setFlexBldStream(String flexBuildstream) {
		// Called from the dialog runnable in build when the user accepts the Flexible Buildstream
		// dialog.
		this.flexBldStream = flexBuildstream;
	}
	
	/**
	 * Interrupts the session when the progress monitor gets cancelled.
	 */
	private class monitorMonitor implements Runnable {
		
		IProgressMonitor progress;
		ISession session;
		boolean goaway = false;
		
		public monitorMonitor (IProgressMonitor progress, ISession session) {
			this.progress = progress;
			this.session = session;
		}		
				
		public void stopme() {
			goaway = true;
		}
		
		public void run() {
			// Polls every 100 ms until the monitor is cancelled or stopme is called.
			while (!progress.isCanceled() && !goaway) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					break;
				}
			}
			
			// The cancel is checked again after the loop, so a cancel that arrives together with
			// stopme still interrupts the host process.
			if (progress.isCanceled() ) {
				session.InterruptProcess();
			}
		} 
	} 
}
