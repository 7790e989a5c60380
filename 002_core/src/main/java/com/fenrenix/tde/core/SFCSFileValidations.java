package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Validation for files on an SFCS share reached as a UNC path. Results go into inherited state
 * fields (parentStr, structStatus, errPosition, the list arrays) rather than return values; the
 * returned string is the user message, and it is empty on success.
 */
public class SFCSFileValidations extends OFCSFileValidations {

	/**
	 * Only these characters may appear in a cycle; anything else is rejected before the brackets
	 * are parsed.
	 */
	private final String VALID_CYCLE_CHARS = "1234567890()+- ";
	private final String PLUS = "+";
	private final String MINUS = "-";
	private final String ONE = "1";

	/*
	 * @see: This variable is used to hold the file path that would be created if
	 * the save action were to save a file
	 */
	public String savePath = "";

	/*
	 * @see: This variable is used to hold the flag of whether we can save the
	 * file or not
	 */
	public boolean canBeSaved = false;

	/*
	 * @see: This flag is set when the path to be saved already exists
	 */
	public boolean wouldBeReplaced = false;

	protected static SFCSFileValidations sfcsFileValidations;

	/**
	 * Lazy creation with no synchronization, so two threads calling at once can each create an
	 * instance. Callers share one instance and therefore one set of result fields.
	 */
	public static SFCSFileValidations getSFCSFileValidationsInstance() {
		// Singleton pattern is used here.
		if (sfcsFileValidations == null) {
			sfcsFileValidations = new SFCSFileValidations();
		}
		return sfcsFileValidations;
	}

	@Override	
	public String validateInput(String HOST, int mode, String share,
			String levelFlag, String regex, boolean plainList) {
		
		// The save flags are reset on every call so a result from an earlier validation never
		// carries over.
		initializeVars();
		
		return super.validateInput(HOST, mode, share, levelFlag, regex, plainList);
	}
	
