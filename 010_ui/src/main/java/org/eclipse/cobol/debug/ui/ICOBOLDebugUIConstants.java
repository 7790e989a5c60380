package org.eclipse.cobol.debug.ui;

/**
 * Constants used in the UI
 * 
 * 
 */
public interface ICOBOLDebugUIConstants {
}
