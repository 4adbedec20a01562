/*
 * Pairs a workspace file with its folder and plug-in kind, and gets its icon from the editor
 * registry by file name.
 */
package com.raltarex.sentinel.sdk.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class RegularFileObject
{
	private IFolder m_pluginFolder;
	private IFile m_file;
	private PluginType m_pluginType;
	
	public RegularFileObject(IFolder pluginFolder, IFile buildFile, PluginType pluginType)
	{
		m_pluginFolder = pluginFolder;
		m_file = buildFile;
		m_pluginType = pluginType;
	}

	public IFile getFile() {
		return m_file;
	}
	
	public PluginType getPluginType()
	{
		return m_pluginType;
	}
	
	public IFolder getFolder() {
		return m_pluginFolder;
	}
	
	public Image getImage()
	{
		// Each call creates a new Image from the registry descriptor, and the caller owns it.
		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(m_file.getName()).createImage();
	}
}
