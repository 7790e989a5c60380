package com.fenrenix.tde.core.views;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Action delegate for a console view that copies the host file behind the view into a save file
 * chosen by the user, over its own login session.
 */
public class OS2200ConsoleSave implements IViewActionDelegate {

    /**
     * The view
     */
    private OS2200ConsoleView        osView;
    /**
     * Template for the catalog command; %sName is replaced with the save name, which always ends
     * in a period by the time it is used.
     */
    private static final String      cat     = "@cat %sName,f///262143  \n";  //$NON-NLS-1$
    /**
     * Template for the copy command; %fName is the view's file and %sName the save file.
     */
    private static final String      cpy     = "@copy  %fName,%sName \n";     //$NON-NLS-1$
    /**
     * The copy counts as a success only if the uppercased response holds this text or tBlock.
     */
    private static final String      oBlock  = "BLOCK  COPIED.";              //$NON-NLS-1$
    private static final String      tBlock  = "BLOCKS COPIED";               //$NON-NLS-1$

    /**
     * Constructor.
     */
    public OS2200ConsoleSave() {
        super();
    }

    @Override
    public void init(IViewPart view) {
        this.osView = (OS2200ConsoleView) view;
    }

    @Override
    public void run(IAction action) {
        Shell shell = Display.getCurrent().getActiveShell();
        // The default offered is built from the view prefix, so this relies on the prefix holding
        // a slash.
        String defName = makeSaveFile();
        ModalTextDialog dlg = new ModalTextDialog(shell,
                Messages.getString("OS2200ConsoleSave.2"), //$NON-NLS-1$
                Messages.getString("OS2200ConsoleSave.3"), //$NON-NLS-1$
                defName, ModalTextDialog.QualFile);

        if (dlg.open() == 0) {
            String name = dlg.getText1();
            // A period is appended when missing, so "ABC" and "ABC." both become "ABC.".
            if (name.endsWith(".") == false)                                   //$NON-NLS-1$
                name = name + ".";                                             //$NON-NLS-1$

            LoginAccount la = this.osView.getLogin();
            String fName = osView.getFileName();

            // This session is separate from the one that made the view, and it is logged out on
            // every path once the login has succeeded.
            ISession tc = Session.New(la);
            String rmsg = tc.Login();
            // An empty message from Login means success; any other text is shown as the error.
            if (rmsg.length() == 0) {
                // catalog the save file first
                String temp = cat.replace("%sName", name); //$NON-NLS-1$
                String cmd = cpy.replace("%fName", fName); //$NON-NLS-1$
                cmd = cmd.replace("%sName", name);         //$NON-NLS-1$

                // The catalog command is sent first so that a file the user cannot reach is caught
                // before the copy.
                tc.SendCommand(temp);

                String response = tc.getOutput();
                // if user does not have access to the save file name it will fail
                if (response.contains("E:")) {                                 //$NON-NLS-1$
                    // there are 2 possibilities:
                    // a.  the file is already cataloged and can be updated
                    // b.  the user lacks access

                    // so check for case a) and if not then flag error
                    if (response.toLowerCase().contains("file is already catalogued") == false) { //$NON-NLS-1$
                        MessageDialog.openError(Display.getDefault().getActiveShell(),
                                                Messages.getString("OS2200ConsoleSave_4") + name, response); //$NON-NLS-1$
                        // Returning here or below ends the run with @fin and logs out first.
                        tc.SendCommand("@fin \n");                             //$NON-NLS-1$
                        OS2200CorePlugin.logger.debug(tc.getOutput());
                        tc.Logout();
                        return;
                    } else {
                        // ask user if they want to overwrite the file
                        if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                                Messages.getString("OS2200ConsoleSave.fileAlreadyExist"), //$NON-NLS-1$
                                Messages.getString("OS2200ConsoleSave_0") + name) == false) { //$NON-NLS-1$
                            tc.SendCommand("@fin \n");                         //$NON-NLS-1$
                            OS2200CorePlugin.logger.debug(tc.getOutput());
                            tc.Logout();
                            return;
                        }
                    }
                }

                //
                // need to handle the case of a relative cycle (+1) in the save name
                //

                // change above cmd if we need to fix relative file count
                int lpi = name.indexOf("(");                                  //$NON-NLS-1$
                if (lpi >= 0) {
                    // make sure rpi comes after lpi
                    int rpi = name.indexOf(")");                               //$NON-NLS-1$
                    if (rpi > lpi) {
                        // only a (+1) cycle is handled
                        String fileCnt = name.substring(lpi + 1, rpi).trim();
                        if (fileCnt.equals("+1") == true) {                    //$NON-NLS-1$
                            // Same file check: "A(+1)." matches fName "A.", and then the copy
                            // becomes A(-1). into A(0).
                            if ((name.substring(0, lpi) + ".").equalsIgnoreCase(fName)) { //$NON-NLS-1$
                                // saving into the file being shown: target cycle 0, source cycle -1
                                name = name.substring(0, lpi) + "(0).";        //$NON-NLS-1$
                                // Everything after the first period in fName is dropped, so a
                                // qualifier*file form keeps only the part before its period.
                                fName = fName.substring(0, fName.indexOf(".")) + "(-1)."; //$NON-NLS-1$ //$NON-NLS-2$
                            } else {
                                // drop the cycle syntax for a different file
                                name = name.substring(0, lpi) + ".";           //$NON-NLS-1$
                            }

                            // cmd is rebuilt from the template, since the earlier cmd still holds
                            // the old names.
                            cmd = cpy.replace("%fName", fName);                //$NON-NLS-1$
                            cmd = cmd.replace("%sName", name);                 //$NON-NLS-1$
                        } // else not supported
                    }
                }

                tc.SendCommand(cmd);

                response = tc.getOutput();
                String tmp = response.toUpperCase();
                int i1 = tmp.indexOf(oBlock);
                int i2 = tmp.indexOf(tBlock);
                // Either marker is enough, which covers both the one block and many blocks forms
                // of the message.
                if (i1 >= 0 || i2 >= 0)
                    MessageDialog.openInformation(shell, Messages.getString("OS2200ConsoleSave.9"),  //$NON-NLS-1$
                                    Messages.getString("OS2200ConsoleSave.1", fName, name)); //$NON-NLS-1$
                else
                    MessageDialog.openError(shell, Messages.getString("OS2200ConsoleSave.8"), response); //$NON-NLS-1$

                // The run is ended with @fin before logout whether the copy succeeded or not.
                tc.SendCommand("@fin \n");                                     //$NON-NLS-1$
                response = tc.getOutput();
                OS2200CorePlugin.logger.debug(response);
                tc.Logout();
            } else {
                MessageDialog.openError(shell, Messages.getString("OS2200ConsoleSave.7"), rmsg); //$NON-NLS-1$
            }

        }

    }

    /**
     * Builds "first*second." from the two slash separated parts of the prefix; a prefix with no
     * slash makes parts[1] throw.
     */
    String makeSaveFile() {
        String[] parts = osView.getPrefix().split("/");                        //$NON-NLS-1$
        String tmpName = parts[0];
        // Parts longer than 12 are cut to 11 characters, so a 13 character part becomes 11 while a
        // 12 character part stays 12.
        if (tmpName.length() > 12)
            tmpName = tmpName.substring(0, 11);
        String tmpName2 = parts[1];
        if (tmpName2.length() > 12)
            tmpName2 = tmpName2.substring(0, 11);
        return tmpName + "*" + tmpName2 + ".";                                //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
