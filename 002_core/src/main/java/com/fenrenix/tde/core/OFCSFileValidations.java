package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.PrefKeyStoreConst;
import com.fenrenix.os2200.util.UncPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("unused")
public class OFCSFileValidations {
	private final String TOC_NODE 		= ".metaTOC";
	private final String OS2200_SHARE 	= "os2200";
	private final int TIME_OUT_PERIOD 	= 30;
	
	protected final String HOST_SPECIFIER 	= "\\\\";
	/** The separator of share paths and of the path form of the input, as in \\HOST\SHARE\QUAL\FILE. */
	protected final String SEPARATOR 		= "\\";
	private final String SPLIT_ON_SEPARATOR = ":?\\\\";
	private final String SLASH 				= "/";
	
	protected final String PERIOD = ".";
	
	protected final String START_BRACKET = "(";
	protected final String END_BRACKET = ")";
	
	private final String TILDE 		= "~";
	private final String PERCENT 	= "%";
	private final String QUESTION 	= "?";
	protected final String ASTERISK = "*";
	private final String EQUAL 		= "=";
	
	private final String HASH 		= "#";
	private final String LEGAL 		= "[[A-Z0-9 ]-_$./*#(+)]";
	
	private final String VALID_CYCLE_CHARS = "1234567890()- ";
	
	protected final String EMPTY_STR		= "";
	private final String COMMA = ",";
	
	private final String FILTER_THIS = "..";
	
	protected final String NEW_LINE = "\n";

	private final String CACHE_DIR = "Eclipse-Cache";
	
	private final char CHAR_PERCENT = '%';
	private final char CHAR_QUESTION = '?';
	
	public final String MFD_STD 	= "std#";
	public final String MFD_SHARED 	= "shared#";
	
	public final String UP_OPERATOR = " ..";
	/** The names the OS 2200 File Explorer uses for MFD_STD, MFD_SHARED and UP_OPERATOR. */
	public final String STD = MFD_STD, SHARED = MFD_SHARED, SPACE2DOUBLEDOT = UP_OPERATOR;
	
	public HashMap<String, String> cacheClearedMap = new HashMap<String, String>();
	
	private final int stdShare 	= 0;
	private final int cstShare 	= 1; 
	protected final int nShare 	= 2; //non-file system share
	
	protected final int COUNT_UP_OPERATOR = 1;
	
	private final int max = 20;
	
	private boolean isPosix = false;

	protected final boolean TRUE = true;
	protected final boolean FALSE = false;
	
	public boolean refreshList = false;

	public static enum Position { HOST, SHARE, FILE, ELT_LIST };
	public static enum Status 	{ EMPTY, QUAL_LIST, QUAL_FILTER, FILE_LIST, FILE_FILTER, ELT_LIST, ELT_FILTER, NONE };
	public static enum cacheOperationType {NEW, ADD, REMOVE}; //enum to decide what type of operation is going to be performed on the cache.
	
	protected Status structStatus;
	protected Position errPosition;
	protected cacheOperationType cacheOps;
	
	/**
	 * Name of the qualifiers for the selected share; 
	 * can be null.
	 */
	protected String[] qualList = null;
	
	/**
	 * Name of the qualifiers that match the filter; 
	 * can be null
	 */
	protected String[] qualFilter = null;
	
	/**
	 * Fully qualified path of the top-level files (i.e. qualifiers);
	 * can be empty
	 */
	protected String qualPath = EMPTY_STR;
	
	/**
	 * Base filenames within the selected qualifier; 
	 * can be null
	 */
	protected String[] fileList = null;
	
	/**
	 *  Name of the files that match the filter; 
	 *  can be null
	 */
	protected String[] fileFilter = null;
	
	/**
	 * Fully qualified path of the files residing under the qualifier;
	 * can be empty
	 */
	protected String filePath = EMPTY_STR;
	
	/**
	 * Indicates whether the opened terminal node is a data file;
	 * can be false
	 */
	protected boolean isDataFile = FALSE;
	
	/**
	 * Two-Dimensional array containing the list of elements in all levels beneath 
	 * the top-level; all sub-arrays are empty until one of the underlying nodes is opened            
	 */
	protected String[][] eltList = new String[max][];
	
	/**
	 * Name of the elements that match the filter; 
	 * can be null
	 */
	protected String[] eltFilter = null;
	
	/**
	 * Complete path of the elements residing in the list subscripted by idx;
	 * can be null
	 */
	protected String[] eltPath = new String[max];
	
	/**
	 * Subscript to the elements list [] and path []; 
	 * -1 when no element list is set
	 */
	protected int idx = -1;
	
	/**
	 * Full path of the data file or element that is to be opened;
	 * can be empty
	 */
	private String openPath = EMPTY_STR;
	
	/**
	 * The directory of the data file or list of sub-elements without the filter or asterisk or search value
	 * can be empty
	 */
	protected String parentStr = EMPTY_STR;
	
	/**
	 * Contains a comma separated list of input values that are to be opened up at one time
	 * can be empty
	 */
	private String openUp = EMPTY_STR;

	/**
	 * Contains the files that need to be opened when multiple opens are selected
	 * can be empty
	 */
	private String returnPaths = EMPTY_STR;
	
	/**
	 * The combined input values of the last validation, used to detect a repeated request;
	 * can be empty
	 */
	private String inputString = EMPTY_STR;
	
	/*
	 * This contains the recommended qualifier or file name when such was not found under the parent string. 
	 */
	private String recommendedStr = EMPTY_STR;
	
	/**
	 * The list that is filtered by filterList.
	 */
	protected String[] listContent = null;
	
	private final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	
	protected ArrayList<String> errDelList = new ArrayList<String>();
	protected ArrayList<String> successfulDelList = new ArrayList<String>();
	
	private boolean deleteCancelled = false;
	
	private String[] emptyList = new String[0];
	
	private HostValidateTask validateTask;
	private ExecutorService executor;
	
	/**
	 * holds the singleton reference
	 */
	private static OFCSFileValidations ofcsFileValidations = null;
	
