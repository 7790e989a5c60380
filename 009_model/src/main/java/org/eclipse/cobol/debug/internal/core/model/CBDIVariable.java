package org.eclipse.cobol.debug.internal.core.model;

import org.eclipse.cobol.core.debug.model.ICOBOLVariable;
import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;

/**
 * A data item of a COBOL program under the debug engine, read from the engine at each stop; or a
 * group of up to 100 elements of a table.
 */
public class CBDIVariable extends DebugElement implements ICOBOLVariable {

	private final CBDIDebugTarget fTarget;
	private final String fName, fQualifiedName, fProgramName;
	/** For a group of a table's elements: its first and last subscript; else 0. */
	private final int fLow, fHigh;
	/** The engine's record of the data item (V name type qualified-name value flags dimensions sdd-offset storage) and the stop it was read at. */
	private String[] fRecord;
	private int fStop = -1;
	private boolean fInterrupteable;

	/** A data item as the engine described it. */
	CBDIVariable(CBDIDebugTarget target, String[] record) {
		// The name is the part after the last '.', or the whole qualified name when it has none.
		// The record counts as read at the current stop.
		this(target, record[3].substring(record[3].lastIndexOf('.') + 1), record[3], target.getProgramName(), 0, 0);
		fRecord = record;
		fStop = target.stops();
	}

	/** A data item of the program by its name, as a watched variable. */
	public CBDIVariable(CBDIDebugTarget target, String name, String programName) {
		// No record yet: it is read at the first call to record() while the program is suspended.
		this(target, name, name, programName, 0, 0);
	}

	CBDIVariable(CBDIDebugTarget target, String name, String qualifiedName, String programName, int low, int high) {
		super(target);
		fTarget = target;
		fName = name;
		fQualifiedName = qualifiedName;
		fProgramName = programName;
		fLow = low;
		fHigh = high;
	}

	/** The record at the last stop; {"E", message} when the engine has none. */
	synchronized String[] record() {
		// Read again only at a new stop, and only while suspended. While the program runs, the
		// last record is kept.
		if (fStop != fTarget.stops() && fTarget.isSuspended()) {
			fRecord = fTarget.record(fQualifiedName);
			fStop = fTarget.stops();
		}
		return fRecord == null ? new String[] { "E", "" } : fRecord; //$NON-NLS-1$ //$NON-NLS-2$
	}

	int getLow() {
		return fLow;
	}

	int getHigh() {
		return fHigh;
	}

	public String getModelIdentifier() {
		return COBOLDebugUtil.getPluginIdentifier();
	}

	public IValue getValue() {
		return new CBDIValue(this);
	}

	public String getName() {
		return fName;
	}

	public String getReferenceTypeName() throws DebugException {
		return getValue().getReferenceTypeName();
	}

	public boolean hasValueChanged() {
		return false;
	}

	public String getFullyQualifiedName() throws DebugException {
		return fQualifiedName;
	}

	public String getProgramName() {
		return fProgramName;
	}

	public boolean isInterrupteable() {
		return fInterrupteable;
	}

	public void setAsInterrupteable(boolean interrupteable) {
		try {
			fTarget.trap(fQualifiedName, interrupteable);
			// Set only when the engine accepted the request.
			fInterrupteable = interrupteable;
		} catch (DebugException e) {
			COBOLDebugPlugin.logError(e);
		}
	}

	public boolean supportsValueModification() {
		return false;
	}

	public void setValue(String expression) throws DebugException {
		notSupported(null, null);
	}

	public void setValue(IValue value) throws DebugException {
		notSupported(null, null);
	}

	public boolean verifyValue(String expression) {
		return false;
	}

	public boolean verifyValue(IValue value) {
		return false;
	}

	/** The same data item of the same session, so that views keep it expanded from stop to stop. */
	public boolean equals(Object o) {
		// The upper bound is not compared; with the same lower bound, ranges of one table are
		// taken as the same item.
		return o instanceof CBDIVariable v && v.fTarget == fTarget && v.fName.equals(fName)
				&& v.fQualifiedName.equals(fQualifiedName) && v.fLow == fLow;
	}

	public int hashCode() {
		// Uses only fields that equals compares, so equal variables hash alike.
		return fQualifiedName.hashCode() + fLow;
	}
}
