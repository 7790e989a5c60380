/*
 * View action that copies the active TelnetView's log file to a place the user picks in a save
 * dialog. The dialog proposes the log's own file name. An existing target is refused if it is
 * read-only; otherwise it is overwritten only after the user confirms. The copy uses
 * FileChannel.transferFrom, errors are logged and shown in an error dialog, and the finally block
 * closes whichever channels were opened.
 */
package com.fenrenix.telnet.client.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Save the client file. Allow user to save to different file.
 */
public class TelnetConsoleSave implements IViewActionDelegate {

    // The shell.
    private Shell shell;

    // Keep track of the saved file name. It could be different than the original.
    private String savedFileName;

    /**
     * TelnetConsoleSave Constructor.
     */
    public TelnetConsoleSave() {
    }

    /**
     * @see IViewActionDelegate#init(IViewPart)
     */
    public void init(IViewPart view) {
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        OS2200CorePlugin.logger.debug("");

        File fromFile = getTelnetLogFile();
        // With no log file there is nothing to save, so the action ends without a message.
        if (fromFile == null) {
            return;
        }

        shell = Display.getDefault().getActiveShell();
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        String[] filterExt = { ".txt", "*.*" };
        String filter;
        filter = fromFile.getName();
        // Proposes the log's own name, so pressing OK straight away saves under that name in the
        // chosen folder.
        dialog.setFileName(filter);
        dialog.setFilterExtensions(filterExt);

        // open returns null on cancel, and then nothing below runs.
        String selected = dialog.open();
        if (selected != null) {
            savedFileName = selected;

            /*
             * First test to see if the file is there before creating or modifying it.
             */
            File toFile = new File(savedFileName);
            if (toFile.exists()) {
                // For a read-only target the message is shown to the user and nothing is written.
                if (!toFile.canWrite()) {
                    try {
                        // The exception is thrown and caught on the spot only to print a stack
                        // trace and show its message; the method then returns without writing
                        // anything.
                        throw new IOException("File: " + toFile + " cannot be modified.");
                    } catch (IOException e) {
                        e.printStackTrace();
                        MessageDialog.openError(shell, Messages.getString("TelnetConsoleSave_0"), e.getMessage());
                        return;
                    }
                } else {
                    // Overwriting an existing writable file needs a Yes; answering No ends the
                    // action.
                    boolean okToContinue = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                                                                      Messages.getString("TelnetConsoleSave_0"),
                                                                   Messages.getString("TelnetConsoleSave_1") + toFile);
                    if (!okToContinue) {
                        return;
                    }
                }
            }

            /**
             * Create/modify the file with the log file data for this session. Errors are logged and shown.
             */
            FileChannel srcChannel = null;
            FileChannel destChannel = null;

            try {
                srcChannel = new FileInputStream(fromFile).getChannel();
                // FileOutputStream truncates an existing target, so the copy replaces its old
                // contents instead of appending to them.
                destChannel = new FileOutputStream(toFile).getChannel();
                // Writes from position 0 of the target, for the full size of the source measured
                // at this moment.
                destChannel.transferFrom(srcChannel, 0, srcChannel.size());

            } catch (FileNotFoundException e) {
                OS2200CorePlugin.logger.error(e.getMessage(), e);
                MessageDialog.openError(shell, Messages.getString("TelnetConsoleSave_0"), e.getMessage());
            } catch (IOException e) {
                // Could not write the file, log the error.
                OS2200CorePlugin.logger.error(e.getMessage(), e);
                MessageDialog.openError(shell, Messages.getString("TelnetConsoleSave_0"), e.getMessage());
            } finally {
                // Each channel is closed only if it was opened and is still open. A failed close
                // is only logged, so it cannot throw out of the finally block.
                if (srcChannel != null && srcChannel.isOpen()) {
                    try {
                        srcChannel.close();
                    } catch (IOException e) {
                        OS2200CorePlugin.logger.error(e.getMessage(), e);
                    }
                }
                if (destChannel != null && destChannel.isOpen()) {
                    try {
                        destChannel.close();
                    } catch (IOException e) {
                        OS2200CorePlugin.logger.warn(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

    private File getTelnetLogFile() {
        // Casts the first workbench window's active part to TelnetView; a different active part
        // throws ClassCastException.
        TelnetView telnetView = (TelnetView)PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPartService().getActivePart();
        return telnetView.getTelnetLogFile();
    }

}