	/**
	 * @return the singleton instance of OFCSFileValidations
	 */
	public static OFCSFileValidations getOFCSFileValidationsInstance()
	{
		// Lazy and not synchronized, so the first call must come from one thread at a time.
		if(ofcsFileValidations == null)
		{
			ofcsFileValidations = new OFCSFileValidations();
		}
		return ofcsFileValidations;
	}
	/**
	 * Performs a top-down validation of the hierarchy of the directory. Updates the
	 * lists and path specifiers of entries as it proceeds down. 
	 * 
	 * @param hostId host id
	 * @param shareType std,cst,nonfs
	 * @param shareName share name
	 * @param mfd file prefix, which includes MFD name and level, if the input is a file or data file
	 * @param path the path for the validation, might be just mfd, mfd's qualifier or file name or elements.
	 * @param refreshPane if the local cache should be ignored and the lists read again
	 * 
	 * @return the error message if the path is invalid at any step or an empty string 
	 * if the path is valid or represents a data file
	 */
	public String validateInput(String hostId, int shareType, String shareName, String mfd, String path, boolean refreshPane){
		String validationMsg = EMPTY_STR;
		String qualifier = EMPTY_STR;
		String fileName = EMPTY_STR;
		String cycle = EMPTY_STR;
		String[] sepArr = null;
		String repeatedErr = EMPTY_STR;
		String correctedPath = path;
		
		boolean hasPath = FALSE;
		
		// A trailing "*", ".", "/" or separator is ignored when checking for a repeat, so "Q*" and
		// "Q" count as the same request.
		if(path.endsWith(ASTERISK) || path.endsWith(PERIOD) || path.endsWith(SLASH) || path.endsWith(SEPARATOR)) 
		{
			correctedPath = path.substring(0, path.length()-1);
		}
		// Asking again for the same non-empty result, without a refresh, adds a notice after the
		// normal validation message.
		if(!refreshPane && structStatus != null && !(structStatus.equals(Status.EMPTY)) && !(structStatus.equals(Status.NONE))
				&& (hostId+shareType+shareName+mfd+correctedPath).equalsIgnoreCase(inputString)) { 
			errPosition = Position.FILE;
			repeatedErr = Messages.getString("OS2200FileExplorer.62");
		}
		
		// Clears the open, multi-open and recommendation state and sets status to NONE before
		// validation begins.
		initialize();
		
		// Kept for the repeat check on the next call; it is built before the null check, so nulls
		// appear as the text "null".
		inputString = hostId+shareType+shareName+mfd+correctedPath;
		
		if(hostId != null && shareName != null && mfd != null && path != null)
		{
			hostId = hostId.trim();
			shareName = shareName.trim();
			mfd = mfd.trim();
			path = path.trim();
			// A path that ends with the up operator is handled by performUpOperation, so it is
			// accepted here without further checks.
			if(path.endsWith(UP_OPERATOR))
				return EMPTY_STR;
			if(hostId.length() <= 0)
			{
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.HOST;
				return Messages.getString("OS2200FileExplorer.2");
			}
			if(shareName.length() <= 0)
			{
				if(shareType == nShare){
					parentStr = EMPTY_STR;
					structStatus = Status.EMPTY;
					errPosition = Position.SHARE;
					return Messages.getString("OS2200FileExplorer.30");
				}
				else{
					// A file-system share with no name falls back to the default share "os2200"; a
					// non-file-system share must be named.
					shareName = OS2200_SHARE;
				}
			}
			if(path.length() > 0)
			{
				int sepItr = path.indexOf(SEPARATOR);
				int astItr = path.indexOf(ASTERISK); 
				int countAstericks = 0;
				
				// A path cannot mix the separator form with the "*" form.
				if(sepItr > 0 && astItr > 0)
				{
					parentStr = EMPTY_STR;
					structStatus = Status.EMPTY;
					errPosition = Position.FILE;
					return Messages.getString("OS2200FileExplorer.26");
				}
				
				// Neither a separator nor "*" may be the first character, because a qualifier must
				// come first.
				if(sepItr == 0 || astItr == 0)
				{
					parentStr = EMPTY_STR;
					structStatus = Status.EMPTY;
					errPosition = Position.FILE;
					return Messages.getString("OS2200FileExplorer.27");
				}
				
				countAstericks = StringUtils.countMatches(path, ASTERISK);
				if(countAstericks > 1){ 
					parentStr = EMPTY_STR;
					structStatus = Status.EMPTY;
					errPosition = Position.FILE;
					return Messages.getString("OS2200FileExplorer.64");
				}
				
				if(sepItr > 0){
					hasPath = TRUE;
				}
				else{
					hasPath = FALSE;
				}
				
				// In path form, "." and ".." segments are resolved before splitting; the result
				// may be empty, e.g. "A\\..".
				path = resetFileInput(path, hasPath);
				if(path.length() > 0)
				{
					if(hasPath == TRUE)
					{
						String[] splitArr = null;
						switch(shareType)
						{
						case stdShare: 
						case cstShare: //std and cst share shares the same code
							int type = 0;
							
							// Splits on the separator with an optional leading colon, so "Q\\F\\E"
							// gives qualifier "Q", file "F" and elements ["E"].
							splitArr = path.split(SPLIT_ON_SEPARATOR);
							
							qualifier = splitArr[type].trim();
							type+=1;
							if(splitArr.length > type && splitArr[type] != null && splitArr[type].trim().length() > 0){
								fileName = splitArr[type].trim();
								type+=1;
								if(splitArr.length > type)
								{
									sepArr = new String [splitArr.length - type];
									int j = 0;
									// Stops at the first empty segment and leaves the remaining
									// sepArr slots null.
									for(int i = type; i < splitArr.length && (splitArr[i] != null && splitArr[i].trim().length() > 0); i++, j++){
										sepArr[j] = splitArr[i].trim();
									}
								}
							}
							break;
						case nShare:
							type = 0; //type here operates as iterator
							splitArr = path.split(SPLIT_ON_SEPARATOR);
							// For a non-file-system share every segment is an element; there is no
							// qualifier or file.
							sepArr = new String[splitArr.length];
							int j = 0;
							for(int i = type; i < splitArr.length && splitArr[i] != null && splitArr[i].trim().length() > 0; i++, j++){
								sepArr[j] = splitArr[i].trim();
							}
							break;
						}
					}
					else
					{
						int type = 0;
						switch(shareType)
						{
						case stdShare: 
						case cstShare:
							if(path.contains(ASTERISK))
							{
								// In the "*" form, "Q*F.E" gives qualifier "Q", file "F" and a
								// single element "E".
								qualifier = path.substring(0, path.indexOf(ASTERISK)).trim();
								fileName = path.substring(path.indexOf(ASTERISK)+1).trim();
								
								if(fileName.length() > 0)
								{
									// Only the first period splits file from element, so "F.E.X"
									// gives element "E.X".
									if(fileName.contains(PERIOD)){
										String append = fileName.substring(fileName.indexOf(PERIOD)+1).trim();
										if(append.length() > 0){
											sepArr = new String[type+1];
											sepArr[type] = append;
										}
										fileName = fileName.substring(0, fileName.indexOf(PERIOD)).trim();
									}
								}
							}
							else
								qualifier = path;
							break;
						case nShare:
							if(path.contains(ASTERISK))
							{
								parentStr = EMPTY_STR;
								structStatus = Status.EMPTY;
								errPosition = Position.FILE;
								return Messages.getString("OS2200FileExplorer.28");
							}
							if(path.contains(PERIOD) && path.contains(SLASH))
							{
								parentStr = EMPTY_STR;
								structStatus = Status.EMPTY;
								errPosition = Position.FILE;
								return Messages.getString("OS2200FileExplorer.26");
							}
							// A period-only path such as "A.B" is passed on whole as one element.
							sepArr = new String[type+1];
							sepArr[type] = path;
							break;
						}
					}
				}
			}
			
			// A leading MFD such as "std#" in the qualifier overrides the mfd parameter and is
			// kept with its "#".
			if(qualifier.length() > 0 && qualifier.contains(HASH))
			{
				mfd = qualifier.substring(0, qualifier.indexOf(HASH)+1).trim();
				qualifier = qualifier.substring(qualifier.indexOf(HASH)+1).trim();
			}
			
			if(fileName.length() > 0)
			{
				int bracketBegin = fileName.indexOf(START_BRACKET);
				int bracketEnd = fileName.indexOf(END_BRACKET);
				// A cycle is taken only when both brackets come after the first character; "F(1)"
				// gives file "F" and cycle "(1)".
				if(bracketBegin > 0 && bracketEnd > 0)
				{
					if(bracketBegin >= bracketEnd)
					{
						parentStr = EMPTY_STR;
						structStatus = Status.EMPTY;
						errPosition = Position.FILE;
						return Messages.getString("OS2200FileExplorer.17");
					}
					else
					{
						cycle = fileName.substring(bracketBegin, bracketEnd+1).trim();
						fileName = fileName.substring(0, bracketBegin).trim();
					}
				}
			}
			
			if(cycle.length() > 0)
			{
				String msg = validateCycle(cycle);
				if(msg.length() > 0)
					{
						parentStr = EMPTY_STR;
						structStatus = Status.EMPTY;
						errPosition = Position.FILE;
						return msg;
					}
			}
			
			// A "/" in the last element stands for a period in the host name, e.g. "A/B" means
			// "A.B".
			if(sepArr != null && sepArr.length >= 1)
			{
				if(sepArr[sepArr.length -1] != null && sepArr[sepArr.length -1].length() > 0){
					if(sepArr[sepArr.length -1].contains(SLASH))
						sepArr[sepArr.length -1] = sepArr[sepArr.length -1].replace(SLASH, PERIOD);
				}
			}
			
			//if the user has specified an mfd other than std# or shared# for a file system share
			if(shareType != nShare && mfd.length() > 0 && !mfd.equalsIgnoreCase(MFD_STD) && !mfd.equalsIgnoreCase(MFD_SHARED))
			{
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.22"); //MFD Error message
			}
			
//		validation checks have completed
			if(sepArr != null && sepArr.length > 0)
				validationMsg = validateEltList(hostId, shareType, shareName, mfd, qualifier, fileName, cycle, sepArr, hasPath, refreshPane);
			else if(fileName.length() > 0)
				validationMsg = validateFileName(hostId, shareType, shareName, mfd, qualifier, fileName, cycle, TRUE, hasPath, refreshPane);
			else if(qualifier.length() > 0)
				validationMsg = validateQualifier(hostId, shareName, mfd, qualifier, TRUE, hasPath, refreshPane);
			else
			{
				if(shareName.length() <= 0)
				{
					parentStr = EMPTY_STR;
					structStatus = Status.EMPTY;
					errPosition = Position.FILE;
					return Messages.getString("OS2200FileExplorer.29");
				}
				else
					if(shareType == nShare)
						validationMsg = validateFileName(hostId, shareType, shareName, mfd, qualifier, fileName, cycle, TRUE, hasPath, refreshPane);
					else
						validationMsg = validateQualifier(hostId, shareName, mfd, qualifier, TRUE, hasPath, refreshPane);
			}
			
			// The repeat notice is added only when validation ends with an error at the FILE
			// position.
			if(errPosition != null && errPosition.equals(Position.FILE) && repeatedErr.length() > 0)
				validationMsg = (validationMsg + repeatedErr).trim();
			
			OS2200CorePlugin.logger.info(validationMsg);
			
			return validationMsg;
		}
		else
		{
			parentStr = EMPTY_STR;
			structStatus = Status.EMPTY;
			errPosition = Position.HOST;
			return Messages.getString("OS2200FileExplorer.1");
		}
	}
	
	private void initialize(){
		openPath = EMPTY_STR;
		returnPaths = EMPTY_STR;
		openUp = EMPTY_STR;
		isDataFile = FALSE; 
		structStatus = Status.NONE;
		recommendedStr = EMPTY_STR;
	}
	/**
	 * Validates the share as it is selected no matter if it is 
	 * std/cst/nonfs.
	 * 
	 * @param hostId The host id
	 * @param shareName The share name
	 * 
	 * @return boolean value of whether share is valid or not. 
	 */
	protected boolean validateShare(String hostId, String shareName)
	{
		boolean isValid = FALSE;
		
		try
		{
			validateTask = new HostValidateTask();
			executor = Executors.newSingleThreadExecutor();
			validateTask.setHostId(hostId);
			validateTask.setShareName(shareName);
			// The share check runs on its own thread so that an unreachable host gives up after 30
			// seconds instead of blocking.
			executor.submit(validateTask).get(TIME_OUT_PERIOD, TimeUnit.SECONDS);
		}
		catch(InterruptedException e)
		{
			return FALSE;
		}
		catch(ExecutionException e)
		{
			return FALSE;
		}
		catch(TimeoutException te)
		{
			return FALSE;
		}
		finally
		{
			// shutdownNow interrupts a timed-out task, and a fresh executor is made on every call.
			executor.shutdownNow();
		}
		
		// Returns false unless the task reports the text "true", ignoring case.
		isValid = Boolean.parseBoolean(validateTask.getResult());
		return isValid;
	}
	
