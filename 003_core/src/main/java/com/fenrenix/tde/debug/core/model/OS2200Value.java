/*
 * Wraps one variable's value for the Eclipse debug model: it holds the text from a VariableInfo
 * and builds the child variables shown under it. A value may arrive as a placeholder of the form
 * %%name%% or QT%%name%%; getValueRet resolves it through the stack frame while the target is
 * suspended and then stores the result in its place. getVariables takes a token from the debug
 * target's single-operation queue and caches its children in varsDo. Arrays go through
 * expandArray, which lists elements or next-dimension entries for ranges under 100 and otherwise
 * splits the range into groups through calcLevelBreak and createNextBreakdown. Text for display is
 * re-decoded with the LETSJ charset.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.debug.core.comm.AllVariables;
import com.fenrenix.tde.debug.core.comm.OneVarValue;
import com.fenrenix.tde.debug.core.comm.VariableInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.graphics.Point;

/**
 * Value of a variable in an OS2200 debug session.
 */
public class OS2200Value extends OS2200DebugElement implements IValue {

	public VariableInfo getVarInf() {
		return varInf;
	}

	/**
	 * Supplies the name, type, dimension limits, structure offset and storage text used throughout
	 * this class.
	 */
	protected VariableInfo varInf;

	protected String orignalValue;

	protected boolean isArrayMember;

	protected OS2200Variable parentVariable;

	/**
	 * When true, getVariables fetches structure members instead of expanding the array, and passes
	 * dimIndices as the element position when it is non-empty.
	 */
	protected boolean ignoreArray;

	/**
	 * Set only by the constructor that takes parentVariable, so the other constructors leave it
	 * false.
	 */
	protected boolean hasVariables = false;

	/**
	 * Cached children; once non-null, getVariables returns it without asking the target again.
	 */
	protected IVariable[] varsDo;

	protected boolean cStringEnd;

	/**
	 * Index of the dimension being expanded; -1 means none yet, and expandArray then starts at
	 * dimension 0.
	 */
	protected int thisDimension;

	/**
	 * thisLL and thisUL bound the index range for thisDimension; -1 means expandArray must read
	 * them from getDimLimits.
	 */
	protected int thisLL;

	protected int thisUL;

	protected OS2200StackFrame myFrame;

	/**
	 * Indices already fixed for outer dimensions, one per dimension; expandArray creates it when
	 * null.
	 */
	protected ArrayList<Integer> dimIndices;

	protected OS2200Variable parentVar;

	protected int structArrayMember;

	/**
	 * Each path through getVariables returns its token to this queue through addValueQueue.
	 */
	protected SingleOpQueue mySOpQueue;

	/**
	 * When true, getValueString resolves a suspended placeholder at once instead of returning a
	 * message.
	 */
	protected boolean valueFirst;

	public OS2200Value(OS2200StackFrame os22StackFrame) {
		super((OS2200DebugTarget) os22StackFrame.getDebugTarget());
	}

	/**
	 * Create an array member value.
	 * @param myFrame
	 * @param fValue2
	 * @param varInf
	 * @param parentVar
	 */
	public OS2200Value(OS2200StackFrame myFrame, String fValue2,
			VariableInfo varInf, OS2200Variable parentVar) {
		// Array members take their text directly, so hasVariables stays false and isAllocated
		// always answers true.
		super((OS2200DebugTarget) myFrame.getDebugTarget());
		OS2200CorePlugin.logger.debug("new newArrayvalue" + varInf.getVariableName());
		this.varInf = varInf;
		this.parentVar = parentVar;
		this.myFrame = myFrame;
		dimIndices = null;

		fValue = fValue2;
		isArrayMember = true;
		thisDimension = -1;
		thisLL = -1;
		thisUL = -1;
		mySOpQueue = ((OS2200DebugTarget) myFrame.getDebugTarget())
				.getSingleOPQueue();

		valueFirst = false;

	}

	/**
	 * May hold a placeholder until getValueRet replaces it with the fetched text.
	 */
	private String fValue;

