package org.eclipse.cobol.core.common;

/**
 * A method of a class in the class repository.
 */
public interface ICOBOLCILMethod {

	String getMethodName();

	/** Below 0 when the method is inherited. */
	int getSourceUnit();

	/**
	 * The method's RETURNING item; below it, its USING items.
	 */
	ICOBOLCILDataItem getRetParamDataItem();

	ICOBOLCILDataItem[] getUsingParamDataItems();
}
