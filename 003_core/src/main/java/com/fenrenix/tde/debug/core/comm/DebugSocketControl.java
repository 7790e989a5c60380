package com.fenrenix.tde.debug.core.comm;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * One connection the host's debugger made to the workstation. The line protocol (UTF-8, one
 * message per line, fields separated by TAB, with the escapes \\ \t \n \r inside a field):
 * <pre>
 * host -> workstation   HELLO id padsLibLevel     first line: the debug id and the PADS library level
 *                       EVT type fields...        an event; type is a MessageType name without "tp"
 *                       RSP seq count text        the reply to request seq; count data lines follow
 * workstation -> host   REQ seq COMMAND args...   a request (see WriterTo2200), one reply each
 *                       STOP                      stop the running program at a PADS command; no reply
 * </pre>
 * A reader thread takes the lines; events go to the listener on a dispatch thread of their own,
 * in order, so the listener may send requests while it handles one.
 */
public class DebugSocketControl {
	static final Logger logger = Logger.getLogger("com.fenrenix.os2200");
	/**
	 * Seconds that request waits for each reply it takes from the queue before it gives up.
	 */
	private static final long REPLY_TIMEOUT = 60;
	/**
	 * Sentinel that ends the dispatcher; it is compared by identity and never reaches the
	 * listener.
	 */
	private static final DebugCallback END_OF_EVENTS = new DebugCallback(null, null);

	final OS2200DebugConnect conn;
	private final Socket socket;
	private final BufferedReader in;
	private final Writer out;
	private final WriterTo2200 writer;
	private final LinkedBlockingQueue<DebugCallback> events = new LinkedBlockingQueue<DebugCallback>();
	private final LinkedBlockingQueue<Reply> replies = new LinkedBlockingQueue<Reply>();
	/**
	 * Serialises requests, so only one waits on the reply queue at a time and seq numbers go out
	 * in order.
	 */
	private final Object requestLock = new Object();
	private int seq;
	private volatile boolean validated;
	/** Set once the session ends on purpose (exit event, END, STOP, terminate): a close is then no loss. */
	private volatile boolean ended;

	/** A reply: its text and data records. */
	static final class Reply {
		final int seq;
		final String text;
		final List<String[]> data;

		Reply(int seq, String text, List<String[]> data) {
			this.seq = seq;
			this.text = text;
			this.data = data;
		}
	}

	DebugSocketControl(OS2200DebugConnect conn, Socket socket) throws IOException {
		this.conn = conn;
		this.socket = socket;
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		writer = new WriterTo2200(this);
	}

	public WriterTo2200 getWriter() {
		return writer;
	}

	boolean isValidated() {
		return validated;
	}

	void start() {
		// Reading and dispatching run on separate threads, so the reader keeps taking replies
		// while the listener waits on a request.
		Thread reader = new Thread(this::read, "OS2200 debug reader " + socket.getRemoteSocketAddress());
		reader.setDaemon(true);
		reader.start();
		Thread dispatcher = new Thread(this::dispatch, "OS2200 debug events " + socket.getRemoteSocketAddress());
		dispatcher.setDaemon(true);
		dispatcher.start();
	}

	private void read() {
		try {
			// String.valueOf turns an immediate end of stream (null) into "null", which then fails
			// the HELLO check instead of throwing.
			String[] hello = fields(String.valueOf(in.readLine()));
			if (hello.length < 3 || !hello[0].equals("HELLO"))
				throw new IOException("not a debugger greeting: " + String.join(" ", hello));
			// Events are dropped until the id is accepted, so a rejected connection still reads
			// lines but delivers no events.
			validated = conn.validate(this, hello[1], hello[2]);
			for (String line; (line = in.readLine()) != null;) {
				String[] f = fields(line);
				if (f[0].equals("RSP") && f.length >= 4) {
					List<String[]> data = new ArrayList<String[]>();
					// f[2] counts the data lines that follow the RSP line; they are read here so
					// they are not taken for messages.
					for (int i = Integer.parseInt(f[2]); i > 0; i--) {
						String d = in.readLine();
						if (d == null)
							throw new IOException("reply cut short");
						data.add(fields(d));
					}
					replies.put(new Reply(Integer.parseInt(f[1]), f[3], data));
				} else if (f[0].equals("EVT") && f.length >= 2) {
					if (validated)
						event(f);
				} else
					logger.info("debug connection: line ignored: " + line);
			}
		} catch (IOException | RuntimeException | InterruptedException e) {
			// A close after an intended end is expected, so it is not logged.
			if (!ended)
				logger.info("debug connection failed", e);
		} finally {
			close();
			// A reply with null text marks the close; it wakes a waiting request, which puts it
			// back for the next one.
			replies.add(new Reply(-1, null, null));
			// Only a validated session that ended without warning tells the listener the program
			// was lost.
			if (validated && !ended)
				post(MessageType.tpPrecipitousTerminate, Messages.getString("DebugSocketControl_0"));
			// Added last, so the termination callback is dispatched before the dispatcher stops.
			events.add(END_OF_EVENTS);
		}
	}

