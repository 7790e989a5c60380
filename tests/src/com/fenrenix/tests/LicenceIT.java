/*
 * Checks the licence flow on a fresh configuration through state that WorkbenchRunner records:
 * checkLicense returns true, the dialog's captured text holds the agreement, nothing had accepted
 * before it showed, and the flag file exists afterwards.
 */
package com.fenrenix.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fenrenix.tde.license.LicensePlugin;

class LicenceIT {

	/** A fresh configuration asks for the licence; the user's Accept is kept in the configuration area. */
	@Test
	void firstStartAsksAndKeepsTheAcceptance() {
		assertTrue(LicensePlugin.checkLicense(), "licence accepted");
		assertNotNull(WorkbenchRunner.licenceShown, "the licence dialog showed");
		assertTrue(WorkbenchRunner.licenceShown.contains("LICENCE AGREEMENT"), WorkbenchRunner.licenceShown);
		// Without this check, an acceptance left in the configuration would let checkLicense pass
		// with no dialog at all.
		assertFalse(WorkbenchRunner.acceptedBeforeDialog, "nothing accepted the licence before the dialog");
		assertTrue(WorkbenchRunner.licenceFlag().isFile(), "acceptance written by the dialog");
	}
}
