package org.eclipse.cobol.ui.views.common;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IContributorResourceAdapter;

/**
 * Gives the workspace resource of a tree node to the actions other plug-ins contribute to
 * resources.
 */
public class TreeElementContributorResourceAdapter implements IContributorResourceAdapter {

	/**
	 * The adaptable must be a TreeElement; any other object fails the cast with a
	 * ClassCastException.
	 */
	public IResource getAdaptedResource(IAdaptable adaptable) {
		return (IResource) ((TreeElement) adaptable).getAdapter(IResource.class);
	}
}
