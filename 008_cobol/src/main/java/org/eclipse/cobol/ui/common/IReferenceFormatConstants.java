package org.eclipse.cobol.ui.common;

/**
 * This interface contains Constants which are used with the COBOL Formatter
 * 
 */
public interface IReferenceFormatConstants {

	/**
	 * The REFERENCE_FORMAT_KEY preference holds one of these three values; FREE turns off
	 * sequence-number rewriting.
	 */
	String FIXED_FORMAT = "FIXED";//$NON-NLS-1$

	String VARIABLE_FORMAT = "VARIABLE";//$NON-NLS-1$
	
	String FREE_FORMAT = "FREE";//$NON-NLS-1$

	public static final int MAX_NUMBER = 999999;

	public static final int MIN_STEP_VALUE = 1;

	/**
	 * Width of the sequence number area, in columns.
	 */
	public static final int NUMBER_LENGTH = 6;
	
	public static final int VARIABLE_FORMAT_END_COLUMN = 252;
	
	public static final int FIXED_FORMAT_END_COLUMN = 73;
	
	public static final String REFERENCE_FORMAT_KEY = "Reference Format";//$NON-NLS-1$

}
