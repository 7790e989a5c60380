/*
 * Hosts the source lookup block as a single launch configuration tab. createControl builds a
 * composite, attaches the help context and creates the block inside it; setDefaults,
 * initializeFrom and performApply are then passed on to the block. Before createControl runs, the
 * block is null and those three calls do nothing. updateSourceLookupTable keeps the block's
 * default project entry in step when the launch's project name changes, and stores the resulting
 * list in the working copy.
 */
package org.eclipse.cobol.debug.ui.launcher;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.util.ArrayList;

import org.eclipse.cobol.debug.internal.core.COBOLDebugUtil;
import org.eclipse.cobol.debug.ui.COBOLDebugImages;
import org.eclipse.cobol.debug.ui.ICOBOLDebugHelpContextID;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class COBOLSourceTab extends COBOLLaunchConfigurationTab
{

	protected COBOLSourceLookupBlock fSourceLookupBlock = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse
	 * .swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setFont(parent.getFont());
		setControl(mainComposite);

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(getControl(),
						ICOBOLDebugHelpContextID.LAUNCH_SOURCELOOKUP_BLOCK_CONTEXT_ID);

		GridLayout gdl = new GridLayout();
		gdl.numColumns = 1;
		gdl.marginHeight = 0;
		gdl.marginWidth = 0;
		mainComposite.setLayout(gdl);

		// fSourceLookupBlock
		fSourceLookupBlock = new COBOLSourceLookupBlock();
		// The dialog is set before the block builds its controls so the block's refresh calls
		// reach it; without a dialog, those refreshes are skipped.
		fSourceLookupBlock
				.setLaunchConfigurationDialog(getLaunchConfigurationDialog());
		fSourceLookupBlock.createControl(mainComposite);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse
	 * .debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config)
	{
		if (fSourceLookupBlock != null)
			fSourceLookupBlock.setDefaults(config);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse
	 * .debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration config)
	{
		if (fSourceLookupBlock != null)
			fSourceLookupBlock.initializeFrom(config);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse
	 * .debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
		if (fSourceLookupBlock != null)
			fSourceLookupBlock.performApply(config);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.internal.ui.launchConfigurations.AbstractLaunchConfigurationTab
	 * #getName()
	 */
	public String getName()
	{
		// This name will appear on the tab (title) for the tab folder that
		// includes this tab item
		return Messages.getString("COBOLSourceTab.tab.name");
	}

	/**
	 * Returns the image to associate with this tab.
	 * 
	 * @return
	 */
	public Image getImage()
	{
		return COBOLDebugImages
				.get(COBOLDebugImages.IMG_OBJS_LAUNCHER_SRCTAB);
	}

	/**
	 * Public method used to update the source lookup path - reflects changes in
	 * the project name.
	 * 
	 * @param oldProjectName
	 * @param newProjectName
	 * @param config
	 */
	public void updateSourceLookupTable(String oldProjectName,
			String newProjectName, ILaunchConfigurationWorkingCopy config)
	{
		// Going from no old name to a new name, for example "" to "Pay", adds "Pay*1" only when it
		// resolves to a project, and returns before the list is saved.
		if ((null == oldProjectName || oldProjectName.length() == 0)
				&& (null != newProjectName && newProjectName.length() != 0))
		{
			if (COBOLDebugUtil
					.getProjectFromName(newProjectName
							+ "*1") != null)
			{
				fSourceLookupBlock.addDefaultProjectIntoTable(newProjectName);
			}
			return;
		}

		// A cleared name, or a name that differs by more than letter case, removes the old entry;
		// "Pay" to "pay" changes nothing.
		if (null == newProjectName || newProjectName.length() == 0
				|| !oldProjectName.equalsIgnoreCase(newProjectName))
		{
			fSourceLookupBlock.removeDefaultProjectFromTable(oldProjectName);
		}

		// For example, "Pay" to "Ledger" removes "Pay*1" and then adds "Ledger*1" if that resolves
		// to a project.
		if (null != newProjectName && newProjectName.length() != 0
				&& !oldProjectName.equalsIgnoreCase(newProjectName))
		{
			if (COBOLDebugUtil
					.getProjectFromName(newProjectName
							+ "*1") != null)
			{
				fSourceLookupBlock.addDefaultProjectIntoTable(newProjectName);
			}
		}

		// Set the source lookup list
		try
		{
			if (fSourceLookupBlock != null)
			{
				// The table list is compared with the stored attribute. Because the table list
				// itself is the default, a missing attribute reads as equal and nothing is
				// written; only a real difference is stored.
				ArrayList list = fSourceLookupBlock.getListFromTable();
				if (!list.equals((ArrayList) config.getAttribute(
						"SourceLookupList", list)))
				{
					config.setAttribute(
							"SourceLookupList",
							list);
				}
			}
		}
		catch (CoreException ce)
		{
			ce.printStackTrace();
		}
	}
}