	/**
	 * Validation is front-ended by a qualifier. This can be head of the input string or
	 * the first middle node of the hierarchy. This method performs the grunt-work of
	 * populating the lists and paths regarding the qualifier. This function is
	 * closely associated with validateInput, validateFileName and validateEltList.
	 * 
	 * @param hostId host id
	 * @param shareName share name
	 * @param mfd file prefix, which includes MFD name and level, if the input is a file or data file
	 * @param qualifier the qualifier that is to be expanded upon, qualifier can have wildcards.
	 * @param listFiles if the file list needs to be generated
	 * @param hasPath if the path is given with file separators
	 * @param refreshPane if the local cache should be ignored
	 * 
	 * @return the error message if qualifier is incorrect at any step or an empty string if
	 *  a wildcard is discovered or the qualifier is valid.
	 */
	protected String validateQualifier(String hostId, String shareName, String mfd, String qualifier, 
			boolean listFiles, boolean hasPath, boolean refreshPane)
	{
		String qualValErr = EMPTY_STR;
		String[] filArr = null;
		
		// An empty qualifier means listing the qualifiers at the top of the share.
		if(qualifier.length() <= 0)// if qualifier is empty: when it is not a file share
		{
			String listPath	= HOST_SPECIFIER + hostId + SEPARATOR + shareName;
			String cachedPath = setCachePath(listPath);
			File cacheFile	  = new File(cachedPath);
			
			if(validateShare(hostId, shareName))
			{
				// Without a refresh an existing cache is used and the share is not listed again.
				if(!refreshPane && cacheFile.exists()){
					qualList = readLocalCache(cachedPath);
					qualPath = listPath;
					parentStr = qualPath;
					structStatus = Status.QUAL_LIST;
					return EMPTY_STR;
				}
				
				File qualFile   = new File(UncPath.toLocal(listPath));
				String[] tempList	= qualFile.list();
				if(tempList != null)
				{
					qualList = tempList;
					qualPath = listPath;
					parentStr = qualPath;
					structStatus = Status.QUAL_LIST;
					createLocalCache(qualPath, qualList);
					return EMPTY_STR;
				}
				else
				{
					parentStr = EMPTY_STR;
					structStatus = Status.EMPTY;
					errPosition = Position.SHARE;
					return Messages.getString("OS2200FileExplorer.3", shareName, hostId);
				}
			}
			else
			{
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.SHARE;
				return Messages.getString("OS2200FileExplorer.4", shareName, hostId);
			}
		}
		else
			if(qualifier.endsWith(ASTERISK) || qualifier.endsWith(SEPARATOR)){
				qualifier = qualifier.substring(0, qualifier.length()-1);
			}
		
		if(hasWildcard(qualifier))
		{
			
			String listPath	  	= HOST_SPECIFIER + hostId + SEPARATOR + shareName;
			String cachedPath 	= setCachePath(listPath);
			File cacheFile	  	= new File(cachedPath);
			
			if(validateShare(hostId, shareName))
			{
				if(!refreshPane && cacheFile.exists()){ //if the path is available locally
					qualList = readLocalCache(cachedPath);
					qualPath = listPath;
				}
				else{
					File qualFile   = 	new File(UncPath.toLocal(listPath));
					String[] tempList	= 	qualFile.list();
					if(tempList != null)
					{
						qualList = tempList;
						qualPath = listPath;
						createLocalCache(qualPath, qualList);
					}
					else
					{
						parentStr = EMPTY_STR;
						structStatus = Status.EMPTY;
						errPosition = Position.SHARE;
						return Messages.getString("OS2200FileExplorer.3", shareName, hostId);
					}
				}
				
				listContent = qualList;
				
				filArr = filterList(qualifier);
			
				// filterList returns null when nothing matches; the whole qualifier list then
				// stays in view.
				if(filArr != null)
				{
					qualFilter = filArr;
					parentStr = listPath + SEPARATOR;
					structStatus = Status.QUAL_FILTER;	
					return EMPTY_STR;
				}
				else
				{
					parentStr = listPath + SEPARATOR;
					structStatus = Status.QUAL_LIST;
					errPosition = Position.FILE;
					return Messages.getString("OS2200FileExplorer.5");
				}
			}
			else
			{
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.SHARE;
				return Messages.getString("OS2200FileExplorer.4", shareName, hostId);
			}
		}
		else
		{
			if(!(OS2200FileInterface.legalQual(qualifier)))
			{
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.6");
			}
			
			recommendedStr = setRecommendation(qualifier);
			
			// The mfd is put in front of the qualifier with no separator, e.g. "std#" + "Q" gives
			// "std#Q".
			String filePath = HOST_SPECIFIER + hostId + SEPARATOR + shareName + SEPARATOR + mfd + qualifier;
			File file  		= 	new File(UncPath.toLocal(filePath));
			
			if(file.exists()) //if the input path exists
			{
				if(listFiles)
				{
					String cachedPath 	= 	setCachePath(filePath);
					File cacheFile	  =	new File(cachedPath);
					
					if(!refreshPane && cacheFile.exists()){ //if the path is available locally
						fileList = readLocalCache(cachedPath);
						this.filePath = filePath;
					}
					else{
						String[] tempList	= 	file.list();
						if(tempList != null)
						{
							// Adds the up operator " .." as the last entry; cached lists already
							// hold it, so it is not added again.
							fileList = Arrays.copyOf(tempList, tempList.length + COUNT_UP_OPERATOR);
							fileList[fileList.length - 1] = UP_OPERATOR;
							this.filePath = filePath;
							createLocalCache(this.filePath, fileList);
						}
						else
						{
							parentStr = HOST_SPECIFIER + hostId + SEPARATOR + shareName;
							structStatus = Status.QUAL_LIST;
							errPosition = Position.FILE;
							return Messages.getString("OS2200FileExplorer.7", mfd + qualifier);
						}
					}
					
					// parentStr is the text the user sees in the input field, in the style they
					// typed: "std#Q\\" or "std#Q*".
					if(hasPath){
						parentStr = mfd + qualifier + SEPARATOR;
					}
					else{
						parentStr = mfd + qualifier + ASTERISK;
					}
					
					structStatus = Status.FILE_LIST;
				}
				
				return EMPTY_STR;
			}
			else
			{
				String listPath = HOST_SPECIFIER + hostId + SEPARATOR + shareName; //host\share
				if(validateShare(hostId, shareName))
				{
					
					String cachedPath 	= 	setCachePath(listPath);
					File cacheFile	  =	new File(cachedPath);
					
					if(!refreshPane && cacheFile.exists()){ //if the path is available locally
						qualList = readLocalCache(cachedPath);
						qualPath = listPath;
						parentStr = qualPath;
						structStatus = Status.QUAL_LIST;
						// The error also suggests the typed prefix followed by "~", so the user
						// can filter for likely qualifiers.
						qualValErr = Messages.getString("OS2200FileExplorer.8") + Messages.getString("OS2200FileExplorer.63", recommendedStr, TILDE);
						errPosition = Position.FILE;
						return qualValErr;
					}
					else{
						File qualFile   = 	new File(UncPath.toLocal(listPath)); 
						String[] tempList	= 	qualFile.list();
						if(tempList != null)
						{
							qualList = tempList;
							qualPath = listPath;
							parentStr = qualPath;
							structStatus = Status.QUAL_LIST;
							errPosition = Position.FILE;
							createLocalCache(qualPath, qualList);
							qualValErr = Messages.getString("OS2200FileExplorer.8") + Messages.getString("OS2200FileExplorer.63", recommendedStr, TILDE);
							return qualValErr;
						}
						else
						{
							parentStr = EMPTY_STR;
							structStatus = Status.EMPTY;
							errPosition = Position.SHARE;
							return Messages.getString("OS2200FileExplorer.3", shareName, hostId);
						}
					}
				}
				else
				{
					parentStr = EMPTY_STR;
					structStatus = Status.EMPTY;
					errPosition = Position.SHARE;
					return Messages.getString("OS2200FileExplorer.4", shareName, hostId);
				}
			}
		}
	}
	
	
	private String setRecommendation(String qualifier){
		final float MAX_SUBSTRING_LIMIT 	= 0.3f; //recommend roughly 30% of the actual qualifier size
		
		// Keeps about 30% of the name plus one character, truncated: a 10-character name keeps 4,
		// a 2-character name keeps 1.
		int qualLength = qualifier.length();
		//limit set to 30% of the qualifier length, truncated
		int recommendIdx = ((int)(qualLength * MAX_SUBSTRING_LIMIT) + 1); //add 1 to avoid 0
		
		if(qualLength >= recommendIdx)
			qualifier = qualifier.substring(0, recommendIdx);
		
		return qualifier;
	}
	
	/**
	 * Validation is front-ended by a file-name. File-name follows a qualifier.
	 * Hence this is the second level of the hierarchy that can occur. This
	 * method perform the grunt work of populating the lists and paths regarding
	 * the file-name. This function is closely associated with validateInput,
	 * validateQualifier and validateEltList.
	 * 
	 * @param hostId host id
	 * @param shareType type of the share std/cst/nonfs
	 * @param shareName share name
	 * @param mfd file prefix, which includes MFD name and level, if the input is a file or data file
	 * @param qualifier If qualifier, will be validated, while the fileName is made up of qualifier 
	 * @param fileName the fileName that is to be expanded upon, fileName can have wildcards.
	 * @param ending the cycle of the file, e.g. (1)
	 * @param listFiles if the file list needs to be filled
	 * @param hasPath if the path is given with file separators
	 * @param refreshPane if the local cache should be ignored
	 * 
	 * @return the error message if any of the fileName, ending is incorrect at 
	 * any step or an empty string if a wild card is discovered or the fileName is valid or 
	 * represents a data file.
	 */
	protected String validateFileName(String hostId, int shareType, String shareName, String mfd, String qualifier, 
			String fileName, String ending, boolean listFiles, boolean hasPath, boolean refreshPane)
	{
		String[] filArr 			= null;
		String fileErr 				= EMPTY_STR;
		String filePath				= EMPTY_STR;
		String qualListErr  		= EMPTY_STR;
		String[] tempList 			= null;
		String cachedPath			= EMPTY_STR;
		
		File file			 		= null;
		File cachedFile				= null;
		
		boolean isFileShare			= FALSE;
		boolean hasCycle			= FALSE;
		
		if(shareType == nShare)
			isFileShare = TRUE;
		
		if(ending.length() > 0)
			hasCycle = TRUE;
		
		if(qualifier.length() > 0 || isFileShare)
		{
			if(!isFileShare)
			{
				// validateQualifier overwrites parentStr and structStatus, so they are saved first
				// and restored once it succeeds.
				String parentStrTemp 	= parentStr;
				Status qualStructStatus 	= structStatus;
				qualListErr 	= validateQualifier(hostId, shareName, mfd, qualifier, TRUE, hasPath, refreshPane);
				if(qualListErr.length() > 0) //if the qualifier has an error return it
					return qualListErr;
				
				parentStr 	= parentStrTemp;
				structStatus 	= qualStructStatus;
				
				if(fileName.length() <= 0) //for the empty condition
				{
					if(hasPath)
							parentStr = mfd + qualifier + SEPARATOR;
					else
						parentStr = mfd + qualifier + ASTERISK;
					structStatus = Status.FILE_LIST;
					
					return qualListErr;
				}
				
				if(hasWildcard(fileName))
				{
					
					listContent = fileList;
					filArr = filterList(fileName);
					
					// A match of only one entry is treated as no match, because the up operator
					// always matches and takes one slot.
					if(filArr != null && filArr.length > 1)
					{
						fileFilter = filArr;
						
						if(hasPath)
							parentStr = mfd + qualifier + SEPARATOR;
						else 
							parentStr = mfd + qualifier + ASTERISK; //Changing the parent string to mfd + qualifier*
						structStatus = Status.FILE_FILTER;
						return EMPTY_STR;
					}
					else
					{
						if(hasPath)
								parentStr = mfd + qualifier + SEPARATOR;
						else
							parentStr = mfd + qualifier + ASTERISK;
						
						structStatus = Status.FILE_LIST;
						errPosition = Position.FILE;
						fileErr = Messages.getString("OS2200FileExplorer.20");
						return fileErr;
					}
				}
				
				if(!(OS2200FileInterface.legalQual(fileName)))
				{
					errPosition = Position.FILE;
					fileErr = Messages.getString("OS2200FileExplorer.18");
					return fileErr;
				}
						
				filePath	= HOST_SPECIFIER + hostId + SEPARATOR + shareName + SEPARATOR + mfd + qualifier 
				+ SEPARATOR + fileName + ending;
				
				
				if(hasPath )
					recommendedStr = mfd + qualifier + SEPARATOR + setRecommendation(fileName);
				else
					recommendedStr = mfd + qualifier + ASTERISK + setRecommendation(fileName); 
					
			}
			else{
				filePath	= HOST_SPECIFIER + hostId + SEPARATOR + shareName;
			}
			
			file 	   = new File(UncPath.toLocal(filePath));
			
			//checks if this filename is the data file or not
			if(file.exists())  
			{
				if(file.isDirectory()){ 
					// The file's element list always goes in slot 0 of eltList and eltPath.
					idx = 0;
					cachedPath 	= setCachePath(filePath);
					cachedFile	= new File(cachedPath);
					
					if(listFiles)
					{
						if(refreshPane || !cachedFile.exists()){
							// The list is only read when listFiles is set; otherwise a directory
							// file returns success without changing the lists.
							tempList   = file.list(establishFilter());
							if(tempList != null)
							{
								if(isFileShare)
									eltList[idx] = tempList; //no up operator is added here as the list is of top-level files in the share
								else{
									eltList[idx] = Arrays.copyOf(tempList, tempList.length + COUNT_UP_OPERATOR);
									eltList[idx][eltList[idx].length -1] = UP_OPERATOR;
								}
									
								eltPath[idx] = filePath;
								createLocalCache(eltPath[idx], eltList[idx]);
							}
							else
							{
								if(isFileShare){
									parentStr = EMPTY_STR;
									structStatus = Status.EMPTY;
									errPosition = Position.SHARE;
									fileErr = Messages.getString("OS2200FileExplorer.32", shareName, hostId);
									return fileErr;
								}
								
								if(hasPath){
									parentStr = mfd + qualifier + SEPARATOR;
								}
								else
									parentStr = mfd + qualifier + ASTERISK; 
								
								structStatus = Status.FILE_LIST;
								errPosition = Position.FILE;
								fileErr = Messages.getString("OS2200FileExplorer.19");
								
								return fileErr;
							}
						}
						else{
							try {
								eltList[idx] = OS2200FileInterface.readFile(cachedPath).split(NEW_LINE);
								eltPath[idx] = filePath;
							} catch (IOException e) {
								// A cache read failure is only logged; eltList[0] then keeps
								// whatever it held before.
								OS2200CorePlugin.logger.error("Could not read the cached file " + cachedPath + e.getMessage(), e);
							}
						}
						
						if(!isFileShare)
						{
							if(hasPath)
								parentStr = mfd + qualifier + SEPARATOR + fileName + ending + SEPARATOR;
							else
								parentStr = mfd + qualifier + ASTERISK + fileName + ending + PERIOD;
						}
						else
							parentStr = filePath + SEPARATOR;
					
						structStatus = Status.ELT_LIST;
						
						return EMPTY_STR;
					}
					return EMPTY_STR;
				}
				else{
					// A path that exists but is not a directory is a data file; it is opened
					// through openPath.
					openPath = filePath;
					isDataFile = TRUE;
					
					return EMPTY_STR;
				}
			}
			else
			{
				if(isFileShare){
					parentStr = EMPTY_STR;
					structStatus = Status.EMPTY;
					errPosition = Position.SHARE;
					fileErr = Messages.getString("OS2200FileExplorer.31", shareName, hostId);
					return fileErr;
				}
				
				if(hasPath)
					parentStr = mfd + qualifier + SEPARATOR;
				else
					parentStr = mfd + qualifier + ASTERISK;
				
				structStatus = Status.FILE_LIST;
				errPosition = Position.FILE;
				
				if(recommendedStr.length() > 0){
					recommendedStr = Messages.getString("OS2200FileExplorer.63",recommendedStr, TILDE);
				}
				
				if(hasCycle){
					// With a cycle the message is appended to an empty string, so no
					// recommendation is added.
					fileErr += Messages.getString("OS2200FileExplorer.21");
				}
				else if(mfd.length() > 0)
					fileErr = Messages.getString("OS2200FileExplorer.23") + recommendedStr;
				else
					fileErr = Messages.getString("OS2200FileExplorer.24") + recommendedStr;
				
				return fileErr;
			}
		}
		else
		{
			parentStr = EMPTY_STR;
			structStatus = Status.EMPTY;
			errPosition = Position.FILE;
			fileErr = Messages.getString("OS2200FileExplorer.10");
			return fileErr;
		}
	}
	
