package org.eclipse.cobol.debug.ui.launcher;

import java.io.File;

import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.ui.COBOLPluginImages;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider that displays an image and a name for each project or
 * external folder entry it is given.
 */
public class COBOLSourceViewerLabelProvider extends LabelProvider
{

	public COBOLSourceViewerLabelProvider()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element)
	{

		// Validate the input
		if (element == null || !(element instanceof String))
			return null;

		String entry = (String) element;
		String suffix = ""; //$NON-NLS-1$

		// Check for project
		suffix = "*1";
		if (entry.endsWith(suffix)
				&& COBOLDebugUtil.getProjectFromName(entry) != null)
		{
			return COBOLPluginImages
					.get("org.eclipse.cobol.ui.project.gif");
		}

		// Check for external folder
		suffix = "*2";
		if (entry.endsWith(suffix)
				&& COBOLDebugUtil.getExternalFolderFromName(entry) != null)
		{
			return COBOLPluginImages
					.get("org.eclipse.cobol.ui.library_obj.gif");
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element)
	{

		// Validate the input
		if (element == null || !(element instanceof String))
			return ""; //$NON-NLS-1$

		IProject project = null;
		File extFolder = null;

		String entry = (String) element;
		String suffix = ""; //$NON-NLS-1$

		// Check for project
		suffix = "*1";
		// A project shows its bare name, without the suffix.
		if (entry.endsWith(suffix)
				&& (project = COBOLDebugUtil.getProjectFromName(entry)) != null)
		{
			return project.getName();
		}

		// Check for external folder
		suffix = "*2";
		if (entry.endsWith(suffix)
				&& (extFolder = COBOLDebugUtil.getExternalFolderFromName(entry)) != null)
		{
			// An external folder is shown by its absolute path.
			return extFolder.getAbsolutePath();
		}

		return ""; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose()
	{
		super.dispose();
	}

}
