/*
 * View action that opens the active TelnetView's log file in an external editor through
 * MemChecker. If the view reports no log file, it shows an information message instead.
 */
package com.fenrenix.telnet.client.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.MemChecker;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Interface to client log. Display the client log file in the external editor.
 */
public class TelnetConsoleOpenLog implements IViewActionDelegate {

    /**
     * TelnetConsoleOpenLog Constructor.
     */
    public TelnetConsoleOpenLog() {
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
        File fLog = getTelnetLogFile();
        if (fLog != null) {
            MemChecker.getInstance().openInExternalEditor(fLog);
        } else {
            MessageDialog.openInformation(new Shell(), Messages.getString("TelnetConsoleOpenLog.0"),
                                          Messages.getString("TelnetConsoleOpenLog.1"));
        }
    }

    private File getTelnetLogFile() {
        // Takes the active part of the first workbench window and casts it to TelnetView; any
        // other kind of active part throws ClassCastException.
        TelnetView telnetView = (TelnetView)PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPartService().getActivePart();
        return telnetView.getTelnetLogFile();
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
