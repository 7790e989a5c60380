/*
 * Part of the STAND-IN for the OS 2200 host (this machine has none): the PADS debugger calling back
 * to the workstation. The ECL statement
 *     @PADS program,debug-id,address,port
 * starts the program (the OM element QUAL*FILE.ELT, run from its source element ELT/VER in the
 * same file; or name the source element itself) under the debugger, which connects to the
 * workstation's address and port, presents the debug id and serves the line protocol of the
 * client's DebugSocketControl and WriterTo2200 (HELLO, EVT, REQ/RSP, STOP), answering from the
 * state of the running program (Program). The statement answers at once; the session goes on in
 * the background until the program ends or the workstation ends it.
 */
package os2200host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Pads {
	/** The PADS library level this host presents; the client checks it against its PadsLibRange.txt. */
	static final String LIB_LEVEL = "2.1.0";
	private static final String CRLF = HostSession.CRLF;
	private static final String TASK = "1";

	static void register(Map<String, Ecl.Command> m) {
		m.put("PADS", Pads::start);
	}

	private final Program program;
	private final Socket socket;
	private final String id, who;
	private final BufferedReader in;
	private final Writer out;
	private Thread runner;
	private volatile boolean executing;

	private Pads(Program program, Socket socket, String id) throws IOException {
		this.program = program;
		this.socket = socket;
		this.id = id;
		this.who = "PADS " + program.omName() + " -> " + socket.getRemoteSocketAddress();
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** @PADS program,debug-id,address,port */
	private static String start(HostSession s, Ecl e) throws IOException {
		if (e.arg(0).isEmpty() || e.arg(1).isEmpty() || e.arg(2).isEmpty() || !e.arg(3).matches("\\d+"))
			return "ERROR: @PADS NEEDS PROGRAM,DEBUG-ID,ADDRESS,PORT" + CRLF;
		Share.Spec spec = Share.spec(e.arg(0), s);
		if (!Files.isDirectory(s.share.file(spec)))
			return "ERROR: FILE " + spec.fileName() + " IS NOT CATALOGUED" + CRLF;
		Path source = null;
		for (Path p : s.share.elements(new Share.Spec(spec.qual(), spec.file(), spec.elt(),
				spec.ver().isEmpty() ? "*" : spec.ver())))
			if (source == null && !Share.nameVersion(p)[1].isEmpty())
				source = p;
		if (source == null)
			return "ERROR: NO SOURCE ELEMENT " + spec.elt() + " IN " + spec.fileName() + CRLF;
		String[] nv = Share.nameVersion(source);
		Program program = new Program(spec.qual() + "*" + spec.file(), nv[0], nv[1],
				Files.readAllLines(source, StandardCharsets.ISO_8859_1));
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(e.arg(2), Integer.parseInt(e.arg(3))), 10000);
		} catch (IOException x) {
			socket.close();
			return "ERROR: PADS CANNOT REACH THE WORKSTATION " + e.arg(2) + ":" + e.arg(3) + " (" + x.getMessage()
					+ ")" + CRLF;
		}
		Pads pads = new Pads(program, socket, e.arg(1));
		Thread t = new Thread(pads::serve, "os2200host-pads");
		t.setDaemon(true);
		t.start();
		return "PADS STAND-IN: " + program.omName() + " (" + program.fullName() + ") DEBUGGED FROM " + e.arg(2)
				+ ":" + e.arg(3) + " AS " + e.arg(1) + CRLF;
	}

	private void serve() {
		OS2200Host.log(who + " connected");
		try (Socket s = socket) {
			// The library level sent here is a fixed value, whereas a real host reports the level
			// of the PADS library it has installed, which is why the client checks the reported
			// level against a range.
			send("HELLO", id, LIB_LEVEL);
			send("EVT", "INITIAL", program.omName());
			for (String line; (line = in.readLine()) != null;) {
				String[] f = fields(line);
				if (f[0].equals("STOP") && executing)
					program.interrupt = "";
				else if (f[0].equals("REQ") && f.length >= 3 && !request(f))
					break;
			}
		} catch (IOException | InterruptedException x) {
			OS2200Host.log(who + " " + x);
		}
		program.interrupt = "";
		OS2200Host.log(who + " closed");
	}

	/** Answers one request; false when the session is over. */
	private boolean request(String[] f) throws IOException, InterruptedException {
		String seq = f[1], command = f[2];
		List<String[]> data = new ArrayList<>();
		String text = "";
		boolean more = true;
		try {
			if (executing && !command.matches("TASKS|END|INTERRUPT|SELECT|SETBRK|REMBRK|TRAP|REMTRAP"))
				text = "21 *E5320* THE PROGRAM IS EXECUTING";
			else
				switch (command) {
				case "TASKS" -> data.add(new String[] { TASK, executing ? "RUNNING" : "STOPPED", program.elt });
				case "START" -> {
					if (program.firstLine() < 0)
						text = "21 *E5330* " + program.fullName() + " HAS NO EXECUTABLE LINES";
					else
						data.add(new String[] { program.fullName(), Integer.toString(program.firstLine()) });
				}
				case "LIBPROCLEVEL" -> text = LIB_LEVEL;
				case "OMSDD" -> data.add(new String[] { program.sourceName(), program.fullName() });
				case "PROCS" -> data.add(new String[] { program.fullName(), "1" });
				case "SETBRK", "REMBRK" -> text = breakpoint(command, f[3], f[4], f[5]);
				case "RUN" -> go(Program.Mode.RUN);
				case "STEP", "STEPINTO" -> text = step(Program.Mode.INTO);
				case "STEPOVER" -> text = step(Program.Mode.OVER);
				case "STEPOUT" -> text = step(Program.Mode.OUT);
				case "REMOVESTEP" -> program.activeStep = false;
				case "STACK" -> {
					for (int[] c : program.callers())
						data.add(point(program.part(c[0]), c[1]));
					data.add(new String[] { program.omName(), "RUN", "", "0" });
				}
				case "VARS" -> data.addAll(program.variables());
				case "STRUCT" -> data.addAll(program.members(f[3], f.length > 4 ? f[4] : ""));
				case "VAR" -> {
					try {
						data.add(program.record(program.resolve(f[3])));
					} catch (IllegalArgumentException x) {
						data.add(new String[] { "E", x.getMessage() });
					}
				}
				case "ARRAY" -> text = program.slice(f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5]));
				case "VALUE" -> text = program.get(program.resolve(f[3]));
				case "CSTRING" -> {
					String v = program.get(program.resolve(f[3]));
					int nul = v.indexOf('\0');
					text = v.substring(0, Math.min(nul < 0 ? v.length() : nul, Integer.parseInt(f[4])));
				}
				case "CHANGE" -> program.set(program.resolve(f[3]), Program.literal(f[4]));
				case "TRAP" -> text = program.setTrap(Integer.parseInt(f[4]), f[3]);
				case "REMTRAP" -> text = program.removeTrap(Integer.parseInt(f[3]));
				case "REGS" -> {
					for (Map.Entry<String, long[]> r : program.registers().entrySet()) {
						String[] row = new String[r.getValue().length + 1];
						row[0] = r.getKey();
						for (int i = 0; i < r.getValue().length; i++)
							row[i + 1] = Long.toString(r.getValue()[i]);
						data.add(row);
					}
				}
				case "DUMP" -> {
					StringBuilder hex = new StringBuilder();
					for (byte b : program.dump(Long.parseLong(f[3], 8), Integer.parseInt(f[4])))
						hex.append(String.format("%02x", b & 0xFF));
					data.add(new String[] { hex.toString() });
				}
				case "INTERRUPT" -> {
					if (executing)
						program.interrupt = "STEP";
				}
				case "SELECT" -> text = f.length > 3 && f[3].equals(TASK) ? "" : "21 *E5340* NO SUCH TASK";
				case "END", "ON" -> {
					halt();
					more = false;
				}
				default -> text = "21 *E5399* " + command + " IS NOT A PADS COMMAND";
				}
		} catch (IllegalArgumentException | IndexOutOfBoundsException x) {
			text = "21 *E5350* " + x.getMessage();
		}
		send("RSP", seq, Integer.toString(data.size()), text);
		for (String[] d : data)
			send(d);
		if (command.equals("END"))
			send("EVT", "SimpleExit");
		return more;
	}

	private String breakpoint(String command, String omElt, String source, String line) {
		if (!source.equalsIgnoreCase(program.sourceName()) || !omElt.equalsIgnoreCase(program.omName()))
			return "21 *E5305* " + source + " IS NOT PART OF " + omElt;
		int n = Integer.parseInt(line.replaceAll("\\..*", ""));
		return command.equals("SETBRK") ? program.setBreak(n) : program.removeBreak(n);
	}

	private String step(Program.Mode mode) {
		if (program.activeStep)
			return "21 *E5310* A STEP IS ALREADY ACTIVE - REMOVE STEP FIRST";
		go(mode);
		return "";
	}

	private String[] point(String part, int line) {
		return new String[] { program.omName(), part, program.fullName(), Integer.toString(line) };
	}

	/** Runs the program on a thread of its own; its stop becomes an event. */
	private void go(Program.Mode mode) {
		executing = true;
		runner = new Thread(() -> {
			Program.Stop stop = program.resume(mode);
			executing = false;
			try {
				if (stop.event() == null)
					return;
				if (stop.event().equals("PROGRAM_EXIT"))
					send("EVT", "PROGRAM_EXIT");
				else {
					String[] p = point(program.part(stop.pc()), program.line(stop.pc()));
					send("EVT", stop.event(), p[0], p[1], p[2], p[3]);
				}
			} catch (IOException x) {
				OS2200Host.log(who + " " + x);
			}
		}, "os2200host-pads-run");
		runner.setDaemon(true);
		runner.start();
	}

	/** Stops a running program and waits for it. */
	private void halt() throws InterruptedException {
		if (executing) {
			program.interrupt = "";
			runner.join(5000);
		}
	}

	private void send(String... fields) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				b.append('\t');
			for (char c : String.valueOf(fields[i]).toCharArray())
				b.append(switch (c) {
				case '\\' -> "\\\\";
				case '\t' -> "\\t";
				case '\n' -> "\\n";
				case '\r' -> "\\r";
				default -> String.valueOf(c);
				});
		}
		synchronized (out) {
			out.write(b.append('\n').toString());
			out.flush();
		}
	}

	private static String[] fields(String line) {
		String[] f = line.split("\t", -1);
		for (int i = 0; i < f.length; i++) {
			StringBuilder b = new StringBuilder();
			for (int k = 0; k < f[i].length(); k++) {
				char c = f[i].charAt(k);
				if (c == '\\' && k + 1 < f[i].length()) {
					c = f[i].charAt(++k);
					c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
				}
				b.append(c);
			}
			f[i] = b.toString();
		}
		return f;
	}
}
