/*
 * Starts a host over a temporary accounts file and share directory, reserves a free port, and has
 * OS2200DebugConnect listen there for debug id MYID, with every callback queued. Each test
 * launches the program with @PADS through ecl, then reads callbacks in order with next and drives
 * the session through WriterTo2200. stop always terminates the connection before it stops the
 * host.
 */
package com.fenrenix.tde.debug.core.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import os2200host.OS2200Host;

/** A debug session of the workstation side with the stand-in host's debugger, started by @PADS. */
class OS2200DebugConnectTest {
	@TempDir
	Path dir;
	OS2200Host host;
	int hostPort, debugPort;
	OS2200DebugConnect conn;
	final LinkedBlockingQueue<DebugCallback> calls = new LinkedBlockingQueue<>();

	@BeforeEach
	void start() throws IOException {
		// Set before the host is built, so its home lies inside the temporary directory.
		System.setProperty("os2200.standin.home", dir.resolve("home").toString());
		Path src = Files.createDirectories(dir.resolve("share/os2200/TEST/SRC"));
		Files.write(src.resolve("HELLO.COB"), List.of("       IDENTIFICATION DIVISION.",
				"       PROGRAM-ID. HELLO.", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.",
				"       01 COUNTER PIC 9(4) VALUE 5.", "       01 TOTALS.", "          05 ITEM PIC 9(3) OCCURS 3 VALUE 7.",
				"       PROCEDURE DIVISION.", "       MAIN-PARA.", "           PERFORM BUMP 2 TIMES.",
				"           STOP RUN.", "       BUMP.", "           ADD 1 TO COUNTER.", "           MOVE COUNTER TO ITEM(2)."));
		// The one account ecl signs on with.
		Files.writeString(dir.resolve("accounts"), "tester/secret\n");
		host = new OS2200Host(0, dir.resolve("accounts"), dir.resolve("share"));
		hostPort = host.start();
		// The socket is closed at once so that only the port number is kept for the debug
		// connection.
		try (ServerSocket free = new ServerSocket(0)) {
			debugPort = free.getLocalPort();
		}
		conn = new OS2200DebugConnect(null);
		conn.startDebug(debugPort, "MYID", new DebugListener() {
			public void debugCall(DebugCallback c) {
				calls.add(c);
			}
		});
	}

	@AfterEach
	void stop() {
		conn.terminateIt();
		host.stop();
	}

	/** Signs on to the host and runs the ECL statement; returns what the host answered. */
	String ecl(String statement) throws IOException {
		try (Socket s = new Socket("127.0.0.1", hostPort)) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder answer = new StringBuilder();
			// Null first: only the greeting up to the first '>' prompt is read; then the sign-on
			// and the statement each get their own answer, and only the statement's answer is
			// returned.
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

	DebugCallback next(MessageType type) throws InterruptedException {
		// Waits up to ten seconds; a timeout compares the expected type with null and fails the
		// test.
		DebugCallback c = calls.poll(10, TimeUnit.SECONDS);
		assertEquals(type, c == null ? null : c.getCallType());
		return c;
	}

	VariableInfo variable(List<VariableInfo> list, String name) {
		return list.stream().filter(v -> v.getVariableName().equals(name)).findFirst().orElseThrow();
	}

	@Test
	void sessionStopsAtBreakpointStepsAndShowsVariables() throws Exception {
		assertTrue(ecl("@PADS TEST*SRC.HELLO,MYID,127.0.0.1," + debugPort).contains("PADS STAND-IN"));
		assertEquals("2.1.0", next(MessageType.tpPADSLIB_LEVEL).getCallThing());
		DebugCallback initial = next(MessageType.tpINITIAL);
		String om = ((ProgramInfo) initial.getCallThing()).getOmElt();
		WriterTo2200 w = initial.getCallerControl().getWriter();
		assertEquals("TEST*SRC.HELLO/COB", w.getOMSDD(om).get("HELLO/COB"));
		assertEquals(TaskInfo.TaskState.PadsCommand, w.getTaskList().get(0).getTaskState());
		assertEquals("", w.setBrkpt(om, "HELLO/COB", "13"));
		assertTrue(w.setBrkpt(om, "HELLO/COB", "12").startsWith("21 "));
		assertTrue(w.run());

		StopPoint hit = (StopPoint) next(MessageType.tpTRAP_EXECUTION).getCallThing();
		assertEquals(13, hit.getStopLineNumber());
		assertEquals("BUMP", hit.getOmPart());
		WalkbackPoint caller = w.getStack();
		assertEquals(10, caller.getStopLineNumber());
		assertNull(caller.getNextWalkbackPoint().getNextWalkbackPoint());
		assertEquals("5", variable(w.getVariables(hit).getLocalVariableSet().getSubVariables(), "COUNTER").getValue());

		assertEquals("", w.stepOver());
		assertEquals(14, ((StopPoint) next(MessageType.tpSTEP).getCallThing()).getStopLineNumber());
		assertEquals("", w.stepOver());
		StopPoint again = (StopPoint) next(MessageType.tpSTEP).getCallThing();
		assertEquals(13, again.getStopLineNumber());
		VariableInfo totals = variable(w.getVariables(again).getLocalVariableSet().getSubVariables(), "TOTALS");
		VariableInfo item = w.getStructureInfoInArray(totals.getSddOffset(), "").getLocalVariableSet()
				.getSubVariables().get(0);
		assertTrue(item.isArray() && item.getDimLimits()[0].y == 3);
		assertEquals("&~&7&~&6&~&7", w.getArrayValues("TOTALS.ITEM", 1, 3, 0, again).getVarValue());

		// Sets COUNTER in block 1 before running to the exit; onWithPads then lets the program
		// finish.
		w.changeVariable("COUNTER", "41", om, again.getOmPart(), 1);
		assertTrue(w.run());
		next(MessageType.tpPROGRAM_EXIT);
		w.onWithPads();
	}

	@Test
	void wrongIdIsRejectedAndEnded() throws Exception {
		// OTHER differs from MYID, so the session is refused.
		ecl("@PADS TEST*SRC.HELLO,OTHER,127.0.0.1," + debugPort);
		DebugCallback wrong = next(MessageType.tpWrongID);
		assertEquals("OTHER", wrong.getCallThing());
		assertEquals(OS2200DebugConnect.InitState.Rejected, conn.getInitState());
		assertTrue(wrong.getCallerControl().getWriter().EndSession());
		assertNull(conn.get2200Writer());
		// No further callback may arrive within a second after the refused session ends.
		assertNull(calls.poll(1, TimeUnit.SECONDS));
	}
}
