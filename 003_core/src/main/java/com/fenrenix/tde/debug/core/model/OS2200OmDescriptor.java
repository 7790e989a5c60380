package com.fenrenix.tde.debug.core.model;

import org.eclipse.core.resources.IProject;

/**
 * The OM element a source element of a project was built into, and the source element's name as
 * the host knows it: the two names a breakpoint in that source is set with.
 */
public class OS2200OmDescriptor {
	private final String omElt;
	private final String omName;

	/**
	 * The project is not kept; only the two names are.
	 */
	public OS2200OmDescriptor(IProject project, String omElt, String omName) {
		this.omElt = omElt;
		this.omName = omName;
	}

	public String getOmEltDesc() {
		return omElt;
	}

	public String getOmName() {
		return omName;
	}
}
