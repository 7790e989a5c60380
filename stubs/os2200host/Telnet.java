/*
 * Part of the STAND-IN for the OS 2200 host (this machine has none): the telnet layer of one
 * connection, as the project's telnet client (006 TelnetSocket) expects it.
 */
package os2200host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Strips telnet commands from what the client sends and answers its option requests; the host
 * offers ECHO only (IAC WILL ECHO at connect) and refuses every other option. Replies are sent
 * only when a state changes, so no negotiation loops. Text goes out one byte per character
 * (U+0000-U+00FF) with 0xFF doubled.
 */
final class Telnet {
	static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240, ECHO = 1;

	private final InputStream in;
	private final OutputStream out;
	private final String who;
	/** True while the host echoes input (client said DO ECHO or did not object to WILL ECHO). */
	volatile boolean echo = true;
	/** 0 data, 1 after IAC, 2 after IAC WILL/WONT/DO/DONT, 3 inside SB, 4 IAC inside SB. */
	private int state;
	private int verb;

	Telnet(InputStream in, OutputStream out, String who) {
		this.in = in;
		this.out = out;
		this.who = who;
	}

	/** First write of the connection: IAC WILL ECHO followed by the text, in one packet. */
	void open(String text) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { (byte) IAC, (byte) WILL, ECHO });
		b.writeBytes(bytes(text));
		writeRaw(b.toByteArray());
	}

	/** Blocks for input; returns its data bytes (possibly none), or null at end of stream. */
	byte[] read() throws IOException {
		byte[] buf = new byte[8192];
		int n = in.read(buf);
		if (n < 0)
			return null;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			int b = buf[i] & 0xFF;
			switch (state) {
			case 0 -> {
				if (b == IAC)
					state = 1;
				else
					data.write(b);
			}
			case 1 -> {
				state = 0;
				if (b == IAC)
					data.write(b); // doubled 0xFF is a data byte
				else if (b >= WILL && b <= DONT) {
					verb = b;
					state = 2;
				} else if (b == SB)
					state = 3;
				else // BRK (F3), IP (F4), AO (F5), NOP, ...: accepted, nothing to do
					OS2200Host.log(who + " IAC " + b);
			}
			case 2 -> {
				state = 0;
				option(verb, b);
			}
			case 3 -> state = b == IAC ? 4 : 3;
			default -> state = b == SE ? 0 : 3;
			}
		}
		return data.toByteArray();
	}

	private void option(int verb, int option) throws IOException {
		String[] verbs = { "WILL", "WONT", "DO", "DONT" };
		OS2200Host.log(who + " IAC " + verbs[verb - WILL] + " " + option);
		if (option == ECHO && (verb == DO || verb == DONT)) {
			boolean wanted = verb == DO;
			if (wanted != echo) {
				echo = wanted;
				writeRaw(new byte[] { (byte) IAC, (byte) (wanted ? WILL : WONT), ECHO });
			}
		} else if (verb == DO)
			writeRaw(new byte[] { (byte) IAC, (byte) WONT, (byte) option });
		else if (verb == WILL)
			writeRaw(new byte[] { (byte) IAC, (byte) DONT, (byte) option });
		// WONT and DONT of options that are off anyway need no answer
	}

	void write(String text) throws IOException {
		if (!text.isEmpty())
			writeRaw(bytes(text));
	}

	private synchronized void writeRaw(byte[] b) throws IOException {
		out.write(b);
		out.flush();
	}

	/** Characters to bytes 1:1 (others become '?'), each 0xFF doubled. */
	private static byte[] bytes(String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int v = c > 0xFF ? '?' : c;
			b.write(v);
			if (v == IAC)
				b.write(v);
		}
		return b.toByteArray();
	}
}
