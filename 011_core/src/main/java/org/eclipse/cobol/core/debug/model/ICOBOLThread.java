package org.eclipse.cobol.core.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IThread;

/**
 * A thread of a COBOL program under the debugger.
 */
public interface ICOBOLThread extends IThread, ICOBOLDebugElement {

	ICOBOLDebugTarget getCOBOLDebugTarget();

	/** Whether this is the thread the debugger's commands act on. */
	boolean isCurrentThread();

	/**
	 * Makes this the thread the debugger's commands act on, or stops it being that thread.
	 */
	void setAsCurrentThread(boolean current);

	/** 0 running, 1 suspended, 2 terminated. */
	int getThreadStatus();

	/**
	 * The operating system's id of the thread.
	 */
	long getSystemThreadId() throws DebugException;

	/** Whether the thread's stops (breakpoints, data interrupts) suspend it. */
	void setNotifyDebugEvents(boolean notify);

	/**
	 * Whether its stops suspend it; see setNotifyDebugEvents.
	 */
	boolean canNotifyDebugEvents();
}
