package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.FileInfo;
import com.fenrenix.os2200.util.MemChecker;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.tde.core.events.TDECoreEventSource;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;
import com.fenrenix.telnet.ui.UserPrompt;
import com.fenrenix.telnet.ui.UserPromptData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.editors.text.NonExistingFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Defines methods, constants and variables for manipulating OS2200 files
 */
public class OS2200FileInterface
{
	/**
	 * Characters allowed in a qualifier or element name once it is upper-cased; legalOS2200EltName
	 * rejects a name as soon as indexOf finds one of its characters missing from this set.
	 */
	private static String legalEltChars      = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-$";
	/**
	 * Full file names may also contain the dot, the qualifier/file asterisk, the directory '#' and
	 * the cycle characters '(', '+' and ')'; legalOS2200FileName checks every character against
	 * this wider set before it splits the name.
	 */
	private static String legalFullFileChars = legalEltChars + ".*#(+)";
	
	/**
	 * connectCifs returns this status on success, and every element operation compares against it
	 * before it touches the share.
	 */
	public static final long CONNECTIONSUCCESSFUL      = 0;
	
	/**
	 * Written inside Display.syncExec by UIActiveWindow and UIActivePage and read after syncExec
	 * returns, so the value belongs to whichever call ran last.
	 */
	public static IWorkbenchWindow iww=null;
	public static IWorkbenchPage iwp = null;;
    /**
     * Used by PastTOC as both the subtype and the elementType of table-of-contents entries that
     * have no counterpart in the ls -2 listing.
     */
    public static final String noCIFS = "NoCIFS";
    /**
     * Sent to list a host directory; parseLS2 also skips lines equal to this text, which the host
     * echoes back.
     */
    public static final String ls2Com ="ls -2";
    /**
     * Looked for in the output of cd; if it is present, getNamesWithSubTypes logs an error instead
     * of parsing the listing.
     */
    public static final String ERRMSG="*ERROR";
    public static final String DEFAULT_SHARE = "os2200";
	public final static String FACSTAT="FAC STATUS: 4";
	/**
	 * connectCifs prompts for a new password and retries on this status; getConnectErrorMsg turns
	 * it into a message naming the CIFS host and user.
	 */
	public static final long ERROR_INVALID_PASSWORD=86;
	/**
	 * getConnectErrorMsg appends the host and qualifier to the system message when a connect
	 * returns this status.
	 */
	public static final long ERROR_NETWORK_NAME_NOT_FOUND=67;
	
	/**
	 * Negative codes are this class's own statuses and positive ones come from the connection
	 * layer; getConnectErrorMsg chooses its message source by the sign. connectCifs also returns
	 * -1 when the password prompt is cancelled.
	 */
	public final static long USER_CANCELED  = -1;
	public final static long CONNECTION_INVALID = -1001;
	public final static long HOST_INVALID = -1002;
	public final static long DELETE_ACCESS_FAILURE = -1003;
	public final static long DELETE_EXISTS_FAILURE = -1004;
	public final static long ELEMENT_CREATION_OK = 0;
	public final static long ELEMENT_CREATION_FAILED = -1005;
	public final static long ELEMENT_EXISTS          = -1006;
	public final static long ELEMENT_CREATION_FAILED_DUE_TO_EXCLUISVE_USE = -1007;
	// returned when a directory which still contains elements cannot be deleted
	public final static long DELETE_DIRECTORY_FAILURE = -1008;
	/**
	 * connectCifs returns this at once, with a dialog, only when isDisplayMsg is true; otherwise
	 * the status falls to the default branch, where the dialog is skipped and the code is returned
	 * silently.
	 */
	public final static long CONNECTION_TIMEOUT    = -1111;
	/**
	 * connectCifs always shows a dialog for this status and returns without retrying.
	 */
	public final static long UNKNOWN_ERROR    = -111;
	/**
	 * renameOS2200Elt returns this when TDECoreUtilities reports that the local copy is not
	 * physically in sync with the host.
	 */
	public final static long OUTOFFSYNC_ERROR    = -2;
	public final static long CONNECTION_LOST    = -1009;
	
	/**
	 * deleteOS2200Elt returns this when the file on the share cannot be opened for reading or for
	 * appending.
	 */
	public final static long FILE_ACCESS_DENIED = -1010;
	
	/**
	 * Two backslashes; put before a host id they form the UNC root, so "HOST1" gives \\HOST1.
	 */
	private static final String HOST_SHARE_PREFIX = "\\\\";
	/**
	 * Host directory under which each CIFS share appears as an entry; session cd and ls commands
	 * are built from it.
	 */
	private static final String CIFS_SHARES = "/.cifs_shares/";
	/**
	 * Backslash joins UNC path parts, while the slash below joins host-side paths and some
	 * java.io.File paths.
	 */
	private static final String OS2200_FILE_SEPARATOR = "\\";
	private static final String OS2200_PATH_SEPARATOR = "/";
	private static final String CIFSUT ="@Cifsut \n";
	private static final String GET_CIFS_SHARES = "cd /.cifs_shares \n";
	private static final String ALL_VERSIONS =  "/************";
	private static final String DELETE_V="@delete,aorv ";
    /**
     * Shared session used by establishSession, executeCommand and sessionLogout; each
     * establishSession replaces it, so only one such session exists at a time.
     */
    public static ISession  sesso = null;
    /**
     * Set by deleteOS2200Elt for named shares from the /.cifs_shares listing and read by deleteObj
     * as the work file prefix; it keeps the value from the last call that set it.
     */
    public static String QSF="";
    /**
     * Set by handle1219 just before it restarts the workbench after it has dropped a mapped drive.
     */
    public static boolean forceRestart = false;
    public static ISession session =null;
    private final static String COBOL_EDITOR_ID="org.eclipse.cobol.ui.editor.COBOLEditor";
    /**
     * Starts at -3 and is set to 1 whenever connectCifs or handle1219 report that a conflicting
     * drive mapping could not be resolved; nothing in this class resets it.
     */
    public static int error1219 = -3;
    public static boolean isOutlookConfigured = false;
    
    private static final String SSG = "@SSG,MN";
    private static final String SKEL = "SKEL"; 
    
    private static final String STAT = "*DISPLAY '[SYSTEM$,1,1,2] (HOST [SYSTEM$,1,4,2]) MHFS STATUS IS [SYSTEM$,1,4,1]'";

    private static final String CAT_ERROR = "E:244433 file is already catalogued."; 
    
    // CIFS connection state per connection name
    public static Map<String, Boolean> fCifsConnMap = new HashMap<String, Boolean>();
    private static Map<String, String> fHostUserIDMap = new HashMap<String, String>();
    
    /**
     * Filled from attributes.txt by parseElementType, with the first token of a line as key and
     * the second as value; getFileEditor looks up a file's base name here to choose an element
     * type.
     */
    public static HashMap<String, String> elementNameMap = new HashMap<String, String>();
	
    /**
     * Cache keyed by user id; each value maps an element name to the copy procs listed for it, and
     * parseCopyProc refreshes it.
     */
    public static HashMap<String,HashMap<String,ArrayList<String>>>Connectiob_CopyProc_Map = new HashMap<String,HashMap<String,ArrayList<String>>>();

    /**
     * Relative directory under the user's home with separators converted to the platform's; it
     * starts with a separator, so it can be added directly to userHome.
     */
    public static String copyProcDir="\\Local Settings\\Application Data\\Fenrenix\\os2200\\dd\\".replace('\\', File.separatorChar);
    public static String userHome = System.getProperty("user.home");
    
    /**
     * Records, for each host account, the UNC path last passed to a connect attempt; handle1219
     * falls back to it when no path was stored in the preference store.
     */
    public static Map connDisConnMap = new HashMap();

    /**
     * Result of determineType: DATA or PROGRAM for a file-level path, ELEMENT for a path one level
     * deeper, NONE when nothing matched.
     */
    public enum Type { DATA, PROGRAM, ELEMENT, NONE };
    
    // element types
    protected static final String COBOL = "COB";
    /**
     * Fallback element type, used when neither the extension, attributes.txt nor the content
     * suggests a more specific one.
     */
    protected static final String ELT = "ELT";
    protected static final String C = "C";
    protected static final String JAVA = "JAVA";
    protected static final String PLS= "PLS";
    protected static final String FOR= "FOR";
    protected static final String ASM= "ASM";
    protected static final String MSM= "MSM";
    protected static final String H="H";
    /**
     * Editor ids returned by getEditorId and getEditorType; openFileInEditor opens the input with
     * whichever id was stored on it.
     */
    protected static final String C_EDITOR_ID="org.eclipse.cdt.ui.editor.CEditor";
    protected static final String JAVA_EDITOR_ID="org.eclipse.jdt.ui.CompilationUnitEditor";
    protected static final String DEFAULT_EDITOR_ID="org.eclipse.ui.DefaultTextEditor";
    protected static final String ASM_EDITOR_EDITOR="org.eclipse.cdt.ui.editor.asm.AsmEditor";
    protected static final String PLUS_EDITOR_ID="com.fenrenix.tde.plus.editor.PlusEditor";
    public final static String UDT_EDITOR_ID="com.fenrenix.os2200.editor.UDTEditor";
    
    /**
     * 5242880 bytes is 5 × 1024 × 1024; OpenAction asks for confirmation for files of this size or
     * larger and then opens them in the UDT editor.
     */
    private static final long LIMITED_FILE_SIZE = 5242880L;
    /**
     * Outputs of getFileEditor, which OpenAction reads immediately after calling it; getFileEditor
     * resets both to null first.
     */
    private static String editorID;
    private static String fileNameStr;
    /**
     * Set by getEltType to the file name when one of its marker lines is found, and reset to null
     * at the start of each scan.
     */
    private static String CBSEltName;
    public static Properties telnetMacroProperties;
    public static Type fileType;
    
    /**
     * Switches on OS2200ProjectUpdate.Share use enum case labels with these same names; Java
     * resolves those labels to the enum constants, not to these int fields.
     */
    private final static int stdShare = 0;
    private final static int cstShare = 1;
    private final static int nShare = 2;
   
