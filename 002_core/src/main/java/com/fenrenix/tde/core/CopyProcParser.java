package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * This class takes in the parameters passed to it(LoginAccount, fully
 * qualified remote names of files to be parsed, location of the outputFile,
 * name of the outputFile, Share) and generates an outputfile based on related procedure information.
 *
 */
public class CopyProcParser {
	// fields used so that the status, given by multiple methods can join to
	// form a single return value
	private String stat = "";

	private String path = ""; // Path prefixed to the entries of the output file
	private String userHome = ""; // User.home
	private String CIFSName = ""; // CIFS-Share name

	private final String SAVE_DIR = "\\Local Settings\\Application Data\\Fenrenix\\os2200\\dd\\".replace('\\', File.separatorChar);
	private final String PRT = "@prt,tl "; // Print-Preface command
	private final String XMIT = "\n"; // Send command
	private final String LF = "\n"; // New line character
	private final String EMPTY_STR = "";

	private final String[] CIFS_CMD = { "@cifsut", "cd /.cifs_shares", "ls -2"};

	private final String SINGLE_SPACE = " ";
	private final String COMMA = ",";
	private final String PERIOD = ".";
	private final String HASH = "#";

	private int result = -1; // Result of SendCommand execution
	private ISession ss = null;
	private Properties propsIP = null;
	private Hashtable<String, String> procMap = null;
	private StringBuilder sb = null;

	private long time1 = 0;
	private long time2 = 0;
	private long time3 = 0;
    File outFile = null;
    FileOutputStream fos = null;
    private boolean telnetErr = false;
    private boolean fileGenerated = false;
    private HashMap<String, String> mapShareWorkfile = new HashMap<String, String>();

    // Contains list of files as on Standard Share in os2200 directory
    private final int STD_SHARE = 0;
    // Contains list of files as on @cst Shared Area
    private final int CST_SHARE = 1;
    // Contains list of files as on any other Shared Area
    private final int N_SHARE = 2;

