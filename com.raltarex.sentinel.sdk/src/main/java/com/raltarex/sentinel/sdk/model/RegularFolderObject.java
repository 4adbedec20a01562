/*
 * Wraps a plain folder together with a file and a plug-in kind, and adapts through the same rule
 * as a plug-in entry.
 */
package com.raltarex.sentinel.sdk.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class RegularFolderObject implements IAdaptable
{
	private IFolder m_pluginFolder;
	private IFile m_buildFile;
	private PluginType m_pluginType;
	
	public RegularFolderObject(IFolder pluginFolder, IFile buildFile, PluginType pluginType)
	{
		m_pluginFolder = pluginFolder;
		m_buildFile = buildFile;
		m_pluginType = pluginType;
	}

	public IFile getFile() {
		return m_buildFile;
	}
	
	public PluginType getPluginType()
	{
		return m_pluginType;
	}
	
	public IFolder getFolder() {
		return m_pluginFolder;
	}
	
	/**
	 * Adapts to the folder as a plug-in does (SentinelPlugin.adaptToFolder).
	 */
	public <T> T getAdapter(Class<T> adapter)
	{
		// adaptToFolder returns the folder for any type it is an instance of, a contributor
		// adapter that returns null for IContributorResourceAdapter, and null otherwise.
		return SentinelPlugin.adaptToFolder(m_pluginFolder, adapter);
	}
	
	public Image getImage()
	{
		// The shared folder icon is owned by the workbench, so unlike RegularFileObject.getImage
		// this creates nothing new.
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
	}
}
