/*
 * Models one task of the debugged program as a platform thread. The connection and the target
 * drive its state: suspended marks the thread suspended only while its task sits at a PADS
 * command, and resumed fires the resume event, marks the cached frames dead and clears the cache
 * flags. Stack frames are fetched from the target on the first getStackFrames call while suspended
 * and are reused until the next resume. Resume, suspend and terminate act on the whole target, and
 * the step methods pass this task's writer to the target.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.OS2200DebugConnect;
import com.fenrenix.tde.debug.core.comm.TaskInfo;
import com.fenrenix.tde.debug.core.comm.WriterTo2200;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

public class OS2200Thread extends OS2200DebugElement implements IThread {

	/**
	 * Both constructors set this to true, and only setStepping changes it.
	 */
	private boolean fStepping = false;
	private boolean fSuspended = false;
	private IStackFrame[] fCurrentStackFrames;
	private IBreakpoint[] fBreakpoints;
	/**
	 * gotFrames marks the frame cache as valid; doingFrames marks a fetch as started, so a second
	 * fetch is not begun.
	 */
	private boolean gotFrames = false;
	private boolean doingFrames = false;
	private TaskInfo tskInfo;
	private WriterTo2200 writer;
	private OS2200DebugConnect dbConn;

	/**
	 * Constructs a thread for the given target.
	 */
	public OS2200Thread(OS2200DebugTarget target) {
		// Leaves the task, writer and connection null. getName then reports "Main Activity", while
		// methods that read the task or the connection need the task constructor.
		super(target);
		fStepping = true;
		tskInfo = null;
		gotFrames = false;
		writer = null;
	}

	/**
	 * Constructs a thread for the given target.
	 */
	public OS2200Thread(OS2200DebugTarget target, TaskInfo tskIn) {
		super(target);
		fStepping = true;
		tskInfo = tskIn;
		gotFrames = false;
		doingFrames = false;
		dbConn = target.getDebugConnect();
		// The writer is looked up once, by task id, and the step methods use it.
		writer = dbConn.get2200Writer(tskInfo.getTaskID());
		OS2200CorePlugin.logger
				.debug("Thread for Task " + tskInfo.getTaskID() + " created.");
	}

	/**
	 * Indicates this thread has suspended, if its task is at a PADS command.
	 */
	public void suspended(int detail) {
		OS2200CorePlugin.logger.debug("suspended called in task "
				+ tskInfo.getTaskID());
		// Any other task state leaves the thread running and fires no event.
		if (tskInfo.getTaskState() == TaskInfo.TaskState.PadsCommand) {
			OS2200CorePlugin.logger.debug("Task " + tskInfo.getTaskID()
					+ " Marked as suspended");
			fSuspended = true;
			super.fireSuspendEvent(detail);
		} else {
			fSuspended = false;
			OS2200CorePlugin.logger.debug("Task " + tskInfo.getTaskID()
					+ " Marked as not suspended");
		}
		// The connection receives the state on every call, even when it has not changed.
		dbConn.setTaskState(getTaskID(), fSuspended);
	}

	/**
	 * Notifies listeners of resumption and discards the current stack frames.
	 */
	public void resumed(int detail) {
		OS2200CorePlugin.logger.debug("resumed called in task "
				+ tskInfo.getTaskID());
		
		// The resume event fires only on a change from suspended, so repeated calls do not send
		// duplicate events.
		if (fSuspended) {
			super.fireResumeEvent(detail);
			fSuspended = false;
		}
		dbConn.setTaskState(tskInfo.getTaskID(), fSuspended);
		
		// Each cached frame is cast to OS2200StackFrame and marked dead before the array is
		// dropped.
		if (fCurrentStackFrames != null) {
			for (IStackFrame frame : fCurrentStackFrames) {
				((OS2200StackFrame) frame).setDead(true);
				frame = null;
			}
		}

		// Clearing both flags makes the next getStackFrames call fetch fresh frames from the
		// target.
		fCurrentStackFrames = null;
		gotFrames = false;
		doingFrames = false;
	}
	
	public String getTaskID() {
		return tskInfo.getTaskID();
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#getStackFrames()
	 */
	public synchronized IStackFrame[] getStackFrames() throws DebugException {
		// Returns an empty array while running or before the target has started. If the target
		// call throws, doingFrames stays set, so later calls return whatever fCurrentStackFrames
		// holds until resumed clears the flags.
		if (isSuspended() && isStarted()) {
			if (!gotFrames && !doingFrames) {
				doingFrames = true;
				OS2200CorePlugin.logger.debug("getting frames for thread "
						+ tskInfo.getTaskID());
				fCurrentStackFrames = ((OS2200DebugTarget) getDebugTarget())
						.getStackFrames(this);
				gotFrames = true;
			}
			return fCurrentStackFrames;
		} else {
			return new IStackFrame[0];
		}
	}

	private void setTaskForPads() {
		WriterTo2200 writer = ((OS2200DebugTarget) getDebugTarget())
				.getWriter();
		if (tskInfo.getTaskState() == TaskInfo.TaskState.Exectuing) {
			((OS2200DebugTarget) getDebugTarget()).setInterrupting();
			writer.taskInterrupt(tskInfo.getTaskID());
		}
		writer.taskSelect(tskInfo.getTaskID());
	}
	

	/**
	 * Sets the current stack frames of this thread.
	 */
	public void setStackFrames(IStackFrame[] frees) {
		// The runtime type of the array itself must be OS2200StackFrame[], otherwise the cast
		// throws ClassCastException.
		this.fCurrentStackFrames = (OS2200StackFrame[]) frees;
	}

	public void setGotFrames(boolean grames) {
		gotFrames = grames;
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#hasStackFrames()
	 */
	public boolean hasStackFrames() throws DebugException {
		// True whenever suspended, even before the target starts, when getStackFrames still
		// returns an empty array.
		return isSuspended();
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#getPriority()
	 */
	public int getPriority() throws DebugException {
		return 0;
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#getTopStackFrame()
	 */
	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] fFrames = null;
		// Uses the cache when it is valid; otherwise fetches through getStackFrames. Returns null
		// when there are no frames.
		if (fCurrentStackFrames != null && gotFrames) {
			fFrames = fCurrentStackFrames;
		} else {
			fFrames = getStackFrames();
		}
		if (fFrames.length > 0) {
			return fFrames[0];
		}
		return null;
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#getName()
	 */
	public String getName() throws DebugException {
		if (tskInfo == null) {
			return "Main Activity";
		} else {
			// Named by the task's linking system ID, not by its task ID.
			return "Task " + tskInfo.getLinkingSystemID();
		}
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#getBreakpoints()
	 */
	public IBreakpoint[] getBreakpoints() {
		// Returns an empty array instead of null until setBreakpoints is called.
		if (fBreakpoints == null) {
			return new IBreakpoint[0];
		} else {
			return fBreakpoints;
		}
	}

	/**
	 * Sets the breakpoints this thread has contributed to a suspend event.
	 * 
	 * @param bkpoints
	 *            the breakpoints this thread has contributed to suspend the
	 *            target
	 */
	protected void setBreakpoints(IBreakpoint[] bkpoints) {
		fBreakpoints = bkpoints;
	}

	@Override
	public boolean canResume() {
		return isSuspended() && !isTerminated();
	}

	@Override
	public boolean canSuspend() {
		return !isSuspended() && !isTerminated();
	}

	@Override
	public boolean isSuspended() {
		return fSuspended;
	}

	public boolean isStarted() {
		return ((OS2200DebugTarget) getDebugTarget()).isStarted();
	}
	
	/**
	 * Resuming or suspending one thread acts on the whole target, not only this task.
	 */
	@Override
	public void resume() throws DebugException {
		((OS2200DebugTarget) getDebugTarget()).resume();
	}

	@Override
	public void suspend() throws DebugException {
		getDebugTarget().suspend();
	}

	@Override
	public boolean canStepInto() {
		return isStarted() && isSuspended();
	}

	@Override
	public boolean canStepOver() {
		return isStarted() && isSuspended();
	}

	@Override
	public boolean canStepReturn() {
		// Needs more than one cached frame, so this is false until frames have been fetched while
		// suspended.
		return	fCurrentStackFrames != null && fCurrentStackFrames.length > 1 && !isTerminated() && isSuspended();
	}

	@Override
	public boolean isStepping() {
		return fStepping;
	}

	/**
	 * Steps go through the target but use this task's own writer.
	 */
	@Override
	public void stepInto() throws DebugException {
		((OS2200DebugTarget) getDebugTarget()).stepInto(writer);
	}

	@Override
	public void stepOver() throws DebugException {
		((OS2200DebugTarget) getDebugTarget()).stepOver(writer);
	}

	@Override
	public void stepReturn() throws DebugException {
		((OS2200DebugTarget) getDebugTarget()).stepReturn(writer);
	}

	@Override
	public boolean canTerminate() {
		return !isTerminated();
	}

	@Override
	public boolean isTerminated() {
		// Termination state is read from the target, so every thread of the target reports the
		// same state.
		return getDebugTarget().isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		getDebugTarget().terminate();
	}

	protected void setStepping(boolean stepping) {
		fStepping = stepping;
	}

}
