package com.fenrenix.tde.debug.core;

/**
 * Where a debug session first stops (launch attribute DebugFirstStop): at the program's first line,
 * or there only when no breakpoint is set.
 */
public enum DebugStop {
	/**
	 * firstLine stops at the first line even when breakpoints are set.
	 */
	firstLine, firstLineNoBkpt
}
