package com.fenrenix.tde.debug.core.comm;

/**
 * Context of the program being debugged, as the debug target keeps it; the host sends nothing for it yet.
 */
public class ProgramContext {
}
