package com.fenrenix.tde.plus.utils;

import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

/** Damager and repairer of the PLUS partition: every rule is single-line, so the default damage region serves. */
public class PlusDamagerRepairer extends DefaultDamagerRepairer {

	/**
	 * Adds nothing to the default; the scanner passed in decides the tokens.
	 */
	public PlusDamagerRepairer(ITokenScanner scanner) {
		super(scanner);
	}
}
