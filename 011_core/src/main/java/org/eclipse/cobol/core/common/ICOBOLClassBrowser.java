package org.eclipse.cobol.core.common;

/**
 * Browses the class repository of a COBOL source (returned by a contributor).
 */
public interface ICOBOLClassBrowser {
}
