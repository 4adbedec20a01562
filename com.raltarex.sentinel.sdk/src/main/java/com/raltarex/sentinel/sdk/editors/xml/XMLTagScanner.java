/*
 * Scans the inside of XML tags for syntax highlighting. Double- and single-quoted values each
 * become one token colored with the STRING color from the given ColorManager. Whitespace runs are
 * matched through XMLWhitespaceDetector.
 */
package com.raltarex.sentinel.sdk.editors.xml;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Implementation of a {@link RuleBasedScanner} to support syntax highlighting
 * of XML tags.
 */
public class XMLTagScanner extends RuleBasedScanner
{
    public XMLTagScanner(ColorManager manager)
    {
        IToken string = new Token(new TextAttribute(
            manager.getColor(IXMLColorConstants.STRING)));

        IRule[] rules = new IRule[3];
        // A quoted value must close on the same line, and a backslash escapes the next character,
        // so \" inside the value does not end it.
        rules[0] = new SingleLineRule("\"", "\"", string, '\\'); //$NON-NLS-1$ //$NON-NLS-2$
        rules[1] = new SingleLineRule("'", "'", string, '\\'); //$NON-NLS-1$ //$NON-NLS-2$
        rules[2] = new WhitespaceRule(new XMLWhitespaceDetector());

        setRules(rules);
    }
}
