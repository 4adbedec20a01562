/*
 * Hands out plug-in icons. Each getter loads its file from the bundle of Activator.getDefault() on
 * the first call, stores it in a static field, and returns that same Image afterwards. This class
 * does not dispose the cached images, and a caller that disposed one would leave the field holding
 * a disposed image for every later caller. The delete and test icons are not loaded; they are
 * taken from the workbench's shared images on each call.
 */
package com.raltarex.sentinel.sdk.model;

import com.raltarex.sentinel.sdk.Activator;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PluginImages
{
	private static Image actionImage = null;
	private static Image collectorImage = null;
	private static Image reportImage = null;
	
	private static Image infoImage = null;
	private static Image addImage = null;
	private static Image editImage = null;
	
    private static Image rddImage = null;
    
    private static Image solutionImage = null;

    private static Image preferencesImage = null;

    /**
     * Looks the path up relative to the bundle root with FileLocator.find and creates a new Image
     * on each call. A direct caller owns that image, while the getters below call this once per
     * icon.
     */
    public static Image createImage(String path)
    {
        ImageDescriptor myImage = ImageDescriptor.createFromURL(
            FileLocator.find(Activator.getDefault().getBundle(), new Path(path), null));
        return myImage.createImage();
    }

    public static Image getActionImage()
    {
    	// The null check is the whole cache: the first call creates the image, and each later call
    	// returns the same object.
    	if (actionImage == null) {
    		
    		actionImage = createImage("icons/Sent-Action.png");
    	}
    	return actionImage;
    }

    public static Image getCollectorImage()
    {
    	if (collectorImage == null) {
    		
    		collectorImage = createImage("icons/Sent-Collector.png");
    	}
    	return collectorImage;
    }

	public static Image getReportImage()
	{
		if (reportImage == null) {
    		
			reportImage = createImage("icons/Sent-Report.png");
    	}
    	return reportImage;
	}
    
	public static Image getSolutionImage()
    {
    	if (solutionImage == null) {
    		
            solutionImage = createImage("icons/Sent-SolutionPack.png");
    	}
    	return solutionImage;
    }
	public static Image getRDDImage()
    {
    	if (rddImage == null) {
    		
    		rddImage = createImage("icons/Sent-RDD.png");
    	}
    	return rddImage;
    }
    
    /**
     * Returns the information icon.
     * 
     * @return the image
     */
    public static Image getInfoImage()
    {
        if (infoImage == null) {
            infoImage = createImage("icons/info.gif"); 
        }

        return infoImage;
    }

    public static Image getPreferencesImage()
    {
        if (preferencesImage == null) {
            preferencesImage = createImage("icons/preferences.gif"); 
        }

        return preferencesImage;
    }
    
    /**
     * Returns the add (+) icon.
     * 
     * @return the image
     */
    public static Image getAddImage() {
        if (addImage == null) {
            addImage = createImage("icons/add.gif");
        }
        
        return addImage;
    }
    
    /**
     * Returns the edit (pencil) icon.
     * 
     * @return the image
     */
    public static Image getEditImage() {
        if (editImage == null) {
            editImage = createImage("icons/EditFile.gif");
        }
        
        return editImage;
    }
    
    /**
     * Gets the delete image.
     * 
     * @return the delete image
     */
    public static Image getDeleteImage() {
        // getActiveWorkbenchWindow returns null off the UI thread or when no window is active, so
        // call this from UI code with a window open.
        IWorkbenchWindow dwindow = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        IWorkbench workbench = dwindow.getWorkbench();

        ISharedImages sharedImages = workbench.getSharedImages();
        // IMG_TOOL_DELETE belongs to the workbench's shared images, which the workbench owns.
        return sharedImages.getImage(ISharedImages.IMG_TOOL_DELETE);
    }
    
    /**
     * Gets the test image.
     * 
     * @return the test image
     */
    public static Image getTestImage() {
        IWorkbenchWindow dwindow = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        IWorkbench workbench = dwindow.getWorkbench();

        ISharedImages sharedImages = workbench.getSharedImages();
        // Same lookup as getDeleteImage, using the IMG_ELCL_SYNCED shared image.
        return sharedImages.getImage(ISharedImages.IMG_ELCL_SYNCED);
    }
}
