package com.fenrenix.tde.debug.core.comm;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The register sets of the stopped task: set name to its register values (decimal), in host order.
 */
public class OS2200RegisterSets {
	/**
	 * LinkedHashMap keeps the order in which sets are put, which is the host order.
	 */
	private final LinkedHashMap<String, Vector<String>> sets = new LinkedHashMap<String, Vector<String>>();

	/**
	 * Returns the map itself, so changes made through it show here.
	 */
	public LinkedHashMap<String, Vector<String>> getSets() {
		return sets;
	}
}
