package org.eclipse.cobol.core.common;

import java.util.Vector;

/**
 * Reads a class of a compiler's class repository (.rep file): its super classes, factory and
 * object properties and methods.
 */
public interface ICOBOLClassBrowser {

	String getSourceFileName();

	/**
	 * Browsers of the classes this class inherits from.
	 */
	ICOBOLClassBrowser[] getSuperClasses();

	/**
	 * Reads that source's class from the project's repository.
	 */
	void constructRepositoryTree(String sourceFileName, String projectName);

	String[] getFactoryProperties();

	String[] getObjectProperties();

	ICOBOLCILMethod[] getFactoryMethods();

	ICOBOLCILMethod[] getObjectMethods();

	Vector getPaths(String projectName);

	void release();
}