	@Override
	/*
	 * Validates the share and the qualifier and fills the qualifier or file
	 * list fields of the selection.
	 */
	protected String validateQualifier(String HOST, String share,
			String parent, String qualifier, boolean isMode24,
			boolean reqOriginFields, boolean reqContents) {
		String qualMsg = "";
		
		// The save flags are cleared here too, which means a nested call from validateFileName or
		// validateEltList resets them. Those callers read canBeSaved only after this method
		// returns.
		initializeVars();
		
		// validating an empty qualifier name or qualifier :::\\<host>\<share>
		if (qualifier.length() <= 0) {
			
			String filePath = "\\\\" + HOST + File.separator + share;
			String hashPath = setCachePath(filePath);
			// the corresponding cache file
			File fileHash = new File(hashPath);
			// Is the share valid?
			if (validateShare(HOST, share)) {
				// The cache is used only when contents are not requested; reqContents forces a
				// fresh directory listing, which also rewrites the cache.
				if (!reqContents && fileHash.exists()) {
					// Get qualList (Qualifier List) from the cache.
					qualList = readLocalCache(hashPath);
					qualPath = filePath;
					parentStr = filePath;
					structStatus = Status.QUAL_LIST;
				} else {
					// The file name should be used to retrieve the list of
					// files.
					// Files and directories are returned.
					String[] fileList = new File(filePath).list();
					// File.list() returns null when the path is not a readable directory, so this
					// is reported as a share error.
					if (fileList != null) {
						qualList = fileList;
						qualPath = filePath;
						parentStr = filePath;
						structStatus = Status.QUAL_LIST;
						// store this info in the local cache
						createLocalCache(qualPath, qualList);
					} else {
						parentStr = "";
						structStatus = Status.EMPTY;
						errPosition = Position.SHARE;
						return Messages.getString("OS2200FileExplorer.3",share,HOST);
					}
				}
			} // end of if for the valid share 
			else {										
				parentStr = "";
				structStatus = Status.EMPTY;
				errPosition = Position.SHARE;
				
				return Messages.getString("OS2200FileExplorer.4", share,HOST);
			}
		} // end of if for the empty qualifier
		else {
			// stripping \ or * from qualifier for easy further processing

			if (qualifier.endsWith("*")
					|| qualifier.endsWith(File.separator)) {
				// Only one trailing '*' or separator is removed; for example "Q*" becomes "Q", but
				// "Q**" becomes "Q*" and still counts as a wildcard.
				qualifier = qualifier.substring(0, qualifier.length() - 1);	
			}

			if (hasWildcard(qualifier)) {

				String filePath = "\\\\" + HOST + File.separator + share;
				String hashPath = setCachePath(filePath);
				// the corresponding cache file
				File fileHash = new File(hashPath);
				// Is the share valid?
				if (validateShare(HOST, share)) {
					if (!reqContents && fileHash.exists()) {
						// Get qualList (Qualifer List) from the cache.
						qualList = readLocalCache(hashPath);
						qualPath = filePath;						
					} else {
						// The file name should be used to retrieve the list of
						// files.
						// Files and directories are returned.
						String[] fileList = new File(filePath).list();
						if (fileList != null) {
							qualList = fileList;
							qualPath = filePath;
							// store this info in the local cache
							createLocalCache(qualPath, qualList);
						} else {
							parentStr = "";
							structStatus = Status.EMPTY;
							errPosition = Position.SHARE;
							return Messages.getString("OS2200FileExplorer.3",
									share, HOST);
						}
					}
					
					// getting the Partial list after filtering
					listContent = qualList;
					String qualFilterArr[] = filterList(qualifier);
					// A null filter result keeps the full qualifier list and sets a message, but
					// it returns normally with QUAL_LIST status.
					if (qualFilterArr != null) {
						qualFilter = qualFilterArr;
						parentStr = filePath + File.separator;
						structStatus = Status.QUAL_FILTER;						
					} else {
						parentStr = filePath + File.separator;
						structStatus = Status.QUAL_LIST;
						qualMsg = Messages.getString("OS2200FileExplorer.5");
						errPosition = Position.FILE;						
					}
				} // end of if for the valid share 
				else {										
					parentStr = "";
					structStatus = Status.EMPTY;
					errPosition = Position.SHARE;
					
					return Messages.getString("OS2200FileExplorer.4",share,HOST);
				}
			} // end of if for the partial qualifier
			else {
				if (!OS2200FileInterface.legalQual(qualifier)) {					
					parentStr = "";
					structStatus = Status.EMPTY;
					errPosition = Position.FILE;
					
					return Messages.getString("OS2200FileExplorer.6");
				} // end of if for illegal characters

				// check to see whether file exist.
				String filePath = "\\\\" + HOST + File.separator + share
						+ File.separator + parent + qualifier;
				
				File file = new File(filePath);
				if (file.exists()) {
					// An existing qualifier outside mode 24 returns an empty message without
					// updating the list or status fields.
					if (isMode24) {
						String cacheFilePath = filePath;
						String hashPath = setCachePath(cacheFilePath);
						// the corresponding cache file
						File fileHash = new File(hashPath);
						// Does the file exist?
						if (!reqContents && fileHash.exists()) {
							// Retrieve the file from the cache
							fileList = readLocalCache(hashPath);
							this.filePath = filePath;
						} // end of if for (fileHash.exists())
						else {
							// The file name should be used to retieve the list
							// of
							// files.
							// Files and directories are returned.
							String[] files = file.list();

							// The qualifier path exists but cannot be listed, for example because
							// it is a plain file; parentStr stays at the share level.
							if (null == files) {
								parentStr = "\\\\" + HOST + File.separator + share ;
								structStatus = Status.QUAL_LIST;
								errPosition = Position.FILE;
								qualMsg = Messages.getString("OS2200FileExplorer.7", 
									parent + qualifier);								
								return qualMsg ;										
							} 					

							// the returned list also has a new element.
							// The new elements name is " .."
							fileList = Arrays.copyOf(files,
									files.length + 1);
							// The extra " .." entry is added after listing so it is stored in the
							// cache with the real entries, and cached reads return it as well.
							fileList[files.length] = " ..";
							this.filePath = filePath;
							// store this info in the local cache
							createLocalCache(this.filePath, fileList);
						}

						if (reqOriginFields) {
							parentStr = parent + qualifier + File.separator;
						} else {
							parentStr = parent + qualifier + "*";
						}
						structStatus = Status.FILE_LIST;						
					} // end of if(isMode24)
				} // end of if for(file.exists())
				else {
					// validate the sfcs share or not. if the share name is
					// correct then blindly ipdate the following fields.
					String shareName = "\\\\" + HOST + File.separator + share;
					// A qualifier that does not exist on a valid share still returns a message,
					// but canBeSaved is set. Callers treat that combination as "new path may be
					// created".
					if (validateShare(HOST, share)) {
						String hashPath = setCachePath(shareName);
						// the corresponding cache file
						File fileHash = new File(hashPath);
						if (!reqContents && fileHash.exists()) {
							// Get qualList (Qualifer List) from the cache.
							qualList = readLocalCache(hashPath);
							qualPath = shareName;
							parentStr = shareName;
							structStatus = Status.QUAL_LIST;
							
							errPosition = Position.FILE;
							
							qualMsg = Messages.getString("OS2200FileExplorer.8");
							// canBeSaved is set together with a non-empty message;
							// validateFileName and validateEltList depend on this pairing to turn
							// the message into a save path.
							canBeSaved = true;
						} else {
							// The file name should be used to retrieve the list
							// of
							// files.
							// Files and directories are returned.
							String[] fileList = new File(shareName).list();
							if (fileList != null) {
								qualList = fileList;
								qualPath = shareName;
								parentStr = shareName;
								structStatus = Status.QUAL_LIST;
								errPosition = Position.FILE;

								canBeSaved = true;
								qualMsg = Messages.getString("OS2200FileExplorer.8");
								// store this info in the local cache
								createLocalCache(qualPath, qualList);
							} else {
								parentStr = "";
								structStatus = Status.EMPTY;
								errPosition = Position.SHARE;
								return Messages.getString("OS2200FileExplorer.3",share,HOST);
								
							}
						}
					} // end of if for the valid share 					
					else {										
						parentStr = "";
						structStatus = Status.EMPTY;
						errPosition = Position.SHARE;
						
						return Messages.getString("OS2200FileExplorer.4",share,HOST);
					}
					
				} // end of else for(file.exists())
			} // end of else for the full qualifier
		} // end of else for the denoted qualifier
		return qualMsg;
	} // end of validateQualifier method

	
	@Override
	/* Here we are using the properties already set in validateQualifier()in
	 case of success*/
	protected String validateFileName(String HOST, int mode, String share,
			String parent, String qualifier, String fileName, String cycle,
			boolean reqContents, boolean reqOriginFields,
			boolean reqContentPhysicalDetails) {
		// create file object that are use afterwards
		String fileMsg = "";
		String filePath = "";

		boolean isQual = false;
		boolean isCycleDeny = false;

		initializeVars();
		// mode 2 works on the share itself, without qualifier and file name
		if(mode == 2) {
			isQual = true; 
		}
		if (cycle.length() > 0) {
			isCycleDeny = true;
		}
		
		//checking for legality of the input qual and filename
		if (fileName.length() <= 0 && isQual == false) {
			// we can not not allow blank spaces
			parentStr = "";
			structStatus = Status.EMPTY;
			errPosition = Position.FILE;
			return Messages.getString("OS2200FileExplorer.10");
		} // end of if(fileName.length()<=0)	
		
		// with file
		if (isQual == false) {
			// validateQualifier overwrites parentStr and structStatus, so the caller's values are
			// saved and restored when the qualifier is valid.
			String savedParentStr = parentStr;
			Status savedStructStatus = structStatus;
			fileMsg = validateQualifier(HOST, share, parent, qualifier,
					true, reqOriginFields, reqContentPhysicalDetails);
			if (fileMsg.length() > 0) {
				// The qualifier does not exist, but the share is valid. The full target path is
				// recorded and the message is cleared, so the save can create the path.
				if (canBeSaved) {
					savePath = "\\\\" + HOST + File.separator
							+ share + File.separator + parent
							+ qualifier + File.separator + fileName + cycle;
					fileMsg = "";
				}
				
				return fileMsg;
			}
			// validateQualifier() changed the parent fields; restore them
			parentStr = savedParentStr;
			structStatus = savedStructStatus;
			if (fileName.length() <= 0) {
				if (reqOriginFields) {
					parentStr = parent + qualifier
							+ File.separator;
				} else {
					parentStr = parent + qualifier + "*";
				}
				structStatus = Status.FILE_LIST;					
				return fileMsg;
			}
			
			// checking for partial filename
			if (hasWildcard(fileName)) {
				listContent = fileList;
				
				// getting the Partial list after filtering
				String[] fileFilterArr = filterList(fileName);

				// A filter counts as a match only with more than one entry. A single result, for
				// example the lone " .." entry, is treated as no match.
				if (fileFilterArr != null && fileFilterArr.length>1) {
					fileFilter = fileFilterArr;
					// setting up parent fields of the new selection 
					if (reqOriginFields) {
						parentStr = parent + qualifier
								+ File.separator;
					} else {
						parentStr = parent + qualifier + "*";
					}
					structStatus = Status.FILE_FILTER;
					return fileMsg;
				} // end of if (fileFilter!=null && fileFilter.length>1)
				else {
					// setting up parent fields of the new selection
					if (reqOriginFields) {
						parentStr = parent + qualifier
								+ File.separator;
					} else {
						parentStr = parent + qualifier + "*";
					}
					structStatus = Status.FILE_LIST;
					errPosition = Position.FILE;					
					return Messages.getString("OS2200FileExplorer.20");
				} // end of else for (fileFilter[]==0)
			} // end of if(hasWildcard(fileName))

			// The same character rules as qualifiers are applied to file names.
			if (!OS2200FileInterface.legalQual(fileName)) {
				errPosition = Position.FILE;	
				return Messages.getString("OS2200FileExplorer.18");					
			}

			// check to see whether file exist.
			filePath = "\\\\" + HOST + File.separator + share
					+ File.separator + parent + qualifier + File.separator
					+ fileName + cycle;						
		} else {
			filePath = "\\\\" + HOST + File.separator + share;
		}

		// check to see if file exists.
		File file = new File(filePath);
		// a new file check
		if (file.exists()) {
			if (file.isDirectory()) {
				// the file already exist.
				idx = 0;
				String cacheFilePath = filePath;

				String HashFile = setCachePath(cacheFilePath);

				// the corresponding cache file
				File fileHash = new File(HashFile);
				if (reqContents) {
					// Does the file exist?
					if (!reqContentPhysicalDetails && fileHash.exists()) {
						// Read the cache file to get the files string
						// contents
						try {
							String[] elementList = OS2200FileInterface
									.readFile(HashFile).split("\n");
							// If the cache read fails, the error is only logged; eltList[0] keeps
							// its old value and the method still returns success.
							eltList[idx] = elementList;
							eltPath[idx] = filePath;
						} catch (IOException e) {
							OS2200CorePlugin.logger.error(Messages.getString("OS2200FileExplorer.54",
									HashFile) + e.getMessage() , e);
						}							
					} // end of the if (fileHash.exists())
					else {
						String[] files = file.list(establishFilter());
															
						if (files == null) {
							if(isQual){
								parentStr = "";
								structStatus = Status.EMPTY;
								errPosition = Position.SHARE;
								return Messages
										.getString("OS2200FileExplorer.32", share,HOST);										
							}
							// setting up parent fields of the new selection
							if (reqOriginFields) {
								parentStr = parent
										+ qualifier + File.separator;
							} else {
								parentStr = parent + qualifier + "*";
							}
							structStatus = Status.FILE_LIST;
							errPosition = Position.FILE;
							return Messages.getString(
									"OS2200FileExplorer.19"); 
						}
						// The share root gets no " .." entry because there is no level above it.
						if (isQual) {
							eltList[idx] = files;
						} else {
							eltList[idx]=Arrays.copyOf(files, files.length + 1);
							eltList[idx][files.length] = " ..";
						}
						eltPath[idx] = filePath;
						// store this info in the local cache
						createLocalCache(eltPath[idx], eltList[idx]);
					}
					// creating the structStatus of the new selection
					if (isQual == false) {
						if (reqOriginFields) {
							parentStr = parent + qualifier
									+ File.separator + fileName + cycle
									+ File.separator;
						} else {
							parentStr = parent + qualifier + "*" + fileName
									+ cycle + ".";
						}
					} else {
						parentStr = filePath + File.separator;
					}
					structStatus = Status.ELT_LIST;
				}						
				return fileMsg;
			} // end of if(file.isDirectory())
			// An existing non-directory is a data file, so saving would overwrite it.
			canBeSaved = true;
			savePath = filePath;
			wouldBeReplaced = true;
			isDataFile = true;
			return fileMsg;
		} // end of if for (file.exist())

		if (isQual) {
			parentStr = "";
			structStatus = Status.EMPTY;
			errPosition = Position.SHARE;
			
			return Messages.getString("OS2200FileExplorer.31", share,HOST);						
		}
		structStatus = Status.FILE_LIST;
		
		// A cycle containing '-' can only name an existing cycle, so when the file is absent it
		// cannot be used to save.
		if (isCycleDeny && cycle.contains("-")) {
			if (reqOriginFields) {
				parentStr = parent + qualifier
						+ File.separator;
			} else {
				parentStr = parent + qualifier + "*";
			}
			errPosition = Position.FILE;
			return Messages.getString("SFCSFileValidations.1");
		}
		
		canBeSaved = true;
		savePath = filePath;
		return fileMsg;
	} // end of validateFileName method

	
	/**
	 * Clears only the save-related results; the inherited status fields are left to each caller.
	 */
	private void initializeVars() {
		canBeSaved = false;
		savePath = "";
		wouldBeReplaced = false;
	}

