/*
 * One row of the end summary: a BuildOutput plus the index of an END line in its output. It feeds
 * the label provider's cells, builds the display name, and getRelevantLines cuts from the output
 * the block that led to the END line, ending with that line. It may also hold the EndLineDialog
 * opened for the row so that clearMyDialog can close it.
 */
package com.fenrenix.tde.core.views;

import com.fenrenix.tde.core.BuildOutput;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class EndViewEntry  extends PlatformObject	implements IWorkbenchAdapter
{
	private BuildOutput buildOut;
	private int lineNumber;
	/**
	 * Characters kept when the command name is cut to its leading letters in getRelevantLines.
	 */
	private String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; //nls ok - do not translate

	private EndLineDialog myDialog = null;

	public EndLineDialog getMyDialog()
	{
		return myDialog;
	}

	public void setMyDialog(EndLineDialog dialog)
	{
		myDialog = dialog;
	}

	public EndViewEntry(BuildOutput bo, int lnNum)
	{
		buildOut = bo;
		lineNumber = lnNum;
		myDialog = null;
	}

	public String getProjectName()
	{
		return buildOut.getProject().getName();
	}

	public Object[] getChildren(Object o)
	{
		return null;
	}

	/* (non-Javadoc)
	* @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	*/
	public ImageDescriptor getImageDescriptor(Object object)
	{
		return null;
	}

	public String getViewName()
	{
		return buildOut.getViewName();
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	/* (non-Javadoc)
	* @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	*/
	public String getLabel(Object o)
	{
		return "blank space"; //nls ok - do not translate
	}

	public String getEndLine()
	{
		return buildOut.getOutputArray()[lineNumber];
	}

	/**
	 * Method getRelevantLines.
	 * @return String[]
	 */
	public String[] getRelevantLines()
	{
		// Normalizes CRLF to LF and drops form feeds before splitting, so lineNumber must index
		// the resulting lines.
		String[] results = buildOut.getOutput().replace("\r\n", "\n").replace("\f", "").split("\n");

		int startIndex = 0;
		int addLineIndex = -1;

		String theLine = results[lineNumber].toString().toUpperCase();
		int i, index = 0;

		// Example: "END MAP. 0 ERRORS" becomes "MAP. 0 ERRORS" and then "MAP"; a line not starting
		// with "END " is left whole.
		if (theLine.startsWith("END "))
		{
			theLine = theLine.substring(4).trim();

			// keep only the leading letters of the command name
			char [] ch = theLine.toCharArray();
			for(i=0;i < ch.length && alpha.indexOf(ch[i]) >=0; i++)
			{
				;
			}

			theLine = theLine.substring(0, i);
		}

		for (i = lineNumber; i >= 0; i--)
		{
			if (results[i].startsWith(">"))
			{
				results[i] = results[i].substring(1);
			}

			if (results[i].trim().length() > 0)
			{
				String aLine = results[i].toUpperCase();

				if (aLine.startsWith("@ADD") && addLineIndex < 0)
				{
					addLineIndex = i;
				}
				else if ((addLineIndex >= 0)
					&& ((aLine.startsWith("END ") && !aLine.startsWith("END OF "))
						|| (results[i].startsWith("@")
							&& !aLine.startsWith("@" + theLine))))
				{
					startIndex = addLineIndex;
					break;
				}
				else if (aLine.startsWith("@" + theLine))
				{
					startIndex = i;
					break;
				}
			}
		}

		// Example: lineNumber 10 and startIndex 7 give 4 lines, indices 7 to 10.
		int length = 1 + lineNumber - startIndex;

		String[] subset = new String[length];
		System.arraycopy(results, startIndex, subset, 0, length);

		return subset;
	}

	/* (non-Javadoc)
	* @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	*/
	public Object getParent(Object o)
	{
		return null;
	}

	public String getDisplayName()
	{
		String result = buildOut.getProject().getName();
		String view = buildOut.getViewName();

		// The "Main" view is left out: project PROJ with view V1 gives "PROJ-V1", with view Main
		// just "PROJ".
		if ((view != null) && !view.equals("Main"))//nls ok
		{
			result += "-" + view;
		}

		return result;
	}

	public void clearMyDialog()
	{
		if(myDialog != null)
		{
			myDialog.close();
			myDialog = null;
		}
	}
}
