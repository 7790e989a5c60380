package com.fenrenix.tde.core;

import java.io.File;
import java.util.Comparator;

/**
 * <p>This class implements the Comparator interface to provide 
 * a way within the Collections framework to impose a total ordering of objects 
 * from a particular data source.
 * Its function is to sort the list of files by name in ascending order, ignoring case. 
 */

class MyComparator implements Comparator<File> 
{

	/**
	 * compare method of the Comparator interface to 
	 * sort files according to name
	 */
	public int compare(File file, File otherFile) 
	{
		return file.getName().compareToIgnoreCase(otherFile.getName());
	}

}
