package com.fenrenix.tde.debug.core.comm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;

/**
 * What the host tells about one variable. On the wire one record
 * "V name type segmentedName value flags dims sddOffset storage" (flags: C has children, A array,
 * L local; dims "ll:ul,ll:ul", outermost first, including the dimensions of enclosing arrays),
 * or "E message" for an error about the variable asked for.
 */
public class VariableInfo {
	/**
	 * Every field starts as "" or an empty array, so a record, or a set with no records, never
	 * hands out null.
	 */
	private String variableName = "";
	private String variableType = "";
	private String segmentedName = "";
	private String value = "";
	private boolean children, array, local;
	private Point[] dimLimits = new Point[0];
	private String sddOffset = "";
	private String storage = "";
	private final ArrayList<String> errorMsgs = new ArrayList<String>();
	private final ArrayList<VariableInfo> subVariables = new ArrayList<VariableInfo>();

	/** The set holding the variable records of a reply (its errors become the set's errors). */
	static VariableInfo set(List<String[]> records) {
		// The set carries no name of its own: only its error messages and the parsed variables, in
		// reply order.
		VariableInfo set = new VariableInfo();
		for (String[] f : records) {
			// Any record not "E" is parsed as a "V" record; it needs all nine fields, or parse
			// throws ArrayIndexOutOfBoundsException.
			if (f[0].equals("E"))
				set.errorMsgs.add(f[1]);
			else
				set.subVariables.add(parse(f));
		}
		return set;
	}

	private static VariableInfo parse(String[] f) {
		VariableInfo v = new VariableInfo();
		v.variableName = f[1];
		v.variableType = f[2];
		v.segmentedName = f[3];
		v.value = f[4];
		// Each flag letter is looked for anywhere in f[5], so "CA" and "AC" both mean an array
		// with children.
		v.children = f[5].indexOf('C') >= 0;
		v.array = f[5].indexOf('A') >= 0;
		v.local = f[5].indexOf('L') >= 0;
		// An empty dims field leaves no dimensions. "1:3,0:9" gives Points (1,3) and (0,9), with x
		// the lower limit and y the upper.
		if (!f[6].isEmpty()) {
			String[] dims = f[6].split(",");
			v.dimLimits = new Point[dims.length];
			for (int i = 0; i < dims.length; i++) {
				String[] lu = dims[i].split(":");
				// A limit that is not a decimal int throws NumberFormatException.
				v.dimLimits[i] = new Point(Integer.parseInt(lu[0]), Integer.parseInt(lu[1]));
			}
		}
		v.sddOffset = f[7];
		v.storage = f[8];
		return v;
	}

	public String getVariableName() {
		return variableName;
	}

	public String getVariableType() {
		return variableType;
	}

	public String getSegmentedName() {
		return segmentedName;
	}

	public String getValue() {
		return value;
	}

	public boolean hasChildren() {
		return children;
	}

	public boolean isArray() {
		return array;
	}

	public boolean isLocal() {
		return local;
	}

	public int getnDim() {
		return dimLimits.length;
	}

	public Point[] getDimLimits() {
		return dimLimits;
	}

	public String getSddOffset() {
		return sddOffset;
	}

	public String getStorage() {
		return storage;
	}

	public ArrayList<String> getErrorMsgs() {
		return errorMsgs;
	}

	public ArrayList<VariableInfo> getSubVariables() {
		return subVariables;
	}
}
