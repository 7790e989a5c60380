package org.eclipse.cobol.core.debug.model;

import org.eclipse.debug.core.model.IDebugTarget;

/**
 * A COBOL program under the debugger.
 */
public interface ICOBOLDebugTarget extends IDebugTarget, ICOBOLDebugElement {
}
