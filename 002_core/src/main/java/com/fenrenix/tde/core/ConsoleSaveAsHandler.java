package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.views.OS2200ConsoleView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Description: Displays a pop dialog for user to select the folder location and then copy the Console content to a file.
 * </p>
 * 
 *
 */
public class ConsoleSaveAsHandler extends AbstractHandler implements IHandler {

	/** The shell from UI. */
	private Shell shell;

	/**
	 * the command has been executed, so extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Displays a message if console has no output to save.
		OS2200CorePlugin.logger.debug("Inside execute");

		// Casts the active part to the console view before anything else runs; another active part
		// makes this throw ClassCastException.
		if (getOS2200ConsoleViewText().length() == 0) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					Messages.getString("ConsoleSaveAsHandler.0"), Messages.getString("ConsoleSaveAsHandler.1"));
			return null;
		}
		// Looks the view up again by title and secondary id, so it may be a different object from
		// the one checked above.
		final String consoleText = getViewObject().getOutputText();
		Display display = Display.getDefault();
		// Upon selecting the "Save" option in the right-click menu, displays a browse dialog.
		display.syncExec(new Runnable() {
			public void run() {

				// The Display local is effectively final, which lets the anonymous Runnable use
				// it.
				shell = display.getActiveShell();
				FileDialog fd = new FileDialog(shell, SWT.SAVE);
				// The ".txt" filter has no leading "*", so it matches only a file named exactly
				// ".txt".
				String fileExtensions[] = new String[] { ".txt", "*.*" };
				fd.setFileName("console-output.txt");
				fd.setFilterExtensions(fileExtensions);
				if (fd.open() != null) {
					File f = new File(fd.getFilterPath(), fd.getFileName());
					//If the file is existing than asks user to overwrite or select a new filename. 
					if (f.exists()) {
						//If the file doesn't have write permission.
						if (!f.canWrite()) {
							// For a read-only file the exception is thrown and caught at once;
							// its message is shown to the user and nothing is written.
							try {
								throw new IOException(Messages.getString("ConsoleSaveAsHandler.2") + f
										+ Messages.getString("ConsoleSaveAsHandler.3"));
							} catch (IOException e) {
								e.printStackTrace();
								MessageDialog.openError(shell, Messages.getString("ConsoleSaveAsHandler.6"), e.getMessage());
								return;
							}
						} else if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
								Messages.getString("ConsoleSaveAsHandler.4"), //$NON-NLS-1$
								Messages.getString("ConsoleSaveAsHandler.5") + f //$NON-NLS-1$
						)) {
							// Declining to overwrite ends the dialog without writing and without
							// asking for a new name.
							return;
						}
					}
					Writer writer = null;
					try {
						// FileWriter uses the platform default encoding and truncates an existing
						// file.
						writer = new BufferedWriter(new FileWriter(f));
						writer.write(consoleText);
					} catch (IOException ex) {
						ex.printStackTrace();
						MessageDialog.openError(shell, Messages.getString("ConsoleSaveAsHandler.6"), ex.getMessage());
					} finally {
						// Writer is null when FileWriter failed to open, so close is only tried
						// when it opened.
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		return null;
	}

	/**
	 * Get the OS2200ConsoleView reference.
	 * 
	 * @return obj OS2200ConsoleView object.
	 */
	private OS2200ConsoleView getViewObject() {

		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		String viewTitle = page.getActivePart().getTitle();
		// Assumes the title contains "-OS 2200 Console"; if not, indexOf gives -1 and substring
		// throws, so the null check below never sees a null name.
		String projectName = viewTitle.substring(0, viewTitle.indexOf("-OS 2200 Console")); // $NON-NLS-1$

		if (projectName != null) {
			// Find the view which is linked to the secondary Id.
			IViewReference viewRef = page.findViewReference("com.fenrenix.tde.core.views.OS2200ConsoleView", projectName); // $NON-NLS-1$
			if (viewRef != null) {
				// True restores the view if it has not been created yet.
				OS2200ConsoleView obj = (OS2200ConsoleView) viewRef.getView(true);
				return obj;
			}
		}
		OS2200CorePlugin.logger.debug("The console is either empty or not associated with any project");
		return null;
	}


	/**
	 * Copy the source file to destination file.
	 * 
	 * @param sourceFile
	 *            the source file
	 * @param destinationFile
	 *            the destination file
	 */
	protected void performSave(String sourceFile, String destinationFile) {
		try {
			if (null != destinationFile){
				FileCopy.copy(sourceFile, destinationFile);
			}
		} catch (IOException e) {
			// The plug-in id given to Status is a fixed literal, not looked up.
			Status status = new Status(IStatus.ERROR, "My Plug-in ID", 0, e.getMessage(), null); //$NON-NLS-1$
			ErrorDialog.openError(shell, Messages.getString("ConsoleSaveAsHandler.6"), Messages.getString("ConsoleSaveAsHandler.7"), status); //$NON-NLS-1$ 
		}
	}

	/**
	 * Retrieve the text of the active OS 2200 console view.
	 * 
	 * @return consoleText
	 */
	private String getOS2200ConsoleViewText() {
		OS2200ConsoleView obj = null;
		// Only the first workbench window is consulted, even when several are open.
		IWorkbenchPart activePart = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPartService().getActivePart();
		obj = (OS2200ConsoleView) activePart;
		String contents = obj.getOutputText();
		return contents != null ? contents : "";
	}
}
