/*
 * Runs one OS 2200 debug session from launch to end against a local OS2200Host. The test writes a
 * COBOL source and an accounts file into a temporary directory, starts the host, and builds two OS
 * 2200 projects: a library that links to the source and the launched project that references it.
 * It then sets a line breakpoint, starts a debug launch that listens on a free port, and triggers
 * the program with an @PADS statement sent through ecl. The helpers stoppedAt and variable read
 * the debug model once waitFor has polled it into the expected state. The finally block ends the
 * launch and stops the host whether or not an assertion failed.
 */
package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.junit.jupiter.api.Test;

import com.fenrenix.tde.core.ProjectProperties;
import com.fenrenix.tde.debug.core.model.OS2200LineBreakpoint;

import os2200host.OS2200Host;

/** An OS 2200 debug launch of a project's COBOL program, run on the stand-in host under @PADS. */
class OS2200DebugIT {

	@Test
	void debugSessionStopsStepsShowsAndChangesVariablesAndEnds() throws Exception {
		Path dir = Files.createTempDirectory("debugit");
		System.setProperty("os2200.standin.home", dir.resolve("home").toString());
		// The directories TEST/SRC under share match the TEST*SRC. work file given to the library
		// project and named in the @PADS statement.
		Path source = Files.createDirectories(dir.resolve("share/os2200/TEST/SRC")).resolve("HELLO.COB");
		Files.write(source, List.of("       IDENTIFICATION DIVISION.", "       PROGRAM-ID. HELLO.",
				"       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 COUNTER PIC 9(4) VALUE 5.",
				"       01 TOTALS.", "          05 ITEM PIC 9(3) OCCURS 3 VALUE 7.", "       PROCEDURE DIVISION.",
				"       MAIN-PARA.", "           PERFORM BUMP 2 TIMES.", "           STOP RUN.", "       BUMP.",
				"           ADD 1 TO COUNTER.", "           MOVE COUNTER TO ITEM(2).", "           MULTIPLY COUNTER BY 2 GIVING ITEM(3)."));
		Files.writeString(dir.resolve("accounts"), "tester/secret\n");
		// Port 0 lets the host choose its own port, and start returns the port it chose.
		OS2200Host host = new OS2200Host(0, dir.resolve("accounts"), dir.resolve("share"));
		int hostPort = host.start();
		int debugPort;
		// Binding port 0 and closing the socket at once yields a port number that is free now,
		// which the debug launch binds later.
		try (ServerSocket free = new ServerSocket(0)) {
			debugPort = free.getLocalPort();
		}
		ILaunch launch = null;
		try {
			IWorkspace ws = ResourcesPlugin.getWorkspace();
			// the source lives in a project of its own work file, which the launched project references
			IProject library = ws.getRoot().getProject("DEBUGLIB");
			IProjectDescription description = ws.newProjectDescription("DEBUGLIB");
			description.setNatureIds(new String[] { "com.fenrenix.tde.core.OS2200" });
			library.create(description, null);
			library.open(null);
			new ProjectProperties().setPropertyFor(library, "workFile", "TEST*SRC.");
			IFile hello = library.getFile("HELLO.COB");
			// The workspace file links to the written source, so the breakpoint's resource and the
			// launch's source name HELLO.COB both refer to that file.
			hello.createLink(new org.eclipse.core.runtime.Path(source.toString()), 0, null);
			IProject project = ws.getRoot().getProject("DEBUGIT");
			description = ws.newProjectDescription("DEBUGIT");
			description.setNatureIds(new String[] { "com.fenrenix.tde.core.OS2200" });
			description.setReferencedProjects(new IProject[] { library });
			project.create(description, null);
			project.open(null);
			new ProjectProperties().setPropertyFor(project, "workFile", "TEST*MAIN.");
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(new OS2200LineBreakpoint(hello, 13));

			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationWorkingCopy config = manager
					.getLaunchConfigurationType("com.fenrenix.tde.debug.core.os2200LaunchType").newInstance(null, "debugit");
			config.setAttribute("Project_Name", "DEBUGIT");
			config.setAttribute("OS2200_DEBUG_ID", "MYID");
			config.setAttribute("OS2200_DEBUG_PORT_NUMBER", Integer.toString(debugPort));
			config.setAttribute("DebugFirstStop", "firstLine");
			launch = config.launch(ILaunchManager.DEBUG_MODE, null);
			// The @PADS statement names the program, the debug id set in the launch configuration,
			// and the address and port on which the launch listens.
			assertTrue(ecl(hostPort, "@PADS TEST*SRC.HELLO,MYID,127.0.0.1," + debugPort).contains("PADS STAND-IN"));

			IThread thread = stoppedAt(launch, 10);
			assertEquals("HELLO.COB", ((com.fenrenix.tde.debug.core.model.OS2200StackFrame) thread.getTopStackFrame())
					.getSourceName());
			thread.resume();
			// The breakpoint on the ADD stops the first pass of BUMP before COUNTER is
			// incremented, so it still reads 5.
			stoppedAt(launch, 13);
			IVariable counter = variable(launch, "COUNTER");
			assertEquals("5", counter.getValue().getValueString());
			thread = launch.getDebugTarget().getThreads()[0];
			thread.stepOver();
			stoppedAt(launch, 14);
			assertEquals("6", variable(launch, "COUNTER").getValue().getValueString());
			counter = variable(launch, "COUNTER");
			counter.setValue("41");
			assertEquals("41", counter.getValue().getValueString());
			launch.getDebugTarget().getThreads()[0].stepOver();
			stoppedAt(launch, 15);
			launch.getDebugTarget().getThreads()[0].stepOver();
			stoppedAt(launch, 13);
			IVariable totals = variable(launch, "TOTALS");
			// The first child of TOTALS is the ITEM table, and its children at positions 0 to 2
			// are ITEM(1) to ITEM(3).
			IVariable item = totals.getValue().getVariables()[0];
			assertEquals("41", item.getValue().getVariables()[1].getValue().getValueString());
			assertEquals("ITEM[2]", item.getValue().getVariables()[1].getName()); // named by the declared index
			assertEquals("82", item.getValue().getVariables()[2].getValue().getValueString()); // MULTIPLY ... GIVING

			launch.terminate();
			waitFor(launch::isTerminated);
		} finally {
			// This is reached when an assertion threw before the launch was terminated in the try
			// block.
			if (launch != null && !launch.isTerminated())
				launch.terminate();
			host.stop();
		}
	}

