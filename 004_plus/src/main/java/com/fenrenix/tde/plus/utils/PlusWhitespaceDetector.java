/*
 * Treats as whitespace every character that Java's Character.isWhitespace accepts, such as spaces,
 * tabs and line breaks.
 */
package com.fenrenix.tde.plus.utils;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/** PlusWhitespaceDetector */
public class PlusWhitespaceDetector implements IWhitespaceDetector {

    public PlusWhitespaceDetector() {
    }

    public boolean isWhitespace(char c) {
        return Character.isWhitespace(c);
    }
}
