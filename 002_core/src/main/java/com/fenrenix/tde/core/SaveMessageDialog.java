/*
 * Asks the user which of a given list of open editors to save, then saves the checked ones. The
 * constructor takes the editors, and createContents lists each one as a checked table row whose
 * data is the editor itself; the OK handler later reads those rows back to find what to save. OK
 * starts disabled and is kept in step with the check marks by the table listener and by
 * allItemsSelect. Pressing OK sets the OK return code, closes the dialog and then calls doSave on
 * each chosen editor, while Cancel only sets CANCEL and closes.
 */
package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;

public class SaveMessageDialog extends Dialog
{
	/**
	 * Editors offered for saving. Each must have an IFileEditorInput, since createContents casts
	 * every input to that type and would throw a ClassCastException otherwise.
	 */
	List<IEditorPart> saveList = null;
	Table filesListTable;
	Button okButton;
	Button cancelButton;

	private final String SHELL_TEXT = Messages.getString("SaveMessageDialog_5");
	private final String OK_BUTTON = Messages.getString("SaveMessageDialog_4");
	private final String CANCEL_BUTTON = Messages.getString("SaveMessageDialog_3");

	public SaveMessageDialog(Shell parentShell, List<IEditorPart> saveList)
	{
		super(parentShell);
		this.saveList = saveList;
	}

	protected void configureShell (Shell shell)
	{
		super.configureShell(shell);
		shell.setSize(300, 400);
		shell.setText(SHELL_TEXT);
	}

	protected Control createContents (final Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		Label label = new Label(parent, SWT.WRAP);
		String labelStr = Messages.getString("SaveMessageDialog_0");
		label.setText(labelStr);

		filesListTable = new Table(parent, SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		filesListTable.setLayoutData(tableGridData);
		filesListTable.setHeaderVisible(true);

		for (int i = 0; i < saveList.size(); i++)
		{
			TableItem newItem = new TableItem(filesListTable, SWT.NONE);
			IEditorInput input = saveList.get(i).getEditorInput();
			IFile file = ((IFileEditorInput)input).getFile();
			newItem.setData(saveList.get(i));
			// Row text is the file name followed by the project and name in brackets, so a file
			// main.c in project P shows as main.c[P/main.c]. setData keeps the editor on the row
			// so the OK handler can recover it.
			newItem.setText(file.getName() + "[" + file.getProject().getName() + "/" + file.getName() + "]");
			newItem.setImage(saveList.get(i).getEditorInput().getImageDescriptor().createImage());
		}

		filesListTable.addSelectionListener(new SelectionListener()
		{
			// Fires when a row is selected or its check box is toggled. It rescans every row so
			// that OK is enabled exactly when at least one row is checked.
			public void widgetSelected(SelectionEvent e)
			{
				boolean bEnabled = false;
				TableItem[] items = filesListTable.getItems();
				TableItem item = null;
				for (int i = 0; i < items.length; i++)
				{
					item = items[i];
					if (item.getChecked())
						bEnabled = true;
				}

				okButton.setEnabled(bEnabled);
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Composite buttonPanel = new Composite(parent, SWT.NONE);
		buttonPanel.setLayout(new GridLayout(2, true));

		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonPanel.setLayoutData(gd);

		Button selectButton = new Button(buttonPanel, SWT.PUSH);
		selectButton.setText(Messages.getString("SaveMessageDialog_1"));
		selectButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		selectButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				allItemsSelect(true);
			}
		});

		Button deSelButton = new Button(buttonPanel, SWT.PUSH);
		deSelButton.setText(Messages.getString("SaveMessageDialog_2"));
		deSelButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		deSelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				allItemsSelect(false);
			}
		});

		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		okButton = new Button(panel, SWT.PUSH);
		okButton.setText(OK_BUTTON);
		okButton.setLayoutData(new GridData(80, 25));
		// Starts disabled because no row is checked when the dialog opens.
		okButton.setEnabled(false);
		okButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The return code is set before close so that open() reports OK to the caller.
				setReturnCode(OK);
				TableItem[] items = filesListTable.getItems();
				TableItem item = null;
				IEditorPart editorpart = null;
				List<IEditorPart> fileSaveList = new ArrayList<IEditorPart>();

				// Checked rows are gathered before close(), because closing disposes the shell and
				// with it the table and its items.
				for (int i = 0; i < items.length; i++)
				{
					item = items[i];
					if (item.getChecked())
					{
						editorpart = (IEditorPart)item.getData();
						fileSaveList.add(editorpart);
					}
				}

				close();
				if (fileSaveList != null)
				{
					// Saving runs only after the dialog has closed, so the editors are saved once
					// the dialog is no longer shown.
					saveFileBeforeBuild(fileSaveList);
				}
			}
		});

		cancelButton = new Button(panel, SWT.PUSH);
		cancelButton.setText(CANCEL_BUTTON);
		cancelButton.setLayoutData(new GridData(80, 25));
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				setReturnCode(CANCEL);
				close();
			}
		});

		// Attaches the workbench's standard list selection dialog help context to the dialog
		// contents.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "org.eclipse.ui.list_selection_dialog_context"); //$NON-NLS-1$

		return parent;
	}

	/**
	 * Checks or unchecks every row and sets OK to match, enabling it on select all and disabling
	 * it on deselect all.
	 */
	protected void allItemsSelect (boolean bCheck)
	{
		TableItem[] items = filesListTable.getItems();
		TableItem item = null;
		for (int i = 0; i < items.length; i++)
		{
			item = items[i];
			item.setChecked(bCheck);
		}

		okButton.setEnabled(bCheck);
	}

	/**
	 * Saves each editor in list order with a progress monitor that reports nothing. The try
	 * surrounds the whole loop, so an exception from one save skips the editors after it and is
	 * only logged with the localized error prefix.
	 */
	private void saveFileBeforeBuild (List<IEditorPart> fileSaveList)
	{
		try
		{
			for (IEditorPart editorpart : fileSaveList)
			{
				IProgressMonitor monitor = new NullProgressMonitor();
				editorpart.doSave(monitor);
			}
		}

		catch (Exception e)
		{
			String error = Messages.getString("SavebeforeBuildDialogError") + e.getMessage();
			OS2200CorePlugin.logger.error(error, e);
		}
	}

	public int getReturnCode ()
	{
		return super.getReturnCode();
	}
}