	@Override
	protected String validateCycle(String cycle) {
		/*
		 * The cycle is either empty or of the form "(signed number)" or "(+1)".
		 * A signed number must lie between -31 and 999.
		 */

		// if the cycle ends with a "." from the drop down button selection, we
		// need only the cycle value
		if (cycle.endsWith(".") || cycle.endsWith(File.separator)) {
			// One trailing '.' or separator is removed; for example "(2)." becomes "(2)".
			cycle = cycle.substring(0, cycle.length() - 1);
		}

		// Validation is made against only the valid character set.
		for (int i = 0; i < cycle.length(); ++i) {
			if (!VALID_CYCLE_CHARS.contains(String.valueOf(cycle.charAt(i)))) {
				errPosition = Position.FILE;
				return Messages.getString("SFCSFileValidations.2");
			}
		}

		int indexLeftBracket = cycle.indexOf("(");
		int indexRightBracket = cycle.indexOf(")");

		// without both brackets there is nothing more to check
		if (indexLeftBracket < 0 || indexRightBracket < 0) {
			// A cycle without a complete bracket pair passes once its characters are valid; for
			// example "12" or "(3" returns "".
			return "";
		}

		if (cycle.lastIndexOf("(") != indexLeftBracket) {
			errPosition = Position.FILE;
			return Messages.getString("OS2200FileExplorer.12");
		}

		if (cycle.lastIndexOf(")") != indexRightBracket) {
			errPosition = Position.FILE;
			return Messages.getString("OS2200FileExplorer.13");
		}

		// ')' must come after '(' and be the last character; for example "(2)x" would be refused,
		// although the character check already excludes letters.
		if (indexRightBracket <= indexLeftBracket
				|| indexRightBracket < cycle.length() - 1) {
			errPosition = Position.FILE;
			return Messages.getString("OS2200FileExplorer.14");
		}

		String onlyValue = cycle.substring(indexLeftBracket + 1, indexRightBracket).trim();
		
		if (onlyValue.contains(PLUS)) {
			if (onlyValue.startsWith(PLUS)) {
				onlyValue = onlyValue.substring(1);
				// The only signed positive form accepted is "+1"; for example "(+2)" is rejected,
				// while "(+ 1)" passes because of the earlier trim.
				if (!onlyValue.equals(ONE)) {
					errPosition = Position.FILE;
					return Messages.getString("SFCSFileValidations.3");
				}
			} else {
				errPosition = Position.FILE;
				return Messages.getString("SFCSFileValidations.4");
			}

		} else // once we get here there should be an integer only number
		{
			int num = 0;
			try {				
				// empty brackets stand for cycle 0
                if(indexRightBracket == indexLeftBracket+1) {
                    num = 0;
                } else {
				    // Integer.parseInt accepts a leading '-' but rejects embedded spaces or a
				    // second sign; those end up in the catch block as invalid-number errors.
				    num = Integer.parseInt(cycle.substring(indexLeftBracket + 1, indexRightBracket).trim());
                }
				// To check for value range
				if ((num > 999) || (num < -31)) {
					errPosition = Position.FILE;
					return Messages.getString("OS2200FileExplorer.16");
				}
			} catch (Exception e) {
				OS2200CorePlugin.logger.debug(e.getMessage() + " Cycle: " + cycle) ;
				errPosition = Position.FILE;
				return Messages.getString("OS2200FileExplorer.17");
			}

		}
		return "";
	}