	/**
	 * This method starts heavy validations at an intermediate level under the directory 
	 * hierarchy. It receives the sub-entities below the file name and walks the path
	 * from the bottom most sub-entity upwards until an existing entity is found, filling
	 * the element lists for the entities that were validated.
	 * 
	 * @param hostId host id
	 * @param shareType type of the share std/cst/nonfs
	 * @param shareName share name
	 * @param mfd file prefix, which includes MFD name and level, if the input is a file or data file
	 * @param qualifier the qualifier that is to be expanded upon if nShare or be validated else 
	 * @param fileName the file name that is is to be expanded upon 
	 * @param ending the cycle of the file, e.g. (1)
	 * @param subEntity the sub-entity array
	 * @param hasPath if the path is given with file separators
	 * @param refreshPane if the local cache should be ignored
	 * 
	 * @return the error message if any of the sub-entity is incorrect at any step or an empty string 
	 * if a wild card is discovered or the sub-entity is valid or represents a data file.
	 */

	protected String validateEltList(String hostId, int shareType, String shareName, String mfd, String qualifier, 
			String fileName, String ending, String[] subEntity, boolean hasPath, boolean refreshPane)
	{
		String eltListErr 		= EMPTY_STR;
		String elements			= EMPTY_STR;
		String tempPath			= EMPTY_STR;
		String myString 		= EMPTY_STR;
		String appended			= EMPTY_STR;
		String[] filterList		= null;
		String[] tempList		= null;
		String cachedPath		= EMPTY_STR;
		
		File file			= null;
		File cachedFile		= null;
		
		int length			= 0;
		int itr				= 0;
		
		int ritr 			= 0;
		
		boolean isFileShare = FALSE;
		
		if(shareType == nShare)
			isFileShare = TRUE;
		
		length = subEntity.length;
		if(length <= 0)
		{
			parentStr = EMPTY_STR;
			structStatus = Status.EMPTY;
			errPosition = Position.FILE;
			eltListErr = Messages.getString("OS2200FileExplorer.34");
			return eltListErr;
		}
		
		if(!isFileShare)
		{
			if(qualifier.length() <= 0 || fileName.length() <= 0)
			{
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.FILE;
				eltListErr = Messages.getString("OS2200FileExplorer.33");
				return eltListErr;
			}
			
			// Saves parentStr and structStatus, which validateQualifier overwrites on success.
			String parentStrTemp 		= parentStr;
			Status qualStructStatus 	= structStatus;
		
			eltListErr		  			= validateQualifier(hostId, shareName, mfd, qualifier, TRUE, hasPath, refreshPane);
			if(eltListErr.length() > 0)
				return eltListErr;
			
			parentStr 	= parentStrTemp;
			structStatus = qualStructStatus;
		}
		
		tempPath		= HOST_SPECIFIER + hostId + SEPARATOR + shareName;
	
		elements = EMPTY_STR;
		if(!isFileShare)
			elements = mfd + qualifier + SEPARATOR + fileName + ending;
		
		//builds the path of the parent entities in a top-down order
		for(itr = 0; itr < length - 1; itr++)
		{
			if(subEntity[itr].length() > 0)
			{
				if(elements.length() > 0)
					elements += SEPARATOR + subEntity[itr];
				else
					elements = subEntity[itr];
			}
		}
		
		String replica 	= EMPTY_STR;
		itr = length - 1;
		if(elements.length() > 0){
			replica = tempPath + SEPARATOR + elements;
		}
		else
			replica = tempPath;
		
		ritr = itr;
		// Walks upward from the deepest parent until a directory is found or listed; each miss
		// removes one path segment and decrements itr.
		while(itr  >= 0) 
		{
			file 	= new File(UncPath.toLocal(replica));
			
			if(file.exists()){  
				if(file.isDirectory()){
					
					cachedPath 	= setCachePath(replica);
					cachedFile	= new File(cachedPath);
					
					if(refreshPane || !cachedFile.exists()){
						//collects the top-level file list in the share if file share was selected 
						//else collects all the files including the up operator(..)
						tempList   = file.list(establishFilter());
						
						if(tempList != null)
						{
							// For a non-file-system share the top list at slot 0 has no up
							// operator, because there is no level above it.
							if(isFileShare && itr == 0){
								eltPath[itr] = replica;
								eltList[itr] = tempList; //no up operator is added here as the list is of top-level files in the share
							}
							else{
								eltList[itr] = Arrays.copyOf(tempList, tempList.length + COUNT_UP_OPERATOR);
								eltList[itr][eltList[itr].length -1] = UP_OPERATOR;
								eltPath[itr] = replica;
							}
							
							this.idx = itr;
							createLocalCache(eltPath[this.idx], eltList[this.idx]);
						}
						else if(replica.contains(SEPARATOR)){
							replica = replica.substring(0, replica.lastIndexOf(SEPARATOR));
							itr--;
							if(elements.contains(SEPARATOR))
								elements = elements.substring(0, elements.lastIndexOf(SEPARATOR));
							else
								elements = EMPTY_STR;
							continue;
						}
					}
					else{
						try {
							String[] cachedList = OS2200FileInterface.readFile(cachedPath).split(NEW_LINE);
							idx = itr;
							eltList[idx] = cachedList;
							eltPath[idx] = replica;
						} catch (IOException e) {
							OS2200CorePlugin.logger.error("Could not read the cached file " + cachedPath + e.getMessage());
							e.printStackTrace();
						}
					}
				}
				else{
					// A data file in the middle of the path cannot have elements under it.
					eltListErr = Messages.getString("OS2200FileExplorer.37", OS2200FileInterface.getPath(replica, shareType));
					errPosition = Position.FILE;
					return eltListErr;	
				}
				
			}
			else if(replica.contains(SEPARATOR)){
				replica = replica.substring(0, replica.lastIndexOf(SEPARATOR));
				itr--;
				if(elements.contains(SEPARATOR))
					elements = elements.substring(0, elements.lastIndexOf(SEPARATOR));
				else
					elements = EMPTY_STR;
				continue;
			}
			break;
		}
		
		if(itr < 0){
			if(isFileShare){
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.SHARE;
				eltListErr = Messages.getString("OS2200FileExplorer.31", shareName, hostId);
				return eltListErr;
			}
			if(hasPath)
				parentStr = mfd + qualifier + SEPARATOR;
			else
				parentStr = mfd + qualifier + ASTERISK;
			
			structStatus = Status.FILE_LIST;
			errPosition = Position.FILE;
			eltListErr = Messages.getString("OS2200FileExplorer.19");
			return eltListErr;
		}
		else if(itr < ritr)
		{
			if(elements.length() > 0)
				parentStr = elements + SEPARATOR;
			else
				parentStr = replica + SEPARATOR;
			
			structStatus = Status.ELT_LIST;
			errPosition = Position.FILE;
			eltListErr = Messages.getString("OS2200FileExplorer.35", subEntity[itr]);
			return eltListErr;
		}
		
		myString = subEntity[length - 1];
		
		if(hasWildcard(myString))
		{
			listContent = eltList[itr];
			
			filterList = filterList(myString);

			if(itr != 0)
			{
				if(!isFileShare)
					parentStr = mfd + qualifier + SEPARATOR + fileName + ending + SEPARATOR;
				else
					parentStr = EMPTY_STR;
				
				for(int i = 0; i < itr; i++){
					parentStr += subEntity[i] + SEPARATOR;
				}
			}
			else if(!isFileShare)
				if(hasPath)
					parentStr = mfd + qualifier + SEPARATOR + fileName + ending + SEPARATOR;
				else 
					parentStr = mfd + qualifier + ASTERISK + fileName + ending + PERIOD;
			else
				parentStr = HOST_SPECIFIER + hostId + SEPARATOR + shareName + SEPARATOR;
			
			if(filterList != null)
			{
				if(!isFileShare)
				{
					// A match of only one entry means only the up operator matched; the
					// non-file-system top list has no up operator, so one real match is enough
					// there.
					if(filterList.length > 1)
					{
						this.eltFilter = filterList;
						structStatus = Status.ELT_FILTER;
					}
					else
					{
						eltListErr = Messages.getString("OS2200FileExplorer.36");
						structStatus = Status.ELT_LIST;
						this.idx = itr;
						errPosition = Position.FILE;
						
						return eltListErr;
					}
				}
				else{
					if(itr != 0){
						if(filterList.length > 1)
						{
							this.eltFilter = filterList;
							structStatus = Status.ELT_FILTER;
						}
						else
						{
							eltListErr = Messages.getString("OS2200FileExplorer.36");
							structStatus = Status.ELT_LIST;
							this.idx = itr;
							errPosition = Position.FILE;
							
							return eltListErr;
						}
					}
					else{
						if(filterList.length > 0)
						{
							this.eltFilter = filterList;
							structStatus = Status.ELT_FILTER;
						}
						else
						{
							eltListErr = Messages.getString("OS2200FileExplorer.36");
							structStatus = Status.ELT_LIST;
							this.idx = itr;
							errPosition = Position.FILE;
							
							return eltListErr;
						}
					}
				}
			}
			else
			{
				eltListErr = Messages.getString("OS2200FileExplorer.36");
				structStatus = Status.ELT_LIST;
				this.idx = itr;
				errPosition = Position.FILE;
				
				return eltListErr;
			}
			return EMPTY_STR;
		}
			
		elements = EMPTY_STR;
		if(!isFileShare)
			elements = mfd + qualifier + SEPARATOR + fileName + ending;
		
		for(int i = 0; i<length; i++) //convert the array to a string path
		{
			if(subEntity[i].length() > 0)
			{
				if(elements.length() > 0)
					elements += SEPARATOR + subEntity[i];
				else
					elements = subEntity[i];
			}
		}
		replica = EMPTY_STR;
		// itr becomes the slot for the full path's list, one below its parent; the depth must stay
		// under max (20) or indexing fails.
		itr = length;
//		the elements string has all the sub-entities connected by the file separator
		if(elements.length() > 0)
			replica = tempPath + SEPARATOR + elements;
		else
			replica = tempPath;
		
		file = new File(UncPath.toLocal(replica));
		if(length > 1){ //perform when a sub-entity is open
			recommendedStr = mfd + qualifier + SEPARATOR + fileName + ending;
			for(int i = 0; i<length-1; i++){
				if(subEntity[i].length() > 0)
					recommendedStr += SEPARATOR + subEntity[i];
			}
			recommendedStr += SEPARATOR+setRecommendation(subEntity[length-1]);
		}
		else{
			// With a single element, the recommendation uses the "Q*F.E" form.
			recommendedStr = mfd + qualifier + ASTERISK + fileName + ending + PERIOD + setRecommendation(subEntity[length-1]);
		}
		if(file.exists()){
			if(file.isDirectory()){
				cachedPath 	= setCachePath(replica);
				cachedFile	= new File(cachedPath);
				if(refreshPane || !cachedFile.exists()){
					tempList   = file.list(establishFilter());
					
					if(tempList != null)
					{
						if(isFileShare && itr == 0){
							eltList[itr] = tempList;
						}
						else
						{
							eltList[itr] = Arrays.copyOf(tempList, tempList.length + COUNT_UP_OPERATOR);
							eltList[itr][eltList[itr].length -1] = UP_OPERATOR;
							
						}
						eltPath[itr] = replica;
						this.idx = itr;
						
						createLocalCache(eltPath[this.idx], eltList[itr]);
					}
					else{
						eltListErr = Messages.getString("OS2200FileExplorer.40", OS2200FileInterface.getPath(replica, shareType));
						errPosition = Position.FILE;
						
						return eltListErr;
					}
				}
				else{
					this.idx = itr;
					eltList[this.idx] = readLocalCache(cachedPath);
					eltPath[this.idx] = replica; 
				}
				
				if(elements.length() > 0)
					parentStr = elements + SEPARATOR;
				else
					parentStr = replica + SEPARATOR;
				
				structStatus = Status.ELT_LIST;
				
				return EMPTY_STR;
			}
			else{
				openPath = replica;
				// An element that exists but is not a directory is opened through openPath with
				// isDataFile false.
				isDataFile = FALSE;
				
				return EMPTY_STR;
			}
		}
		else
		{
//			if subentity was not found open the above list
			if(itr >= 1 && eltList[itr - 1] != null && eltPath[itr - 1] != null)
			{
				this.idx = itr - 1;
				structStatus = Status.ELT_LIST;
			
				if(!hasPath && itr == 1){
					
					if(!isFileShare)
					parentStr = mfd + qualifier + ASTERISK + fileName + ending + PERIOD;
					else
						parentStr = HOST_SPECIFIER + hostId + SEPARATOR + shareName + SEPARATOR;
					appended = parentStr + subEntity[itr-1];
				}
				else
				{
					if(elements.length() > 0 && elements.contains(SEPARATOR))
					{
						parentStr = elements.substring(0, elements.lastIndexOf(SEPARATOR) + 1);
					}
					else
						parentStr = replica.substring(0, replica.lastIndexOf(SEPARATOR) + 1);
					
					appended = replica;
				}
			}
	
			if(recommendedStr.length() > 0){
				// Element suggestions end in "%" rather than "~", so the filter matches the stem
				// anywhere in a name.
				recommendedStr = Messages.getString("OS2200FileExplorer.63",recommendedStr, PERCENT);
			}
			eltListErr = Messages.getString("OS2200FileExplorer.41", appended) + recommendedStr;
			errPosition = Position.FILE;
			
			return eltListErr;		
		}
	}

