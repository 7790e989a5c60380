package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.debug.core.OS2200DebugPlugin;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * This class is used to create class objects extended from
 * version. It supports a method that compares the current
 * version to the range used to set the compatibility.
 * 
 */
public class PadsLibVersionChecker extends Version {

	private String padsRange;

	public PadsLibVersionChecker (String versionText) {
		super(versionText);
	}
	
	/**
	 * This method is used to determine if this version lies within
	 * the PADS library range read by the Debug Plugin.
	 * @return
	 */
	boolean isCompatible() {
		// The range is read fresh on each call and stored for getPadsRange. A missing range means
		// not compatible, while a malformed range makes VersionRange throw.
		String range = OS2200DebugPlugin.getDefault().readPadsLibVersion();
		padsRange = (range != null) ? range.trim() : null;
		if (padsRange != null) {
			return (new VersionRange(padsRange)).isIncluded(this);
		}
		return false;
	}
	
    /**
     * getPadsRange can be used in deriving more informative error messages
     * @return
     */
	public String getPadsRange(){
		if (padsRange != null) return padsRange;
		else return "Range not found";
	}
}
