package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.UncPath;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.ui.UiPlugin;
import com.fenrenix.tde.ui.views.OFCSView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Compares two elements selected in the OS 2200 File Explorer, or one with a local file the user
 * chooses, in a compare editor; the texts are read in the view's encoding.
 */
public class OS2200CompareAction extends OFCSAction {
	@Override
	public void run() {
		OFCSView view = getView();
		if (view == null || !view.isConnected(true))
			return;
		String paths = view.getSelectedFilePath(true);
		if (paths == null || paths.isEmpty())
			return;
		String[] selected = paths.split(","); //$NON-NLS-1$
		Shell shell = Display.getCurrent().getActiveShell();
		String[] local = new String[selected.length];
		for (int i = 0; i < selected.length; i++)
			local[i] = UncPath.toLocal(selected[i]);
		if (selected.length > 2 || OFCSView.doesSelectionContainsDir(local)) {
			MessageDialog.openInformation(shell, getText(), Messages.getString("OS2200CompareAction.1")); //$NON-NLS-1$
			return;
		}
		String encoding = view.getCurrentCharConvSelection();
		Side left = new Side(new File(local[0]), OS2200FileInterface.getPath(selected[0], view.getShareState()), encoding);
		Side right;
		if (selected.length == 2) {
			right = new Side(new File(local[1]), OS2200FileInterface.getPath(selected[1], view.getShareState()), encoding);
		} else {
			String file = new FileDialog(shell, SWT.OPEN).open();
			if (file == null)
				return;
			right = new Side(new File(file), file, encoding);
		}
		CompareConfiguration config = new CompareConfiguration();
		config.setLeftLabel(left.getName());
		config.setRightLabel(right.getName());
		config.setLeftEditable(false);
		config.setRightEditable(false);
		CompareEditorInput input = new CompareEditorInput(config) {
			protected Object prepareInput(IProgressMonitor monitor) {
				return new Differencer().findDifferences(false, monitor, null, null, left, right);
			}
		};
		input.setTitle(Messages.getString("OS2200CompareAction.0", left.getName(), right.getName())); //$NON-NLS-1$
		CompareUI.openCompareEditor(input);
	}

	/** One side of the compare: the text of a file. */
	private static class Side implements ITypedElement, IEncodedStreamContentAccessor {
		private final File file;
		private final String name;
		private final String encoding;

		Side(File file, String name, String encoding) {
			this.file = file;
			this.name = name;
			this.encoding = encoding;
		}

		public String getName() {
			return name;
		}

		public Image getImage() {
			return null;
		}

		public String getType() {
			return TEXT_TYPE;
		}

		public String getCharset() {
			return encoding;
		}

		public InputStream getContents() throws CoreException {
			try {
				return new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, UiPlugin.PLUGIN_ID, e.getMessage(), e));
			}
		}
	}
}
