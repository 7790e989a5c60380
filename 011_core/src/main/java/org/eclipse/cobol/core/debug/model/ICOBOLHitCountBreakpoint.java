package org.eclipse.cobol.core.debug.model;

import org.eclipse.core.runtime.CoreException;

/**
 * A COBOL breakpoint with a hit count: it suspends the program the hit count-th time it is
 * reached (0: every time).
 */
public interface ICOBOLHitCountBreakpoint {

	int getHitCount() throws CoreException;

	/**
	 * 0 suspends every time; n suspends on the n-th hit.
	 */
	void setHitCount(int hitCount) throws CoreException;
}
