package com.fenrenix.tde.plus.utils;

import org.eclipse.jface.text.rules.IWordDetector;

/** A PLUS word starts with a letter and goes on with letters, digits, '_' and '$'. */
public class PlusWordDetector implements IWordDetector {

	public boolean isWordStart(char c) {
		// Digits, '_' and '$' may continue a word but never start one.
		return Character.isLetter(c);
	}

	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}
}
