package org.eclipse.cobol.core.common;

/**
 * A contributor's COBOL debug model for a launch.
 */
public interface ICOBOLDebugModel {
}
