package org.eclipse.cobol.core.registry.internal;

import org.eclipse.cobol.core.build.model.IBuildTool;

/**
 * Describes a build tool (see CorePlugin.getBuildToolDescriptor) and creates it.
 */
public interface IBuildToolDescriptor {

	/**
	 * Creates the tool this descriptor describes.
	 */
	IBuildTool createBuildTool();
}
