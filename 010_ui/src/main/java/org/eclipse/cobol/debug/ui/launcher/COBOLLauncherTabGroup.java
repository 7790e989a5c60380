/*
 * Builds the COBOL launch dialog's tab set (main, source, environment and common), gives each tab
 * the dialog, and sets defaults through the superclass.
 */
package org.eclipse.cobol.debug.ui.launcher;

import org.eclipse.cobol.debug.ui.COBOLDebugUIPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * 
 *         The COBOL Application Launcher Tab Group
 */

public class COBOLLauncherTabGroup extends AbstractLaunchConfigurationTabGroup 
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse
	 * .debug.ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	public void createTabs( ILaunchConfigurationDialog dialog, String mode ) 
	{
	
		setTabs( new ILaunchConfigurationTab[] { 

				new COBOLMainTab(), 
				new COBOLSourceTab(),
				new EnvironmentTab(),
				new CommonTab()
				
		} );
		
		for ( int i = 0; i < this.getTabs().length; i++ ) 
		{
			
			this.getTabs()[ i ].setLaunchConfigurationDialog( dialog );
		
		}
	
	}

	@Override
	public void setDefaults( ILaunchConfigurationWorkingCopy configuration ) 
	{
	
		try
		{
		
			// The superclass passes defaults to each tab in turn, so a NullPointerException from
			// one tab is only logged and the tabs after it get no defaults.
			super.setDefaults( configuration );
		}
		catch( NullPointerException e )
		{
		
			COBOLDebugUIPlugin.logError( e );
		}
	
	}

}