	/**
	 * Create value element.
	 * @param myFrame
	 * @param varInf
	 * @param parentVariable
	 */
	public OS2200Value(OS2200StackFrame myFrame, VariableInfo varInf,
			OS2200Variable parentVariable) {
		super((OS2200DebugTarget) myFrame.getDebugTarget());
		this.parentVariable = parentVariable;
		parentVar = parentVariable;
		OS2200CorePlugin.logger.debug("new value" + varInf.getVariableName());
		this.varInf = varInf;

		this.myFrame = myFrame;

		fValue = this.varInf.getValue();
		thisDimension = -1;
		dimIndices = null;
		thisLL = -1;
		thisUL = -1;

		// Structures and arrays both show an expand arrow.
		if (this.varInf.hasChildren() || this.varInf.isArray()) {
			hasVariables = true;
		} else {
			hasVariables = false;
		}
		mySOpQueue = ((OS2200DebugTarget) myFrame.getDebugTarget())
				.getSingleOPQueue();

		valueFirst = false;

	}

	/**
	 * @param value
	 */
	void setfValue(String value) {
		fValue = value;

	}

	/**
	 * Reads val as four 9-bit characters, each being three octal digits of the last twelve. For
	 * octal 101102000000 it yields "AB", stops at the zero group and sets cStringEnd. Short values
	 * are left-padded with zeros, so octal 101 gives "".
	 */
	String twlNineBit(Long val) {
		String valText = "00000000000" + Long.toOctalString(val);
		if (valText.length() > 12)
			valText = valText.substring(valText.length() - 12);

		String returnVal = "";
		for (int i = 0; i < 4; i++) {
			String inText = valText.substring(i * 3, (i * 3) + 3);
			int octVal = Integer.parseInt(inText, 8);
			if (octVal == 0) {
				cStringEnd = true;

				break;
			}
			returnVal += Character.toString((char) octVal);
		}

		return returnVal;
	}

	/**
	 * @see org.eclipse.debug.core.model.IValue#getReferenceTypeName()
	 */
	public String getReferenceTypeName() throws DebugException {
		// Integer.parseInt also throws NumberFormatException on null, so a null value reports
		// "text".
		try {
			Integer.parseInt(fValue);
			return "integer";
		} catch (NumberFormatException e) {
			return "text";
		}

	}

