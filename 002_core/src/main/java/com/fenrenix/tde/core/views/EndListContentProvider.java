package com.fenrenix.tde.core.views;

import com.fenrenix.tde.core.BuildOutput;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.FilteredTree;

/**
 * The content provider class is responsible for providing objects to the
 * view. It can wrap existing objects in adapters or simply return objects
 * as-is. These objects may be sensitive to the current input of the view,
 * or ignore it and always show the same content
 */

public class EndListContentProvider implements ITreeContentProvider
{
	FilteredTree myTree;

	ArrayList<BuildOutput> outputArray;

	OS2200EndSummaryView summaryView = null;

	public EndListContentProvider(
			FilteredTree ourTree,
			OS2200EndSummaryView sView)
	{
		myTree = ourTree;

		// Filled only here; nothing shown reads this list.
		outputArray = new ArrayList<BuildOutput>();
		summaryView = sView;
	}

	public Object[] getChildren(Object parentElement)
	{
		return null;
	}

	public Object getParent(Object element)
	{
		return null;
	}

	public boolean hasChildren(Object element)
	{
		// Every element reports children, while getChildren returns null.
		return true;
	}

	/**
	 * Entries come from the summary view each time, not from the viewer input.
	 */
	public Object[] getElements(Object inputElement)
	{
		List<EndViewEntry> list = summaryView.getList();

		return list.toArray(new EndViewEntry[list.size()]);

	}

	public void dispose()
	{
	}

	public void inputChanged(
		Viewer viewer,
		Object oldInput,
		Object newInput)
	{
	}
}
