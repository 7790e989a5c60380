/*
 * Orders ElementSelectionObject values by elementName, comparing case-insensitively, so "abc"
 * sorts before "ABD" and "Abc" equals "abc".
 */
package com.fenrenix.tde.core;

import java.util.Comparator;

public class ElementSelectionObjectComparator implements Comparator<ElementSelectionObject>
 
{
    public int compare(ElementSelectionObject o1, ElementSelectionObject o2)
    {
        if ((o1 instanceof ElementSelectionObject)&&(o2 instanceof ElementSelectionObject))
        {
        	ElementSelectionObject first = o1;
        	ElementSelectionObject second = o2;
        	int rconv = first.elementName.compareToIgnoreCase(first.elementName);
        	if (rconv == 0) 
        	{
            	rconv = first.elementName.compareToIgnoreCase(second.elementName);
        	} 
        	return rconv;
        }
        // Only reached when an argument is null, because instanceof is false for null; such pairs
        // compare as 1.
        return 1;
    }
}
