package org.eclipse.cobol.core.ui.wizards.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The code generator wizards of the extension point org.eclipse.cobol.core.projectGenerators:
 * <code>&lt;wizard id name class description wizardId category/&gt;</code>, where wizardId and
 * category are those of the new-wizard that offers it.
 */
public class ProjectGeneratorRegistry {

	public static final String EXTENSION_POINT = CorePlugin.PLUGIN_ID + ".projectGenerators"; //$NON-NLS-1$

	/**
	 * The generators under that tag registered for the wizard of that id and category.
	 */
	public static WizardElement[] getAvailableCodegenWizards(String tag, String wizardId, String category) {
		List wizards = new ArrayList();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < elements.length; i++) {
			// String.valueOf turns a null wizardId or category into "null", so it matches only an
			// attribute that reads "null". A missing attribute never matches.
			if (elements[i].getName().equals(tag) && String.valueOf(wizardId).equals(elements[i].getAttribute("wizardId")) //$NON-NLS-1$
					&& String.valueOf(category).equals(elements[i].getAttribute("category"))) //$NON-NLS-1$
				wizards.add(createWizardElement(elements[i]));
		}
		// Registry order is kept; the array is empty when nothing matches.
		return (WizardElement[]) wizards.toArray(new WizardElement[wizards.size()]);
	}

	public static WizardElement createWizardElement(IConfigurationElement element) {
		return new WizardElement(element);
	}
}