	@Override
	/*
	 * Here we are using the properties already set in validateQualifier()in
	 * case of success
	 */
	protected String validateEltList(String HOST, int mode, String share,
			String parent, String qualifier, String fileName, String cycle,
			String[] levelValues, boolean reqContents, 
			boolean reqContentPhysicalDetails) {
		// create file object that are use afterwards
		String eltMsg = "";
		String filePath = "";

		// Pointer to one of the elements in the array of element lists
		String[] elementList = null;
		boolean isQual = false;			
	
		initializeVars();					
		// mode 2 works on the share itself, without qualifier and file name
		if(mode == 2) {			
			isQual = true; 
		}		
		
		// levelValues holds one name per element level; the last entry is the target (which may
		// contain a wildcard), and the earlier entries form its directory path. Empty entries are
		// skipped in the path.
		int length = levelValues.length;
		if (length <= 0) {
			parentStr = "";
			structStatus = Status.EMPTY;
			errPosition = Position.FILE;
			return Messages.getString("SFCSFileValidations.5");	
		}
		String fullPath = "";
		
		filePath = "\\\\" + HOST + File.separator + share;
		String elementPath = "";
		if (isQual == false) {
				elementPath = parent + qualifier + File.separator
						+ fileName + cycle;
		}
		for (int i = 0; i < length - 1; i++) {
			if (levelValues[i].length() > 0) {
				if (elementPath.length() > 0) {
					elementPath += File.separator + levelValues[i];
				} else {
					elementPath = levelValues[i];
				}
			}
		}
		if (elementPath.length() > 0) {
			filePath += File.separator + elementPath;
		}
		// The save target always includes the last level value, even when that value is empty.
		fullPath = filePath + File.separator + levelValues[length-1];
		if(isQual == false) {
			if(qualifier.length() <= 0 || fileName.length() <= 0) {
				parentStr = "";
				structStatus = Status.EMPTY;
				errPosition = Position.FILE;								
				return Messages.getString("OS2200FileExplorer.33");	
			}
			String savedParentStr = parentStr;
			Status savedStructStatus = structStatus;
			// reqContents is passed in the reqOriginFields position of validateQualifier, so it
			// controls the parent string format there.
			eltMsg = validateQualifier(HOST, share, parent, qualifier,
			true, reqContents, reqContentPhysicalDetails);				
			if (eltMsg.length() > 0) {	
				if (canBeSaved) {	
					savePath = fullPath;								
					eltMsg = "";
				}										
				return eltMsg;
			}
			// validateQualifier() changed the parent fields; restore them
			parentStr = savedParentStr;
			structStatus = savedStructStatus;
		}
	
		// Walk back up the hierarchy until an existing directory is listed
		int currentLength = length - 1;
		int defaultValue = currentLength;	
		while (currentLength >= 0) {
			File file = new File(filePath);
			if (file.exists()) {
				if (!file.isDirectory()) {
					errPosition = Position.FILE;
					return Messages.getString("OS2200FileExplorer.37",
							OS2200FileInterface.getPath(filePath, mode));
				}
				String HashFile = setCachePath(filePath);
				// the corresponding cache file
				File fileHash = new File(HashFile);
				if (!reqContentPhysicalDetails && fileHash.exists()) {
					try {
						String[] cachedList = OS2200FileInterface.readFile(HashFile).split("\n");
						// On a cache hit, idx points at this level, but createLocalCache is not
						// called again.
						idx = currentLength;
						eltList[idx] = cachedList;
						eltPath[idx] = filePath;
					} catch (IOException e) {
						OS2200CorePlugin.logger.error("Could not read the cached file: "
								+ HashFile + e.getMessage());
					}
				} else {
					String[] files = file.list(establishFilter());
					if(files != null) {
						// setting up the value for transfer object
						if(isQual && currentLength == 0) {
							eltList[currentLength] = files;							
						} else {
							eltList[currentLength] = Arrays.copyOf(files, files.length + 1);
							eltList[currentLength][files.length] = " ..";
						}
						eltPath[currentLength] = filePath;
						idx = currentLength;
						// store this info in the local cache
						createLocalCache(eltPath[idx], eltList[idx]);					
					} else if (filePath.contains(File.separator)) {
						filePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
						currentLength--;					
						//strip the parent for level 
						if (elementPath.contains(File.separator)) {
							elementPath = elementPath.substring(0, elementPath
									.lastIndexOf(File.separator));
						} else {
							elementPath = "";
						}
						continue;
					}
				}
			} else if (filePath.contains(File.separator)) {
				filePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
				currentLength--;					
				//strip the parent for level 
				if (elementPath.contains(File.separator)) {
					elementPath = elementPath.substring(0, elementPath
							.lastIndexOf(File.separator));
				} else {
					elementPath = "";
				}
				continue;
			}
			// The loop also stops when no separator is left, which leaves currentLength unchanged.
			break;
		}
		// No level exists. Outside mode 2 this counts as a valid new element path to save, and the
		// listing falls back to the file level.
		if (currentLength < 0) {
			if (isQual) {
				parentStr = "";
				structStatus = Status.EMPTY;
				errPosition = Position.SHARE;
									
				return Messages.getString("OS2200FileExplorer.31", share,HOST);
			}
			if (reqContents) {
				parentStr = parent + qualifier + File.separator;
			} else {
				parentStr = parent + qualifier + "*";
			}
			structStatus = Status.FILE_LIST;
			canBeSaved = true;
			savePath = fullPath;
			return "";
		}
		// A parent level was missing, so the deepest existing level is listed and the full path is
		// offered for saving.
		if (currentLength < defaultValue) {
			if(elementPath.length() > 0) {
				parentStr = elementPath + File.separator;
			} else {
				parentStr = filePath + File.separator;
			}
			structStatus = Status.ELT_LIST;
			canBeSaved = true;
			savePath = fullPath;
			return "";
		}
		String lastElement = levelValues[length-1];
		if (hasWildcard(lastElement)) {
			
			//Set compatible non-filtered list for the filter calculation
			listContent = eltList[currentLength];
			elementList = filterList(lastElement);
			
			// The parent string is built from the level values above the filtered level.
			if(currentLength != 0){	
				//construct the parent path specially for qualPath and qualifier			
				if (isQual == false) {
					parentStr = parent + qualifier + File.separator
							+ fileName + cycle + File.separator;
				} else {
					parentStr = "";
				}
				for (int k = 0; k < currentLength; k++) {
					parentStr += levelValues[k] + File.separator;
				}
				
			} else {						
				if (isQual == false) {									
					if (reqContents) {
						parentStr = parent + qualifier + File.separator
								+ fileName + cycle + File.separator;
					} else {
						parentStr = parent + qualifier + "*" + fileName + cycle
								+ ".";
					}			
				} else {
					parentStr = "\\\\" + HOST + File.separator + share
							+ File.separator;
				}
			}
			
			if (elementList != null) {
				if (isQual == false) {		
					if (elementList.length > 1) {
						eltFilter = elementList;
						structStatus = Status.ELT_FILTER;							
					} else {
						// Structure status is only to be updated if filtered list in 
						// normal case has more than one element.
						structStatus = Status.ELT_LIST;
						idx = currentLength;
						errPosition = Position.FILE;
						
						eltMsg = Messages.getString("OS2200FileExplorer.36");										
					}					
				} else {		
					// At the share root, a single match is enough because no " .." entry is added
					// there; at deeper levels one entry may be just " ..".
					if(currentLength == 0) {
						if (elementList.length > 0) {
							eltFilter = elementList;					
							structStatus = Status.ELT_FILTER;							
						} else {
							structStatus = Status.ELT_LIST;
							idx = currentLength;
							errPosition = Position.FILE;
							
							
							eltMsg = Messages.getString("OS2200FileExplorer.36");							
						}
						
					} else {							
						if (elementList.length > 1) {
							eltFilter = elementList;					
							structStatus = Status.ELT_FILTER;							
						} else {
							structStatus = Status.ELT_LIST;
							idx = currentLength;
							errPosition = Position.FILE;
							
							
							eltMsg = Messages.getString("OS2200FileExplorer.36");							
						}																	
						
					}							
				}								
			} else {
				structStatus = Status.ELT_LIST;
				idx = currentLength;
				errPosition = Position.FILE;
				
				
				eltMsg = Messages.getString("OS2200FileExplorer.36");										
			}
			
			return eltMsg; // error message returned
		} else {
			
			String eltValue = "\\\\" + HOST + File.separator + share;
			
			String pathValue = "";
			if (isQual == false) {
				pathValue = parent + qualifier + File.separator
						+ fileName + cycle;
			}
			for (int k = 0; k < length; k++) {
				if (levelValues[k].length() > 0) {
					if (pathValue.length() > 0) {
						pathValue = pathValue + File.separator + levelValues[k];
					} else {
						pathValue = levelValues[k];
					}
				}
			}
			if (pathValue.length() > 0) {
				eltValue += File.separator + pathValue;
			}
						
			// The target is one level below the last listed level, so its slot index is length.
			currentLength = length;
			
			File elementFile = new File(eltValue);
			if (elementFile.exists()) {
				if (elementFile.isDirectory()) {
					
					String cacheFilePath = eltValue;

					String HashFile = setCachePath(cacheFilePath);
					// the corresponding cache file
					File fileHash = new File(HashFile);
					// The cache is skipped when physical details are requested, because those need
					// a fresh listing.
					if (!reqContentPhysicalDetails && fileHash.exists()) {
						idx = currentLength;
						eltList[idx] = readLocalCache(HashFile);
						eltPath[idx] = eltValue;
						if(pathValue.length() > 0) {
							parentStr = pathValue + File.separator;
						} else {
							parentStr = eltValue + File.separator;
						}
						structStatus = Status.ELT_LIST;
						idx = currentLength;
						
						return eltMsg;
					}
					String[] files = elementFile.list(establishFilter());
					
					if (files != null) {
						if(isQual && currentLength == 0) {
							eltList[currentLength] = files;							
						} else {
							eltList[currentLength] = Arrays.copyOf(files, files.length + 1);
							eltList[currentLength][files.length] = " ..";
						}
						eltPath[currentLength] = eltValue;
						idx = currentLength;
						// store this info in the local cache
						createLocalCache(eltPath[idx], eltList[idx]);
						if(pathValue.length() > 0) {
							parentStr = pathValue + File.separator;
						} else {
							parentStr = eltValue + File.separator;
						}
						structStatus = Status.ELT_LIST;
						
						return eltMsg;
					}
					// The element exists as a directory but could not be listed.
					errPosition = Position.FILE;
					
					return Messages.getString("OS2200FileExplorer.40",
							OS2200FileInterface.getPath(
									eltValue, mode));				
				}
				//file exists as a datafile, just update the can be saved fields 
				canBeSaved = true;
				savePath = eltValue;
				wouldBeReplaced = true;						
				return eltMsg;
			}
			// An element that does not exist can be created at eltValue, and nothing would be
			// replaced.
			canBeSaved = true;
			savePath = eltValue;										
			return eltMsg;
		} 
	}

	
	
}
