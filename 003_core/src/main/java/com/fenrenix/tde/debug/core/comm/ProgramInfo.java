package com.fenrenix.tde.debug.core.comm;

/**
 * What the host's INITIAL event names: the OM element being debugged (e.g. "TEST*SRC.HELLO").
 */
public class ProgramInfo {
	private final String omElt;

	/**
	 * omElt is the first field after the event type of INITIAL.
	 */
	public ProgramInfo(String omElt) {
		this.omElt = omElt;
	}

	public String getOmElt() {
		return omElt;
	}
}
