/*
 * Checks that the plug-ins picked out by two symbolic-name prefixes are at least twelve in number,
 * and that none of them is left in the INSTALLED state, in a running platform.
 */
package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.junit.jupiter.api.Test;

class StartIT {

	/** Every project plug-in the start installs is resolved in the running workbench. */
	@Test
	void everyPluginResolves() {
		List<Bundle> project = Arrays.stream(FrameworkUtil.getBundle(StartIT.class).getBundleContext().getBundles())
				.filter(b -> b.getSymbolicName().startsWith("com.fenrenix.")
						|| b.getSymbolicName().startsWith("org.eclipse.cobol."))
				.toList();
		// On failure the message lists the bundles that were found.
		assertTrue(project.size() >= 12, project.toString());
		// Comparing with an empty list makes a failure show each bundle that stayed INSTALLED.
		assertEquals(List.of(), project.stream().filter(b -> b.getState() == Bundle.INSTALLED).toList());
		assertTrue(Platform.isRunning());
	}
}
