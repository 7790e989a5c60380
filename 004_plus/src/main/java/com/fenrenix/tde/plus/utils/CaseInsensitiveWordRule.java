package com.fenrenix.tde.plus.utils;

import com.fenrenix.tde.core.OS2200CorePlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

/**
 * A generic implementation of <code>IRule</code> capable of detecting words, ignoring case.
 * <p> The word rule must be configured with a list of strings and their corresponding tokens.
 */
public class CaseInsensitiveWordRule implements IRule {

    /** Internal setting for initial column constraint. */
    protected static final int UNDEFINED = -1;
    /** The word detector used by this rule. */
    protected IWordDetector fDetector;
    /** The default token to be returned on success and if nothing else has been specified. */
    protected IToken fDefaultToken;
    /** The column constraint. */
    protected int fColumn = UNDEFINED;
    /** The table of predefined words and token for this rule. */
    protected Map fWords = new HashMap();
    /** Buffer used for pattern detection. */
    private StringBuffer fBuffer = new StringBuffer();

    /**
     * Creates a rule which, with the help of an word detector, will return the token
     * associated with the detected word. If no token has been associated, the scanner will
     * be rolled back and an undefined token will be returned in order to allow any
     * subsequent rules to analyze the characters.
     * 
     * @param detector
     *            the word detector to be used by this rule, may not be <code>null</code>
     * @see #addWord(String, IToken)
     */
    public CaseInsensitiveWordRule(IWordDetector detector) {
        this(detector, Token.UNDEFINED);
        OS2200CorePlugin.logger.debug("constructor IWordDetector");
    }

    /**
     * Creates a rule which, with the help of an word detector, will return the token
     * associated with the detected word. If no token has been associated, the specified
     * default token will be returned.
     * 
     * @param detector
     *            the word detector to be used by this rule, may not be <code>null</code>
     * @param defaultToken
     *            the default token to be returned on success if nothing else is specified,
     *            may not be <code>null</code>
     * @see #addWord(String, IToken)
     */
    public CaseInsensitiveWordRule(IWordDetector detector, IToken defaultToken) {
        OS2200CorePlugin.logger.debug("constructor IWordDetector, IToken");
        Assert.isNotNull(detector);
        Assert.isNotNull(defaultToken);

        fDetector = detector;
        fDefaultToken = defaultToken;
    }

    /**
     * Adds a word and the token to be returned if it is detected.
     * 
     * @param word
     *            the word this rule will search for, may not be <code>null</code>
     * @param token
     *            the token to be returned if the word has been found, may not be
     *            <code>null</code>
     */
    public void addWord(String word, IToken token) {
        Assert.isNotNull(word);
        Assert.isNotNull(token);
        // Keys are stored upper-cased so that evaluate, which upper-cases the scanned word,
        // matches in any case; adding "begin" and "BEGIN" keeps only the last token.
        fWords.put(word.toUpperCase(), token);
    }

    public void setColumnConstraint(int column) {
        OS2200CorePlugin.logger.debug("setColumnConstraint " + column);
        // Any negative column is treated as no constraint.
        if (column < 0)
            column = UNDEFINED;
        fColumn = column;
    }

    /*
     * @see IRule#evaluate(ICharacterScanner)
     */
    public IToken evaluate(ICharacterScanner scanner) {
        int c = scanner.read();
        // The detector only ever sees upper-case characters, so it need only accept upper-case
        // letters.
        if (fDetector.isWordStart(Character.toUpperCase((char) c))) {
            // getColumn is the position after the character just read, so subtracting one gives
            // the column the word starts in.
            if (fColumn != UNDEFINED && fColumn > scanner.getColumn() - 1) {
                // words starting before the column constraint get the default token
                fBuffer.setLength(0);
                do {
                    fBuffer.append((char) c);
                    c = scanner.read();
                } while (c != ICharacterScanner.EOF && fDetector.isWordPart(Character.toUpperCase((char) c)));
                // The loop reads one character past the word, or EOF; this returns it to the
                // scanner.
                scanner.unread();
                if (fDefaultToken.isUndefined())
                    unreadBuffer(scanner);
                return fDefaultToken;
            }

            fBuffer.setLength(0);
            do {
                fBuffer.append((char) c);
                c = scanner.read();
            } while (c != ICharacterScanner.EOF && fDetector.isWordPart(Character.toUpperCase((char) c)));
            scanner.unread();

            // Example: "Begin" and "BEGIN" both look up "BEGIN".
            IToken token = (IToken) fWords.get(fBuffer.toString().toUpperCase());
            if (token != null)
                return token;

            // With an undefined default the whole word is given back so that later rules can scan
            // it from its start.
            if (fDefaultToken.isUndefined())
                unreadBuffer(scanner);

            return fDefaultToken;
        }

        // The first character did not start a word, so it is returned and other rules may try.
        scanner.unread();
        return Token.UNDEFINED;
    }

    /**
     * Returns the characters in the buffer to the scanner.
     * <p>
     * Note: This method does not consider fColumn
     * </p>
     * 
     * @param scanner
     *            the scanner to be used
     */
    protected void unreadBuffer(ICharacterScanner scanner) {
        for (int i = fBuffer.length() - 1; i >= 0; i--)
            scanner.unread();
    }

}