	/**
	 * This method receives a string and parses it to find the cycle. Valid 
	 * input is a single bracketed value between -31 and 999. First it runs 
	 * a for loop to check invalid characters then tests the brackets and the value.
	 * 
	 * @param cycle the cycle string that need to be verified
	 * 
	 * @return An empty string in case of a success else returns an invalid 
	 * message as a String object.
	 */
	protected String validateCycle(String cycle)
	{
		int startIdx 	= -1; 
		int endIdx 		= -1;
		int itr 		= 0;
		
		// A trailing "." or separator is dropped before the characters are checked.
		if(cycle.endsWith(PERIOD) || cycle.endsWith(SEPARATOR)) 
		{
			cycle = cycle.substring(0, cycle.length()-1);
		}
		
		for(itr = 0; itr < cycle.length(); itr++){
			if(!(VALID_CYCLE_CHARS.contains(String.valueOf(cycle.charAt(itr)))))
			{
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.11");
			}
		}
		
		startIdx = cycle.indexOf(START_BRACKET);
		endIdx = cycle.indexOf(END_BRACKET);
		
		// Text with no brackets at all is accepted without further checks.
		if(startIdx >= 0 && endIdx >= 0)
		{
			if(cycle.lastIndexOf(START_BRACKET) != startIdx)
			{
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.12");
			}
			
			if(cycle.lastIndexOf(END_BRACKET) != endIdx)
			{
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.13");
			}
			
			// The closing bracket must be the last character, so "(1)x" is rejected.
			if(endIdx > startIdx && endIdx >= cycle.length()-1) 
			{
				try
				{
					int value = 0;
					if(endIdx == startIdx+1)
						value = 0; //empty brackets are treated as cycle (0)
					else	
						value = Integer.parseInt(cycle.substring(startIdx+1, endIdx).trim());
					
					// The allowed range is -31 to 999; "()" counts as 0, and a value that does not
					// parse, such as "(1-)", gives the bad-cycle message.
					if(value > 999 || value < -31)
					{
						errPosition = Position.FILE;
						return Messages.getString("OS2200FileExplorer.16");
					}
					
				}
				catch(Exception e)
				{
					OS2200CorePlugin.logger.debug(e.getMessage() + " Cycle: " + cycle);
					errPosition = Position.FILE;
					return Messages.getString("OS2200FileExplorer.17");
				}

				return EMPTY_STR;
			}
			
			errPosition = Position.FILE;
			return Messages.getString("OS2200FileExplorer.14");
		}
		
		return EMPTY_STR;
	}
	
	/**
	 * Similar to validate input but is used when
	 * multiple opens come into the class. Collects
	 * the paths of the files that can be opened.
	 * 
	 * @param hostId the host id 
	 * @param shareType the share type as std/cst/nonfs
	 * @param shareName the share name
	 * @param value is the path that needs to be opened 
	 * @param valueList is the list of values that is concatenated with the path 
	 * @param collectOnly if only the paths are to be collected into returnPaths
	 * 
	 * @return an error or information message, or an empty string if all 
	 *         entries are files that can be opened
	 */
	
	public String validateMultipleOpen(String hostId, int shareType, String shareName, String value, String[] valueList, boolean collectOnly)
	{
		String topStr 			= EMPTY_STR;
		String dirList			= EMPTY_STR;
		String errorList 		= EMPTY_STR;
		String fileList			= EMPTY_STR;
		String resultMsg		= EMPTY_STR;
		
		initialize();
		
		if(hostId != null && shareName != null && value != null && valueList != null)
		{
			hostId = hostId.trim();
			shareName = shareName.trim();
			value = value.trim();
			
			if(hostId.length() <= 0)
			{
				errPosition = Position.HOST;
				return Messages.getString("OS2200FileExplorer.2");
			}
			
			if(shareName.length() <= 0)
			{
				if(shareType == nShare){
					errPosition = Position.SHARE;
					return Messages.getString("OS2200FileExplorer.30");
				}
				else{
					shareName = OS2200_SHARE;
				}
			}
			
			if(value.length() <= 0 && shareType != nShare)
			{
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.43");
			}
			
			if(valueList.length > 0)
			{
				// Rejects a list whose only entry is the up operator, since there is nothing to
				// open.
				if(valueList.length != 1 || !(valueList[valueList.length - 1].equals(UP_OPERATOR)))
				{
					boolean hasPath = FALSE;
					
					if(value.contains(SEPARATOR))
					{hasPath = TRUE;}
					
					if(value.length() > 0)
					{
						if(hasPath == FALSE)
						{
							// Turns the "*" form into a path: "Q*F." gives "Q\\F\\", and "/"
							// becomes "." in element names.
							value = value.replace(ASTERISK, SEPARATOR).replace(PERIOD, SEPARATOR).replace(SLASH, PERIOD);
						}
						
						if(!value.endsWith(SEPARATOR))
						{
							value = value + SEPARATOR;
						}
					}
					
					String filePath = HOST_SPECIFIER + hostId + SEPARATOR + shareName + SEPARATOR;
					
					// With collectOnly, the full paths are only joined into returnPaths, comma
					// separated, and are not checked.
					if(collectOnly)
					{
						for(int i = 0; i < valueList.length; i++)
						{
							if(valueList[i].equals(UP_OPERATOR))
								continue;
							
							String path = EMPTY_STR;
							if(value.equalsIgnoreCase(filePath))
								path = value + valueList[i];
							else
								path = filePath + value + valueList[i];
							
							if(returnPaths.length() > 0)
								returnPaths += COMMA + path;
							else
								returnPaths = path;
						}
						return EMPTY_STR;
					}
					
					switch(shareType)
					{
						case stdShare:
						case cstShare: 
							// value always ends with a separator here, so topStr is the qualifier
							// before the first one.
							topStr = value.substring(0, value.indexOf(SEPARATOR));
							break;
						case nShare: topStr = EMPTY_STR;break;
					}
					
					String tempPath = HOST_SPECIFIER + hostId + SEPARATOR + shareName + SEPARATOR + topStr;
					
					File dirFile   	= new 	File(UncPath.toLocal(tempPath));
					boolean dirExists 		= dirFile.exists();
					
					if(!dirExists)
					{
						switch(shareType)
						{
							case stdShare:
							case cstShare:
								errPosition = Position.FILE;
								return Messages.getString("OS2200FileExplorer.45", topStr);
							case nShare:
								errPosition = Position.SHARE;
								return Messages.getString("OS2200FileExplorer.4", shareName, hostId);
							default:
								break;
						}
					}
					
					for(int i = 0; i < valueList.length; i++)
					{
						// Checks equals before the null check, so a null entry throws before it
						// can be skipped.
						if(valueList[i].equals(UP_OPERATOR) || valueList[i] == null || !(valueList[i].length() > 0))
						{
							// Empty condition
							continue;
						}
						else
						{
							valueList[i] = valueList[i].trim();
						}
						
						// A proper path is present, and now it needs to stripped and validated
						String finalPath = EMPTY_STR;
						if(value.equalsIgnoreCase(filePath))
							finalPath = value + valueList[i];
						else
							finalPath = filePath + value + valueList[i];
						
						File fList = new File(UncPath.toLocal(finalPath));
						if(fList.exists())
						{
							if(fList.isDirectory())
							{
								if(dirList.length() > 0)
								{
									dirList += COMMA + valueList[i];
								}
								else
								{
									dirList = valueList[i];
								}
							}
							else
							{
								if(fileList.length() > 0)
								{
									fileList += COMMA + valueList[i];
								}
								else
								{
									fileList = valueList[i];
								}
							}
						}
						else
						{
							if(errorList.length() > 0)
							{
								errorList += COMMA + valueList[i];
							}
							else
							{
								errorList = valueList[i];
							}
						}
					}
					
					// Only existing data files are queued; directories and missing entries are
					// reported in the message instead.
					openUp = fileList;
					
					// A message is returned when any entry is a directory or missing, or when
					// nothing can be opened; it lists the files still queued.
					if(dirList.length() > 0 || errorList.length() > 0 || (!(fileList.length() > 0)))
					{
						if(dirList.length() > 0)
						{
							resultMsg += Messages.getString("OS2200FileExplorer.46", dirList);
						}
						
						if(errorList.length() > 0)
						{
							resultMsg += Messages.getString("OS2200FileExplorer.47", errorList.replace(PERIOD, SLASH));
						}
						
						if(fileList.length() > 0)
						{
							resultMsg += Messages.getString("OS2200FileExplorer.48", fileList.replace(PERIOD, SLASH));
						}
						return resultMsg;
					}
					else
					{
						return EMPTY_STR;
					}
				}
				else
				{
					errPosition = Position.FILE;
					return Messages.getString("OS2200FileExplorer.44");
				}
			}
			else
			{
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.44");
			}
		}
		else
		{
			errPosition = Position.HOST;
			return Messages.getString("OS2200FileExplorer.42");
		}
	}
	
