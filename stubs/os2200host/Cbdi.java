/*
 * STAND-IN for the COBOL debug engine ("CBDI") that the COBOL debug target (CBDIDebugTarget) drives;
 * this machine has none. It is no part of the product. The COBOL launcher starts it in debug mode
 * from PATH (stubs/bin/cbdi) in the program's folder:
 *     cbdi <port> <program>
 * It runs the program's COBOL source (the source file name the program carries, as GnuCOBOL records
 * it, found beside the program) with the PADS stand-in's interpreter (Program), DISPLAY and ACCEPT on
 * its own standard output and input, which the Console shows and feeds. It connects to the target on
 * 127.0.0.1:<port>, presents itself (HELLO source program-id pid) and answers one request per line,
 * fields separated by tabs:
 *     BREAK line | CLEAR line | RUN | INTO | OVER | OUT | RUNTO line | JUMP line | SUSPEND | QUIT
 *     STACK (the line of each frame, innermost first) | VARS | VAR name
 *     MEMBERS sdd-offset subscripts (the variable records of Program.record) | TRAP number name | UNTRAP number
 * with "OK count" and count data lines, or "ERR text". Events: "EVT STOPPED reason line" (reason
 * TRAP_EXECUTION, STEP, TRAP_CHANGE, ERROR_CONDITION or SUSPEND) and "EVT EXITED".
 */
package os2200host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Cbdi {
	private final Program program;
	private final Writer out;
	private volatile boolean executing;
	/** The line of a run to line, a breakpoint taken away when the program stops there. */
	private int temporary = -1;

	private Cbdi(Program program, Socket socket) throws IOException {
		this.program = program;
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		Path source = source(Paths.get(args[1]).toAbsolutePath());
		Program program = new Program("", source.getFileName().toString(), "",
				Files.readAllLines(source, StandardCharsets.ISO_8859_1));
		program.display = System.out;
		program.accept = new BufferedReader(new InputStreamReader(System.in));
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]))) {
			new Cbdi(program, socket).serve(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
		}
		System.exit(0);
	}

	/** The source the program was compiled from: the first COBOL file name in it that exists beside it. */
	private static Path source(Path program) throws IOException {
		Matcher m = Pattern.compile("[\\w.-]+\\.(?i:cob|cbl)")
				.matcher(new String(Files.readAllBytes(program), StandardCharsets.ISO_8859_1));
		while (m.find())
			if (Files.isRegularFile(program.resolveSibling(m.group())))
				return program.resolveSibling(m.group());
		throw new IOException("No COBOL source named in " + program);
	}

	private void serve(BufferedReader in) throws IOException {
		send("HELLO", program.elt, program.programId, Long.toString(ProcessHandle.current().pid()));
		for (String line; (line = in.readLine()) != null && !line.equals("QUIT");)
			request(line.split("\t", -1));
	}

	private void request(String[] f) throws IOException {
		List<String[]> data = new ArrayList<>();
		String error = "";
		Program.Mode run = null; // the program runs once the answer is sent
		try {
			if (executing && !f[0].matches("BREAK|CLEAR|SUSPEND"))
				error = "THE PROGRAM IS EXECUTING";
			else
				switch (f[0]) {
				case "BREAK" -> error = program.setBreak(Integer.parseInt(f[1]));
				case "CLEAR" -> program.removeBreak(Integer.parseInt(f[1]));
				case "RUN" -> run = Program.Mode.RUN;
				case "INTO", "OVER", "OUT" -> run = Program.Mode.valueOf(f[0]);
				case "RUNTO" -> {
					error = program.setBreak(Integer.parseInt(f[1]));
					if (error.isEmpty())
						temporary = Integer.parseInt(f[1]);
					run = Program.Mode.RUN;
				}
				case "JUMP" -> error = program.jump(Integer.parseInt(f[1]));
				case "SUSPEND" -> program.interrupt = executing ? "SUSPEND" : null;
				case "STACK" -> {
					data.add(new String[] { Integer.toString(program.line(program.pc())) });
					for (int[] c : program.callers())
						data.add(new String[] { Integer.toString(c[1]) });
				}
				case "VARS" -> data.addAll(program.variables());
				case "VAR" -> data.add(program.record(program.resolve(f[1])));
				case "MEMBERS" -> data.addAll(program.members(f[1], f[2]));
				case "TRAP" -> error = program.setTrap(Integer.parseInt(f[1]), f[2]);
				case "UNTRAP" -> error = program.removeTrap(Integer.parseInt(f[1]));
				default -> error = "UNKNOWN REQUEST " + f[0];
				}
		} catch (IllegalArgumentException | IndexOutOfBoundsException x) {
			error = String.valueOf(x.getMessage());
		}
		if (error.contains("*E5302*")) // the line already has a breakpoint
			error = "";
		if (!error.isEmpty())
			send("ERR", error.replaceFirst("^21 ", ""));
		else {
			send("OK", Integer.toString(data.size()));
			for (String[] d : data)
				send(d);
			if (run != null)
				go(run);
		}
	}

	/** Runs the program on a thread of its own; its stop becomes an event, its end ends the engine. */
	private void go(Program.Mode mode) {
		executing = true;
		Thread runner = new Thread(() -> {
			Program.Stop stop = program.resume(mode);
			executing = false;
			try {
				if (stop.event().equals("PROGRAM_EXIT")) {
					System.out.flush();
					send("EVT", "EXITED");
					System.exit(0);
				}
				int line = program.line(stop.pc());
				if (line == temporary) {
					program.removeBreak(temporary);
					temporary = -1;
				}
				send("EVT", "STOPPED", stop.event(), Integer.toString(line));
			} catch (IOException x) {
				System.exit(1);
			}
		}, "cbdi-run");
		runner.setDaemon(true);
		runner.start();
	}

	private void send(String... fields) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++)
			b.append(i == 0 ? "" : "\t").append(fields[i].replaceAll("[\\t\\r\\n]", " "));
		synchronized (out) {
			out.write(b.append('\n').toString());
			out.flush();
		}
	}
}
