package org.eclipse.cobol.core.common;

import org.eclipse.cobol.core.debug.model.ICOBOLDebugTarget;
import org.eclipse.cobol.core.debug.model.ICOBOLStackframe;
import org.eclipse.cobol.core.debug.model.ICOBOLThread;

/**
 * A contributor's COBOL debug model for a launch: it follows the target, thread and stack frame
 * selected in the Debug view.
 */
public interface ICOBOLDebugModel {

	/**
	 * Called as the Debug view's selection changes, so the model acts on the selected target,
	 * thread and frame.
	 */
	void setActiveDebugTarget(ICOBOLDebugTarget target);

	void setActiveThread(ICOBOLThread thread);

	void setActiveStackframe(ICOBOLStackframe frame);
}
