/*
 * Offers to run a PDP copy-proc command after a save, when the active text editor holds a copy
 * procedure. A single shared instance, obtained through getPDPCopyProcInstance, keeps the last
 * editor read in EditorContent and doc. readCurrentEditorContent fills both fields, and
 * isValidEditor and isProcedure then test them. checkAndPerformPdp runs the check only when the
 * preference is on. If it passes, the inner dialog opens on the UI thread, pre-filled with a
 * command built from the editor's file. When the user presses OK, the trimmed text goes to
 * TelnetCall.executeCommand.
 */
package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.texteditor.ITextEditor;

public class PDPCopyProc {

	/**
	 * Padding added to each line so that substring(6, 72) in isProcedure cannot go past the end of
	 * a short or empty line.
	 */
	private final String EIGHTY_SPACES = "                                                                                ";
	private final String COMMENT_CHAR = "*";
	private final String PERIOD = ".";
	private final String SLASH = "/";
	private final String EMPTY_STR = "";
	private final String PROC = " PROC";
	private final String HASH = "#";
	/**
	 * Upper-cased text of the last editor read, or null when no supported text editor was active.
	 * doc is the matching document and is used for the line-by-line scan, so the two must come
	 * from the same read.
	 */
	private String EditorContent;
	private IDocument doc;
	/**
	 * Created on the first call to getPDPCopyProcInstance and reused afterwards.
	 */
	private static PDPCopyProc pdpCopyProceInstance = null;

	/**
	 * Kept as a field because the anonymous Runnable cannot assign to a local variable. syncExec
	 * waits for it, so it is set before checkAndPerformPdp returns.
	 */
	private boolean returnValue = false;

	private PDPCopyProc() {
	}

	public static PDPCopyProc getPDPCopyProcInstance() {
		if (pdpCopyProceInstance == null) {
			pdpCopyProceInstance = new PDPCopyProc();
		}
		return pdpCopyProceInstance;
	}

