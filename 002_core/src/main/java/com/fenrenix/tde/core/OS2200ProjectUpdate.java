/*
 * Static helpers that keep an Eclipse project tied to its OS 2200 host. Project settings are read
 * and written as persistent properties through ProjectProperties. setLinks and addLinks turn a
 * list of ElementSelectionObject entries into linked files that point into the project's CIFS
 * directory; setLinks also deletes stale links. connectOS2200 and disconnectOS2200 attach or
 * detach the CIFS share of the project's host account. Shared static state: linkNotes is refilled
 * by setLinks or addLinks and shown later by displayLinkNotes, fCifsConnMap records which projects
 * have connected through each login account, and sessionMgrs caches one SessionMgr per project.
 */
package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.session.ISession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.texteditor.MarkerUtilities;

public final class OS2200ProjectUpdate {
	/**
	 * Stored or returned as the CharConv value when a file has no character conversion;
	 * hasCharConversion treats it like an absent value, and getCharConversion falls back to it on
	 * null or error.
	 */
	public static final String NoCharConversion = "<NONE>";

	/**
	 * Property key for the host connection name that connectOS2200, disconnectOS2200 and
	 * displayOpenError pass to LoginAccount.getLoginAccount; getProperties defaults it to "".
	 */
	public static final String hostId = "hostID";

	public static final String workFile = "workFile";

	public static final String workFilenode = "workFilenode";

	public static final String CIFSDir = "CIFSDir";

	public static final String buildStream = "buildStream";

	public static final String breakpointFiles = "breakpointFiles";

	/**
	 * Share name used by getShareName for cstShare; getProperties defaults it to "os2200", and
	 * connectOS2200 uses it whenever ProjShare is empty.
	 */
	public static final String OS2200Share = "OS2200Share";

	public static final String ProjShare = "ProjectShare";

	/**
	 * Holds the name of a Share constant; getShareState parses it with Enum.valueOf, so any other
	 * non-empty text throws IllegalArgumentException.
	 */
	public static final String ShareState = "ShareState";

	public static final String ShareBreakpoints = "ShareBreakpoints";

	public static final String BreakpointShare = "BreakpointShare";

	public static final String DebugID = "DebugID";

	public static final String DebugPortNumber = "DebugPortNumber";

	public static final String DebugIPCallback = "DebugIPCallback";

	public static final String DebugLibFile = "DebugLibFile";

	public static final String DebugBuild = "DebugBuildScript";

	/**
	 * getProperties defaults this key to "Main" when the project has no value, not to
	 * BuildTypeStandard or BuildTypeDebug.
	 */
	public static final String BuildType = "BuildType";

	public static final String BuildTypeStandard = "Standard";

	public static final String BuildTypeDebug = "Debug";

	public static final String MASMElementName = "MASMElementName";

	public static final String[] eltTypes = { "<default>", "ELT", "COB", "C",
			"H", "JAVA", "FOR", "ASM", "MSM", "PLS", "TXT" };

	/**
	 * setBuilder puts a command with this builder name ahead of every other builder in the build
	 * spec.
	 */
	public static final String builderName = "com.fenrenix.tde.core.OS2200Builder";

	/**
	 * finishProject adds this nature to new projects, and deleteFileFromOS2200Project acts only on
	 * projects that carry it.
	 */
	public static final String natureName = "com.fenrenix.tde.core.OS2200";

	public static final String CnatureName = "org.eclipse.cdt.core.cnature";

	/**
	 * Qualifier of every QualifiedName built here; the private ID field holds the same text, so
	 * the names built in isConverted and getRawLoc match TRANS_WRITTEN and ORIGINAL_RAW.
	 */
	public static final String SessID = "com.fenrenix.tde.core";

	/**
	 * Localized marker text; setLinks deletes an existing link whose matching entry has this as
	 * its elementType.
	 */
	public static String DeletedFlag = Messages.getString("DeletedFlag");

	/**
	 * Per-file property holding the name of the character conversion, read by hasCharConversion,
	 * hasKanji and getCharConversion.
	 */
	public static final String CharConv = "CharacterConversionNeeded";

	/**
	 * Per-file property set by setLinks and addLinks only when an entry's native name differs from
	 * its element name.
	 */
	public static final String NativeName = "NativeName";

	public static final String Trans = "Translate";

	public static final String TranslateLJtoSJ = "TranslateLJtoSJ";

	public static final String SaveToggleState = "Saved";

	public static final String TransWritten = "TranslationWritten";

	public static final String Written = "Written";

	public static final String CharSet = "CharacterSet";

	public static final String TransMe = "TranslateMe";

	public static final String DoTrans = "YesDoTrans";

	public static final String OriginalLink = "OriginalLink";

	public static final String OriginalRaw = "OriginalRaw";

	public static final String ProjectSession = "ProjectSession";

	public static final String Pseudo2200Proj = "Pseudo2200Proj";
	
	public static final String ShowFlexBuildStreamProjectProperties = "ShowFlexBuildStreamProjectProperties";
	
	public static final String DoNotShowFlexBuildStream = "DoNotShowFlexBuildStream";

	public static final QualifiedName ORIGINAL_RAW = new QualifiedName(
			SessID, OriginalRaw);

	public static final QualifiedName TRANS_WRITTEN = new QualifiedName(
			SessID, TransWritten);

	public static final QualifiedName ORIGINAL_LINK = new QualifiedName(
			SessID, OriginalLink);

	public static final QualifiedName CHAR_SET = new QualifiedName(SessID,
			CharSet);

	public static final String HMV_STS_FREQUENCY = "hmvStatusFrequency";

	public static final QualifiedName SCHEDULED_HMV_STS_CHECK = new QualifiedName(
			SessID, HMV_STS_FREQUENCY);