	/**
	 * Method expandArray.
	 * 
	 * @return IVariable[]
	 */
	IVariable[] expandArray() {

		if (dimIndices == null) {
			dimIndices = new ArrayList<Integer>();
		}

		int nDim = varInf.getnDim();
		Point[] dimLimits = varInf.getDimLimits();

		// On the first call, expansion begins at dimension 0 with that dimension's bounds.
		if (thisDimension == -1) {
			thisDimension = 0;
			thisLL = dimLimits[thisDimension].x;
			thisUL = dimLimits[thisDimension].y;
		}
		if (thisLL == -1) {

			thisLL = dimLimits[thisDimension].x;
			thisUL = dimLimits[thisDimension].y;

		}
		
		// A span under 100 is listed directly: bounds 1..100 give 100 entries, but 1..101 is
		// passed to calcLevelBreak.
		if (thisUL - thisLL < 100) {
			OS2200Variable[] retVars = null;

			// At the last dimension each entry is an element. Otherwise each entry opens the next
			// dimension.
			if (thisDimension == nDim - 1) {
				String parVarNm = parentVar.getFullName();
				String theseDims = "";
				String varNm = this.varInf.getVariableName();
				retVars = new OS2200Variable[thisUL - thisLL + 1];
				// Structure elements each get their own copy of the indices, with the new last
				// slot set to the element's index.
				if (varInf.hasChildren()) {
					dimIndices.add(0);
					for (int i = thisLL; i <= thisUL; i++) {
						ArrayList<Integer> theseIndices = copyIndicies(dimIndices);
						theseIndices.set(thisDimension, i);
						String newVarNm = varNm + "[" + i + "]";
						retVars[i - thisLL] = new OS2200IndexedChildVariable(
								myFrame, newVarNm, theseIndices, varInf, true,
								parentVar);
					}
					return retVars;
				} else {

					// Scalar elements of the whole range are fetched in one request.
					String strU = Integer.toString(thisUL);
					String strL = Integer.toString(thisLL);
					theseDims = genRefDims(dimIndices);
					String textVarValue = "";

					String varFullNm;
					if (parentVar.hasJapanese()) {
						varFullNm = parentVar.getFullNameJ() + theseDims + "("
								+ strL + ".." + strU + ")";
						// The name that is sent is the parent name plus the fixed indices. The
						// range goes separately as thisLL and thisUL.
						varFullNm = parentVar.getFullNameJ() + theseDims;
					} else {
						varFullNm = parentVar.getFullName() + theseDims + "("
								+ strL + ".." + strU + ")";
						varFullNm = parentVar.getFullName() + theseDims;
					}
					boolean isString = false;
					// The flag is 1 when the type name contains "string" in any case, and 0
					// otherwise.
					if (varInf.getVariableType().toLowerCase().indexOf("string") > -1)
						isString = true;

					OneVarValue ov = null;

					if (parentVar.hasJapanese()) {
						ov = myFrame.getFArrayJ(varFullNm, thisLL, thisUL,
								(isString ? 1 : 0));
					} else {
						ov = myFrame.getFArray(varFullNm, thisLL, thisUL,
								(isString ? 1 : 0));
					}
					if (ov != null) {
						textVarValue = ov.getVarValue();
						// var values are like this &~&A&~&B&~&C&~&D&~&E&~&|&~&X
						if (textVarValue != null
								&& textVarValue.trim().length() > 0) {
							// The reply begins with the separator, so vars[0] is empty and reading
							// starts at j = 1. Blank entries are kept in their positions.
							String vars[] = textVarValue.split("&~&", -1);
							if (vars.length > 0) {
								int i = 0;
								// i counts filled slots and stops at index 99. Slots with no entry
								// in the reply stay null.
								for (int j = 1; j < vars.length; j++) {

									String nextVal = vars[j];
									if (nextVal.equals(" ")
											|| nextVal.equals("")) {
										System.out.println("what?");
									}
									int vChar = nextVal.length() > 0 ? (int) nextVal.charAt(0) : 0;
									if (i <= 99) {
										String thisVal = nextVal;
										// One leading and one trailing space are dropped, but only
										// from values longer than two characters.
										if (thisVal.length() > 2) {
											if (thisVal.startsWith(" "))
												thisVal = thisVal.substring(1);
											if (thisVal.endsWith(" "))
												thisVal = thisVal.substring(0,
														thisVal.length() - 1);
										}

										// Leaf names use the declared index thisLL + i.
										String newVarNm = varNm + "[" + (thisLL + i) + "]";

										retVars[i++] = new OS2200IndexedVariable(
												myFrame, newVarNm, thisVal,
												varInf, parentVar);
									} else
										System.out.println("too big");

								}
							}
						}
					}
					return retVars;
				}
			} else {
				// Each index becomes an entry that carries a copy of the indices and expands
				// dimension thisDimension + 1.
				retVars = new OS2200Variable[thisUL - thisLL + 1];
				dimIndices.add(0);
				for (int i = thisLL; i <= thisUL; i++) {
					ArrayList<Integer> theseIndices = copyIndicies(dimIndices);
					theseIndices.set(thisDimension, i);
					String newVarNm = "[" + i + "]";
					retVars[i - thisLL] = new OS2200ArrayExpandVariable(
							myFrame, newVarNm, theseIndices, thisDimension + 1,
							varInf, parentVar);
				}
				return retVars;
			}
		} else {
			IVariable[] retVar = calcLevelBreak(thisDimension, thisLL, thisUL);
			return retVar;
		}
	}

