/*
 * Part of the STAND-IN for the OS 2200 host (this machine has none): one demand session, from the
 * sign-on dialogue to ECL statements and the CIFSUT shell, as the project's client code drives it.
 */
package os2200host;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads lines (ended by LF, CR, CRLF or CR NUL; backspace edits), echoes them while signed on and
 * the client wants echo, and answers each line in one write whose last character is the session's
 * start-of-entry (SOE) character: '>' until "@@TTY S,n" sets it to byte n.
 */
final class HostSession {
	static final String CRLF = "\r\n";
	static final String PROMPT = "Enter your user-id/password and clearance level:" + CRLF;

	/** ECL verb (upper case) to handler; other parts of the stand-in add their verbs here. */
	static final Map<String, Ecl.Command> ECL = new ConcurrentHashMap<>();
	static {
		FileCommands.register(ECL);
		Pads.register(ECL);
		Processors.register(ECL);
	}

	final OS2200Host host;
	final Share share;
	private final Socket socket;
	private final String who;
	private final Telnet telnet;
	/** Signed-on user id (upper case), null before sign-on. */
	String user;
	char soe = '>';
	/** CIFSUT shell active, and its working directory. */
	boolean cifsut;
	String cwd = "/";
	/** @USE internal names (upper case) to file names. */
	final Map<String, String> useNames = new HashMap<>();
	/** Processor reading data lines, if one runs. */
	Ecl.DataReader reader;
	/** Data file the run's output goes to (@BRKPT PRINT$/file), and the depth of @ADD streams. */
	Path printFile;
	int adds;

	private final StringBuilder line = new StringBuilder();
	private final StringBuilder out = new StringBuilder();
	private boolean lastCR;

	HostSession(OS2200Host host, Socket socket, int id) {
		this.host = host;
		this.share = host.share;
		this.socket = socket;
		this.who = "[" + id + "]";
		Telnet t = null;
		try {
			t = new Telnet(socket.getInputStream(), socket.getOutputStream(), who);
		} catch (IOException e) {
			OS2200Host.log(who + " " + e);
		}
		this.telnet = t;
	}

	void run() {
		try (Socket s = socket) {
			if (telnet == null)
				return;
			OS2200Host.log(who + " connect from " + s.getRemoteSocketAddress());
			telnet.open("*OS 2200 STAND-IN* " + s.getLocalAddress().getHostAddress() + CRLF + PROMPT + soe);
			for (byte[] data; (data = telnet.read()) != null;) {
				for (byte b : data)
					take(b & 0xFF);
				telnet.write(out.toString());
				out.setLength(0);
			}
		} catch (IOException e) {
			OS2200Host.log(who + " " + e);
		}
		OS2200Host.log(who + " closed");
	}

	private boolean echoing() {
		return user != null && telnet.echo;
	}

	private void take(int b) throws IOException {
		if (b == '\r' || b == '\n' || (b == 0 && lastCR)) {
			boolean continuation = lastCR && b != '\r'; // the LF or NUL of CRLF / CR NUL
			lastCR = b == '\r';
			if (continuation)
				return;
			String text = line.toString();
			line.setLength(0);
			if (echoing())
				out.append(CRLF);
			answer(text);
		} else {
			lastCR = false;
			if (b == 8 || b == 127) {
				if (line.length() > 0) {
					line.setLength(line.length() - 1);
					if (echoing())
						out.append("\b \b");
				}
			} else if (b != 0) {
				line.append((char) b);
				if (echoing())
					out.append((char) b);
			}
		}
	}

	private void answer(String text) {
		boolean signedOn = user != null;
		OS2200Host.log(who + " < " + (signedOn ? text : text.replaceAll("/.*", "/****")));
		String reply;
		try {
			reply = signedOn ? command(text) : signOn(text);
			if (signedOn && printFile != null) { // statement images and output go to the print file
				Files.writeString(printFile, (text.trim().startsWith("@") ? text.trim() + CRLF : "") + reply,
						StandardCharsets.ISO_8859_1, StandardOpenOption.APPEND);
				reply = "";
			}
		} catch (IllegalArgumentException e) {
			reply = "ERROR: " + e.getMessage() + CRLF;
		} catch (Exception e) {
			OS2200Host.log(who + " " + e);
			reply = "*ERROR* STAND-IN FAILURE: " + e + CRLF;
		}
		out.append(reply).append(soe);
		String[] lines = reply.split(CRLF);
		OS2200Host.log(who + " > " + (reply.isEmpty() ? "" : lines[0])
				+ (lines.length > 1 ? " ... (" + lines.length + " lines)" : "") + " +SOE " + (int) soe);
	}

	private String signOn(String text) {
		int slash = text.indexOf('/');
		String[] pw = slash < 0 ? new String[] { "" } : text.substring(slash + 1).trim().split("\\s+");
		if (slash > 0 && host.signOnOk(text.substring(0, slash).trim(), pw[0])) {
			user = text.substring(0, slash).trim().toUpperCase();
			LocalDateTime now = LocalDateTime.now();
			return "*OS 2200 STAND-IN* USER " + user + " SIGNED ON" + CRLF + "DATE: "
					+ now.format(DateTimeFormatter.ofPattern("MMddyy")) + "  TIME: "
					+ now.format(DateTimeFormatter.ofPattern("HHmmss")) + CRLF;
		}
		return PROMPT;
	}

	String command(String text) throws IOException {
		String t = text.trim();
		if (t.startsWith("@@"))
			return transparent(t);
		if (t.startsWith("@")) {
			if (cifsut) { // an ECL statement ends the CIFSUT shell and then runs
				cifsut = false;
				if (t.equals("@"))
					return "";
			}
			String before = "";
			if (reader != null) {
				before = reader.end(this);
				reader = null;
				if (t.equalsIgnoreCase("@EOF"))
					return before;
			}
			return before + statement(Ecl.parse(t));
		}
		if (cifsut)
			return Cifsut.run(this, t);
		if (reader != null)
			return reader.data(this, text);
		return t.isEmpty() ? "" : "DATA IGNORED - IN CONTROL MODE" + CRLF;
	}

	private String statement(Ecl ecl) throws IOException {
		if (ecl.verb().isEmpty())
			return "";
		Ecl.Command c = ECL.get(ecl.verb());
		return c != null ? c.run(this, ecl) : "ERROR: " + ecl.verb() + " IS NOT A VALID ECL STATEMENT" + CRLF;
	}

	/** "@@TTY S,<n>" sets the SOE character; other transparent commands are refused. */
	private String transparent(String t) {
		String[] w = t.substring(2).trim().toUpperCase().split("[\\s,]+");
		if (w.length == 3 && w[0].equals("TTY") && w[1].equals("S") && w[2].matches("\\d{1,3}")
				&& Integer.parseInt(w[2]) < 256) {
			soe = (char) Integer.parseInt(w[2]);
			return "";
		}
		return "ERROR: " + t + " IS NOT A VALID TRANSPARENT COMMAND" + CRLF;
	}

	/** "FURPUR STAND-IN 2024 Jun 5 Wed 1430:07": the utility banner carrying the current time. */
	static String furpur() {
		return "FURPUR STAND-IN "
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy MMM d EEE HHmm:ss", Locale.ENGLISH)) + CRLF;
	}
}