	/**
	 * Creates a new host entity, either a directory or a file.
	 * 
	 * @param hostId host id
	 * @param shareType the type of the share std/cst/nonfs
	 * @param shareName the name of the share
	 * @param path the path under which the entity is created
	 * @param name name of the entity that needs to be created
	 * @param isDirectory boolean flag that indicates if a newly created entity is to be 
	 *        a file(false) or a directory(true) 
	 * @param type String that harbors the type of the entity 
	 * @param revalidate if the lists are to be reloaded or only the cache and current list updated
	 * @param lastStatus the status of the list currently shown
	 * 
	 * @return Error message as a string else an empty String 
	 */
	
	public String createNewEntity(String hostId, int shareType, String shareName, String path, String name,
			boolean isDirectory, String type, boolean revalidate, Status lastStatus)
	{
		String newPath = null;
		boolean isTrue = FALSE;
		String appendedPath = null;
		String retStr = EMPTY_STR;
		String originalPath = path;
		if(hostId != null && shareName != null && path != null && name != null)
		{
			hostId = hostId.trim();
			shareName = shareName.trim();
			path = path.trim();
			name = name.trim();

			if(hostId.length() <= 0)
			{
				errPosition = Position.HOST;
				return Messages.getString("OS2200FileExplorer.2");
			}
			if(shareName.length() <= 0)
			{
				if(shareType == nShare){
					errPosition = Position.SHARE;
					return Messages.getString("OS2200FileExplorer.30");
				}
				else{
					shareName = OS2200_SHARE;
				}
			}
			if(path.length() > 0 && name.length() > 0)
			{
							
				// A path that starts with "\\\\" is already a full UNC path and goes through
				// unchanged.
				if(path.startsWith(HOST_SPECIFIER))
				{
					isPosix = TRUE;
				}
				else
				{
					retStr = determineFormat(path);
				}
				
				if(retStr.length() > 0)
				{
					return retStr;
				}
				
				if(!isPosix)
				{
					path = path.replace(ASTERISK,SEPARATOR).replace(PERIOD, SEPARATOR).replace(SLASH, PERIOD);
					// After the period-to-separator conversion, a remaining period can only have
					// come from a "/" in the input, which is not allowed in a directory path.
					if(path.contains(PERIOD))
					{
						errPosition = Position.FILE;
						return Messages.getString("OS2200FileExplorer.validationErr2");
					}
				}
				
				appendedPath = path;
				
				if(!appendedPath.endsWith(SEPARATOR)){
					appendedPath = appendedPath + SEPARATOR;
				}
				
				if(validateShare(hostId, shareName))
				{
					if(!isDirectory){
						name = name.replace(SLASH, PERIOD);
					}
					if(appendedPath.startsWith(HOST_SPECIFIER)){
						isTrue = TRUE;
						newPath = appendedPath + name;
					}
					else{
						newPath	= HOST_SPECIFIER + hostId + SEPARATOR + shareName + SEPARATOR 
							+ appendedPath + name;
					}
					
					File newFile = new File(UncPath.toLocal(newPath));
					
					if(isDirectory){
						boolean success = newFile.mkdirs();
						if(!success){
							errPosition = Position.FILE;
							return Messages.getString("OS2200FileExplorer.createErr2",type,name);
						}
					}
					else{
						if(newFile.exists()){
							errPosition = Position.FILE;
							return Messages.getString("OS2200FileExplorer.createErr3",type,name);
						}
						try {
							FileOutputStream fos = new FileOutputStream(newFile);
							if(fos != null)
							{
								fos.close();
							}
						} catch (Exception e) {
							errPosition = Position.FILE;
							return Messages.getString("OS2200FileExplorer.createErr2",type,name);
						}
					}
					
					OS2200CorePlugin.logger.debug(type + " \"" + newFile.getName() + "\" created successfully.");
					
					if(revalidate)
					{
						if(isTrue)	
							retStr = validateInput(hostId, shareType, shareName, "", "", TRUE);
						else
							retStr = validateInput(hostId, shareType, shareName, "", originalPath, TRUE);
					}
					else{
						String[] temp = new String[1];
						temp[0] = newFile.getName();
						// Without revalidation only the cache and the shown list gain the new
						// name; the name is not upper-cased here, so the ADD check may miss an
						// existing entry.
						createLocalCache(newPath.substring(0, newPath.lastIndexOf(SEPARATOR)), temp, cacheOperationType.ADD);
						updateStructList(name,lastStatus);
					}
					
					if(retStr.length() > 0)
					{
						return Messages.getString("OS2200FileExplorer.createErr4", type ,retStr);
					}
					else
					{
						return EMPTY_STR;
					}
				}
				else
				{
					errPosition = Position.SHARE;
					return Messages.getString("OS2200FileExplorer.4", shareName, hostId);
				}
			}
			else
			{
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.validationeErr1");
			}
		}
		else
		{
			errPosition = Position.HOST;
			return Messages.getString("OS2200FileExplorer.1");
		}
	}

	public String deleteEntity(String hostId, int shareType, String shareName, String path, String[] pathList, IProgressMonitor monitor, boolean revalidate
			,Status lastStatus)
	{
		String deletePath 			= null;
		String basePath 			= null;
		boolean isTrue 				= FALSE;
		String appendedPath 		= null;
		String retStr 				= EMPTY_STR;
		
		errDelList.clear();
		successfulDelList.clear();
		deleteCancelled = false;
		refreshList = false;
		
		if(hostId != null && shareName != null && path != null && pathList != null)
		{
			hostId = hostId.trim();
			shareName = shareName.trim();
			path = path.trim();

			if(hostId.length() <= 0)
			{
				errPosition = Position.HOST;
				return Messages.getString("OS2200FileExplorer.2");
			}
			if(shareName.length() <= 0)
			{
				if(shareType == nShare){
					errPosition = Position.SHARE;
					return Messages.getString("OS2200FileExplorer.30");
				}
				else{
					shareName = OS2200_SHARE;
				}
			}
			if(path.length() > 0 && pathList.length > 0)
			{
				StringBuilder errMsg = new StringBuilder();
				
				String format = EMPTY_STR;
				//check the format of the path
				if(path.startsWith(HOST_SPECIFIER))
				{
					isPosix = TRUE;
				}
				else
				{
					format = determineFormat(path);
				}
				
				if(format.length() > 0)
				{
					return format;
				}
				
				if(!isPosix)
				{
					path = path.replace(ASTERISK,SEPARATOR).replace(PERIOD, SEPARATOR).replace(SLASH, PERIOD);
					if(path.contains(PERIOD))
					{
						errPosition = Position.FILE;
						return Messages.getString("OS2200FileExplorer.validationErr2");
					}
				}
				
				appendedPath = path;
				
				if(!appendedPath.endsWith(SEPARATOR)){
					appendedPath += SEPARATOR;
				}
				
				// If the share check fails, nothing is deleted and the share error is returned.
				if(validateShare(hostId, shareName))
				{
					if(appendedPath.startsWith(HOST_SPECIFIER)){
						isTrue = TRUE;
						basePath = appendedPath;
					}
					else{
						basePath = HOST_SPECIFIER + hostId + SEPARATOR + shareName + SEPARATOR + appendedPath;
					}
				}
				else
				{
					errPosition = Position.SHARE;
					return Messages.getString("OS2200FileExplorer.4", shareName, hostId);
				}
				
				/*
				 * DELETE FILES AND FOLDERS AFTER PROCESSING
				 */
				monitor.beginTask(Messages.getString("OS2200FileExplorer.deleteStart"), pathList.length);
				for(String name : pathList)
				{
					if (monitor.isCanceled()) {
						deleteCancelled = true;
						break;
					}
					
					deletePath = basePath + name;
				
					File delFile = new File(UncPath.toLocal(deletePath));
					
					// Without revalidation, a name that is already gone counts as deleted, so it
					// is still removed from the cache and the list.
					if(!revalidate && !delFile.exists()){
						successfulDelList.add(delFile.getName());
						monitor.worked(1);
					}
					else{
						delete(delFile,monitor, TRUE);
						monitor.worked(1);
					}
				}
				
				if(!successfulDelList.isEmpty()){
					refreshList = TRUE;
				}
				
				if(errDelList != null && !errDelList.isEmpty()){
					if(errDelList.size() == 1){
						String msg = Messages.getString("OS2200FileExplorer.deleteErr1", errDelList.get(0));
						errMsg.append(msg);
					}
					else{
						String msg = Messages.getString("OS2200FileExplorer.deleteErr2");
						errMsg.append(msg);
					}
				}
				
				// Removes the deleted names from the cache and the current list instead of listing
				// the host again.
				if(!revalidate){
					String[] listStr = new String[successfulDelList.size()];
					for(int i = 0; i  < successfulDelList.size(); i++){
						listStr[i] = (String) successfulDelList.get(i);
					}
					
					createLocalCache(basePath, listStr, cacheOperationType.REMOVE);
					updateStructList(successfulDelList, lastStatus);
				}
				else{
					monitor.setTaskName("Refreshing the list.");
					if(isTrue){
						retStr = validateInput(hostId, shareType, shareName, "", "", TRUE);
					}
					else{
						retStr = validateInput(hostId, shareType, shareName, "", appendedPath, TRUE);
					}
					
					if(retStr.length() > 0){
						errMsg.append(Messages.getString("OS2200FileExplorer.deleteErr3", retStr));
					}
				}
				
				monitor.done();
				return errMsg.toString();
			}
			else
			{
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.validationeErr1");
			}
		}
		else
		{
			errPosition = Position.HOST;
			return Messages.getString("OS2200FileExplorer.1");
		}
	}
	
