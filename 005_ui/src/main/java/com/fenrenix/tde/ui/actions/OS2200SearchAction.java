/*
 * Collects search hits under the selected share paths inside a cancelable progress dialog, then
 * offers them in a multi-select list whose picks the view opens. The search text and each file's
 * content are both upper-cased, so matching ignores case. Folders are walked recursively, and the
 * view supplies the character set for decoding files and the share state for naming hits.
 */
package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.ui.views.OFCSView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Searches the elements and data files of the entries selected in the OS 2200 File Explorer
 * (qualifiers, files, elements) for a text, ignoring case, and opens the ones found that the user
 * picks.
 */
public class OS2200SearchAction extends OFCSAction {
	public OS2200SearchAction() {
		super(Messages.getString("OS2200SearchAction.0")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		final String[] paths = selectedPaths();
		final OFCSView view = getView();
		Shell shell = Display.getCurrent().getActiveShell();
		InputDialog input = new InputDialog(shell, getText(), Messages.getString("OS2200SearchAction.1"), "", null); //$NON-NLS-1$ //$NON-NLS-2$
		// The short-circuit order keeps the input dialog from opening when nothing is selected; an
		// empty text also ends the action.
		if (paths == null || input.open() != Window.OK || input.getValue().isEmpty())
			return;
		final String text = input.getValue().toUpperCase();
		final List<String> found = new ArrayList<String>();
		try {
			// Forked and cancelable: the search runs off the UI thread, and each search call
			// returns at once once the monitor is cancelled.
			new ProgressMonitorDialog(shell).run(true, true, monitor -> {
				for (String path : paths)
					search(path, text, view, found, monitor);
			});
		} catch (Exception e) {
			// A failure or interruption is only logged; whatever was found before it is still
			// shown.
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
		if (found.isEmpty()) {
			MessageDialog.openInformation(shell, getText(), Messages.getString("OS2200SearchAction.2", input.getValue())); //$NON-NLS-1$
			return;
		}
		ElementListSelectionDialog results = new ElementListSelectionDialog(shell, new LabelProvider());
		results.setTitle(getText());
		results.setMessage(Messages.getString("OS2200SearchAction.3", input.getValue())); //$NON-NLS-1$
		results.setMultipleSelection(true);
		results.setElements(found.toArray());
		if (results.open() == Window.OK)
			for (Object name : results.getResult())
				view.setPathForOpenRunstream(null, (String) name, true);
	}

	/** Adds the OS 2200 names of the files at or below the share path that hold the text. */
	private static void search(String path, String text, OFCSView view, List<String> found,
			IProgressMonitor monitor) {
		File file = new File(UncPath.toLocal(path));
		if (monitor.isCanceled() || file.getName().startsWith(".")) //$NON-NLS-1$
			return;
		// A non-null list means a folder: its children are searched in sorted order, so hits come
		// out alphabetically within each folder.
		String[] names = file.list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names)
				search(path + "\\" + name, text, view, found, monitor); //$NON-NLS-1$
			return;
		}
		monitor.subTask(file.getName());
		try {
			// For example, the text abc becomes ABC and a file holding xAbCy becomes XABCY, which
			// contains it, so the file's OS 2200 name is added.
			if (new String(Files.readAllBytes(file.toPath()), view.getCurrentCharConvSelection()).toUpperCase().contains(text))
				found.add(OS2200FileInterface.getPath(path, view.getShareState()));
		} catch (IOException e) {
			OS2200CorePlugin.logger.error(e.getMessage(), e);
		}
	}
}
