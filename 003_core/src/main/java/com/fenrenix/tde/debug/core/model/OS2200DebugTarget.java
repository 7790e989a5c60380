/*
 * Implements an Eclipse debug target for a program running on an OS 2200 host, driven by messages
 * that arrive through the DebugListen callback. The constructor reads the launch configuration,
 * builds the workfile-to-project table, opens the debug perspective and views, and starts the
 * ConnectionMonitor progress thread. Only then does it ask OS2200DebugConnect to start the session
 * with the configured port and ID. On the first tpINITIAL message the listener checks the PADS
 * library levels, loads the OM-to-source table, builds one thread per host task, registers
 * breakpoints, may plant a first-line breakpoint and sends the first run. Each later stop message
 * replaces stpPt, procList and dbWriter and rebuilds the threads before firing suspend events,
 * while resume and the step commands are sent through the writer of the first suspended thread.
 * Most failure paths end in precipitousTerminate, which drops the threads, unregisters the
 * breakpoint listener and ends the connection.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.core.ProjectProperties;
import com.fenrenix.tde.debug.core.DebugStop;
import com.fenrenix.tde.debug.core.OS2200DebugPlugin;
import com.fenrenix.tde.debug.core.comm.AllVariables;
import com.fenrenix.tde.debug.core.comm.DebugCallback;
import com.fenrenix.tde.debug.core.comm.DebugListener;
import com.fenrenix.tde.debug.core.comm.DebugSocketControl;
import com.fenrenix.tde.debug.core.comm.MemoryDumpModule;
import com.fenrenix.tde.debug.core.comm.MessageType;
import com.fenrenix.tde.debug.core.comm.OS2200DebugConnect;
import com.fenrenix.tde.debug.core.comm.OS2200RegisterSets;
import com.fenrenix.tde.debug.core.comm.ProcedureList;
import com.fenrenix.tde.debug.core.comm.ProgramContext;
import com.fenrenix.tde.debug.core.comm.ProgramInfo;
import com.fenrenix.tde.debug.core.comm.ProgramPoint;
import com.fenrenix.tde.debug.core.comm.StartLineInfo;
import com.fenrenix.tde.debug.core.comm.StopPoint;
import com.fenrenix.tde.debug.core.comm.TaskInfo;
import com.fenrenix.tde.debug.core.comm.WalkbackPoint;
import com.fenrenix.tde.debug.core.comm.WriterTo2200;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;

/**
 * This class implements the executing local PE to 2200 program
 */