    private static final String FILE_SEPARATOR 	= "\\";
    /**
     * Regex that splits on a backslash, optionally preceded by a colon, so "C:\A\B" becomes
     * ["C","A","B"] and "\\HOST\X" becomes ["","","HOST","X"], keeping the leading empty parts.
     */
    private static final String SPLIT_ON_SEPARATOR 	= ":?\\\\";
    private static final String ASTERISK 		= "*";
    private static final String PERIOD			= ".";
    private static final String COLON			= ":";
    private static final String SLASH			= "/";
    private static final String EMPTY_STR		= "";
    private static final String SINGLE_SPACE	= " ";
    private static final String CRLF        	= "\r\n"; 

/**
 * Retrieves the file infoList for the specified project, connection and qualifier
 * 
 * Returns a file infoList as an ArrayList of ElementSelectionObjects
 */
public static InfoPack getInfo(IProject proj,String hostID, String QSF)
	{
 	// Chooses the share name from the project's share state: a custom share reads OS2200Share, a
 	// named share reads ProjectShare, and a standard share keeps DEFAULT_SHARE. A CoreException
 	// makes this overload return null.
 	try
	 {
		Properties fileProps = OS2200ProjectUpdate.getProperties(proj);
		OS2200ProjectUpdate.Share sh = OS2200ProjectUpdate.getShareState(proj);		
		String share=DEFAULT_SHARE;
		// The case labels are Share enum constants, not the int fields of the same names.
		switch(sh)
		{
		case  cstShare:	share = fileProps.getProperty("OS2200Share");
		break;
		case  nShare:	share = fileProps.getProperty("ProjectShare");
		break;
		default:
		break;
		}
		return getInfo(proj, hostID, QSF, share, sh);
	}
    	catch (CoreException e){
    		OS2200CorePlugin.logger.error(Messages.getString("FenrenixInternal"), e);
    		return null;
    	}
	}

/**
 * Gets the host listing from getNamesWithSubTypes, then walks the project's linked files. For each
 * one it takes the last segment of its host location (the stored raw location for converted files)
 * and finds the listed element with that name ignoring case. Unmatched files are inserted in
 * sorted order as DeletedFlag entries; matched ones get the workspace link name. Each entry then
 * gets its character conversion name or null, and whether an editor is open on it.
 */
public static InfoPack getInfo(IProject proj,String hostID, String QSF, String share, OS2200ProjectUpdate.Share sh)
	{
	OS2200CorePlugin.logger.debug("entering getInfo");
	 
	// Created before the call so that a CoreException from the listing still leaves a pack to
	// return.
	InfoPack sfo = new InfoPack();

  	ArrayList infoList = new ArrayList(); 
 	try
	 {
    	sfo = getNamesWithSubTypes(proj,hostID, QSF,share, sh);
   		infoList = sfo.getInfoList();
	}
    	catch (CoreException e){ OS2200CorePlugin.logger.error(Messages.getString("OS2200ProjectUpdate.21"), e);}

	// Merging happens only when the listing produced a list; with a null list the pack is returned
	// as the listing left it.
	if (proj!=null && (infoList!=null))
	   {
		try {if (proj.exists())
	    {
			IResource[] members = proj.members();
			for (int i = 0; i < members.length; i++) 
			{
				ElementSelectionObject eso;
				if (members[i] instanceof IFile) 
				{
					if (members[i].isLinked()) 
					{
						// Converted files keep their host location in a separate property, read
						// with getRawLoc, instead of in the resource's raw location.
						boolean converted = OS2200ProjectUpdate.isConverted((IFile)members[i]);
						IPath rl=null;
						if(converted)
						{
							String rlt = OS2200ProjectUpdate.getRawLoc((IFile)members[i]);
							 rl= new Path(rlt);
						}
						else
						{
							 rl=  	 members[i].getRawLocation();
						}
						if (rl!= null)
						{
							// The last segment is the host element name, which findbyeltname
							// compares with elementName ignoring case.
							String elt=rl.lastSegment();
							eso = findbyeltname(infoList,elt);
							if(eso==null)
							{
								// A linked file whose host element is gone is still shown: for
								// element "ABC" the entry name becomes DeletedFlag + " ABC", and
								// its type is DeletedFlag.
								String name = OS2200ProjectUpdate.DeletedFlag + " " + elt;
								eso = new ElementSelectionObject(name,members[i].getName(),OS2200ProjectUpdate.DeletedFlag);
								addSortedItem(infoList, eso);
							}
							else
							{
								eso.linkName=members[i].getName();
							}
							if(converted || OS2200ProjectUpdate.hasCharConversion((IFile)members[i]))
							{
								String cc = OS2200ProjectUpdate.getCharConversion((IFile)members[i]);
								
								eso.ConvName=cc;
							}
							else
							{
								eso.ConvName=null;
							}
							// Runs a synchronous UI-thread lookup for each linked file, so the
							// caller blocks until the UI thread answers.
							eso.editOpen = isEditOpen(proj,eso.linkName);
						}
					}
				}
			}
	    }
		} catch (CoreException e) { OS2200CorePlugin.logger.error(Messages.getString("OS2200Startup.9"), e);}
		sfo.setInfoList(infoList);
	}
	return sfo;
	}

/**
 * Result slot written by the runnable in isEditOpen and read after syncExec returns.
 */
static boolean returnstat ;

/**
 * Finds the member by name and, on the UI thread, asks the active page whether an editor is open
 * on a FileEditorInput for it; true only if such an editor is found.
 */
public static boolean isEditOpen( IProject prj, String memname) {
			IResource fRes = prj.findMember(memname);
			if( fRes != null && fRes instanceof IFile )
			{
				Display.getDefault().syncExec(new Runnable() {
					public void run() 
					{
						// Reset inside the runnable so the early returns for a missing page or
						// editor leave false.
						returnstat = false;
						
						try {
					    	IFile f = (IFile)fRes;
					    	FileEditorInput fie = new FileEditorInput(f);
					    	IWorkbenchPage ewp = UIActivePage();
					    	if (ewp==null) return;
					    	if (ewp.findEditor(fie) == null) return;
					    	
					    	returnstat= true;
					    	return;
						} catch (Exception e) {
							OS2200CorePlugin.logger.debug("isEditOpen "+ e);
						}
						
					}
				});
			}
		return returnstat;
}
public static String getQSFName(String connID,String Project)
{
	LoginAccount loginAccount = LoginAccount.getLoginAccount(connID);

	if(loginAccount!=null)
	{
		ISession session = Session.New(loginAccount);		
		String iStat = session.Login();

		// Login returns an empty string on success; any other text is treated as a failure.
		if (iStat .length() == 0) {
			session.SendCommand("@cifsut \n");
			String qsf = getQSFfromCIFS(session,Project);
			session.SendCommand("@fin \n");
			String sCmdOut = session.getOutput();
			OS2200CorePlugin.logger.debug(sCmdOut);
			
			session.Logout();
			return qsf;
			
		}
			
	}
	return null;			
}
/**
 * Passing false as ownerOnly applies each permission to all users, not only the owner; the boolean
 * results are not checked.
 */
public static void grantFullAccessToAllUsers(File f) {
	f.setWritable(true, false);
	f.setReadable(true, false);
	f.setExecutable(true, false);
}
public static InfoPack getNamesWithSubTypes(IProject proj,String connID, String QSFName, String shareName,OS2200ProjectUpdate.Share share) throws CoreException 
{
	OS2200CorePlugin.logger.debug("entering getNamesWithSubTypes");
	// Refreshes the static iww on the UI thread before any dialogs are raised.
	UIActiveWindow();
	InfoPack sfo = new InfoPack();
	String qsf=QSFName;
	sfo.setQSFName(qsf);

	LoginAccount loginAccount = LoginAccount.getLoginAccount(connID);

if(loginAccount!=null)
	{
	ISession session = Session.New(loginAccount);
	// For share "os2200" and work file "QUAL*FILE.", getOS2200Path yields "QUAL/FILE", so the
	// session changes to /.cifs_shares/os2200/QUAL/FILE; a named share uses the share root
	// instead.
	String sDir = CIFS_SHARES +  shareName + "/" + getOS2200Path(qsf);
	if(share==OS2200ProjectUpdate.Share.nShare)
		sDir = CIFS_SHARES +  shareName;
	try 
	{
		String iStat = session.Login();
		if (iStat .length() == 0) 
			{
			session.SendCommand("@CIFSUT \n");
			String sCmdOut = session.getOutput();
			OS2200CorePlugin.logger.debug("response-to-CIFSUT: " + sCmdOut);
		
			session.SendCommand("pwd \n");
			sCmdOut= session.getOutput();	
			OS2200CorePlugin.logger.debug("response-to-CIFSUT: " + sCmdOut);
			
			// For a named share the work file is not known in advance: it is read from the
			// /.cifs_shares listing and replaces QSFName in the pack. A null result throws, which
			// the catch below turns into an error dialog.
			if(share==OS2200ProjectUpdate.Share.nShare)	
			{
				
				qsf = getQSFfromCIFS(session,shareName);
				if (qsf == null)
					throw new IllegalStateException("No work file found for share " + shareName);
				sfo.setQSFName(qsf);
			}

			session.SendCommand("cd " +sDir + "\n");	
			String cdOut= session.getOutput();	
			OS2200CorePlugin.logger.debug("response-to-cd: "+cdOut);
			
			session.SendCommand(ls2Com + " \n");
			String lsOut = session.getOutput();
			OS2200CorePlugin.logger.debug("response-to-ls2: "+lsOut);
			
			// the first listing may come back incomplete, retry once
			int workFileTest = -1;
			// The listing counts as complete when it contains " STD#" or " SHARED#"; otherwise ls
			// -2 is sent once more and that second output is used as it is.
			if(lsOut.contains(" STD#"))
				workFileTest = lsOut.indexOf(" STD#");
			else if(lsOut.contains(" SHARED#"))
				workFileTest = lsOut.indexOf(" SHARED#");
			if (workFileTest <0) {
				session.SendCommand(ls2Com + " \n");
				lsOut = session.getOutput();
				
				OS2200CorePlugin.logger.debug("response-to-ls2-A: "+lsOut);
			}
			
			// @use names the work file $$ECLIPSEIDE, so the following @PRT,TL can refer to it
			// without the full qualifier*file.
			session.SendCommand("@use $$ECLIPSEIDE," + qsf +"\n");
			session.SendCommand("@PRT,TL $$ECLIPSEIDE.\n");
			
			sCmdOut= session.getOutput();	
			// The table of contents counts as complete once "NEXT AVAILABLE LOCATION-" appears;
			// otherwise @PRT,TL is sent once more.
			if(sCmdOut.indexOf("NEXT AVAILABLE LOCATION-")<0){
				session.SendCommand("@PRT,TL $$ECLIPSEIDE.\n");
				sCmdOut= session.getOutput();
				OS2200CorePlugin.logger.debug("second prttl: "+sCmdOut);
			}
			
			if ((cdOut.indexOf(ERRMSG)>-1) || (sCmdOut.indexOf(FACSTAT)>-1) ){
				String hostName = loginAccount.getHostAccount().getHostId();
				Throwable t = new Throwable(cdOut);
				OS2200CorePlugin.logger.error(Messages.getString("OS2200FileInterface.13",qsf,hostName), t);
			}
			else{
				// parseLS2 keys its table by the host-side name, which is the key PastTOC builds
				// from the table-of-contents columns.
				Hashtable tocForWorkFile = parseLS2(lsOut, qsf);
				sfo.setInfoList(PastTOC(sCmdOut,tocForWorkFile));
				session.SendCommand("@fin \n");
				sCmdOut = session.getOutput();
	
				OS2200CorePlugin.logger.debug(sCmdOut);
				session.Logout();
			}
				
					
		} else {
				String hostName = loginAccount.getHostAccount().getHostId();
				MessageDialog.openError(getShell(),Messages.getString("OS2200FileInterface.7"),Messages.getString("OS2200FileInterface.8",hostName));
		}
	} catch (Throwable t)
		{
			// Catches every Throwable, including the IllegalStateException above, shows a generic
			// dialog and logs the project-specific message.
			String msg = Messages.getString("OS2200FileInterface.9");
			if (proj!=null)
				msg = Messages.getString("OS2200FileInterface.10", proj.getName());

			MessageDialog.openError(getShell(),Messages.getString("OS2200FileInterface.11") ,
				Messages.getString("OS2200FileInterface.12"));
			OS2200CorePlugin.logger.error(msg, t); 
		}
	}
	else
	{
		MessageDialog.openError(getShell(),Messages.getString("OS2200FileInterface.7"),
				Messages.getString("OS2200CorePlugin.13",connID));
		
	}
	
	return sfo;
}		
	
/**
 * Lists /.cifs_shares and returns the work file behind the named share. If the host answers "DATA
 * IGNORED - IN CONTROL MODE", the session is put back into CIFSUT and the listing repeated; if no
 * STD# or SHARED# entry appears, ls -2 is tried once. For share "MYSHR" and line "MYSHR
 * STD#QUAL*FILE" the result is "STD#QUAL*FILE."; the directory prefix stays, and parseLS2 accepts
 * that form.
 */
public static String getQSFfromCIFS(ISession session,String share){
	session.SendCommand("ls -2a /.cifs_shares \n");
	String sList = session.getOutput();
	if (sList.contains("DATA IGNORED - IN CONTROL MODE"))
	{ 
		session.SendCommand("@cifsut \n");
		session.SendCommand("ls -2a /.cifs_shares \n");
		sList = session.getOutput();
	}
	
	int workFileTest = -1;
	if(sList.contains(" STD#"))
		workFileTest = sList.indexOf(" STD#");
	else if(sList.contains(" SHARED#"))
		workFileTest = sList.indexOf(" SHARED#");
	
	if (workFileTest <0) {
		
		session.SendCommand("ls -2 /.cifs_shares \n");
		sList = session.getOutput();
		OS2200CorePlugin.logger.debug("second-slist taken");
	}
	OS2200CorePlugin.logger.debug("response-to-sList: "+sList);
	
	String[] sTok = sList.split("\n");
	int shareNameLength = share.length();
	String sline = null;
	String qsf = null;
	OS2200CorePlugin.logger.debug("searching for share "+shareNameLength+" "+share);
	for (String element : sTok) { 
		OS2200CorePlugin.logger.debug("share search line: "+element);
		// A line must have at least four characters after the share name, enough for a separator
		// and a marker, before its start is compared with the share name ignoring case.
		if(element.length()>shareNameLength+3)
		{
			String shr=element.substring(0,shareNameLength).toUpperCase();
			if(shr.equals(share.toUpperCase()))
			{
				// Skips the share name; what follows is the separator and the share's target,
				// e.g. " STD#Q*F".
				sline=element.substring(shareNameLength);
				break;
			}
		}	
	}
	if(sline!=null)
	{
		if (sline.length()>0)
		{
		int aStr = -1;
		
		if(sline.contains(" STD#"))
			aStr = sline.indexOf(" STD#");
		else if(sline.contains(" SHARED#"))
			aStr = sline.indexOf(" SHARED#");
		
		if(aStr>-1){
			// trim drops the separator space and the appended dot ends the file name, so "
			// STD#QUAL*FILE" becomes "STD#QUAL*FILE.".
			qsf=sline.trim()+".";
			OS2200CorePlugin.logger.debug("Qf found in cifsshares: "+qsf);
		}
		
		}
		else
		{
			OS2200CorePlugin.logger.debug("sline found in cifsshares corrupt "+sline);
		}
	}
	else
	{
		OS2200CorePlugin.logger.debug("qf not found in cifsshares c");
	}
	// null when the share is not found: no work file name to send to the host
	return qsf;
}

/**
 * Keys the table by the host-side name, which is the form getNamesWithSubTypes needs for PastTOC.
 */
public static Hashtable parseLS2(String sCmdOut,String QSF)
{
	return parseLS2(sCmdOut, QSF, true);
	
}

/**
 * Parses an "ls -2" listing into a table of element names.
 * If isBySubType is true the key is the OS2200 name, otherwise the CIFS name.
 */
public static Hashtable parseLS2(String sCmdOut,String QSF,boolean isBySubType)
{
	// Each useful line looks like "cifsname STD#QUAL*FILE.OSNAME": the word before the marker is
	// the CIFS name, the text between the marker and the last dot must name the requested work
	// file, and the text after the last dot is the host-side name. For "abc.c STD#QUAL*FILE.ABC/C"
	// with QSF "QUAL*FILE.", the table gets ABC/C → abc.c when isBySubType is true, or abc.c →
	// ABC/C when it is false.
	OS2200CorePlugin.logger.debug("entering parseLS2");
	Hashtable ht = new Hashtable();
	
	String qsf=QSF;	

	// A cycle in the requested work file is dropped before comparing, so "QUAL*FILE(2)." is
	// matched as "QUAL*FILE.".
	int cycleIdx = qsf.indexOf("(");
	if (cycleIdx>-1)
		qsf=qsf.substring(0, cycleIdx)+".";
	String []lines = sCmdOut.split("\n");
	
	for (int i=0; i<lines.length; i++){
		String element = lines[i].trim();
		// Skips blank lines, lines shorter than 10 characters and the echoed ls command.
		if(element==null || element.length()==0 || element.length()<10 || element.equals(ls2Com))
			continue;
		// a 132 column entry may be wrapped onto the next line
		if(element.length() ==132 && (i+1<lines.length)){
			// A trimmed 132-character line is joined with the next line only when exactly one of
			// the two contains '*', and the next line is then consumed by the extra i++.
			if( (element.indexOf("*")== -1 && lines[i+1].indexOf("*")!=-1)||
				(element.indexOf("*")!= -1 && lines[i+1].indexOf("*")==-1)
				){
				element+=lines[i+1];
				i++;
			}
		}
		
		// Carriage returns are stripped after any join so that the markers and the last dot are
		// found in one clean line.
		element = element.replace("\r", "").trim();
		
		int pStrIdx = -1;
		int prefixLen = 0;
		String tStr = "";
		if(element.contains(" STD#")){
			pStrIdx = element.indexOf(" STD#");
			// prefixLen covers the leading space and the marker, 5 characters for " STD#" and 8
			// for " SHARED#", so pStrIdx+prefixLen is the first character of the qualifier.
			prefixLen = 5;
			tStr = "STD#";
		}
		else if(element.contains(" SHARED#")){
			pStrIdx = element.indexOf(" SHARED#");
			prefixLen = 8;
			tStr = "SHARED#";
		}
		
		if( pStrIdx >= 0){
			int pDotIdx = element.lastIndexOf(".");
			// The last dot must come after the marker; otherwise the line has no host-side name to
			// take.
			if ( pDotIdx<1 || pDotIdx < pStrIdx )
				continue;
			
			String chk = element.substring(pDotIdx-1, pDotIdx);
			String elSubT = element.substring(pStrIdx+prefixLen, pDotIdx+1);
			// A cycle on the listed file is removed as well: in "QUAL*FILE(2).ABC" the character
			// before the dot is ')', so "(2)" is cut out and "QUAL*FILE." remains for the
			// comparison.
			if ( chk.equals(")")){
				int parenIdx = element.lastIndexOf("(");
				if ( parenIdx == -1 )
					continue;
				elSubT = elSubT.replace(element.substring(parenIdx, pDotIdx), "");
			}
			
			// Accepts the work file given either bare ("QUAL*FILE.") or with its directory prefix
			// ("STD#QUAL*FILE."), ignoring case.
			if( !elSubT.equalsIgnoreCase(qsf) && !(tStr+elSubT).equalsIgnoreCase(qsf))
				continue;
			
				// The scan stops at the space that starts the marker, so a holds everything before
				// the marker, which is the CIFS name after trimming.
				int ii = findSpaceBefore(element, pStrIdx+prefixLen);
				String a = element.substring(0,ii);
				String nativechk = a.trim();
				byte[] barray = nativechk.getBytes();

				// When the first byte of the CIFS name has the value 63, that leading character is
				// dropped before the name is used.
				if(barray[0] == 63){
					nativechk = nativechk.substring(1);
				}
				

				// Names containing ".." and names ending in .rel or .abs are left out of the
				// table.
				if(nativechk.indexOf("..")> -1)
					continue;
				
				if(nativechk.endsWith(".rel") || nativechk.endsWith(".abs"))
					continue;
				
				// The host-side name is stored upper-cased; a line that ends with the dot has none
				// and is skipped.
				String b = element.substring(pDotIdx+1).toUpperCase();
				if(b.length()==0)
					continue;

				if  ( isBySubType ){
					ht.put(b,nativechk);
				}
				else{
					ht.put(nativechk, b);
				}
		}
	}
	return ht;
}

/**
 * Walks left from paramStIdx to the nearest space and returns its index, or 0 when no space is
 * found; paramStIdx must be less than the string length because substring(a, a+1) is read at the
 * start index.
 */
static int findSpaceBefore ( String paramElement, int paramStIdx){

	int a = paramStIdx;
	while (a > 0){
		if(paramElement.substring(a,a+1).equals(" "))
			break;
		a--;
	}
	return a;
}

private static ArrayList PastTOC(String sCmdOut,Hashtable nOsName)
{
	OS2200CorePlugin.logger.debug("entering PastTOC");
	ArrayList infoList = new ArrayList();
	boolean isNoTocEntries = true;
	ElementSelectionObject eso;
	int headerIdx = 0;
	String[] lines=  sCmdOut.split("\n");
	OS2200CorePlugin.logger.debug(" lines to parse "+lines.length);
	// find toc header
	while(isNoTocEntries){
		// The header scan checks lines one by one and stops after the last line; if no header is
		// found, isNoTocEntries stays true.
		if ( lines[headerIdx].length()!=0 && lines[headerIdx].substring(0, 1).trim().equals("D")){
			isNoTocEntries=false;
		}
		headerIdx = headerIdx + 1;
		if ( headerIdx > lines.length-1)
			break;
	}
	
// Without a header there is nothing to parse, so an empty list is returned.
if (isNoTocEntries !=false)	
	return infoList;

	for (int i=headerIdx; i<lines.length; i++)
		{ 
		String element = lines[i];
		OS2200CorePlugin.logger.debug(i+ " "+element);
		// Lines shorter than four characters are compared whole, so a short line cannot make
		// substring throw.
		String nextKey = element.length()<4 ? element.trim() : element.substring(0,4).trim();
		if(nextKey.equals("NEXT")){
				break;
		}
		
		if(element.startsWith("*"))
			continue;
		
		if ( element.length() <= 42 )
			continue;
		
		String osName		= element.substring(3,15).trim();
		String cifsName 	= element.substring(17,29).trim();
		String subType		= element.substring(31,40).trim();
		String eType    	= element.substring(40, 42).trim();
		

		
		// Only symbolic elements, COBOL subtypes and entries of type "-Q" are kept; other
		// table-of-contents lines are ignored.
		if(subType.indexOf("SYMB") >-1 ||
			"-Q".equals(eType)			||
			subType.indexOf("COB")>-1)
		{
			String osn= "";
			if( cifsName.length() == 0)
				osn = osName;
			else 
				osn = osName + "/" +cifsName; 
			
			String osu = osn.toUpperCase();
			// The key is the host name, or host name "/" CIFS name, upper-cased: for columns "ABC"
			// and "C" it is "ABC/C", the same form parseLS2 stores. The value found is the CIFS
			// name, which becomes the entry's elementName.
			String vKey = (String)nOsName.get(osu);
			if(vKey!=null)
			{
				OS2200CorePlugin.logger.debug(" PastTOC osName, cfsName, subtype "+ osu+","+vKey+","+subType);
				eso = SetType(vKey, subType, eType);
				eso.nativeName=osu;
			}
			else
			{			
				// Entries the share listing does not show are still added, under the host name
				// plus a message suffix, with noCIFS as their type.
				eso = SetType(osu+Messages.getString("OS2200FileInterface.78"), noCIFS, "");
				eso.elementType=noCIFS;
			}
			addSortedItem(infoList, eso);
		
		}
		}
	return infoList;
}

/**
 * Compares the subtype exactly, including the padding spaces left by the column cut: "COB  SYMB"
 * and "COB PROC" give COB, and "PLS  SYMB", "C    SYMB" and "FOR  SYMB" give their type codes. Any
 * other subtype leaves the type empty. The entry is created with an empty link name.
 */
private static ElementSelectionObject SetType(String nFile, String subType,String eType) {
		
	String el = nFile; 
	String et = "";
	if (subType.equals("PLS  SYMB"))
	{
		et=PLS;
	}
	if (subType.equals("C    SYMB"))
	{
		et=C;
	}
	if (subType.equals("COB  SYMB"))
	{
		et=COBOL;
		}
	if (subType.equals("COB PROC"))
	{
		et=COBOL;
		}	
	if (subType.equals("FOR  SYMB"))
	{
		et=FOR;
		}
	if(et.equals(ELT))
		et=checkForTypeMatch(nFile);
	
	ElementSelectionObject eso = new ElementSelectionObject(el,"",et);
	return eso;

}

/**
 * Returns the text after the first dot when its upper-case form is in
 * OS2200ProjectUpdate.eltTypes, keeping the original case ("x.c" gives "c" if "C" is listed), and
 * ELT otherwise. With no dot, indexOf is -1, so the whole name is checked as the extension.
 */
public static String checkForTypeMatch(String name)
{
	String type = ELT;
	int index = name.indexOf(".");
	if(index != 0 && index+1 < name.length())
	{
		String ext = name.substring(index+1);
		if(ext.length()>0)
		{
			for(int i=0;i<OS2200ProjectUpdate.eltTypes.length; i++)
			{
				if(ext.toUpperCase().equals(OS2200ProjectUpdate.eltTypes[i]))
					return ext;
			}
			
		}			
	}
	return type;
}


/**
 * Retrieves the names of the files (not directories) in the directory indicated by "dirName".
 */

public static ArrayList getElementNames(String dirName)
{
	// Returns the names of the plain files directly inside dirName, in the order File.list gives
	// them, and an empty list when dirName is not a directory.
	OS2200CorePlugin.logger.debug("entering getElementNames");
	String[] files   = new String[0];
	ArrayList infoList = new ArrayList();
	File f = new File(dirName);
	
	if (!f.isDirectory()){
		return infoList;
	}
	
	files = f.list();
	
	for (int i = 0; i < files.length; i++)
	{
		File t = new File(f, files[i]);
		if (!t.isDirectory())
			infoList.add(files[i]);
	}
	
	return infoList; 
} 




/**
 * Retrieves the names of the linked files of the project that reside on the project's host.
 */

public static ArrayList getLinkNames(IProject proj)
{
	// Collects linked files whose location, in string form, starts with "//" followed by the host
	// id of the project's login account, which keeps only files under that host's UNC root. A
	// CoreException is logged and the names found so far are returned.
	OS2200CorePlugin.logger.debug("entering getLinkNames");
	
	ArrayList infoList = new ArrayList();
	
	 
	try {  
		String userId = OS2200ProjectUpdate.getProperties(proj).getProperty("hostID");
		LoginAccount la = LoginAccount.getLoginAccount(userId);
		String  hstUsrId =  la.getHostAccount().getHostId();


	IResource[] members = proj.members();
	for (int i = 0; i < members.length; i++) {
			if (members[i] instanceof IFile) { 
				IFile fi =(IFile) members[i];
				if( fi.isLinked() && fi.getLocation().toString().indexOf("//"+hstUsrId)==0)
			{
					infoList.add(members[i].getName());	
				}
			}
	}
	}
	catch (CoreException e){ OS2200CorePlugin.logger.error(Messages.getString("OS2200Startup.9"), e);}
	
	return infoList; 
} 


/**
 * Builds the raw network path of a share on the given host
 */
public static String getRawShare(String userId, String shareName)
{
 // For host "HOST1" and share "os2200" the result is \\HOST1\os2200.
 return  (new StringBuilder(HOST_SHARE_PREFIX).append(userId).append(OS2200_FILE_SEPARATOR).append(shareName).toString());    
}        
	        
/**
 * For any qualifier and file name pair 
 * builds the CIFS path to the file
 */

public static String getCIFSFromQualFile(String userId, String fileQual, String shareName)
{
	// Turns "QUAL*FILE." into the share directory of that work file: with user "HOST1" and share
	// "os2200" the result is \\HOST1\os2200\QUAL\FILE in OS form. Only the text before the first
	// dot of the file part is used. When there is no '*' after the first character, the result is
	// "".
	OS2200CorePlugin.logger.debug("");
	String qual     = "";
	String file     = "";
	int divide;

	
	String result = "";

	divide   = fileQual.indexOf(ASTERISK);
	

	if ( divide > 0)
		{
		qual = fileQual.substring(0, divide);
		file = fileQual.substring(divide+1);
		divide = file.indexOf(".");

		if(divide >= 0)
			file = file.substring(0, divide);

		String cPath = HOST_SHARE_PREFIX + userId + OS2200_FILE_SEPARATOR + shareName + OS2200_FILE_SEPARATOR;

		cPath = cPath + qual + OS2200_FILE_SEPARATOR + file;
         
		Path p = new Path(cPath);
		result = p.toOSString();
		
		}

	else
	{
		result = "";
	}
	return result;
}

/**
 * Same split as getCIFSFromQualFile, but the qualifier and file are joined with a dot:
 * "QUAL*FILE." on share "os2200" of HOST1 gives \\HOST1\os2200\QUAL.FILE.
 */
public static String getSharedBKFile(String userId, String fileQual, String shareName)
{
	OS2200CorePlugin.logger.debug("");
	String qual     = "";
	String file     = "";
	int divide;
	
	
	String result = "";
	
	divide   = fileQual.indexOf(ASTERISK);
	
	
	if ( divide > 0)
	{
		qual = fileQual.substring(0, divide);
		file = fileQual.substring(divide+1);
		divide = file.indexOf(".");
		
		if(divide >= 0)
			file = file.substring(0, divide);
		
		String cPath = HOST_SHARE_PREFIX + userId + OS2200_FILE_SEPARATOR + shareName + OS2200_FILE_SEPARATOR;
		
		cPath = cPath + qual + "." + file;
         
		Path p = new Path(cPath);
		result = p.toOSString();
		
	}
	
	else
	{
		result = "";
	}
	return result;
}
/**
 * Reads the project's properties and delegates; a CoreException is logged and null is returned.
 */
public static String getCIFSDir(IProject project) 
{
	OS2200CorePlugin.logger.debug(" get CIFS directory by project");
	String path;
	try {
		path = getCIFSDir(OS2200ProjectUpdate.getProperties(project));
	} catch (CoreException e) {
		OS2200CorePlugin.logger.error(Messages.getString("OS2200FileInterface.93"));
		OS2200CorePlugin.logger.info(Messages.getString("OS2200FileInterface.94"), e);
		return null;
	}
	
	return path;
}

/**
 * 
 * parameters props the project properties
 * returns the CIFS directory of the project's workfile or share
 */
  
public static String getCIFSDir( Properties props) 
{
	// Reads the share name (OS2200Share for standard and custom shares, ProjectShare for named
	// shares), the work file and the connection id from the properties. It then looks up the CIFS
	// host id through the login account and delegates. Missing entries are passed on as null.
	OS2200CorePlugin.logger.debug(" get CIFS directory by properties ");
	OS2200ProjectUpdate.Share sh=null;
	String shareName = null;
	String workFile = null;
	String userId = null;
	LoginAccount la = null;
	HostAccount  ha =null;
	String hostId = null;
	if(props!=null) 
	{
		sh = OS2200ProjectUpdate.getShareState(props);		
		switch(sh) 
				{
				case stdShare:
					shareName = props.getProperty("OS2200Share");
					break;
				case cstShare:
					shareName = props.getProperty("OS2200Share");
					break;
				case nShare:
					shareName =props.getProperty("ProjectShare");
					break;
				default:
					break;
				
				}
		workFile = props.getProperty("workFile");
		userId = props.getProperty("hostID");
	}
	if(userId!=null)	
		la = LoginAccount.getLoginAccount(userId);
	if(la!=null)
		 ha = la.getHostAccount();
	if(ha!=null)
		hostId = ha.getCifsHostId();  
	return getCIFSDir(hostId, workFile, shareName, sh);
}





/**
 * A named share maps to the share root \\host\share, normalized by Path; other share states map to
 * the work-file directory built by getCIFSFromQualFile.
 */
public static String getCIFSDir(String userId, String fileQual, String shareName, OS2200ProjectUpdate.Share sh) 
{
	String thisPath = "";
	
	String dir = null;	
	
	if(sh.equals(OS2200ProjectUpdate.Share.nShare))
	{
		dir = (new StringBuilder(HOST_SHARE_PREFIX).append(userId).append(OS2200_FILE_SEPARATOR).append(shareName).toString());	
		Path p = new Path(dir);
		dir = p.toOSString();
	}
	else
	{
		dir = (thisPath = getCIFSFromQualFile(userId,fileQual, shareName));
	}
	
	return dir;
}

/**
 * @param qual qualifier and file name pair
 * @return OS2200 path
 */

public static String getOS2200Path(String qual)
{
	// Converts "QUAL*FILE." into the host-side path "QUAL/FILE"; text after the first dot of the
	// file part is dropped, so "QUAL*FILE(1)." keeps its cycle as "QUAL/FILE(1)". Without '*' it
	// returns ""; a leading '*' gives "/FILE".
	OS2200CorePlugin.logger.debug("entering getOS2200Path");
	String result="";
	String pre;
	String ext;
	int divide;
	
	
		divide   = qual.indexOf(ASTERISK);
		
	
		if ( divide >= 0)
			{
			pre = qual.substring(0, divide);
			ext = qual.substring(divide+1);
			divide = ext.indexOf(".");

			if(divide >= 0)
				ext = ext.substring(0, divide);

			result = pre+OS2200_PATH_SEPARATOR+ext;
			}

		else
		{
			return "";
		}
	
	OS2200CorePlugin.logger.debug("returning from getOS2200Path "+result);
	return result;
}

public static String getOS2200ElementPath(String qual)
{
	// Converts an element name into a backslash path: "QUAL*FILE.ABC/C" gives fileType "ABC/C",
	// whose first '/' becomes '.', so the result is "QUAL\FILE\ABC.C". "QUAL*FILE." has an empty
	// element part and gives "QUAL\FILE"; without '*' the result is "".
	OS2200CorePlugin.logger.debug("entering getOS2200Path");
	String result="";
	String pre;
	String ext;
	String fileType="";
	int divide;
	
  
		divide   = qual.indexOf(ASTERISK);
		
	
		if ( divide >= 0)
			{
			pre = qual.substring(0, divide);
			ext = qual.substring(divide+1);
			fileType= "";
			divide = ext.indexOf(".");

			if(divide >= 0)
			{
				if (divide < ext.length())
				fileType = ext.substring(divide+1);
			ext = ext.substring(0, divide);
			}

			result = pre+OS2200_FILE_SEPARATOR+ext;
			if ((fileType.isEmpty())==false)
			{
				if(fileType.contains("/")) {
					fileType = fileType.replaceFirst("/", ".");
				}
				result = pre+OS2200_FILE_SEPARATOR+ext+"\\"+fileType;
			}
			}

		else
		{
			return "";
		}
	OS2200CorePlugin.logger.debug("returning from getOS2200Path "+result);
	return result;
}




//////////////////////////////////////////////////////////////////////////////////////////////

public static long connectCifs(HostAccount hostAcct, String share,boolean isDisplayMsg)
{
	// Maps \\host\share with the account's CIFS credentials and returns the connection status. An
	// empty stored password is asked for first. The loop retries while a password error leads to a
	// new password and stops on success, the error 1219 branch or any other status. A password
	// typed at the first prompt is cleared from the account again if the final status is not
	// success; a null account gives HOST_INVALID.
	boolean promptedForPwd=false;
	OS2200CorePlugin.logger.debug("Entering connectCIFS");
	long iStat= -1;
	String Pwd=null;
	if(hostAcct!=null)
	{
		String hid = hostAcct.getCifsHostId();
		String nid = hostAcct.getCifsUserId();
		Pwd = hostAcct.getCifsPassword();
		
		boolean conn=false;
		// The stored CIFS password must not be null; an empty one triggers the prompt, and
		// cancelling returns -1.
		if(Pwd.length()==0)
		{
			UserPrompt up = new UserPrompt();
 	    	UserPromptData upd = new UserPromptData();
 	    	upd.echo = false;
 	    	upd.Title = Messages.getString("OS2200FileInterface.14",hid);
 	    	upd.Prompt = com.fenrenix.telnet.lib.Messages.getString("Session.29",nid);
 			        
 	    	conn = up.show(upd);
 	        
 	        if(conn)
	    	{
 	        	promptedForPwd=true;
	    		String pw = upd.Reply;
	    		hostAcct.setCifsPassword(pw);
	    		Pwd = pw;
				OS2200CorePlugin.logger.debug(" =========> got password from prompt");
	    	}
 	        else{
 				OS2200CorePlugin.logger.info(com.fenrenix.telnet.lib.Messages.getString("Session.19"));
 				OS2200CorePlugin.logger.debug("=========> password prompt cancelled");	
 				return -1;
 	        }
		}
		String uncPath;
		
		uncPath = HOST_SHARE_PREFIX + hid + 
				OS2200_FILE_SEPARATOR +
				share ;
		
		// Asterisks are removed from the user id and the host is put in front: host "HOST1" and
		// user "USER*" give "HOST1\USER".
		String userIdUpper = nid.replace("*", "");
		String fullUserID = hid + OS2200_FILE_SEPARATOR + userIdUpper;
		OS2200CorePlugin.logger.debug("About to connect with "+ uncPath + " " +fullUserID);
		
		boolean bConnDone = false;
		while(!bConnDone)
		{
			// Recorded before every attempt so handle1219 can find the UNC path even when nothing
			// was stored in the preferences.
			connDisConnMap.put(hostAcct, uncPath);
			long startTime = System.currentTimeMillis();
			OS2200AuthInterface oAuth = new OS2200AuthInterface();
			oAuth.executeAuth(hid,uncPath,fullUserID,Pwd);
			iStat = oAuth.getConnectObj().getId();
			
			long endTime = System.currentTimeMillis();
			OS2200CorePlugin.logger.debug(" *** Time consumed to connect to host "+ hid + " took "+
					(endTime - startTime) + " milliseconds *** with status := "+iStat); 
			
			// A timeout returns here only when messages are shown; with isDisplayMsg false it
			// reaches the default branch, which skips the dialog and ends the loop.
			if( iStat == CONNECTION_TIMEOUT && isDisplayMsg){
				MessageDialog.openError(getShell(), Messages.getString("OS2200FileInterface.timeout"), 
						Messages.getString("OS2200FileInterface.timeoutError", hid));
				return CONNECTION_TIMEOUT; // Not proceed further
			}
			if(iStat == UNKNOWN_ERROR){
				MessageDialog.openError(getShell(), Messages.getString("OS2200FileInterface.unknownError"), 
						Messages.getString("OS2200FileInterface.unknownErrorMsg", hid));
				return UNKNOWN_ERROR; // Not proceed further
			}
			String cnMsg = oAuth.getConnectObj().getMessage();
	        // The status is narrowed to int for the switch; success, both password codes and 1219
	        // are the cases handled specially.
	        switch((int) iStat){
	        case ((int) CONNECTIONSUCCESSFUL): 
			{
				// Marks the connection name as connected, which is the key isCifsConnected reads.
				setCifsConnMap(hostAcct.getConnectionName(),true);
	
				fHostUserIDMap.put(hid, fullUserID+"/"+Pwd);
				
				// Stores the UNC path under the CIFS host id in the workbench preference store,
				// with both setValue and putValue, and saves it if needed; handle1219 reads this
				// entry back. The save assumes the store is persistent.
				IPreferenceStore store = PlatformUI.getPreferenceStore();
				store.setValue(hid, uncPath);
				store.putValue(hid, uncPath);
				if (store.needsSaving()){
					try {((IPersistentPreferenceStore)store).save();}
				      catch(IOException e) {
				        e.printStackTrace();
				       }
				}
				
				TDECoreEventSource eventSrc = TDECoreEventSource.getEventSource();
				eventSrc.handleHostConStatusEvent(hostAcct, true);
				OS2200CorePlugin.logger.debug(cnMsg);
				bConnDone = true;
				break;
		  	}
      	    // Status 1326 is handled the same way as ERROR_INVALID_PASSWORD: promtForPassword
      	    // saves the new password and the loop tries again, and a cancel returns -1.
      	    case (int) ERROR_INVALID_PASSWORD:
	        case 1326:
      	    	 Pwd=promtForPassword(hostAcct);	
      	    	 if (Pwd == null) {
      					OS2200CorePlugin.logger.debug(" password change Cancelled ");
      					return -1;
      				}
      	    	 else
      	    		 bConnDone = false;
				 break;
	        case 1219:
	        	// the share is already mapped, possibly with other credentials
	        	OS2200CorePlugin.logger.error("Error 1219 occured for user-id "+ fullUserID);
	        	
	        	// With no stored credentials from an earlier success there is nothing to compare,
	        	// so the attempt ends with a log entry and, if messages are shown, a dialog and
	        	// error1219 set to 1.
	        	String nUserId = fHostUserIDMap.get(hid);
	        	if((nUserId==null) || (nUserId.trim().length() <= 0)){
	        		bConnDone = true;
	        		OS2200CorePlugin.logger.info(uncPath+ " was not disconnected. Please delete the mapped drive manually and restart eclipse.");
	        		if(isDisplayMsg) {	        			
	    		      	MessageDialog.openError(getShell(), 
	    		      			Messages.getString("OS2200FileInterface_2"), 
	        					Messages.getString("OS2200FileInterface_3")+hid+Messages.getString("OS2200FileInterface_7"));
	    		      	        			  	
	        			error1219=1;
	        	   	}
	        	}
	        	else{        			
	    			// The stored value splits into user and password. Same user and same password
	    			// shows an information dialog and keeps the 1219 status. Same user with a
	    			// different password hands over to handle1219 and returns -1. A different user
	    			// reports an error and sets error1219, and anything that does not split into
	    			// two parts gets a generic error dialog.
	    			String[] usridNPwd = nUserId.split("/");
	    			if((usridNPwd != null) && (usridNPwd.length == 2)){
	    				if(fullUserID.equalsIgnoreCase(usridNPwd[0])){
	    					if(Pwd.equalsIgnoreCase(usridNPwd[1])){
	    						  MessageDialog.openInformation(getShell(), 
	    		              			Messages.getString("OS2200FileInterface_0"), 
	    		              			Messages.getString("OS2200FileInterface_1"));
	        					bConnDone = true;
	    					}
	    					else{
	    						handle1219(hostAcct);
	    						return -1;
	    					}
	    				}
	    				else{
	    					MessageDialog.openError(getShell(), 
	        			      			Messages.getString("OS2200FileInterface_2"), 
	            					Messages.getString("OS2200FileInterface_3")+hid+Messages.getString("OS2200FileInterface_4"));
	    					error1219=1;
	    					bConnDone = true;
	    				}
	    			}
	    			else{
	    				OS2200CorePlugin.logger.error("Error connecting to "+hid);
	    				MessageDialog.openError(getShell(), 
	    			      			Messages.getString("OS2200FileInterface_5"), 
	        					Messages.getString("OS2200FileInterface_6")+hid);
	    				bConnDone = true;
	    			}      			
	        	}
	        	break;
	        	
	        default: 
			// Any other status ends the loop; a dialog is shown only when messages are wanted and
			// the status is not a timeout, using the connection message or a default text naming
			// the host.
			if(iStat!= CONNECTION_TIMEOUT)
				{
				if (isDisplayMsg)
				{
					if(cnMsg==null||cnMsg.length()==0){
						cnMsg=Messages.getString("OS2200FileInterface_8")+hid;
					}
					
					MessageDialog.openError(getShell(), Messages.getString("OS2200FileInterface_9")+hid,
					cnMsg);
				}
				}
				OS2200CorePlugin.logger.debug(cnMsg);
				bConnDone = true;
			}
		}
		// A password typed at the first prompt is kept only if the connection succeeded, so the
		// next call prompts again after a failure.
		if(promptedForPwd)
		{
			if(iStat!= CONNECTIONSUCCESSFUL)
			{
				hostAcct.setCifsPassword("");
				OS2200CorePlugin.logger.debug("=========> password nulled");	
			}
		}
	}
	else
	{
		iStat = HOST_INVALID;
		OS2200CorePlugin.logger.debug("null hostaccount!");
	}
	return iStat;		
}
// Offers to disconnect the already mapped drive and restart the workbench
private static int handle1219(HostAccount hostAcct){
	OS2200CorePlugin.logger.debug("");
	
	// A telnet login for the same connection must succeed before the user is offered to drop the
	// existing mapping. On confirmation all editors are saved, the mapped path is taken from the
	// preference store or connDisConnMap, and it is disconnected. On success forceRestart is set
	// and the workbench restarts. A failed disconnect sets error1219, warns and returns 0; a
	// missing account, failed login or refusal returns -1.
	LoginAccount la = LoginAccount.getLoginAccount(hostAcct.getConnectionName());
	if(la!=null) {
      	ISession session = Session.New(la);		
		String iStat1 = session.Login();
				if (iStat1 .length() == 0) {
					RuntimeExec runExec = RuntimeExec.getRuntimeExecInst();
		    		String driveLetter = PlatformUI.getPreferenceStore().getString(hostAcct.getCifsHostId());
		    		if(!(MessageDialog.openConfirm(getShell(), 
	          					Messages.getString("OS2200FileInterface_10"),
	          					Messages.getString("OS2200FileInterface_11")+hostAcct.getCifsHostId()+
			        				 Messages.getString("OS2200FileInterface_12")))){
		    			      return -1;
		    		}
		    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().saveAllEditors(true);
			    	// An empty preference entry means the connect did not complete earlier, so the
			    	// UNC path recorded before the last attempt is used instead.
			    	if(driveLetter.length()==0)
			    		driveLetter = (String) connDisConnMap.get(hostAcct);
					if(runExec.disConnectMapDrive(driveLetter)){
					  	  	OS2200CorePlugin.logger.info(driveLetter+ " disconnected successfully.");
					  	  	forceRestart = true;
		        	      	Workbench.getInstance().restart();
		        	      	return -1;
					  	}			    		
			    	else{
			    		error1219=1;
						OS2200CorePlugin.logger.debug(driveLetter+ " was not disconnected. Please delete the mapped drive manually and restart eclipse.");
			    		MessageDialog.openWarning(getShell(), Messages.getString("OS2200FileInterface_13"), Messages.getString("OS2200FileInterface_14"));
			    	}
		    		return 0;
    			  }
				else{
					MessageDialog.openError(getShell(), Messages.getString("OS2200FileInterface_15"), 
        					Messages.getString("OS2200FileInterface_16"));
					return -1;
				}
	}
	else				
		return -1;
}
/**
 * Reads the project's connection id and delegates. If the properties cannot be read, the message
 * is built without a host account and with "os2200" as the qualifier.
 */
public static String getConnectErrorMsg(long id,IProject prj){
	LoginAccount la = null;
	String hostId = null;
	try {
		hostId = OS2200ProjectUpdate.getProperties(prj).getProperty("hostID");	
		la = LoginAccount.getLoginAccount(hostId);	
	} catch (CoreException e) {
		OS2200CorePlugin.logger.error(e);
		return getConnectErrorMsg(id, null,"os2200");	
	}
	
	return getConnectErrorMsg(id, la);
}
/**
 * Uses the login account's host account, if any, and always passes "os2200" as the qualifier.
 */
public static String getConnectErrorMsg(long id,LoginAccount la){
	HostAccount ha = null;
	if(la!=null){
		ha = la.getHostAccount();	
	}
	return getConnectErrorMsg(id, ha,"os2200");
}

/**
 * Uses the share name of the file's project as the qualifier in the message.
 */
public static String getConnectErrorMsg(long id,LoginAccount la,IFile f){
	HostAccount ha = null;
	String qual = null;
	if(la!=null){
		ha = la.getHostAccount();	
	}
	if(f!=null){
		IProject prj = f.getProject();
		qual = OS2200ProjectUpdate.getShareName(prj);
	}
	return getConnectErrorMsg(id, ha, qual);
}
public static String getConnectErrorMsg(long iStat, HostAccount ha,String qual){
	//If the status is a positive number, then get the 'RuntimeExec' object populated
	//with the error message and return it. 
	//Else build the message and return it.
	String retValue = "";
	OS2200CorePlugin.logger.debug("Error Message status: "+iStat);
	// Positive codes get the connection layer's text; invalid password and network-name-not-found
	// gain host, user or qualifier details when a host account is given. The
	// DELETE_EXISTS_FAILURE, timeout and unknown-error branches read the host account, so callers
	// must supply one for those codes. Status 0 returns "".
	if(iStat >0)
	{
		if((iStat==ERROR_INVALID_PASSWORD) && (ha != null))
			retValue =Messages.getString("OS2200FileInterface.57",ha.getCifsHostId()+"/"+ha.getCifsUserId());
		else{
			retValue = getErrorMessage(iStat);
			if(iStat == ERROR_NETWORK_NAME_NOT_FOUND && ha != null)
				retValue = retValue + Messages.getString("OS2200FileInterface.58",ha.getCifsHostId(),qual);
		}
	}
	else if(iStat <0)
	{
		if(iStat==CONNECTION_INVALID)
			retValue = Messages.getString("OS2200FileInterface.54");
		else if(iStat==HOST_INVALID)
			retValue = Messages.getString("OS2200FileInterface.59");
		else if(iStat==USER_CANCELED)
			retValue = Messages.getString("OS2200FileInterface.56");
		else if(iStat==DELETE_EXISTS_FAILURE)
			retValue = Messages.getString("OS2200FileInterface.60",ha.getCifsHostId());
		else if(iStat == DELETE_ACCESS_FAILURE)
			retValue =Messages.getString("OS2200FileInterface.61", qual);
		else if(iStat == DELETE_DIRECTORY_FAILURE)
			retValue =Messages.getString("OS2200FileInterface.95");
		else if(iStat==CONNECTION_TIMEOUT)
			retValue = Messages.getString("OS2200FileInterface_17")+ha.getCifsHostId();
		else if(iStat==UNKNOWN_ERROR)
			retValue = Messages.getString("OS2200FileInterface_18")+ha.getCifsHostId();
		else if(iStat==CONNECTION_LOST)
			retValue = Messages.getString("OS2200FileInterface.62");
		else if(iStat==FILE_ACCESS_DENIED)
			retValue = Messages.getString("OS2200FileInterface.63");
		else
		{
			//Some other error.
			String errorCode = String.valueOf(iStat);
			// Unlisted negative codes get a generic message with the number, which is also logged
			// as an error.
			retValue = Messages.getString("OS2200FileInterface.55",errorCode);
			OS2200CorePlugin.logger.error(retValue);
		}
	}
	return retValue;
}
/**
 * disconnects the given share of the host
 * @param ha represents 'userID' and 'cifsHostID'
 * @return disconnect status
 */
public static long disconnectCifs(HostAccount ha, String shareName)
{
	// Disconnects \\cifsHost\shareName. If projects are associated with the host, their names are
	// listed in a confirmation dialog, and declining returns -1 without disconnecting. Every path
	// that disconnects passes the status to removeHostFromMap.
	String cifsHostID = ha.getCifsHostId();
	OS2200CorePlugin.logger.debug(cifsHostID);
	String uncPath = HOST_SHARE_PREFIX + cifsHostID + 
	                    OS2200_FILE_SEPARATOR +
	                    shareName ;
	int availStatus=0;
	List l =OS2200ProjectUpdate.getProjListFromAssociatedHost(ha);
	RuntimeExec connectObj = new RuntimeExec();
	if(l!=null)
	{
		//One or more projects exist
		if(l.size()!=0)
		{
			String projList="";
			for (String element : (List<String>) l) 
			{
				projList+=element+"\n";
			}
			String msg = Messages.getString("OS2200FileInterface_19")+ha.getCifsHostId()+"\n"+"\n"+projList+"\n"+
					Messages.getString("OS2200FileInterface_20");
			if(MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
					Messages.getString("OS2200FileInterface_21"), msg))
			{
				long iStat = connectObj.disconnectCIFS(uncPath);
				removeHostFromMap(iStat,ha);
				return iStat;
			}
			else
				return -1;
		}
		else
		{
			//No projects exist
			long iStat = connectObj.disconnectCIFS(uncPath);
			removeHostFromMap(iStat,ha);
			return iStat;
		}
	}
	else
	{
		long iStat = connectObj.disconnectCIFS(uncPath);
		removeHostFromMap(iStat,ha);
		return iStat;
	}
}
/**
 * Statuses 0 and 2250 count as disconnected: the connection-name entry is removed, so
 * isCifsConnected returns false, and false is also stored under the key "cifsHost#cifsUser". Other
 * statuses are only logged.
 */
