package com.raltarex.sentinel.sdk.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IContributorResourceAdapter;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Wraps a plain folder. Its icon is the shared workbench folder image, which must not be disposed.
 */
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
	 * Adapts to the folder, so that the workbench's New wizard takes it as the parent; the
	 * workbench's own resource entries stay out of the view's context menu.
	 */
	public <T> T getAdapter(Class<T> adapter)
	{
		if (adapter == IContributorResourceAdapter.class) {
			return adapter.cast((IContributorResourceAdapter) adaptable -> null);
		}
		return adapter.isInstance(m_pluginFolder) ? adapter.cast(m_pluginFolder) : null;
	}
	
	public Image getImage()
	{
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
	}
}