public class OS2200DebugTarget extends OS2200DebugElement
								implements IDebugTarget, IMemoryBlockRetrievalExtension  {

	private ILaunch fLaunch;
	/**
	 * Main project of the launch; makeProjectTable also records the projects it references so that
	 * findIFileName can search them.
	 */
	private IProject proj2200;

	/**
	 * Kept as text from the launch configuration and parsed with Integer.parseInt at the end of
	 * the constructor, so a non-numeric value makes the constructor throw NumberFormatException.
	 */
	private String dbPort;
	/**
	 * Passed to startDebug and quoted back to the user when the host reports a different ID
	 * (tpWrongID).
	 */
	private String debugID;
	
	/**
	 * status variables
	 */
	private boolean fSuspended = true;
	/**
	 * True only while getVariableSet or getRegSets is waiting on the host; isSuspended reports
	 * false meanwhile, so canResume and the step commands refuse to act during a retrieval.
	 */
	private boolean fWorking = false;
	/**
	 * Starts true, is cleared by the first tpINITIAL message, and is set again by every
	 * termination path except tpTASKTERMINATE.
	 */
	private boolean fDisconnected = true;
	private Shell fShell = null;
	/**
	 * Null until initBreakpoints runs inside tpINITIAL; tpTASKTERMINATE and precipitousTerminate
	 * test for null because a session can end before that point.
	 */
	IBreakpointManager bkpMgr;
	
	/**
	 * Filled lazily from projectName by getName the first time it is asked for.
	 */
	private String fName;
	/**
	 * Null until tpINITIAL loads it from the host with getOMSDD; keys are source names and each
	 * value is a qualified name whose part after the first dot is the element.
	 */
	Hashtable<String, String> omToSource;
	/**
	 * Filled by makeSrcToOMMap and keyed by the lower-cased element name with '/' turned into '.',
	 * so a lookup key has to be normalised the same way.
	 */
	Hashtable<String, OS2200OmDescriptor> srcToOm;
	private String projectName;
	
	public void setProjectName(String str) {
		this.projectName = str;
	}
	
	public String getProjectName() {
		return   projectName;
	}
	/**
	 * Returns the text after the first dot, or the whole string when there is none; for
	 * "WORK.MAIN/SRC" the result is "MAIN/SRC". tpINITIAL uses it to strip the file part of the
	 * start element before setting the first-line breakpoint.
	 */
	String getEltVer(String elt) {
		int pY = elt.indexOf(".");
		if (pY < 0)
			return elt;
		return  elt.substring(pY+1);
	}
	
	public Hashtable<String, String> getOMSourceTable() {
		return omToSource;
	}
	/**
	 * Must run only after omToSource has been loaded, since it iterates that table; one descriptor
	 * is built per source name, all for the same project and OM element.
	 */
	private void makeSrcToOMMap(IProject proj, String om) {
		 for ( String srcName : omToSource.keySet()) {
			String domName = omToSource.get(srcName);
			OS2200OmDescriptor dSrs = new  OS2200OmDescriptor(proj, om, srcName);
			// the map is keyed by the element name of the source, without its file prefix
			String srcKey = domName.substring(domName.indexOf(".")+1).toLowerCase().replace('/', '.');
			// When two sources reduce to the same key the later put replaces the earlier
			// descriptor, and Hashtable iteration order decides which one wins.
			srcToOm.put(srcKey, dSrs);
		}
	}
	public Hashtable<String, OS2200OmDescriptor> gotSrcToOm() {
		return srcToOm;
	}
	
	/**
	 * @return Returns the inf.
	 */
	public ProgramInfo getProgramInfo() {
		// Null until tpINITIAL stores the ProgramInfo carried by the initial callback.
		return inf;
	}
	/**
	 * stop Point and Proc list
	 */
	StopPoint stpPt;
	ProgramInfo inf;
	ProgramContext proCon;
	/**
	 * Passed back into each getAllProcs call so that the host side can extend the previous list; a
	 * null result from processProcs ends the session.
	 */
	ProcedureList procList;
	
	/**
	 * Set true only after tpINITIAL has built the threads and registered breakpoints;
	 * getStackFrames returns nothing until then.
	 */
	private boolean fStarted = false;
	/**
	 * Comes either from a tpPADSLIB_LEVEL message or from debugConn during tpINITIAL; if both
	 * leave it null the session is ended.
	 */
	private String versionPads;
	private boolean fTerminated  = false;
	// debug listener
	private DebugListener dbListen;
	/**
	 * Replaced by the writer of the connection that reported each stop, so later requests go back
	 * over that connection.
	 */
	WriterTo2200 dbWriter = null;
	/**
	 * Never null after the constructor: it holds one placeholder, then the array built by
	 * createThreads, and finally an empty array after endThreads.
	 */
	private IThread[] fThreads;
	/**
	 * Makes the teardown in the three exit messages run once; later exit messages only print a
	 * line.
	 */
	private boolean fEnding = false;
	OS2200DebugConnect debugConn; 

	/**
	 * Frames from the most recent successful getStackFrames call.
	 */
	IStackFrame[] lastSF;
	
	private boolean fInterrupting = false;
	/**
	 * Text that the ConnectionMonitor shows as its progress subtask every 500 ms; written by
	 * setMonitorMessage and by tpMonitorMessage messages.
	 */
	private String startMonitorMessage;
	/**
	 * Subtask text for RetrieverMonitor dialogs; each new RetrieverMonitor resets it to its first
	 * task.
	 */
	private String retrieveMonitorMessage = "";
	private OS2200BreakpointListener bkpListener; 
	/**
	 * Built by makeProjectTable with the main project first, followed by referenced projects, each
	 * paired with its upper-cased workfile name.
	 */
	private Vector<workfileAndProject> wnP; 
	private DebugStop dbStop;
	private String pProcLvl;
	/**
	 * Starts at 11, so the first getNextTrapId call returns 12.
	 */
	private int lastTrapId;
	private ConnectionMonitor connMonitor;
	/**
	 * One ValueMemory per stack frame, found through ValueMemory.sameFrame by getValList.
	 */
	private ArrayList<ValueMemory> valLists;
	private boolean fInitialized;
	private SingleOpQueue theSingleOPQueue;
	
	/**
	 * The order matters: the project table and placeholder thread exist before any callback can
	 * arrive, and startDebug, which hands dbListen to the connection, is the last step.
	 */
	public OS2200DebugTarget(ILaunch fLaunch, IProject proj2200, ILaunchConfiguration configuration)
			throws CoreException {
		super(null);
		this.fLaunch = fLaunch;
		// This configured name is replaced further down by the project's own name.
		projectName = configuration.getAttribute("Project_Name", ""); //$NON-NLS-1$ //$NON-NLS-2$
		debugID = configuration.getAttribute("OS2200_DEBUG_ID", ""); //$NON-NLS-1$ //$NON-NLS-2$
		dbPort = configuration.getAttribute("OS2200_DEBUG_PORT_NUMBER", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// DebugStop.valueOf throws IllegalArgumentException if the stored name is not a DebugStop
		// constant; a missing attribute falls back to firstLineNoBkpt.
		dbStop = DebugStop.valueOf(configuration.getAttribute("DebugFirstStop", DebugStop.firstLineNoBkpt.toString())); //$NON-NLS-1$
		fStarted = false;
		fSuspended = false;
		fTerminated = false;
		fWorking = false;
		// Makes the inherited debug-element accessors resolve to this target.
		fTarget = this;
		fInitialized = false;
		valLists = new ArrayList<ValueMemory>();
		versionPads = null;
		this.proj2200 = proj2200;
		debugConn = new OS2200DebugConnect(proj2200);
		srcToOm = new Hashtable<String, OS2200OmDescriptor>();
		projectName = proj2200.getName();
		makeProjectTable();
		// Gives getThreads, hasThreads and findStoppedThread an array to work on before the host
		// has sent its task list.
		createInitThreads();
		showOtherViews();
		dbListen = new DebugListen();
		lastTrapId = 11;
		checkPerspective();
		pProcLvl = "";
		connMonitor = new ConnectionMonitor();
		theSingleOPQueue = new SingleOpQueue();
		// Started before startDebug so that the progress dialog is already up while the connection
		// is made; it stays up until something calls connMonitor.interrupt().
		connMonitor.start();
		debugConn.startDebug(Integer.parseInt(dbPort), debugID, dbListen);
	}
	
	/**
	 * Builds a new array with one OS2200Thread per TaskInfo, in list order, replacing the old
	 * threads; a null list leaves fThreads as it was. Tasks already waiting at a PADS command
	 * fetch their stack frames at creation.
	 */
	void createThreads(ArrayList<TaskInfo> tList) throws DebugException {
		// get all the tasks and create threads
		OS2200CorePlugin.logger.debug("creating Threads");
		if (tList !=null) {
			//create and start new threads
			fThreads = new IThread[tList.size()];
			Iterator<TaskInfo> iT = tList.iterator();
			int iTemp = 0;
			while (iT.hasNext()) {
				TaskInfo ddd = iT.next();
				OS2200Thread oThread = new OS2200Thread(this, ddd);
				if(ddd.getTaskState() == TaskInfo.TaskState.PadsCommand)
							oThread.getStackFrames();
				fThreads[iTemp++] = oThread;
			}
		}
	}
	/**
	 * Posted with asyncExec so that the listener and monitor threads calling it never block on the
	 * UI thread; an exception while opening the dialog, such as when there is no active window, is
	 * logged instead.
	 */
	void sendErrorMsg(String inMSg) {
		final String mssg = inMSg;
		Display.getDefault().asyncExec(
				new Runnable() {
					public void run() {
						try {
						
						MessageDialog.openError(OS2200FileInterface.UIActiveWindow().getShell(), Messages.getString("OS2200DebugTarget_41"),  //$NON-NLS-1$
								mssg);
						}
						catch (Exception ee) {
							OS2200CorePlugin.logger.info("error posting debug message", ee); //$NON-NLS-1$
						}
					}
			
				});
	}
	void createInitThreads() {
		// a single placeholder thread until the task list is known
			fThreads = new IThread[1];
			fThreads[0] = new OS2200Thread(this);
	}
	public void setInterrupting() {
		fInterrupting = true;
	}
	public boolean isInterrupting() {
		return fInterrupting;
	}
	public void resetInterrupting() {
		fInterrupting = false;
	}
	/**
	 * Same writer choice as getAvailableWriter.
	 */
	public WriterTo2200 getWriter() {
		return getAvailableWriter();
	}
	/**
	 * An empty array makes hasThreads false, turns the suspended and resumed loops into no-ops,
	 * and makes getAvailableWriter fall back to the connection's default writer.
	 */
	void endThreads() {
		// stop all threads
		fThreads = new IThread[0];
	}
	
	/**
	 * Removes the first parenthesised part; for "WORK(3).ELT" the result is "WORK.ELT". A '(' at
	 * index 0 or one with no ')' after it leaves the string unchanged.
	 */
	public String removeCycle(String wFfile) {
		int i = wFfile.indexOf("(");  //$NON-NLS-1$
		if (i > 0) {
			int j = wFfile.indexOf(")", i);  //$NON-NLS-1$
			if (j> 0)
				return wFfile.substring(0, i) + wFfile.substring(j+1);
		}
		return wFfile;
		
	}
	
	/**
	 * An interrupt ends the wait early with no sign to the caller.
	 */
	void waitASec(){
		   try {
		    Thread.sleep(1000);          // wait for 1 sec
		   } 
		   catch (InterruptedException e) {
		   
		   }  
		}
	
	/**
	 * Background thread that keeps a cancelable progress dialog open while the session is being
	 * set up and turns a cancel into a halt() call.
	 */
	class ConnectionMonitor extends Thread implements Runnable {
		boolean keepGoing;
		int waitTime = 500;
		boolean halting;
		/**
		 * Overrides Thread.interrupt to clear only the loop flag, so the sleeping loop notices
		 * within one 500 ms wait rather than being woken.
		 */
		public void interrupt() {
			keepGoing = false;
		}
		/**
		 * True only while the loop is active and no cancel has yet been turned into a halt.
		 */
		public boolean running() {
			
			if (keepGoing && !halting)
				return true;
		
			else
				return false;
		}
		
		/**
		 * Looks up a parent shell from the active workbench window if there is one, then runs the
		 * progress operation through syncExec, so this thread stays blocked until the dialog's
		 * operation returns.
		 */
		public void run() {
		
			Shell theShell = null;
			IWorkbenchWindow theW = OS2200FileInterface.UIActiveWindow();
			if (theW !=  null){
				theShell = theW.getShell();
			}
			
			Display cuDisplay = Display.getCurrent();
			if (cuDisplay == null) {
				cuDisplay = Display.getDefault();
			}
			
			final StartingDebugMonitor context = new StartingDebugMonitor(theShell);
			
			
			cuDisplay.syncExec(
					new Runnable() {
						
						public void run() {
							
							try {
									context.run(true, true, operation);
		
								} catch (InvocationTargetException invEx) {
									OS2200CorePlugin.logger.warn("Exception from wait for connect", invEx); //$NON-NLS-1$
									
		
								} catch (InterruptedException intEx) {
									OS2200CorePlugin.logger.warn("Exception from wait for connect", intEx);//$NON-NLS-1$
									return;
								}
		
							}
					
						}
							);
			
			
		}
		/**
		 * Polls every 500 ms: the first cancel sets halting, calls halt() and leaves the loop, and
		 * otherwise the subtask is refreshed from startMonitorMessage. keepGoing is set true at
		 * the start, so the loop runs until interrupt() clears it.
		 */
		private IRunnableWithProgress operation = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				OS2200CorePlugin.logger.debug("starting ");  //$NON-NLS-1$
				
				keepGoing = true;
				halting = false;
				monitor.beginTask(
						Messages.getString("OS2200DebugTarget_86"),   //$NON-NLS-1$
						15);
				monitor.subTask(
						Messages.getString("OS2200DebugTarget_87")); //$NON-NLS-1$
				while (keepGoing ) {
		
					try {
		
						Thread.sleep(waitTime);
						if (monitor.isCanceled()  && ! halting) {
							halting = true;
							halt();
							break;
		
						}
						monitor.subTask(startMonitorMessage);
		
					} 
					catch (InterruptedException ie) {
						OS2200CorePlugin.logger.debug("interrupted "); //$NON-NLS-1$
						return;
		
					}
		
				}
			
			}
		
		};
		
	}
	
	/**
	 * A separate thread keeps the callback's termination work off the caller, which for halt() is
	 * the monitor's progress loop.
	 */
	void callDebugListener(final DebugCallback dcf) {
		// deliver the callback on its own thread
		new Thread() {
			public void run() {
				dbListen.debugCall(dcf);
			}
		}.start();
	}
	
	/**
	 * Turns a cancel into a tpPrecipitousTerminate message only while the connection is in one of
	 * its four set-up states; in any other state the cancel is ignored.
	 */
	public void halt() {
		OS2200DebugConnect.InitState fS = debugConn.getInitState();
		switch (fS) {
		
		case preConnect:
		case Connect:
		case Validated:
		case Rejected:
			callDebugListener(new DebugCallback(MessageType.tpPrecipitousTerminate, Messages.getString("OS2200DebugTarget_42"))); //$NON-NLS-1$
		
			break;
		default:
			break;

		}
	}

	
	public ILaunch getLaunch() {
		
		return fLaunch;
	}

	
	public IProcess getProcess() {

		// No IProcess exists for the host program.
		return null;
	}
	
	
	/**
	 * Fetches the task list through the given writer and rebuilds the threads; it returns true
	 * only when that succeeded, and on an IOException, a DebugException or a null list it shows an
	 * error and ends the session.
	 */
	boolean processThreads(WriterTo2200 inDbW) {
		
		OS2200CorePlugin.logger.debug("Processing Threads");  //$NON-NLS-1$
		ArrayList<TaskInfo> tList = null;
		try {
			tList = inDbW.getTaskList();
		} catch (IOException e) {
			OS2200CorePlugin.logger.info("IOError on getting task List", e); //$NON-NLS-1$
			sendErrorMsg(Messages.getString("OS2200DebugTarget_43") + e.getLocalizedMessage()); //$NON-NLS-1$
			precipitousTerminate();
			
		}
		if (tList !=null) {
			try {
				if (procList == null)
					OS2200CorePlugin.logger.debug("procList is null"); //$NON-NLS-1$
				createThreads(tList);
				return true;
			} catch (DebugException e) {
				OS2200CorePlugin.logger.info("createThreads failed",e); //$NON-NLS-1$
				sendErrorMsg(Messages.getString("OS2200DebugTarget_44") + e.getLocalizedMessage() + Messages.getString("OS2200DebugTarget_45")); //$NON-NLS-1$ //$NON-NLS-2$
				precipitousTerminate();
				
			}
			return false;
		}
		OS2200CorePlugin.logger.info("timeout getting task list");  //$NON-NLS-1$
		sendErrorMsg(Messages.getString("OS2200DebugTarget_46")); //$NON-NLS-1$
		precipitousTerminate();
		return false;

	}
	
	/**
	 * Asks the host for the start line through the dbWriter field; an IOException gives null,
	 * which tpINITIAL treats like a missing start line.
	 */
	StartLineInfo processStartLine()  {
		StartLineInfo sli = null;
		try {
			sli = dbWriter.getStart();
		} catch (IOException e) {
			return null;

		}
		return sli;
	}
	
	/**
	 * The run result is passed back as is; tpINITIAL treats false as a failure and ends the
	 * session.
	 */
	boolean processRun(WriterTo2200 inDBW) throws IOException {
		OS2200CorePlugin.logger.debug("doing process run"); //$NON-NLS-1$
		return inDBW.run();


	}
	
	void waitABit(int val) {
		OS2200CorePlugin.logger.debug("waiting " +val); //$NON-NLS-1$
		try {
			Thread.sleep(val);
		} catch (InterruptedException e1) {
			OS2200CorePlugin.logger.debug("wait a bit interrupted" +val); //$NON-NLS-1$
		}

	}
	
	/**
	 * Returns the writer's updated procedure list or null; callers end the session on null.
	 */
	ProcedureList processProcs(StopPoint innStoppoint, ProcedureList procList, WriterTo2200 inDBW)
								throws IOException {
		OS2200CorePlugin.logger.debug("process procs " +innStoppoint.getStopLineNumber()); //$NON-NLS-1$
		
			ProcedureList tPList = inDBW.getAllProcs(innStoppoint, procList);
			if (tPList != null) {

				return tPList;
				
			}

			return null;

	}
	
	/**
	 * Reads each project's workFile property, drops any cycle in parentheses and upper-cases it,
	 * so that findIFileName can compare names without regard to case. A CoreException stops the
	 * loop and leaves the table holding only the projects added so far.
	 */
	void makeProjectTable() {
		try {
			wnP = new Vector<workfileAndProject>();
			String wFile = OS2200ProjectUpdate.getProperties(proj2200).getProperty("workFile"); //$NON-NLS-1$
			wFile = removeCycle(wFile);
			workfileAndProject wapFf = new workfileAndProject(wFile.toUpperCase(), proj2200);
			wnP.add(wapFf);
			IProject [] refProjs = proj2200.getReferencedProjects();
			for (int kp = 0; kp < refProjs.length; kp++) {
					IProject pX = refProjs[kp];
					wFile = OS2200ProjectUpdate.getProperties(pX).getProperty("workFile"); //$NON-NLS-1$
					wFile = removeCycle(wFile);
					wapFf = new workfileAndProject(wFile.toUpperCase(), pX);
					wnP.add(wapFf);
			}
		} catch (CoreException e) {
			OS2200CorePlugin.logger.error("Fenrenix internal Error", e); //$NON-NLS-1$
			OS2200CorePlugin.logger.info("Error setting project Table",e); //$NON-NLS-1$
		}
	}
	/**
	 * Pairs an upper-cased workfile name with the project whose property named it.
	 */
	class workfileAndProject {
		String workfile;
		IProject proj;
		workfileAndProject(String wF, IProject pX) {
			workfile = wF;
			proj = pX;
		}
	}
	/**
	 * Runs through syncExec, so the calling thread waits until the debug perspective is shown;
	 * stop handlers call it so that each stop brings the perspective forward.
	 */
	public void checkPerspective() {
		
		Display.getDefault().syncExec(
				
				new Runnable() {
					public void run(){
		
		
		try {
		String debugPers = "org.eclipse.debug.ui.DebugPerspective"; //$NON-NLS-1$
			OS2200CorePlugin.myWorkbench.showPerspective(debugPers, OS2200FileInterface.UIActiveWindow());
			} catch (WorkbenchException e) {
				OS2200CorePlugin.logger.error("Fenrenix Internal Error", e); //$NON-NLS-1$
				OS2200CorePlugin.logger.info("Error setting debug perspective",e); //$NON-NLS-1$
			}
				}
				});
	}
	/**
	 * Splits "FILE.ELT/VER" into a workfile part that keeps its dot, "FILE.", and an element
	 * "ELT.VER", then checks the top-level linked files of each project with that workfile. It
	 * returns the first file whose native name matches the element without regard to case, or null
	 * when the name has no dot or nothing matches.
	 */
	public IFile findIFileName(String maName) {
		ProjectProperties pP = new ProjectProperties();
		IFile fRet = null;
		try {
			  	  int pY = maName.indexOf(".");  //$NON-NLS-1$
			  	  if ( pY < 0)
			  		   return fRet;
			  String workFile = removeCycle(maName.substring(0, pY+1));
			  	  maName = maName.substring(pY+1).replace('/', '.');
			  	// Only linked files of the project whose workfile is the element's own file
			  	// (the main project or a referenced one) are searched.
			  	for (workfileAndProject wAndP : wnP)
			  		if (wAndP.workfile.equalsIgnoreCase(workFile)) {
			  			IProject pX = wAndP.proj;
			  			IResource [] rS = pX.members();
			  			for (int k = 0; k < rS.length; k++)
			  				if (rS[k] instanceof IFile) {
			  					IFile fLinked = (IFile) rS[k];
			  					if (fLinked.isLinked()) {
			  						
			  						// A stored NativeName property wins; without one the name is
			  						// taken from the file's location.
			  						String fName=  pP.getPropertyFor(rS[k], "NativeName");
			  						String fileElement  = null;
			  						if (fName == null) {
			  							IPath fi = null;
			  							// For a resource string such as "L/p/abc def.txt" the name
			  							// is taken between the last blank and the last dot, here
			  							// "def", and resolved inside the project's CIFS directory.
			  							if (fLinked.toString().contains(" ")) {
			  								OS2200CorePlugin.logger.info("check for character conversion file");
			  								String dosName = fLinked.toString().substring(fLinked.toString().lastIndexOf(" ")+1,fLinked.toString().lastIndexOf("."));
			  								String p1 = OS2200FileInterface.getCIFSDir(pX);
			  								p1 = p1 + "\\"+ dosName;
			  								fi = new Path(p1);
			  							}
			  							else							
			  								fi = rS[k].getRawLocation();
			  							if (fi != null)
			  								fileElement  =  fi.lastSegment();
			  							else 
			  								fileElement = "";
			  						} else
			  							fileElement = fName.replace('/', '.');
			  						
			  						if (fileElement.equalsIgnoreCase(maName))
			  							return fLinked;
			  					}
			  				}
			  			
			  		}
			} catch (CoreException e) {
				OS2200CorePlugin.logger.error("Fenrenix Internal Error", e); //$NON-NLS-1$
				OS2200CorePlugin.logger.info("Error finding File name", e); //$NON-NLS-1$
			}
		return fRet;
	}
	
	public IThread[] getThreads() throws DebugException {
		return fThreads;
	}
	
	/**
	 * False both for a null array and for the empty array left by endThreads.
	 */
	public boolean hasThreads() throws DebugException {
		if (fThreads != null)
			if (fThreads.length > 0)
				return true;
		return false;
	}
	
	public IProject getProject() {
		return proj2200;
	}
	
	public IBreakpointManager getBreakpointManager() {
		return bkpMgr;
	}
	
	public String getName() throws DebugException {
		if (fName == null)
			fName = projectName;
		return fName;
	}
	
	public boolean canTerminate() {

		return ! fTerminated;
	}

	
	public boolean isTerminated() {
	
		
		return fTerminated;
	}

	
	/**
	 * Asks the host to stop and end the session, and relies on a later exit message for the normal
	 * teardown; with no writer, a false EndSession reply or an IOException the session is torn
	 * down at once.
	 */
	public void terminate() throws DebugException {
	
		WriterTo2200 fReturn = getAvailableWriter();
		if (fReturn != null) {
			boolean retVal = true;
			try {
				debugConn.writeStop();
				retVal = fReturn.EndSession();
			} catch (IOException e) {
				OS2200CorePlugin.logger.info("IOError on EndSession", e); //$NON-NLS-1$
				sendErrorMsg(Messages.getString("OS2200DebugTarget_47") + e.getLocalizedMessage()); //$NON-NLS-1$
				precipitousTerminate();
			}
			if (! retVal) {
				precipitousTerminate();
			}
		} else {
			precipitousTerminate();
		}
		
		
	
	
	}

	
	public boolean canResume() {
		if (! isTerminated())
			if (isSuspended()) {

				return true;
			}
		

		return false;
	}

	
	public boolean canSuspend() {
		if (! isTerminated())
			if (! isSuspended() ) {

				return true;
			}
		

		return false;
	}

	
	/**
	 * A retrieval in progress (fWorking) makes the target report running even while it is stopped,
	 * which also blocks canResume.
	 */
	public boolean isSuspended() {
		if(fSuspended && ! fWorking)
			return true;
		return false;
	}

	
	public boolean isStarted() {
		return fStarted;
	}

	void startRun() {
		// nothing to do before a run
	}

	
	/**
	 * Only acts when isSuspended is true; the resume event is fired before the run request is
	 * sent, and an IOException from run ends the session.
	 */
	public void resume() throws DebugException {
		if (isSuspended()) {
			WriterTo2200 writer2200 = getAvailableWriter();
			resumed();
			startRun();
			try {
				writer2200.run();
			} catch (IOException e) {
				OS2200CorePlugin.logger.info("IOError on Run", e); //$NON-NLS-1$
				sendErrorMsg(Messages.getString("OS2200DebugTarget_48") + e.getLocalizedMessage()); //$NON-NLS-1$
				precipitousTerminate();
			}
			
		}
	}
	public void setWorking(boolean val) {
		fWorking = val;
	}
	public boolean isWorking() {
		return fWorking;
 	}

	/**
	 * Sets the target flag and forwards the cause to every non-null thread; the stop handlers call
	 * it with CREATE, BREAKPOINT or STEP_END.
	 */
	private void suspended(int inCause) {
		OS2200CorePlugin.logger.debug("Target suspended call"); //$NON-NLS-1$

		fSuspended  = true;
		
		for (int k = 0; k < fThreads.length; k++) {
			OS2200Thread dbtHread = (OS2200Thread) fThreads[k];
			if (dbtHread != null)
				dbtHread.suspended(inCause);
		}
	}
	/**
	 * Threads are told first and the target's own resume event comes last; every entry in fThreads
	 * has to be an OS2200Thread for the cast.
	 */
	private void resumed() {
		OS2200CorePlugin.logger.debug("Target resumed call"); //$NON-NLS-1$
		
		fSuspended  = false;
		
		for (int k = 0; k < fThreads.length; k++) {
			((OS2200Thread)fThreads[k]).resumed(DebugEvent.RESUME);
		}
		fireResumeEvent(DebugEvent.RESUME);
			
	}
	
	/**
	 * Synchronized so that two views asking at once do not interleave walkback requests on the
	 * writer. Frame 0 comes from stpPt; walkback points follow while each has a successor, so the
	 * last point in the chain does not become a frame. Block numbers come from procList by stop
	 * element.
	 */
	protected synchronized OS2200StackFrame[] getStackFrames(OS2200Thread tID) throws DebugException {
		// Before the first stop (the tasks wait at the PADS command that starts them) there is no
		// stop point and so no frame.
		if (fStarted && !  fTerminated && stpPt != null)
		{		
		
			OS2200CorePlugin.logger.debug("Target getting stack frames"); //$NON-NLS-1$
		
			int level = 0;
			try {
				WalkbackPoint wbp = dbWriter.getStack();
				ArrayList<OS2200StackFrame> stkFF = new ArrayList<OS2200StackFrame>();
				String sEsss = stpPt.getStopElement();
				int bNumm = procList.getBlock(sEsss);
				stpPt.setBlockNumber(bNumm);
				stkFF.add(new OS2200StackFrame(tID, stpPt, this, level++ ));
			
				
				 WalkbackPoint wCurPt = wbp;
				
				while (wCurPt.getNextWalkbackPoint() != null) {
					wCurPt.setBlockNumber(procList.getBlock(wCurPt.getStopElement()));
					stkFF.add(new OS2200StackFrame(tID, wCurPt, this, level++));
					wCurPt = wCurPt.getNextWalkbackPoint();
				}
				OS2200StackFrame [] oSf = stkFF.toArray(new OS2200StackFrame[stkFF.size()]);
				lastSF = oSf;
				return oSf;
			} catch (Exception dE) {
				dE.printStackTrace();
				abort("Unable to retrieve stack frames", dE); //$NON-NLS-1$
				
			}
		}
		return new OS2200StackFrame[0];
	}
	
	/**
	 * The host replies with an empty string when it accepts the step; a reply containing "REMOVE
	 * STEP" means a step is still active, so it is removed and the step is tried once more. Here a
	 * second refusal is only logged.
	 */
	protected void step(WriterTo2200 dbWriter) throws DebugException {
		
		OS2200CorePlugin.logger.debug("doing step"); //$NON-NLS-1$

		resumed();
		startRun();
		String sVal = "";  //$NON-NLS-1$
		try {
			sVal = dbWriter.step();
		} catch (IOException e) {
			OS2200CorePlugin.logger.info("IOError on step", e); //$NON-NLS-1$
			sendErrorMsg(Messages.getString("OS2200DebugTarget_71") + e.getLocalizedMessage()); //$NON-NLS-1$
			precipitousTerminate();
			
		}
		if (! sVal.equals("")) { //$NON-NLS-1$
			OS2200CorePlugin.logger.debug("Message doing step " + sVal); //$NON-NLS-1$
			if ( sVal.indexOf("REMOVE STEP") >= 0) { //$NON-NLS-1$
				// a step is active
				
 				// do a remove
				OS2200CorePlugin.logger.debug("doing a remove step"); //$NON-NLS-1$
				String rVal = dbWriter.removeStep();
				if (rVal.equals("")) { //$NON-NLS-1$
					try {
						sVal = dbWriter.step();
					} catch (IOException e) {
						OS2200CorePlugin.logger.info("IOError on Step", e); //$NON-NLS-1$
						sendErrorMsg(Messages.getString("OS2200DebugTarget_72") + e.getLocalizedMessage()); //$NON-NLS-1$
						precipitousTerminate();
						
					}
					if (! sVal.equals("")) { //$NON-NLS-1$
						//something bad
						OS2200CorePlugin.logger.info("cannot do step \n" +sVal); //$NON-NLS-1$
					}
				} else {
					// Opened directly rather than through asyncExec, so it runs on whatever thread
					// called step.
					MessageDialog.openError(OS2200FileInterface.UIActiveWindow().getShell(), Messages.getString("OS2200DebugTarget_73"), rVal); //$NON-NLS-1$
					OS2200CorePlugin.logger.info("cannot do remove Step \n" +rVal); //$NON-NLS-1$
				}

			}
		}
    }
	
	/**
	 * Same reply handling as step, but only while suspended; an IOException ends the session and
	 * returns, and a second refusal is shown in a dialog.
	 */
	protected void stepOver(WriterTo2200 dbWriter) throws DebugException {
		if (isSuspended()) {
			resumed();
			startRun();
			String sVal = ""; //$NON-NLS-1$
			try {
				sVal = dbWriter.stepOver();
			} catch (IOException e) {
				OS2200CorePlugin.logger.info("IOError on StepOver", e); //$NON-NLS-1$
				sendErrorMsg(Messages.getString("OS2200DebugTarget_74") + e.getLocalizedMessage()); //$NON-NLS-1$
				precipitousTerminate();
				return;
				
			}
				
			if (! sVal.equals("")) { //$NON-NLS-1$
				OS2200CorePlugin.logger.debug("Message doing stepOver " + sVal); //$NON-NLS-1$
				if ( sVal.indexOf("REMOVE STEP") >= 0) { //$NON-NLS-1$
					// a step is active
					
 					// do a remove
					OS2200CorePlugin.logger.debug("doing a remove step"); //$NON-NLS-1$
					String rVal = dbWriter.removeStep();
					if (rVal.equals("")) { //$NON-NLS-1$
						try {
							sVal = dbWriter.stepOver();
						} catch (IOException e) {
							OS2200CorePlugin.logger.info("IOError on StepOver", e); //$NON-NLS-1$
							sendErrorMsg(Messages.getString("OS2200DebugTarget_75") + e.getLocalizedMessage()); //$NON-NLS-1$
							precipitousTerminate();
							return;							
						}
						if (! sVal.equals("")) { //$NON-NLS-1$
							//something bad
							MessageDialog.openError(OS2200FileInterface.UIActiveWindow().getShell(), Messages.getString("OS2200DebugTarget_76"), sVal); //$NON-NLS-1$
							OS2200CorePlugin.logger.info("cannot do stepOver \n" +sVal); //$NON-NLS-1$
						}
					} else {
						MessageDialog.openError(OS2200FileInterface.UIActiveWindow().getShell(), Messages.getString("OS2200DebugTarget_77"), rVal); //$NON-NLS-1$
						OS2200CorePlugin.logger.info("cannot do remove Step \n" +rVal); //$NON-NLS-1$
					}

				}
			}
		}
	}
	/**
	 * Same reply handling as stepOver for a step into a call; after an IOException sVal stays
	 * empty, so the retry logic is skipped.
	 */
	protected void stepInto(WriterTo2200 dbWriter) throws DebugException {
		if (isSuspended()) {
			resumed();
			startRun();
			String sVal = ""; //$NON-NLS-1$
			try {
				sVal = dbWriter.stepInto();
			} catch (IOException e) {
				OS2200CorePlugin.logger.info("IOError on StepInto", e); //$NON-NLS-1$
				sendErrorMsg(Messages.getString("OS2200DebugTarget_78") + e.getLocalizedMessage()); //$NON-NLS-1$
				precipitousTerminate();
				
			}
			if (! sVal.equals("")) { //$NON-NLS-1$
				OS2200CorePlugin.logger.debug("Message doing stepInto " + sVal); //$NON-NLS-1$
				if ( sVal.indexOf("REMOVE STEP") >= 0) { //$NON-NLS-1$
					// a step is active
					
 					// do a remove
					OS2200CorePlugin.logger.debug("doing a remove step"); //$NON-NLS-1$
					String rVal = dbWriter.removeStep();
					if (rVal.equals("")) { //$NON-NLS-1$
						try {
							sVal = dbWriter.stepInto();
						} catch (IOException e) {
							OS2200CorePlugin.logger.info("IOError on StepInto", e); //$NON-NLS-1$
							sendErrorMsg(Messages.getString("OS2200DebugTarget_79") + e.getLocalizedMessage()); //$NON-NLS-1$
							precipitousTerminate();
							
						}
						if (! sVal.equals("")) { //$NON-NLS-1$
							//something bad
							MessageDialog.openError(OS2200FileInterface.UIActiveWindow().getShell(), Messages.getString("OS2200DebugTarget_80"), sVal); //$NON-NLS-1$
							OS2200CorePlugin.logger.info("cannot do stepInto \n" +sVal); //$NON-NLS-1$
						}
					} else {
						MessageDialog.openError(OS2200FileInterface.UIActiveWindow().getShell(), Messages.getString("OS2200DebugTarget_81"), rVal); //$NON-NLS-1$
						OS2200CorePlugin.logger.info("cannot do remove Step \n" +rVal); //$NON-NLS-1$
					}

				}
			}
		}
	}
	public void suspend() throws DebugException {
		String dVal = "" + "hit"; //$NON-NLS-1$ //$NON-NLS-2$
	
		}


	public void breakpointAdded(IBreakpoint breakpoint) {
		if (supportsBreakpoint(breakpoint)) {
			try {
				breakpoint.isEnabled();
			} catch (CoreException e) {
			}
		}				
	}

	
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		supportsBreakpoint(breakpoint);
	}

	
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		
		if (supportsBreakpoint(breakpoint)) {
			try {
				if (breakpoint.isEnabled()) {
					breakpointAdded(breakpoint);
				} else {
					breakpointRemoved(breakpoint, null);
				}
			} catch (CoreException e) {
			}
		}
	}
	/**
	 * Called from tpINITIAL after the threads exist; the listener receives both breakpoint and
	 * manager events, and initBrkptSet fills the list that the first-stop choice reads right
	 * after.
	 */
	private void initBreakpoints() {
		bkpMgr = DebugPlugin.getDefault().getBreakpointManager();
		bkpListener = new OS2200BreakpointListener(this);
		bkpMgr.addBreakpointListener(bkpListener);
		bkpMgr.addBreakpointManagerListener(bkpListener);
		bkpListener.initBrkptSet();
	}

	/**
	 * Accepts only breakpoints of this model whose marker is on the file named by the launch's
	 * ATTR_PDA_PROGRAM attribute; a missing attribute, a missing marker or a CoreException gives
	 * false.
	 */
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
	
		if (breakpoint.getModelIdentifier().equals("com.fenrenix.tde.debug.os2200")) { //$NON-NLS-1$
			try {
				String fp = getLaunch().getLaunchConfiguration().getAttribute("com.fenrenix.tde.debug.os2200.ATTR_PDA_PROGRAM", (String)null); //$NON-NLS-1$
				if (fp == null) {
					return false;
				}
				IMarker fmarker = breakpoint.getMarker();
				if (fmarker == null) {
					return false;
				}
				IPath filePath = new Path(fp);
				return fmarker.getResource().getFullPath().equals(filePath); 
			} catch (CoreException e) {
			}
		}
		return false;
	}
	
	public boolean canDisconnect() {
		return false;
	}


	public void disconnect() throws DebugException {
		
	}


	public boolean isDisconnected() {
	
		return fDisconnected;
	}

	
	public boolean supportsStorageRetrieval() {
	
			return true;
	}

	
	
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		Long sAddress = startAddress;
		String sAddr = Long.toHexString(sAddress);

		Long startAdd = Long.parseLong(Long.toHexString(sAddress),8);
		Long iLen = length;
		MemoryDumpModule dBm;
		try {
			dBm = getAvailableWriter().dumpMemory(startAdd,
					iLen.intValue());
			OS2200MemoryBlock mmb = new OS2200MemoryBlock(dBm, this, sAddress);
			return mmb;
		} catch (IOException e) {
			OS2200DebugTarget oSd = (OS2200DebugTarget) getDebugTarget();
			OS2200CorePlugin.logger.debug("IOError setting variable value", e); //$NON-NLS-1$
			oSd.sendErrorMsg(Messages.getString("OS2200DebugTarget_49") + e.getLocalizedMessage()); //$NON-NLS-1$
			oSd.precipitousTerminate();
			Status sn = new Status(IStatus.ERROR, "com.fenrenix.tde.debug.core", //$NON-NLS-1$
					0, Messages.getString("OS2200DebugTarget_50" ) + sAddr + Messages.getString("OS2200DebugTarget_51"), null); //$NON-NLS-1$ //$NON-NLS-2$
			// An IOException during the dump ends the whole session before the DebugException is
			// thrown.
			throw new DebugException(sn);
		}
		

	}
	

	/**
	 * The expression is "start" or "start:length"; start resolves through getStartAddress and
	 * length defaults to 16. For "1000:8" the start is octal 1000, which is 512, and eight units
	 * are dumped.
	 */
	public IMemoryBlockExtension getExtendedMemoryBlock(String exp,
			Object context) throws DebugException {
		
		String bAddressString = getStartPart(exp);
		Long startAddress = getStartAddress(bAddressString, context);
		Long sAddress = startAddress;
		int iLen = getLength(exp);
		
		MemoryDumpModule dBm;
		try {
			dBm = getAvailableWriter().dumpMemory(sAddress,
					iLen);
			OS2200MemoryBlockExt mmb = new OS2200MemoryBlockExt(dBm, this, BigInteger.valueOf(startAddress), iLen, exp);
			return mmb;
		} catch (IOException e) {
			OS2200DebugTarget oSd = (OS2200DebugTarget) getDebugTarget();
			OS2200CorePlugin.logger.debug("IOError setting variable value", e); //$NON-NLS-1$
			oSd.sendErrorMsg(Messages.getString("OS2200DebugTarget_52") + e.getLocalizedMessage()); //$NON-NLS-1$
			oSd.precipitousTerminate();
			Status sn = new Status(IStatus.ERROR, "com.fenrenix.tde.debug.core", //$NON-NLS-1$
					0, Messages.getString("OS2200DebugTarget_53") + exp + Messages.getString("OS2200DebugTarget_54"), null); //$NON-NLS-1$ //$NON-NLS-2$
			throw new DebugException(sn);
		}
		
		
	}
	/**
	 * The text is first read as an octal number; failing that, it is looked up as a register and
	 * then as a variable of the stack frame passed as context, and a name that is neither gives a
	 * DebugException. The context has to be an OS2200StackFrame.
	 */
	Long getStartAddress(String bAStr, Object Context) throws DebugException {
		Long lVal;
		try {
			lVal = Long.parseLong(bAStr,8);		
		} catch(NumberFormatException nE) {		
			OS2200StackFrame oSf = (OS2200StackFrame) Context; 
			OS2200Register stkReg = oSf.findRegister(bAStr);
			if (stkReg != null) {
				return Long.parseLong(stkReg.getValue().getValueString(),8);
			}
			
			String strVal = null;
			OS2200Variable stkVar = oSf.findVariable(bAStr);
			if (stkVar != null) {
				strVal = stkVar.getValue().getValueString();
				// Values containing "=>" past their first character are in the host's pointer
				// layout and are reduced by parsePadsAddress before the octal parse.
				if ( strVal.indexOf("=>") > 0)
					strVal = parsePadsAddress(strVal);
				try {
					lVal = Long.parseLong(strVal,8);					
				} catch(NumberFormatException nN) {					
					Status sn = new Status(IStatus.ERROR, "com.fenrenix.tde.debug.core", //$NON-NLS-1$
							0, Messages.getString("OS2200DebugTarget_55") + bAStr +Messages.getString("OS2200DebugTarget_56") + strVal +Messages.getString("OS2200DebugTarget_57"), null); //$NON-NLS-1$ //$NON-NLS-2$
					throw new DebugException(sn);					
				}
						
			} else {
				Status sn = new Status(IStatus.ERROR, "com.fenrenix.tde.debug.core", //$NON-NLS-1$
						0, Messages.getString("OS2200DebugTarget_58") + bAStr +Messages.getString("OS2200DebugTarget_59"), null); //$NON-NLS-1$ //$NON-NLS-2$
				throw new DebugException(sn);
			}
		}
		return lVal;
	}
	/**
	 * Joins the trimmed text before the first 'T' with the field between the following "=>" and
	 * the next 'T', zero-padded to six characters. For "  1000T  =>  24  T" the result is "1000"
	 * plus "000024". Fields longer than six keep only their last six characters, and an empty
	 * field makes the last substring throw.
	 */
	public static String parsePadsAddress(String sAdd){
	//	 U18000TP=>                              024                 T              
	//	 EC00A800TC00000000T                                                   T     
		 String retString;
		
	    	// The string must contain a "T" and a "=>" after it, or the substring calls throw. The
	    	// blanks that pad its fields are dropped.
	    	int pI = sAdd.indexOf("T"); //$NON-NLS-1$
	    	String sProc = sAdd.substring(0, pI).trim();
	    	int pJ = sAdd.indexOf("=>", pI)+2; //$NON-NLS-1$
	    	String sTTT = sAdd.substring(pJ, sAdd.indexOf("T", pJ)); //$NON-NLS-1$
	    	sTTT = "00000" + sTTT.trim(); //$NON-NLS-1$
	    	sTTT = sTTT.substring(sTTT.length()-6);
	    	retString = sProc + sTTT;
		
		return retString;
	}
	/**
	 * Text before the first colon; a colon at index 0 does not count, so ":8" is returned whole.
	 */
	String getStartPart(String exp) {
		int pI = exp.indexOf(":"); //$NON-NLS-1$
		if (pI > 0)
		    return exp.substring(0, pI);
		return exp;
		
	}
		
	
	/**
	 * A length after the colon that is not an integer also falls back to 16.
	 */
	int getLength(String exp) {
		int pI = exp.indexOf(":"); //$NON-NLS-1$
		int iVal;
		if (pI > 0) {
			try {
		    iVal = Integer.parseInt(exp.substring(pI +1));
			} catch (NumberFormatException nF) {
				iVal = 16;
			}
		} else
			iVal = 16;  // default amount for the Memory view 
		return iVal;
	}
	/**
	 * Marks the target as working and shows a RetrieverMonitor dialog while the host sends the
	 * variables for the program point. On success the dialog loop is stopped; any failure shows a
	 * message, ends the session and returns null.
	 */
	public AllVariables getVariableSet(ProgramPoint inpp, WriterTo2200 writer2200) {
		AllVariables vlVs = null;
		String mainHeading = Messages.getString("OS2200DebugTarget_60"); //$NON-NLS-1$
		String firstMessage = Messages.getString("OS2200DebugTarget_61"); //$NON-NLS-1$
		RetrieverMonitor rM = new RetrieverMonitor(mainHeading, firstMessage, writer2200);
		
		
		try {
			
			fWorking = true;
			rM.start();
			
			vlVs = writer2200.getVariables(inpp);
			fWorking = false;
			// The user may already have cancelled the dialog, which sets interrupted, and then
			// there is nothing left to stop.
			if (! rM.interrupted) {
				rM.setDone(true);
				rM.interrupt();
			}
		} catch (IOException e) {
			OS2200CorePlugin.logger.debug("IOError getting variables", e); //$NON-NLS-1$
			sendErrorMsg(Messages.getString("OS2200DebugTarget_62") + e.getLocalizedMessage()); //$NON-NLS-1$
			precipitousTerminate();
			fWorking = false;
			rM.interrupt();
			return null;
		} catch (Exception e) {
			OS2200CorePlugin.logger.debug(" Error getting variables", e); //$NON-NLS-1$
			
			sendErrorMsg(Messages.getString("OS2200DebugTarget_63") + e.getLocalizedMessage()); //$NON-NLS-1$
			precipitousTerminate();
			fWorking = false;
			rM.interrupt();
			return null;
		} catch (Throwable e) {
			OS2200CorePlugin.logger.debug(" Error getting variables", e); //$NON-NLS-1$
			
			sendErrorMsg(Messages.getString("OS2200DebugTarget_64") + e.getLocalizedMessage()); //$NON-NLS-1$
			precipitousTerminate();
			fWorking = false;
			rM.interrupt();
			return null;
		}
		rM = null;
		return vlVs;
	}
	
	/**
	 * Same pattern as getVariableSet for the register sets; a ClassCastException only shows a
	 * message and returns null, while every other failure also ends the session.
	 */
	public OS2200RegisterSets getRegSets(WriterTo2200 writer2200) {
		OS2200RegisterSets vlVs;
		
		String mainHeading = Messages.getString("OS2200DebugTarget_65"); //$NON-NLS-1$
		String firstMessage = Messages.getString("OS2200DebugTarget_66"); //$NON-NLS-1$
		RetrieverMonitor rM = new RetrieverMonitor(mainHeading, firstMessage, writer2200);
		try {
			fWorking = true;
			rM.start();
			vlVs = writer2200.getRegisterSets();
			fWorking = false;
			rM.setDone(true);
			rM.interrupt();
		} catch (IOException e) {
			OS2200CorePlugin.logger.debug("IOError getting register sets", e); //$NON-NLS-1$
			sendErrorMsg(Messages.getString("OS2200DebugTarget_67") + e.getLocalizedMessage()); //$NON-NLS-1$
			fWorking = false;
			rM.interrupt();
			precipitousTerminate();
			return null;
		} catch (ClassCastException cE) {
			OS2200CorePlugin.logger.debug("IOError getting register sets", cE); //$NON-NLS-1$
			sendErrorMsg(Messages.getString("OS2200DebugTarget_68")); //$NON-NLS-1$
			fWorking = false;
			rM.interrupt();
			return null;
		} catch (Exception e) {
			OS2200CorePlugin.logger.debug("Error getting register sets", e); //$NON-NLS-1$
			sendErrorMsg(Messages.getString("OS2200DebugTarget_69") + e.getLocalizedMessage()); //$NON-NLS-1$
			fWorking = false;
			rM.interrupt();
			precipitousTerminate();
			return null;
		} catch (Throwable e) {
			OS2200CorePlugin.logger.debug("Error getting register sets", e); //$NON-NLS-1$
			sendErrorMsg(Messages.getString("OS2200DebugTarget_70") + e.getLocalizedMessage()); //$NON-NLS-1$
			fWorking = false;
			rM.interrupt();
			precipitousTerminate();
			return null;
		}

		return  vlVs;
	}
	
	
	/**
	 * Blocks until the UI thread has tried to open the Memory and Register views; if a view cannot
	 * be opened that is only logged.
	 */
	void showOtherViews() {
		
		Display.getDefault().syncExec(
		
				new Runnable() {
					public void run(){
		
		try {
		
			OS2200FileInterface.UIActivePage().showView("org.eclipse.debug.ui.MemoryView"); //$NON-NLS-1$
			OS2200FileInterface.UIActivePage().showView("org.eclipse.debug.ui.RegisterView"); //$NON-NLS-1$
		} catch (PartInitException dm) {
			OS2200CorePlugin.logger.info("Can't open the regsiter view", dm); //$NON-NLS-1$
		}
					}
				});
	}

	

	public IDebugTarget getDebugTarget() {

		return this;
	}
	
	
	private static Shell getShell() {
				Display disp = Display.getCurrent();
				if (disp == null) {
					disp = new Display();
					}
				return new Shell(disp.getActiveShell(), SWT.MODELESS);
			} 
	
	/**
	 * Commands go to the writer of the first suspended thread's task; with no suspended thread, as
	 * before the first stop or after endThreads, the connection's default writer is used.
	 */
	public WriterTo2200 getAvailableWriter() {

			OS2200Thread sThread = findStoppedThread();

			if (sThread != null) {

				String stackThread = sThread.getTaskID();

				return debugConn.get2200Writer(stackThread);
				}
			// return debug writer 
			return debugConn.get2200Writer();
		}

	/**
	 * Searches in array order and returns the first suspended thread, so with several stopped
	 * tasks the lowest index wins.
	 */
	OS2200Thread findStoppedThread(){
		
			for (IThread sThread : fThreads) {
				OS2200Thread dbtThread = (OS2200Thread) sThread;
			
			if (dbtThread.isSuspended()) {

			OS2200CorePlugin.logger.debug("thread chosen for write " + dbtThread.getTaskID()); //$NON-NLS-1$
			return dbtThread;
				}
			}
			return null;
	}
	
	/**
	 * Listener to handle debug events from the 2200
	 *
	 */
	class DebugListen extends DebugListener {

		/**
		 * Runs on whichever thread delivers the callback, and on its own thread for callbacks sent
		 * by halt(); each case reads its payload from getCallThing, with a type fixed by the
		 * message.
		 */
		public void debugCall(DebugCallback inCall) {
			MessageType fT = inCall.getCallType();
			ArrayList<TaskInfo> tList = null;
			switch (fT) {

			case tpINITIAL:
				// A repeated initial message is only logged, so set-up runs once per target.
				if (!fInitialized) {
					fInitialized = true;
					OS2200CorePlugin.logger.debug("Initial called in Debug"); //$NON-NLS-1$
					fDisconnected = false;
					// A level already received through tpPADSLIB_LEVEL is kept; otherwise the
					// connection is asked for it.
					if (versionPads  == null)
						versionPads = debugConn.getPadsLibLevel();
					if (versionPads == null) {
						String errMessage = Messages.getString("OS2200DebugTarget_0") +   //$NON-NLS-1$
								Messages.getString("OS2200DebugTarget_1") +  //$NON-NLS-1$
								OS2200DebugPlugin.getDefault().readPadsLibVersion();
						sendErrorMsg(errMessage);
						precipitousTerminate();
						
					} 
					else {
						inf = (ProgramInfo) inCall.getCallThing();
						DebugSocketControl dThingy = inCall.getCallerControl();
						// From here on dbWriter is the writer of the connection that sent the
						// initial message.
						dbWriter = dThingy.getWriter();
						try {
							pProcLvl = dbWriter.getPadsLibProcLevel();
						} catch (IOException e) {
							OS2200CorePlugin.logger.info("IOError on Getting PadsLib Proc LEvel", e); //$NON-NLS-1$
							sendErrorMsg(Messages.getString("OS2200DebugTarget_2") + e.getLocalizedMessage()); //$NON-NLS-1$
							precipitousTerminate();
							break;
						}
						// A missing level procedure ends the session before any version check.
						if (pProcLvl.indexOf("Procedure PADSLBPRCLVL not found") >= 0) {
							String errMessage = Messages.getString("OS2200DebugTarget_3") + Messages.getString("OS2200DebugTarget_4") + OS2200DebugPlugin.getDefault().readPadsLibVersion(); //$NON-NLS-1$ //$NON-NLS-2$
							sendErrorMsg(errMessage);
							precipitousTerminate();
							break;
						}
						// The procedure level reported by the host has to fall in the range that
						// PadsLibVersionChecker accepts.
						PadsLibVersionChecker testP = new PadsLibVersionChecker(pProcLvl);
						if (! testP.isCompatible()) {
							String errMessage = Messages.getString("OS2200DebugTarget_5") + //$NON-NLS-1$
							versionPads +
							Messages.getString("OS2200DebugTarget_6") + //$NON-NLS-1$
							Messages.getString("OS2200DebugTarget_7") + testP.getPadsRange(); //$NON-NLS-1$
							sendErrorMsg(errMessage);
							precipitousTerminate();
							break;
						}
						
						String om = inf.getOmElt();
						setMonitorMessage(Messages.getString("OS2200DebugTarget_8")); //$NON-NLS-1$
						try {
							omToSource = dbWriter.getOMSDD(om);
						} catch (IOException e) {
							OS2200CorePlugin.logger.info("IOError on Getting OM list", e); //$NON-NLS-1$
							sendErrorMsg(Messages.getString("OS2200DebugTarget_9") + e.getLocalizedMessage()); //$NON-NLS-1$
							precipitousTerminate();
							break;
						}
							
						if (omToSource == null) {
							OS2200CorePlugin.logger.info("timeout on Getting OM list"); //$NON-NLS-1$
							sendErrorMsg(Messages.getString("OS2200DebugTarget_10")); //$NON-NLS-1$
							precipitousTerminate();
							break;
						}
						OS2200CorePlugin.logger.debug("done with geting om SDDs"); //$NON-NLS-1$
						
						setMonitorMessage(Messages.getString("OS2200DebugTarget_11")); //$NON-NLS-1$
						// Must follow the getOMSDD call, because the map is built from omToSource.
						makeSrcToOMMap(proj2200, om);
						
						boolean sOk = processThreads(dbWriter);
						if (sOk) {		
							suspended(DebugEvent.CREATE);
							setMonitorMessage(Messages.getString("OS2200DebugTarget_12")); //$NON-NLS-1$
							// Breakpoints are registered before the list is read, so the
							// first-stop choice below sees the user's breakpoints.
							initBreakpoints();
							fStarted = true;
							fSuspended = true;
							fireCreationEvent();
							ArrayList<IBreakpoint> bkLists = bkpListener.getBkptList();
							// firstLine always plants a breakpoint at the program's start line;
							// firstLineNoBkpt does so only when the user has no breakpoints. When
							// no start line can be found, the error is shown and the session is
							// ended.
							switch (dbStop) {
							case firstLine: {
								setMonitorMessage(Messages.getString("OS2200DebugTarget_13")); //$NON-NLS-1$
								StartLineInfo fLine = processStartLine();
								if ( fLine != null && fLine.getStartLineNumber() != -1) {
									try {
										setMonitorMessage(Messages.getString("OS2200DebugTarget_14")); //$NON-NLS-1$
										dbWriter.setBrkpt(om, getEltVer(fLine.getStartElement()), Integer.toString(fLine.getStartLineNumber()));
									} catch (IOException e) {
										OS2200CorePlugin.logger.info("IOError on Setting Breakpoint", e); //$NON-NLS-1$
										connMonitor.interrupt();
										sendErrorMsg(Messages.getString("OS2200DebugTarget_15") + e.getLocalizedMessage()); //$NON-NLS-1$
										precipitousTerminate();
										break;
									}
								} else {
									if (fLine != null)
										sendErrorMsg(fLine.getErrorMessage());
									else
										sendErrorMsg(Messages.getString("OS2200DebugTarget_16")); //$NON-NLS-1$
									try {
										dbWriter.EndSession();
									} catch (IOException e) {
										connMonitor.interrupt();
										OS2200CorePlugin.logger.info("IOError on EndSession", e); //$NON-NLS-1$
										sendErrorMsg(Messages.getString("OS2200DebugTarget_17") + e.getLocalizedMessage()); //$NON-NLS-1$
										precipitousTerminate();
										break;
									}
								}
								break;
								}
							// Falls through to default and then on to the run request.
							case firstLineNoBkpt: 
								if ((bkLists !=null) && (bkLists.size()!=0)) {
									
								} else {
									// get first line in file
									setMonitorMessage(Messages.getString("OS2200DebugTarget_18")); //$NON-NLS-1$
									StartLineInfo fLine = processStartLine();
									if ( fLine != null && fLine.getStartLineNumber() != -1) {
										try {
											setMonitorMessage(Messages.getString("OS2200DebugTarget_19")); //$NON-NLS-1$
											dbWriter.setBrkpt(om, getEltVer(fLine.getStartElement()), Integer.toString(fLine.getStartLineNumber()));
										} catch (IOException e) {
											connMonitor.interrupt();
											OS2200CorePlugin.logger.info("IOError on Setting Breakpoint", e); //$NON-NLS-1$
											sendErrorMsg(Messages.getString("OS2200DebugTarget_20") + e.getLocalizedMessage()); //$NON-NLS-1$
											precipitousTerminate();
											break;
		
										}
									} else {
										if (fLine != null)
											sendErrorMsg(fLine.getErrorMessage());
										else
											sendErrorMsg(Messages.getString("OS2200DebugTarget_21")); //$NON-NLS-1$
										try {
											dbWriter.EndSession();
										} catch (IOException e) {
											connMonitor.interrupt();
											OS2200CorePlugin.logger.info("IOError on EndSession", e); //$NON-NLS-1$
											sendErrorMsg(Messages.getString("OS2200DebugTarget_22") + e.getLocalizedMessage()); //$NON-NLS-1$
											precipitousTerminate();
											break;
										}
									}
								}
							
							default:
								break;							
							}
							
							// Sends the first run to the host; a false reply or an IOException
							// ends the session.
							try {
								setMonitorMessage(Messages.getString("OS2200DebugTarget_23")); //$NON-NLS-1$
								if (! processRun(dbWriter)) {
									connMonitor.interrupt();
									OS2200CorePlugin.logger.info("Failure to write first run"); //$NON-NLS-1$
									sendErrorMsg(Messages.getString("OS2200DebugTarget_24")); //$NON-NLS-1$
									precipitousTerminate();
									
								}
							} catch (IOException e) {
								connMonitor.interrupt();
								OS2200CorePlugin.logger.info("IOError on Run", e); //$NON-NLS-1$
								sendErrorMsg(Messages.getString("OS2200DebugTarget_25") + e.getLocalizedMessage()); //$NON-NLS-1$
								precipitousTerminate();
							}
							// Closes the start-up progress dialog on every path that gets this
							// far.
							connMonitor.interrupt();
						}
					}

				} else {
					OS2200CorePlugin.logger.debug("initialize called twice"); //$NON-NLS-1$
				}
				break;

			// Rebuilds the threads from a fresh task list and lets the program run again, without
			// firing any suspend event.
			case tpTaskInit:
				tList = null;
				try {
					tList = dbWriter.getTaskList();
				} catch (IOException e) {
					OS2200CorePlugin.logger.info("IOError on getting task List", e); //$NON-NLS-1$
					sendErrorMsg(Messages.getString("OS2200DebugTarget_38") + e.getLocalizedMessage()); //$NON-NLS-1$
					precipitousTerminate();
					break;
				}
				
				try {
					createThreads(tList);
				} catch (DebugException e) {
					OS2200CorePlugin.logger.info("Debug Exception creating initial task list",e); //$NON-NLS-1$
					sendErrorMsg(Messages.getString("OS2200DebugTarget_39") + e.getLocalizedMessage()); //$NON-NLS-1$
					precipitousTerminate();
					break;
					
				}
				try {
					dbWriter.run();
				} catch (IOException e1) {
					OS2200CorePlugin.logger.info("IOError on Run", e1); //$NON-NLS-1$
					sendErrorMsg(Messages.getString("OS2200DebugTarget_40") + e1.getLocalizedMessage()); //$NON-NLS-1$
					precipitousTerminate();
					break;
					
				}
	
				
				break;

				
			// Stop at a breakpoint: the stop point and the caller's writer replace the stored
			// ones, the procedure list is refreshed, and the threads are rebuilt before the
			// BREAKPOINT suspend; a null list or a failed thread rebuild ends the session.
			case tpTRAP_EXECUTION:
				OS2200CorePlugin.logger.debug("trap execution"); //$NON-NLS-1$
				fSuspended = false;
				stpPt = (StopPoint) inCall.getCallThing();
				
				try {
					dbWriter = inCall.getCallerControl().getWriter();
					if (dbWriter == null)
						OS2200CorePlugin.logger.info("bad writer"); //$NON-NLS-1$
					procList = processProcs(stpPt, procList, dbWriter);
				} catch (IOException e) {
					OS2200CorePlugin.logger.info("IOError processing stop", e); //$NON-NLS-1$
					sendErrorMsg(Messages.getString("OS2200DebugTarget_34") + e.getLocalizedMessage()); //$NON-NLS-1$
					precipitousTerminate();
					break;
					
				}
				
				if (procList == null) {
					precipitousTerminate();
					break;
				}

			
				checkPerspective();
				
				boolean sUCs = processThreads(dbWriter);
				if (sUCs)
					suspended(DebugEvent.BREAKPOINT);
				else
					precipitousTerminate();
				
				break;
			// Error stop: the procedure list comes straight from getAllProcs, and the threads get
			// STEP_END and then BREAKPOINT.
			case tpERROR_CONDITION:
				OS2200CorePlugin.logger.debug("Error condition called"); //$NON-NLS-1$
				stpPt = (StopPoint) inCall.getCallThing();
				
				
			try {
				dbWriter = inCall.getCallerControl().getWriter();
				procList = dbWriter.getAllProcs(stpPt, procList);
			} catch (IOException e) {
				OS2200CorePlugin.logger.info("IOError processing stop", e); //$NON-NLS-1$
				sendErrorMsg(Messages.getString("OS2200DebugTarget_36") + e.getLocalizedMessage()); //$NON-NLS-1$
				precipitousTerminate();
				break;
				
			}
			checkPerspective();
			sUCs = processThreads(dbWriter);
				if (sUCs) {
					suspended(DebugEvent.STEP_END);
					suspended(DebugEvent.BREAKPOINT);
				}
				else
					precipitousTerminate();

			
				break;
			// Trap condition stop, handled the same way as an error stop.
			case tpTRAP_CONDITION:
				stpPt = (StopPoint) inCall.getCallThing();
				
				try {
					dbWriter = inCall.getCallerControl().getWriter();
					procList = dbWriter.getAllProcs(stpPt, procList);
				} catch (IOException e) {
					OS2200CorePlugin.logger.info("IOError processing stop", e); //$NON-NLS-1$
					sendErrorMsg(Messages.getString("OS2200DebugTarget_37") + e.getLocalizedMessage()); //$NON-NLS-1$
					precipitousTerminate();
					break;
					
				}
				checkPerspective();
				sUCs = processThreads(dbWriter);
				if (sUCs) {
					suspended(DebugEvent.STEP_END);
					suspended(DebugEvent.BREAKPOINT);
				}
				else
					precipitousTerminate();

				break;

			// Trap change stop: same handling as an error stop, after clearing the suspended flag.
			case tpTRAP_CHANGE:
				fSuspended = false;
				stpPt = (StopPoint) inCall.getCallThing();
				try {
					dbWriter = inCall.getCallerControl().getWriter();
					procList = dbWriter.getAllProcs(stpPt, procList);
				} catch (IOException e) {
					OS2200CorePlugin.logger.info("IOError processing stop", e); //$NON-NLS-1$
					sendErrorMsg(Messages.getString("OS2200DebugTarget_35") + e.getLocalizedMessage()); //$NON-NLS-1$
					precipitousTerminate();
					break;
					
				}
				checkPerspective();
				sUCs = processThreads(dbWriter);
				if (sUCs) {
					suspended(DebugEvent.STEP_END);
					suspended(DebugEvent.BREAKPOINT);

				}
				else
					precipitousTerminate();
				
				break;
				
			// End of a step: same refresh as a breakpoint stop, with a STEP_END cause.
			case tpSTEP:
				fSuspended = false;
				// get program point update
				stpPt = (StopPoint) inCall.getCallThing();
				try {
					dbWriter = inCall.getCallerControl().getWriter();
					procList = dbWriter.getAllProcs(stpPt, procList);
				} catch (IOException e) {
					OS2200CorePlugin.logger.info("IOError processing stop", e); //$NON-NLS-1$
					sendErrorMsg(Messages.getString("OS2200DebugTarget_33") + e.getLocalizedMessage()); //$NON-NLS-1$
					precipitousTerminate();
					break;
					
				}
				
				checkPerspective();
				sUCs = processThreads(dbWriter);
				if (sUCs)
					suspended(DebugEvent.STEP_END);
				else
					precipitousTerminate();

				break;


			// Lets the host program go on first, then drops threads and breakpoint listeners, ends
			// the connection and fires the terminate event.
			case tpPROGRAM_EXIT:
				if (!fEnding) {
					OS2200CorePlugin.logger.debug("Program_Exit"); //$NON-NLS-1$
					fEnding = true;
					dbWriter.onWithPads();
					
					fStarted = false;
					fTerminated = true;
					endThreads();
					bkpMgr.removeBreakpointListener(bkpListener);
					bkpMgr.removeBreakpointManagerListener(bkpListener);
					bkpListener.dispose();
					debugConn.terminateIt();
					fDisconnected = true;					
					fireTerminateEvent();
					break;

				}
				System.out.println("still ending"); //$NON-NLS-1$
				break;

			// Same teardown as program exit, without sending anything to the host first.
			case tpSimpleExit:
				if (!fEnding) {
					OS2200CorePlugin.logger.debug("Program_Exit"); //$NON-NLS-1$
					fEnding = true;
					
					fStarted = false;
					fTerminated = true;
					endThreads();
					bkpMgr.removeBreakpointListener(bkpListener);
					bkpMgr.removeBreakpointManagerListener(bkpListener);
					bkpListener.dispose();
					debugConn.terminateIt();
					fDisconnected = true;					
					fireTerminateEvent();
					break;

				}
				System.out.println("still ending"); //$NON-NLS-1$
				break;
			// The null checks allow a task to end before initBreakpoints has run; unlike the other
			// exit paths this one leaves fDisconnected unchanged.
			case tpTASKTERMINATE:
				if (!fEnding) {
					fEnding = true;
					endThreads();
					if (bkpMgr!= null) {
						bkpMgr.removeBreakpointListener(bkpListener);
						bkpMgr.removeBreakpointManagerListener(bkpListener);
					}
					if (bkpListener != null)
						bkpListener.dispose();
					debugConn.terminateIt();
					fStarted = false;
					fTerminated = true;
					fireTerminateEvent();
					break;

				}
				System.out.println("still ending"); //$NON-NLS-1$
				break;
			// The session failed before start-up finished: the target is marked ended and the
			// progress dialog is closed if still active, while threads and breakpoints are left
			// untouched.
			case tpPrestartAbort:
				OS2200CorePlugin.logger.debug("PreStart Abort"); //$NON-NLS-1$
				fDisconnected  = true;
				fStarted = false;
				fTerminated = true;
				fireTerminateEvent();
				
				if (connMonitor != null)
					if (connMonitor.running()) 
						connMonitor.interrupt();
				break;
			// handle MonitorMessage
			case tpMonitorMessage:
				// Only updates the text; the ConnectionMonitor picks it up on its next 500 ms
				// tick.
				startMonitorMessage = (String)inCall.getCallThing();
				break;
			// Sent by halt() after the user cancels start-up, as well as by the connection itself.
			case tpPrecipitousTerminate:
				OS2200CorePlugin.logger.debug("PostStart Abort"); //$NON-NLS-1$
				fDisconnected  = true;
				precipitousTerminate();
				
				if (connMonitor != null)
					if (connMonitor.running()) 
					  connMonitor.interrupt();
				break;
			case tpPADSLIB_LEVEL:
				// Stored so that tpINITIAL can skip asking the connection; an incompatible level
				// ends the session at once.
				versionPads = (String)inCall.getCallThing();
				PadsLibVersionChecker test1 = new PadsLibVersionChecker(versionPads);
				if (! test1.isCompatible()) {
					String errMessage = Messages.getString("OS2200DebugTarget_30") +   //$NON-NLS-1$
							versionPads +  
							Messages.getString("OS2200DebugTarget_31") + //$NON-NLS-1$
							Messages.getString("OS2200DebugTarget_32") + test1.getPadsRange();  //$NON-NLS-1$
					sendErrorMsg(errMessage);
					precipitousTerminate();
				}
				break;
				
			// Shows the configured ID next to the one the host reported and ends the host session
			// through the callback's writer; the target itself is torn down here only if
			// EndSession throws.
			case tpWrongID:
				String ePadsID = (String) inCall.getCallThing();
				String errMesss = Messages.getString("OS2200DebugTarget_26") + "'" + debugID + //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("OS2200DebugTarget_27") + ePadsID + Messages.getString("OS2200DebugTarget_28"); //$NON-NLS-1$ //$NON-NLS-2$
				sendErrorMsg(errMesss);
				try {
					(inCall.getCallerControl().getWriter()).EndSession();
				} catch (IOException e) {
					OS2200CorePlugin.logger.info("IOError on EndSession", e); //$NON-NLS-1$
					sendErrorMsg(Messages.getString("OS2200DebugTarget_29") + e.getLocalizedMessage()); //$NON-NLS-1$
					precipitousTerminate();
					break;
				}
			default:
				break;

			}
		}
	}

	/**
	 * Shared teardown for every failure; the listener check covers failures before
	 * initBreakpoints. Each call ends the connection again and fires another terminate event.
	 */
	void precipitousTerminate() {
		fStarted = false;
		fTerminated = true;
		endThreads();
		if (bkpMgr != null && bkpListener != null) {
			bkpMgr.removeBreakpointListener(bkpListener);
			bkpMgr.removeBreakpointManagerListener(bkpListener);
			bkpListener.dispose();
		}
	
		if (debugConn != null)
			debugConn.terminateIt();
		fDisconnected = true;					
		fireTerminateEvent();
		
	}

	/**
	 * Step out of the current procedure, with the same reply handling and refusal dialogs as
	 * stepInto.
	 */
	protected void stepReturn(WriterTo2200 dbWriter) throws DebugException {
		if (isSuspended()) {
			resumed();
			startRun();
			String sVal = "";  //$NON-NLS-1$
			try {
				sVal = dbWriter.stepOut();
			} catch (IOException e) {
				OS2200CorePlugin.logger.info("IOError on StepOut", e); //$NON-NLS-1$
				sendErrorMsg(Messages.getString("OS2200DebugTarget_82") + e.getLocalizedMessage()); //$NON-NLS-1$
				precipitousTerminate();
				
			}
			if (! sVal.equals("")) { //$NON-NLS-1$
				OS2200CorePlugin.logger.debug("Message doing stepOut " + sVal); //$NON-NLS-1$
				if ( sVal.indexOf("REMOVE STEP") >= 0) { //$NON-NLS-1$
					// a step is active
					
 					// do a remove
					OS2200CorePlugin.logger.debug("doing a remove step"); //$NON-NLS-1$
					String rVal = dbWriter.removeStep();
					if (rVal.equals("")) { //$NON-NLS-1$
						try {
							sVal = dbWriter.stepOut();
						} catch (IOException e) {
							OS2200CorePlugin.logger.info("IOError on StepOut", e); //$NON-NLS-1$
							sendErrorMsg(Messages.getString("OS2200DebugTarget_83") + e.getLocalizedMessage()); //$NON-NLS-1$
							precipitousTerminate();
							
						}
						if (! sVal.equals("")) { //$NON-NLS-1$
							//something bad
							MessageDialog.openError(OS2200FileInterface.UIActiveWindow().getShell(), Messages.getString("OS2200DebugTarget_84"), sVal); //$NON-NLS-1$
							OS2200CorePlugin.logger.info("cannot do stepOut \n" +sVal); //$NON-NLS-1$
						}
					} else {
						MessageDialog.openError(OS2200FileInterface.UIActiveWindow().getShell(), Messages.getString("OS2200DebugTarget_85"), rVal); //$NON-NLS-1$
						OS2200CorePlugin.logger.info("cannot do remove Step \n" +rVal); //$NON-NLS-1$
					}

				}
			}
		}
	}
	
	/**
	 * Pre-increments, so each call yields a new number one higher than the last.
	 */
	public int  getNextTrapId(){
		
		return ++lastTrapId;
	}	
	public void setMonitorMessage(String sMm) {
		startMonitorMessage = sMm;
		
	}
	public OS2200BreakpointListener getBreakpointListener() {
	
		return bkpListener;
	}
	/**
	 * Always appends, even if the frame already has an entry; getValList returns the first match.
	 */
	public void addValList(OS2200StackFrame inFrame) {
		valLists.add( new ValueMemory(inFrame));
	}
	/**
	 * Finds the frame's ValueMemory with sameFrame, or creates and remembers a new one, so
	 * repeated calls for the same frame share state.
	 */
	public ValueMemory getValList(OS2200StackFrame inFrame) {
		for (ValueMemory vM : valLists)
			if (vM.sameFrame(inFrame))
				return vM;
		
		ValueMemory vM = new ValueMemory(inFrame);
		valLists.add(vM);
		return vM;
	}
	
	public OS2200DebugConnect getDebugConnect() {
		return debugConn;
	}
	public SingleOpQueue getSingleOPQueue() {
		return theSingleOPQueue;
	}
	/**
	 * Progress dialog thread for one variable or register retrieval, controlled by the calling
	 * method through interrupt and setDone.
	 */
	class RetrieverMonitor extends Thread implements Runnable {
		boolean keepGoing;
		int waitTime = 500;
		boolean started;
		boolean done;
		boolean interrupted;
		String mainHeading;
		String firstTask;
		WriterTo2200 write2200;
		
		public RetrieverMonitor(String mainHeading, String firstTask,WriterTo2200 theWriter) {
			this.mainHeading = mainHeading;
			this.firstTask = firstTask;
			// Resets the shared subtask text that the dialog loop shows.
			retrieveMonitorMessage = firstTask;
			keepGoing = false;
			interrupted = false;
			done = false;
			write2200 = theWriter;
			
		}
		/**
		 * Overrides Thread.interrupt to set flags only; the dialog loop sees them within 500 ms
		 * and returns.
		 */
		public void interrupt() {
			OS2200CorePlugin.logger.debug("interrupting retriever dialog");
			keepGoing = false;
			interrupted = true;
		}
		public boolean running() {
			return keepGoing;
		}
		
		/**
		 * Sets keepGoing on the UI thread just before the operation starts, then waits there until
		 * it returns.
		 */
		public void run() {
		
			Shell theShell = null;
			IWorkbenchWindow theW = OS2200FileInterface.UIActiveWindow();
			if (theW !=  null){
				theShell = theW.getShell();
			}
			if (theShell == null)
				OS2200CorePlugin.logger.debug("shell is null");
			Display cuDisplay = Display.getCurrent();
			if (cuDisplay == null) {
				cuDisplay = Display.getDefault();
			}
			
			final StartingDebugMonitor context = new StartingDebugMonitor(theShell);
			cuDisplay.syncExec(
				new Runnable() {
					public void run() {
						try {
							keepGoing = true;
								context.run(true, true, operation);
							} 
						catch (InvocationTargetException invEx) {
								OS2200CorePlugin.logger.warn("Exception from wait for connect", invEx); //$NON-NLS-1$
					        } 
						catch (InterruptedException intEx) {
								OS2200CorePlugin.logger.warn("Exception from wait for connect", intEx);//$NON-NLS-1$
								return;
							}
						}
					}
							);
			}
		/**
		 * Polls every 500 ms until keepGoing is cleared or the dialog is cancelled; a cancel only
		 * stops this loop and does not stop the retrieval on the host.
		 */
		private IRunnableWithProgress operation = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				OS2200CorePlugin.logger.debug("starting retriever dialog");
				done = false;
				monitor.beginTask(mainHeading, 15);
				monitor.subTask(firstTask);
				while (keepGoing && !interrupted) {
					try {

						Thread.sleep(waitTime);
						if (monitor.isCanceled() ) {
							OS2200CorePlugin.logger.debug("retrieval cancelled");
							keepGoing = false;
							interrupted = true;
							
						} 
						monitor.subTask(retrieveMonitorMessage);
					} catch (InterruptedException ie) {
						OS2200CorePlugin.logger.debug("interrupted "); //$NON-NLS-1$
							return;
					}
				} 
			}		
		};
		public void setDone(boolean done) {
			this.done = done;
			
		}
	}
}