	/** Waits until the launch's first thread is suspended with its top frame at the line. */
	private static IThread stoppedAt(ILaunch launch, int line) throws Exception {
		// A one-element array lets the lambda hand the thread it found back to this method.
		IThread[] found = new IThread[1];
		waitFor(() -> {
			try {
				// Any exception while the target is still starting counts as not stopped yet, so
				// polling continues.
				if (launch.getDebugTarget() == null || !launch.getDebugTarget().isSuspended())
					return false;
				for (IThread t : launch.getDebugTarget().getThreads()) {
					IStackFrame top = t.isSuspended() ? t.getTopStackFrame() : null;
					if (top != null && top.getLineNumber() == line)
						found[0] = t;
				}
				return found[0] != null;
			} catch (Exception e) {
				return false;
			}
		});
		return found[0];
	}

	private static IVariable variable(ILaunch launch, String name) throws Exception {
		for (IVariable v : launch.getDebugTarget().getThreads()[0].getTopStackFrame().getVariables())
			if (v.getName().equals(name))
				return v;
		throw new AssertionError(name + " not among the variables");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times with 100 ms pauses, about 20 seconds, and the last check fails
		// the test with "timed out".
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	/** Signs on to the stand-in host and runs one ECL statement, as a user does in a telnet session. */
	private static String ecl(int port, String statement) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder answer = new StringBuilder();
			// There are three rounds: the null round only reads the greeting, the second sends the
			// account, and the third sends the statement. Each round reads until the next '>'
			// prompt or end of stream. Only the last round's text is returned, because the buffer
			// is cleared at the start of each round.
			for (String line : new String[] { null, "tester/secret", statement }) {
				if (line != null)
					out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				answer.setLength(0);
				for (int b; (b = in.read()) >= 0 && b != '>';)
					answer.append((char) b);
			}
			return answer.toString();
		}
	}
}
