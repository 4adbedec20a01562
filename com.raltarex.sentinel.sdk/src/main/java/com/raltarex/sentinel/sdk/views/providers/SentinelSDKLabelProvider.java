/*
 * Supplies the text and icon for each node of a viewer tree whose elements are Sentinel projects,
 * plugins, wrapped or plain workspace folders and files, and actions. Both getText and getImage
 * test the element's type in a fixed order. Anything else gets the base provider's text and no
 * icon. File icons come from the workbench editor registry. They are cached by file name in a map
 * owned by this provider, so dispose must run to release them. Folder and action icons are
 * workbench shared images and are not cached.
 */
package com.raltarex.sentinel.sdk.views.providers;

import com.raltarex.sentinel.sdk.model.RegularFileObject;
import com.raltarex.sentinel.sdk.model.RegularFolderObject;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.model.SentinelProject;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SentinelSDKLabelProvider extends LabelProvider 
{
    /**
     * Cache of icons created per file name, e.g. "build.xml". Every file with the same name shares
     * one entry and one image, and each image is disposed in dispose.
     */
    private HashMap<String, Image> images = new HashMap<String, Image>();
    
    /* (non-Javadoc)
     * Method declared on ILabelProvider
     */
    public String getText(Object element) 
    {        
        if (element instanceof SentinelProject) 
        {
        	SentinelProject sentinelProject = (SentinelProject)element;
	        // The resource name is the default label. It stays in effect if the description can't
	        // be read or has no name.
	        String projectName = sentinelProject.getProject().getName();
	        try
	        {
	        	// A description name overrides the resource name only when it is non-empty, e.g.
	        	// description "Demo" replaces resource name "demo_1".
	        	if(sentinelProject.getProject() != null && sentinelProject.getProject().getDescription() != null &&
	        	   sentinelProject.getProject().getDescription().getName() != null && sentinelProject.getProject().getDescription().getName().length() > 0)
	        	{
	        		projectName = sentinelProject.getProject().getDescription().getName();
	        	}
	        }
	        catch(CoreException e)
	        {
	        }
	        return projectName;
        }
        else if(element instanceof com.raltarex.sentinel.sdk.model.SentinelPlugin)
        {
        	return ((com.raltarex.sentinel.sdk.model.SentinelPlugin)element).getPluginName();
        }
        else if(element instanceof com.raltarex.sentinel.sdk.model.RegularFolderObject)
        {
        	return ((com.raltarex.sentinel.sdk.model.RegularFolderObject)element).getFolder().getName();
        }
        else if(element instanceof org.eclipse.core.resources.IFolder)
        {
        	return ((org.eclipse.core.resources.IFolder)element).getName();
        }
        else if(element instanceof org.eclipse.core.resources.IFile)
        {
        	return ((org.eclipse.core.resources.IFile)element).getName();
        }
        else if(element instanceof com.raltarex.sentinel.sdk.model.RegularFileObject)
        {
        	return ((com.raltarex.sentinel.sdk.model.RegularFileObject)element).getFile().getName();
        }
        else if(element instanceof Action)
        {
        	return ((Action)element).getText();
        }     
        
        // Any other element gets the base provider's text, and a null result becomes an empty
        // string so the viewer never receives null.
        String text = super.getText(element);
        if(text == null)
        	text = "";
        return text;
    }
    
    
    public Image getImage(Object element) 
    {
        if(element instanceof SentinelProject)
        {
        	// Projects and plugins supply their own image objects, and this provider does not
        	// store them.
        	return ((SentinelProject)element).getImage();
        }
        else if(element instanceof com.raltarex.sentinel.sdk.model.SentinelPlugin)
        {
        	return ((com.raltarex.sentinel.sdk.model.SentinelPlugin)element).getImage();
        }
        if (element instanceof com.raltarex.sentinel.sdk.model.RegularFolderObject) 
        {   
            // Shared workbench images belong to the workbench, so they are returned directly and
            // kept out of the cache.
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
        }
        else if (element instanceof org.eclipse.core.resources.IFolder) 
        {   
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
        }
        else if (element instanceof org.eclipse.core.resources.IFile)
        {
        	String fileName = ((org.eclipse.core.resources.IFile)element).getName();
        	// The cache is checked first so that each distinct name creates its image only once.
        	Image image = images.get(fileName);
        	if (image == null) 
        	{
        		// The editor registry gives the descriptor for the editor tied to this name, and
        		// createImage allocates a new image that this provider must dispose.
        		image = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(fileName).createImage();
                images.put(fileName, image);              
            }
            return image;
        }
        else if (element instanceof com.raltarex.sentinel.sdk.model.RegularFileObject) 
        {
        	// Uses the same cache as plain files, keyed by the name of the wrapped file.
        	String fileName = ((com.raltarex.sentinel.sdk.model.RegularFileObject)element).getFile().getName();
        	Image image = images.get(fileName);
        	if (image == null) 
        	{
        		image = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(fileName).createImage();
                images.put(fileName, image);              
            }
            return image;     
        }
        else if (element instanceof Action) 
        {   
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD);
        }
        // Unknown element types show no icon.
        return null;
    }
    
    public void dispose() {
        // Walks the cache and disposes every image not already disposed, then runs the base
        // cleanup.
        Iterator<?> i = images.keySet().iterator();
        while (i.hasNext()) {
            String sImageName= (String) i.next();
		    Image image = images.get(sImageName);
		    if (!image.isDisposed())
		        image.dispose();
        }
        super.dispose();
    }
}
