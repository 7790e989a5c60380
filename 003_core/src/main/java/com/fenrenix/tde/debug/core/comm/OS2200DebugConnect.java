package com.fenrenix.tde.debug.core.comm;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;

/**
 * The workstation end of an OS 2200 debug session: it listens on the launch's port, and the host's
 * debugger, started on the host with this debug id and the workstation's address and port, connects
 * back (see DebugSocketControl for the protocol). The first connection that presents the launch's
 * debug id becomes the session; a connection with another id is reported as tpWrongID.
 */
public class OS2200DebugConnect {

	/** preConnect: listening; Connect: a host connected; Validated/Rejected: its id checked; Started: running. */
	public enum InitState {
		preConnect, Connect, Validated, Rejected, Started
	}

	/** The project being debugged. */
	private final IProject project;
	/**
	 * Volatile, as the acceptor, reader threads and callers all read or write it.
	 */
	private volatile InitState initState = InitState.preConnect;
	private ServerSocket server;
	private String debugID;
	private DebugListener listener;
	private volatile String padsLibLevel;
	private volatile DebugSocketControl session;
	private final List<DebugSocketControl> controls = new CopyOnWriteArrayList<DebugSocketControl>();
	private final Map<String, DebugSocketControl> taskControls = new ConcurrentHashMap<String, DebugSocketControl>();
	private final Map<String, Boolean> taskAtPadsCommand = new ConcurrentHashMap<String, Boolean>();
	private volatile String lastErrorMessage = "";
	private volatile boolean terminated;

	public OS2200DebugConnect(IProject project) {
		this.project = project;
	}

	/** Starts listening on the port and returns; callbacks then reach the listener on other threads. */
	public void startDebug(int port, String debugID, DebugListener listener) {
		this.debugID = debugID;
		this.listener = listener;
		try {
			server = new ServerSocket(port);
		} catch (IOException e) {
			DebugSocketControl.logger.info("cannot listen on debug port " + port, e);
			final String message = Messages.getString("OS2200DebugConnect_0", Integer.toString(port),
					e.getLocalizedMessage());
			// Reported on a new thread, so the callback never runs on the caller's thread before
			// startDebug returns.
			new Thread(() -> listener.debugCall(new DebugCallback(MessageType.tpPrecipitousTerminate, message)))
					.start();
			return;
		}
		Thread acceptor = new Thread(this::accept, "OS2200 debug port " + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept() {
		// Runs until terminateIt; closing the server makes accept throw, and that is then not
		// logged.
		while (!terminated) {
			try {
				Socket s = server.accept();
				// Only a first connection, or one after a rejection, moves the state to Connect;
				// Validated and Started are kept.
				if (initState == InitState.preConnect || initState == InitState.Rejected)
					initState = InitState.Connect;
				DebugSocketControl c = new DebugSocketControl(this, s);
				controls.add(c);
				c.start();
			} catch (IOException e) {
				if (!terminated)
					DebugSocketControl.logger.info("debug port accept failed", e);
			}
		}
	}

	/** Checks the id a connection presented; true when it joins the session. */
	synchronized boolean validate(DebugSocketControl c, String presentedID, String libLevel) {
		if (!presentedID.equalsIgnoreCase(debugID)) {
			// A wrong id after a session exists leaves the state as it is.
			if (session == null)
				initState = InitState.Rejected;
			c.post(MessageType.tpWrongID, presentedID);
			return false;
		}
		// Later connections with the right id are accepted but never replace the session.
		if (session == null) {
			session = c;
			initState = InitState.Validated;
			padsLibLevel = libLevel;
			c.post(MessageType.tpPADSLIB_LEVEL, libLevel);
		}
		return true;
	}

	DebugListener getListener() {
		return listener;
	}

	void started() {
		initState = InitState.Started;
	}

	/** A task the host listed on this connection. */
	void taskSeen(String taskID, DebugSocketControl c) {
		taskControls.put(taskID, c);
	}

	public InitState getInitState() {
		return initState;
	}

	/** The PADS library level the host presented, or null before a host has joined. */
	public String getPadsLibLevel() {
		return padsLibLevel;
	}

	/** The session connection's writer, or null before a host has joined. */
	public WriterTo2200 get2200Writer() {
		DebugSocketControl c = session;
		return c == null ? null : c.getWriter();
	}

	/** The writer of the connection that listed the task, else the session's writer. */
	public WriterTo2200 get2200Writer(String taskID) {
		DebugSocketControl c = taskControls.get(taskID);
		// An unknown task falls back to the session's writer, which is null before a host has
		// joined.
		return c == null ? get2200Writer() : c.getWriter();
	}

	public void setTaskState(String taskID, boolean atPadsCommand) {
		taskAtPadsCommand.put(taskID, atPadsCommand);
	}

	/** Stops the tasks that are executing (they then wait at a PADS command) and marks the session as ending. */
	public void writeStop() throws IOException {
		// Only tasks with a recorded state and a known connection are handled; those waiting at a
		// PADS command get no STOP, but their connection is still marked as ending.
		for (Map.Entry<String, Boolean> t : taskAtPadsCommand.entrySet()) {
			DebugSocketControl c = taskControls.get(t.getKey());
			if (c != null) {
				c.ending();
				if (!t.getValue())
					c.send("STOP");
			}
		}
	}

	/** Closes the port and every connection. */
	public void terminateIt() {
		// Set first, so the acceptor and the readers treat the closes that follow as intended.
		terminated = true;
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// closed already
		}
		for (DebugSocketControl c : controls) {
			c.ending();
			c.close();
		}
	}

	public void setLastErrorMessage(String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}
}