	/**
	 * Method getArrayMemberValue.
	 * 
	 * @param theseDims
	 *            ArrayList<Integer>
	 * @param textVarValue
	 *            String
	 * @return String
	 */
	private String getArrayMemberValue(ArrayList<Integer> theseDims,
			String textVarValue) {
		// The member name is the parent's full name followed by "(i)(j)…". A DebugException gives
		// a message naming that member instead of a value.
		String memvalue;
		String theseDimsString = genRefDims(theseDims);
		String memberName = (parentVar.getFullName() + theseDimsString);
		OS2200Value memberVariable = myFrame.getVariable(memberName);
		try {
			memvalue = memberVariable.getValueString();
		} catch (DebugException e1) {
			memvalue = "error retrieving " + memberName;
		}
		return memvalue;
	}

	/**
	 * @param theseIndices
	 * @return the indices, each in parentheses
	 */
	String genDispDims(ArrayList<Integer> theseIndices) {
		// For indices [3, 5] it returns "(3)(5)"; an empty list gives "".
		String outVal = "";
		for (Iterator<Integer> iter = theseIndices.iterator(); iter.hasNext();) {
			Integer ndx = iter.next();
			outVal += "(" + ndx.toString() + ")";
		}
		return outVal;
	}

	String genRefDims(ArrayList<Integer> theseIndices) {
		String outVal = "";
		for (Iterator<Integer> iter = theseIndices.iterator(); iter.hasNext();) {
			Integer ndx = iter.next();
			outVal += "(" + ndx.toString() + ")";
		}
		return outVal;

	}

	/**
	 * Method calcLevelBreak.
	 * 
	 * @param nDim
	 *            int
	 * @param ll
	 *            int
	 * @param ul
	 *            int
	 * @return IVariable[]
	 */
	IVariable[] calcLevelBreak(int nDim, int ll, int ul) {

		// The group size starts at the power of 100 not above numVars + 1. For 5000 elements,
		// log10(5001) truncates to 3, then 2 after /2*2, so there are 50 groups of 100; 20000
		// elements give 2 groups of 10000.
		int numVars = ul - ll + 1;

		int numberOfHunderts = (int) (Math.log10(numVars + 1)) / 2 * 2;
		int divideBy = (int) Math.pow(10, numberOfHunderts);
		// Fewer than two groups would repeat the parent range, so the group size is divided by 10
		// until there are at least two. With 150 elements divideBy goes from 100 to 10.
		while (divideBy > 1 && numVars / divideBy < 2) {
			divideBy /= 10;
		}

		// Integer division; the remainder goes into the last group.
		int numOffRecursive = numVars / divideBy;
		IVariable[] retVars = null;
		retVars = createNextBreakdown(numOffRecursive, nDim, ll, ul, divideBy);

		return retVars;
	}

	/**
	 * Method createNextBreakdown.
	 * 
	 * @param numOffRecursive
	 *            int
	 * @param nDim
	 *            int
	 * @param startLowerLimit
	 *            int
	 * @param endUpperLimit
	 *            int
	 * @param divideBy
	 *            int
	 * @return IVariable[]
	 */
	IVariable[] createNextBreakdown(int numOffRecursive, int nDim,
			int startLowerLimit, int endUpperLimit, int divideBy) {
		// Groups of divideBy elements counted from startLowerLimit.
		OS2200Variable[] retVars = new OS2200Variable[numOffRecursive];
		// For bounds 1..155 with divideBy 10 there are 15 groups: 1..10, 11..20, up to 131..140,
		// then 141..155. Every group gets the same dimIndices list.
		for (int i = 0; i < numOffRecursive - 1; i++) {
			retVars[i] = new OS2200ArrayVariable(myFrame, nDim, startLowerLimit + i * divideBy,
					startLowerLimit + ((i + 1) * divideBy) - 1, dimIndices, varInf, parentVar);
		}

		// The last group runs to endUpperLimit, so it also absorbs any remainder.
		retVars[numOffRecursive - 1] = new OS2200ArrayVariable(myFrame,
				nDim, startLowerLimit + (numOffRecursive - 1) * divideBy, endUpperLimit,
				dimIndices, varInf, parentVar);
		return retVars;
	}