	/**
	 * Starting method to setup the PDP dialog box, perform error checks and prompt the PDP dialog.
	 */
	public boolean checkAndPerformPdp() {
		// Reset on each call so that a true left over from an earlier run is not returned.
		returnValue = false;
		OS2200CorePlugin.logger.debug("Performing PDP checks and operations");
		// The && short-circuits, so the editor is read only when this preference is enabled.
		if (PlatformUI.getPreferenceStore().getBoolean("Check for PDP Copy Proc after save")
				&& PDPCopyProc.getPDPCopyProcInstance().isProcedure(false)) {
			// syncExec runs the dialog code on the UI thread and blocks the caller until it
			// finishes.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (PDPCopyProc.getPDPCopyProcInstance().performPDPCopyProc()) {
						OS2200CorePlugin.logger.info("PDP Copy Proc performed");
						returnValue = true;
					}
				}
			});
		} else
			OS2200CorePlugin.logger.info("PDP Copy Proc not performed");
		return returnValue;
	}

	/**
	 * Opens the PDPCopyProcDialog to prompt the PDP from user; the dialog passes the given PDP command to TelnetCall
	 */
	public boolean performPDPCopyProc() {
		OS2200CorePlugin.logger.debug("Entered perfromPDPCopyProc method");

		new PDPCopyProcDialog(Display.getDefault().getActiveShell()).open();

		// Returns true whether the user confirms or cancels the dialog.
		return true;
	}

	/**
	 * To check whether the editor is a valid editor from which the PDP can be performed.
	 * 
	 */
	public boolean isValidEditor(boolean editorContentsigned) {
		OS2200CorePlugin.logger.debug("Entered isValid method");

		// Passing true means the caller has already loaded EditorContent and doc, and this call
		// reuses them.
		if (!editorContentsigned) {
			readCurrentEditorContent();
		}
		if (EditorContent != null) {
			return true;
		}

		OS2200CorePlugin.logger.debug("is not a valid editor");
		return false;
	}

	/**
	 * This method is to check whether the editor holds a copy procedure: the content must contain PROC and END,
	 * and the first non-comment, non-blank line must end with PROC.
	 */

	public boolean isProcedure(boolean editorContentsigned) {
		OS2200CorePlugin.logger.debug("Entered isProcedure method");
		if (!editorContentsigned) {
			readCurrentEditorContent();
		}
		if (EditorContent == null) {
			OS2200CorePlugin.logger.debug("Editorcontent is null");
			return false;
		}
		// Quick test on the whole upper-cased text, requiring both words with a leading space,
		// before the slower per-line scan.
		if ((EditorContent.contains(PROC)) && (EditorContent.contains(" END"))) {
			OS2200CorePlugin.logger.debug("editor needs to be validated further for COBOL procedure");

			// editor needs to be validated further
			int iNumberOfLines = doc.getNumberOfLines();
			int lineOffset = 0, lineLength;
			String lineString = null;
			// lineOffset is the running sum of line lengths, which include the line delimiters, so
			// it always holds the start offset of the next line.
			for (int iLineNum = 0; iLineNum < iNumberOfLines; iLineNum++) {
				try {
					lineLength = doc.getLineLength(iLineNum);
					lineString = doc.get(lineOffset, lineLength);
					lineOffset = lineOffset + lineLength;
					// Characters 7 to 72 of a fixed-format line. For example, "      * NOTE"
					// becomes "* NOTE" and is skipped as a comment. A blank line yields only
					// spaces and falls through to the length test below.
					String lineStringCommentedRemoved = (lineString + EIGHTY_SPACES).substring(6, 72);
					if (lineStringCommentedRemoved.startsWith(COMMENT_CHAR)) {
						continue;
					}
					lineString = lineString.trim();
					// The first line that is neither a comment nor blank decides the result; later
					// lines are never examined.
					if (lineString.length() > 0) {
						if (lineString.endsWith(PERIOD)) {
							// replace removes every period on the line, not only the last one. For
							// example, "MYPROC PROC." becomes "MYPROC PROC", which ends with "
							// PROC" and returns true.
							lineString = lineString.replace(PERIOD, EMPTY_STR);
						}
						// The document line is not upper-cased, so case is folded here. Because
						// PROC has a leading space, a line that is just "PROC" does not match.
						if (lineString.toUpperCase().endsWith(PROC)) {
							return true;
						} else {
							return false;
						}
					}
				} catch (BadLocationException exBadLocation) {
					// A line that cannot be read is logged and skipped, and the scan goes on.
					OS2200CorePlugin.logger.error(exBadLocation.getMessage(), exBadLocation);
				}
			}
			// Reached when every line is a comment or blank.
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Method to read the current editor contents and store them in variable EditorContent
	 */
	protected void readCurrentEditorContent() {
		OS2200CorePlugin.logger.debug("Entered readCurrrentEditorContent method");
		IEditorPart currentEditor;
		// Cleared first so that any failure below leaves null, which makes isValidEditor and
		// isProcedure return false.
		EditorContent = null;
		try {
			// Uses the first workbench window. A missing window, page or editor throws or gives
			// null, and both cases end with no content.
			currentEditor = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().getActiveEditor();
			if ((currentEditor != null) && (currentEditor instanceof ITextEditor)) {
				// Only these two editor site IDs are accepted; any other editor leaves
				// EditorContent null.
				if ((currentEditor.getSite().getId().equalsIgnoreCase("org.eclipse.ui.DefaultTextEditor"))
						|| (currentEditor.getSite().getId().equalsIgnoreCase("com.fenrenix.os2200.editor.UDTEditor"))) {

					ITextEditor textEditor = (ITextEditor) currentEditor;
					doc = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
					// Upper-cased so that the contains tests in isProcedure ignore case.
					EditorContent = doc.get().toUpperCase();
					OS2200CorePlugin.logger.debug("Editor contents are copied to EditorContent");
				}
			}
		}catch(Exception exception){
			OS2200CorePlugin.logger.error(exception.getLocalizedMessage(), exception);
		}

	}

	/**
	 * Building the path required for the PDP Copy Proc Command
	 * @param prefPath
	 * @return
	 */
	private String getInitialPdpPath(String prefPath) {
		String returnPath;
		OS2200CorePlugin.logger.debug("Entered getInitialPdpPath");

		returnPath = OS2200FileInterface.getPath(prefPath, 1);
		// Drops everything up to and including the first '#'. For example, "A#B.C" becomes "B.C".
		if (returnPath.contains(HASH)) {
			returnPath = returnPath.substring(returnPath.indexOf(HASH) + HASH.length());
		}

		return returnPath;
	}

	/** This is the PDPCopyProcDialog class which prompts the PDP dialog box for user to enter PDP Copy Proc Command.
	 *
	 */
	class PDPCopyProcDialog extends SelectionStatusDialog {

		/**
		 * Command field. It must be read before the dialog closes and disposes it.
		 */
		private Text PDPcopyProcText;

		protected PDPCopyProcDialog(Shell parent) {
			super(parent);
		}

		/**
		 * Creates the contents pane for the PDP Copy Proc dialog.
		 */
		protected Control createDialogArea(Composite parent) {
			OS2200CorePlugin.logger.debug("Entered creatDialogArea method of PDPCopyProcDialog class");
			// Fixed command prefix. The upper-cased file path, if one is found, is appended after
			// the space.
			String pdpTextString = "@PDP,UC ";
			String initialValues = getInitialValuesforPdp();

			if (initialValues != null) {
				initialValues = initialValues.toUpperCase();
				pdpTextString = pdpTextString + initialValues;
			}

			setHelpAvailable(true);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.fenrenix.tde.ui.PDP_Copy_Proc");
			parent.getShell().setText(Messages.getString("PDPCopyProcDialog.title"));

			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			parent.setLayout(layout);

			Label label = new Label(parent, SWT.NONE);
			label.setText(Messages.getString("PDPCopyProcDialog.label"));
			GridData labelData = new GridData();

			labelData = new GridData();
			labelData.verticalAlignment = SWT.TOP;
			label.setLayoutData(labelData);

			PDPcopyProcText = new Text(parent, SWT.BORDER);
			// Limits the command to 250 characters.
			PDPcopyProcText.setTextLimit(250);
			GridData textData = new GridData();
			textData.horizontalAlignment = GridData.FILL;
			textData.grabExcessHorizontalSpace = true;
			PDPcopyProcText.setLayoutData(textData);
			PDPcopyProcText.setText(pdpTextString);
			// Enables OK only while the field holds non-blank text.
			PDPcopyProcText.addListener(SWT.Modify, pdpTextBoxModifyListener);

			return parent;
		}

		@Override
		protected void computeResult() {
			return;

		}

		protected void okPressed() {
			OS2200CorePlugin.logger.debug("");
			// Read before super.okPressed, which closes the dialog and disposes the text widget.
			final String pdpCommand = PDPcopyProcText.getText().trim();
			super.okPressed();
			final TelnetCall telnetObject = new TelnetCall();
			// The command runs on the calling UI thread, and a busy cursor is shown until it
			// returns.
			BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
				public void run() {
					telnetObject.executeCommand(pdpCommand);					
				}
			});
		}

		/**
		 * Text field for the PDP command Modify Listener
		 */
		private Listener pdpTextBoxModifyListener = new Listener() {
			public void handleEvent(Event e) {
				String s = PDPcopyProcText.getText().trim();
				// Button 0 is the OK button. getText never returns null, so the test reduces to a
				// non-blank check.
				getButton(0).setEnabled(s != null && s.length() > 0);
			}
		};

		/**
		 * Building the intial values for PDP command with the filenames or
		 * project name.
		 * 
		 */
		private String getInitialValuesforPdp() {
			OS2200CorePlugin.logger.debug("Entered getIntialValuesforPdp method");
			// If no path can be built, the empty string leaves the field showing only the "@PDP,UC
			// " prefix.
			String returnValue = "";
			String editorText = "";
			String initialPdpFilePath = "";
			IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();

			if (activeEditor != null) {
				// First case: the plug-in's own file editor input type, when it reports itself as
				// such a file.
				if (activeEditor.getEditorInput() instanceof OS2200FileEditorInput && (((OS2200FileEditorInput) activeEditor.getEditorInput()).isOS2200File())) {
					// With share nShare, editorText stays empty, so the returned value is "".
					if (!((OS2200FileEditorInput) activeEditor.getEditorInput()).getFileShare().equals(OS2200ProjectUpdate.Share.nShare)) {
						editorText = ((OS2200FileEditorInput) activeEditor.getEditorInput()).getPath().toOSString();
					}
					if (!editorText.isEmpty()) {
						initialPdpFilePath = getInitialPdpPath(editorText);
					}
					returnValue = initialPdpFilePath;
				} else if (activeEditor.getEditorInput() instanceof IFileEditorInput) {
					try {
						IFile selectedFile = ((IFileEditorInput) activeEditor.getEditorInput()).getFile();
						String prefPath = OS2200ProjectUpdate.getProperties(selectedFile.getProject())
								.getProperty(ProjectProperties.WORKFILE_PREF_NODE);
						if (prefPath.contains(HASH)) {
							prefPath = prefPath.substring(prefPath.indexOf(HASH) + HASH.length());
						}
						String fullpath = selectedFile.getLocation().toOSString();
						// Keeps only the last path component, which is the file name.
						String filePath = fullpath.substring(fullpath.lastIndexOf(File.separator) + 1);
						if (filePath.contains(PERIOD)) {
							filePath = filePath.replace(PERIOD, SLASH);
						}
						returnValue = prefPath + filePath;
					} catch (Exception co) {
						OS2200CorePlugin.logger.error(co.getMessage(), co);
					}
				}
			}
			return returnValue;
		}
	}

}
