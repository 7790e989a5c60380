/*
 * Builds the syntax-coloring scanner for PLUS source. The constructor makes tokens from the color
 * manager's colors and installs rules that RuleBasedScanner tries in list order at each position.
 * Double-quoted spans get the comment color and single-quoted spans the string color. Whitespace
 * runs come back as whitespace tokens. Words from the keyword, type and constant lists of
 * IPlusLanguageWords get bold colors, and all other text gets the default token.
 */
package com.fenrenix.tde.plus.editor.plus;

import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.plus.utils.CaseInsensitiveWordRule;
import com.fenrenix.tde.plus.utils.PlusColorManager;
import com.fenrenix.tde.plus.utils.PlusWhitespaceDetector;
import com.fenrenix.tde.plus.utils.PlusWordDetector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.swt.SWT;

public class PlusCodeScanner extends RuleBasedScanner implements IPlusLanguageWords {

    /**
     * Constructor for PlusCodeScanner.
     */
    public PlusCodeScanner( PlusColorManager colorManager )
    {
        super();
        OS2200CorePlugin.logger.debug("constructor");

        // Keywords and types are bold and carry an explicit background; the other tokens set only
        // a foreground.
        Token keyword = new Token( new TextAttribute( colorManager.getColor(PlusColorManager.KEYWORD),
                                                      colorManager.getColor(PlusColorManager.BACKGROUND),
                                                      SWT.BOLD ) );
        Token type = new Token( new TextAttribute( colorManager.getColor( PlusColorManager.TYPE ),
                                                   colorManager.getColor(PlusColorManager.BACKGROUND),
                                                   SWT.BOLD ) );
        Token string = new Token( new TextAttribute( colorManager.getColor( PlusColorManager.STRING ) ) );
        Token comment = new Token( new TextAttribute( colorManager.getColor( PlusColorManager.SINGLE_LINE_COMMENT) ) );
        Token other = new Token( new TextAttribute( colorManager.getColor( PlusColorManager.DEFAULT ) ) );

        // Returned for any character that no rule matches.
        setDefaultReturnToken( other );

        List<IRule> rules = new ArrayList<IRule>();

        // Add rule for double quotes
        rules.add( new SingleLineRule( "\"", "\"", comment ) );

        // Add rule for single quotes
        rules.add( new SingleLineRule( "'", "'", string ) );

        // Add generic whitespace rule.
        rules.add( new WhitespaceRule( new PlusWhitespaceDetector() ) );

        // Add word rule for keywords, types and constants (which are all case insensitive).
        CaseInsensitiveWordRule ruleSet = new CaseInsensitiveWordRule( new PlusWordDetector(), other );

        for ( int i = 0; i < keywords.length; i++ )
        {
            ruleSet.addWord( keywords[i], keyword );
        }

        for ( int i = 0; i < types.length; i++ )
        {
            ruleSet.addWord( types[i], type );
        }

        // Constants reuse the type token, so they look the same as types.
        for ( int i = 0; i < constants.length; i++ )
        {
            ruleSet.addWord( constants[i], type );
        }
        
        // The word rule comes after the quote rules, so a word inside a quoted span is colored as
        // part of that span.
        rules.add( ruleSet );

        IRule[] result = new IRule[rules.size()];
        rules.toArray( result );
        setRules( result );
    }
}
