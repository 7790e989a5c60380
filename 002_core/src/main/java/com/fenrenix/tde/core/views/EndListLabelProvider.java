/*
 * Turns EndViewEntry rows into table cells: end line, project name, view name with a localized
 * fallback when the view is null, and line number. Column indices come from the constants at the
 * bottom, which must match the order of the tree's columns. No cell has an image and every cell
 * uses the tree's own font.
 */
package com.fenrenix.tde.core.views;

import com.fenrenix.os2200.i18nSupport.Messages;

import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;

/**
 * This class provides labels for the viewer. The Table label
 * provider handles creating content for each column of the table.
 */
public class EndListLabelProvider extends LabelProvider
    implements ITableLabelProvider, ITableFontProvider
{
	private Tree ourTree;

	public EndListLabelProvider(Tree ourTree)
	{
		this.ourTree = ourTree;
	}

	public Image getColumnImage(Object obj, int index)
	{
		return null;
	}

	public boolean isLabelProperty(Object element, String property)
	{
    	// True for every property, so any property change makes the viewer relabel the element.
    	return true;
    }

    public String getText(Object element)
    {
    	// The same localized text for every element, whatever its type.
    	return Messages
			.getString("EndListLabelProvider_0");//nls ok
    }

	/*
	 * @see ITableLabelProvider
	 */

    public String getColumnText(Object obj, int index)
	{
        EndViewEntry fe = null;
        String text = null;

        if(obj instanceof EndViewEntry)
    	{
        	fe = (EndViewEntry)obj;
    		switch(index)
    		{
    		case COLUMN_NUM_ENDLINE	:
    			text = fe.getEndLine();
    			break;
    		case COLUMN_NUM_PROJNAME	:
    			text = fe.getProjectName();
    			break;
    		case COLUMN_NUM_VIEWNAME:
    			String result = fe.getViewName();
    			// Entries with no view name show a localized default instead of null.
    			if (result == null)
    			{
    				result = Messages
    				.getString("EndListLabelProvider_1");//nls ok

    			}
    			text = result;
    			break;
    		case COLUMN_NUM_LINENUMBER	:
    			text = Integer.toString(fe.getLineNumber());
    			break;
    		// Unknown column indices give null text, as do elements that are not EndViewEntry
    		// objects.
    		default:
    			break;
    		}
		}
		else
		{
			text = null;
		}

		return text;
    }

    /*
	 * @see ITableFontProvider
	 */

    public Font getFont(Object obj, int index)
    {
    	return ourTree.getFont();
    }


	// table's column indices
	private static final int COLUMN_NUM_ENDLINE	   = 0;
	private static final int COLUMN_NUM_PROJNAME      = 1;
	private static final int COLUMN_NUM_VIEWNAME	 = 2;
	private static final int COLUMN_NUM_LINENUMBER = 3;

}
