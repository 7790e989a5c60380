/*
 * Shows the conflicting files in a check table, all checked, and stays open while Compare shows
 * one of them against its host copy. Any other button first sorts the files by their check marks
 * into the selected and unselected lists, then closes with that button's id; callers read the
 * lists after the dialog returns. Cancel is the default button.
 */
package com.fenrenix.tde.ui.dialogs;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.ui.utils.OS2200CompareUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists several files whose host copies changed since they were fetched; button 0 writes the
 * checked ones to the host; Compare shows the two copies of the selected file.
 */
public class CacheConflictDialog extends MessageDialog {
	private static final int COMPARE = 1;
	/**
	 * Files in the iteration order of the conflict set; table rows are built in this same order,
	 * so row i stands for files.get(i).
	 */
	private final List<IFile> files = new ArrayList<IFile>();
	private final List<IFile> selected = new ArrayList<IFile>();
	private final List<IFile> unselected = new ArrayList<IFile>();
	private Table table;

	public CacheConflictDialog(Shell shell, HashSet<SyncInfoObject> conflicts, Object unused1, Object unused2,
			Object unused3, String primaryButtonLabel) {
		super(shell, Messages.getString("SaveConflictDialog.0"), null, Messages.getString("CacheConflictDialog.0"), //$NON-NLS-1$ //$NON-NLS-2$
				QUESTION, new String[] { primaryButtonLabel, Messages.getString("SaveConflictDialog.3"), //$NON-NLS-1$
						IDialogConstants.CANCEL_LABEL }, 2);
		for (SyncInfoObject conflict : conflicts)
			files.add(conflict.getIfile());
	}

	protected Control createCustomArea(Composite parent) {
		table = new Table(parent, SWT.CHECK | SWT.BORDER);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (IFile file : files) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(file.getFullPath().toString());
			item.setChecked(true);
		}
		table.select(0);
		return table;
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == COMPARE) {
			// With no row selected the index is -1, so Math.max falls back to the first file;
			// returning without calling super keeps the dialog open.
			OS2200CompareUtils.compareWithHost(files.get(Math.max(0, table.getSelectionIndex())));
			return;
		}
		for (int i = 0; i < files.size(); i++)
			(table.getItem(i).getChecked() ? selected : unselected).add(files.get(i));
		super.buttonPressed(buttonId);
	}

	public List<IFile> getSelectedoutOfSyncEltList() {
		return selected;
	}

	public List<IFile> getUnselectedoutOfSyncEltList() {
		return unselected;
	}
}
