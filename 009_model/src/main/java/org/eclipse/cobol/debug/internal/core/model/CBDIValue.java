/*
 * The value of a data item, computed from the engine record that its CBDIVariable reads again at
 * each new stop. The fields used are the marker at 0 ("E" with a message at 1 on failure), type 2,
 * qualified name 3, value 4, flags 5, dimensions 6, SDD offset 7 and storage 8. Flag A marks a
 * table and flag C a group, whose members come from a MEMBERS request. Children are built once per
 * value object, and CBDIVariable.getValue creates a new one on each call.
 */
package org.eclipse.cobol.debug.internal.core.model;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cobol.core.debug.model.ICOBOLType;
import org.eclipse.cobol.core.debug.model.ICOBOLValue;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IVariable;

/**
 * The value of a COBOL data item at a stop, with its type. A group has its members, a table its
 * elements, in groups of 100 when it has more.
 */
public class CBDIValue extends DebugElement implements ICOBOLValue, ICOBOLType {

	/** Type ids. */
	public static final int ALPHANUMERIC = 1, NUMERIC = 2, GROUP = 3;

	/**
	 * Tables of more than this many elements are shown as ranges of at most this many.
	 */
	private static final int SPLIT = 100;

	private final CBDIVariable fVariable;
	/**
	 * Filled on the first getVariables call and kept for the life of this value object.
	 */
	private IVariable[] fChildren;

	CBDIValue(CBDIVariable variable) {
		super(variable.getDebugTarget());
		fVariable = variable;
	}

	private String[] record() {
		return fVariable.record();
	}

	/**
	 * An "E" record comes from a failed VAR request, or from a variable that has no record yet.
	 */
	private boolean known() {
		return !record()[0].equals("E"); //$NON-NLS-1$
	}

	/** The number of elements when the data item is a table not yet subscripted down to its elements, else 0. */
	private int elements() {
		// Counts the "(" already in the qualified name as the subscripts given. With dimensions
		// "1:10,1:5", a name with one "(" gives 5 from the part after the colon of the second
		// dimension, a name with none gives 10, and one with two is a single element, so it gives
		// 0.
		String[] r = record();
		if (!known() || !r[5].contains("A")) //$NON-NLS-1$
			return 0;
		String[] dims = r[6].split(","); //$NON-NLS-1$
		int subscripts = r[3].length() - r[3].replace("(", "").length(); //$NON-NLS-1$ //$NON-NLS-2$
		return subscripts < dims.length ? Integer.parseInt(dims[subscripts].substring(dims[subscripts].indexOf(':') + 1)) : 0;
	}

	public String getModelIdentifier() {
		return COBOLDebugUtil.getPluginIdentifier();
	}

	public String getReferenceTypeName() {
		return known() ? record()[2] : ""; //$NON-NLS-1$
	}

	public String getValueString() {
		// A failed record shows its message; a table head shows no value of its own.
		return !known() ? record()[1] : elements() > 0 ? "" : record()[4]; //$NON-NLS-1$
	}

	public boolean isAllocated() {
		return known() && !record()[8].contains("not allocated"); //$NON-NLS-1$
	}

	public synchronized IVariable[] getVariables() throws DebugException {
		if (fChildren == null) {
			String[] r = record();
			CBDIDebugTarget target = (CBDIDebugTarget) getDebugTarget();
			List<IVariable> children = new ArrayList<>();
			int n = elements();
			// A table of 250 elements gives range variables [1..100], [101..200] and [201..250],
			// each with the table's qualified name and its own low and high.
			if (isSplited())
				for (int low = 1; low <= n; low += SPLIT) {
					int high = Math.min(n, low + SPLIT - 1);
					children.add(new CBDIVariable(target, "[" + low + ".." + high + "]", r[3], fVariable.getProgramName(), low, high)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			else if (n > 0)
				for (int i = fVariable.getLow() > 0 ? fVariable.getLow() : 1; i <= (fVariable.getLow() > 0 ? fVariable.getHigh() : n); i++)
					children.add(new CBDIVariable(target, target.record(r[3] + "(" + i + ")"))); //$NON-NLS-1$ //$NON-NLS-2$
			else if (known() && r[5].contains("C")) //$NON-NLS-1$
				for (String[] member : target.members(r[7], r[3].contains("(") ? r[3].substring(r[3].indexOf('(')) : "")) //$NON-NLS-1$ //$NON-NLS-2$
					children.add(new CBDIVariable(target, member));
			fChildren = children.toArray(new IVariable[children.size()]);
		}
		return fChildren;
	}

	public boolean hasVariables() {
		// Uses the same tests as getVariables, without sending any request to the engine.
		return elements() > 0 || known() && record()[5].contains("C"); //$NON-NLS-1$
	}

	public String getProgramName() {
		return fVariable.getProgramName();
	}

	public ICOBOLType getCOBOLType() {
		return this;
	}

	public int getTypeID() {
		// Tables report OCCURS before their type name is looked at.
		if (elements() > 0)
			return OCCURS;
		String type = getReferenceTypeName();
		// Any type name other than "string" or "group" counts as numeric, including the empty name
		// of a failed record.
		return type.equals("string") ? ALPHANUMERIC : type.equals("group") ? GROUP : NUMERIC; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isSplited() {
		// Only a whole table splits: a range variable has a nonzero low, so it lists its elements
		// directly.
		return fVariable.getLow() == 0 && elements() > SPLIT;
	}

	public String getHexaValueString() {
		StringBuilder hex = new StringBuilder();
		// ISO-8859-1 encodes one byte per character, so each character gives two hex digits;
		// characters outside that set are encoded as '?'.
		for (byte b : getValueString().getBytes(StandardCharsets.ISO_8859_1))
			hex.append(String.format("%02X", b)); //$NON-NLS-1$
		return hex.toString();
	}

	public String getCharValueString() {
		return getValueString();
	}
}
