package org.eclipse.cobol.debug.ui.launcher.internal.core;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.eclipse.cobol.core.debug.exceptions.COBOLDebugException;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.internal.core.model.CBDIDebugTarget;
import org.eclipse.cobol.debug.internal.core.model.VMCOBOLRuntimeProcess;
import org.eclipse.cobol.debug.ui.COBOLDebugUISourceLocator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Starts the program of a COBOL launch in the project's folder, with the launch's environment: in
 * run mode the program the project's build made; in debug mode the COBOL debug engine (cbdi, found
 * on PATH) on that program, which connects to a socket of this workstation and becomes the
 * launch's debug target. The process's input and output are the ones the Console shows.
 */
public class COBOLLauncherFactory {

	private static final String ENGINE = "cbdi"; //$NON-NLS-1$

	/** Starts the program: its process, or null when nothing was started. */
	public static Object create(ILaunch launch, IProject project, IProgressMonitor monitor) throws COBOLDebugException {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		boolean debug = ILaunchManager.DEBUG_MODE.equals(launch.getLaunchMode());
		Process process = null;
		// In debug mode the system chooses the port, with a backlog of 1, on loopback only, so
		// only this workstation can connect; the socket closes when the block ends.
		try (ServerSocket server = debug ? new ServerSocket(0, 1, InetAddress.getLoopbackAddress()) : null) {
			String program = COBOLDebugUtil.getTargetName(config);
			// The engine's command line is cbdi, then the port number, then the program.
			ProcessBuilder builder = debug ? new ProcessBuilder(ENGINE, Integer.toString(server.getLocalPort()), program)
					: new ProcessBuilder(program);
			builder.directory(project.getLocation().toFile());
			String[] environment = DebugPlugin.getDefault().getLaunchManager().getEnvironment(config);
			if (environment != null) {
				// A configured environment replaces the inherited one entirely; it adds nothing to
				// it.
				builder.environment().clear();
				for (String variable : environment)
					builder.environment().put(variable.substring(0, variable.indexOf('=')), variable.substring(variable.indexOf('=') + 1));
			}
			// process is set here so that the catch can destroy the program if a later step fails.
			Process started = process = builder.start();
			VMCOBOLRuntimeProcess runtime = new VMCOBOLRuntimeProcess(launch, started.getOutputStream(), started.getInputStream(),
					started.getErrorStream()) {
				protected void terminated() {
					// Ending the launch kills the program before the runtime reports itself
					// terminated.
					started.destroy();
					super.terminated();
				}
			};
			// This reports the end however the program ends, including when it ends by itself.
			Thread watcher = new Thread(() -> {
				try {
					started.waitFor();
				} catch (InterruptedException e) {
					// the program is left to end by itself
				}
				runtime.setTerminate(true);
				DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(runtime, DebugEvent.TERMINATE) });
			}, "COBOL program " + program); //$NON-NLS-1$
			// It is a daemon thread, so a program still running does not keep the JVM alive.
			watcher.setDaemon(true);
			watcher.start();
			launch.setSourceLocator(new COBOLDebugUISourceLocator(project, config));
			if (debug) {
				// accept blocks until the engine connects, or fails once the engine has ended.
				CBDIDebugTarget target = new CBDIDebugTarget(launch, runtime, project, accept(server, started));
				runtime.setTarget(target);
				launch.addDebugTarget(target);
				target.start();
			}
			return runtime;
		} catch (IOException | CoreException e) {
			if (process != null)
				process.destroy();
			// String.valueOf turns a null message into the text "null".
			throw new COBOLDebugException(Messages.getString("COBOLLauncherFactory.start.error", String.valueOf(e.getMessage())), e); //$NON-NLS-1$
		}
	}

	/** The debug engine's connection; it fails when the engine ends first. */
	private static Socket accept(ServerSocket server, Process engine) throws IOException {
		// It polls every 500 ms, so an engine that died is noticed instead of waited on forever.
		server.setSoTimeout(500);
		for (;;)
			try {
				return server.accept();
			} catch (SocketTimeoutException e) {
				if (!engine.isAlive())
					throw new IOException(Messages.getString("CBDIDebugTarget.engine.ended")); //$NON-NLS-1$
			}
	}
}
