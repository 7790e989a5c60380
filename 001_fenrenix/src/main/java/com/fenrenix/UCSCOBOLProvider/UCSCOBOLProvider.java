package com.fenrenix.UCSCOBOLProvider;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.license.LicensePlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class UCSCOBOLProvider extends AbstractUIPlugin {
	//The shared instance.
	private static UCSCOBOLProvider plugin;
	
	
	
	public static final int INTERNAL_ERROR = 20;
	
	/**
	 * The constructor.
	 */
	public UCSCOBOLProvider() {
		super();
		// The shared instance is set at construction, so getDefault can return it even when start
		// skipped super.start.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		// When the license check fails, super.start is not called and the plugin is left
		// unstarted.
		if (LicensePlugin.checkLicense()) {
			super.start(context);
		}
	} // end start() //

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After stop, getDefault returns null and the logging methods below fall into their
		// NullPointerException handlers.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static UCSCOBOLProvider getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.fenrenix.UCSCOBOLProvider", path);
	}

	/**
	 * A null shared instance or bundle ends up as a stack trace on standard error instead of a log
	 * entry.
	 */
	public static void logError(Exception ex){
		try{
			log(new Status(IStatus.ERROR,
					getDefault().getBundle().getSymbolicName(), INTERNAL_ERROR, Messages
					.getString("UCSCOBOLProvider_1"), ex)); //$NON-NLS-1$
		}catch(NullPointerException nlpe)
		{
			nlpe.printStackTrace();
		} //Exception logging maybe called before log initialization
		
}
	
	public static void logError(String msg,Exception ex){
		try{
			log(new Status(IStatus.ERROR,
					getDefault().getBundle().getSymbolicName(), INTERNAL_ERROR, msg, ex));
		}catch(NullPointerException nlpe)
		{
			
			// Falls back to logging the NullPointerException itself, which in turn ends in a
			// printed stack trace if the plugin is still absent.
			logError(nlpe);
		}
	} 
	
	public static void logError(String msg,Exception ex,int level){
		try{
			// The level is passed as the status severity, e.g. IStatus.WARNING instead of ERROR.
			log(new Status(level,
					getDefault().getBundle().getSymbolicName(), INTERNAL_ERROR, msg, ex));
		}catch(NullPointerException nlpe)
		{
			
			logError(nlpe);
		}
	} 
	
	public static void log(IStatus status){
		try{
		getDefault().getLog().log(status); 
		}catch(NullPointerException nlpe)
		{
			
			nlpe.printStackTrace();
		}
		
	}
}
