/*
 * Reads and writes per-resource string properties through Eclipse preferences. A value is stored
 * under project/<name>/org.eclipse.core.resources/<propertyName>. Its key is the resource path
 * relative to the project, or "<project>" for the project itself. Only names listed in propList
 * are accepted. Writes create nodes and flush them. Reads create nothing and return null when a
 * node is missing. A hierarchical read walks up the parent paths and then falls back to a default,
 * which only CHAR_CONVERSION has.
 */
package com.fenrenix.tde.core;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.internal.resources.ResourceStatus;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

public class ProjectProperties {

	/**
	 * The Bundle representing the plug-in manifest for the core Eclipse Platform. That is, the plug-in <code>org.eclipse.osgi</code>. Note that this may be <code>null</code> if the plug-in is not running.
	 */
	protected final Bundle systemBundle = Platform.getBundle("org.eclipse.osgi"); //$NON-NLS-1$
	/**
	 * Used to turn the first path segment into a project handle.
	 */
	IWorkspace workspace;
	public static final String CHAR_CONVERSION = "CharacterConversionNeeded";
	public static final String LOGIN_PREF_NODE = "hostID";
	public static final String WORKFILE_PREF_NODE = "workFile";
	public static final String BUILDSCRIPT_PREF_NODE = "buildStream";
	public static final String CIFSDIR_PREF_NODE = "CIFSDir";
	public static final String OS2200SHARE_PREF_NODE = "OS2200Share";
	public static final String PROJECTSHARE_PREF_NODE = "ProjectShare";
	public static final String PROJECTSHARE_STATE_PREF_NODE = "ShareState";
	public static final String BREAKPOINT_FILES = "breakpointFiles";
	public static final String NATIVE_NAME = "NativeName";
	public static final String SHARE_BREAKPOINTS = "ShareBreakpoints";
	public static final String BREAKPOINT_SHARE = "BreakpointShare";
	public static final String DEBUG_ID = "DebugID";
	public static final String DEBUG_PORT_NUMBER = "DebugPortNumber";
	public static final String DEBUG_IP_CALLBACK = "DebugIPCallback";
	public static final String DEBUG_LIB_NAME = "DebugLibFile";
	public static final String DEBUG_BUILD = "DebugBuildScript";
	public static final String BUILD_TYPE = "BuildType";
	public static final String MASMELEMENTNAME = "MASMElementName";
	

	/**
	 * Whitelist of accepted names. A new constant must be added here as well, or setPropertyFor
	 * ignores it and getPropertyFor returns null.
	 */
	public final static String[] propList = new String[] { CHAR_CONVERSION, LOGIN_PREF_NODE, WORKFILE_PREF_NODE, BUILDSCRIPT_PREF_NODE, CIFSDIR_PREF_NODE, BREAKPOINT_FILES, OS2200SHARE_PREF_NODE, PROJECTSHARE_PREF_NODE, PROJECTSHARE_STATE_PREF_NODE, NATIVE_NAME, SHARE_BREAKPOINTS, BREAKPOINT_SHARE, DEBUG_ID, DEBUG_PORT_NUMBER, DEBUG_IP_CALLBACK, DEBUG_LIB_NAME, DEBUG_BUILD, BUILD_TYPE, MASMELEMENTNAME };

	public static final String CHAR_CONVERSION_DEFAULT = "<NONE>";
	/**
	 * Key used when the path names the project itself, that is, when it has a single segment.
	 */
	private static final String PROJECT_KEY = "<project>";

	public ProjectProperties() {
		workspace = ResourcesPlugin.getWorkspace();
	}

	/**
	 * The workspace passed in here is used to look up the projects whose properties are read and written.
	 */
	public ProjectProperties(IWorkspace workspace) {
		this.workspace = workspace;
	}

	/**
	 * When writing, the node path is created through ProjectScope. When reading, nodeExists is
	 * checked at each level so no nodes are created, and null is returned if any level is missing
	 * or the store fails.
	 */
	org.osgi.service.prefs.Preferences getPreferences(IProject project, String propertyName, boolean writing) {
		if (writing) {
			return new ProjectScope(project).getNode("org.eclipse.core.resources").node(propertyName);
		} else { // looking only in a specific place.
			org.osgi.service.prefs.Preferences generalPrefs = Platform.getPreferencesService().getRootNode().node("project");
			try {
				if (generalPrefs.nodeExists(project.getName())) {
					org.osgi.service.prefs.Preferences projectNode = generalPrefs.node(project.getName());

					if (projectNode.nodeExists("org.eclipse.core.resources")) {
						org.osgi.service.prefs.Preferences allProps = projectNode.node("org.eclipse.core.resources");
						if (allProps.nodeExists(propertyName)) {
							return allProps.node(propertyName);
						}
					}
				}
			} catch (BackingStoreException bsex) {
				ResourcesPlugin.getPlugin().getLog().log(new ResourceStatus(383, project.getFullPath(), "exception message backing", bsex));
			}
			return null;
		}
	}