private static void removeHostFromMap(long iStat, HostAccount ha){
	if(iStat==2250 || iStat == 0){
		if(fCifsConnMap.containsKey(ha.getConnectionName())){
			fCifsConnMap.remove(ha.getConnectionName()).booleanValue();
		}
		setCifsConnMap(ha.getCifsHostId()+"#"+ha.getCifsUserId(), false);
		OS2200CorePlugin.logger.debug("==========> Successfully disconnected");
	}
	else{
		OS2200CorePlugin.logger.debug("==========> Failed to disconnect"+iStat);
	}
	
}

/**
 * builds the message text for a CIFS connection status
 * @param iStat connection status
 * @return message
 */

public static String getErrorMessage(long iStat)
{
	// Asks the connection layer for the text of a status, drops one trailing newline and appends a
	// localized suffix and the code, so "Access denied\n" with code 5 becomes "Access denied" +
	// suffix + "5". The text must not be empty because its last character is read.
	String strMessage = "";
	RuntimeExec conObj = new RuntimeExec();
	strMessage = conObj.getconnectCifsMsg(iStat);
	// strip a trailing newline
	char last = strMessage.charAt(strMessage.length()-1);
	if (last=='\n')
		strMessage=strMessage.substring(0,strMessage.length()-1);
	
	strMessage = strMessage + Messages.getString("OS2200FileInterface_err") + iStat;


	return strMessage;
}


