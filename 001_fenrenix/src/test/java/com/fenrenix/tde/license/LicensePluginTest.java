package com.fenrenix.tde.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fenrenix.tde.license.LicensePlugin.Identifier;

class LicensePluginTest {

	private static boolean atLeast(String version, String required) {
		// True when version is at least required.
		return new Identifier(version).isGreaterEqualTo(new Identifier(required));
	}

	/** The licence check lets Java 1.5 and later through and compares major, minor, then service. */
	@Test
	void javaVersionRule() {
		// A major of 17 beats 1 before minor and service are looked at.
		assertTrue(atLeast("17.0.15", "1.5"));
		assertTrue(atLeast("1.8.0_292", "1.5"));
		assertTrue(atLeast("1.5", "1.5"));
		assertFalse(atLeast("1.4.2_19", "1.5"));
		// Service 0 is below 1, so 1.5.0 falls short of 1.5.1.
		assertFalse(atLeast("1.5.0", "1.5.1"));
	}

	/** A service part that is no number counts as 0; a major that is none is an error. */
	@Test
	void malformedVersions() {
		// "beta" counts as service 0, which equals the absent service of "1.5".
		assertTrue(atLeast("1.5.beta", "1.5"));
		assertThrows(NumberFormatException.class, () -> new Identifier("x.5"));
	}
}
