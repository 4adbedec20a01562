package com.raltarex.sentinel.sdk.editors.xml;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Creates each colour of the XML source page once and disposes of them all with the editor.
 */
public class ColorManager
{
    private Map<RGB, Color> colorTable = new HashMap<RGB, Color>();

    public Color getColor(RGB rgb)
    {
        Color color = colorTable.get(rgb);
        if (color == null) {
            // Call this only on the UI thread, because Display.getCurrent() returns null on any
            // other thread.
            color = new Color(Display.getCurrent(), rgb);
            colorTable.put(rgb, color);
        }
        return color;
    }

    public void dispose()
    {
        for (Color color : colorTable.values()) {
            color.dispose();
        }
        // Clearing the table after disposal keeps a later getColor from returning a disposed
        // colour.
        colorTable.clear();
    }
}
