package com.fenrenix.tde.debug.core.comm;

/**
 * Kinds of callback the debug listener receives. Most come from the host as events (on the wire
 * without the "tp" prefix, e.g. "EVT\tSTEP..."); tpPADSLIB_LEVEL and tpWrongID come from the
 * connection's greeting, tpPrecipitousTerminate also from a lost connection or a local halt.
 */
public enum MessageType {
	/**
	 * Wire names after the tp prefix must match these exactly, as valueOf is case-sensitive.
	 */
	tpINITIAL, tpTaskInit, tpTRAP_EXECUTION, tpERROR_CONDITION, tpTRAP_CONDITION, tpTRAP_CHANGE, tpSTEP,
	tpPROGRAM_EXIT, tpSimpleExit, tpTASKTERMINATE, tpPrestartAbort, tpMonitorMessage, tpPrecipitousTerminate,
	tpPADSLIB_LEVEL, tpWrongID
}
