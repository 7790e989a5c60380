package org.eclipse.cobol.ui;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the COBOL IDE, by key "org.eclipse.cobol.ui.&lt;file name&gt;" for the file
 * icons/&lt;file name&gt; of this plug-in.
 */
public class COBOLPluginImages {

	private static final String PREFIX = CBDTUiPlugin.getPluginId() + "."; //$NON-NLS-1$

	private static final String ICONS = "icons/"; //$NON-NLS-1$

	public static Image get(String key) {
		ImageRegistry registry = CBDTUiPlugin.getDefault().getImageRegistry();
		if (registry.getDescriptor(key) == null) {
			registry.put(key, AbstractUIPlugin.imageDescriptorFromPlugin(CBDTUiPlugin.getPluginId(),
					ICONS + key.substring(PREFIX.length())));
		}
		return registry.get(key);
	}
}
