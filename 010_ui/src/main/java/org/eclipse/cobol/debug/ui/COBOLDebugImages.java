/*
 * Maps the COBOL debugger's image keys onto the debug platform's shared image keys, and turns a
 * key into an image through the debug UI. The IMG_ constants are only key strings, to be passed to
 * get; the DESC_ constants are image descriptors fetched from the debug UI once, when the class is
 * first loaded, so each use shares the same descriptor object.
 */
package org.eclipse.cobol.debug.ui;

import org.eclipse.debug.internal.ui.IInternalDebugUIConstants;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The images of the COBOL debugger: the debug platform's own, under their keys.
 */
@SuppressWarnings("restriction")
public class COBOLDebugImages {

	/**
	 * Each IMG_ constant is an alias of a platform key. Changing one changes every image drawn
	 * under that name, for example the source tab's icon or a suspended thread's icon.
	 */
	public static final String IMG_OBJS_LAUNCHER_SRCTAB = IInternalDebugUIConstants.IMG_SRC_LOOKUP_TAB;
	public static final String IMG_OBJS_DEBUG_TARGET_SUSPEND = IDebugUIConstants.IMG_OBJS_DEBUG_TARGET_SUSPENDED;
	public static final String IMG_OBJS_DEFAULT_THREAD_SUSPEND = IDebugUIConstants.IMG_OBJS_THREAD_SUSPENDED;
	public static final String IMG_OBJS_DEFAULT_THREAD_TERMINATE = IDebugUIConstants.IMG_OBJS_THREAD_TERMINATED;
	public static final String IMG_OBJS_DEFAULT_THREAD_RESUME = IDebugUIConstants.IMG_OBJS_THREAD_RUNNING;
	public static final String IMG_OBJS_BREAKPOINT_DISABLED = IDebugUIConstants.IMG_OBJS_BREAKPOINT_DISABLED;
	public static final String IMG_OBJS_BREAKPOINT_INSTALLED = IDebugUIConstants.IMG_OBJS_BREAKPOINT;
	public static final String IMG_OBJS_VARIABLE = IDebugUIConstants.IMG_OBJS_VARIABLE;

	public static final ImageDescriptor DESC_OBJS_RUNTOLINE = DebugUITools.getImageDescriptor(IInternalDebugUIConstants.IMG_LCL_RUN_TO_LINE);
	public static final ImageDescriptor DESC_OBJS_REMOVEALL = DebugUITools.getImageDescriptor(IInternalDebugUIConstants.IMG_ELCL_REMOVE_ALL);
	public static final ImageDescriptor DESC_OBJS_REMOVEALL_DISABLED = DebugUITools.getImageDescriptor(IInternalDebugUIConstants.IMG_DLCL_REMOVE_ALL);

	/**
	 * Delegates to DebugUITools.getImage, so the image comes from the debug UI's shared registry;
	 * callers should not dispose it.
	 */
	public static Image get(String key) {
		return DebugUITools.getImage(key);
	}
}
