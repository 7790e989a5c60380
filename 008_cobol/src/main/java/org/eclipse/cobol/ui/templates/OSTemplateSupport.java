package org.eclipse.cobol.ui.templates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.cobol.core.common.ICOBOLTemplateSupport;
import org.eclipse.cobol.ui.CBDTUiPlugin;

/**
 * The templates used when no COBOL contributor is registered: the user's copy in this plug-in's
 * state area, else the templates shipped beside this class.
 */
public class OSTemplateSupport implements ICOBOLTemplateSupport {

	public static final String DEFAULT_FILE = "default_template.xml"; //$NON-NLS-1$

	public InputStream getDefaultsInputStream() {
		// A relative name, looked up in this class's package; null when the resource is absent.
		return OSTemplateSupport.class.getResourceAsStream(DEFAULT_FILE);
	}

	public InputStream getTemplateInputStream() {
		File file = getTemplateFile();
		// A missing or unreadable user copy falls back to the shipped defaults.
		if (file.exists()) {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				CBDTUiPlugin.logError(e);
			}
		}
		return getDefaultsInputStream();
	}

	public OutputStream getTemplateOutputStream() {
		try {
			// Creates the user copy or overwrites it; callers get null when it cannot be opened.
			return new FileOutputStream(getTemplateFile());
		} catch (FileNotFoundException e) {
			CBDTUiPlugin.logError(e);
			return null;
		}
	}

	private static File getTemplateFile() {
		return CBDTUiPlugin.getDefault().getStateLocation().append(COBOLTemplateManager.TEMPLATE_FILE).toFile();
	}
}