/**
 * this function is to find osname of element selected from infolist
 * @return elementobject
 */

public static ElementSelectionObject findbyeltname(List list, String name)
{
	// Linear search for the first entry whose elementName equals name ignoring case; null when
	// there is none.
	ElementSelectionObject eso = null;
	OS2200CorePlugin.logger.debug("Entering findeltbyname");
	for (int i =0; i<list.size(); i++)
	{
		eso = (ElementSelectionObject)list.get(i);
		if (eso.elementName.equalsIgnoreCase(name))
		{
			
			return eso;
		}
	}
return null;
}

/**
 * this function is to find linkname of element selected from infolist
 * @return elementobject
 */

public static ElementSelectionObject findbyLinkname(ArrayList list, String name)
{
	// Linear search by linkName ignoring case; every entry checked before the match needs a
	// non-null linkName.
	ElementSelectionObject eso = null;
	
	for (int i =0; i<list.size(); i++)
	{
		eso = (ElementSelectionObject)list.get(i);
		if (eso.linkName.equalsIgnoreCase(name))
		{
			
			return eso;
		}
	}
return null;
}

/**
 * this function is to check the validation of eltname
 * @return bool
 */

public static boolean legalOS2200EltName(String qual)
{

	// Accepts up to 12 characters from legalEltChars in any case; null or longer names fail, and
	// an empty string passes, so legalQual checks for emptiness itself.
	if ( qual== null || qual.length()>12)
	return false;
	
	String testStr = qual.toUpperCase();

	for (int i=0; i< testStr.length(); i++) {
	  	if(legalEltChars.indexOf(testStr.charAt(i))<0)
	  		return false;
	}

	return true;
}


public static boolean isValidOS2200FileName(String toTest)
{
	// Requires exactly one '*' with text on both sides: "QUAL*FILE." is split into "QUAL", checked
	// by legalQual, and "FILE.", checked by legalFile. "QUAL*" splits into one part and fails.
	if (toTest != null && toTest.indexOf(OS2200FileInterface.ASTERISK)>=0)
		{
			String[] strList = toTest.split("\\*");

			if(strList.length != 2)
				return false;
			if(!legalQual(strList[0]) )
				return false;

			if(!legalFile(strList[1]))
				return false;

		return true;
		}

	return false;
}

public static boolean legalOS2200FileName(String filestring)
{
	// Checks a full file name such as "STD#QUAL*FILE(+1).": every character must be in the wider
	// set, the name must end with its only dot, and an optional prefix before '#' must be STD or
	// SHARED. What is left must split on '*' into a legal qualifier and a legal file with an
	// optional cycle. That example passes with qualifier "QUAL" and file "FILE(+1).".
	if(filestring == null)
		return false;

	String testStr = filestring.toUpperCase();

	for (int i=0; i< testStr.length(); i++) {
	  	if(legalFullFileChars.indexOf(testStr.charAt(i))<0)
	  		return false;
	}

	if (!filestring.endsWith("."))
		return false;

	// The first dot must be the last character, so "QUAL*FILE.ELT." is rejected even though it
	// ends with a dot.
	if((filestring.indexOf(".")) < (filestring.length()-1)){
		return false;
	}
	
	if(filestring.indexOf("#")>=0){
		String[] strList2 = filestring.split("#");
		if(strList2.length > 2)
			return false;
		if(!legalOS2200DirName(strList2[0]) )
			return false;
		filestring = strList2[1];
		
	}
	
	if (filestring.indexOf(OS2200FileInterface.ASTERISK)<0)
		return false;

	String [] strList = filestring.split("\\*");
	if (strList.length>2)
		return false;
	if(!legalQual(strList[0]) )
		return false;

	if(!legalFile(strList[1]))
		return false;

	return true;
}

/**
 * Only the directory names STD and SHARED are accepted before '#', ignoring case.
 */
private static boolean legalOS2200DirName(String s) {
	if(s.compareToIgnoreCase("STD")!= 0 && s.compareToIgnoreCase("SHARED")!= 0)
		return false;
	return true;
}



/**
 * A qualifier needs 1 to 12 characters from legalEltChars; the empty case is rejected here because
 * legalOS2200EltName accepts it.
 */
public static boolean legalQual(String qual)
{

	if(qual.length() < 1)
		return false;
	
	if(!legalOS2200EltName(qual))
		return false;

	return true;
	
}

/**
 * The name must end with a dot and have at least one character before it. An optional cycle in
 * parentheses must sit at the end, with at most one '(' and one ')', and must hold a number from
 * -31 to 999; a leading '+' is skipped and "()" counts as 0. "FILE(+1)." gives 1, "FILE(1000)."
 * fails, and the part before the '(' must be a legal element name.
 */
