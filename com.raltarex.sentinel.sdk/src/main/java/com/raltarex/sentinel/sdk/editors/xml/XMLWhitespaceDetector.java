package com.raltarex.sentinel.sdk.editors.xml;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Tells the XML scanner which characters are white space.
 */
public class XMLWhitespaceDetector implements IWhitespaceDetector
{
    public boolean isWhitespace(char c)
    {
        // Only these four characters count as white space; other Unicode spaces do not.
        return (c == ' ' || c == '\t' || c == '\n' || c == '\r');
    }
}