	public static final QualifiedName SHOW_FLEX_BUILD_STREAM_PROJECT_PROPERTIES = new QualifiedName(
			SessID, ShowFlexBuildStreamProjectProperties);
	
	public static final QualifiedName DO_NOT_SHOW_FLEX_BUILD_STREAM = new QualifiedName(
			SessID, DoNotShowFlexBuildStream);
	

	/**
	 * Replaced by a new list at the start of every setLinks or addLinks call, even when the
	 * element list is null, so displayLinkNotes shows only notes from the latest run.
	 */
	public static ArrayList<String> linkNotes;
	
	private static String ID = "com.fenrenix.tde.core";

	/**
	 * How getShareName picks the share: stdShare always uses "os2200", cstShare the OS2200Share
	 * property, nShare the ProjShare property; value() gives the numeric code passed to the
	 * constructor.
	 */
	public static enum Share {
		stdShare(0), cstShare(1), nShare(2), unknown(3);
		private final int value;
		private Share(int v) { value = v; }
		public int value() { return value; }
	}
	
	/**
	 * Represents the connect status when the connection entry does not have a
	 * valid host-id and the connection entry cannot be fetched from OS2200Plugin listing
	 */
	public static final long ConnectionInvald = -1001;

	// <hostID1,<projName1,projName1,....>>, <hostID2,<projName1,projName1,....>>
	private static Map<String, LinkedList<String>> fCifsConnMap = new HashMap<String, LinkedList<String>>();
	
	/**
	 * Writes every key of myProperties onto the project through setPropertyFor; the keys are cast
	 * to String, so a Properties holding a non-String key throws ClassCastException.
	 */
	public static void setProperties(IProject project, Properties myProperties)
			throws CoreException {
		OS2200CorePlugin.logger.debug("Entering setProperties");
		Enumeration keyEnum = myProperties.keys();

		while (keyEnum.hasMoreElements()) {
			ProjectProperties myProjectProperties = new ProjectProperties();
			String thisKey = (String) keyEnum.nextElement();
			myProjectProperties.setPropertyFor(project, thisKey, myProperties
					.getProperty(thisKey));
		}

	}

	/**
	 * Kept as a field so the Runnable given to syncExec in setLinks can read the built text;
	 * setLinks appends one line per case conflict and then restores this header.
	 */
	private static String listString = "A resource exists with a different case exists. \n";
	/**
	 * Makes the project's linked files match myESOList: first it deletes linked members that have
	 * no entry or whose entry is marked deleted, then it creates a link for each usable entry.
	 * Problems are collected in linkNotes, and case conflicts are shown in a dialog. Cancelling
	 * the monitor throws OperationCanceledException between items and keeps the changes made so
	 * far.
	 */
	public static void setLinks(IProject myProject, ArrayList myESOList,
			IProgressMonitor monitor) throws CoreException,
			OperationCanceledException {
		OS2200CorePlugin.logger.debug("Entering setLinks");

		linkNotes = new ArrayList();
		// Without an element list nothing is deleted or linked
		if (myESOList == null) {
			return;
		}
		// getProperties always supplies defaults, so the CIFS directory lookup never sees a
		// missing key.
		Properties myProperties = OS2200ProjectUpdate.getProperties(myProject);
		// Used for translations on symbols and character conversions
		ProjectProperties myProjectProperties = new ProjectProperties();
		String cifsDir = OS2200FileInterface.getCIFSDir(myProperties);

		IResource[] myResources = myProject.members();
		OS2200CorePlugin.logger.debug("SetLInks Delete Members Loop");
		// Total work is one unit per stale link plus one per entry still to be linked, as counted
		// by getWorkCount.
		monitor.beginTask("", getWorkCount(myResources, myESOList));

		for (int i = 0; i < myResources.length; i++) {
			monitor.subTask("");
			// Only linked members are examined, so ordinary files and folders in the project are
			// never deleted here.
			if (myResources[i].isLinked()) {
				// does this link appear in the esolist?
				ElementSelectionObject esoItem = OS2200FileInterface
						.findbyLinkname(myESOList, myResources[i].getName());
				if (esoItem == null || esoItem.elementType.equals(DeletedFlag)) {
					// It doesn't, or the element is marked deleted, so delete the link
					monitor.subTask(Messages.getString(
							"OS2200ProjectUpdate.1", myResources[i].getName()));
					// force is true, so the link is removed even if the workspace is out of sync
					// with the file system.
					myResources[i].delete(true, null);
					monitor.worked(1);
				}
			}
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}	
		}

		// now just add all the members
		IPath myPath = myProject.getFullPath();
		OS2200CorePlugin.logger.debug("SetLInks Create members loop");
		