public static boolean legalFile(String filename)
{
	String freeName = "";
	int pIndx;
	int  a =0;

	int num = 0;

	if(!filename.endsWith(".") || filename.length()<2)
		return false;
	
	freeName=filename.substring(0, filename.lastIndexOf("."));

	// optional cycle in parentheses, e.g. NAME(+1)
	if ((pIndx= freeName.indexOf("("))>0){
		// More than one '(' or ')' rejects the name, as does a ')' that is not the last character
		// before the dot.
		if ( freeName.lastIndexOf("(") != pIndx)
			return false;
		a = freeName.indexOf(")");
		if ( freeName.lastIndexOf(")") != a)
			return false;
		if ( a > pIndx  && a >= freeName.length()-1){
			int numStart = pIndx+1;
			if(freeName.charAt(pIndx+1) == '+')
				numStart++;
			try{
				
				if (a == pIndx + 1)
					num = 0;
				else
					num = Integer.parseInt(freeName.substring(numStart, a));
				
				if (num > 999 || num < -31)
					return false;

			}
			catch (Exception e){
				return false;
				}
		}
		else
			return false;
			
		freeName = freeName.substring(0, pIndx);
	}

	
	if (!legalOS2200EltName(freeName))
		return false;
	else
		return true;
}


//////////////////////////////////////////////////////////////////////////////////////////////

public static long createOS2200Elt(Properties props, String filename)
{
	// Connects to the project's share, then creates the element as an empty file in the work-file
	// directory and opens its read, write and execute permissions to all users. An existing file
	// gives ELEMENT_EXISTS. An exception whose message mentions another process gives the
	// exclusive-use code, and other failures give ELEMENT_CREATION_FAILED. A failed connect
	// returns its own status. The hostID property must name an existing login account.
	OS2200CorePlugin.logger.debug("Entering createOS2200Elt");
	LoginAccount la = LoginAccount.getLoginAccount(props.getProperty("hostID"));
	HostAccount ha = la.getHostAccount();
	String shareName = OS2200ProjectUpdate.getShareName(props);
	String u = getCIFSDir(props);
 
		long iStat = connectCifs(ha, shareName,true);
	if(iStat == CONNECTIONSUCCESSFUL)
	{
		File f = new File(u + OS2200_PATH_SEPARATOR + filename);
		if ( f.exists())
		{
			iStat = ELEMENT_EXISTS;
		} else {
			try {
				if(!f.createNewFile())
					iStat = ELEMENT_CREATION_FAILED;
				else{
					f.setReadable(true, false);
					f.setExecutable(true, false);
					f.setWritable(true, false);
				}
			} catch (Exception e) {
				OS2200CorePlugin.logger.error(e.getMessage(),e);
				if(e.getMessage().contains("being used by another process"))
					iStat=ELEMENT_CREATION_FAILED_DUE_TO_EXCLUISVE_USE;
				else
					iStat = ELEMENT_CREATION_FAILED;
			}
		}
	}
	
	return iStat;	
}

/**
 * Reads the whole file in one channel read into a buffer sized from the channel's length cast to
 * int, and decodes it with the platform default charset; the channel is closed in every case.
 */
public static String readFile( String file ) throws IOException {
    FileChannel channel = null;
    try {
        channel = new FileInputStream(new File(file)).getChannel();
        int count = (int) channel.size();
        final ByteBuffer buffer = ByteBuffer.allocate(count);
        channel.read(buffer);
        return new String(buffer.array());
    }
    finally {
        if(channel != null)
            channel.close();
    }
}

/**
 * Classifies an existing path by how many parts it has. All spaces are removed and backslashes
 * become separators, so in mode 0 or 1 "\\HOST\os2200\QUAL\FILE" has 4 parts and is PROGRAM if it
 * is a directory, else DATA; 5 parts make a non-directory an ELEMENT. In mode 2 2 parts mean
 * PROGRAM and 3 mean ELEMENT. A null path, a mode outside 0–2 or a missing file gives NONE. The
 * result is also kept in the static fileType.
 */
public static Type determineType(String path, int Mode){
	String currentTmp = "";
	fileType = Type.NONE;
	int index = 0;
	if (path != null && Mode <= 2 && Mode >= 0){
		File f = new File(UncPath.toLocal(path));
		if( f.exists())
		{
				currentTmp = path.replaceAll(" +", "");
				currentTmp = currentTmp.replace("\\", " ");
				currentTmp = currentTmp.trim();
				// the number of path segments tells a file, a directory and an element apart
				String[] sTok = currentTmp.split(" ");
				index = sTok.length;
				switch (Mode) {
				case 0:
				case 1:
						if( index == 4){
							if( f.isDirectory()){
								fileType = Type.PROGRAM;
							}
							else{
								fileType = Type.DATA;
								
							}
						}
						else if( index == 5){
							if( !f.isDirectory()){
								fileType = Type.ELEMENT;
							}
						}
						break;
				case 2:
						if( index == 2){
							fileType = Type.PROGRAM;
						}
						else if (index == 3){
							fileType = Type.ELEMENT;
						}
						break;
				default:
						break;
				}
		}
	}
	return fileType;
}

/**
 * Turns a share path into an OS2200 name according to determineType: in mode 0 or 1,
 * "\\HOST\os2200\QUAL\FILE" gives "QUAL*FILE." and "\\HOST\os2200\QUAL\FILE\ABC.C" gives
 * "QUAL*FILE.ABC/C", with dots in the last part replaced by '/'. In mode 2, or for NONE, the path
 * is returned unchanged.
 */
public static String getPath( String path, int dectectionState){
	String[] paths = null;
	String tmpPath = "";
	String retPath = path;
	int pathLen = 0;
	paths  = path.split(OS2200FileInterface.SPLIT_ON_SEPARATOR);
	pathLen = paths.length;
	OS2200FileInterface.Type thisType =  OS2200FileInterface.determineType(path,dectectionState);
	switch(dectectionState) {
		case 0:
		case 1:
				if ( thisType.equals(OS2200FileInterface.Type.DATA) ||
						thisType.equals(OS2200FileInterface.Type.PROGRAM)){
					if ( pathLen >= 2 ){
						tmpPath = paths[pathLen-2];
						tmpPath += OS2200FileInterface.ASTERISK+paths[pathLen-1]+OS2200FileInterface.PERIOD;
						retPath = tmpPath;
					}
				}
				else if (thisType.equals(OS2200FileInterface.Type.ELEMENT)){
					if (pathLen>=3){
						tmpPath = paths[pathLen-3];
						tmpPath += OS2200FileInterface.ASTERISK+paths[pathLen-2];
						tmpPath += OS2200FileInterface.PERIOD+paths[pathLen-1].replace(OS2200FileInterface.PERIOD, OS2200FileInterface.SLASH);					
						retPath = tmpPath;
					}
				}
				break;
		default:
				break;
	}
	return retPath;
}


/**
 * Same steps and results as getPath.
 */
public static String getOS2200Path( String path, int dectectionState){
	String[] paths = null;
	String tmpPath = "";
	String retPath = path;
	int pathLen = 0;
	paths  = path.split(OS2200FileInterface.SPLIT_ON_SEPARATOR);
	pathLen = paths.length;
	OS2200FileInterface.Type thisType =  OS2200FileInterface.determineType(path,dectectionState);
	switch(dectectionState) {
		case 0:
		case 1:
				if ( thisType.equals(OS2200FileInterface.Type.DATA) ||
						thisType.equals(OS2200FileInterface.Type.PROGRAM)){
					if ( pathLen >= 2 ){
						tmpPath = paths[pathLen-2];
						tmpPath += OS2200FileInterface.ASTERISK+paths[pathLen-1]+OS2200FileInterface.PERIOD;
						retPath = tmpPath;
					}
				}
				else if (thisType.equals(OS2200FileInterface.Type.ELEMENT)){
					if (pathLen>=3){
						tmpPath = paths[pathLen-3];
						tmpPath += OS2200FileInterface.ASTERISK+paths[pathLen-2];
						tmpPath += OS2200FileInterface.PERIOD+paths[pathLen-1].replace(OS2200FileInterface.PERIOD, OS2200FileInterface.SLASH);					
						retPath = tmpPath;
					}
				}
				break;
		default:
				break;
	}
	return retPath;
}


/**
 * Like getPath for DATA, PROGRAM and ELEMENT in modes 0 and 1, but a path of no recognised type
 * loses its first two Path segments instead of being returned unchanged. In mode 2 an ELEMENT
 * becomes its bare file name, and anything else loses its first two segments.
 */
public static String getPathForsaveAs(String path, int dectectionState){

	String[] paths = null;
	String tmpPath = "";
	String retPath = path;
	int pathLen = 0;
	paths  = path.split(OS2200FileInterface.SPLIT_ON_SEPARATOR);
	pathLen = paths.length;
	OS2200FileInterface.Type thisType =  OS2200FileInterface.determineType(path,dectectionState);
	switch(dectectionState) {
		case 0:
		case 1:
				if ( thisType.equals(OS2200FileInterface.Type.DATA) ||
						thisType.equals(OS2200FileInterface.Type.PROGRAM)){
					if ( pathLen >= 2 ){
						tmpPath = paths[pathLen-2];
						tmpPath += OS2200FileInterface.ASTERISK+paths[pathLen-1]+OS2200FileInterface.PERIOD;
						retPath = tmpPath;
					}
				}
				else if (thisType.equals(OS2200FileInterface.Type.ELEMENT)){
					if (pathLen>=3){
						tmpPath = paths[pathLen-3];
						tmpPath += OS2200FileInterface.ASTERISK+paths[pathLen-2];
						tmpPath += OS2200FileInterface.PERIOD+paths[pathLen-1].replace(OS2200FileInterface.PERIOD, OS2200FileInterface.SLASH);					
						retPath = tmpPath;				
					}
				}
				else{
					retPath = new Path(path).removeFirstSegments(2).toString();
				}
				break;
		case 2:
					if (thisType.equals(OS2200FileInterface.Type.ELEMENT)){
						retPath = new File(path).getName();
					}
					else{
					retPath = new Path(path).removeFirstSegments(2).toString();
					}	
					break;
	default:
			break;		
	}
	return retPath;
	
}


/////////////////////////////////////////////////////////////////////////

