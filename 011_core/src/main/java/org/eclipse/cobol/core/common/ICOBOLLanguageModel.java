package org.eclipse.cobol.core.common;

import java.util.ArrayList;

/**
 * The words of a contributor's COBOL: reserved words, figurative constants and special registers
 * of the selected reserved word set, and the templates.
 */
public interface ICOBOLLanguageModel {

	String[] getFigurativeConstants();

	String[] getSpecialRegisters();

	String[] getReservedWords();

	/**
	 * The names of the sets; getCurrentReservedSet gives the selected one.
	 */
	String[] getReservedSets();

	String getCurrentReservedSet();

	boolean setReservedSet(String setName);

	ArrayList getAllTemplates();
}
