package com.fenrenix.tde.core;

import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.UncPath;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;

/**
 * Authenticates a project with its host and records whether the project is connected.
 */
public class OS2200StartupWorkerThread implements Runnable {
	
	private IProject iproj = null;
	
	public OS2200StartupWorkerThread(IProject ip){
		iproj = ip;
	}
/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		OS2200CorePlugin.logger.info("");  //$NON-NLS-1$
		try{
			//Only OS 2200 projects are authenticated.
			if((iproj.hasNature("com.fenrenix.tde.core.OS2200"))) { //$NON-NLS-1$ 				
				long status = OS2200ProjectUpdate.connectOS2200(iproj, false);
				if(OS2200CorePlugin.logger.isInfoEnabled())
					OS2200CorePlugin.logger.info(" The Project " + iproj.getName() + " has " + "com.fenrenix.tde.core.OS2200" + " and authentication returned status,  " + status); //$NON-NLS-4$ //$NON-NLS-5$
				
				// The stored connect string is expected to hold the host name before a '#'; with
				// no '#' indexOf returns -1 and substring throws, which is caught below and the
				// property is left unchanged.
				String storeName = PlatformUI.getPreferenceStore().getString(iproj.getName());
				//Get host name from the connect string 
				storeName = storeName.substring(0,storeName.indexOf("#")); //$NON-NLS-1$

				// Builds a UNC-style path, e.g. host "H1" and share "S" give \\H1\S on Windows.
				String sharePath = File.separator + File.separator + storeName + File.separator + 
				OS2200ProjectUpdate.getShareName(iproj);
				
				File fl = new File(UncPath.toLocal(sharePath));
				
				// Connected if authentication succeeded and the share can be reached.
				if((status == 0) &&  fl.exists()){
					iproj.setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED, "True"); //$NON-NLS-1$
				}else {
					iproj.setPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED, "False"); //$NON-NLS-1$					
				}
										
			}
			else{
				if(OS2200CorePlugin.logger.isInfoEnabled())
					OS2200CorePlugin.logger.info(" The Project " +iproj.getName()+ " has java nature."); //$NON-NLS-2$
			}
		}catch(CoreException ce){
			OS2200CorePlugin.logger.error(ce);
		}catch(Exception crexc){
			OS2200CorePlugin.logger.error(crexc);
		}
	}	
}