	private void event(String[] f) {
		// An unknown type name throws IllegalArgumentException, which ends the connection.
		MessageType type = MessageType.valueOf("tp" + f[1]);
		Object thing = null;
		switch (type) {
		case tpINITIAL:
			thing = new ProgramInfo(f[2]);
			break;
		case tpTRAP_EXECUTION:
		case tpSTEP:
		case tpERROR_CONDITION:
		case tpTRAP_CONDITION:
		case tpTRAP_CHANGE:
			thing = StopPoint.parse(f, 2);
			break;
		case tpPROGRAM_EXIT:
		case tpSimpleExit:
		case tpTASKTERMINATE:
		case tpPrestartAbort:
			// Exit events mark an intended end, so the close that follows reports no loss.
			ended = true;
			break;
		default:
			// Other events carry their first field as text, or null when there is none.
			thing = f.length > 2 ? f[2] : null;
		}
		post(type, thing);
	}

	/** Queues a callback of this connection for the listener. */
	void post(MessageType type, Object thing) {
		events.add(new DebugCallback(type, thing, this));
	}

	private void dispatch() {
		try {
			// Runs until the sentinel; a failing callback is logged and the rest still run.
			for (DebugCallback c; (c = events.take()) != END_OF_EVENTS;)
				try {
					conn.getListener().debugCall(c);
				} catch (RuntimeException e) {
					logger.error("debug listener failed on " + c.getCallType(), e);
				}
		} catch (InterruptedException e) {
			// ends the dispatcher
		}
	}

	/** Sends a request and waits for its reply. */
	Reply request(String command, String... args) throws IOException {
		synchronized (requestLock) {
			// Seq starts at 1, so it never equals the -1 of the close marker.
			int n = ++seq;
			String[] f = new String[args.length + 3];
			f[0] = "REQ";
			f[1] = Integer.toString(n);
			f[2] = command;
			System.arraycopy(args, 0, f, 3, args.length);
			send(line(f));
			try {
				// Replies with another seq, left over from a timed-out request, are dropped.
				for (;;) {
					Reply r = replies.poll(REPLY_TIMEOUT, TimeUnit.SECONDS);
					if (r == null)
						throw new SocketTimeoutException("no reply from the host to " + command);
					if (r.text == null) {
						// Put back so every later request also sees the connection as closed.
						replies.add(r);
						throw new IOException("the host closed the debug connection");
					}
					if (r.seq == n)
						return r;
				}
			} catch (InterruptedException e) {
				throw new IOException("interrupted waiting for the host", e);
			}
		}
	}

	void send(String line) throws IOException {
		// Locks on the writer itself, as STOP is sent without requestLock.
		synchronized (out) {
			out.write(line + "\n");
			out.flush();
		}
	}

	/** Marks the session as ending on purpose. */
	void ending() {
		ended = true;
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}

	/** Joins fields into one line, escaping backslash, TAB, LF and CR. */
	static String line(String... fields) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				b.append('\t');
			// A null field goes out as an empty field.
			String s = fields[i] == null ? "" : fields[i];
			for (int k = 0; k < s.length(); k++) {
				char c = s.charAt(k);
				switch (c) {
				case '\\' -> b.append("\\\\");
				case '\t' -> b.append("\\t");
				case '\n' -> b.append("\\n");
				case '\r' -> b.append("\\r");
				default -> b.append(c);
				}
			}
		}
		return b.toString();
	}

	/** Splits a line into its fields and undoes the escapes. */
	static String[] fields(String line) {
		// Limit -1 keeps trailing empty fields; e.g. "A", TAB, TAB splits into 3 fields, not 1.
		String[] f = line.split("\t", -1);
		for (int i = 0; i < f.length; i++) {
			if (f[i].indexOf('\\') < 0)
				continue;
			StringBuilder b = new StringBuilder();
			for (int k = 0; k < f[i].length(); k++) {
				char c = f[i].charAt(k);
				// A backslash at the very end is kept; any other escaped character stands for
				// itself, e.g. backslash x gives x.
				if (c == '\\' && k + 1 < f[i].length()) {
					char e = f[i].charAt(++k);
					b.append(e == 't' ? '\t' : e == 'n' ? '\n' : e == 'r' ? '\r' : e);
				} else
					b.append(c);
			}
			f[i] = b.toString();
		}
		return f;
	}
}