	private void delete(File dir, IProgressMonitor monitor, boolean fileSelected){
		File[] files = null;
		try{
			if(monitor.isCanceled()){
				deleteCancelled = true;
				return;
			}
			
			if(!dir.exists()){
				return;
			}
			
			// Deletes the children first, since File.delete fails on a non-empty directory.
			if(dir.isDirectory()){
				files = dir.listFiles();
				if(files != null){
					if(fileSelected){
						monitor.setTaskName(Messages.getString("OS2200FileExplorer.deleteProgress2", dir.getName()));
					}
					
					for(File file : files){
						delete(file, monitor, FALSE);
					}
				}
			}
			
			if(fileSelected){
				monitor.setTaskName(Messages.getString("OS2200FileExplorer.deleteProgress", dir.getName()));
				monitor.subTask(EMPTY_STR);
			}
			else{
				// Only the selected top-level entries are added to successfulDelList; nested
				// entries appear only in the progress text or in errDelList.
				monitor.subTask(Messages.getString("OS2200FileExplorer.deleteProgress1", dir.getName(), dir.getParentFile().getPath()));
			}
			
			boolean success = dir.delete();
			
			if(!success){
				errDelList.add(dir.getName());
				OS2200CorePlugin.logger.error(Messages.getString("OS2200FileExplorer.deleteErr4", dir.getPath()));
			}
			else{
				OS2200CorePlugin.logger.debug(dir.getName() + " successfully deleted.");
				if(fileSelected){
					successfulDelList.add(dir.getName());
				}
			}
		}
		catch(Exception e){
			errDelList.add(dir.getName());
			OS2200CorePlugin.logger.error(Messages.getString("OS2200FileExplorer.deleteErr4",dir.getPath()), e.fillInStackTrace());
		}
	}
	
	private String determineFormat(String path)
	{
			int slashItr = path.indexOf(SEPARATOR);
			int astItr = path.indexOf(ASTERISK); 
			
			isPosix = FALSE;
			
			if(slashItr > 0 && astItr > 0)
			{
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.26");
			}
			
			if(slashItr == 0 || astItr == 0)
			{
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.27");
			}
			
			int countOfAsterisks = StringUtils.countMatches(path, ASTERISK);
			if(countOfAsterisks > 1){
				parentStr = EMPTY_STR;
				structStatus = Status.EMPTY;
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.64");
			}
			
			boolean pathHasSlash = FALSE;
			if(slashItr > 0){
				pathHasSlash = TRUE;
			}
			else{
				pathHasSlash = FALSE;
			}
			// isPosix is true only for the separator form; the "*" form and single names are
			// converted by the callers.
			isPosix = pathHasSlash;
			
		return EMPTY_STR;
	}
	
	/**
	 * This method will perform the up operation on the path that is entered
	 * and correctly sets the new path and parentStr values
	 * @param hostId the host id
	 * @param shareType std/cst/nonfs 
	 * @param shareName the share name
	 * @param mfd_pfx the file prefix
	 * @param path the current path
	 * @param refreshPane if the local cache should be ignored
	 * @return the result of validating the parent path
	 */
	public String performUpOperation(String hostId, int shareType, String shareName, String mfd_pfx, String path, boolean refreshPane){
		
		String newPath 	= EMPTY_STR;
		int astItr 		= 0;
		int slashItr 	= 0;
		int dotItr 		= 0;
		
		boolean hasSlash = FALSE;
		boolean hasAst = FALSE;
		if(path == null){
			errPosition = Position.FILE;
			return Messages.getString("OS2200FileExplorer.49");
		}
		
		if(path.length() <= 0 || path.startsWith(HOST_SPECIFIER))
		{
			errPosition = Position.FILE;
			return Messages.getString("OS2200FileExplorer.50");
		}
		
		// One trailing separator, "*" or "." is dropped so the step goes up one real level.
		if(path.endsWith(SEPARATOR) || path.endsWith(ASTERISK) || path.endsWith(PERIOD))
		{
			path = path.substring(0, path.length()-1);
		}
		
		astItr = path.indexOf(ASTERISK);
		slashItr = path.indexOf(SEPARATOR);
		
		// A bare qualifier goes up to the share's qualifier list.
		if(astItr < 0 && slashItr < 0)
		{
			return validateInput(hostId, shareType, shareName, mfd_pfx, EMPTY_STR, refreshPane);
		}
		else
		{
			if(slashItr > 0)
			{
				hasSlash = TRUE;
				hasAst	= FALSE;
			}
			else
			{
				hasAst = TRUE;
				hasSlash = FALSE;
			}
		}
		
		// "Q*F.E" goes to "Q*F." and "Q*F" goes to "Q*"; the separator form drops the last
		// segment.
		if(hasSlash)
			newPath = path.substring(0, path.lastIndexOf(SEPARATOR));
		else
			if(path.contains(PERIOD))
				newPath = path.substring(0, path.indexOf(PERIOD)+1);
			else
				if(path.contains(ASTERISK))
					newPath = path.substring(0, path.indexOf(ASTERISK)+1);
				else
				newPath = EMPTY_STR;
			
		return validateInput(hostId, shareType, shareName, mfd_pfx, newPath, refreshPane);
	}
	
	/**
	 * Generates local cache for the host entity that can be read locally rather than
	 * from the HA2200.
	 * @param path host entity path
	 * @param fileList entities from the path 
	 */
	protected void createLocalCache(String path, String[] fileList){
		if(createLocalCache(path, fileList, cacheOperationType.NEW))
			OS2200CorePlugin.logger.info("Local cache created for the TOC of: "+ path);
	}
	
	/**
	 * Generates local cache for the host entity that can be read locally rather than
	 * from the HA2200.
	 * @param path host entity path
	 * @param fileList entities from the path
	 * @param cacheOperation decides what type of operation needs to be carried out
	 */
	protected boolean createLocalCache(String path, String[] fileList, cacheOperationType cacheOperation){
		
		String pathStr 			= EMPTY_STR;
		String rawPathStr 		= EMPTY_STR;
		FileOutputStream foStream 	= null;
		FileWriter writer = null;
		try{
			// Turns "\\\\host\\share\\dir" into "/host/share/dir" on Windows, so the cache lives
			// under a folder named after the host and then mirrors the share path.
			pathStr = cacheFolder(path); //the cache folder starts with the host name
			File tempFile = new File(pathStr);
			// A plain file sitting where the cache directory must go is replaced by a directory;
			// if it cannot be deleted, no cache is written.
			if(tempFile.exists())
			{
				if(tempFile.isFile()){
					if(tempFile.delete()){
						tempFile.mkdirs();
						OS2200CorePlugin.logger.info("OFE Caching: File is deleted and directory has been created for " + pathStr);
					}
					else{
						OS2200CorePlugin.logger.error("Local cache could not be created a file existed with the given filename '"+ pathStr + "' and it could not be deleted.");
						return FALSE;
					}
				}
			}
			else
				tempFile.mkdirs();
			//segregating the data concerning a particular host to its own folder
			String cacheFileName = pathStr + "/" + TOC_NODE;
			
			File cacheFile = new File(cacheFileName);
			
			switch(cacheOperation){
				// NEW overwrites the whole TOC file, one name per line, in list order.
				case NEW:{
					foStream		= new FileOutputStream(cacheFile);
					for(int i = 0; i < fileList.length; i++){
						foStream.write((fileList[i]+NEW_LINE).getBytes());
					}
				}
				break;
				
				case REMOVE:{
					// The cached names are compared in upper case, so names passed to REMOVE and
					// ADD must already be upper case or they will never match.
					String cacheRepStr = OS2200FileInterface.readFile(cacheFileName).toUpperCase(); //upper case required as fileList elements are in upper case always
					String[] cacheData = cacheRepStr.split(NEW_LINE);
					
					List<String> cacheList = new ArrayList<String>(Arrays.asList(cacheData));
					
					for(int i = 0; i < fileList.length; i++){						
						// List.remove(Object) drops only the first equal entry, so a name cached
						// twice keeps one copy.
						if(cacheList.contains(fileList[i]))
							cacheList.remove(fileList[i]);
					}
					
					cacheData = cacheList.toArray(new String[]{});
					foStream		= new FileOutputStream(cacheFile);
					for(int z = 0; z < cacheData.length; z++){
						foStream.write((cacheData[z]+NEW_LINE).getBytes());
					}
				}
				break;
			
				case ADD:{
					String cacheRepStr = OS2200FileInterface.readFile(cacheFileName).toUpperCase(); //upper case required as fileList elements are in upper case always
					String[] cacheData = cacheRepStr.split(NEW_LINE);
					
					for(int i = 0; i < fileList.length; i++){
						if(!ArrayUtils.contains(cacheData, fileList[i])){
							// Opens in append mode, so existing entries are kept and only names
							// not yet cached are added.
							writer		= new FileWriter(cacheFile, TRUE);
							writer.write(fileList[i] + NEW_LINE);
						}
					}
				}
				break;
			}
		}
		catch(FileNotFoundException ex){
			OS2200CorePlugin.logger.error("Local cache could not be created: " + ex.getMessage(), ex);
			return FALSE;
		}
		catch(IOException ex)
		{
			OS2200CorePlugin.logger.error("Local cache could not be created: " + ex.getMessage(), ex);
			return FALSE;
		}
		finally{
			// Both streams are flushed and closed here on every path, including after a failed
			// write; close errors are ignored.
			if(foStream != null){
				try {
					foStream.flush();
					foStream.close();
				} catch (IOException e) {}
			}
			if(writer != null){
				try{
					writer.flush();
					writer.close();
				}catch(IOException ioe){}
			}
		}
		
		return TRUE;
	}
	
	/**
	 * This function will clear the cache associated with the passed in hostId.
	 * @param hostId the host whose cache is cleared
	 * @return the message describing the result
	 */
	public String clearLocalCache(String hostId){
		
		boolean memCleared = clearInMemoryCache(hostId);
		String hostCacheSubFolder = setUserHome() + SLASH + hostId.toUpperCase(); // the folder cacheFolder names
		File ofCache = new File(hostCacheSubFolder);
		String msg = EMPTY_STR;
		boolean success = FALSE;
		
		if(ofCache.exists()){
			errPosition = Position.HOST;
			// errPosition is set only when a cache folder exists on disk.
			success = deleteFolder(ofCache);
			
			if(success){
				storeLastCacheCleared(hostId);
				msg = memCleared ? Messages.getString("OS2200FileExplorer.58") : Messages.getString("OS2200FileExplorer.61"); 
				return msg;
			}
			else
				msg = Messages.getString("OS2200FileExplorer.57");
		}
		else{
			storeLastCacheCleared(hostId);
			msg = memCleared ? Messages.getString("OS2200FileExplorer.58") : Messages.getString("OS2200FileExplorer.60");
			return msg;
		}
			
		return msg;
	}
	
	private void storeLastCacheCleared(String hostId){
		String str = PrefKeyStoreConst.CACHE_TIMESTAMP + hostId;
		String currentDate = currentDateTime();
		
		PrefKeyStoreConst.storeInPreference(str,currentDate);
	}
	
	private String currentDateTime(){
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		Calendar cal = Calendar.getInstance();
		String currentDate = dateFormat.format(cal.getTime());
		return currentDate;
	}
	
	private boolean clearInMemoryCache(String hostId){
		boolean cacheCleared = FALSE;
		try{
			// Clears only in-memory lists whose paths start with "\\\\" + hostId; a host id that
			// is a prefix of another matches both.
			if(qualPath != null && qualPath.startsWith(HOST_SPECIFIER+hostId))
			{
				qualPath = EMPTY_STR;
				qualList = null;
				qualFilter = null;
			}
			
			if(filePath != null && filePath.startsWith(HOST_SPECIFIER+hostId))
			{
				filePath = EMPTY_STR;
				fileList = null;
				fileFilter = null;
			}
			
			for(int i = 0; i < max; i++)
			{
				if(eltPath[i] != null && eltPath[i].startsWith(HOST_SPECIFIER+hostId)){
					eltPath[i] = null;
					eltList[i] = null;
					// eltFilter is shared by every slot, so it is cleared when any slot for the
					// host is cleared.
					eltFilter = null;
				}
			}
			
			cacheCleared = TRUE;
		}
		catch(NullPointerException npe){
			OS2200CorePlugin.logger.error("Exception while clearing the in-memory cache for "+ hostId);
			cacheCleared = FALSE;
		}
		
		return cacheCleared;
	}
	//recursively deletes a folder and its content
	private boolean deleteFolder(File folder){
		File[] files = null;
		File lastFile = null;
		try{
			files = folder.listFiles();
			if(files != null) 
			{ 
				for(File chf : files) {
					lastFile = chf;
					if (chf.isDirectory()) {
						deleteFolder(chf);
					} else {
						chf.delete();
					}
				}
			}
	      
			// Failed deletes are not checked; the result is false only on a SecurityException.
			folder.delete();
		}
		catch(SecurityException se){
			if(lastFile != null)
				OS2200CorePlugin.logger.error("Could not clear the cache at file " + lastFile.getAbsolutePath() + se.getMessage());
			else
				OS2200CorePlugin.logger.error("Could not clear the cache: " + se.getMessage());
			return FALSE;
		}
		return TRUE;
	}
	
