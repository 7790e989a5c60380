/*
 * The one thread of a debug session, whose state queries and run control all go to
 * CBDIDebugTarget, which sends RUN, INTO, OVER, OUT, SUSPEND and QUIT to the engine. Stack frames
 * are read from the engine's STACK reply the first time they are asked for at a stop and kept in
 * fFrames until the target calls setFrames(null) at the next stop, resume or jump. The notify flag
 * is read by the target when a breakpoint or data change stops the program: when it is false, the
 * target sends RUN instead of suspending.
 */
package org.eclipse.cobol.debug.internal.core.model;

import java.util.List;

import org.eclipse.cobol.core.debug.model.ICOBOLDebugTarget;
import org.eclipse.cobol.core.debug.model.ICOBOLThread;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;

/**
 * The thread of a COBOL program under the debug engine; its frames are the PERFORMs in progress.
 */
public class CBDIThread extends DebugElement implements ICOBOLThread {

	private final CBDIDebugTarget fTarget;
	/** The frames at the current stop, or null until asked for. */
	private IStackFrame[] fFrames;
	private boolean fCurrent = true;
	/**
	 * When false, the target resumes stops with reason TRAP_EXECUTION or TRAP_CHANGE at once, so
	 * no suspend event reaches the views.
	 */
	private boolean fNotify = true;

	CBDIThread(CBDIDebugTarget target) {
		super(target);
		fTarget = target;
	}

	public String getModelIdentifier() {
		return COBOLDebugUtil.getPluginIdentifier();
	}

	/**
	 * The target passes null to drop the frames of a past stop; the shared lock keeps a reset from
	 * interleaving with a rebuild in getStackFrames.
	 */
	synchronized void setFrames(IStackFrame[] frames) {
		fFrames = frames;
	}

	/**
	 * Each data line's first field is a line number, innermost first, so frame 0 is where the
	 * program stopped; for example, lines "120" and "45" give frames at 120 then 45. While
	 * running, no request is sent.
	 */
	public synchronized IStackFrame[] getStackFrames() throws DebugException {
		if (!isSuspended())
			return new IStackFrame[0];
		if (fFrames == null) {
			List<String[]> stack = fTarget.stack();
			fFrames = new IStackFrame[stack.size()];
			for (int i = 0; i < fFrames.length; i++)
				fFrames[i] = new CBDIStackFrame(this, Integer.parseInt(stack.get(i)[0]));
		}
		return fFrames;
	}

	public boolean hasStackFrames() {
		return isSuspended();
	}

	public int getPriority() {
		return 0;
	}

	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] frames = getStackFrames();
		// Null when the program is running or the engine's STACK reply had no lines.
		return frames.length == 0 ? null : frames[0];
	}

	public String getName() {
		return fTarget.getProgramName();
	}

	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}

	public boolean canResume() {
		return fTarget.canResume();
	}

	public boolean canSuspend() {
		return fTarget.canSuspend();
	}

	public boolean isSuspended() {
		return fTarget.isSuspended();
	}

	public void resume() throws DebugException {
		fTarget.resume();
	}

	public void suspend() throws DebugException {
		fTarget.suspend();
	}

	public boolean canStepInto() {
		return isSuspended();
	}

	public boolean canStepOver() {
		return isSuspended();
	}

	public boolean canStepReturn() {
		return isSuspended();
	}

	public boolean isStepping() {
		return false;
	}

	/**
	 * Each step goes through the target's go(), which fires a resume with this step detail; the
	 * engine's later EVT STOPPED with reason STEP then fires a suspend with STEP_END.
	 */
	public void stepInto() throws DebugException {
		fTarget.step(DebugEvent.STEP_INTO, "INTO"); //$NON-NLS-1$
	}

	public void stepOver() throws DebugException {
		fTarget.step(DebugEvent.STEP_OVER, "OVER"); //$NON-NLS-1$
	}

	public void stepReturn() throws DebugException {
		fTarget.step(DebugEvent.STEP_RETURN, "OUT"); //$NON-NLS-1$
	}

	public boolean canTerminate() {
		return fTarget.canTerminate();
	}

	public boolean isTerminated() {
		return fTarget.isTerminated();
	}

	public void terminate() throws DebugException {
		fTarget.terminate();
	}

	public ICOBOLDebugTarget getCOBOLDebugTarget() {
		return fTarget;
	}

	public boolean isCurrentThread() {
		return fCurrent;
	}

	public void setAsCurrentThread(boolean current) {
		fCurrent = current;
	}

	public int getThreadStatus() {
		// Terminated is checked first and gives 2; suspended gives 1; running gives 0.
		return isTerminated() ? 2 : isSuspended() ? 1 : 0;
	}

	public long getSystemThreadId() throws DebugException {
		// The engine's process id from its HELLO line, since the program runs as this single
		// thread.
		return fTarget.getSystemId();
	}

	public void setNotifyDebugEvents(boolean notify) {
		fNotify = notify;
	}

	public boolean canNotifyDebugEvents() {
		return fNotify;
	}
}
