package org.eclipse.cobol.core.common;

/**
 * A parameter or returning item of a repository method.
 */
public interface ICOBOLCILDataItem {

	/**
	 * Name, picture and data form, as the class repository records them.
	 */
	String getDataItemName();

	String getPictureItem();

	int getDataForm();
}