	/**
	 * @param theseIndices
	 * @return a copy of the indices
	 */
	ArrayList<Integer> copyIndicies(ArrayList<Integer> theseIndices) {
		// The clone is a separate list, so setting a slot in it leaves the source unchanged.
		ArrayList<Integer> theseIndicesClone = (ArrayList<Integer>)theseIndices.clone();
		for(int i=0;i<theseIndicesClone.size();i++){
			theseIndicesClone.set(i, theseIndices.get(i));
		}
		return theseIndicesClone;
	}

	/**
	 * @see org.eclipse.debug.core.model.IValue#getValueString()
	 */
	public String getValueString() throws DebugException {
		// A placeholder's trimmed text starts with "%%" or "QT%%" and its raw text ends with "%%"
		// or "==". A suspended frame returns message OS2200Value_0 unless valueFirst is set, and a
		// running frame returns OS2200Value_1. Null gives null.
		if (fValue != null) {
			if ((fValue.trim().startsWith("%%") || fValue.trim().startsWith(
					"QT%%"))
					&& (fValue.endsWith("%%") || fValue.endsWith("=="))) {
				// see if suspended
				if (myFrame.isSuspended()) {
					if (valueFirst) {
						return getValueRet();
					} else {
						return Messages.getString("OS2200Value_0");
					}
				} else {

					return Messages.getString("OS2200Value_1");
				}
			} else {
				// getBytes uses the platform's default charset.
				byte[] bytes = fValue.getBytes();
				String retStr = fValue;
				try {
					// The raw bytes are decoded with the LETSJ charset. If that charset is
					// unavailable, the value is returned as it came.
					retStr = new String(bytes, "LETSJ");
				} catch (UnsupportedEncodingException e) {
				}
				return retStr;
			}
		} else
			return null;
	}

	/**
	 * @see org.eclipse.debug.core.model.IValue#isAllocated()
	 */
	public boolean isAllocated() throws DebugException {
		// A value that is not an array member counts as allocated unless its storage text contains
		// "not allocated".
		if (!isArrayMember) {
			if (varInf.getStorage().indexOf("not allocated") < 0)
				return true;
			else
				return false;
		} else
			return true;
	}

	/**
	 * @see org.eclipse.debug.core.model.IValue#getVariables()
	 */
	public IVariable[] getVariables() throws DebugException {
		// The token is taken before any work, so every return path, including the catch block,
		// hands it back.
		ValueToken vt = mySOpQueue.getValTokThrice();
		
		try {
			if (varsDo == null) {
				((OS2200DebugTarget) getDebugTarget()).setWorking(true);

				// An array that ignoreArray does not suppress is expanded, and the result is
				// cached.
				if (varInf.isArray() && !ignoreArray) {

					varsDo = expandArray();
					mySOpQueue.addValueQueue(vt);
					((OS2200DebugTarget) getDebugTarget()).setWorking(false);
					return varsDo;
				}
				OS2200Thread t = (OS2200Thread) myFrame.getThread();

				// The structure offset tells the writer which structure to describe.
				String quant = varInf.getSddOffset();
				AllVariables av = null;
				// get important values
				if (ignoreArray && dimIndices.size() > 0) {
					String dimText = genDispDims(dimIndices);
					av = t.getOS2200Writer().getStructureInfoInArray(quant,
							dimText);
				} else {
					av = t.getOS2200Writer().getStructureInfoInArray(quant, "");
				}

				ArrayList<VariableInfo> as = av.getLocalVariableSet()
						.getSubVariables();
				varsDo = new IVariable[as.size()];
				int index = 0;
				Iterator<VariableInfo> it = as.iterator();
				while (it.hasNext()) {
					VariableInfo vi = it.next();
					OS2200Variable v = null;
					// A member that is neither an array nor inside an array element becomes a
					// plain child.
					if (!vi.isArray() && dimIndices == null) {
						v = new OS2200ChildVariable(myFrame, vi, parentVar);
					} else {

						int nDim = vi.getnDim();
						ArrayList<Integer> ixs = null;
						if (dimIndices == null) {
							ixs = new ArrayList<Integer>();
						} else {
							ixs = copyIndicies(dimIndices);
						}

						// If the member has more dimensions than the inherited indices fix, it
						// opens as a new array level.
						if (nDim > ixs.size()) {
							v = new OS2200ArrayTopVariable(myFrame, ixs, vi,
									parentVar);
						} else {
							v = new OS2200ChildVariable(myFrame, vi, parentVar);
						}
					}

					varsDo[index++] = v;

				}
				mySOpQueue.addValueQueue(vt);
				((OS2200DebugTarget) getDebugTarget()).setWorking(false);
				return varsDo;
			} else {
				mySOpQueue.addValueQueue(vt);
				return varsDo;
			}
		}

		catch (Throwable thr) {
			mySOpQueue.addValueQueue(vt);
			((OS2200DebugTarget) getDebugTarget()).setWorking(false);
			OS2200CorePlugin.logger.debug("getVariables failed: " + thr);
			return null;
		}
	}

