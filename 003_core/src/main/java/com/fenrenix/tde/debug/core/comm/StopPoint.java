package com.fenrenix.tde.debug.core.comm;

/**
 * Where a task stopped: a program point plus the source element ("QUAL*FILE.ELT/VER") and its line.
 * On the wire: omElt, omPart, element, line.
 */
public class StopPoint extends ProgramPoint {
	private final String stopElement;
	private final int stopLineNumber;

	public StopPoint(String omElt, String omPart, String stopElement, int stopLineNumber) {
		super(omElt, omPart);
		this.stopElement = stopElement;
		this.stopLineNumber = stopLineNumber;
	}

	static StopPoint parse(String[] f, int at) {
		// Reads four fields starting at at; too few fields or a non-numeric line throws, which
		// ends the connection.
		return new StopPoint(f[at], f[at + 1], f[at + 2], Integer.parseInt(f[at + 3]));
	}

	String[] fields() {
		// Same order that parse reads, so parse(fields(), 0) gives an equal stop point.
		return new String[] { omElt, omPart, stopElement, Integer.toString(stopLineNumber) };
	}

	public String getStopElement() {
		return stopElement;
	}

	public int getStopLineNumber() {
		return stopLineNumber;
	}
}
