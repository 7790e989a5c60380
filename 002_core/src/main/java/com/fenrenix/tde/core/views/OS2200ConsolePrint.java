package com.fenrenix.tde.core.views;

import com.fenrenix.os2200.i18nSupport.Messages;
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

public class OS2200ConsolePrint implements IViewActionDelegate
{
	OS2200ConsoleView osView;

	/**
	 * The default print queue offered in the dialog.
	 */
	private static final String defaultQ = "pr";//nls ok - do not translate
	/**
	 * %fName and %qName are replaced by plain substitution with no quoting.
	 */
	private static final String useECL = "@use pf.,%fName  \n";//nls ok - do not translate
	private static final String symECL = "@sym,u  pf.,,%qName\n";//nls ok - do not translate
	/**
	 * Compared against the upper-cased session output.
	 */
	private static final String symBad = "DEVICE NAME SPECIFIED IS NOT CONFIGURED";//nls ok - do not translate

	/**
	 * init
	 * @see IViewActionDelegate#init
	 */
	public void init(IViewPart view)
	{
		osView = (OS2200ConsoleView) view;
	}

	/**
	 * run
	 * @see IViewActionDelegate#run
	 */
	public void run(IAction action)
	{
		// Must be called on the UI thread; Display.getCurrent is null on other threads.
		Shell sh = Display.getCurrent().getActiveShell();

		ModalTextDialog td = new ModalTextDialog(sh, Messages.getString("OS2200ConsolePrint.1"),//nls ok - do not translate
									Messages.getString("OS2200ConsolePrint.2"), defaultQ, ModalTextDialog.PrintQueue);//nls ok - do not translate
		int rc = td.open();

		// 0 is the OK button index.
		if(rc == 0)
		{
			String qName = td.getText1();
			LoginAccount myLogin = osView.getLogin();
			String fName = osView.getFileName();
			ISession session = Session.New(myLogin);

			String logres = session.Login();
			// An empty login result means success; any other text is shown as the error.
			if(logres.length() == 0)
			{
				String temp = useECL.replace("%fName", fName);//nls ok - do not translate
				String sym1 = symECL.replace("%qName", qName);//nls ok - do not translate
				session.SendCommand(temp);
				logres = session.getOutput();
				// Only the output of the sym command is checked for the device error.
				session.SendCommand(sym1);
				logres = session.getOutput();
				if(logres.toUpperCase().indexOf(symBad) >= 0)
				{
					MessageDialog.openError(sh, Messages.getString("OS2200ConsolePrint.3"), logres);//nls ok - do not translate
				}
				else
				{
					MessageDialog.openInformation(sh, Messages.getString("OS2200ConsolePrint.4"), Messages.getString("OS2200ConsolePrint.5", fName, qName));//nls ok - do not translate
				}
				// The session is ended with @fin and a logout in both the success and device-error
				// cases.
				session.SendCommand("@fin \n");//nls ok - do not translate
				logres = session.getOutput();
				session.Logout();
			}
			else
			{
				MessageDialog.openError(sh, Messages.getString("OS2200ConsoleSave.7"), logres);  //$NON-NLS-2$//nls ok - do not translate

			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{

	}
}
