/*
 * Supplies the COBOL plug-in's icons. A few fixed descriptors are built once, when the class
 * loads. Other images are looked up by key and registered in the plug-in's image registry on their
 * first request. Actions get a matching enabled and disabled image pair.
 */
package org.eclipse.cobol.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the COBOL IDE, by key "org.eclipse.cobol.ui.&lt;file name&gt;" for the file
 * icons/&lt;file name&gt; of this plug-in.
 */
public class COBOLPluginImages {

	/**
	 * Keys passed to get must begin with this prefix, because get strips exactly its length to
	 * find the file under icons/.
	 */
	private static final String PREFIX = CBDTUiPlugin.getPluginId() + "."; //$NON-NLS-1$

	private static final String ICONS = "icons/"; //$NON-NLS-1$

	public static final ImageDescriptor DESC_IMG_MOVE_FILE_UP = create("full/elcl16/move_up.gif"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_IMG_MOVE_FILE_DOWN = create("full/elcl16/move_down.gif"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_IMG_FILE_WIZARD = create("full/wizban/newfile_wiz.gif"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_IMG_NEW_FILE = DESC_IMG_FILE_WIZARD;

	public static final ImageDescriptor DESC_IMG_NEW_PROJECT = create("full/wizban/newprj_wiz.gif"); //$NON-NLS-1$

	private static ImageDescriptor create(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(CBDTUiPlugin.getPluginId(), ICONS + path);
	}

	public static Image get(String key) {
		ImageRegistry registry = CBDTUiPlugin.getDefault().getImageRegistry();
		// Only the first request for a key registers a descriptor, and later calls get the image
		// the registry already holds. For the key "org.eclipse.cobol.ui.full/obj16/x.gif" the file
		// read is icons/full/obj16/x.gif.
		if (registry.getDescriptor(key) == null) {
			registry.put(key, AbstractUIPlugin.imageDescriptorFromPlugin(CBDTUiPlugin.getPluginId(),
					ICONS + key.substring(PREFIX.length())));
		}
		return registry.get(key);
	}

	/**
	 * Gives the action its images: icons/full/elcl16/&lt;name&gt;.gif, and dlcl16 when disabled.
	 */
	public static void setToolImageDescriptors(IAction action, String iconName) {
		action.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(CBDTUiPlugin.getPluginId(),
				ICONS + "full/elcl16/" + iconName + ".gif")); //$NON-NLS-1$ //$NON-NLS-2$
		// Both descriptors come from the same icon name, so each tool icon needs a file of that
		// name in both elcl16 and dlcl16.
		action.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(CBDTUiPlugin.getPluginId(),
				ICONS + "full/dlcl16/" + iconName + ".gif")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