public static long createOS2200EltFromString(
	IProject project,
	Properties props,
	String filename,
	String content,
	boolean delFile
)
{
	// Connects to the project's share, deletes any file with that name from the share and from the
	// project (refreshing the project), then creates the file again and writes the bytes of
	// content in the platform default charset. createNewFile returning false gives
	// ELEMENT_CREATION_FAILED. A CoreException while deleting, or an I/O exception while writing,
	// is only printed or logged, so the caller still gets the connection status.
	OS2200CorePlugin.logger.debug("Entering createOS2200Elt");
	LoginAccount la = LoginAccount.getLoginAccount(props.getProperty("hostID"));
	HostAccount ha = la.getHostAccount();
	String shareName = OS2200ProjectUpdate.getShareName(props);
	String u = getCIFSDir(props);
	long iStat = connectCifs(ha, shareName,true);					 
	if(iStat == CONNECTIONSUCCESSFUL)
	{
		File f = new File(u + File.separator + filename);
		
		if ( f.exists()) {
				try
				{
					f.delete();
					IFile iFile = project.getFile(filename);
					iFile.delete(true, null);
					project.refreshLocal(IResource.DEPTH_ZERO, null);
				}
				catch(CoreException e)
				{
					e.printStackTrace();
				}
			}
		try {
			if(!f.createNewFile()){
				iStat = ELEMENT_CREATION_FAILED;
			}
			else{
				
				FileOutputStream file = new FileOutputStream(f);
				file.write(content.getBytes());
				file.close();	
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			OS2200CorePlugin.logger.error(e.getMessage(),e);
		}
	}
	return iStat;	
}




//////////////////////////////////////////////////////////////////////////////////////////////

public static long renameOS2200Elt(Properties props, String oldName, String currentName, IResource resource)
{
	// Renames an element on the share and then its local copy. Equal names return 0 without
	// connecting. The local copy of an IFile must be physically in sync first. An existing target
	// gives ELEMENT_EXISTS, and a failed rename on the share gives ELEMENT_CREATION_FAILED. A
	// failed connect is logged and shown in a warning dialog on the UI thread.
	long retVal = 0;
	if (!oldName.equals(currentName))
	{	
		OS2200CorePlugin.logger.debug("Entering createOS2200Elt");
		LoginAccount la = LoginAccount.getLoginAccount(props.getProperty("hostID"));
		HostAccount ha = la.getHostAccount();
		String u = getCIFSDir(props);
		String shareName = OS2200ProjectUpdate.getShareName(props);
		
		retVal = connectCifs(ha, shareName,true);					 
		if(retVal == CONNECTIONSUCCESSFUL)
		{
			// the local copy has to match the host before renaming
			if(resource instanceof IFile)
			{
				IFile file = (IFile)resource;
				File  f = new File(file.getRawLocation().toOSString());
				if(!TDECoreUtilities.isPhysicallyInSync(f))
					return OUTOFFSYNC_ERROR;
			}
			
			// Both names are resolved in the work-file directory from getCIFSDir, joined with '/'.
			File oldFile = new File(u + OS2200_PATH_SEPARATOR + oldName);
			File newFile = new File(u + OS2200_PATH_SEPARATOR + currentName);
			if (newFile.exists()){
				retVal = ELEMENT_EXISTS;
			} 
			else{
				try {
						boolean success = oldFile.renameTo(newFile);
						if(success){
							retVal = 0;
							if(resource instanceof IFile){
								IFile file = (IFile)resource;
								File  f = new File(file.getRawLocation().toOSString());
								// The renamed local copy stays in the same folder, joined with a
								// backslash.
								File  tF = new File(f.getParent()+"\\"+currentName);
								FileInfo fInfo = null;
								try {
									// The old name is removed from the local table of contents
									// before the rename. A new FileInfo then pairs the renamed
									// local file with the renamed share file and their
									// modification times, so the two are tracked together.
									TDECoreUtilities.removeFromTOC(f.getName(),f.getParentFile());
								if(f.renameTo(tF)){
									fInfo = new FileInfo(tF.getPath(), newFile.getPath(), tF.lastModified(), newFile.lastModified());
									TDECoreUtilities.getInstance().addFileInfo(fInfo);
									OS2200CorePlugin.logger.info(f.getName() + " renamed successfully");
								}
								else
									OS2200CorePlugin.logger.error("Delete failed from the cache....");															
								} catch (IOException e) {
									OS2200CorePlugin.logger.error(e.getMessage(),e);
								}
							}
													
						} 
						else
						{
							retVal = ELEMENT_CREATION_FAILED;
						}

					} catch (Exception e) {
							OS2200CorePlugin.logger.debug(e);
							retVal = ELEMENT_CREATION_FAILED;
					}
				}
			}
		else
		{
			
			String msg = getConnectErrorMsg(retVal, ha, shareName);
			OS2200CorePlugin.logger.error(msg);		
			DisplayUserMessage("Rename",msg);
			
		}
	}
	return retVal;	
}







/**
 * Connects to the project's share and creates copyName as an empty file in the work-file
 * directory. No content is written here, and an existing file gives ELEMENT_EXISTS. A failed
 * connect is only logged, and its status is returned.
 */
public static long copyOS2200Elt(Properties props, String copyName)
{
	OS2200CorePlugin.logger.debug("Entering copyOS2200Elt");
	String u = getCIFSDir(props);
	LoginAccount la = LoginAccount.getLoginAccount(props.getProperty("hostID"));
	HostAccount ha = la.getHostAccount();
	String shareName = OS2200ProjectUpdate.getShareName(props);
	long iStat = connectCifs(ha, shareName,true);					 
	if(iStat == CONNECTIONSUCCESSFUL)
	{
		 
			File f = new File(u + "/" + copyName);
			if ( f.exists()){
				iStat = ELEMENT_EXISTS;
			} else {
				try {
					if(!f.createNewFile())
						iStat = ELEMENT_CREATION_FAILED;
				} catch (Exception e) {
					OS2200CorePlugin.logger.debug(e);
					iStat = ELEMENT_CREATION_FAILED;
				}
			}
			
	}
	else
	{
		String msg = getConnectErrorMsg(iStat,ha,shareName);
		OS2200CorePlugin.logger.error(msg);		
	}		
	return iStat;	
}

//////////////////////////////////////////////////////////////////////////////////////////////

private static void DisplayUserMessage(final String title, final String userMsg)
{
	// Runs the warning dialog synchronously on the UI thread with no parent shell, so the caller
	// may be on any thread and waits until the dialog is closed.
	Display.getDefault().syncExec(new Runnable() {
		public void run() 
		{

			MessageDialog.openWarning(null, title,userMsg);
		}
	});
}
//////////////////////////////////////////////////////////////////////////////////////////////

public static long deleteOS2200Elt(Properties props, String filename, boolean wantVersionsDeleted)
{
	// Deletes an element file from the share, with optional removal of all its versions on the
	// host. The name is upper-cased first. If versions are wanted, the host-side element name is
	// looked up through a session before the file is touched. The file must open for reading and
	// for appending before it is deleted. After the delete, deleteObj removes the versions by that
	// name.
	String fileName = filename.toUpperCase();
	
	LoginAccount la = LoginAccount.getLoginAccount(props.getProperty("hostID"));
	HostAccount ha = la.getHostAccount();
	
	String nn = ha.getCifsHostId();
	String path = getCIFSDir(props);
	
	String shareName = OS2200ProjectUpdate.getShareName(props);
	OS2200ProjectUpdate.Share sh = OS2200ProjectUpdate.getShareState(props);
	String osName = "";
	
	String iStat2=null;
	long iStat = connectCifs(ha, shareName,true);
	
	if(iStat == CONNECTIONSUCCESSFUL)
	{
		File dir = new File(path); 
		File delFile = new File( path + File.separator + fileName);
		
		// find the host name of the element so that its versions can be deleted too
		if(wantVersionsDeleted)
		{
			String aVers = "";
			// For a named share the host directory is the share root under /.cifs_shares; the work
			// file itself is read from the listing further down.
			if(sh == OS2200ProjectUpdate.Share.nShare)
			{
				aVers = CIFS_SHARES +  shareName;
				
			}
			else if(sh == OS2200ProjectUpdate.Share.cstShare)
			{
				// A custom share needs no session: the part of the name before the first dot is
				// taken as the host name, so "ABC.C" gives "ABC".
				if(fileName.contains("."))
				{
					int i = fileName.indexOf(".");
					osName = fileName.substring(0, i);
				}
				else
					osName = fileName;
				OS2200CorePlugin.logger.info("osName: "+osName);
			}
			else
			{
				// The host directory comes from the CIFS path: "\\HOST1\os2200\QUAL\FILE" loses
				// the "\\HOST1\os2200\" prefix, gives "QUAL*FILE." and then "/os2200/QUAL/FILE".
				String f =HOST_SHARE_PREFIX+nn+OS2200_FILE_SEPARATOR+shareName+OS2200_FILE_SEPARATOR;				
				aVers = path.substring(f.length() ,path.length());
				aVers = aVers.replace("\\", "*");
				aVers = aVers + ".";
				aVers =   OS2200_PATH_SEPARATOR + shareName + OS2200_PATH_SEPARATOR + getOS2200Path(aVers);		
			}
			
			try{
				if (sh!= OS2200ProjectUpdate.Share.cstShare){
	 				iStat2 = establishSession(props);
	 				if(iStat2!=null && (iStat2.trim().length()==0)){
						String retVal1 = executeCommand(CIFSUT);
	 					 
	 					// Work continues only when the reply to @Cifsut mentions CIFSUT.
	 					if(retVal1.contains("CIFSUT")){
							// check that the share exists under /.cifs_shares
							if(sh == OS2200ProjectUpdate.Share.nShare){
								String shrResult = executeCommand(GET_CIFS_SHARES);
								if(!(shrResult.contains("ERROR"))){
		   							shrResult = executeCommand("ls -2 \n");
		   							if(shrResult.contains(shareName+" ")){
		   								// retrieve the qualifier*file name of the share
		   								String aStr = shrResult.substring(shrResult.indexOf(shareName));
		   								String sLine = aStr.substring(0, aStr.indexOf("\n")).trim();
		   								String aLine = sLine.substring(sLine.indexOf(" ")).trim();
		   								QSF = aLine.substring(aLine.indexOf("#")+1).trim();
		   								if(!QSF.endsWith(".")){
	   										QSF = QSF+".";
		   								}
		   								OS2200CorePlugin.logger.info("QSF: "+QSF);
		   							}
		   							else{
		   								OS2200CorePlugin.logger.info("Share doesn't exist in CIFS: "+shareName);
		   							}
								}
								else{
									OS2200CorePlugin.logger.info("cd command ended in error(shrResult): "+shrResult);
								}
							}
							// aVers is absolute, so this cd works whatever directory the share
							// lookup left the session in.
							String dirResult = executeCommand("cd "+aVers+"\n");
							if(!(dirResult.contains("ERROR"))){ 			
								
								// The listing is upper-cased to match the upper-cased file name. A
								// line "ABC.C STD#QUAL*FILE.ABC/C" has "STD#QUAL*FILE.ABC/C" as
								// its second part; the text after its first dot, cut at '/', gives
								// osName "ABC".
								String eleRes = executeCommand("ls -2 \n").toUpperCase();
								if((eleRes != null) && (eleRes.contains(fileName+" "))){
							 		String aStr = eleRes.substring(eleRes.indexOf(fileName+" "));
							 		String sLine = aStr.substring(0, aStr.indexOf("\n")).trim();
							 		String aLine = sLine.substring(sLine.indexOf(" ")).trim(); 
									if(aLine.contains(".")){
								 		String aLine2 = aLine.substring(aLine.indexOf('.')+1);
								 		if(aLine2.contains("/")){
								 			aLine2 = aLine2.substring(0, aLine2.indexOf("/"));
								 		}
								 		osName = aLine2;
									}
							 		OS2200CorePlugin.logger.info("osName: "+osName);
		   						}
								else if((eleRes != null) && (eleRes.contains(fileName+"\r\n"))){
									OS2200CorePlugin.logger.info("Selected resource is a directory: "+fileName);
								}
								else{
									OS2200CorePlugin.logger.info("Element doesn't exist in the workfile: "+fileName);
								}
							}
							else{
	   							OS2200CorePlugin.logger.info("cd command ended in error(dirResult): "+dirResult);
	   						}	   					
						}
	   					else{
	   						OS2200CorePlugin.logger.info("Couldn't get into Cifsut");
	   					}
					}
	   				else{
    					OS2200CorePlugin.logger.error("Error while establishing session: "+iStat2);
	 				} 				
				}
	 		}
			catch (Exception e) {
				OS2200CorePlugin.logger.error(e.getMessage(),e);
			}
			finally{
				// The session is logged out only if it was established; this runs before the file
				// is deleted, so deleteObj can open its own session in sesso.
				if(iStat2!=null &&(iStat2.trim().length()==0))
					sessionLogout();
			}
		}
		try
	    {
	   		// A missing work-file directory gives DELETE_EXISTS_FAILURE. A missing file in an
	   		// existing directory still removes the versions and returns the connection status.
	   		if(dir.exists())
	   		{
	   			if(delFile.exists())
	   			{
	   			// the file must be openable for reading and writing before it is deleted
	   			boolean bReject = false;
	   			InputStream instream = null;
	   			try
	   			{
	   				// Opening the file for reading fails if the file cannot be read, and the
	   				// delete is then refused with FILE_ACCESS_DENIED.
	   				instream = new FileInputStream(delFile);
	   			
	   			}
	   			catch (Exception e) {
	   				OS2200CorePlugin.logger.error(e.getMessage(),e);
	   				bReject = true;
	   			}
	   			finally
	   			{
	   				try
	   				{
	   					if (instream != null)
	   					{
	   						instream.close();
	   						instream = null;
	   					}
	   				}
	   				catch (Exception e) 
	   				{
	   					OS2200CorePlugin.logger.error(e.getMessage(),e);
	   				}
	   				
	   			}
	   			if(bReject)
	   				return FILE_ACCESS_DENIED;
	   			OutputStream outStream = null;
	   			try
	   			{
	   				// Opening in append mode checks write access without truncating the file.
	   				outStream = new FileOutputStream(delFile, true);
	   			}
	   			catch (Exception e) {
	   				OS2200CorePlugin.logger.error(e.getMessage(),e);
	   				bReject = true;
	   			}
	   			finally
	   			{
	   				try
	   				{
	   					if (outStream != null)
	   					{
	   						outStream.close();
	   						outStream = null;
	   					}
	   				}
	   				catch (Exception e) 
	   				{
	   					OS2200CorePlugin.logger.error(e.getMessage(),e);
	   				}
	   			}
	   			if(bReject)
	   				return FILE_ACCESS_DENIED;
	   			
	   			// A failed delete on a directory gives DELETE_DIRECTORY_FAILURE; any other failed
	   			// delete gives DELETE_ACCESS_FAILURE.
	   			if(!delFile.delete())
	   			{
					 if (delFile.isDirectory())
						 return DELETE_DIRECTORY_FAILURE;
	   				 return DELETE_ACCESS_FAILURE;
	   			}
   				// Versions are removed only after the file itself is gone, and only when a host
   				// name was found.
   				if((wantVersionsDeleted) && (osName.trim().length()>0))
   				{
   					deleteObj(props,osName);
   					OS2200CorePlugin.logger.info("Versions deleted successfully: "+osName);	   				
   				}
   				return iStat;
	   		}
	   			if((wantVersionsDeleted) && (osName.trim().length()>0))
	   				deleteObj(props,osName);
	   			return iStat;
	   		}
	   		return DELETE_EXISTS_FAILURE;
	    }
	    catch (Exception e) 
		{
			// Any unexpected exception during the local delete is logged with the host id and
			// reported as DELETE_ACCESS_FAILURE.
			OS2200CorePlugin.logger.error(Messages.getString("OS2200FileInterface.45", nn), e); //$NON-NLS-1$
			return DELETE_ACCESS_FAILURE;
		}			
	}
	return iStat;	
}

private static void deleteObj(Properties props,String osName){
	LoginAccount la = LoginAccount.getLoginAccount(props.getProperty("hostID"));
	HostAccount ha = la.getHostAccount();
 	String hid = ha.getCifsHostId();
 	String u = getCIFSDir(props);
 	String shareName = OS2200ProjectUpdate.getShareName(props);
 	OS2200ProjectUpdate.Share sh = OS2200ProjectUpdate.getShareState(props);
 	String temp="";
	String fSelName =  "";
 	if(sh==OS2200ProjectUpdate.Share.nShare)
 	{
 			fSelName=QSF;
 	}
 	else
 	{
 		String f =HOST_SHARE_PREFIX+hid+OS2200_FILE_SEPARATOR+shareName+OS2200_FILE_SEPARATOR;					
 		String ff = u.substring(f.length() ,u.length());
 		ff = ff.replace("\\", "*");
 				
 		fSelName = ff + ".";
 	}
 					
 	temp = DELETE_V + fSelName + osName + ALL_VERSIONS;
 	temp = temp +"\n";
	String iStat1 = establishSession(props);
		if(iStat1!=null && (iStat1.trim().length()==0)){
			String retVal1 = executeCommand(temp);
			OS2200CorePlugin.logger.info("Result: "+retVal1);
			sessionLogout();
		}
		else{
			OS2200CorePlugin.logger.error("Error while establishing session: "+iStat1);
		}
}

/**
 * Replaces the shared session with a new one for the connection named by hostID and returns its
 * Login status; callers treat an empty or blank status as success.
 */
public static String establishSession(Properties props){
	sesso = Session.New(LoginAccount.getLoginAccount(props.getProperty("hostID")));
	return sesso.Login();
}

/**
 * Sends a command on the shared session and returns its output; establishSession must have run
 * first because sesso starts out null.
 */
public static String executeCommand(String command){
	sesso.SendCommand_ProtocolSpecific(command,false);
	return sesso.getOutput();
}

/**
 * Logs out the session last opened by establishSession.
 */
public static void sessionLogout(){
	sesso.Logout();	
}

/**
 * Cuts at the last dot, so "ABC.C" gives "ABC"; a name without a dot is returned unchanged.
 */
private static String stripSubType(String afn){
	int j = afn.lastIndexOf('.');
	if (j>=0)
		return (afn.substring(0, j));
	else
		return afn;
}

/**
 * Reads the active workbench window on the UI thread with syncExec and returns it; the caller
 * waits until the UI thread has run the lookup.
 */
public static IWorkbenchWindow UIActiveWindow()
{
	Display dis = Display.getDefault();;
	iww = null;
	
	dis.syncExec(new Runnable() {
		public void run() {
		iww=OS2200CorePlugin.myWorkbench.getActiveWorkbenchWindow();
			}
	});
	return iww;
}

/**
 * Same pattern as UIActiveWindow, returning the active page of the active window.
 */
public static IWorkbenchPage UIActivePage(){
	Display dis = Display.getDefault();;
	iwp = null;
	
	dis.syncExec(new Runnable() {
		public void run() {
			iwp = OS2200CorePlugin.myWorkbench.getActiveWorkbenchWindow().getActivePage();
		}
	});
	return iwp;
}

/**
 * Binary insertion by lower-cased elementName into a list already sorted that way; an equal name
 * is inserted before the existing one. With [a, c] and b: the middle index 1 compares b with c
 * (less), so hi becomes 1; index 0 compares b with a (greater), so lo becomes 1; the range is now
 * empty and b is added at index 1.
 */
public static void addSortedItem(List list, ElementSelectionObject eso)
{
	int lcv = 0;
	int lo = 0;
	int hi = list.size();
	String str = eso.elementName.toLowerCase();
	
	while (true)
	{
		if (hi-lo <= 0)
			break;
		
		lcv = lo + ((hi - lo) / 2);
		
		int comp = str.compareTo(((ElementSelectionObject)list.get(lcv)).elementName.toLowerCase());
		if (comp < 0)
		{
			hi = lcv;
		}
		else if (comp > 0)
		{
			lo = (++lcv);
		}
		else if (comp == 0)
		{
			list.add(lcv,eso);
			return;
		}
	}
	
	list.add(lcv,eso);
}


/**
 * Returns a new shell whose parent is the active shell of the current display; on a thread without
 * a display, a new Display is created first.
 */
private static Shell getShell()
{
	Display disp = Display.getCurrent();
	
	if(disp==null)
		disp = new Display();
	Shell thisShell = new Shell(disp.getActiveShell(), SWT.NULL);

	return thisShell;
}
/**
 * 
 * @param cbsResolvedPath
 * @return file content in string
 */
public static String getFileAsString(String cbsResolvedPath){
	
	// Reads the file behind a UNC path, mapped to a local path first, into a buffer sized at its
	// length plus 1024 × 1024 bytes, and decodes the bytes read with the platform default charset.
	// A zero-length or missing file returns null; if the stream cannot be opened nothing is read
	// and "" is returned.
	cbsResolvedPath = UncPath.toLocal(cbsResolvedPath);
	String content = null;
	File f = new File(cbsResolvedPath);
	int len = (int)f.length();
	if(len==0)
		return content;
	byte b[] = new byte[len+1024*1024 ];
	int cntIn=0;
	int total=0;
	InputStream in=null;
	try {
 			in = new FileInputStream(cbsResolvedPath);
		}
		catch (FileNotFoundException e) {
			OS2200CorePlugin.logger.error(Messages.getString("OS2200FileInterface.136", cbsResolvedPath),e); //$NON-NLS-1$
			OS2200CorePlugin.logger.info(Messages.getString("OS2200FileInterface.137") + cbsResolvedPath,e);
			e.printStackTrace();
			
		}
	
	if (in!=null) {
	  try {
		OS2200CorePlugin.logger.debug("count "+len+" "+b.length);
		 int off = 0;
		while(cntIn != -1)
		{
			 cntIn = in.read(b,off,(b.length-off));
			OS2200CorePlugin.logger.debug("*** counting bkfile cntIn "+cntIn);
			if(cntIn != -1)
			{
				 total+=cntIn;
				 off+=cntIn;
			}
		}
	  } 
	  catch (IOException e) {
			OS2200CorePlugin.logger.error(Messages.getString("OS2200FileInterface.136", cbsResolvedPath),e); //$NON-NLS-1$
			OS2200CorePlugin.logger.info(Messages.getString("OS2200FileInterface.137") + cbsResolvedPath,e);
		e.printStackTrace();
	  } 
	  try {
		  in.close();
	  }
	  catch (IOException e) {
			OS2200CorePlugin.logger.error(Messages.getString("OS2200FileInterface.136", cbsResolvedPath),e); //$NON-NLS-1$
			OS2200CorePlugin.logger.info(Messages.getString("OS2200FileInterface.137") + cbsResolvedPath,e);
		e.printStackTrace();
	  }
	}

	// Only the bytes actually read are turned into text, so the spare buffer room never appears in
	// the result.
	content=new String(b,0,total);
	return content;
}






/**
 * To validate the input string has valid extension
 * 	 true if valid extension exists, false otherwise
 */
public static boolean isValidExtension(String extension)
{
	// True when the upper-cased extension equals an entry of OS2200ProjectUpdate.eltTypes; the
	// comparison is exact, so entries must be stored upper-case to match.
	boolean extPresent = false;
	for(int i=0;i<OS2200ProjectUpdate.eltTypes.length; i++)
	{
		if(extension.toUpperCase().equals(OS2200ProjectUpdate.eltTypes[i]))
		{
			extPresent = true;
			break;
		}
	}
	return extPresent;
}
 

/**
 * Map stores cifs connect status with Hostname and bool value
 * @param hostName cifs host id 
 * @param bConn true if connected, false otherwise
 */
private static void setCifsConnMap( String hostName, boolean bConn)
{
	// Records the connect state under the given key; connectCifs uses the connection name, and
	// removeHostFromMap also writes a "host#user" key.
	fCifsConnMap.put(hostName, bConn);
}
/**
 * @param ha hostaccount object
 * @return true if connected, false otherwise 
 */
public static boolean isCifsConnected(HostAccount ha)
{
	// Reads the entry for the account's connection name; no entry means not connected.
	boolean bRet = false;
	String hostName = ha.getConnectionName();
	Boolean bool = fCifsConnMap.get(hostName);
	if (bool!=null)
		bRet = bool.booleanValue();
	return bRet;
}
public static boolean createWorkFile(String wf,String userID){
	LoginAccount la = LoginAccount.getLoginAccount(userID);
	ISession sess = null;
	if(la!=null){
		sess = Session.New(la);
		if(sess.Login().length()==0){
			String catCom = "@cat,p "+wf;
			sess.SendCommand(catCom+"\n");
			String catRes = sess.getOutput().trim();
			OS2200CorePlugin.logger.debug(catRes);
			if(!(catRes.equalsIgnoreCase(CAT_ERROR))){
				String saveCom = "@save "+wf;
				sess.SendCommand(saveCom+"\n");
				String saveRes = sess.getOutput().trim();
				OS2200CorePlugin.logger.debug(saveRes);
				sess.Logout();
				return true;
			}
		}
	}
	if(sess!=null)
		sess.Logout();
	return false;	 
}

public static boolean isMASMEltExists(Properties props,String filename)
{
	LoginAccount la = LoginAccount.getLoginAccount(props.getProperty("hostID"));
	HostAccount ha = la.getHostAccount();
 	
 	String shareName = OS2200ProjectUpdate.getShareName(props);
 	String u = getCIFSDir(props);
 	long iStat = connectCifs(ha, shareName,true);
 	
 	if(iStat == CONNECTIONSUCCESSFUL){
 		File f = new File(u +"/"+filename);
 		if(f.exists())
 				return true;
 	}
 	else
 	{
		String msg = getConnectErrorMsg(iStat,ha,shareName);
		OS2200CorePlugin.logger.error(msg);
 	}
 	return false;
}

/**
 * Connects the project to its OS2200 host if the project has a login account
 * 
 * @param project os2200 project
 * @param hstCom comes form doubleclick of host connection
 * @return always false
 */
public static boolean checkAndConnectCIFS(IProject project, boolean hstCom){
	// Connects the project only when its hostID names an existing login account; a CoreException
	// is printed. The return value is always false.
	try {
		LoginAccount la = LoginAccount.getLoginAccount(OS2200ProjectUpdate.getProperties(project).getProperty("hostID"));
		if (la != null){
			la.getHostAccount();
			
			OS2200ProjectUpdate.connectOS2200(project,hstCom);
		}
	} catch (CoreException e) {
		e.printStackTrace();
	}
	return false;
}

/**
 * Asks for a new CIFS password without echo, saves it for the host account and returns it;
 * cancelling logs the cancellation and returns null.
 */
private static String promtForPassword(HostAccount hostAcct){
	
	String retVal =null;
	String hid = hostAcct.getCifsHostId();
	String nid = hostAcct.getCifsUserId();
	String Pwd = hostAcct.getCifsPassword();
	
	UserPrompt up = new UserPrompt();
	UserPromptData upd = new UserPromptData();
	upd.echo = false;
	upd.Title = Messages.getString("OS2200FileInterface.14",hid);
	upd.Prompt =Messages.getString("OS2200FileInterface_pwdChange")+com.fenrenix.telnet.lib.Messages.getString("Session.29",nid);
	boolean conn = up.show(upd);

	if(conn)
	{
		String pw = upd.Reply;
		HostAccount.savePassword(hostAcct, pw);
		OS2200CorePlugin.logger.debug(" =========> got password from prompt");
		retVal = pw;
	}
	else{
		OS2200CorePlugin.logger.info(com.fenrenix.telnet.lib.Messages.getString("Session.19"));
		OS2200CorePlugin.logger.debug("=========> password prompt cancelled");	
		retVal = null;
	}
	return retVal;
}



public static List getHostNames() {
	
	// Returns the CIFS host id of every host account, in the order HostAccount.getHostAccounts
	// gives them.
	HostAccount[] hostAccounts = HostAccount.getHostAccounts();
	int hostCount = 0;
	int numHosts = hostAccounts.length;
	 
	List hosts = new ArrayList(numHosts);
	
	for( int i = hostCount; i < numHosts; i ++)
	{
		String cifsHid = hostAccounts[i].getCifsHostId();
		hosts.add(cifsHid);
	}
	return hosts;
}

/**
 * Reads attributes.txt from the plugin directory. Each non-blank line is split on whitespace, and
 * the first token is stored as key with the second as value, added to the shared static map. A
 * line with leading whitespace gives an empty first token and is skipped. Any exception is printed
 * and the map is returned as far as it was filled.
 */
public static HashMap<String,String> parseElementType(){
	
	try{
		String attributesFile = getPluginDirectoryPath()+ "attributes.txt";
		BufferedReader rdr = new BufferedReader(new FileReader(attributesFile));
		String line="";
		while((line=rdr.readLine())!=null){
			if((line.trim()).length()>0){
				String[] tokens=line.split("\\s+");
				if(tokens[0].trim().length()>0){
					if(tokens[1].trim().length()>0){
						elementNameMap.put(tokens[0], tokens[1]);
					}
				}

			}			
		}
		rdr.close();
	}
	catch(Exception e){
		e.printStackTrace();
	}
	return elementNameMap;		
}

/**
 * Resolves the bundle's root entry to a local file URL and returns it in OS form; parseElementType
 * appends "attributes.txt" directly to this path. An IOException gives null.
 */
public static String getPluginDirectoryPath(){
	IPath a=null;
	try {
		URL url = Platform.resolve(Platform.getBundle("com.fenrenix.tde.core").getEntry("/"));
		 a =new Path(url.getFile());		
	} catch (IOException e) {
		e.printStackTrace();
		return null;
	}		
	return a.toOSString();
}

/**
 * Builds the share path of a resolved file under a work file on the default share: filename
 * "QUAL*FILE." and "x" on host HOST1 give \\HOST1\os2200\QUAL\FILE\x. The final character is
 * dropped when the file part contains a dot, which assumes the dot is last. A name without '*'
 * gives null.
 */
static java.io.File getFile(String hostName,String filename,String cbsResolvedPath)
{
	if(filename.contains("*"))
	{
		String qual = filename.substring(0, filename.indexOf("*"));
		String elem = filename.substring(filename.indexOf("*")+1);
		if(elem.contains("."))
			elem = elem.substring(0, elem.length()-1);
		StringBuilder sb = new StringBuilder("\\\\");
		sb.append(hostName).append(File.separator).append(DEFAULT_SHARE).append(File.separator)
		.append(qual).append(File.separator).append(elem).append(File.separator).append(cbsResolvedPath);
		
		return new File(sb.toString());
	}
	return null;
}

/**
 * Connects to the default share, then lists the entries of \\host\share\ sorted
 * case-insensitively. The connect always targets DEFAULT_SHARE, whatever share is listed. A failed
 * connect or a missing directory gives null.
 */
public static String[] getQualifierList(String id,String share)
{
	LoginAccount la = LoginAccount.getLoginAccount(id);
	long iStat = 0;
	String [] directoryList = null;
	
	HostAccount ha = la.getHostAccount();
	iStat = connectCifs(ha, DEFAULT_SHARE,true);					 
	
	if(iStat == CONNECTIONSUCCESSFUL)
	{
		StringBuilder sb = new StringBuilder(HOST_SHARE_PREFIX);
		sb.append(ha.getCifsHostId()).append(OS2200_FILE_SEPARATOR).append(share).append(OS2200_FILE_SEPARATOR);
		String thisPath = (new Path(sb.toString())).toOSString();
		File dir = new File(thisPath);
		if (dir.exists())
		{
			directoryList = dir.list();
			if(directoryList != null)
			Arrays.sort(directoryList, String.CASE_INSENSITIVE_ORDER);
		}
	}
	return directoryList;
}

/**
 * Lists the files of \\host\share\qualifier, sorted with MyComparator. A missing directory shows
 * an error dialog, and null is returned after a failed connect or a missing directory.
 */
public static File [] getFileList(String id,String share, String selectedQualifier)
{
	LoginAccount la = LoginAccount.getLoginAccount(id);
	long iStat = 0;
	File [] directoryList = null;
	
	HostAccount ha = la.getHostAccount();
	iStat = connectCifs(ha, DEFAULT_SHARE,true);					 
	
	if(iStat == CONNECTIONSUCCESSFUL)
	{
		StringBuilder sb = new StringBuilder(HOST_SHARE_PREFIX);
		sb.append(ha.getCifsHostId()).append(OS2200_FILE_SEPARATOR).append(share).append(OS2200_FILE_SEPARATOR).append(selectedQualifier);
		String thisPath = (new Path(sb.toString())).toOSString();
		File dir = new File(thisPath);
		if (dir.exists())
		{
			directoryList = dir.listFiles();
		}
		else
		{
			MessageDialog.openError(getShell(),Messages.getString("OS2200FileInterface_2"),
					selectedQualifier +Messages.getString("OS2200FileInterface_22"));
		}
	}
	        MyComparator fileComparator = new MyComparator();
	      	if(directoryList != null)
	       	Arrays.sort(directoryList, fileComparator);
	
	return directoryList;

}

/**
 * Lists entry names of \\host\share\qualifier\selection, sorted case-insensitively; null after a
 * failed connect or when the directory is missing.
 */
public static String[] getElementList(String id,String share, String selectedQualifier, String selection)
{
	LoginAccount la = LoginAccount.getLoginAccount(id);
	long iStat = 0;
	
	String [] elementList = null;
	
	HostAccount ha = la.getHostAccount();
	iStat = connectCifs(ha, DEFAULT_SHARE,true);					 
	
	if(iStat == CONNECTIONSUCCESSFUL)
	{
		StringBuilder sb = new StringBuilder(HOST_SHARE_PREFIX);
		sb.append(ha.getCifsHostId()).append(OS2200_FILE_SEPARATOR).append(share).append(OS2200_FILE_SEPARATOR).append(selectedQualifier).append(OS2200_FILE_SEPARATOR).append(selection);
		String thisPath = (new Path(sb.toString())).toOSString();
		File dir = new File(thisPath);
		if (dir.exists())
		{
			elementList = dir.list();
		}
	}
	
	if(elementList != null)
        Arrays.sort(elementList, String.CASE_INSENSITIVE_ORDER);
	
	return elementList;

}

/**
 * 
 * links the project's linked files with the elements of the info list
 * 
 * @param proj
 * @param sfo
 * @return
 */
public static InfoPack lnkProjWithElementNames(IProject proj, InfoPack sfo){
	
	// Performs the same merge of linked files into the listing as getInfo, with two differences:
	// editOpen is computed only for files without character conversion, and ConvName is never
	// reset to null.
	ArrayList infoList = sfo.getInfoList();
	if (infoList==null) {return sfo;}
	ElementSelectionObject eso;
	try 
	{
		if (proj.exists())
	    {
			IResource[] members = proj.members();
			for (int i = 0; i < members.length; i++) 
			{
				if (members[i] instanceof IFile) 
				{
					if (members[i].isLinked()) 
					{
						boolean converted = OS2200ProjectUpdate.isConverted((IFile)members[i]);
						IPath rl=null;
						if(converted)
						{
							String rlt = OS2200ProjectUpdate.getRawLoc((IFile)members[i]);
							 rl= new Path(rlt);
						}
						else
						{
							 rl=  	 members[i].getRawLocation();
						}
						if (rl!= null)
						{
							String elt=rl.lastSegment();
							eso = findbyeltname(infoList,elt);
							if(eso==null)
							{
								String name = OS2200ProjectUpdate.DeletedFlag + " " + elt;
								eso = new ElementSelectionObject(name,members[i].getName(),OS2200ProjectUpdate.DeletedFlag);
								addSortedItem(infoList, eso);
							}
							else
							{
								eso.linkName=members[i].getName();
							}
							if(converted||OS2200ProjectUpdate.hasCharConversion((IFile)members[i]))
							{
								String cc = OS2200ProjectUpdate.getCharConversion((IFile)members[i]);
								
								eso.ConvName=cc;
							}
							else
								eso.editOpen = isEditOpen(proj,eso.linkName);
						}
					}
				}
			}
	    }
		} catch (CoreException e) { OS2200CorePlugin.logger.error(Messages.getString("OS2200Startup.9"), e);}

	sfo.setInfoList(infoList);
	return sfo;
}

/**
 * Refreshes the cached copy-proc map for a user from the file named after the user id under
 * copyProcDir. The cached map instance is reused and cleared, then each "element proc" line
 * appends proc to that element's list. A missing file returns null and leaves the cached map
 * empty.
 */
public static HashMap<String,ArrayList<String>> parseCopyProc(String userID)
{
	HashMap<String,ArrayList<String>> elementCPMap = new HashMap<String, ArrayList<String>>();
	try{
		if(Connectiob_CopyProc_Map.get(userID)!=null){
			elementCPMap=Connectiob_CopyProc_Map.get(userID);
		}
		elementCPMap.clear();
		File f= new File(userHome+copyProcDir+userID);
		String mapFile = f.getPath();
		if(f.exists()){
			BufferedReader rdrMap = new BufferedReader(new FileReader(mapFile));
			String line="";
			while((line=rdrMap.readLine())!=null){
				if((line.trim()).length()>0){
					String[] tokens=line.split("\\s+");
					if(tokens[0].trim().length()>0){
						if(tokens[1].trim().length()>0){
							ArrayList<String> proc = new ArrayList<String>();
							if(elementCPMap.containsKey(tokens[0].trim())){
								proc=elementCPMap.get(tokens[0].trim());
							}
								proc.add(tokens[1]);
							elementCPMap.put(tokens[0], proc);
						}
					}
	
				}			
			}
			rdrMap.close();
			Connectiob_CopyProc_Map.put(userID, elementCPMap);
			return elementCPMap;
		}
		elementCPMap = null;
	}
	catch(Exception e){
		e.printStackTrace();
	}
	
	return elementCPMap;
}

/**
 * Procedures accessible to user are parsed from the mapping file and stored inside a Map. A map contains
 * key "user ID" with the corresponding values of copy proc
 */
public static HashMap<String,ArrayList<String>> getCopyProcMap(IFile file){
	// Looks up the copy procs for the connection of the file's project; a missing hostID or any
	// exception gives null.
	HashMap<String,ArrayList<String>> copyMap = null;
	try {
		String userID = OS2200ProjectUpdate.getProperties(file.getProject()).getProperty("hostID");
		if(userID!=null){
			copyMap=parseCopyProc(userID);
		}			
	} catch (Exception e) {
		e.printStackTrace();		
	}
	return copyMap;		
}
/**
 * Checks for the per-user copy-proc file that parseCopyProc reads.
 */
public static boolean isCopyMapFileExsists(String userID){
	File f= new File(userHome+copyProcDir+userID);
	if(f.exists()){
		return true;
	}
	else{
		return false;
	}
}

/**
 * Loads telnetMap.properties from copyProcDir under the user's home; a missing file gives null and
 * a read failure is logged.
 */
public static Properties loadTelnetMacroProperties(){
	Properties macroProperties = null;
	File telnetPropertiesFile = new File(userHome+copyProcDir+"telnetMap"+".properties");
	try {
				if(telnetPropertiesFile.exists()){
					macroProperties = new Properties();
					macroProperties.load(new FileInputStream(telnetPropertiesFile));
				}
	} catch (Exception e) {
		OS2200CorePlugin.logger.error(e);
	}
	return macroProperties;		
}
/**
 * Creates copyProcDir if needed, writes the properties to telnetMap.properties with an empty
 * header comment and returns the same object; write failures are only logged.
 */
public static Properties saveTelnetMacroProperties(Properties macroProperties){
	File telnetPropertiesFile = new File(userHome+copyProcDir);
	if(!telnetPropertiesFile.exists()){
		telnetPropertiesFile.mkdirs();
	}
	telnetPropertiesFile = new File(userHome+copyProcDir+"telnetMap"+".properties");
	FileOutputStream fo=null;
	try {
		fo = new FileOutputStream(telnetPropertiesFile);
		macroProperties.store(fo,"");
	} catch (Exception e) {
		OS2200CorePlugin.logger.error(e);
	}
	finally{
		try{
			if(fo!=null)
				fo.close();
		}
		catch (IOException e) {
			OS2200CorePlugin.logger.error(e);
		}
	}
	return macroProperties;
}

/**
 * Opens the given input in its editor
 * 
 * @param file
 * @param input
 * @return the opened editor or null
 */
public static IEditorPart openFileInEditor( File file, OS2200FileEditorInput input) {
	// Refuses files that MemChecker reports as too large for the current memory and returns null.
	// Otherwise it opens the input in the active page with the editor id stored on the input,
	// activating the editor; an exception is logged and gives null.
	OS2200CorePlugin.logger.debug("Trying to open "+file.getName()+" in OS2200FileInterface.openFileInEditor()");
	if (MemChecker.getInstance().isLargeFile(file,true)){
		OS2200CorePlugin.logger.warn("Due to low memory unable to open "+file.getName()+" in OS2200FileInterface.openFileInEditor()");
		return null;
	}
	IWorkbenchPage 	workbenchPage = PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow().getActivePage();
	IEditorPart editPart = null;
	try {
		editPart = workbenchPage.openEditor(input, input.getEditorid(), true);		
	} catch (Exception e) {
		OS2200CorePlugin.logger.error(e.getMessage(),e);
	}	
	
	return editPart;
}

/**
 * Maps COB, C and ELT, ignoring case, to the COBOL, C and UDT editors; any other type, including
 * the empty string from getEltType, gives null.
 */
private static String getEditorType(String eltType){
	if(eltType.equalsIgnoreCase(COBOL)){
		return COBOL_EDITOR_ID;
	}
	else if(eltType.equalsIgnoreCase(C)){
		return C_EDITOR_ID;
	}
	else if(eltType.equalsIgnoreCase(ELT))
			return UDT_EDITOR_ID;
	else{		
		return null;
	}
}

/**
 * Returns null when the file opens for reading, otherwise a message. A device-not-functioning
 * error gives a localized text, with the OS2200 name from getPath when one is available. Other
 * errors return the exception text, with everything before " (" replaced by that name, so
 * "X:\QUAL\FILE\ABC (reason)" can become "QUAL*FILE.ABC (reason)".
 */
public static String isFileReadable(File fi, int Mode){
	String retMessage =null;
	FileInputStream fis = null;
	try {
		fis = new FileInputStream( fi );
	} catch (java.lang.Exception e) {
		String path = OS2200FileInterface.getPath(fi.getAbsolutePath(),Mode);

		if(e.getMessage().contains("A device attached to the system is not functioning") 
				){
			if(path.isEmpty())
			{
				retMessage=Messages.getString("OS2200FileInterface.FileReadable2");
			}
			else{
				retMessage=Messages.getString("OS2200FileInterface.FileReadable1", path);
			}
		}
		else{
			String msg = e.getMessage();
			retMessage = msg;
			if(retMessage.contains(" (")&&!path.isEmpty()){
				retMessage = path+" "+retMessage.substring(retMessage.indexOf(" ("));
			}
		}
	}
	finally{
		 if(fis!=null){
			 try{
				 fis.close();
			 }
			 catch (IOException e) {
				 OS2200CorePlugin.logger.error(e.getMessage());
			}
		 }
		 fis=null;
	 }
	return retMessage;
}

/**
 * Swaps backslashes for '=' and splits on it: "\\H\s\QUAL\FILE\ABC" gives 7 parts and
 * "QUAL*FILE.ABC", and 6 parts give "QUAL*FILE"; any other count gives null.
 */
private String getPosixMessage(String message){
	String a = null;
	String[] segments = message.replace('\\', '=').split("=");
	if ( segments.length == 7)
		a = segments[4] + "*" + segments[5] + "." + segments[6];
	else if ( segments.length == 6)
		a = segments[4] + "*" + segments[5];
	return a;
}
/**
 * Opens an editor for the given file
 * @param fi
 * @param input 
 * @return
 */
public static IEditorPart OpenAction( File fi, OS2200FileEditorInput input)
{
	// Opens a share file in an editor. Files at or above LIMITED_FILE_SIZE need confirmation and
	// then always open in the UDT editor under an .ELT name. Smaller files get their editor and
	// display name from getFileEditor, and a character conversion taken from the preference entry
	// named after the file: "LETSJ" selects Japanese and anything else "<NONE>".
	OS2200CorePlugin.logger.debug("Trying to open "+fi.getName()+" in OS2200FileInterface.OpenAction()");
	if (MemChecker.getInstance().isLargeFile(fi,true)){
		OS2200CorePlugin.logger.warn("Due to low memory unable to open "+fi.getName()+" in OS2200FileInterface.OpenAction()");
		return null;
	}
	OS2200CorePlugin.logger.debug("Opening element : "+fi.getPath());
	// large files are only opened in the text editor
	if(fi.length()>=LIMITED_FILE_SIZE){
		if(!MessageDialog.openConfirm(Display.getDefault().getActiveShell(),Messages.getString("OpenFileAction.6"),Messages.getString("OpenFileAction.7"))){
			OS2200CorePlugin.logger.debug("User cancelled to open "+fi.getName()+" with Text Editor.");
			return null;
		}
		else{
			// The display name must end in .ELT: "abc.ELT" is kept, "abc.x" becomes "abc-x.ELT",
			// ".profile" becomes "-profile.ELT" and "abc" becomes "abc.ELT".
			String fileName=null;
			String eltname = fi.getName();
			if(eltname.contains(".")){
				int lastIndex =eltname.lastIndexOf('.');
				if(lastIndex>0){
					String fileExt = eltname.substring(lastIndex+1);
					if((fileExt!=null)&&(fileExt.equalsIgnoreCase("ELT"))){
						fileName=eltname;
					}
					else{
						String tempName = eltname.replace(".", "-");
						fileName=tempName+"."+"ELT";
					}
				}
				else{
					String tempName = eltname.replace(".", "-");
					fileName=tempName+"."+"ELT";
				}
			}
			else{
				fileName=eltname+"."+"ELT";
			}
			
			input.setEditorid(UDT_EDITOR_ID);
			input.setFileName(fileName);
			return openFileInEditor(fi, input);				
		}
	}
	
	getFileEditor(fi);
	input.setEditorid(editorID);
	input.setFileName(fileNameStr);
	String charConv = PlatformUI.getPreferenceStore().getString(fi.getName());
	if(charConv!=null && charConv.equalsIgnoreCase("LETSJ"))
		input.setCharConv(OS2200CharSetPlugin.JAPANESE);
	else
		input.setCharConv("<NONE>");
	
	return openFileInEditor(fi, input);	
}

/**
 * Chooses the editor and display name. A known extension uses getEditorId and keeps the name, even
 * if that gives no editor. Otherwise the base name before the first dot is looked up in
 * elementNameMap (loaded on first use), and a C, COB or ELT entry wins. A name missing from the
 * map is typed by getEltType. The name has its dots replaced by '-' and gets "." plus the type, so
 * "PROG.X" with COBOL content becomes "PROG-X.COB" in the COBOL editor.
 */
static void getFileEditor(File fi){
	editorID=null;
	fileNameStr=null;
	String fileExt="";
	String name = fi.getName();
	int lastIndex =name.lastIndexOf('.');
	if(lastIndex>0){
		fileExt = name.substring(lastIndex+1);
	}
	final java.util.List tics = java.util.Arrays.asList(OS2200ProjectUpdate.eltTypes);
	if(tics.contains(fileExt.toUpperCase()))
	{
		editorID=getEditorId(fi);
		fileNameStr = name;
	}
	// unknown extension: derive the element type from attributes.txt or the file content
	if (editorID==null && fileNameStr== null){
    	String eltType = ELT;
	if ( elementNameMap.isEmpty())
		parseElementType();
		
	String fileNameIndex = "";
	if(fi.getName().contains(".")){
		fileNameIndex = fi.getName().substring(0,fi.getName().indexOf("."));
		fileNameStr = name.replace(".", "-");
	}
	else{
		fileNameIndex = fi.getName();
		fileNameStr = name;
	}
	if(elementNameMap.containsKey(fileNameIndex)){						
		String cName = elementNameMap.get(fileNameIndex);
    	// A map entry other than C, COB or ELT leaves the type as ELT; the content is not checked
    	// in that case.
    	if(cName.equalsIgnoreCase(COBOL)||cName.equalsIgnoreCase(C)||cName.equalsIgnoreCase(ELT))
    		eltType = cName;
	}
	else{							
		eltType = OS2200FileInterface.getEltType(fi);
	}
	editorID = OS2200FileInterface.getEditorType(eltType);
	fileNameStr = fileNameStr +"."+eltType;
}
}


/**
 * Chooses an editor from the file extension, ignoring case: .cob is COBOL, .elt and .txt the UDT
 * editor, .h and .c the C editor, .java Java, .msm and .for the default text editor, .asm
 * assembler and .pls the PLUS editor. Anything else gives null.
 */
public static String  getEditorId(File parFile){

	String fileName= parFile.getName();
	
	if (endsWithIgnoreCase(fileName,".cob")){
		return COBOL_EDITOR_ID; // COBOL
	}
	else if(endsWithIgnoreCase(fileName,".elt")||
			endsWithIgnoreCase(fileName,".txt"))
		return UDT_EDITOR_ID ;
	else if (endsWithIgnoreCase(fileName,".H")||
			endsWithIgnoreCase(fileName,".c"))
		return C_EDITOR_ID; // C
	else if (endsWithIgnoreCase(fileName,".java"))
		return JAVA_EDITOR_ID; // JAVA
	else if ((endsWithIgnoreCase(fileName,".msm")) ||
			(endsWithIgnoreCase(fileName,".for")))
		return DEFAULT_EDITOR_ID; // MASM + FORTRAN
	else if(endsWithIgnoreCase(fileName,".ASM")){
		return ASM_EDITOR_EDITOR;}
	else if(endsWithIgnoreCase(fileName,".PLS")){
		return PLUS_EDITOR_ID;}
	else
		return null;
}

/**
 * does char string end with string ending case insensitive
 * @return
 */
public static boolean endsWithIgnoreCase(String str, String suffix){
	  // Case-insensitive suffix test that delegates to endsWith.
	  return endsWith(str, suffix, true);
    }

/**
 * Accepts "NAME" or "NAME/VERSION", where each part must be a legal element name and the version
 * must not be empty: "ABC/C" passes and "ABC/" fails. A '/' at the first position leaves the whole
 * string as the name, which then fails because '/' is not a legal character.
 */
public static boolean verifyEltName(String freeName){
	
		String freeN = null;
		String qual = null;
		if(freeName.length()<=0)
			return false;
		int indexPos = freeName.indexOf('/');
		
		if(indexPos>0){
			qual = freeName.substring(0,indexPos);
			freeN = freeName.substring(indexPos+1);
		}
		else{
			qual = freeName;
		}		
		if(freeN!=null){
			if(freeN.length()==0)
				return false;
			if(!legalOS2200EltName(qual))
				return false;
			if(!legalOS2200EltName(freeN))
				return false;
			}
		else if(!legalOS2200EltName(qual))
			return false;
	return true;
}

    /**
     * Both null gives true and one null gives false. Otherwise the end of str is compared with
     * suffix by regionMatches; a suffix longer than str fails first.
     */
    private static boolean endsWith(String str, String suffix, boolean ignoreCase)
    {
        if (str == null || suffix == null)
        {
	    return (str == null && suffix == null);
        }

        if (suffix.length() > str.length())
        {
	    return false;
        }

		return str.regionMatches(ignoreCase, str.length() - suffix.length(), suffix, 0, suffix.length());
			
    }

/**
 * gives a message to user when workfile is not validated.
 * eg: shareName is missing, invalid report when shareName or Directory doesn't exist
 * @param project the project whose workfile is reported
 * @param problem type of problem like Shared directory doesn't exist or not accesbile etc..
 */
public static void validatedWorkFileMsg(IProject project, String problem) {
	// Shows a save-problem dialog. DIRNOTREACHABLE, ISNOTDIR and READONLYDIR each get a message
	// naming the work file and CIFS host, while other codes, a missing work file or account, or
	// missing properties get a generic text. A CoreException is only logged.
	try {
		Properties p = OS2200ProjectUpdate.getProperties(project);
		if(p == null){
			MessageDialog.openError(
					    getShell(),
					    Messages.getString("OS2200FileInterface.SaveProblems"),
					    Messages.getString("OS2200FileInterface.SaveProb"));
		}
		else{
			String workFile = p.getProperty("workFile");
			LoginAccount la = LoginAccount.getLoginAccount(p.getProperty("hostID"));
			if((workFile!=null&&workFile.length()>0)&&la!=null){
				String hid = la.getHostAccount().getCifsHostId();
				if ( problem.equals("DIRNOTREACHABLE")){
					MessageDialog.openError(
						    getShell(),
						    Messages.getString("OS2200FileInterface.SaveProblems"),
						    Messages.getString("OS2200FileInterface.IsNotReachableMSG",workFile,hid));
				}
				else if ( problem.equals("ISNOTDIR")){
					MessageDialog.openError(
						    getShell(),
						    Messages.getString("OS2200FileInterface.SaveProblems"),
						    Messages.getString("OS2200FileInterface.IsNotDirMSG",workFile,hid));
				}
				else if ( problem.equals("READONLYDIR")){
					MessageDialog.openError(
						    getShell(),
						    Messages.getString("OS2200FileInterface.SaveProblems"),
						    Messages.getString("OS2200FileInterface.SaveProblemsMSG",workFile,hid));
				}
				else{
					MessageDialog.openError(
						    getShell(),
						    Messages.getString("OS2200FileInterface.SaveProblems"),
						    Messages.getString("OS2200FileInterface.SaveProb"));
				}
			}
			else{
				MessageDialog.openError(
					    getShell(),
					    Messages.getString("OS2200FileInterface.SaveProblems"),
					    Messages.getString("OS2200FileInterface.SaveProb"));
			}
		}
	} catch (CoreException e) {
		OS2200CorePlugin.logger.error(e.getMessage(),e);
	}
	
}

/**
 * Guesses the element type (C, COB or ELT) from the content of the file.
 * Returns an empty string if the file cannot be found.
 */ 
private static String getEltType(File parFile){
	// Scans the file line by line and stops at the first match. #include, #define, #ifndef or
	// "typedef struct " in the raw line means C. IDENTIFICATION DIVISION in the upper-cased line
	// means COB. Either of two marker lines means ELT and records the file name in CBSEltName. No
	// match leaves ELT, and a missing file gives "".
	String eltType = ELT;

	Scanner scan = null;
	CBSEltName=null;
	try {
		
		scan = new Scanner(new FileReader(parFile));
		
		while(scan.hasNextLine()){
			String actualText = scan.nextLine();
			String line=actualText.toUpperCase();
			// Runs of spaces are collapsed, so "IDENTIFICATION    DIVISION." still matches the
			// COBOL test.
			line=line.replaceAll(" +", " ");
					
			if((actualText.indexOf("#include ")>=0)||
					(actualText.indexOf("#define ")>=0)||
					(actualText.indexOf("#ifndef ")>=0)||
					(actualText.indexOf("typedef struct ")>=0)){
				eltType = C;
				break;				
			}
			else if((line.indexOf("IDENTIFICATION DIVISION.")>=0)||
					(line.indexOf("IDENTIFICATION DIVISION .")>=0)){
				eltType = COBOL;
				break;				
			}
			else if(line.indexOf("400000 = START OF COMMON STORAGE")>=0){
				eltType = ELT;
				CBSEltName = parFile.getName();
				break;			
			}
			else if(line.indexOf("*** TRANSACTION DETAILS BLOCK RECORD ***")>=0){
				eltType = ELT;
				CBSEltName = parFile.getName();
				break;					
			}
		}
	}catch (FileNotFoundException e) {
		eltType = "";
	}
	catch (IOException e) {
		OS2200CorePlugin.logger.error(e);
		eltType = ELT;
	}
	finally
	{
		try 
		{
			if (scan != null)
				scan.close();
		}
		catch (Exception e1) 
		{
			OS2200CorePlugin.logger.error(e1);
		}
	}
	return eltType;
}

/**
 * Finds "\folderName\" in the path and takes the next two segments as qualifier and file:
 * "C:\x\os2200\QUAL\FILE\ABC" with folder "os2200" gives "QUAL*FILE.". If either segment is
 * missing the result is "".
 */
private static String derivefileName(String path, String folderName){
	String qual = "";
	String elem = "";
	if ( path.contains("\\"+folderName+"\\")){
		int aStrI = path.indexOf(folderName);
		int bStrI = folderName.length();
		String TString = path.substring(aStrI+bStrI+1);
		// qualifier
		if ( TString.contains("\\")){
			qual = TString.substring(0, TString.indexOf("\\"));
			elem = TString.substring(TString.indexOf("\\")+1);
			if(elem.contains("\\"))
				elem = elem.substring(0, elem.indexOf("\\"));
		}
	}
	if ( qual.isEmpty() || elem.isEmpty())
		return "";
	return qual+"*"+elem+".";
}

/**
 * Converts a network path \\host\share\qualifier\file\element of a copy proc
 * to the OS2200 form qualifier*file.element; other paths are returned unchanged.
 */
public static String getOS2200PathForCopyProc(String copyProcPath){
	// Only paths starting with two backslashes and having exactly five Path segments are
	// converted, so "\\HOST1\share\QUAL\FILE\ABC" gives "QUAL*FILE.ABC". Other paths are returned
	// unchanged, and null gives "".
	String qualNfile="";
	if(copyProcPath!=null){
		qualNfile=copyProcPath;
		if(copyProcPath.startsWith(HOST_SHARE_PREFIX)){
			Path pt = new Path(copyProcPath);
			if(pt.segmentCount()==5){
				String qName = pt.segment(2);
				String dName = pt.segment(3);
				String fName = pt.segment(4);
				qualNfile=qName+"*"+dName+"."+fName;
			}
		}
	}
	return qualNfile;
}

/**
 * Retrieves the current active file name
 * @return empty string if no file name available
 */
public static String getCurrentFileName(){
	// Returns the file name behind the active editor's input: the raw location of a workspace
	// file, the file of an OS2200 input, or the input name for external and not-yet-saved files.
	// With no editor or an unknown input type it returns "", and exceptions are logged.
	String fileName="";
	try
	{
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if(activePage!=null)
			{
				IEditorPart ed = activePage.getActiveEditor();
				if(ed!=null)
				{
					IEditorInput ei = ed.getEditorInput();
					if (ei instanceof IFileEditorInput)
					{
						fileName = ((IFileEditorInput) ei).getFile().getRawLocation().toFile().getName();
					}
					else if (ei instanceof OS2200FileEditorInput)
					{
						fileName = ((OS2200FileEditorInput)ei).getfFile().getName();
					}
					else if(ei instanceof FileStoreEditorInput||ei instanceof NonExistingFileEditorInput)
					{
						fileName = ei.getName();
					}				
				}
			}
	}
	catch(Exception e)
	{
		OS2200CorePlugin.logger.error(e.getMessage());
	}
	return fileName;
}
/**
 * Looks up the login account for a connection name in LoginAccount.
 */
public static LoginAccount getLoginAccount(String connName) {
	return LoginAccount.getLoginAccount(connName);
}




}
