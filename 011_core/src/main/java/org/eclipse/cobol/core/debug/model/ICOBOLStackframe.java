package org.eclipse.cobol.core.debug.model;

import org.eclipse.debug.core.model.IStackFrame;

/**
 * A stack frame of a COBOL thread. Its name is the name of its source file.
 */
public interface ICOBOLStackframe extends IStackFrame, ICOBOLDebugElement {

	/**
	 * The thread and target the frame belongs to, as COBOL elements.
	 */
	ICOBOLThread getCOBOLThread();

	ICOBOLDebugTarget getCOBOLDebugTarget();

	/** The PROGRAM-ID of the program the frame runs in. */
	String getProgramName();
}
