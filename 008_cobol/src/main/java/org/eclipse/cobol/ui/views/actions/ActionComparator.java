package org.eclipse.cobol.ui.views.actions;

import java.text.Collator;
import java.util.Comparator;

/**
 * This is a helper class which is used to order the 
 * COBOL contributions at popup menu.
 */
class ActionComparator implements Comparator 
{	
	/**
	 * compare method used to compare the COBOL menu items to sort it.
	 * @param actionX - first object to be compared.
	 * @param actionY - second object to be compared.
	 */
	public int compare(Object actionX, Object actionY) 
	{
		// Anything that is not a NewCOBOLContributorSourceAction compares as an empty string, so
		// such items sort ahead of named ones.
		int result = 0;
		String strX = "";
		String strY = "";
		if(actionX instanceof NewCOBOLContributorSourceAction)
		{
			strX = ((NewCOBOLContributorSourceAction)actionX).toString().trim();
		}
		if(actionY instanceof NewCOBOLContributorSourceAction)
		{
			strY = ((NewCOBOLContributorSourceAction)actionY).toString().trim();
		}
		if(strX == null || strY == null)
		{
			return 0;
		}
		// The collator follows the default locale, so the menu order can change with the locale.
		Collator instance = Collator.getInstance();
		result = instance.compare(strX, strY);
		return result;
	}
}
