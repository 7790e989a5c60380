package com.fenrenix.tde.ui.utils;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.ui.UiPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

/**
 * Compare of project files with their host copies.
 */
public class OS2200CompareUtils {
	/** Nothing is kept for a compare between sessions yet, so there is nothing to check at start. */
	public void checkForMissingCompProps() {
		OS2200CorePlugin.logger.debug("no compare properties to check"); //$NON-NLS-1$
	}

	/**
	 * The compare of the local copy of a project file (left) with its host copy (right), both read
	 * only. Its title, which is also its tool tip, starts with " Comparing ", so that closing it is
	 * not taken for closing a project file.
	 */
	public static CompareEditorInput getHostCompareInput(IFile file) {
		// The cached copy on disk. Its path is mapped to the host share path below.
		File local = file.getRawLocation().toFile();
		// Null when the local path has no share counterpart; the right side then reads as empty.
		String remote = TDECoreUtilities.getCIFSPathFromFilePath(local.getPath());
		final Side left = new Side(local, Messages.getString("OS2200CompareUtils.1", file.getName())); //$NON-NLS-1$
		final Side right = new Side(remote == null ? null : new File(remote), Messages.getString("OS2200CompareUtils.2", //$NON-NLS-1$
				TDECoreUtilities.getOS2200FormatfromCachePath(file.getRawLocation())));
		CompareConfiguration config = new CompareConfiguration();
		config.setLeftLabel(left.getName());
		config.setRightLabel(right.getName());
		CompareEditorInput input = new CompareEditorInput(config) {
			protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException {
				// Two-way compare with no ancestor. The differencer returns null when both sides
				// are equal.
				return new Differencer().findDifferences(false, monitor, null, null, left, right);
			}
		};
		input.setTitle(Messages.getString("OS2200CompareUtils.0", file.getName())); //$NON-NLS-1$
		return input;
	}

	/** Shows the differences of a project file's local and host copies in a dialog. */
	public static void compareWithHost(IFile file) {
		// The dialog runs prepareInput itself, so both files are read when it opens.
		CompareUI.openCompareDialog(getHostCompareInput(file));
	}

	/** One side of the compare: the text of a file, empty when the file is missing. */
	public static class Side implements ITypedElement, IStreamContentAccessor {
		private final File file;
		private final String name;

		public Side(File file, String name) {
			this.file = file;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Image getImage() {
			return null;
		}

		public String getType() {
			// TEXT_TYPE makes the compare use the text viewer.
			return TEXT_TYPE;
		}

		public InputStream getContents() throws CoreException {
			try {
				// A null or missing file reads as empty, so a file absent on one side shows as
				// entirely added or removed instead of failing.
				return new ByteArrayInputStream(file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			} catch (IOException e) {
				// Read errors reach the compare framework as a CoreException carrying this
				// plug-in's id.
				throw new CoreException(new Status(IStatus.ERROR, UiPlugin.PLUGIN_ID, e.getMessage(), e));
			}
		}
	}
}
