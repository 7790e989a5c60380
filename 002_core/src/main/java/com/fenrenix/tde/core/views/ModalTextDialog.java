/*
 * Shows an OK/Cancel message dialog with one text field whose input is forced to upper case and
 * checked after every change. checkType picks the check: QualFile enables OK only for a legal OS
 * 2200 file name, LegalElement checks a name with an optional "/" suffix and shows a derived link
 * name below the field, and PrintQueue has no check. After the dialog closes, getText1 holds the
 * last text and getLink the last computed link.
 */
package com.fenrenix.tde.core.views;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200FileInterface;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.services.IDisposable;

@SuppressWarnings("deprecation")
public class ModalTextDialog  extends MessageDialog  implements IDisposable
{
	@SuppressWarnings("unused")
	private Shell shell;
	/**
	 * Latest field content; starts as the initial value so getText1 works even when nothing is
	 * typed.
	 */
	private String Text1 ="";

	private Text txt1;

	private Button ok;
	private Button cancel;

	private String propText1;

	private Label lb1;
	private Label lnkLabel;
	private int	checkType;
	private String link;
	/**
	 * Extension taken from the link after its last dot, e.g. "SRC.COB" gives "COB"; with no dot,
	 * or a dot only at index 0, it is "ELT".
	 */
	private String orgType;

	//nls ok - do not translate names
	public static final int QualFile = 1;
	public static final int PrintQueue = 2;
	public static final int LegalElement = 3;

	public ModalTextDialog(Shell parent, String dlgTitle, String dlgMsg, String prop1, int chkType)
	{
			super(
			parent,
			dlgTitle,
			null,
			dlgMsg,
			MessageDialog.NONE,
			new String[]{IDialogConstants.OK_LABEL,
			IDialogConstants.CANCEL_LABEL},
			0
			);
			propText1 = prop1;
			Text1 = prop1;
			checkType = chkType;
	}


	/**
	 * The form needed for LegalElement, since the link label and orgType come from lnk; lnk must
	 * not be null because lastIndexOf is called on it.
	 */
	public ModalTextDialog(Shell parent, String dlgTitle, String dlgMsg, String prop1, String lnk, int chkType)
	{
			super(
			parent,
			dlgTitle,
			null,
			dlgMsg,
			MessageDialog.NONE,
			new String[]{IDialogConstants.OK_LABEL,
			IDialogConstants.CANCEL_LABEL},
			0
			);
			propText1 = prop1;
			Text1 = prop1;
			link = lnk;
			int i = link.lastIndexOf(".");
			if(i > 0)
			{
				 orgType = link.substring(i+1);
			}
			else
			{
				orgType = "ELT";//nls ok - do not translate
			}
			checkType = chkType;
	}

	public Control createDialogArea(Composite parent)
	{
		Control rVal = super.createDialogArea(parent);
		Composite c1 = (Composite)rVal;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Both hints use horizontal dialog units; the same GridData is shared by the error label,
		// the text field and the link label.
		gridData.widthHint  = convertHorizontalDLUsToPixels(300);
		gridData.heightHint = convertHorizontalDLUsToPixels(20);
		lb1 = new Label(c1, SWT.NONE);
		lb1.setForeground(new Color(null, 255, 0, 0));
		lb1.setLayoutData(gridData);

		txt1 = new Text(c1, SWT.BORDER);
		txt1.setText(propText1);
		txt1.setLayoutData(gridData);
		txt1.addModifyListener(txt1Change);
		// The link label exists only for LegalElement, and only that check type writes to it.
		if(checkType == LegalElement)
		{
			lnkLabel = new Label(c1, SWT.NONE);
			lnkLabel.setLayoutData(gridData);
			lnkLabel.setText(link);
		}
		// Upper-cases typed or pasted text before it is inserted, so the modify listener and
		// getText1 see upper case only.
		txt1.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e)
			{
				e.text = e.text.toUpperCase();
			}
		});

		return rVal;
	}

	/**
	 * Runs after every edit, storing the text and running the check chosen by checkType;
	 * PrintQueue falls to default and stores the text only.
	 */
	ModifyListener txt1Change = new ModifyListener()
	{

		public void modifyText(ModifyEvent arg0)
		{
			Text1 = txt1.getText();
			switch(checkType)
			{
				case QualFile:
					checkQualFile(Text1);
					break;
				case LegalElement:
					checkEltName(Text1);
					break;
				default:
					break;
			}

		}
	};



	public String getText1()
	{
		return Text1;
	}

	public String getLink()
	{
		return link;
	}

	private void checkQualFile(String qfn)
	{
		// Button 0 is OK, the first label given to the superclass constructor.
		Button ok = getButton(0);
		// A name passes either as typed or with a trailing dot added.
		if(OS2200FileInterface.legalOS2200FileName(qfn) || OS2200FileInterface.legalOS2200FileName(qfn + "."))
		{
			lb1.setText("  ");
			ok.setEnabled(true);
		}
		else
		{
			ok.setEnabled(false);
			lb1.setText(Messages.getString("ModalTextDialog.2"));
			ok.setEnabled(false);
		}
	}

	private void checkEltName(String eltName)
	{
		Button ok = getButton(0);
		String link = "";
		String newName = eltName;
		// Splits at the first slash only if it is not at index 0: "A/B" gives name "A" and suffix
		// "B", while "/B" stays whole with an empty suffix.
		int i = newName.indexOf("/");//nls ok - do not translate
		if(i > 0)
		{
			newName = eltName.substring(0, i);
			link = eltName.substring(i+1);
		}

		// A trailing slash leaves the suffix empty, so it is rejected before the name checks run.
		if(eltName.endsWith("/"))//nls ok - do not translate
		{
			lb1.setText(Messages.getString("ModalTextDialog_0"));
			ok.setEnabled(false);
		}
		else if(OS2200FileInterface.legalOS2200EltName(newName) && (link.equals("") || OS2200FileInterface.legalOS2200EltName(link))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Text that passes the name checks but is blank still disables OK and clears the link
			// label.
			if(eltName.trim().length() <= 0)
			{
				lb1.setText(Messages.getString("ModalTextDialog_3"));
				lnkLabel.setText("");
				ok.setEnabled(false);
			}
			else
			{
				lb1.setText("");
				makeLink(newName, link);
				ok.setEnabled(true);
			}
		}
		else
		{
			lb1.setText(Messages.getString("ModalTextDialog_0"));
			ok.setEnabled(false);
		}
	}

	/**
	 * Uses name.suffix when the type found for it matches the suffix, ignoring case; otherwise it
	 * joins with a dash and keeps orgType, e.g. "PROG" and "COB" with orgType ELT give
	 * "PROG-COB.ELT", and an empty suffix gives "PROG.ELT".
	 */
	void makeLink(String fName, String ext)
	{
		String nam = fName + "." + ext;//nls ok - do not translate
		if(OS2200FileInterface.checkForTypeMatch(nam).equalsIgnoreCase(ext))
		{
			link = nam;
			lnkLabel.setText(link);
		}
		else
		{
			link = fName + "." + orgType;//nls ok - do not translate
			if(!ext.equals(""))
			{
				link = fName + "-" + ext + "." + orgType;//nls ok - do not translate
			}
			lnkLabel.setText(link);
		}
	}

	public  void dispose()
	{
		if(ok != null) ok.dispose();
		if(cancel != null) cancel.dispose();
		if(txt1 != null) txt1.dispose();
		if(shell != null) shell.dispose();
	}
}
