/*
 * Runs a host command over a telnet session for the file in the active editor and shows what the
 * host returned in the PDP copy proc view. executeCommand finds the login account either from the
 * project's hostID property or from an OS2200FileEditorInput. It then logs in, sends the command
 * followed by @EOF and @FREEM, collects the output and logs out before opening the view through
 * displayPDPView. It returns true only when the output reached the view; a missing account, a
 * failed login or an unavailable view shows a dialog and returns false.
 */
package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.views.PDPCopyProcView;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.session.ISession;
import com.fenrenix.telnet.lib.session.Session;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * Runs a command on the host of the active editor's file over a telnet
 * session and shows the output in the PDP copy proc view.
 */
class TelnetCall 
{
	
	boolean executeCommand (String strCmd)
	{
		OS2200CorePlugin.logger.debug("Entered executeCommand method");
		IEditorPart curActiveEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();					
		IEditorInput sourceInput = null;
		LoginAccount account = null;
		
		// With no active editor, or one that is not a text editor, sourceInput stays null and the
		// method falls through to the no-login message.
		if (curActiveEditor instanceof AbstractTextEditor) 
		{
			
			sourceInput = ((AbstractTextEditor)curActiveEditor).getEditorInput();
			
		}
		
		if (sourceInput instanceof IFileEditorInput) 
		{
			IFile clientFile = ((IFileEditorInput)sourceInput).getFile();
			IProject prj = clientFile.getProject();
			try 
			{
				// A CoreException while reading the project properties is only logged, leaving
				// account null.
				String strHostId = OS2200ProjectUpdate.getProperties(prj).getProperty("hostID");
				account = LoginAccount.getLoginAccount(strHostId);
				
			} 
			
			catch (CoreException e) 
			{				     
				//Print these exception info to the log file, but do not show any dialog.
				OS2200CorePlugin.logger.warn(e.getMessage(), e);
			}
			
		} 
		
		else if(sourceInput instanceof OS2200FileEditorInput)
		{
			account = ((OS2200FileEditorInput)sourceInput).getHostAcc();
		}
		
		if (account != null) 
		{
			ISession activeSession= Session.New(account); 
			String errMsg = activeSession.Login();
			// Login returns an error text, and any non-empty text means the session is not used
			// further.
			if(errMsg.length() > 0 ){
				OS2200CorePlugin.logger.error(errMsg);
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
						Messages.getString("TelnetCall.title2"), Messages.getString("TelnetCall.nologin"));
				return false;
			}
			
			// Each command ends with a newline, and the command is followed by @EOF and @FREEM
			// before the output is read.
			activeSession.SendCommand_ProtocolSpecific(strCmd + "\n",false);
			activeSession.SendCommand_ProtocolSpecific("@EOF\n",false);
			activeSession.SendCommand_ProtocolSpecific("@FREEM\n",false);
			String strOutput = activeSession.getOutput();
			// Logout happens before the view is opened, so the session is closed even when the
			// view cannot be shown.
			activeSession.Logout();
			
			PDPCopyProcView pdpView=displayPDPView();
			if(pdpView==null)
			{
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.getString("TelnetCall.title3"), Messages.getString("TelnetCall.viewissue"));
				return false;
				
			}
			pdpView.setOutputText(strOutput);
		}
		else 
		{
			OS2200CorePlugin.logger.info("could not get login account");
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
					Messages.getString("TelnetCall.title2"), Messages.getString("TelnetCall.nologin"));
			return false;
		}
		return true;		
	}	
	
	private PDPCopyProcView displayPDPView() 
	{
		OS2200CorePlugin.logger.debug("Entered displayPDPView method");
		
		PDPCopyProcView pdpView = null;	
		try 
		{
			// Uses the active page of the first workbench window, not necessarily the active
			// window; a null page yields null.
			IWorkbenchPage pg =PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			if (pg == null )
			{
				OS2200CorePlugin.logger.debug("Page is null");
				return null;
			}			
			else
			{
				try
				{
					// showView opens or activates the view with this id. A PartInitException is
					// logged and null is returned.
					pdpView= (PDPCopyProcView) pg.showView("com.fenrenix.tde.core.views.PDPCopyProcView");	
				}
				catch(PartInitException e)
				{
					OS2200CorePlugin.logger.error(e.getLocalizedMessage(),e);  
				}
			}		
		}
		catch(Exception e)
		{
			OS2200CorePlugin.logger.error(e.getLocalizedMessage(),e);                                                                                                                              
		}
		return pdpView;		
	}
}
