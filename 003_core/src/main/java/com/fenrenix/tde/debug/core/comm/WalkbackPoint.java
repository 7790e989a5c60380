package com.fenrenix.tde.debug.core.comm;

/**
 * One link of the host's walkback (the callers of the stopped point, innermost first). The last
 * link stands for the run that entered the program and has no successor.
 */
public class WalkbackPoint extends StopPoint {
	/**
	 * Null only on the last link, the run. getStack sets it while building the chain.
	 */
	private WalkbackPoint next;

	public WalkbackPoint(String omElt, String omPart, String stopElement, int stopLineNumber) {
		super(omElt, omPart, stopElement, stopLineNumber);
	}

	public WalkbackPoint getNextWalkbackPoint() {
		return next;
	}

	/**
	 * Package-private, so only the comm package links the chain.
	 */
	void setNextWalkbackPoint(WalkbackPoint next) {
		this.next = next;
	}
}
