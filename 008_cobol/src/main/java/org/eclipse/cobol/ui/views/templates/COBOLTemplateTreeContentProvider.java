package org.eclipse.cobol.ui.views.templates;

import java.util.Vector;

import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.cobol.ui.templates.COBOLTemplate;
import org.eclipse.cobol.ui.templates.Category;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows template categories with their subcategories and templates.
 */
public class COBOLTemplateTreeContentProvider implements ITreeContentProvider
{
	
	/*The Category object whose children were last requested*/ 
	private Category fTmpCategory; 
	/* Stores the child categories of that category object */	
	private Category[] fCategory;	
	/* Stores the child templates of that category object */
	private COBOLTemplate[] fTemplate;
	private TreeViewer fTreeViewer;

	/**
	 * Method getChildren.
	 * @param aCategory
	 * @return Object[]
	 */
	public Object[] getChildren(Object aCategory) 
	{
		try
		{
			Vector getChild = new Vector();		
			int length;		
			// The argument must be a Category; anything else is logged and yields null. The fields
			// below keep only the children from the latest call.
			fTmpCategory = (Category)aCategory;		
			/* Get the categories and the templates in the category object (aCategory)*/
			fCategory = fTmpCategory.getCategoryChildren();					
			fTemplate = fTmpCategory.getTemplateChildren();
			length = fCategory.length;
			// Subcategories are listed before templates.
			for(int i=0; i< length; i++)
			{
				getChild.add(fCategory[i]);
			}		
			length = fTemplate.length;
			for(int i=0; i< length; i++)
			{
				getChild.add(fTemplate[i]);			
			}
			
			if(getChild.size() != 0)	
			{			
				return 	getChild.toArray();					
			}		
			// When there are no children, the method returns null rather than an empty array.
			return null;
		}
		catch(ClassCastException CCEx)
		{
			CBDTUiPlugin.logError(CCEx);
		}
		catch(Exception Ex)
		{
			CBDTUiPlugin.logError(Ex);
		}
		return null;		
	}

	/**
	 * Method getParent.
	 * @param element
	 * @return Object
	 */
	public Object getParent(Object element) 
	{
		if (element instanceof Category)
		{
			return ((Category)element).getParent();
		}
		else if (element instanceof COBOLTemplate)
		{
			return ((COBOLTemplate)element).getParent();					
		}
		else
		{
			return null;
		}
	}

	/**
	 * Method hasChildren.
	 * @param element
	 * @return boolean
	 */
	public boolean hasChildren(Object element) 
	{
		if (element instanceof Category)
		{
			Category tmpThis = (Category)element;
			// This agrees with getChildren, which returns children exactly when either array is
			// non-empty.
			if(tmpThis.getCategoryChildren().length > 0 || tmpThis.getTemplateChildren().length > 0)
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Method getElements.
	 * @param element
	 * @return Object[]
	 */
	public Object[] getElements(Object element) 
	{
		if (element instanceof Category)
		{
			// The top level lists only the input's subcategories; templates directly under the
			// input are not shown.
			return ((Category)element).getCategoryChildren();			
		}
		else
		{
				return new Object[0];
		}
	}

	/**
	 * Method dispose.
	 */
	public void dispose() 
	{
	}

	/**
	 * Method inputChanged.
	 * @param viewer
	 * @param oldInput
	 * @param newInput
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
		// Any other viewer type leaves fTreeViewer as it was.
		if (viewer instanceof org.eclipse.jface.viewers.TreeViewer)
		{
			fTreeViewer = (TreeViewer)viewer;
			
		}	
	}

}
