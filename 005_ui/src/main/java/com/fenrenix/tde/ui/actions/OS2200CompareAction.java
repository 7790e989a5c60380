/*
 * Resolves the File Explorer selection to local files and OS 2200 names, builds two read-only
 * compare sides from them and opens a compare editor on their differences. With one selected
 * element the second side comes from a file dialog; more than two entries, or any folder among
 * them, ends the action with an information message.
 */
package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.ui.utils.OS2200CompareUtils.Side;
import com.fenrenix.tde.ui.views.OFCSView;

import java.io.File;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Compares two elements selected in the OS 2200 File Explorer, or one with a local file the user
 * chooses, in a compare editor.
 */
public class OS2200CompareAction extends OFCSAction {
	@Override
	public void run() {
		String[] selected = selectedPaths();
		if (selected == null)
			return;
		Shell shell = Display.getCurrent().getActiveShell();
		String[] local = toLocal(selected);
		if (selected.length > 2 || OFCSView.doesSelectionContainsDir(local)) {
			MessageDialog.openInformation(shell, getText(), Messages.getString("OS2200CompareAction.1")); //$NON-NLS-1$
			return;
		}
		// The share state is needed to turn a share path into its OS 2200 name, which labels the
		// side.
		int shareState = getView().getShareState();
		Side left = new Side(new File(local[0]), OS2200FileInterface.getPath(selected[0], shareState));
		Side right;
		if (selected.length == 2) {
			right = new Side(new File(local[1]), OS2200FileInterface.getPath(selected[1], shareState));
		} else {
			// Cancelling the file dialog yields null and abandons the compare; a chosen local file
			// is labelled with its own path.
			String file = new FileDialog(shell, SWT.OPEN).open();
			if (file == null)
				return;
			right = new Side(new File(file), file);
		}
		CompareConfiguration config = new CompareConfiguration();
		config.setLeftLabel(left.getName());
		config.setRightLabel(right.getName());
		config.setLeftEditable(false);
		config.setRightEditable(false);
		CompareEditorInput input = new CompareEditorInput(config) {
			protected Object prepareInput(IProgressMonitor monitor) {
				// A two-way comparison: no ancestor is passed, so the result shows only the
				// differences between left and right.
				return new Differencer().findDifferences(false, monitor, null, null, left, right);
			}
		};
		input.setTitle(Messages.getString("OS2200CompareAction.0", left.getName(), right.getName())); //$NON-NLS-1$
		CompareUI.openCompareEditor(input);
	}
}
