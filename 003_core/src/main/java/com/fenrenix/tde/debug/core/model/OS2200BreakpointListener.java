package com.fenrenix.tde.debug.core.model;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.ProjectProperties;
import com.fenrenix.tde.debug.core.comm.OS2200DebugConnect;
import com.fenrenix.tde.debug.core.comm.WriterTo2200;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.services.IDisposable;

/**
 * This class implements the OS2200 breakpoint listener.
 *
 */
public class OS2200BreakpointListener implements IBreakpointListener,
		IBreakpointManagerListener, IDisposable {

	//DebugTarget
	OS2200DebugTarget uTarget;

	// Debuggers breakpoint manager
	IBreakpointManager bkpMgr;

	/**
	 * Connection used only to clear the last error message before each breakpoint command, so a
	 * stale error is never read as the result of a new one.
	 */
	OS2200DebugConnect osConn;

	// Internal copy of breakpoint array so we can handle multiple additions,
	// deletions and changes.
	private ArrayList<IBreakpoint> bkpList;

	// Hashtable of source file names to OM descriptors
	Hashtable<String, OS2200OmDescriptor> srcTbl;

	// Indicates truth on breakpoint manager enable/disable status
	boolean bkpMgrEnabled;

	// Constant definitions
	static final String CSource = "org.eclipse.cdt.debug.core.sourceHandle";
	static final String CBLSource = "org.eclipse.cobol.core.debug.sourceName";


		static final String CDbCore = "org.eclipse.cdt.debug.core";
	static final String CBLDb = "org.eclipse.cobol.debug";
	static final String OS2200Model = "com.fenrenix.tde.debug.os2200";
	
	static final String dbCoreId = "org.eclipse.debug.core.id";
	static final String dbEnabled = "org.eclipse.debug.core.enabled";
	static final String dbLineNum = "lineNumber";
	static final String osLineNum = "com.fenrenix.os2200.actual.line";
	static final String dbMessage = "message";
	static final String alreadySet = "*E5302";

	// Class contructor
	public OS2200BreakpointListener(OS2200DebugTarget uTarget) {
		this.uTarget = uTarget;
		this.bkpMgr = this.uTarget.getBreakpointManager();
		// create our source table to Universal name relationship
		this.srcTbl = this.uTarget.gotSrcToOm();
		this.osConn = this.uTarget.debugConn;
	}

	/**
	 * breakPointAdded -- A new breakpoint has been set.  If it
	 * was not in our breakpoint list, add it
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {

		// bkpList is created only in initBrkptSet, setAllBrkpts or removeAllBrkpts; an add event
		// before one of them has run throws a NullPointerException here.
		if (!bkpList.contains(breakpoint)) {
			setOSBkpt(breakpoint);
		}

	}

	/**
	 * getBkptList -- Return the current list of breakpoints we know about
	 * 
	 * @return ArrayList list of breakpoints
	 */
	public ArrayList<IBreakpoint> getBkptList() {
		return bkpList;
	}

	/**
	 * setOSBkpt() -- Set an OS2200 breakpoint
	 * 
	 * @param breakpoint
	 *            IBreakpoint current breakpoint
	 */
	private void setOSBkpt(IBreakpoint breakpoint) {

		OS2200CorePlugin.logger.debug("Setting Brkpt");

		try {
			//need shell as buttons do not have a shell attached to it so 
			//cannot popup error messages
			Shell shell = OS2200FileInterface.UIActiveWindow().getShell();
			@SuppressWarnings("unused")
			boolean bkptChecked = breakpoint.isEnabled();
			IMarker marker = breakpoint.getMarker();
			// The enabled flag is read from the marker attribute, defaulting to false, so a marker
			// without the attribute is never sent to the target.
			boolean isEnabled = ((Boolean) marker
					.getAttribute(dbEnabled, false)).booleanValue();
			if (isEnabled) {
				//if it's a watch point
				if (breakpoint instanceof OS2200Watchpoint) {
					setWatchpoint(breakpoint, marker, shell);
				}
				else {
					//its a line breakpoint
					setLineBreakpoint(breakpoint, marker, shell);
				}
			}

		} catch (Exception e) {
			OS2200CorePlugin.logger.error("Internal Error", e);

			OS2200CorePlugin.logger.info("error handling brkpt list", e);

		}

	}

	/**
	 * getLookupName Gets omName from the NativeName property if available,
	 * otherwise returns shortened raw name
	 */
	String getLookupName(IFile file) {
		String omName = null;
		
		ProjectProperties pp = new ProjectProperties();

		// A project NativeName property marks a COBOL source; its absence is taken to mean C or
		// C++.
		String nativeName = pp.getPropertyFor(file, "NativeName");
	
		if (nativeName == null){ //C or C++
			omName = file.getRawLocation().lastSegment();	
		}//C or C++
		else //Cobol
		{
			omName = nativeName;
			// Slashes in the native name become dots, and the result is lowercased to match the
			// srcTbl keys, so "ABC/DEF" looks up "abc.def".
			omName = omName.replace('/', '.');
		}
		return omName.toLowerCase();
	}

	/**
	 * setLineBreakpoint -- Set a breakpoint
	 * 
	 * @param breakpoint
	 *            IBreakpoint current breakpoint
	 * @param marker
	 *            IMarker marker containing all breakpoint info
	 * @param shell
	 *         Shell   the shell object
	 */
	void setLineBreakpoint(IBreakpoint breakpoint, IMarker marker, Shell shell)
			throws Exception {

		String breakpointTypeId = (String) marker.getAttribute(dbCoreId);
		if (null != breakpointTypeId) {
			IFile myFile = (IFile) marker.getResource();
			
			String sPropertyLookupKey = getLookupName(myFile);

			OS2200OmDescriptor omD = srcTbl
					.get(sPropertyLookupKey);
			// A source file with no OM descriptor is ignored silently, and the breakpoint is
			// neither set nor tracked.
			if (omD != null) {
				String origLineVal = Integer.toString(marker.getAttribute(
						dbLineNum, 0));
				osConn.setLastErrorMessage("");
				//don't need to fill in QueueElement at this level, just
				//need enough to turn it into a command
				WriterTo2200 dbWriter = uTarget.getAvailableWriter();
				String tmpS = dbWriter.setBrkpt(omD.getOmEltDesc(), omD.getOmName(), origLineVal);
					// An empty reply means the target accepted the line as given, so that line is
					// stored as the actual line.
					if (tmpS.equals(""))
					{
						marker.setAttribute(osLineNum, origLineVal);
						bkpList.add(breakpoint);
						return;
					}
						
					//check for the second patern
					int openPos = tmpS.indexOf(origLineVal);
					if (openPos > 0) {
						int closePos = tmpS.indexOf(" ", openPos);
						if (closePos > 0) {
							osConn.setLastErrorMessage("");
							String t1 = tmpS.substring(openPos, closePos).trim();
							String msgStr = dbWriter.setBrkpt(omD.getOmEltDesc(), omD
									.getOmName(), t1);
							// An "already set" reply to the retry still counts as success, because
							// the breakpoint exists on the target.
							if (msgStr.equals("") || msgStr.indexOf(alreadySet) >= 0) { //success
								marker.setAttribute(osLineNum, t1);
								bkpList.add(breakpoint);

								return;
							} else {
								OS2200CorePlugin.logger
										.debug("error altering brkpt "
												+ msgStr);
								// On failure the breakpoint is also removed from the manager, so
								// the UI never shows a breakpoint the target does not hold.
								bkpMgr.removeBreakpoint(breakpoint, true);
								if (shell != null)
								MessageDialog.openError(OS2200FileInterface.UIActiveWindow()
										.getShell(), Messages.getString("OS2200BreakpointListener_0"), Messages.getString("OS2200BreakpointListener_1")
												+ removeMsgHead(msgStr));
								return;
							}

						} else {
							// error in pattern 2  
							OS2200CorePlugin.logger
									.debug("error adding brkpt " + tmpS);
							bkpMgr.removeBreakpoint(breakpoint, true);
							if (shell != null)
							MessageDialog.openError(OS2200FileInterface.UIActiveWindow()
									.getShell(), Messages.getString("OS2200BreakpointListener_2"), Messages.getString("OS2200BreakpointListener_3")
											+ removeMsgHead(tmpS));
							return;
						}

					} 
				
				else            //check if a breakpoint on this line already exists
				{
					// A reply that does not echo the line is success only if it says the line
					// already has a breakpoint; any other reply is an error.
					if (tmpS.indexOf("Specified location is already the subject of a breakpoint")>=0)//success
					{	
							marker.setAttribute(osLineNum, origLineVal);
							bkpList.add(breakpoint);
							return;
					}
					bkpMgr.removeBreakpoint(breakpoint, true);
					if (shell != null)
					MessageDialog.openError(OS2200FileInterface.UIActiveWindow()
							.getShell(), Messages.getString("OS2200BreakpointListener_4"), Messages.getString("OS2200BreakpointListener_5")
							+ removeMsgHead(tmpS));
					return;
				}
			}
		}
	}

	/**
	 * setWatchpoint -- Set an watchpoint
	 * 
	 * @param breakpoint
	 *            IBreakpoint current watchpoint
	 * @param marker
	 *            IMarker marker containing all watchpoint info
	 * @param shell
	 *         Shell   the shell object
	 */
	void setWatchpoint(IBreakpoint breakpoint, IMarker marker, Shell shell)
			throws Exception {

		// Only markers of this debug model, placed on this target's project, are set as variable
		// traps.
		String breakpointTypeId = (String) marker.getAttribute(dbCoreId, "generic");
		if (breakpointTypeId.equals(OS2200Model) && 
			breakpoint instanceof OS2200Watchpoint) {
			IResource res = marker.getResource();
			if (res instanceof IProject 
					&& ((IProject)res).getName().equals(uTarget.getProject().getName())) {
				String varName = (String)marker.getAttribute("com.fenrenix.tde.debug.core.variableName");
				
				// Look up info so that OM element info can be set as well
				String omElt = (String)marker.getAttribute("com.fenrenix.tde.debug.core.omElt");
				String omPart = (String)marker.getAttribute("com.fenrenix.tde.debug.core.omPart");
				
				// Get the next trap number
				int trapNum = uTarget.getNextTrapId();
				marker.setAttribute("com.fenrenix.tde.debug.core.trapNumber", Integer.toString(trapNum));
				
				// Set trap in target
				int blockNum = Integer.parseInt((String)marker.getAttribute("com.fenrenix.tde.debug.core.blockNum"));
				WriterTo2200 writer = uTarget.getAvailableWriter();
				writer.setVariableTrap(varName, trapNum, omElt, omPart, blockNum);
				
				OS2200Variable var = ((OS2200Watchpoint)breakpoint).getVariable();
				if (var != null)
					var.setWatchpointToggle(true);
				
				bkpList.add(breakpoint);
			}
		}
	}

	/**
	 * removeWatchPoint -- destroy watchpoint
	 * 
	 * @param wp
	 *            OS2200Watchpoint current watchpoint
	 * @param marker
	 *            IMarker marker containing all watchpoint info
	 */
	void removeWatchPoint(OS2200Watchpoint wp, IMarker marker)
			throws Exception {
		String breakpointTypeId = (String) marker.getAttribute(
				dbCoreId, "generic");
		if (breakpointTypeId.equals(OS2200Model)) {
			IResource res = marker.getResource();
			if (res instanceof IProject 
					&& ((IProject)res).getName().equals(uTarget.getProject().getName())) {
				
				// The trap number written by setWatchpoint must exist; a missing value throws
				// NumberFormatException.
				int trapNumber = Integer.parseInt((String)marker.getAttribute("com.fenrenix.tde.debug.core.trapNumber"));

				WriterTo2200 writer = uTarget.getAvailableWriter();
				writer.removeTrapChange(trapNumber);

				if (bkpList.contains(wp)) {
					bkpList.remove(wp);
				}
				
				if (wp.getVariable() != null)
					wp.getVariable().setWatchpointToggle(false);
			}
		}
	}

	/**
	 * addToArray -- Add a breakpoint to our internal list
	 * 
	 * @param bk
	 *            IBreakpoint current breakpoint
	 */
	public void addToArray(IBreakpoint bk) {

		// Compares with equals, so a breakpoint already in the list is never added twice.
		Iterator<IBreakpoint> espr = bkpList.iterator();

		while (espr.hasNext()) {
			IBreakpoint tp = espr.next();
			if (tp.equals(bk)) {
				return;
			}
		}

		bkpList.add(bk);
	}

	/**
	* removeMsgHead removes beginning of message string.
	* Breakpoint error messages from fenrenix come with a two digit
	* return status number at the head of the message.  This routine
	* removes the return status porion so that message can be displayed
	* in a pop up alert box.
	*
	* @param tmpS  original message string
	* @ return tmpS message string with return status removed
	*/
	String removeMsgHead(String tmpS) {
		
		// format "21 *5306 * line 4 column 25" so remove the
		// beginning up to the first space
		int openPos = tmpS.indexOf("21 ");
		if (openPos >= 0) {		
			tmpS = tmpS.substring(openPos+3);
		}
		return tmpS;
	}

	/**
	 * dispose - release the references held by this listener.
	 */
	public void dispose() {

		// After dispose, any later listener callback throws, because the target, manager and list
		// are null.
		this.uTarget = null;

		this.bkpMgr = null;

		this.bkpList = null;
	}

	/**
	 * removeOSBkpt -- Remove an OS2200 breakpoint
	 * 
	 * @param breakpoint
	 *            IBreakpoint current breakpoint
	 */
	private void removeOSBkpt(IBreakpoint breakpoint) {

		OS2200CorePlugin.logger.debug("Removing Brkpt");

		try {
			IMarker marker = breakpoint.getMarker();
			@SuppressWarnings("unused")
			Boolean isEnabled = (Boolean) marker.getAttribute(dbEnabled);
			String breakpointTypeId = (String) marker.getAttribute(dbCoreId);

			if (null != breakpointTypeId) {
				OS2200CorePlugin.logger
						.debug("Breakpoint type removing breakpoint "
								+ breakpointTypeId);
				//if it's a watch point
				if (breakpoint instanceof OS2200Watchpoint) {
					removeWatchPoint((OS2200Watchpoint)breakpoint, marker);
				}
				else {
					//its a line breakpoint
					
					IFile myFile = (IFile) marker.getResource();
					
					String sPropertyLookupKey = getLookupName(myFile);

					OS2200OmDescriptor omD = srcTbl
							.get(sPropertyLookupKey);
					
					// The actual line recorded when the breakpoint was set is preferred, so
					// removal uses the line the target accepted rather than the editor line.
					String lineStr = (String) marker.getAttribute(osLineNum);
			
					if (lineStr == null) {
						Integer lineInt = (Integer) marker.getAttribute(dbLineNum);
						lineStr = lineInt.toString();
					}
	
					WriterTo2200 dbWriter = uTarget.getAvailableWriter();
					// omD can be null when the file is not in srcTbl; the resulting exception is
					// caught and logged below.
					dbWriter.removeBrkpt(omD.getOmEltDesc(), omD.getOmName(), lineStr);
					if (bkpList.contains(breakpoint)) {
						bkpList.remove(breakpoint);
					}
	
				
				}
			}
		} catch (Exception e) {

			OS2200CorePlugin.logger.error("Internal Error", e);

			OS2200CorePlugin.logger.info("error handling brkpt list", e);

		}

	}

	/**
	 * initBrkptSet() -- Initialize the breakpoints, set all active breakpoints
	 */
	public void initBrkptSet() {

		OS2200CorePlugin.logger.debug("Initializing Brkpts");

		try {
			// Check the breakpoint Manager enablement; disabling kills all
			// breakpoints
			bkpMgrEnabled = bkpMgr.isEnabled();
			// array where each array value is actually a skeleton of an IMarker
			// object
			bkpList = new ArrayList<IBreakpoint>();
			if (!bkpMgrEnabled)
				return;

			IBreakpoint[] bkArray = bkpMgr.getBreakpoints();
			OS2200CorePlugin.logger.debug("bkArray length" + bkArray.length);

			// do for each existing breakpoint
			for (IBreakpoint breakpoint : bkArray) {

				bkpMgr.getTypeName(breakpoint);

				setOSBkpt(breakpoint);
			} // end for loop on breakpoints

		} catch (Exception e) {

			OS2200CorePlugin.logger.error("Internal Error", e);

			OS2200CorePlugin.logger.info("error handling brkpt list", e);

		}
	}

	/**
	 * setAllBrkpts -- Set all breakpoints that are enabled. This is typically
	 * used when the breakpoint manager state is changed from disabled to
	 * enabled.
	 */
	void setAllBrkpts() {

		OS2200CorePlugin.logger.debug("setting all brkpts");

		try {
			// array where each array value is actually a skeleton of an IMarker
			// object
			bkpList = new ArrayList<IBreakpoint>();

			IBreakpoint[] bkArray = bkpMgr.getBreakpoints();
			OS2200CorePlugin.logger.debug("set all bkpts bkArray length"
					+ bkArray.length);

			// do for each existing breakpoint
			for (IBreakpoint breakpoint : bkArray) {

				bkpMgr.getTypeName(breakpoint);

				setOSBkpt(breakpoint);
			} // end for loop on breakpoints

		} catch (Exception e) {

			OS2200CorePlugin.logger.error("Internal Error", e);

			OS2200CorePlugin.logger.info("error handling brkpt list", e);

		}
	}

	/**
	 * removeAllBrkpts -- Remove all breakpoints that are currently enabled.
	 * This is typically used when the breakpoint manager is turned off.
	 */
	void removeAllBrkpts() {

		OS2200CorePlugin.logger.debug("setting all brkpts");

		try {
			// array where each array value is actually a skeleton of an IMarker
			// object
			bkpList = new ArrayList<IBreakpoint>();

			IBreakpoint[] bkArray = bkpMgr.getBreakpoints();
			OS2200CorePlugin.logger.debug("remove all bkpts bkArray length"
					+ bkArray.length);

			// do for each existing breakpoint
			for (IBreakpoint breakpoint : bkArray) {

				bkpMgr.getTypeName(breakpoint);

				removeOSBkpt(breakpoint);
			} // end for loop on breakpoints

		} catch (Exception e) {

			OS2200CorePlugin.logger.error("Internal Error", e);

			OS2200CorePlugin.logger.info("error handling brkpt list", e);

		}
	}

	/**
	 * breakPointChanged -- A breakpoint has been altered. The alterations can
	 * be adding or deleting (adds or removes), or changing the enable state of
	 * the breakpoint (enable/disable). The debugger also alters the breakpoints
	 * to reflect current breakpoint locations (resets the line number of the
	 * marker).
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {

		/**
		 * In order to track the breakpoints we are interested in we have to
		 * keep an INTERNAL list, since the bkpMgr knows nothing about which
		 * IBreakpoints we are interested in.
		 * 
		 * Here's the logic: add only enabled breakpoints that are not in our
		 * list, remove only disabled breakpoints that are in our list, and
		 * when the breakpoint manager is disabled remove the breakpoints that
		 * are in our list.
		 */

		try {

			boolean bkptChecked = breakpoint.isEnabled();

			boolean bkptMgrChecked = bkpMgr.isEnabled();
			// Only enabled breakpoints absent from the list are set and only disabled ones present
			// are removed, so repeated change events never double-send a command.
			if (bkptMgrChecked) {

				// if its in our list and its now disabled, remove it
				if (bkpList.contains(breakpoint) && !bkptChecked) {
					// remove this breakpoint and take it out of our list
					removeOSBkpt(breakpoint);

				} // end if remove
				else {
					// if its not in our list and its now enabled, set it
					if (!bkpList.contains(breakpoint) && bkptChecked) {
						setOSBkpt(breakpoint);
						// set this breakpoint and add it to out list
					} // end if set
				} // end if not remove
			} // end if mgr is checked
			else {
				// cleanup removing only breakpoints that are in our list
				if (bkpList.contains(breakpoint))
					removeOSBkpt(breakpoint);
			}
		} // end try

		catch (CoreException e) {

			// assume no change, take no action

			OS2200CorePlugin.logger.error("Error handling breakpoint change", e);
			OS2200CorePlugin.logger.info("Error handling breakpoint change", e);
		}

	}

	/**
	 * breakPointManagerEnablementChanged -- The breakpoints manager changed
	 * state from enabled to disabled or visa versa
	 * 
	 * @param enabled
	 *            boolean enabled/disabled flag
	 */
	public void breakpointManagerEnablementChanged(boolean enabled) {

		if (enabled) {
			setAllBrkpts();
		} else {
			removeAllBrkpts();
		}
		
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		// Untracked breakpoints (disabled, failed or from other sources) produce no remove
		// command.
		if (bkpList.contains(breakpoint))
			removeOSBkpt(breakpoint);

	}

}