	protected String[] readLocalCache(String path){
		String[] fileList = null;
		
		try {
			fileList = OS2200FileInterface.readFile(path).split(NEW_LINE);
		} catch (IOException e) {
			OS2200CorePlugin.logger.error(Messages.getString("OS2200FileExplorer.54", path)+e.getMessage());
			e.printStackTrace();
		}
		
		return fileList;
	}
	
	/**
	 * Converts a wildcard filter into a regular expression over the LEGAL characters.
	 */		
	String parseToRegex(String testStr)
	{
		String expression = EMPTY_STR;
	
		for(int i = 0; i < testStr.length(); i++)
		{
			// These regex metacharacters are allowed in names, so they are escaped to match
			// literally.
			if(testStr.charAt(i) == '-' || testStr.charAt(i) == '$' || testStr.charAt(i) == '.' 
				|| testStr.charAt(i) == '#' || testStr.charAt(i) == '(' || testStr.charAt(i) == '+' 
				|| testStr.charAt(i) == ')')
			{
				expression = expression + '\\' + testStr.charAt(i);
			}
			else if(testStr.charAt(i) == '~')
			{
				expression = expression + LEGAL + '+';
			}
			else if(testStr.charAt(i) == '=')
			{
				expression = expression + LEGAL + '*';
			}
			else if(testStr.charAt(i) == '?')
			{
				expression = expression + LEGAL;
			}
			else
			{
				expression = expression + testStr.charAt(i);
			}
		}
		
		return expression;
	}
	
	/**
	 * Filters the current listContent by the given filter string. A new filtered 
	 * list is created and returned by the function. 
	 * 
	 * @param filterStr String that contains the filter value
	 * @return a String[] array filtered by the string value that was passed in, null if
	 *         nothing matched.
	 */

	protected String[] filterList(String filterStr)
	{
		String newStr 		= EMPTY_STR;
		String alternateStr = EMPTY_STR;
		ArrayList filterArray = new ArrayList();
		String[] fArray 	= null;
		
		if(filterStr != null && filterStr.trim().length() > 0){ 
			
			// With an empty or missing list the method returns that list (null or empty), not a
			// filtered copy.
			if(listContent == null || listContent.length <= 0)
				return listContent;
			
			// A trailing "%" matches the stem anywhere: "AB%" tries "=AB" (any prefix) and "AB="
			// (any suffix), and either regex may match.
			if(filterStr.charAt(filterStr.trim().length() - 1) == CHAR_PERCENT)
			{
				newStr = parseToRegex((EQUAL+filterStr.trim().substring(0,filterStr.trim().length()-1)).toUpperCase());
				alternateStr = parseToRegex((filterStr.trim().substring(0,filterStr.trim().length()-1)+EQUAL).toUpperCase());
			}
			else
			{
				newStr = parseToRegex(filterStr.toUpperCase());
			}
			
			// Unless the filter ends in "?", any trailing characters are allowed, so "AB" behaves
			// as a prefix match.
			if(!(filterStr.charAt(filterStr.trim().length() - 1) == CHAR_QUESTION))
				newStr = newStr + LEGAL + '*';
			
			for(int i = 0; i < listContent.length; i++)
			{
				// Upper-cases listContent in place, so the list it refers to (qualList, fileList
				// or an eltList row) also changes.
				listContent[i] = listContent[i].toUpperCase(); 
				// The up operator " .." always passes the filter, so a filtered list keeps its way
				// back up.
				if(listContent[i].equals(UP_OPERATOR) || listContent[i].matches(newStr) || listContent[i].matches(alternateStr))
				{
					filterArray.add(listContent[i]);
				}
			}
			
			if(filterArray.size() > 0)
			{
				fArray = (String[]) filterArray.toArray(new String[filterArray.size()]);
			}
			else
				fArray = null;
		}
		else{
			// A null or blank filter returns listContent itself, not a copy.
			fArray = listContent;
		}
		
		return fArray;
	}
	
	/**
	 * Filters out the names that contain ".." from the file list
	 */
	protected FilenameFilter establishFilter(){
		return new FilenameFilter(){
			public boolean accept(File dir, String name) {
				// Any name containing ".." is hidden from directory listings, so the up operator
				// can only come from the entry appended by this class.
				if (name.contains(FILTER_THIS))
					return FALSE;
				else
					return TRUE;
			}
		};
	}
	
	/**
	 * Function that takes a string as input and finds whether 
	 * the string has any wildcard character in it. If it does 
	 * it return true else returns false. The verifying set 
	 * is {~,?,%}.
	 * 
	 * @param testStr: String to be tested
	 * 
	 * @returns TRUE: If within the string any one of the 
	 *                [~,?,%] characters is found.
	 *          FALSE: If not.                
	 */
	
	
	protected boolean hasWildcard(String testStr)
	{
		// "*" is not a wildcard here; it separates the qualifier from the file name in the
		// non-path form.
		if(testStr.contains(TILDE) || testStr.contains(PERCENT) || testStr.contains(QUESTION))
			return TRUE;
		else
			return FALSE;
	}
	
	private String resetFileInput(String input, boolean hasPath){	
		Object tempObj = null;
		ArrayList tempArray = new ArrayList();
		String[] inputArr = null;
		String newInput = "";
		
		if(input.length() > 0 && hasPath)
		{
			inputArr = input.split(SPLIT_ON_SEPARATOR);
			
			for(int i = 0; i < inputArr.length; i++){
				// Segments that are "." or contain "..." are dropped outright.
				if(inputArr[i].equals(PERIOD) || inputArr[i].contains("...")){
					tempObj = null;
				}
				else if(inputArr[i].equals(UP_OPERATOR.trim())){
					if(tempArray.size() > 0){
						tempArray.remove(tempArray.size()-1);
					}
				}
				else if(inputArr[i].equals(EMPTY_STR)){
					// An empty segment is kept only after a non-empty one, so leading and repeated
					// separators collapse.
					if(tempArray.size() > 0 && ((String)tempArray.get(tempArray.size()-1)).length() > 0){
						tempArray.add(inputArr[i]);
					}
				}
				else
				tempArray.add(inputArr[i]);
			}
			
			for(int i = 0; i < tempArray.size(); i++){
				if(((String)tempArray.get(i)).length() > 0){
					if(newInput.length() > 0)
						newInput = newInput + SEPARATOR + (String)tempArray.get(i);
					else
						newInput = (String)tempArray.get(i);
				}
			}
			
			return newInput;
		}
		else
			return input;
	}
	
	private String[] getCurrentStructList(Status status){
		String[] structList = null;
		
		switch(status){
			case QUAL_LIST: structList = getQualList(); break;
			case QUAL_FILTER: structList = getQualFilter(); break;
			case FILE_LIST: structList = getFileList(); break;
			case FILE_FILTER: structList = getFileFilter(); break;
			// For ELT_LIST the current list is eltList at idx; with idx -1 there is none.
			case ELT_LIST: if(getIdx() > -1){ structList = getEltList()[getIdx()]; } break;
			case ELT_FILTER: structList = getEltFilter(); break;
			case EMPTY:break;
		}
		
		return structList;
	}
	
	private void updateStructList(ArrayList<String> deletedList, Status status){
		String[] structList = getCurrentStructList(status);
		
		if(structList != null && structList.length > 0){
			List<String> altList = new ArrayList<String>(Arrays.asList(structList));
			List<String> subtractedList = ListUtils.subtract(altList, deletedList);
			structList = subtractedList.toArray(new String[subtractedList.size()]);
		}
		
		settoList(structList, status);
	}
	
	private void updateStructList(String newFileName, Status status){
		String[] structList = getCurrentStructList(status);
		
		if(structList != null && structList.length > 0){
			ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(structList));
			arrayList.add(newFileName);
			structList = arrayList.toArray(new String[arrayList.size()]);
		}
		
		settoList(structList, status);		
	}
	
	private void settoList(String[] structList, Status status){
		structStatus = status; // the changed list is the one to show, also after an open left the status NONE
		switch(status){
			case QUAL_LIST: qualList = structList; break;
			case QUAL_FILTER: qualFilter = structList; break;
			case FILE_LIST: fileList = structList; break;
			case FILE_FILTER: fileFilter = structList; break;
			// Falls through to ELT_FILTER on purpose unless idx is 0, so below the top level
			// eltFilter is updated with the same list.
			case ELT_LIST: if(getIdx() > -1){ eltList[getIdx()] = structList; }
				if(getIdx() == 0){ break; }
			case ELT_FILTER: eltFilter = structList; break;
			case EMPTY:break;
		}
	}
	private String setUserHome(){
		String wsURL = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
		return wsURL+SLASH+CACHE_DIR;
	}
	
	protected String setCachePath(String path){
		// Must produce the same file that createLocalCache writes, e.g. "\\\\H1\\os2200\\Q" gives
		// "<workspace>/Eclipse-Cache/H1/OS2200/Q/.metaTOC".
		return cacheFolder(path) + SLASH + TOC_NODE;
	}

	/**
	 * The cache folder of a share path: "\\\\" collapsed to one separator, every separator turned
	 * to "/", all upper-cased, the host too, so that every spelling of a host path (such as
	 * "\\\\h1\\std#Q" and "\\\\H1\\STD#Q") shares one folder, also where the file system tells case apart.
	 */
	private String cacheFolder(String path){
		return setUserHome() + path.replace(HOST_SPECIFIER, SEPARATOR).replace(SEPARATOR, "/").toUpperCase();
	}
	
	public String[] getQualList()
	{return qualList;}
	
	public String[] getQualFilter()
	{return qualFilter;}
	
	public String getQualPath()
	{return qualPath;}
	
	public String[] getFileList()
	{return fileList;}
	
	public String[] getFileFilter()
	{return fileFilter;}
	
	public String getFilePath()
	{return filePath;}
	
	public boolean isDataFile()
	{return isDataFile;}
	
	public String[][] getEltList()
	{return eltList;}
	
	public String[] getEltFilter()
	{return eltFilter;}
	
	public String[] getEltPath()
	{return eltPath;}
	
	public int getIdx()
	{return idx;}
	
	public String getOpenPath()
	{return openPath;}
	
	/**
	 * Returns a data file name or a directory name or in certain cases even data that could not be found. 
	 */
	public String getParentStr(){return parentStr;}
	
	public String getOpenUp()
	{return openUp;}
	
	public String getReturnPaths()
	{return returnPaths;}
	
	public Status getStructStatus()
	{return structStatus;}
	
	public Position getErrPosition()
	{return errPosition;}
}
