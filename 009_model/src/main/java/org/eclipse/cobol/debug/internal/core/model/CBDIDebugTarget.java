package org.eclipse.cobol.debug.internal.core.model;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.cobol.core.debug.model.ICOBOLBreakpoint;
import org.eclipse.cobol.core.debug.model.ICOBOLDebugTarget;
import org.eclipse.cobol.core.debug.model.ICOBOLHitCountBreakpoint;
import org.eclipse.cobol.core.debug.model.ICOBOLLineBreakpoint;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.internal.core.events.COBOLBreakpointEvent;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * A COBOL program under the COBOL debug engine (CBDI), which the launcher starts in debug mode
 * and which connects to the socket given here. The engine presents itself ("HELLO source
 * program-id process-id") and answers one request per line, fields separated by tabs:
 * BREAK line, CLEAR line, RUN, INTO, OVER, OUT, RUNTO line, JUMP line, SUSPEND, QUIT, STACK (a
 * line per frame, innermost first), VARS, VAR name, MEMBERS sdd-offset subscripts (variable
 * records: V name type qualified-name value flags dimensions sdd-offset storage), TRAP number
 * name, UNTRAP number; it replies "OK count" and count data lines, or "ERR message". It reports
 * "EVT STOPPED reason line" (TRAP_EXECUTION, STEP, TRAP_CHANGE, ERROR_CONDITION, SUSPEND) and
 * "EVT EXITED".
 */
public class CBDIDebugTarget extends DebugElement implements ICOBOLDebugTarget {

	private final ILaunch fLaunch;
	private final IProcess fProcess;
	private final IProject fProject;
	private final Socket fSocket;
	private final BufferedReader fIn;
	private final Writer fOut;
	/**
	 * Each entry is one reply, queued by the reader thread in arrival order: the status line
	 * first, then its data lines.
	 */
	private final BlockingQueue<List<String[]>> fReplies = new LinkedBlockingQueue<>();
	/** Replies still owed for requests that were given up waiting on: they are dropped when they come. */
	private int fLate;
	/** The source the engine runs (its name in the project), the program's PROGRAM-ID, the engine's process id. */
	private final String fSourceName, fProgramName;
	private final long fSystemId;
	private final CBDIThread fThread;
	private volatile boolean fSuspended, fTerminated;
	/** Counts the stops: what was read from the engine at one stop is read again at the next. */
	private volatile int fStops;
	private IVariable[] fVariables;
	private int fVariablesStop = -1;
	/** The line of a run to line in progress, or -1. */
	private int fRunToLine = -1;
	/** The breakpoints of this session, with the line each was set at. */
	private final Map<IBreakpoint, Integer> fBreakpoints = new LinkedHashMap<>();
	private final Map<IBreakpoint, Integer> fHits = new HashMap<>();
	private final Map<String, Integer> fTraps = new HashMap<>();

	/**
	 * The HELLO line is read here, before the reader thread starts, so it can never be taken as
	 * the reply to a request.
	 */
	public CBDIDebugTarget(ILaunch launch, IProcess process, IProject project, Socket socket) throws IOException {
		super(null);
		fLaunch = launch;
		fProcess = process;
		fProject = project;
		fSocket = socket;
		fIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		fOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		String hello = fIn.readLine();
		if (hello == null)
			throw new IOException(Messages.getString("CBDIDebugTarget.engine.ended")); //$NON-NLS-1$
		// The -1 limit keeps trailing empty fields, so field indexes hold even when the last
		// fields are empty.
		String[] f = hello.split("\t", -1); //$NON-NLS-1$
		fSourceName = f[1];
		fProgramName = f[2];
		fSystemId = Long.parseLong(f[3]);
		fThread = new CBDIThread(this);
		// The reader starts last, once every field it touches is set. As a daemon thread it does
		// not keep the JVM alive.
		Thread reader = new Thread(this::read, "COBOL debug engine " + fProgramName); //$NON-NLS-1$
		reader.setDaemon(true);
		reader.start();
	}

	/** Sets the breakpoints of the program's source, adds the saved watch list and runs the program. */
	public void start() throws DebugException {
		// The creation events go out before any request, so views know the target before it
		// suspends or fails.
		fireCreationEvent();
		fThread.fireCreationEvent();
		COBOLDebugPlugin.setCurrentTarget(this);
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		// The listener is added before the existing breakpoints are read, so a breakpoint added in
		// between is not missed.
		manager.addBreakpointListener(this);
		for (IBreakpoint breakpoint : manager.getBreakpoints(getModelIdentifier()))
			breakpointAdded(breakpoint);
		for (Object entry : COBOLDebugUtil.getPersistedVariablesList(fLaunch)) {
			// Each saved entry is "name,program,flag". The flag counts as true only when it reads
			// "true" (case ignored), and an entry with fewer than three fields throws.
			String[] f = ((String) entry).split(","); //$NON-NLS-1$
			COBOLDebugPlugin.getCOBOLVariableManager().addVariable(f[0], f[1], Boolean.parseBoolean(f[2]));
		}
		// The program runs only after its breakpoints are set, so it cannot pass one before it is
		// in place.
		resume();
	}

	private void read() {
		try {
			// This runs on the reader thread. Events go through asyncExec because stopped() may
			// send a request, which waits for this thread to queue the reply: handling it here
			// would deadlock.
			for (String line; (line = fIn.readLine()) != null;) {
				String[] f = line.split("\t", -1); //$NON-NLS-1$
				if (f[0].equals("EVT")) //$NON-NLS-1$
					DebugPlugin.getDefault().asyncExec(() -> event(f));
				else {
					List<String[]> reply = new ArrayList<>();
					reply.add(f);
					// Only an OK line announces data lines; an ERR reply is the single line.
					for (int n = f[0].equals("OK") ? Integer.parseInt(f[1]) : 0; n > 0; n--) //$NON-NLS-1$
						reply.add(fIn.readLine().split("\t", -1)); //$NON-NLS-1$
					fReplies.add(reply);
				}
			}
		} catch (IOException e) {
			// the engine has gone
		}
		// When the stream ends, a waiting request gets this ERR at once instead of waiting out its
		// timeout.
		fReplies.add(List.<String[]> of(new String[] { "ERR", Messages.getString("CBDIDebugTarget.engine.ended") })); //$NON-NLS-1$ //$NON-NLS-2$
		// This is queued behind the events already read, so EXITED and the end of the stream end
		// the session in the same order and only once.
		DebugPlugin.getDefault().asyncExec(this::terminated);
	}

	/**
	 * Synchronized so that lines written from different threads never interleave.
	 */
	private synchronized void send(String... fields) throws IOException {
		fOut.write(String.join("\t", fields) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		fOut.flush();
	}

	/** Sends a request and waits for its reply: the data lines. */
	private synchronized List<String[]> request(String... fields) throws DebugException {
		List<String[]> reply;
		try {
			send(fields);
			reply = fReplies.poll(60, TimeUnit.SECONDS);
			while (reply != null && fLate > 0) {
				fLate--;
				reply = fReplies.poll(60, TimeUnit.SECONDS);
			}
		} catch (IOException | InterruptedException e) {
			throw failure(e.getMessage(), e);
		}
		if (reply == null) {
			// The engine may still answer; that reply will be dropped by a later request.
			fLate++;
			throw failure(Messages.getString("CBDIDebugTarget.engine.silent"), null); //$NON-NLS-1$
		}
		if (reply.get(0)[0].equals("ERR")) //$NON-NLS-1$
			throw failure(reply.get(0)[1], null);
		// Without the status line. This is a view of the reply list.
		return reply.subList(1, reply.size());
	}

	private static DebugException failure(String message, Throwable cause) {
		// A null message becomes the text "null".
		return new DebugException(new Status(IStatus.ERROR, COBOLDebugPlugin.PLUGIN_ID,
				DebugException.TARGET_REQUEST_FAILED, String.valueOf(message), cause));
	}

	private void event(String[] f) {
		if (f[1].equals("EXITED")) //$NON-NLS-1$
			terminated();
		else if (!fTerminated)
			stopped(f[2], Integer.parseInt(f[3]));
	}

	/**
	 * The program stopped at a line. It goes on at once when it stopped at breakpoints that do not
	 * suspend it: all disabled, or not yet hit their hit count, or breakpoints skipped; or at a
	 * breakpoint or data change of a thread that is not to notify its debug events.
	 */
	private void stopped(String reason, int line) {
		// A new stop count makes every variable and record read at the last stop stale.
		fStops++;
		fThread.setFrames(null);
		// SUSPEND and ERROR_CONDITION stops become client requests.
		int detail = reason.equals("STEP") ? DebugEvent.STEP_END //$NON-NLS-1$
				: reason.matches("TRAP_EXECUTION|TRAP_CHANGE") ? DebugEvent.BREAKPOINT : DebugEvent.CLIENT_REQUEST; //$NON-NLS-1$
		// Reaching the run-to line counts as that request's end, even with a breakpoint there; the
		// hit is not counted.
		if (line == fRunToLine)
			detail = DebugEvent.CLIENT_REQUEST;
		else if (reason.equals("TRAP_EXECUTION") && !hit(line) //$NON-NLS-1$
				|| detail == DebugEvent.BREAKPOINT && !fThread.canNotifyDebugEvents()) {
			try {
				request("RUN"); //$NON-NLS-1$
			} catch (DebugException e) {
				COBOLDebugPlugin.logError(e);
			}
			return;
		}
		// Cleared only on a real suspend, so a run to line survives breakpoints passed on the way.
		fRunToLine = -1;
		fSuspended = true;
		COBOLDebugPlugin.setCurrentTarget(this);
		fThread.fireSuspendEvent(detail);
	}

	/** Counts a hit of the breakpoints at a line: whether one of them suspends the program. */
	private boolean hit(int line) {
		// While breakpoints are skipped, no hit is counted.
		if (!DebugPlugin.getDefault().getBreakpointManager().isEnabled())
			return false;
		boolean suspend = false;
		for (Map.Entry<IBreakpoint, Integer> b : fBreakpoints.entrySet())
			try {
				if (b.getValue() == line && b.getKey().isEnabled()) {
					int hits = fHits.merge(b.getKey(), 1, Integer::sum);
					int count = ((ICOBOLHitCountBreakpoint) b.getKey()).getHitCount();
					// A count of 0 or less suspends on every hit. A count of 3 passes hits 1 and
					// 2, suspends on 3, and passes every hit after that.
					suspend |= count <= 0 || hits == count;
				}
			} catch (CoreException e) {
				COBOLDebugPlugin.logError(e);
			}
		return suspend;
	}

	private void terminated() {
		// Reached from both EXITED and the end of the stream; only the first call acts.
		if (fTerminated)
			return;
		fTerminated = true;
		fSuspended = false;
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		COBOLVariableManager variables = COBOLDebugPlugin.getCOBOLVariableManager();
		// The watch list is saved before it is cleared.
		variables.saveVariables(fLaunch);
		variables.clear();
		if (COBOLDebugPlugin.getCOBOLDebugEventManager() == this)
			COBOLDebugPlugin.setCurrentTarget(null);
		try {
			// Closing the socket also ends the reader, if it is still blocked in readLine.
			fSocket.close();
		} catch (IOException e) {
			// closed already
		}
		fThread.fireTerminateEvent();
		fireTerminateEvent();
	}

	// ------------------------------------------------------------------ execution

	/** Lets the program go on with a request; a refused request leaves it suspended. */
	private void go(int detail, String... request) throws DebugException {
		// The resume event goes out before the request, so views drop the stop's frames. A refused
		// request puts the program back into the suspended state, unless the session has ended.
		fSuspended = false;
		fThread.setFrames(null);
		fThread.fireResumeEvent(detail);
		try {
			request(request);
		} catch (DebugException e) {
			fSuspended = !fTerminated;
			fThread.fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
			throw e;
		}
	}

	public void resume() throws DebugException {
		go(DebugEvent.CLIENT_REQUEST, "RUN"); //$NON-NLS-1$
	}

	void step(int detail, String command) throws DebugException {
		go(detail, command);
	}

	public void suspend() throws DebugException {
		// The reply only acknowledges the request; the stop itself arrives later as EVT STOPPED
		// SUSPEND.
		request("SUSPEND"); //$NON-NLS-1$
	}

	public void terminate() throws DebugException {
		try {
			// No reply is awaited; the session ends on EXITED or at the end of the stream. It ends
			// here only when the line cannot be written.
			send("QUIT"); //$NON-NLS-1$
		} catch (IOException e) {
			terminated();
		}
	}

	/** Whether a project relative path names the source the engine runs. */
	private boolean runs(String path) {
		// This compares names, ignoring case.
		return path.equalsIgnoreCase(fSourceName);
	}

	/** Runs the program to a line (1-based) of its source, given by its project relative path. */
	public void runToLine(String path, int line) {
		if (isSuspended() && runs(path))
			try {
				// Set before the request, so the stop it causes is recognized.
				fRunToLine = line;
				go(DebugEvent.CLIENT_REQUEST, "RUNTO", Integer.toString(line)); //$NON-NLS-1$
			} catch (DebugException e) {
				fRunToLine = -1;
				COBOLDebugPlugin.logError(e);
			}
	}

	/** Makes a line (1-based) of the program's source the next to run. */
	public void changeExecutionpoint(String path, int line) {
		if (isSuspended() && runs(path))
			try {
				// The engine sends no stop for a jump. Bumping the count and firing a resume and
				// suspend pair makes views read frames and variables again.
				request("JUMP", Integer.toString(line)); //$NON-NLS-1$
				fStops++;
				fThread.setFrames(null);
				fThread.fireResumeEvent(DebugEvent.UNSPECIFIED);
				fThread.fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
			} catch (DebugException e) {
				COBOLDebugPlugin.logError(e);
			}
	}

	// ------------------------------------------------------------------ what the engine tells at a stop

	int stops() {
		return fStops;
	}

	List<String[]> stack() throws DebugException {
		return request("STACK"); //$NON-NLS-1$
	}

	synchronized IVariable[] getVariables() throws DebugException {
		// One VARS request per stop; later calls at the same stop get the same array.
		if (fVariablesStop != fStops) {
			List<IVariable> list = new ArrayList<>();
			for (String[] record : request("VARS")) //$NON-NLS-1$
				list.add(new CBDIVariable(this, record));
			fVariables = list.toArray(new IVariable[list.size()]);
			fVariablesStop = fStops;
		}
		return fVariables;
	}

	/** The record of a data item, or {"E", message} when the engine cannot give it. */
	String[] record(String name) {
		try {
			return request("VAR", name).get(0); //$NON-NLS-1$
		} catch (DebugException e) {
			// A failure becomes an error record, whose message is then shown as the value.
			return new String[] { "E", e.getMessage() }; //$NON-NLS-1$
		}
	}

	List<String[]> members(String sddOffset, String subscripts) throws DebugException {
		return request("MEMBERS", sddOffset, subscripts); //$NON-NLS-1$
	}

	/** Sets or removes the data interrupt of a data item: the program stops when it changes. */
	void trap(String name, boolean on) throws DebugException {
		if (on)
			request("TRAP", Integer.toString(fTraps.computeIfAbsent(name, n -> freeTrap())), name); //$NON-NLS-1$
		else if (fTraps.containsKey(name))
			request("UNTRAP", Integer.toString(fTraps.remove(name))); //$NON-NLS-1$
	}

	/** The lowest data interrupt number not in use. */
	private int freeTrap() {
		// With 1 and 3 in use, this gives 2.
		int n = 1;
		while (fTraps.containsValue(n))
			n++;
		return n;
	}

	public String getSourceName() {
		return fSourceName;
	}

	public String getProgramName() {
		return fProgramName;
	}

	long getSystemId() {
		return fSystemId;
	}

	// ------------------------------------------------------------------ breakpoints

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		IMarker marker = breakpoint.getMarker();
		// Only line breakpoints in the same project whose file name matches the source name
		// qualify.
		return breakpoint instanceof ICOBOLLineBreakpoint && marker != null
				&& fProject.equals(marker.getResource().getProject()) && runs(marker.getResource().getName());
	}

	/** Makes a breakpoint one of this session's. */
	public void addBreakPoint(IBreakpoint breakpoint) {
		try {
			// The line is recorded when the breakpoint is added; breakpointChanged does not read
			// it again.
			fBreakpoints.put(breakpoint, ((ILineBreakpoint) breakpoint).getLineNumber());
		} catch (CoreException e) {
			COBOLDebugPlugin.logError(e);
		}
	}

	/** The handler of this session's breakpoint events. */
	public COBOLBreakpointManager getCOBOLBreakpointEventHandler() {
		return COBOLDebugPlugin.getDefault().getBreakpointManager();
	}

	public void fireEvent(COBOLBreakpointEvent event) {
		event.getHandler().handleEvent(event);
	}

	/** Sets a breakpoint of this session in the program, when it lies in the source the engine runs. */
	void install(ICOBOLBreakpoint breakpoint) {
		Integer line = fBreakpoints.get(breakpoint);
		if (line != null && runs(breakpoint.getMarker().getResource().getName()))
			try {
				// The valid flag records whether the engine accepted the breakpoint.
				request("BREAK", line.toString()); //$NON-NLS-1$
				breakpoint.setValid(true);
			} catch (DebugException e) {
				breakpoint.setValid(false);
				COBOLDebugPlugin.logError(e);
			}
	}

	/** Takes a breakpoint out of this session, and its line out of the program when no other breakpoint is there. */
	void uninstall(ICOBOLBreakpoint breakpoint) {
		Integer line = fBreakpoints.remove(breakpoint);
		// The engine keeps one break per line, so it is cleared only when no other breakpoint of
		// this session remains there. Nothing is sent after the session ends.
		if (line != null && !fTerminated && !fBreakpoints.containsValue(line))
			try {
				request("CLEAR", line.toString()); //$NON-NLS-1$
			} catch (DebugException e) {
				COBOLDebugPlugin.logError(e);
			}
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
		if (supportsBreakpoint(breakpoint)) {
			addBreakPoint(breakpoint);
			install((ICOBOLBreakpoint) breakpoint);
		}
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		// Breakpoints not of this session are passed over, since remove() finds no line for them.
		if (breakpoint instanceof ICOBOLBreakpoint)
			uninstall((ICOBOLBreakpoint) breakpoint);
	}

	/** Enablement and hit count are read when the program stops at the breakpoint. */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	// ------------------------------------------------------------------ IDebugTarget

	public String getModelIdentifier() {
		return COBOLDebugUtil.getPluginIdentifier();
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	public IProcess getProcess() {
		return fProcess;
	}

	public IThread[] getThreads() {
		// No thread once the session has ended.
		return fTerminated ? new IThread[0] : new IThread[] { fThread };
	}

	public boolean hasThreads() {
		return !fTerminated;
	}

	public String getName() {
		return fProgramName + " (" + fSourceName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean canResume() {
		return fSuspended && !fTerminated;
	}

	public boolean canSuspend() {
		return !fSuspended && !fTerminated;
	}

	public boolean isSuspended() {
		return fSuspended;
	}

	public boolean canTerminate() {
		return !fTerminated;
	}

	public boolean isTerminated() {
		return fTerminated;
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() throws DebugException {
		notSupported(null, null);
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}
}
