package com.fenrenix.os2200.util;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Watches the free heap of the workbench: tells whether there is room to open and colour more
 * text, warns the user when there is not, and opens files outside the workbench.
 */
public class MemChecker {
	/** Memory counts as low when less than this share (1/20) of the largest heap is free. */
	private static final int RESERVE_DIVISOR = 20;
	/** An open text takes about this many times its file size in the heap (UTF-16, document and copies). */
	private static final int TEXT_FACTOR = 4;
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static MemChecker instance;
	/**
	 * Touched only on the UI thread, in warn and closeAllWindows, so it needs no lock.
	 */
	private final List<MessageDialog> warnings = new ArrayList<MessageDialog>();

	public static synchronized MemChecker getInstance() {
		if (instance == null)
			instance = new MemChecker();
		return instance;
	}

	private static long free() {
		Runtime rt = Runtime.getRuntime();
		// Heap the JVM may still grow into: the limit less what is in use. With max 1024 MB, total
		// 512 and free 112 this is 1024 - 400 = 624 MB.
		return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
	}

	private static long reserve() {
		// With max 1024 MB the reserve is about 51 MB.
		return Runtime.getRuntime().maxMemory() / RESERVE_DIVISOR;
	}

	/**
	 * @param collect collect garbage first
	 * @param warnUser show a warning when memory is low
	 */
	public boolean hasEnoughMemory(boolean collect, boolean warnUser) {
		// System.gc is only a request. It makes free() less likely to count garbage as used.
		if (collect)
			System.gc();
		boolean enough = free() > reserve();
		if (!enough && warnUser)
			warn(Messages.getString("MemChecker.0")); //$NON-NLS-1$
		return enough;
	}

	/** True when the file is too large to be opened in an editor with the memory left. */
	public boolean isLargeFile(File file, boolean warnUser) {
		boolean large = isLargeFile(file.length());
		if (large && warnUser)
			warn(Messages.getString("MemChecker.1", file.getName())); //$NON-NLS-1$
		return large;
	}

	/**
	 * The int is widened to long before the multiply, so size * TEXT_FACTOR cannot overflow int.
	 */
	public boolean isLargeFile(int size) {
		return isLargeFile((long) size);
	}

	private boolean isLargeFile(long size) {
		// With 624 MB free and 51 MB reserve, a file over (624 - 51) / 4, about 143 MB, counts as
		// large. When free is below the reserve, every file counts as large.
		return size * TEXT_FACTOR > free() - reserve();
	}

	/** Opens the file in the program the desktop associates with it, else in the workbench's text editor. */
	public void openInExternalEditor(final File file) {
		// Program.launch returns false when no program is associated with the file. The workbench
		// then opens it.
		if (Program.launch(file.getAbsolutePath()))
			return;
		// Must run on the UI thread, where the active window is known.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		try {
			IDE.openEditorOnFileStore(window.getActivePage(), EFS.getLocalFileSystem().fromLocalFile(file));
		} catch (PartInitException e) {
			UtilLogger.getLogger().error("Cannot open " + file, e); //$NON-NLS-1$
		}
	}

	/** Closes the warnings still open. */
	public void closeAllWindows() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				for (MessageDialog d : warnings)
					d.close();
				warnings.clear();
			}
		});
	}

	private void warn(final String text) {
		UtilLogger.getLogger().warn(text);
		// asyncExec so the caller, maybe off the UI thread, is not held up by the dialog.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog d = new MessageDialog(Display.getDefault().getActiveShell(),
						Messages.getString("MemChecker.2"), null, text, MessageDialog.WARNING, //$NON-NLS-1$
						new String[] { Messages.getString("MemChecker.3") }, 0); //$NON-NLS-1$
				// Non-blocking, so open returns and the dialog stays in the list for
				// closeAllWindows.
				d.setBlockOnOpen(false);
				warnings.add(d);
				d.open();
			}
		});
	}
}
