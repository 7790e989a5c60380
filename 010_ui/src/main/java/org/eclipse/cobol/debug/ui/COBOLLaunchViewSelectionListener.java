package org.eclipse.cobol.debug.ui;

import org.eclipse.cobol.core.common.ICOBOLDebugModel;
import org.eclipse.cobol.core.debug.model.ICOBOLDebugElement;
import org.eclipse.cobol.core.debug.model.ICOBOLDebugTarget;
import org.eclipse.cobol.core.debug.model.ICOBOLStackframe;
import org.eclipse.cobol.core.debug.model.ICOBOLThread;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Listen to the COBOL Debug Launch view selection
 * 
 * 
 */
public class COBOLLaunchViewSelectionListener implements ISelectionListener {

	/** Singleton instance of this class */
	private static COBOLLaunchViewSelectionListener fCOBOLLaunchViewSelectionListener = null;

	/**
	 * Constructor
	 */
	public COBOLLaunchViewSelectionListener() {
		super();

		// Assigned before addSelectionListener because registration passes the static instance,
		// not this; reversing the two lines would register null.
		fCOBOLLaunchViewSelectionListener = this;

		addSelectionListener();
	}

	/**
	 * Selection changed in the Debug View
	 * 
	 * @param part
	 *            Launch View
	 * @param selection
	 *            Selection in Debug view
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

		if (selection instanceof IStructuredSelection) {
			setActiveDebugElements((IStructuredSelection) selection);
		}
	}

	/**
	 * Add selection listener to the workbench
	 */
	public void addSelectionListener() {

		// Runs on the UI thread and blocks the caller until it finishes, so the constructor can be
		// called from any thread. If there is no active window, page or open Debug view, nothing
		// is registered and no selection events arrive.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (DebugUIPlugin.getDefault() != null) {
					IWorkbenchWindow window = DebugUIPlugin
							.getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						if (page != null) {
							IViewPart part = page
									.findView(IDebugUIConstants.ID_DEBUG_VIEW);
							if (part != null && part.getSite() != null
									&& part.getSite().getPage() != null) {
								part.getSite()
										.getPage()
										.addSelectionListener(
												IDebugUIConstants.ID_DEBUG_VIEW,
												fCOBOLLaunchViewSelectionListener);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Set active debug target, thread and stack frame based on the selection
	 * 
	 * @param selection
	 *            Selection in debug view
	 */
	protected void setActiveDebugElements(IStructuredSelection selection) {

		ICOBOLStackframe activeStackframe = null;
		ICOBOLThread activeThread = null;
		ICOBOLDebugTarget activeDebugTarget = null;

		// Only a single selection is handled; empty or multiple selections leave the model's
		// active elements unchanged.
		if (selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof ICOBOLDebugElement) {

				if (obj instanceof ICOBOLStackframe) {
					activeStackframe = (ICOBOLStackframe) obj;
					activeThread = activeStackframe.getCOBOLThread();
					activeDebugTarget = activeStackframe.getCOBOLDebugTarget();

					setDebugModelElements(activeDebugTarget, activeThread,
							activeStackframe);
				} else if (obj instanceof ICOBOLThread) {
					activeThread = (ICOBOLThread) obj;
					activeDebugTarget = (ICOBOLDebugTarget) activeThread
							.getDebugTarget();

					// If the top frame cannot be read, the thread is still made active with a null
					// frame.
					try {
						activeStackframe = (ICOBOLStackframe) activeThread
								.getTopStackFrame();
					} catch (DebugException de) {
						activeStackframe = null;
					}

					setDebugModelElements(activeDebugTarget, activeThread,
							activeStackframe);
				} else if (obj instanceof ICOBOLDebugTarget) {
					activeDebugTarget = (ICOBOLDebugTarget) obj;
					// Selecting a target clears the active thread and frame.
					setDebugModelElements(activeDebugTarget, null, null);
				}
			} else {
				// A null target makes setDebugModelElements do nothing, so selecting a non-COBOL
				// element keeps the previous active elements.
				setDebugModelElements(null, null, null);
			}
		}
	}

	/**
	 * Set the active debug target, Thread and stack frame
	 * 
	 * @param activeDebugTarget
	 *            Debug target to set active
	 * @param activeThread
	 *            Thread to set active
	 * @param activeStackframe
	 *            Stack frame to set active
	 */
	protected void setDebugModelElements(ICOBOLDebugTarget activeDebugTarget,
			ICOBOLThread activeThread, ICOBOLStackframe activeStackframe) {

		// Set debug model elements only if a valid debug target has been
		// selected
		if (activeDebugTarget != null) {

			// The model is looked up per launch; a launch with no model leaves everything
			// unchanged.
			ICOBOLDebugModel debugModel = COBOLDebugPlugin.getDefault().getCOBOLLaunchManager()
					.getDebugModel(activeDebugTarget.getLaunch());

			if (debugModel != null) {
				// All three are set together, nulls included, so the model never keeps a frame or
				// thread from an earlier selection.
				debugModel.setActiveDebugTarget(activeDebugTarget);
				debugModel.setActiveThread(activeThread);
				debugModel.setActiveStackframe(activeStackframe);
			}
		}
	}

	/**
	 * @return the fCOBOLLaunchViewSelectionListener
	 */
	public COBOLLaunchViewSelectionListener getLaunchViewSelectorListener() {
		return fCOBOLLaunchViewSelectionListener;
	}

	public void shutdown() {
		removeSelectionListener();
		// Cleared after removal, which passes this rather than the static field.
		fCOBOLLaunchViewSelectionListener = null;
	}

	/**
	 * Remove selection listener from the workbench
	 */
	public void removeSelectionListener() {

		if (COBOLDebugUIPlugin.getDefault() != null) {
			// Skips removal while the workbench is closing.
			if (COBOLDebugUIPlugin.getDefault().getWorkbench().isClosing())
				return;

			IWorkbenchWindow window = COBOLDebugUIPlugin
					.getActiveWorkbenchWindow();
			if (window != null) {
				IWorkbenchPage page = window.getActivePage();
				if (page != null) {
					IViewPart part = page
							.findView(IDebugUIConstants.ID_DEBUG_VIEW);
					if (part != null && part.getSite() != null
							&& part.getSite().getPage() != null) {
						part.getSite().getPage()
								.removeSelectionListener(
										IDebugUIConstants.ID_DEBUG_VIEW, this);
					}
				}
			}
		}
	}
}
