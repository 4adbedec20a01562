package com.raltarex.sentinel.sdk.editors.xml;

import org.eclipse.swt.graphics.RGB;

/**
 * The colours of the XML source page.
 */
public interface IXMLColorConstants
{
    /** Quoted attribute values. */
    RGB STRING = new RGB(0, 128, 0);
}