	public void setPropertyFor(IPath path, String propertyName, String value) throws CoreException {
		// Unrecognized names are ignored silently, with no write and no error.
		if (!propertyRecognized(propertyName)) {
			return;
		}
		// A path with no segments writes a workspace-wide plug-in preference. A null value there
		// resets propertyName to its default.
		if (path.segmentCount() == 0) {
			ResourcesPlugin core = ResourcesPlugin.getPlugin();
			Preferences generalPrefs = core.getPluginPreferences();
			if (value != null) {
				generalPrefs.setValue(propertyName, value);
			} else {
				generalPrefs.setToDefault(propertyName);
			}
			core.savePluginPreferences();
			return;
		}
		String first = path.segment(0);
		// getProject returns a handle whether or not the project exists.
		IProject project = workspace.getRoot().getProject(first);
		org.osgi.service.prefs.Preferences projectNode = getPreferences(project, propertyName, true);
		// A null or blank value removes the key rather than storing an empty string.
		if (value == null || value.trim().length() == 0) {
			projectNode.remove(getKeyFor(path));
		} else {
			projectNode.put(getKeyFor(path), value);
		}
		try {
			// flush persists the change; a store failure is rethrown as a ResourceException.
			projectNode.flush();
		} catch (BackingStoreException bsex) {
			throw new ResourceException(382, project.getFullPath(), "exception message backing", bsex);
		}
	}

	boolean propertyRecognized(String name) {
		for (int i = 0; i < propList.length; i++) {
			if (propList[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	String getKeyFor(IPath path) {
		// return the key to the project, after stripping the first segment (which encodes the project name)
		return (path.segmentCount() > 1) ? path.removeFirstSegments(1).toString() : PROJECT_KEY;
	}

	public void setPropertyFor(IResource resource, String propertyName, String value) {
		try {
			// Failures are logged and not passed on, so the caller cannot tell whether the write
			// succeeded.
			setPropertyFor(resource.getFullPath(), propertyName, value);
		} catch (CoreException ex) {
			OS2200CorePlugin.logger.error("Fenrenix Internal Error", ex);
			OS2200CorePlugin.logger.info("can't set property " + propertyName + " " + value, ex);
		}
	}

	public String getPropertyFor(IResource resource, String propertyName) {
		// Non-hierarchical, so only the exact key of this resource is looked up.
		return getPropertyFor(resource.getFullPath(), propertyName, false);
	}

	public String getPropertyFor(IPath path, String propertyName, boolean searchHierarchy) {
		// Paths with no segments are rejected because the first segment must name a project.
		Assert.isLegal(path.segmentCount() >= 1);
		if (!propertyRecognized(propertyName)) {
			return null;
		}
		IResource leafResource = workspace.getRoot().getProject(path.segment(0));
		// The cast holds because getProject always returns an IProject.
		org.osgi.service.prefs.Preferences parentPreferences = getPreferences((IProject) leafResource, propertyName, false);
		if (parentPreferences == null) {
			// With no stored node, a hierarchical search falls back to the property default.
			return (searchHierarchy) ? getDefault(propertyName) : null;
		}
		// look up the value in the project's preference node.
		return internalGetPropertyFor(path, parentPreferences, searchHierarchy, propertyName);
	}

	private String internalGetPropertyFor(IPath path, org.osgi.service.prefs.Preferences prefNode, boolean searchHierarchy, String propertyName) {
		// Worked example for /P/a/b.txt: the key "a/b.txt" is tried first. If it is missing, "a"
		// is tried, then "<project>". The walk stops at one segment and falls back to getDefault.
		String prefValue = prefNode.get(getKeyFor(path), null);
		if (!searchHierarchy) {
			return prefValue;
		}
		// search up to the root as long as values are null.
		while (prefValue == null && path.segmentCount() > 1) {
			path = path.removeLastSegments(1);
			prefValue = prefNode.get(getKeyFor(path), null);
		}
		// return prefValue or default value if prefValue is null.
		if (prefValue == null) {
			return getDefault(propertyName);
		} else {
			return prefValue;
		}
	}

	private String getDefault(String propertyName) {
		// Only CHAR_CONVERSION has a default, "<NONE>"; every other name defaults to null.
		if (propertyName.equals(CHAR_CONVERSION)) {
			return CHAR_CONVERSION_DEFAULT;
		}
		return null;
	}
}