		// Links that could not be created because a resource differing only in case exists
		List<String> conflictList = new ArrayList<String>(10);
		// Full path of the CIFS directory
		String completeCifsDir = TDECoreUtilities.getFullProjectpath(new Path(cifsDir)).toOSString();
		for (int j = 0; j < myESOList.size(); j++) {
			monitor.subTask("");
			ElementSelectionObject linkObject = (ElementSelectionObject) myESOList
					.get(j);
			// Entries with no link name, or flagged editOpen, are skipped completely: no file, no
			// properties and no link for them.
			if ((linkObject.linkName != null)
					&& (linkObject.linkName.length() != 0)
					&& (!linkObject.editOpen)) {

				IPath newLinkPath = new Path(linkObject.linkName);
				IPath fullLinkPath = myPath.append(newLinkPath);
				// This is only a handle; the file may not exist yet, and its existence decides
				// below between creating a link and adding a note.
				IFile linkFile = myProject.getWorkspace().getRoot().getFile(
						fullLinkPath);

				//create a munged file to associate with link 
				String CIFSFilePath = new StringBuilder(completeCifsDir).append(File.separator).
							append(linkObject.elementName).toString();	
				// The first File is built from cifsDir as stored, the second from the resolved
				// full CIFS path that the link will point to.
				TDECoreUtilities.getInstance().createUnInitializedFile
					(new File(cifsDir + File.separator + linkObject.elementName),new File(CIFSFilePath));
					
				IPath newPath = new Path (CIFSFilePath);
				monitor.subTask(Messages.getString("OS2200ProjectUpdate.2",
						linkObject.linkName));
				try {
					// Unlike addLinks, which leaves CharConv untouched when ConvName is null, this
					// passes null in that case.
					if (linkObject.ConvName != null) {
						myProjectProperties.setPropertyFor(linkFile, CharConv,
								linkObject.ConvName);
					} else {
						myProjectProperties.setPropertyFor(linkFile, CharConv,
								null);
					}
					// Slashes in the native name are turned into dots and the comparison ignores
					// case. For example, "SRC/MAIN" against element "src.main" matches, so
					// NativeName gets null; "SRC/OTHER" does not, so the native name is stored and
					// a note is added.
					if (!linkObject.nativeName.replace("/", ".")
							.equalsIgnoreCase(linkObject.elementName)) {
						myProjectProperties.setPropertyFor(linkFile, NativeName,
								linkObject.nativeName);
						if (linkObject.nativeName.length() != 0) {
							linkNotes
									.add(Messages
											.getString(
													"OS2200ProjectUpdate.20", linkObject.elementName,linkObject.nativeName));
						}
					} else {
						myProjectProperties.setPropertyFor(linkFile, NativeName,
								null);

					}

					// ALLOW_MISSING_LOCAL lets the link be created even when the CIFS file is not
					// present locally. An existing link keeps its old target, and an existing
					// plain file of the same name blocks the link and produces a note instead.
					if (!linkFile.exists()) {
						linkFile.createLink(newPath, IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
					} else {
						if (!linkFile.isLinked()) {
							linkNotes.add(Messages.getString(
									"OS2200ProjectUpdate.0", linkFile.getName()));
						}
					}

					monitor.worked(1);
				} catch (Exception e) {
					// Only the case-conflict failure is reported to the user: the text after the
					// first colon and the space that follows is taken as the path. For example,
					// "...case: /P/a.c" becomes "   /P/a.c". Every other failure is only logged,
					// and the loop moves on to the next entry.
					if(e.getMessage().contains("A resource" +
							" exists with a different case")){
						conflictList.add("   " + e.getMessage().substring
								(e.getMessage().indexOf(":") + 2,
										e.getMessage().length()));
					}
					OS2200CorePlugin.logger.info("exception creating link", e);
				}

			}
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
		monitor.done();
		//Notify user of the resource/element that can't be updated
		if(conflictList.size() > 0) {
			for(String value: conflictList) {
				listString = listString + value + "\n";
			}
			listString = listString + "And hence these elements would not be updated.";
			// syncExec runs the dialog on the UI thread and blocks this call until the user closes
			// it.
			Display.getDefault().syncExec(new Runnable() {				 
				public void run() {
					MessageDialog.openInformation(  
							(Display.getDefault()).getActiveShell(),
							Messages.getString("OS2200ProjectUpdate.3"),
							listString);							
				}
			});
		}
		// Restores the header so the next call does not repeat these conflicts.
		listString = "A resource exists with a different case exists. \n";
		OS2200CorePlugin.logger.debug("Exiting setLinks");
	}

	/**
	 * Opens the dialog directly rather than through syncExec, so it must be called on the UI
	 * thread; it shows nothing when the last setLinks or addLinks collected no notes.
	 */
	public static void displayLinkNotes() {
		if (linkNotes != null && linkNotes.size() > 0) {
			String noteToUI = "";
			for (String note : linkNotes) {
				noteToUI += note + "\n";
			}
			MessageDialog.openInformation(OS2200FileInterface.UIActiveWindow()
					.getShell(), Messages
					.getString("OS2200ProjectUpdate.29"), Messages
					.getString("OS2200ProjectUpdate.30") + "\n" + noteToUI);
		}
	}

	/**
	 * Adds links for myESOList without deleting anything. It differs from setLinks in these ways:
	 * the CIFS directory comes from the project itself, each element name is appended to the TOC
	 * file first, CharConv and NativeName are only ever set and never given null, and any failure
	 * silently skips the entry. It never calls beginTask, so the caller must already have started
	 * the monitor's task.
	 */
	public static void addLinks(IProject myProject, List myESOList,
			IProgressMonitor monitor) throws CoreException,
			OperationCanceledException {
		OS2200CorePlugin.logger.debug("Entering addLinks");
		linkNotes = new ArrayList();
		if (myESOList == null) {
			return;
		}
		String cifsDir = OS2200FileInterface.getCIFSDir(myProject);
		// Used for translations on symbols and character conversions
		ProjectProperties myProjectProperties = new ProjectProperties();
		// now just add all the members
		IPath myPath = myProject.getFullPath();
		OS2200CorePlugin.logger.debug("AddLInks Create members loop");

		//Used in TOC creation
		String completeCifsDir = TDECoreUtilities.getFullProjectpath(new Path(cifsDir)).toOSString();
		for (int j = 0; j < myESOList.size(); j++) {
			ElementSelectionObject linkObject = (ElementSelectionObject) myESOList
					.get(j);
			monitor.setTaskName(Messages.getString(
					"OS2200ProjectUpdate.18")
					+ linkObject.linkName);
			if ((linkObject.linkName != null)
					&& (linkObject.linkName.length() != 0)
					&& (!linkObject.editOpen)) {

				IPath newLinkPath = new Path(linkObject.linkName);
				IPath fullLinkPath = myPath.append(newLinkPath);
				IFile linkFile = myProject.getWorkspace().getRoot().getFile(
						fullLinkPath);
				
				//Append CIFS.TOC file with the element name
				try{
					OS2200CorePlugin.logger.debug("Appending TOC file " + completeCifsDir + " with "+
							linkObject.elementName);
					// The TOC is appended even when the link already exists; an IOException is
					// logged, and the link is still created.
					TDECoreUtilities.appendTOC(linkObject.elementName, new File(completeCifsDir));
				}catch (IOException e) {
					OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);
				}
				String CIFSFilePath = new StringBuilder(completeCifsDir).append(File.separator).
							append(linkObject.elementName).toString();				

				IPath newPath = new Path (CIFSFilePath);
				
				try {
					if (linkObject.ConvName != null) {
						myProjectProperties.setPropertyFor(linkFile, CharConv,
								linkObject.ConvName);
					}
					if (!linkObject.nativeName.replace("/", ".")
							.equalsIgnoreCase(linkObject.elementName)) {
						myProjectProperties.setPropertyFor(linkFile, NativeName,
								linkObject.nativeName);
						if (linkObject.nativeName.length() != 0) {
							linkNotes.add(Messages.getString("OS2200ProjectUpdate.20", linkObject.elementName,linkObject.nativeName));
						}
						OS2200CorePlugin.logger.debug("adding native name " +linkObject.nativeName);

					}
					if (!linkFile.exists()) {
						linkFile.createLink(newPath, IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
					} else {

						if (!linkFile.isLinked()) {
							linkNotes.add(Messages.getString(
									"OS2200ProjectUpdate.0", linkFile.getName()));
						}
					}

					monitor.worked(1);
				} catch (Exception e) {
					// a link that cannot be created is skipped
				}

			}
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
		OS2200CorePlugin.logger.debug("Exiting addLinks");
	}

	/**
	 * Counts the work for setLinks. For example, with three linked members of which one has no
	 * entry, and four usable entries of which two match a member name ignoring case, the result is
	 * 1 + 2 = 3. Links deleted because their entry is marked deleted are not counted here.
	 */
	private static int getWorkCount(IResource[] myResources,
			ArrayList myESOList) {
		int count = 0;
		for (int i = 0; i < myResources.length; i++) {
			if (myResources[i].isLinked()) {

				ElementSelectionObject esoItem = OS2200FileInterface
						.findbyLinkname(myESOList, myResources[i].getName());
				if (esoItem == null) {
					count++;
				}
			}
		}
		for (int j = 0; j < myESOList.size(); j++) {
			ElementSelectionObject linkObject = (ElementSelectionObject) myESOList
					.get(j);
			if ((linkObject.linkName != null)
					&& (linkObject.linkName.length() != 0)) {
				if (!linkObject.editOpen) {
					boolean foundit = false;
					for (int i = 0; i < myResources.length; i++) {
						if (myResources[i].getName().equalsIgnoreCase(
								linkObject.linkName)) {
							foundit = true;
							break;
						}
					}
					if (!foundit) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Returns a Properties object that always holds all sixteen keys read below, so callers may
	 * use the values without null checks. Missing values default to "" except OS2200Share
	 * ("os2200"), ShareBreakpoints ("false") and BuildType ("Main").
	 */
	public static Properties getProperties(IProject myProject)
			throws CoreException {
		OS2200CorePlugin.logger.debug("Entering getProperties");
		Properties myProperties = new Properties();
		ProjectProperties projectProperties = new ProjectProperties();

		String myValue = projectProperties.getPropertyFor(myProject, hostId);
		if (myValue == null) {
			myProperties.setProperty(hostId, "");
		} else {
			myProperties.setProperty(hostId, myValue);
		}

		myValue = projectProperties.getPropertyFor(myProject, workFile);
		if (myValue == null) {
			myProperties.setProperty(workFile, "");
		} else {
			myProperties.setProperty(workFile, myValue);
		}

		myValue = projectProperties.getPropertyFor(myProject, buildStream);
		if (myValue == null) {
			myProperties.setProperty(buildStream, "");
		} else {
			myProperties.setProperty(buildStream, myValue);
		}

		myValue = projectProperties.getPropertyFor(myProject, breakpointFiles);
		if (myValue == null) {
			myProperties.setProperty(breakpointFiles, "");
		} else {
			myProperties.setProperty(breakpointFiles, myValue);
		}

		myValue = projectProperties.getPropertyFor(myProject, OS2200Share);
		if (myValue == null) {
			myProperties.setProperty(OS2200Share, "os2200");
		} else {
			myProperties.setProperty(OS2200Share, myValue);
		}
		
		myValue = projectProperties.getPropertyFor(myProject, ProjShare);
		if (myValue == null) {
			myProperties.setProperty(ProjShare, "");
		} else {
			myProperties.setProperty(ProjShare, myValue);
		}
		
		myValue = projectProperties.getPropertyFor(myProject, ShareState);
		if (myValue == null) {
			myProperties.setProperty(ShareState, "");
		} else {
			myProperties.setProperty(ShareState, myValue);
		}
		
		myValue = projectProperties.getPropertyFor(myProject, ShareBreakpoints);
		if (myValue == null) {
			myProperties.setProperty(ShareBreakpoints,
					Boolean.toString(false));
		} else {
			myProperties.setProperty(ShareBreakpoints,
					myValue);
		}
		
		myValue = projectProperties.getPropertyFor(myProject, BreakpointShare);
		if (myValue == null) {
			myProperties.setProperty(BreakpointShare, "");
		} else {
			myProperties.setProperty(BreakpointShare, myValue);
		}
		
		myValue = projectProperties.getPropertyFor(myProject, DebugID);
		if (myValue == null) {
			myProperties.setProperty(DebugID, "");
		} else {
			myProperties.setProperty(DebugID, myValue);
		}

		myValue = projectProperties.getPropertyFor(myProject, DebugPortNumber);
		if (myValue == null) {
			myProperties.setProperty(DebugPortNumber, "");
		} else {
			myProperties.setProperty(DebugPortNumber, myValue);
		}

		myValue = projectProperties.getPropertyFor(myProject, DebugIPCallback);
		if (myValue == null) {
			myProperties.setProperty(DebugIPCallback, "");
		} else {
			myProperties.setProperty(DebugIPCallback, myValue);
		}
		
		myValue = projectProperties.getPropertyFor(myProject, MASMElementName);
		if (myValue == null) {
			myProperties.setProperty(MASMElementName, "");
		} else {
			myProperties.setProperty(MASMElementName, myValue);
		}
		

		myValue = projectProperties.getPropertyFor(myProject, DebugLibFile);
		if (myValue == null) {
			myProperties.setProperty(DebugLibFile, "");
		} else {
			myProperties.setProperty(DebugLibFile, myValue);
		}

		myValue = projectProperties.getPropertyFor(myProject, DebugBuild);
		if (myValue == null) {
			myProperties.setProperty(DebugBuild, "");
		} else {
			myProperties.setProperty(DebugBuild, myValue);
		}
		
		myValue = projectProperties.getPropertyFor(myProject, BuildType);
		if (myValue == null) {
			myProperties.setProperty(BuildType, "Main");
		} else {
			myProperties.setProperty(BuildType, myValue);
		}

		return myProperties;
	}
	
	/**
	 * A null or empty ShareState yields stdShare; any other value must be an exact Share constant
	 * name.
	 */
	public static Share getShareState(IProject myProject) {
		OS2200CorePlugin.logger.debug("");
		ProjectProperties pp = new ProjectProperties();
		String shareState = pp.getPropertyFor(myProject, ShareState);
		if (shareState != null && !shareState.equals("")) {
			return Share.valueOf(Share.class, shareState);
		} else {
			return Share.stdShare;
		}
	}

	/**
	 * With a Properties object from getProperties, an unset ShareState is "" and therefore yields
	 * stdShare.
	 */
	public static Share getShareState(Properties myProperties) {
		OS2200CorePlugin.logger.debug("");
		String shareState = myProperties.getProperty(ShareState);
		if (shareState != null && !shareState.equals("")) {
			return Share.valueOf(Share.class, shareState);
		} else {
			return Share.stdShare;
		}
	}
	
	/**
	 * Reads the share properties straight from the project, so cstShare or nShare can return null
	 * when that property is unset, and unknown returns null.
	 */
	public static String getShareName(IProject myProject) {
		Share shareState = getShareState(myProject);
		ProjectProperties pp = new ProjectProperties();
		switch(shareState) {
		case stdShare:
			return "os2200";
		case cstShare:
			return pp.getPropertyFor(myProject, OS2200Share);
		case nShare:
			return pp.getPropertyFor(myProject, ProjShare);
		default:
			return null;
		}
	}

	/**
	 * Same choice as the IProject overload, but it falls back to "os2200" for unknown, and unset
	 * keys give the defaults from getProperties.
	 */
	public static String getShareName(Properties myProperties) {
		Share shareState = getShareState(myProperties);
		switch(shareState) {
		case stdShare:
			return "os2200";
		case cstShare:
			return myProperties.getProperty(OS2200Share);
		case nShare:
			return myProperties.getProperty(ProjShare);
		default:
			return "os2200";
		}
	}
	
	/**
	 * Collects only the top-level linked files (not folders) as ElementSelectionObject entries
	 * built from the raw location, the name and the extension ("" when there is none). An
	 * exception ends the scan and returns the entries gathered so far.
	 */
	public static ArrayList getLinks(IProject myProject) {
		OS2200CorePlugin.logger.debug("Entering getLinks");
		IResource[] myResources;
		ArrayList linkESO = new ArrayList();
		try {
			myResources = myProject.members();

			for (int i = 0; i < myResources.length; i++) {
				IResource myResource = myResources[i];
				if (myResource instanceof IFile) {
					IFile myFile = (IFile) myResource;
					if (myFile.isLinked()) {
						String thisExt = myFile.getFileExtension();
						if (thisExt == null) {
							thisExt = "";
						}
						ElementSelectionObject eso = new ElementSelectionObject(
								myFile.getRawLocation().toOSString(), myFile
										.getName(), thisExt);
						linkESO.add(eso);
					}
				}
			}
		} catch (Exception e) {
			OS2200CorePlugin.logger
					.debug("ESOLIST couldn't be created properly. ESOLIST-size: "
							+ linkESO.size());
		}

		return linkESO;
	}

	/**
	 * Deletes the element on the host through deleteOS2200Elt, using the last segment of the raw
	 * location as its name, and removes the workspace file only when that returns 0. A project
	 * that is null, closed or lacks the OS 2200 nature gives 0 without deleting anything.
	 */
	public static long deleteFileFromOS2200Project(IFile file,
			boolean deleteOnHost) {
		long status = 0;
		OS2200CorePlugin.logger.debug("Entering deleteFileFromOS2200Project");
		try {
			IPath myPath = file.getFullPath();
			IProject myProject = file.getProject();
			if (myProject != null) {
				if (myProject.isOpen()) {
					if (myProject.getNature(natureName) != null) {				
						Properties myProperties = OS2200ProjectUpdate
								.getProperties(myProject);
						status = OS2200FileInterface.deleteOS2200Elt(
								myProperties, file.getRawLocation()
										.lastSegment(), deleteOnHost);
						if (status == 0) {
							file.delete(IResource.FORCE,
									new NullProgressMonitor());
						}
					}
				}
			}
		} catch (CoreException e) {
			OS2200CorePlugin.logger
					.error(
							"Error possibly due to incorrect installation",
							e);
		}
		return status;
	}

	/**
	 * Only changes desc, putting the new builder at index 0 with no check for an existing entry,
	 * so a second call adds a duplicate; the caller must apply desc, as the one-argument overload
	 * does.
	 */
	public static void setBuilder(IProject myProject, IProjectDescription desc)
			throws CoreException {
		OS2200CorePlugin.logger.debug("Entering setBuilder 1");

		ICommand[] commands = desc.getBuildSpec();
		ICommand command = desc.newCommand();
		command.setBuilderName(builderName);
		ICommand[] newCommands = new ICommand[commands.length + 1];

		// Add it before other builders.
		System.arraycopy(commands, 0, newCommands, 1, commands.length);
		newCommands[0] = command;
		desc.setBuildSpec(newCommands);
	}

	public static void setBuilder(IProject myProject) throws CoreException {
		OS2200CorePlugin.logger.debug("Entering setBuilder 2");
		IProjectDescription desc = myProject.getDescription();

		setBuilder(myProject, desc);
		myProject.setDescription(desc, IResource.FORCE, null);

	}

	/**
	 * Turns off automatic building for the whole workspace and does not turn it back on. It then
	 * appends the OS 2200 and C natures to the description, and creates and opens the project at
	 * projPath.
	 */
	public static void finishProject(IProject myProject, IPath projPath,
			IProjectDescription myDesc, IProgressMonitor myProgressMonitor)
			throws CoreException {
		OS2200CorePlugin.logger.debug("Entering finishProject");
		IWorkspace myWorkspace = OS2200CorePlugin.getWorkspace();
		IWorkspaceDescription myWorkspaceDescription = myWorkspace
				.getDescription();
		myWorkspaceDescription.setAutoBuilding(false);
		myWorkspace.setDescription(myWorkspaceDescription);
		myDesc.setLocation(projPath);
		myDesc.getLocationURI();
		String[] natures = myDesc.getNatureIds();
		String[] newNatures = new String[natures.length + 2];
		System.arraycopy(natures, 0, newNatures, 0, natures.length);
		newNatures[natures.length] = natureName;
		newNatures[natures.length + 1] = CnatureName;		
		myDesc.setNatureIds(newNatures);
		myDesc.getLocationURI();
		myProject.create(myDesc, new NullProgressMonitor());
		myProject.open(new NullProgressMonitor());
		myProject.getDescription().getLocationURI();
	}

	/**
	 * Connects the project's CIFS share and returns 0 on success, CONNECTION_LOST when the share
	 * path cannot be seen locally, ConnectionInvald when no login account matches, or the code
	 * from connectCifs. The result is also stored in the IS_CONNECTED property.
	 */
	public static long connectOS2200(IProject myProject, boolean force)
			throws CoreException {
		OS2200CorePlugin.logger.debug("Entering connectOS2200");
		Properties myProperties = OS2200ProjectUpdate.getProperties(myProject);

		String share = myProperties.getProperty(OS2200Share);
		
		String proj = myProperties.getProperty(ProjShare);
		// A non-empty ProjShare wins over OS2200Share, regardless of ShareState, unlike
		// getShareName.
		if(!proj.equals("")) {
			share = proj;
		}
		int index;
		String linkName = myProperties.getProperty(hostId);
		// Fall back to the host entry stored in the preferences for this project
		if (linkName != null && linkName.length() == 0) {
			IPreferenceStore store = PlatformUI.getPreferenceStore();
			linkName = store.getString(myProject.getName());
			// Takes the text after the last '#', so "HOST1#conn1" gives "conn1"; a string with no
			// '#' is used whole, because lastIndexOf returns -1.
			index = linkName.lastIndexOf('#');
			linkName = linkName.substring(index + 1).trim();
		}

		LoginAccount lh = LoginAccount.getLoginAccount(linkName);
		if (lh != null) {		
			HostAccount myHA = lh.getHostAccount();
			long returnVal = 0;
			returnVal = OS2200FileInterface.connectCifs(myHA, share, force);
			
			if(returnVal == 0){
				String hostID = myHA.getCifsHostId();
				StringBuilder sb = new StringBuilder(File.separator);
				// Builds a UNC path from two separators, the CIFS host id and the share; on
				// Windows, host "H1" and share "os2200" give \\H1\os2200.
				sb.append(File.separator).append(hostID).append(File.separator).append(share);				
				if(!new File(UncPath.toLocal(sb.toString())).exists()){					
					returnVal = OS2200FileInterface.CONNECTION_LOST;
				}
				else {
					// Records the project under the login account name, the key that
					// getProjListOfHost and updateHostProjMap look up.
					OS2200ProjectUpdate.setHostProjMap(lh.getName(), myProject.getName());
				}
			}
			
			if(returnVal == 0){
				myProject.setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED, "True");
			}else{
				myProject.setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED, "False");
			}
							
			return returnVal;
		}
		return ConnectionInvald;		
	}

	/**
	 * Status 0 and -1 produce no message. The login account is looked up again only for the error
	 * text, and the dialog is opened through syncExec with no parent shell, then the message is
	 * logged.
	 */
	public static void displayOpenError(long statusCode, IProject myProject) {
		if (statusCode == 0 || statusCode == -1) {
			return;
		}
		String msg = null;
		String title = null;
		Properties myProperties = null;
		LoginAccount lh = null;

		try {
			myProperties = OS2200ProjectUpdate.getProperties(myProject);
			lh = LoginAccount.getLoginAccount(myProperties.getProperty(hostId));
		} catch (CoreException e) {
			OS2200CorePlugin.logger.error(e);
			return;
		}
	
		msg = (Messages.getString("OS2200ProjectUpdate.25", myProject
				.getName(), myProperties.getProperty(hostId),
				OS2200FileInterface.getConnectErrorMsg(statusCode, lh)));
		title = Messages.getString("OS2200CorePlugin.8");

		final String dialogMessage = new String(msg);
		final String dialogTitle = new String(title);
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(null, dialogTitle, dialogMessage);
			}
		});
		OS2200CorePlugin.logger.info(dialogMessage);
	}

	/**
	 * Any value of the TransWritten property counts as converted; a CoreException, such as on a
	 * file that does not exist, gives false.
	 */
	public static boolean isConverted(IFile myFile) {
		try {
			Object qnResponse = myFile
					.getPersistentProperty(new QualifiedName(ID,
							TransWritten));
			if (qnResponse == null) {
				return false;
			}
			return true;
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * True for any stored value other than NoCharConversion, the empty string included; any
	 * exception gives false.
	 */
	public static boolean hasCharConversion(IFile myFile) {
		try {
			ProjectProperties myProps = new ProjectProperties();
			String s = myProps.getPropertyFor(myFile, CharConv);
			if ((s == null) || (s.equals(NoCharConversion))) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True only when CharConv equals the JAPANESE constant exactly.
	 */
	public static boolean hasKanji(IFile myFile) {
		try {
			ProjectProperties myProps = new ProjectProperties();
			String s = myProps.getPropertyFor(myFile, CharConv);
			if ((s == null) || (!s.equals(OS2200CharSetPlugin.JAPANESE))) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * With no stored value, a file name starting with a space selects JAPANESE; for example, "
	 * ab.c" gives JAPANESE and "ab.c" gives NoCharConversion.
	 */
	public static String getCharConversion(IFile myFile) {
		String charConv = NoCharConversion;
		try {
			ProjectProperties myProps = new ProjectProperties();
			charConv = myProps.getPropertyFor(myFile, CharConv);
			if (charConv == null) {
				if (myFile.getName().startsWith(" ")) {
					charConv = OS2200CharSetPlugin.JAPANESE;
				}
			}
		} catch (Exception e) {
			OS2200CorePlugin.logger.error(e.getMessage() + "");
			return NoCharConversion;
		}
		if (charConv == null) {
			return NoCharConversion;
		} else {
			return charConv;
		}
	}

	/**
	 * Prefers the OriginalRaw property and otherwise uses the file's raw location; returns null
	 * only on CoreException.
	 */
	public static String getRawLoc(IFile myFile) {
		try {
			Object qnResponse = myFile.getPersistentProperty(new QualifiedName(
					ID, OS2200ProjectUpdate.OriginalRaw));
			if (qnResponse == null) {
				qnResponse = myFile.getRawLocation().toOSString();
			}
			return (String) qnResponse;
		} catch (CoreException e) {
			return null;
		}

	}

	/**
	 * Uses getShareName, which follows ShareState, and has no preference fallback for an empty
	 * hostId, unlike connectOS2200. It changes neither fCifsConnMap nor IS_CONNECTED.
	 */
	public static long disconnectOS2200(IProject myProject) throws CoreException {
		OS2200CorePlugin.logger.debug("");
		Properties myProperties = OS2200ProjectUpdate.getProperties(myProject);

		String linkName = myProperties.getProperty(hostId);		
		String share = getShareName(myProperties);
		LoginAccount lh = LoginAccount.getLoginAccount(linkName);		
		if (lh != null) {
			HostAccount myHA = lh.getHostAccount();
			String cifsHostID = myHA.getCifsHostId();
			return OS2200FileInterface.disconnectCifs(lh.getHostAccount(), share);
		}
		return ConnectionInvald;
	}
	/**
	 * Copies only the attribute maps of all markers on the resource and its descendants, not their
	 * types; on failure it returns an empty list.
	 */
	public static ArrayList<Map> saveMarkers(IResource myResource) {
		try {
			ArrayList<Map> retArray = new ArrayList<Map>();
			IMarker[] allMarkers = myResource.findMarkers(null, true,
					IResource.DEPTH_INFINITE);
			for (IMarker mark : allMarkers) {
				retArray.add(mark.getAttributes());
			}
			return retArray;
		} catch (CoreException e) {
			OS2200CorePlugin.logger.info("Error saving markers",e);
			return new ArrayList<Map>();
		}
	}

	/**
	 * Every saved map is recreated as a PROBLEM marker whatever its original type; the first
	 * CoreException stops the loop, and that marker and later ones are not created.
	 */
	public static void copyMarks(ArrayList<Map> theMarks, IResource myResource) {
		try {
			for (Map markAttributes : theMarks) {
				MarkerUtilities.createMarker(myResource, markAttributes,
						IMarker.PROBLEM);
			}
		} catch (CoreException e) {
			OS2200CorePlugin.logger.info("Error saving markers",e);
		}
	}
	
	/**
	 * Adds the project to the host's list, creating the list on first use; a repeated project name
	 * is ignored.
	 */
	public static void setHostProjMap(String hostID, String projectName) {

		// host id is already present - LinkedList<projName1,projName1,....>
		if (fCifsConnMap.containsKey(hostID)) {
			List<String> fPrjList = fCifsConnMap.get(hostID);

			// if it is a new project - add the project to the existing project
			// list
			if (!fPrjList.contains(projectName)) {
				fPrjList.add(projectName);
			}
		} else {
			List<String> fPrjList = new LinkedList<String>();
			fPrjList.add(projectName);
			fCifsConnMap.put(hostID, (LinkedList)fPrjList);
		}
	}
	
	/**
	 * Returns the list held in the map itself, or null when the host has no entry.
	 */
	public static List<String> getProjListOfHost(String deviceName) {
		List<String> fPrjList = null;
		if ((fCifsConnMap != null) && (fCifsConnMap.containsKey(deviceName))) {
			fPrjList = fCifsConnMap.get(deviceName);
		}
		return fPrjList;
	}

	/**
	 * Removes the project, and drops the host key when its list becomes empty, so
	 * getProjListOfHost then returns null rather than an empty list.
	 */
	public static void updateHostProjMap(String deviceName, String projectName) {
		// CIFS host entry is present in the map
		// list of <projName1,projName1,....>
		if (fCifsConnMap.containsKey(deviceName)) {
			List<String> fPrjList = fCifsConnMap.get(deviceName);

			// Project entry is present
			if (fPrjList.contains(projectName)) {
				fPrjList.remove(projectName);
				// CIFS host entry is no longer present
				if (fPrjList.size() == 0) {
					fCifsConnMap.remove(deviceName);
				}
			}
		}
	}

	/**
	 * Works from preference entries, not from fCifsConnMap. A project is kept when its entry's
	 * text before the first '#' equals the CIFS host id and its text after the last '#' equals the
	 * connection name, both ignoring case; for example, "HOST1#x#CONN" matches host "host1" and
	 * connection "conn". An entry with no '#' throws inside the try and is logged. Returns null
	 * when the workspace has no projects, and upper-cased names otherwise.
	 */
	public static List<String> getProjListFromAssociatedHost(HostAccount myHA) {
		OS2200CorePlugin.logger.info("");
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		if (projects.length <= 0)
			return null;

		List<String> myPList = new ArrayList<String>(10);
		String deviceName = myHA.getCifsHostId();
		IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();

		String projHostEntry = null;
		String hostEntry = null;
		for (int i = 0; i < projects.length; i++) {
			try {

				projHostEntry = preferenceStore.getString(projects[i].getName());
				if (projHostEntry != null) {
					if (projHostEntry.trim().length() > 0) {
						hostEntry = projHostEntry.substring(0, projHostEntry.indexOf("#"));
						if (hostEntry != null) {
							if (deviceName.equalsIgnoreCase(hostEntry)) {
								String connectionName = projHostEntry.substring(projHostEntry.lastIndexOf("#") + 1, projHostEntry.length());
								if (connectionName.equalsIgnoreCase(myHA.getConnectionName())) {
									myPList.add(projects[i].getName().toUpperCase());
								}
							}
						}
					}
				}
			} catch (Exception e) {
				OS2200CorePlugin.logger.info("Error getting the project list for " + deviceName + " : ", e);
			}
		}
		return myPList;
	}
	
	/**
	 * Scans only the editors of the active page. Editors on external files are skipped, and the
	 * project name is compared ignoring case; getEditor(true) restores an editor that has not been
	 * created yet.
	 */
	public static  IEditorPart[] getDirtyEditorsAssociatedToProj(IProject myProject) {
		IEditorReference[] editorReferences = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		List<IEditorPart> list = new ArrayList<IEditorPart>();
		for (int i = 0; i < editorReferences.length; i++) {
			IFileEditorInput inputFile = null;
			FileStoreEditorInput inputStore = null;		
			IEditorInput input = null;
			try {
				input = editorReferences[i].getEditorInput();
				if (input instanceof FileStoreEditorInput) {
					inputStore = (FileStoreEditorInput) input;
				} else {
					if (input instanceof IFileEditorInput) {
						inputFile = (IFileEditorInput) input;
					}
					if (inputFile != null) {
						IProject prj = inputFile.getFile().getProject();
						if (myProject.getName().equalsIgnoreCase(prj.getName())
								&& editorReferences[i].isDirty()) {
							list.add(editorReferences[i].getEditor(true));
						}
					}
				} 
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}

		IEditorPart[] editorParts = new IEditorPart[list.size()];
		for (int i = 0; i < list.size(); i++) {
			editorParts[i] = list.get(i);
		}
		return editorParts;
	}
	
	/**
	 * The telnet session an OS 2200 project keeps open on its host: the session property
	 * ProjectSession of the project, which the builder reuses.
	 */
	public static final class SessionMgr {
		/**
		 * Private constructor: instances come only from getSessionMgrInstance.
		 */
		private static final QualifiedName PROJECT_SESSION = new QualifiedName(SessID, ProjectSession);
		private final IProject project;

		private SessionMgr(IProject project) {
			this.project = project;
		}

		/** Signs the project's session off the host, if it has one, and forgets it. */
		public void disconnect() {
			try {
				ISession session = (ISession) project.getSessionProperty(PROJECT_SESSION);
				if (session != null && session.active()) {
					// "@fin" is sent before Logout, and only to a session that is still active.
					session.SendCommand("@fin \n");
					session.Logout();
				}
				// setSessionProperty throws CoreException on a project that no longer exists, so
				// the property is cleared only when the project exists.
				if (project.exists())
					project.setSessionProperty(PROJECT_SESSION, null);
			} catch (CoreException e) {
				OS2200CorePlugin.logger.warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * Holds one SessionMgr per project; entries are never removed.
	 */
	private static Map<IProject, SessionMgr> sessionMgrs = new HashMap<IProject, SessionMgr>();

	/**
	 * Synchronized so that concurrent callers for the same project get the same instance.
	 */
	public static synchronized SessionMgr getSessionMgrInstance(IProject project) {
		SessionMgr mgr = sessionMgrs.get(project);
		if (mgr == null) {
			mgr = new SessionMgr(project);
			sessionMgrs.put(project, mgr);
		}
		return mgr;
	}

	private static boolean uiPluginExecuted = false;
	
	public static boolean isUiPluginExecuted() {
		return uiPluginExecuted;
	}

	public static void setUiPluginExecuted(boolean uiPluginLoaded) {
		uiPluginExecuted = uiPluginLoaded;
	}

	
	/**
	 * Gives "" when the project has no work file, since getProperties supplies that default, and
	 * null only when getProperties throws.
	 */
	public static String getWorkFileForProj(IProject project)
	{
		String workFile = null;
		try {
			Properties projProps = getProperties(project);
			workFile = projProps.getProperty(OS2200ProjectUpdate.workFile);
		} catch (CoreException e) {
			OS2200CorePlugin.logger.error(e);
		}
		return workFile;
	}
	
}
