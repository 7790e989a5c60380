package com.fenrenix.tde.debug.core.comm;

/**
 * A place in the program as the host names it: the OM element, the part of it (the procedure) and
 * the block number of the source element, which scopes variable requests.
 */
public class ProgramPoint {
	protected String omElt;
	protected String omPart;
	/**
	 * Stays 0 until setBlockNumber is called, the same value getBlock gives for an unknown
	 * element.
	 */
	protected int blockNumber;

	public ProgramPoint(String omElt, String omPart) {
		this.omElt = omElt;
		this.omPart = omPart;
	}

	public String getOmElt() {
		return omElt;
	}

	public String getOmPart() {
		return omPart;
	}

	public int getBlockNumber() {
		return blockNumber;
	}

	public void setBlockNumber(int blockNumber) {
		this.blockNumber = blockNumber;
	}
}
