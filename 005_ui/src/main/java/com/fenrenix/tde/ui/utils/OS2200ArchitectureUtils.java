package com.fenrenix.tde.ui.utils;

import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.ui.views.OS2200View;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Fetching of project files from the host share and refreshing of the OS 2200 view, from any
 * thread.
 */
public final class OS2200ArchitectureUtils {
	private static final String VIEW_ID = "com.fenrenix.tde.ui.views.OS2200View"; //$NON-NLS-1$
	/**
	 * Set when a fetch fails. startDownlodingElements clears it before a batch, and
	 * isZeroKBElement clears it on every read.
	 */
	private static final AtomicBoolean zeroKBElement = new AtomicBoolean();

	private OS2200ArchitectureUtils() {
	}

	/** The OS 2200 view of the first window's active page, or null when it is not open. */
	public static OS2200View getViewObject() {
		// syncExec runs the lookup on the UI thread, where workbench pages may be queried. The
		// reference carries the result back to the calling thread.
		final AtomicReference<OS2200View> view = new AtomicReference<OS2200View>();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
				// With no workbench window the page is null, and so is the result.
				IWorkbenchPage page = windows.length == 0 ? null : windows[0].getActivePage();
				if (page != null && page.findView(VIEW_ID) instanceof OS2200View)
					view.set((OS2200View) page.findView(VIEW_ID));
			}
		});
		return view.get();
	}

	/** Refreshes the OS 2200 view with its labels. */
	public static void getProjectRefresh() {
		// asyncExec lets the caller go on at once. Inside, getViewObject's syncExec is already on
		// the UI thread, so it runs directly.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				OS2200View view = getViewObject();
				// The view may have been closed before the queued refresh runs.
				if (view != null && !view.getViewer().getControl().isDisposed())
					view.getViewer().refresh(true);
			}
		});
	}

	/** Fetches the file from the host if it has not been fetched yet; a failure is remembered (isZeroKBElement). */
	public static void downloadInitializedFile(IResource file, IPath rawLocation) {
		// Only files flagged as not fetched yet are downloaded; any other resource returns at
		// once.
		if (!(file instanceof IFile) || rawLocation == null || !TDECoreUtilities.isUnInitializedFile((IFile) file))
			return;
		// Returns "" on success; any other text is taken as the error.
		String error = TDECoreUtilities.getInstance().downloadingUnInitializedElement((IFile) file, true);
		try {
			if (error.length() != 0) {
				OS2200CorePlugin.logger.warn("Cannot fetch " + file.getFullPath() + ": " + error); //$NON-NLS-1$ //$NON-NLS-2$
				// This property makes the OS 2200 view grey out the file and label it as not
				// fetched.
				file.setPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE, "True"); //$NON-NLS-1$
				setZeroKBElement(true);
			}
			// DEPTH_ZERO refreshes only this file, so the workspace sees the fetched content.
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			OS2200CorePlugin.logger.warn(e.getMessage(), e);
		}
		// Runs even after a CoreException, so the view shows the latest state.
		getProjectRefresh();
	}

	/** Fetches every project file not fetched yet; false when one of them could not be fetched. */
	public static boolean startDownlodingElements(IResource[] members) {
		// Cleared first, so the result reflects this batch only.
		setZeroKBElement(false);
		for (IResource member : members) {
			// The project descriptor is never fetched from the host.
			if (member instanceof IFile && !member.getName().equals(".project")) //$NON-NLS-1$
				downloadInitializedFile(member, member.getRawLocation());
		}
		return !zeroKBElement.get();
	}

	/** Whether files were left not fetched since the last call; each call starts the count anew. */
	public static boolean isZeroKBElement() {
		// Reading resets the flag. A second call returns false until another fetch fails.
		return zeroKBElement.getAndSet(false);
	}

	public static void setZeroKBElement(boolean value) {
		zeroKBElement.set(value);
	}
}
