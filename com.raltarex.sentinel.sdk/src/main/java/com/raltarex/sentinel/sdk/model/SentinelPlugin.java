package com.raltarex.sentinel.sdk.model;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IContributorResourceAdapter;

/**
 * Model for a plugin folder. Its attributes are exposed through IActionFilter so menu
 * contributions can be enabled by type.
 */
public class SentinelPlugin implements IActionFilter, IAdaptable
{
	private IFolder m_pluginFolder;
	private IFile m_buildFile;
	private PluginType m_pluginType;
	
	public SentinelPlugin(IFolder pluginFolder, IFile buildFile, PluginType pluginType)
	{
		m_pluginFolder = pluginFolder;
		m_buildFile = buildFile;
		m_pluginType = pluginType;
	}
	
	public String getPluginName()
	{
		return m_pluginFolder.getName();
	}
	
	public IFile getBuildFile() {
		return m_buildFile;
	}
	
	public PluginType getPluginType()
	{
		return m_pluginType;
	}
	
	public IFolder getFolder() {
		return m_pluginFolder;
	}
	
	public <T> T getAdapter(Class<T> adapter)
	{
		return adaptToFolder(m_pluginFolder, adapter);
	}
	
	/**
	 * Adapts a plug-in or plain folder of the view to its folder, so that the workbench's New wizard
	 * takes it as the parent; the workbench's own resource entries stay out of the view's context
	 * menu.
	 */
	static <T> T adaptToFolder(IFolder folder, Class<T> adapter)
	{
		if (adapter == IContributorResourceAdapter.class) {
			return adapter.cast((IContributorResourceAdapter) adaptable -> null);
		}
		return adapter.isInstance(folder) ? adapter.cast(folder) : null;
	}
	
	public Image getImage()
	{
		if (m_pluginType.equals(PluginType.ACTION)) {
			return PluginImages.getActionImage();
		}
		else if (m_pluginType.equals(PluginType.REPORT))
		{
			return PluginImages.getReportImage();
		}
		else if (m_pluginType.equals(PluginType.COLLECTOR))
		{
			return PluginImages.getCollectorImage();
		}
		else if (m_pluginType.equals(PluginType.SOLUTION))
		{
			return PluginImages.getSolutionImage();
		}
		else if (m_pluginType.equals(PluginType.RDD))
		{
			return PluginImages.getRDDImage();
		}
		return null;
	}
	
	/**
	 * For plugin_type, the value is matched case-insensitively against type names. plugin_version
	 * is true only when the folder name is "6.1". Unknown attributes return false.
	 */
	public boolean testAttribute(Object target, String locName, String value) 
	{
		if (locName.equalsIgnoreCase("plugin_type")) {
			if (PluginType.COLLECTOR.getName().equalsIgnoreCase(value)) {
				if ( m_pluginType.equals(PluginType.COLLECTOR) ) {
					return true;
				} 
		
			} else if (PluginType.ACTION.getName().equalsIgnoreCase(value)) {
				if (m_pluginType.equals(PluginType.ACTION)) {
					return true;
				} 	
			} else if (PluginType.REPORT.getName().equalsIgnoreCase(value)) {
				if (m_pluginType.equals(PluginType.REPORT)) {
					return true;
				} 	
			} else if (PluginType.SOLUTION.getName().equalsIgnoreCase(value)) {
				if (m_pluginType.equals(PluginType.SOLUTION)) {
					return true;
				} 	
			} else if (PluginType.RDD.getName().equalsIgnoreCase(value)) {
				if (m_pluginType.equals(PluginType.RDD)) {
					return true;
				} 	
			}	
						
		} else if (locName.equalsIgnoreCase("plugin_version")) {
			if ( getFolder().getName().equalsIgnoreCase("6.1") ) {
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * The build number falls back to "1" when release.properties is missing, fails to read, or has
	 * no non-empty build.number. On a read error it shows a dialog and then uses the fallback.
	 */
	public String getBuildNumber()
	{
		IFile file = m_pluginFolder.getFile("release.properties");
		if (!file.exists()) {
			return "1";
		}
		
		Properties relProps = new Properties();
		try {
			file.refreshLocal(IResource.DEPTH_ONE, null);
			try (InputStream is = file.getContents()) {
				relProps.load(is);
			}
		}
		catch (Exception e)
		{
			MessageDialog.openError(null, "test", e.getLocalizedMessage());
		}
		
		//Pull the build number from the properties file (if it is present)
		String buildNumber = null;
		if (relProps != null)
		{
			buildNumber = relProps.getProperty("build.number");
		}
		if (buildNumber != null && !buildNumber.equals(""))
		{
			return buildNumber;
		}
		
		return "1";
	}
	
	/**
	 * For example, parent "MyAction", folder "1.0" and build "5" give "MyAction_1.0r5".
	 */
	public String getVersionString()
	{
		return String.format("%s_%sr%s", m_pluginFolder.getParent().getName(), m_pluginFolder.getName(), getBuildNumber());
	}
}
