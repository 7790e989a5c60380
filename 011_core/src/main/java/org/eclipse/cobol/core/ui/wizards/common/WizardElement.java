/*
 * Wraps one registered generator element and reads its name, description and class attributes only
 * when they are asked for.
 */
package org.eclipse.cobol.core.ui.wizards.common;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.IWizard;

/**
 * A code generator wizard registered at org.eclipse.cobol.core.projectGenerators.
 */
public class WizardElement {

	private final IConfigurationElement element;

	public WizardElement(IConfigurationElement element) {
		this.element = element;
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public String getDescription() {
		String description = element.getAttribute("description"); //$NON-NLS-1$
		// Returns "" when the attribute is missing, so callers can show it as label text directly.
		return description == null ? "" : description; //$NON-NLS-1$
	}

	public IWizard createWizard() throws CoreException {
		// A class that is not an IWizard fails at the cast with a ClassCastException, not a
		// CoreException.
		return (IWizard) element.createExecutableExtension("class"); //$NON-NLS-1$
	}
}