	/**
	 * This method is called from the main-driver program to initiate the
	 * parsing process
	 *
	 * @param ls
	 *            loginaccount object
	 * @param progFiles
	 *            Array of fully qualified file names( file*name.type)
	 * @param path
	 *            Path prefixed to the file names written into the output file
	 * @param outputFileName
	 *            name of the outputfile
	 * @param shareName
	 *            Name of share/alias
	 * @param shareState
	 *            Type of share associated with shareName
	 * @param shell
	 *            Shell instance of the calling plugin UI
	 * @return status returns a String with error or success message of this
	 *         operation
	 */
	public String procParser(LoginAccount ls, final String[] progFiles,
			String path, String outputFileName, String shareName, int shareState,
				Shell shell) {
		time1 = System.currentTimeMillis();
		this.path = path;
		final String share = shareName.toUpperCase();
		if (ls != null)
			ss = Session.New(ls);
		if (ss != null) {
			// Open a progress bar
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
			try {
				dialog.run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						monitor.beginTask(Messages.getString("CopyProcParser.3"),
								progFiles.length);
						// Login runs on the dialog's worker thread. An empty string means success.
						String errStr = ss.Login();
						if (errStr.isEmpty()) {
							if (monitor.isCanceled()) {
								telnetErr = true;
								stat = stat + Messages.getString("CopyProcParser_0") + "\n";
								monitor.done();
								return;
							}
							time3 = System.currentTimeMillis();
							OS2200CorePlugin.logger.debug("Session established in "
									+ Long.toString(((time3 - time1) / 1000))
									+ " seconds.");
						} else {
							telnetErr = true;
							stat = errStr.trim() + "\n";
							monitor.done();
							return;
						}

						// Get file names from CIFS share
						switch (shareState) {
							case STD_SHARE:
								break;
							case CST_SHARE:
								constructMap(monitor);
								// Verify result
								if (result != 0 && telnetErr) {
									monitor.done();
									return;
								} else {
									// Reset so that the shared result field does not carry over
									// into file processing.
									result = -1;
								}
								// verify if shareName exists
								if (mapShareWorkfile.containsKey(share)) {
									// A share mapped to a work file is reported
									if (mapShareWorkfile.get(share) != null) {
										stat = stat + Messages.getString("CopyProcParser.1");
										monitor.done();
										return;
									} else {
										break;
									}
								} else {
									stat = stat + Messages.getString("CopyProcParser.2");
									monitor.done();
									return;
								}
							case N_SHARE:
								constructMap(monitor);
								// Verify result
								if (result != 0 && telnetErr) {
									monitor.done();
									return;
								} else {
									result = -1;
								}
								break;
							default:
								OS2200CorePlugin.logger.debug("Invalid shareState received: " + Integer.toString(shareState));
								// An unknown state falls through to processing with "os2200\\"
								// added to the output path.
								CopyProcParser.this.path = CopyProcParser.this.path + "os2200\\";
						}

						sb = new StringBuilder();
						String tempStr = "";
						String filesNotFound = "";
						for (int index = 0; index < progFiles.length; index++) {
							progFiles[index] = progFiles[index].trim();
							// If fileName has no file-type then append '.' to
							// the file-name
							if (!progFiles[index].endsWith(PERIOD) && shareState != N_SHARE) {
								progFiles[index] = progFiles[index] + PERIOD;
							}

	    					if (shareState != N_SHARE) {
	    						monitor.setTaskName(Messages.getString("CopyProcParser.6", progFiles[index]));
	    					} else {
	    						monitor.setTaskName(Messages.getString("CopyProcParser.7", progFiles[index]));
	    					}

							// Process File only if it is valid
	    					tempStr = "";
	    					if (shareState == N_SHARE) {
	    						// For N_SHARE the actual file to print is the work file mapped to
	    						// the share name. Names missing from the map are collected and
	    						// reported together at the end.
	    						tempStr = mapShareWorkfile.get(progFiles[index].toUpperCase());
	    						if (tempStr == null || tempStr.trim().length() <= 0) {
	    							if (filesNotFound.length() > 0) {
	    								filesNotFound = filesNotFound + COMMA + progFiles[index];
	    							} else {
	    								filesNotFound = progFiles[index];
	    							}
	    							continue;
	    						}
	    					} else {
	    						tempStr = progFiles[index];
	    					}
	    					if (!tempStr.endsWith(PERIOD)) {
	    						tempStr = tempStr + PERIOD;
	    					}
	    					// Eliminate the '#'
	    					if (tempStr.contains(HASH)) {
	    						// Everything up to and including the first '#' is dropped before
	    						// the name is sent to the host.
	    						tempStr = tempStr.substring(tempStr.indexOf(HASH) + HASH.length());
	    					}
	    					stat = stat + processFile(tempStr, progFiles[index], shareState);
							result = -1;
							// To reduce 'outofmem' error
							procMap = null;
							monitor.worked(1);

							if (monitor.isCanceled()) {
								tempStr = "";
								// After a cancel, the remaining unprocessed names are listed in
								// the status. The current file has already been processed.
								for (int index1 = index + 1; index1 < progFiles.length; index1++) {
									tempStr = tempStr + progFiles[index1];
									if (index1 < (progFiles.length - 1))
									tempStr = tempStr + COMMA;
								}
								if (!tempStr.isEmpty()) {
				    				stat = stat + Messages.getString("CopyProcParser.8", tempStr) + "\n";
								}
								break;
							}
						}
						if (filesNotFound.length() > 0) {
		    				stat = stat + Messages.getString("CopyProcParser.9", filesNotFound) + "\n";
						}
						monitor.done();
					}

					// Get list of ALL files from the requested share. This is
					// then compared with the incoming list before a file is
					// processed for COBOL Procedure/Element Table info.
					private void constructMap(IProgressMonitor progressMonitor) {
						String out = "";
						int index = 0;
						String workFile = "";
						String key = null;
						// Send command to find the listing
						result = 0;
						// The commands run in order and stop at the first failure. Only the output
						// of the last one that ran is kept, which is the "ls -2" listing on
						// success.
						while ((result == 0) && (index < CIFS_CMD.length)) {
							result = ss.SendCommand_ProtocolSpecific(CIFS_CMD[index] + XMIT, false);
							out = ss.getOutput();
							index++;
						}
						if (result != 0) {
		    				telnetErr = true;
							stat = stat + Messages.getString("CopyProcParser.10", out) + "\n";
							progressMonitor.done();
							return;
						}
						// Exit the utility; its output is not needed
						result = ss.SendCommand_ProtocolSpecific("@" + LF, false);
						ss.getOutput();
						// Construct the HashMap from the listing
						String[] outRows = out.split(LF);
						for (int lineNum = 0; lineNum < outRows.length; lineNum++) {
							outRows[lineNum] = outRows[lineNum].trim();
							// A listing line of the form "name workfile" maps the upper-cased name
							// to the work file. A name alone maps to null, marking a share with no
							// work file.
							if (outRows[lineNum].contains(" ")) {
								key = outRows[lineNum].substring(0, outRows[lineNum].indexOf(" ")).trim();
								workFile = outRows[lineNum].substring(outRows[lineNum].indexOf(" ")).trim();
								if (key.length() > 0 && workFile.length() > 0) {
									mapShareWorkfile.put(key.toUpperCase(), workFile);
								}
							} else {
								mapShareWorkfile.put(outRows[lineNum].toUpperCase(), null);
							}
						}
					}
				});
			} catch (InvocationTargetException e) {
		    	OS2200CorePlugin.logger.error(e.getMessage());
				e.printStackTrace();
			} catch (InterruptedException e) {
		    	OS2200CorePlugin.logger.error(e.getMessage());
				e.printStackTrace();
			}
			// On a login or listing failure nothing is written, and the session is not logged out
			// on this path.
			if (telnetErr) {
				return stat;
			}

            try {
            	// The file is written only when at least one entry was produced. An existing file
            	// of the same name is overwritten.
            	if (sb != null && sb.length() > 0) {
					// Create the directory and write the output file
					userHome = System.getProperty("user.home");
					outFile = new File(userHome + SAVE_DIR);
					outFile.mkdirs();
					outFile = new File(userHome + SAVE_DIR + outputFileName);
	    			OS2200CorePlugin.logger.debug("File would be created as " + userHome + SAVE_DIR
	    						+ outputFileName);
					fos = new FileOutputStream(outFile);
					// Encoded with the platform default charset.
					fos.write(sb.toString().getBytes());
	    			OS2200CorePlugin.logger.debug("Output-File created successfully.");
	    			fileGenerated = true;
	    		} else {
	    			OS2200CorePlugin.logger.error("Output-File has no contents.");
	    		}
			} catch (FileNotFoundException e) {
		    	OS2200CorePlugin.logger.error(e.getMessage());
				e.printStackTrace();
				stat = Messages.getString("CopyProcParser_1") + e.getLocalizedMessage();
			} catch (IOException e) {
				OS2200CorePlugin.logger.error(e.getMessage());
				e.printStackTrace();
				stat = Messages.getString("CopyProcParser_2") + e.getLocalizedMessage();
			} finally {
				// The session is logged out and the state is cleared whether or not writing
				// succeeded. Because mapShareWorkfile is set to null here, a second call on the
				// same instance fails.
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	    		if (ss != null) {
	    			ss.Logout();
	    		}
				sb = null;
				ss = null;
				mapShareWorkfile = null;
			}
		} else
			stat = Messages.getString("CopyProcParser.14");	// Error message

		time2 = System.currentTimeMillis();
		OS2200CorePlugin.logger.debug("Parsing Over in " + Long.toString(((time2 - time1) / 1000)) + " seconds.");
		// Per-file messages end in newlines, so the joined status is trimmed before display.
		return stat.trim();		// Trim the 'Tied' string for display (if needed)
	}

	/**
	 * This method takes the fully qualified file name, formulates the command,
	 * executes the command, gets and extracts out relevant information from the
	 * output
	 *
	 * @param fileName
	 * @param fileToBeSearched
	 * @param shareState
	 * @return status message for this file, empty on success
	 */
	private String processFile(final String fileName,
			final String fileToBeSearched, final int shareState) {
		// @prt,tl ffile*name.fty
		String prtCmd = "";
		String[] outRows = null;
		String results1 = "", results2 = "";
		String str = "";
		prtCmd = PRT + fileName + XMIT;
		result = ss.SendCommand_ProtocolSpecific(prtCmd, false);
		if (result == 0) {
			str = ss.getOutput();
			String temp1 = "";
			if (shareState == N_SHARE) {
				temp1 = fileToBeSearched;
			} else {
				temp1 = fileName;
			}
			// Verify if the file contains COBOL Procedure
			if (str != null && str.contains("COBOL PROCEDURE TABLE EMPTY")) {
				OS2200CorePlugin.logger.debug("COBOL Procedure Table not found in " + temp1);
				return Messages.getString("CopyProcParser.16", temp1) + "\n";
			}

			// Strings to be found in the file
			results1 = "ELEMENT TABLE";
			results2 = "NEXT AVAILABLE LOCATION-";
			String results3 = "COBOL PROCEDURE TABLE";
			String results4 = "FORTRAN PROCEDURE TABLE";

			// All four headings must be present, or the substring calls below would get a -1 index
			// and throw.
			if (!str.contains(results1) || !str.contains(results2)
					|| !str.contains(results3) || !str.contains(results4)) {
	    		OS2200CorePlugin.logger.debug(temp1 + " does not contain the Element Table or COBOL Procedure Table");
				return Messages.getString("CopyProcParser.17", temp1) + LF;
			} else {
				// Get the file name to be displayed before the Element
				// information
				if (shareState == N_SHARE) {
					CIFSName = "";
				} else {
					getCIFSName(fileName);
					if (CIFSName.length() <= 0) {
		    			OS2200CorePlugin.logger.debug("does not contain the Element Table or COBOL Procedure Table " + fileName);
						return Messages.getString("CopyProcParser.18", fileName) + LF;
					}
				}
	    		OS2200CorePlugin.logger.debug("File being processed is " + temp1);
				// Extract out information on Element Table
				results1 = str.substring(str.indexOf(results1) + 13, str.indexOf(results2)).trim();
				// Get proc info
				results2 = str.substring(str.indexOf(results3) + 21, str.indexOf(results4)).trim();
				outRows = results2.split(LF);
				procMap = new Hashtable<String, String>();
				if (getProcMap(outRows)<= 0) {
	    			OS2200CorePlugin.logger.error("File being processed is " + temp1);
					return Messages.getString("CopyProcParser.20", temp1) + LF;
				}
				if (parseOutput(results1.split(LF), fileToBeSearched, shareState) <= 0) {
	    			OS2200CorePlugin.logger.error("No output generated for " + temp1);
					return Messages.getString("CopyProcParser.21", temp1) + LF;
				}
				return EMPTY_STR;
			}
		} else {
			String temp1 = "";
			if (shareState == N_SHARE) {
				temp1 = fileToBeSearched;
			} else {
				temp1 = fileName;
			}
	    	OS2200CorePlugin.logger.error("SendCommand result: " + Integer.toString(result) + ". Could not process " + temp1);
			return Messages.getString("CopyProcParser.22", Integer.toString(result), temp1) + LF;
		}
	}

	/**
	 * Derives the CIFS directory name from the supplied file name
	 * (qualifier*file.)
	 * 
	 * @param name
	 */
	private void getCIFSName(final String name) {
		// A name without '*' gives 0 and is skipped, and so is a name ending right at the '*',
		// leaving CIFSName unchanged; processFile treats an empty CIFSName as an error.
		int startIndex = name.indexOf("*") + 1;
		if (startIndex > 0 && name.trim().length() > startIndex) {
			// Every '*' becomes a directory separator, so "q*f." turns into "q\f\" once the
			// trailing period is also replaced below.
			CIFSName = name.replace("*", "\\").trim();
			if (CIFSName.endsWith(PERIOD)) {
				// This replaces every period in the name, not only the last one.
				CIFSName = CIFSName.replace(PERIOD, "\\");
			} else {
				CIFSName = CIFSName + "\\";
			}
		}
	}

	/**
	 * This method extracts out the useful information from the other sections
	 * of the supplied file and populates the procMap, for COBOL Procedure
	 * information
	 *
	 * @param elementArray
	 *            Takes in array of elements
	 * @return No of entries written to the procMap
	 */
	private int getProcMap(final String[] elementArray) {
		OS2200CorePlugin.logger.debug("In getProcMap method: " + Integer.toString(elementArray.length) + " rows for COBOL PROCEDURE ");
		String procName = null, seq = null;
		String temp = null;
        int len = 0;
		int procCountLoc = 0, procWriteCount = 0;
		// Construct the Proc-map; each row may hold two entries
		for (int row = 1; row < elementArray.length; row++) {
			len = elementArray[row].length();
			if (len >= 60) {
				++procCountLoc;
				// A '*' in the marker column excludes the entry from the map, though it still
				// counts toward procCountLoc.
				if (elementArray[row].charAt(4) != '*') {
					procName = elementArray[row].substring(6, 36)
							.trim();
					seq = elementArray[row].substring(52, 60)
							.trim();
					if (seq != null && seq.length() != 0 && procName != null
							&& procName.length() != 0) {
						// Several procedures sharing one sequence number are joined with commas,
						// and parseOutput splits them back apart later.
						if (procMap.containsKey(seq)) {
							temp = procMap.get(seq);
							procName = temp + COMMA + procName;
						}
						procMap.put(seq, procName);
						++procWriteCount;
					}
				}
			}
			if (len >= 120) {
				++procCountLoc;
				if (elementArray[row].charAt(64) != '*') {
					procName = elementArray[row].substring(66, 96);
					procName = procName.trim();
					seq = elementArray[row]
							.substring(112, 120)
							.trim();
					if (seq != null && seq.length() != 0 && procName != null
							&& procName.length() != 0) {
						if (procMap.containsKey(seq)) {
							temp = procMap.get(seq);
							procName = temp + COMMA + procName;
						}
						procMap.put(seq, procName);
						++procWriteCount;
					}
				}
			}
			// To reduce 'outofmem' errors
			temp = procName = seq = null;
		}
		OS2200CorePlugin.logger.debug("Entries written to procMap/Total entries found in COBOL Procedure Table: " + Integer.toString(procWriteCount) + "/" + Integer.toString(procCountLoc));
		return procWriteCount;
	}

	/**
	 * This method extracts out the Output file-contents from the extracted array and generates output into the StringBuilder sb.
	 *
	 * @param elementTOC
	 *            Takes in array of ELEMENT TOC rows
	 * @param fileToBeSearched
	 *            Contains the original file name to be processed
	 * @param shareState
	 *            Contains supplied share type (Standard Share, Cst-Alias
	 *            Shared Area, Non-Std Shared Area)
	 * @return entries written
	 */
    private int parseOutput(final String[] elementTOC,
                            final String fileToBeSearched, final int shareState) {
		OS2200CorePlugin.logger.debug("In parseOutput method: " + Integer.toString(elementTOC.length) + " rows for ELEMENT TABLE");
		String seq = "", procInd = "";
		String outFileStr = "";
        int len = 0, procCount = 0, elementWriteCount = 0;
        // Write an entry for each COBOL procedure in the Element Table
		for (int row = 0; row < elementTOC.length; row++) {
			// Only COBOL procedure rows are used. Fixed columns give the element name (3-15), the
			// version (17-29) and the sequence (65-72), so a shorter matching row would throw.
			if (elementTOC[row].contains("COB PROC -Q")) {
				++procCount;
				if (elementTOC[row].charAt(0) != '*') {
					if (shareState == N_SHARE) {
						outFileStr = path + fileToBeSearched + File.separator + elementTOC[row].substring(3, 15).trim();
					} else {
						outFileStr = path + CIFSName + elementTOC[row].substring(3, 15).trim();
					}
					procInd = elementTOC[row].substring(17, 29);
					procInd = procInd.trim();
					if (procInd.length() > 0) {
						outFileStr = outFileStr + PERIOD + procInd;
					}
					seq = elementTOC[row].substring(65, 72);
					seq = seq.trim();
					if (seq.length() > 0) {
						if (procMap.containsKey(seq)) {
							procInd = procMap.get(seq);
							if (procInd.contains(COMMA)) {
								String[] commaTokens = procInd.split(COMMA);
								len = commaTokens.length;
								for (int index = 0; index < len; index++) {
									// Each output line is "<proc> <path>", with the path
									// lowercased and the proc name kept as it is.
									sb.append(commaTokens[index] + SINGLE_SPACE + outFileStr.toLowerCase() + LF);
									++elementWriteCount;
								}
							} else {
								sb.append(procInd + SINGLE_SPACE + outFileStr.toLowerCase() + LF);
								++elementWriteCount;
							}
					    } else {
					    	OS2200CorePlugin.logger.debug("Sequence number not found in the procMap: " + seq);
					    }
					} else {
						OS2200CorePlugin.logger.debug("Sequence number came as blank: " + outFileStr);
					}
				}
			}
		}
		OS2200CorePlugin.logger.debug("Proc-Entries to be created in the output-file/Total Procs in the Element Table: " + Integer.toString(elementWriteCount) + "/" + Integer.toString(procCount));
		// The name is cleared after every file so that the next file derives its own.
		CIFSName = "";
		return elementWriteCount;
	}

	/**
	 * This method is called from other methods to know if the outputfile is
	 * generated
	 *
	 * @return true/false depending on if the output-file is gennerated or
	 *         otherwise
	 */
	public boolean isFileGenerated() {
		return fileGenerated;
	}
}
