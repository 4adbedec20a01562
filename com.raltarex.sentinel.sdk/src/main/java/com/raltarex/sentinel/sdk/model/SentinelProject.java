/*
 * Pairs a workspace project with its plugin type so the workbench can show a type-specific icon
 * and test the type through action filters. Both getImage and testAttribute branch over the same
 * five plugin types, so any other type gets no image and never passes a filter test.
 */
package com.raltarex.sentinel.sdk.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;

public class SentinelProject implements IActionFilter {
    private IProject m_project;
    private PluginType m_pluginType;

    public SentinelProject (IProject project, PluginType pluginType) {
        m_project = project;
        m_pluginType = pluginType;
    }

    public IProject getProject () {
        return m_project;
    }

    public PluginType getPluginType () {
        return m_pluginType;
    }

    /**
     * Returns null for a type outside the five checked, so callers must handle a missing icon.
     */
    public Image getImage() {
        if (m_pluginType.equals(PluginType.ACTION))
            return PluginImages.getActionImage();
        else if (m_pluginType.equals(PluginType.REPORT))
            return PluginImages.getReportImage();
        else if (m_pluginType.equals(PluginType.COLLECTOR))
            return PluginImages.getCollectorImage();
        else if (m_pluginType.equals(PluginType.RDD))
            return PluginImages.getRDDImage();
        else if (m_pluginType.equals(PluginType.SOLUTION))
            return PluginImages.getSolutionImage();
        else
            return null;
    }

    /**
     * Ignores target and name, and matches only when value equals the stored type's name, ignoring
     * case; for example, any casing of COLLECTOR's name passes only for a COLLECTOR project.
     */
    public boolean testAttribute(Object target, String name, String value) {
        if (PluginType.COLLECTOR.getName().equalsIgnoreCase(value) && m_pluginType.equals(PluginType.COLLECTOR))
            return true;
        if (PluginType.ACTION.getName().equalsIgnoreCase(value) && m_pluginType.equals(PluginType.ACTION))
            return true;
        if (PluginType.REPORT.getName().equalsIgnoreCase(value) && m_pluginType.equals(PluginType.REPORT))
            return true;
        if (PluginType.RDD.getName().equalsIgnoreCase(value) && m_pluginType.equals(PluginType.RDD))
            return true;
        if (PluginType.SOLUTION.getName().equalsIgnoreCase(value) && m_pluginType.equals(PluginType.SOLUTION))
            return true;
        // Reached when value names a different type or none of the five.
        return false;
    }
}
