package org.eclipse.cobol.debug.internal.core;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.cobol.debug.core.COBOLDebugPlugin;
import org.eclipse.cobol.debug.internal.core.breakpoints.COBOLLineBreakpoint;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * The COBOL line breakpoints (finding them by source and line, setting them), the launch
 * configuration's program, source lookup entries and watch list.
 */
public class COBOLDebugUtil {

	/** Launch attributes: the project, and the watch list ("name,program,interruptible" each). */
	private static final String PROJECT_NAME = "ProjectName"; //$NON-NLS-1$
	private static final String WATCH_LIST = "WatchVariablesList"; //$NON-NLS-1$

	/**
	 * The marker of the registered COBOL line breakpoint at the line (1-based) of the source, or
	 * null.
	 */
	public static IMarker lineBreakpointMarkerExists(String sourceName, int line) throws CoreException {
		// Only breakpoints of the COBOL debug model are searched.
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
				.getBreakpoints(COBOLLineBreakpoint.MODEL_IDENTIFIER);
		for (int i = 0; i < breakpoints.length; i++) {
			IMarker marker = breakpoints[i].getMarker();
			// Only existing markers of the COBOL line type count. A breakpoint with no marker, or
			// with a deleted one, is passed over. An unset LINE_NUMBER reads as -1 and never
			// matches a 1-based line.
			if (marker != null && marker.exists() && COBOLLineBreakpoint.getMarkerType().equals(marker.getType())
					&& sourceName.equals(marker.getAttribute(COBOLLineBreakpoint.SOURCE_NAME, null))
					&& marker.getAttribute(IMarker.LINE_NUMBER, -1) == line)
				return marker;
		}
		return null;
	}

	public static boolean lineBreakpointExists(String sourceName, int line) throws CoreException {
		return lineBreakpointMarkerExists(sourceName, line) != null;
	}

	/**
	 * Sets an enabled line breakpoint on the resource at the line (1-based) and the character
	 * range (-1 when unknown), and registers it with the breakpoint manager when asked to.
	 */
	public static IBreakpoint createLineBreakpoint(IResource resource, String sourceName, int line, int charStart,
			int charEnd, boolean register, Map attributes) throws CoreException {
		IMarker marker = resource.createMarker(COBOLLineBreakpoint.getMarkerType());
		// These entries go into the caller's map and overwrite any of the same keys the caller
		// gave.
		attributes.put(IBreakpoint.ID, COBOLLineBreakpoint.MODEL_IDENTIFIER);
		attributes.put(IBreakpoint.ENABLED, Boolean.TRUE);
		attributes.put(IMarker.LINE_NUMBER, Integer.valueOf(line));
		attributes.put(IMarker.CHAR_START, Integer.valueOf(charStart));
		attributes.put(IMarker.CHAR_END, Integer.valueOf(charEnd));
		attributes.put(COBOLLineBreakpoint.SOURCE_NAME, sourceName);
		// The attributes are on the marker before the breakpoint is built on it, so it reads them
		// from the start.
		marker.setAttributes(attributes);
		COBOLLineBreakpoint breakpoint = new COBOLLineBreakpoint();
		breakpoint.setMarker(marker);
		if (register)
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(breakpoint);
		return breakpoint;
	}

	public static String getPluginIdentifier() {
		return COBOLLineBreakpoint.MODEL_IDENTIFIER;
	}

	/** The program the launch runs: the one the project's build makes, named as the project, in its folder. */
	public static String getTargetName(ILaunchConfiguration configuration) throws CoreException {
		String name = configuration.getAttribute(PROJECT_NAME, ""); //$NON-NLS-1$
		// For example, project "PAY" located at /ws/PAY gives /ws/PAY/PAY. An empty name, or a
		// project with no location, gives "".
		IPath location = name.length() == 0 ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name).getLocation();
		return location == null ? "" : location.append(name).toOSString(); //$NON-NLS-1$
	}

	/** The label of a process: its name and when it started. */
	public static String renderProcessLabel(String name) {
		// The start time is shown in the default locale's medium date and time style.
		return name + " (" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The project of a source lookup entry "name*1", or null. */
	public static IProject getProjectFromName(String entry) {
		// A bare "*1" names no project and gives null. For example, "PAY*1" gives project PAY when
		// it exists.
		if (entry == null || !entry.endsWith("*1") || entry.length() == 2) //$NON-NLS-1$
			return null;
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(entry.substring(0, entry.length() - 2));
		return project.exists() ? project : null;
	}

	/** The folder of a source lookup entry "path*2", or null. */
	public static File getExternalFolderFromName(String entry) {
		if (entry == null || !entry.endsWith("*2")) //$NON-NLS-1$
			return null;
		// For example, "/src/cobol*2" gives that folder, only when it is a directory on disk.
		File folder = new File(entry.substring(0, entry.length() - 2));
		return folder.isDirectory() ? folder : null;
	}

	public static List getPersistedVariablesList(ILaunch launch) {
		try {
			// An empty list when the configuration holds no watch list. An error is logged and
			// also gives an empty list.
			return launch.getLaunchConfiguration().getAttribute(WATCH_LIST, new ArrayList<String>());
		} catch (CoreException e) {
			COBOLDebugPlugin.logError(e);
			return new ArrayList<String>();
		}
	}

	public static void setPersistedVariablesList(ILaunch launch, List list) {
		try {
			// Changes go through a working copy, since the launch's configuration itself cannot be
			// changed.
			ILaunchConfigurationWorkingCopy copy = launch.getLaunchConfiguration().getWorkingCopy();
			copy.setAttribute(WATCH_LIST, list);
			// doSave writes the configuration. When saving fails the error is logged and the list
			// is not kept.
			copy.doSave();
		} catch (CoreException e) {
			COBOLDebugPlugin.logError(e);
		}
	}
}
