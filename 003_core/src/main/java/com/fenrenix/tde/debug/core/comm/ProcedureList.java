package com.fenrenix.tde.debug.core.comm;

import java.util.Hashtable;

/**
 * The source elements of one OM element with their block numbers.
 */
public class ProcedureList {
	private final String omElt;
	private final Hashtable<String, Integer> blocks = new Hashtable<String, Integer>();

	ProcedureList(String omElt) {
		this.omElt = omElt;
	}

	String getOmElt() {
		return omElt;
	}

	void put(String element, int block) {
		// Keys are upper-cased both here and in getBlock, so lookups ignore case.
		blocks.put(element.toUpperCase(), block);
	}

	/** The block number of a source element ("QUAL*FILE.ELT/VER"), 0 when the list does not hold it. */
	public int getBlock(String element) {
		Integer b = element == null ? null : blocks.get(element.toUpperCase());
		// A null element also yields 0.
		return b == null ? 0 : b;
	}
}