	/**
	 * @param string
	 */
	protected void setStringValue(String string) {
		fValue = string;

	}

	/**
	 * @see org.eclipse.debug.core.model.IValue#hasVariables()
	 */
	public boolean hasVariables() throws DebugException {
		return hasVariables;
	}

	public void setGetValueFirst(boolean b) {
		valueFirst = b;
	}

	public String getValueRet() {
		// For "%%ABC%%" the name is "ABC". Four leading characters are dropped when the trimmed
		// value starts with message OS2200Value_50, otherwise two; two trailing characters are
		// always dropped.
		String varValue = "";
		if (fValue != null) {
			if ((fValue.trim().startsWith("%%") || fValue.trim().startsWith(
					"QT%%"))
					&& (fValue.endsWith("%%") || fValue.endsWith("=="))) {
				String varNm = "";
				// see if suspended
				if (this.getDebugTarget().isSuspended()) {
					((OS2200DebugTarget) getDebugTarget()).setWorking(true);
					// get the variable name
					if (fValue.trim().startsWith(Messages.getString("OS2200Value_50")))
						varNm = fValue.substring(4, fValue.length() - 2);
					else
						varNm = fValue.substring(2, fValue.length() - 2);
					OneVarValue e = null;
					// For "CSTRING==>P,20)" the name becomes "P" and the count 20. The character
					// before the closing placeholder is dropped, and the count defaults to 10 when
					// there is no comma.
					if (varNm.startsWith("CSTRING==>")) {
						varNm = varNm.substring(10);
						int indexOfComma = varNm.indexOf(",");
						int numCht = 10;
						if (indexOfComma > -1) {
							String parmToProc = varNm.substring(
									indexOfComma + 1, varNm.length() - 1)
									.trim();
							numCht = Integer.parseInt(parmToProc);
							varNm = varNm.substring(0, indexOfComma).trim();
						}
						e = myFrame.getCString(varNm, numCht);
					} else {
						e = myFrame.getLoneValue(varNm);
					}

					// The result replaces the placeholder, so later calls skip the fetch. QT
					// values are wrapped in single quotes, and a missing reply stores "null".
					if (e != null) {
						varValue = e.getVarValue();
						if (fValue.startsWith("QT")) {
							fValue = "'" + varValue + "'";

						} else {
							fValue = varValue;

						}
						fireChangeEvent();
					} else {
						fValue = "null";

					}
					((OS2200DebugTarget) getDebugTarget()).setWorking(false);
				}
				// The frame records each name that was resolved.
				if (!varNm.equals(""))
					myFrame.addRememberedValue(varNm);
				return convertValue(fValue);
			} else
				return convertValue(fValue);

		} else
			return "";
	}

	/**
	 * @param incomingValue
	 * @return the value decoded as LETSJ
	 */
	public String convertValue(String incomingValue) {
		// The text is encoded with the default charset and decoded as LETSJ; if LETSJ is
		// unavailable, the input is returned unchanged.
		byte[] bytes = incomingValue.getBytes();
		String retStr = incomingValue;
		try {
			retStr = new String(bytes, "LETSJ");
		} catch (UnsupportedEncodingException e) {
		}
		return retStr;
	}

}
