package com.raltarex.sentinel.sdk.views.providers;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.SentinelSDKNature;
import com.raltarex.sentinel.sdk.SentinelSDKProjectNature;
import com.raltarex.sentinel.sdk.actions.ImportContentProjectAction;
import com.raltarex.sentinel.sdk.actions.ImportSDKProjectAction;
import com.raltarex.sentinel.sdk.model.PluginType;
import com.raltarex.sentinel.sdk.model.RegularFileObject;
import com.raltarex.sentinel.sdk.model.RegularFolderObject;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.model.SentinelProject;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.PlatformUI;

public class SentinelSDKContentProvider implements ITreeContentProvider, Observer, IResourceChangeListener, ITreeViewerListener
{
	private TreeViewer viewer;
	private Action importSDKAction;
	private Action importContentAction;
	private ArrayList<Object> expandedElements;
    private ReadExcludedFiles ExcludedFiles;
	/**
	 * Holds tree elements while they are expanded, keyed by the IProject or IFolder behind them.
	 * Children are rebuilt on every refresh, and reusing these same instances lets
	 * setExpandedElements find the expanded nodes again.
	 */
	private HashMap<Object, Object> objectCache = new HashMap<Object, Object>();  // cache of the expanded content objects, keyed by their resource
	
    public SentinelSDKContentProvider()
    {
        super();
        // The workspace listener is registered here and removed in dispose.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this); // add workspace changed listener.
    }
    
    private void openExcludedFiles(){
    	ExcludedFiles = new ReadExcludedFiles("ExcludedFiles.xml");
    }

    public Object[] getChildren(Object parentElement)		// parent element is the project, plugin, or folder
    {
           if(parentElement instanceof SentinelProject)
        	   return getChildrenOfProject((SentinelProject)parentElement);
           
           if(parentElement instanceof SentinelPlugin)
        	   return getChildrenOfSentinelPlugin((SentinelPlugin)parentElement);
           
           if(parentElement instanceof RegularFolderObject)
        	   return getChildrenOfFolder((RegularFolderObject)parentElement);
          
           if (parentElement instanceof IFolder)
        	   return getChildrenOfFolder((IFolder)parentElement);
           
          // Unknown elements, including the import actions, have no children.
          ArrayList<Object> myArrayList = new ArrayList<Object>();
          return myArrayList.toArray();
    }
    
    /**
     * Returns the underlying IContainer rather than the wrapper objects, so the parent may not be
     * an element that this provider built.
     */
    public Object getParent(Object element)
    {
        if(element instanceof IFolder)
        	return ((IFolder)element).getParent();
        
        if(element instanceof IFile)
        	return ((IFile)element).getParent();
        
        if(element instanceof RegularFileObject)
        	return ((RegularFileObject)element).getFile().getParent();
        
        if(element instanceof SentinelPlugin)
        	return ((SentinelPlugin)element).getFolder().getParent();
        
        if(element instanceof RegularFolderObject)
        	return ((RegularFolderObject)element).getFolder().getParent();
        
            
    	return null;
    }
    

    // return true if the element is a project, folder, or plugin (w/ children)
    public boolean hasChildren(Object element)
    {
        if(element instanceof SentinelProject) return true;
        
        if(element instanceof IFolder)
		{
			try
			{
				return ((IFolder)element).members().length > 0;
			}
			catch (CoreException e)
			{
				System.out.println("Could not get children for IFolder" + e);
				return false;
			}
		}
        
        if(element instanceof SentinelPlugin)
		{
			try
			{
				return ((SentinelPlugin)element).getFolder().members().length > 0;
			}
			catch (CoreException e)
			{
				System.out.println("Could not get children for SentinelPlugin" + e);
				return false;
			}
		}
        
        if(element instanceof RegularFolderObject)
		{
			try
			{
				return ((RegularFolderObject)element).getFolder().members().length > 0;
			}
			catch (CoreException e)
			{
				System.out.println("Could not get children for RegularFolderObject" + e);
				return false;
			}
		}
        
        return false;
    }
    
    // returns a list of all SentinelProjects (top level elements)
    public Object[] getElements(Object inputElement)
    {
    	SentinelProject[] projects = getSDKContentProjects();
    	if(SDKUtil.getSDKProject() == null){
    		Object[] array = { importSDKAction };
    		return array;
    	}
    	if(projects.length > 0){
    		return projects;
    	}
		Object[] array = { importContentAction };
		return array;
    }
    
    public void dispose() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    /**
     * Moves the tree listener from the old viewer to the new one, so that expand and collapse
     * events keep the cache current. New import actions are created for the new viewer, and the
     * empty filter is reapplied for the current preference.
     */
    public void inputChanged(Viewer newViewer, Object oldInput, Object newInput)
    {
		// detach from the previous viewer
		if (viewer != null)
		{
			viewer.removeTreeListener(this);
		}
		
        this.viewer = (TreeViewer)newViewer; 
        viewer.addTreeListener(this);
		
        importSDKAction = new ImportSDKProjectAction(viewer);
        importContentAction = new ImportContentProjectAction(viewer);
        
        applyEmptyFilter();
    }
    
    // observable update method
    @Override
    public void update(Observable observable, Object passedObject) 
    {
		// Notifications can arrive after the view has closed, and a disposed control must not be
		// touched.
		if(!viewer.getControl().isDisposed())
		{
			viewer.getControl().setRedraw(false);
			
			Object[] expandedObjects = viewer.getExpandedElements(); // get the expanded items
			
			viewer.refresh();
						
			viewer.setExpandedElements(expandedObjects);	// reset the expanded items (bring back the expanded elements)
			
			// if the variable passed in is an arraylist
			if(passedObject instanceof ArrayList)
			{
				for(Object o : (ArrayList<?>)passedObject)
				{
					if(o instanceof IFolder)
					{
	                	if(((IFolder)o).exists())
	                		viewer.setSelection(new StructuredSelection(o));
						continue;
					}
					
					if(o instanceof RegularFolderObject)
					{
	                	if(((RegularFolderObject)o).getFolder().exists())
	                		viewer.setSelection(new StructuredSelection(o));
						continue;
					}
					
					if(o instanceof IFile)
					{
						if(((IFile)o).exists())
							viewer.setSelection(new StructuredSelection(o), true);
						continue;
					}
					
					if(o instanceof RegularFileObject)
						if(((RegularFileObject)o).getFile().exists())
							viewer.setSelection(new StructuredSelection(o), true);
				}
			}
			
			viewer.getControl().setRedraw(true);
			applyEmptyFilter();
		}
    }
    
	// get a list of the SentinelProjects that are 'Content' projects in the workspace
	// all content projects use the "com.raltarex.sentinel.sdk.SentinelSDKProjectNature".
	public SentinelProject[] getSDKContentProjects()
	{
		// get descriptors
		ResourcesPlugin.getWorkspace().getNatureDescriptors();
		
		// holds list of sentinel projects to return
		ArrayList<SentinelProject> foundProjects = new ArrayList<SentinelProject>();
		
		boolean foundSDKProject = false;
		
		// get workspace and projects
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		
		// iterate projects
		for (int i = 0; i < projects.length; i++) 
		{
			// Closed projects are skipped because getNature on them would throw.
			try 
			{
				if (projects[i].isOpen())
				{
					// get nature
					IProjectNature nature = projects[i].getNature("com.raltarex.sentinel.sdk.SentinelSDKProjectNature");
					
					// see if instance of SentinelSDKProjectNature
					if (nature instanceof SentinelSDKProjectNature)
					{
						// Get the plugin Type.
						PluginType pluginType = SDKUtil.getPluginType(projects[i]);
						
						// check if the project is in the cache
						SentinelProject sentinelProject = (SentinelProject)objectCache.get(projects[i]);
						
						if(sentinelProject == null) // create a new sentinelProject from the project (if it exists)
						{
							sentinelProject = new SentinelProject(projects[i], pluginType);
						}
						
						// get project and add to array
						foundProjects.add(sentinelProject);
					}
				    else
				    {
				    	IProjectNature sdkNature = projects[i].getNature("com.raltarex.sentinel.sdk.SentinelSDKNature");
				    	
				    	if(sdkNature instanceof SentinelSDKNature)
				    	{
				    		SDKUtil.setSDKProject(projects[i]);
				    		foundSDKProject = true;
				    		openExcludedFiles();
				    	}
				    }
				}
		    }
			catch (Exception e)
			{
				System.out.println(e.toString());
			} 
		}	
		
		// if a SDK project was not found.
		if(foundSDKProject == false)
		{
			SDKUtil.setSDKProject(null);	// reset the sdk project if it has been deleted
		}
		
		// copy the foundProjects into an array
		return foundProjects.toArray(new SentinelProject[0]);
	}	
	
	//
	// This will be the top level folder of each content project. Important: should only display the folders necessary for the plugin
	//
	private Object[] getChildrenOfProject(SentinelProject sentinelProject)
	{
	    // get plugin type so we can only display the plugin 'folder' for that project
	    PluginType pluginType = sentinelProject.getPluginType();
	    
	    // check to make sure that the project if set up correctly
	    if(pluginType == null) 		return new Object[0];
	    
	    // make an arraylist to hold the objects found
	    ArrayList<Object> children = new ArrayList<Object>();
	    
	    // get the members of the IProject
	    try
	    {
	    	for(IResource resource : sentinelProject.getProject().members())
	    	{
	    		// check to see if the resource is excluded for any plugin type
	    		if(isExcludedResource(resource, "Global"))
	    			continue;
	    		
	    		// check to see that the resource is excluded for the specific plugin type
	    		if(isExcludedResource(resource, pluginType.getName()))
	    			continue;

	    		if(resource instanceof IFile) // if the resource is a file, simply add it as a RegularFileObject.
				{
					// get the IFile
					IFile file = (IFile)resource;
					
					// create a regular file object
					RegularFileObject fileObject = new RegularFileObject(null, file, pluginType);
					
					// add the object to the list
					children.add(fileObject);
				}
				else if(resource instanceof IFolder) // folder found
				{
					// get the IFolder
					IFolder folder = (IFolder)resource;

					// see if the folder is a specific plugin, or just normal resources in the content project
					IFile buildFile = folder.getFile(ScriptProperties.getScriptName("build"));
					if(buildFile != null && buildFile.exists()) // check to see if it is not null, and that the file exists
					{
						// get the sentinel plugin instance if in the map
						SentinelPlugin newSentinelPlugin = (SentinelPlugin)objectCache.get(folder);
						if(newSentinelPlugin == null)
							newSentinelPlugin = new SentinelPlugin(folder, buildFile, pluginType);
						children.add(newSentinelPlugin);
					}
					else	// build file does not exist, make regular folder
					{
						// hide the folder if the folder is empty and ExcludedFiles.xml says to ignore empty folders
						if( folder.members().length == 0 && ExcludedFiles.isIgnoreEmptyFolders())
							continue;
						
						// get the regular folder instance if it exists in the map
						RegularFolderObject folderObject = (RegularFolderObject)objectCache.get(folder);
						if(folderObject == null)
							folderObject = new RegularFolderObject(folder, buildFile, pluginType);
						children.add(folderObject);
					}
				}
				else if(resource instanceof RegularFolderObject) // found a regular folder object (ie a folder that is not a plugin folder, and has it's own expand)
				{
					// get the regularFolderObject
					RegularFolderObject folder = (RegularFolderObject)resource;

					// see if the folder is a specific plugin, or just normal resources in the content project
					IFile buildFile = folder.getFolder().getFile(ScriptProperties.getScriptName("build"));
					if(buildFile != null && buildFile.exists()) // check to see if it is not null, and that the file exists
					{
						// get the sentinel plugin instance if it exists in the map
						SentinelPlugin newSentinelPlugin = (SentinelPlugin)objectCache.get(folder.getFolder());
						if(newSentinelPlugin == null)
							newSentinelPlugin = new SentinelPlugin(folder.getFolder(), buildFile, pluginType);
						children.add(newSentinelPlugin);
					}
					else	// build file does not exist, make regular folder
					{
						// hide the folder if the folder is empty and ExcludedFiles.xml says to ignore empty folders
						if( folder.getFolder().members().length == 0 && ExcludedFiles.isIgnoreEmptyFolders())
							continue;
						
						// get the regular folder instance if it is in the map
						RegularFolderObject folderObject = (RegularFolderObject)objectCache.get(folder.getFolder());
						if(folderObject == null)
							folderObject = new RegularFolderObject(folder.getFolder(), buildFile, pluginType);
						children.add(folderObject);
					}
				}
	    	}
	    	
	    	return children.toArray();
	    }
	    catch(CoreException e)
	    {
	    	System.out.println("Could not get members of IProject:" + e.toString());
	    	return new Object[0];
	    }
	}
	
	//
	// returns any of the children objects for a given sentinel plugin.
	//
	private Object[] getChildrenOfSentinelPlugin(SentinelPlugin sentinelPlugin)
	{ 
		// make an arraylist to hold the objects found
	    ArrayList<Object> children = new ArrayList<Object>();
	    
	    // get the members of the folder
	    try
	    {
	    	for(IResource resource : sentinelPlugin.getFolder().members())
	    	{
	    		// check to see if the resource is excluded for any plugin type
	    		if(isExcludedResource(resource, "Global"))
	    			continue;
	    		
	    		if(resource instanceof IFile) // if this was a file, add to the list
	    		{
	    			// get the IFile
					IFile file = (IFile)resource;
					
					// get the plugin type
					PluginType pluginType = SDKUtil.getPluginType(file.getProject());
					
		    		// check to see if resource is excluded for that specific plugin
		    		if(isExcludedResource(resource, pluginType.getName()))
		    			continue;
					
					// create a regular file object
					RegularFileObject fileObject = new RegularFileObject(null, file, pluginType);
					
					// add the object to the list
					children.add(fileObject);
	    		}
	    		else if(resource instanceof IFolder) // found a folder, get it's children
	    		{
					// get the IFolder
					IFolder folder = (IFolder)resource;

					// see if the folder is a specific plugin, or just normal resources in the content project
					IFile buildFile = folder.getFile(ScriptProperties.getScriptName("build"));
					if(buildFile != null && buildFile.exists()) // check to see if it is not null, and that the file exists (found Sentinel Plugin)
					{
						// get the plugin type
						PluginType pluginType = SDKUtil.getPluginType(folder.getProject());
						
			    		// check to see if resource is excluded for that specific plugin
			    		if(isExcludedResource(resource, pluginType.getName()))
			    			continue;
						
						// get the sentinel plugin instance if it is in the map
						SentinelPlugin newSentinelPlugin = (SentinelPlugin)objectCache.get(folder);
						if(newSentinelPlugin == null)
							newSentinelPlugin = new SentinelPlugin(folder, buildFile, pluginType);
						children.add(newSentinelPlugin);
					}
					else	// build file does not exist, make regular folder
					{
						// get the plugin type
						PluginType pluginType = SDKUtil.getPluginType(folder.getProject());
						
			    		// check to see if resource is excluded for that specific plugin
			    		if(isExcludedResource(resource, pluginType.getName()))
			    			continue;
						
						// get the regular folder object if it is in the map
						RegularFolderObject folderObject = (RegularFolderObject)objectCache.get(folder);
						if(folderObject == null)
							folderObject = new RegularFolderObject(folder, buildFile, pluginType);
						children.add(folderObject);
					}
	    		}
	    	}
	    }
	    catch(CoreException e)
	    {
	    	System.out.println("Could not get members of IFolder:" + e.toString());
	    }
	    
	    return children.toArray();
	}
	
	
	private Object[] getChildrenOfFolder(RegularFolderObject parentFolder)
	{
		return getChildrenOfFolder(parentFolder.getFolder());
	}
	
	//
	// returns an array of children objects within a folder.
	//
	private Object[] getChildrenOfFolder(IFolder parentFolder)
	{
	    // make an arraylist to hold the objects found
	    ArrayList<Object> children = new ArrayList<Object>();
	    
	    // get the members of the folder
	    try
	    {
	    	for(IResource resource : parentFolder.members())
	    	{
	    		// check to see if the resource is excluded for any plugin type
	    		if(isExcludedResource(resource, "Global"))
	    			continue;
	    		
	    		if(resource instanceof IFile) // if this was a file, add to the list
	    		{
	    			// get the IFile
					IFile file = (IFile)resource;
					
					// get the plugin type
					PluginType pluginType = SDKUtil.getPluginType(file.getProject());
					
		    		// check to see if resource is excluded for that specific plugin
		    		if(isExcludedResource(resource, pluginType.getName()))
		    			continue;
					
					// create a regular file object
					RegularFileObject fileObject = new RegularFileObject(null, file, pluginType);
					
					// add the object to the list
					children.add(fileObject);
	    		}
	    		else if(resource instanceof IFolder) // found a folder, get it's children
	    		{
					// get the IFolder
					IFolder folder = (IFolder)resource;

					// see if the folder is a specific plugin, or just normal resources in the content project
					IFile buildFile = folder.getFile(ScriptProperties.getScriptName("build"));
					if(buildFile != null && buildFile.exists()) // check to see if it is not null, and that the file exists (found Sentinel Plugin)
					{
						// get the plugin type
						PluginType pluginType = SDKUtil.getPluginType(folder.getProject());
						
			    		// check to see if resource is excluded for that specific plugin
			    		if(isExcludedResource(resource, pluginType.getName()))
			    			continue;
						
						// get the sentinel plugin instance if it is in the map
						SentinelPlugin newSentinelPlugin = (SentinelPlugin)objectCache.get(folder);
						if(newSentinelPlugin == null)
							newSentinelPlugin = new SentinelPlugin(folder, buildFile, pluginType);
						children.add(newSentinelPlugin);
					}
					else	// build file does not exist, make regular folder
					{
						// get the plugin type
						PluginType pluginType = SDKUtil.getPluginType(folder.getProject());
						
			    		// check to see if resource is excluded for that specific plugin
			    		if(isExcludedResource(resource, pluginType.getName()))
			    			continue;
						
						// get the regular folder if it is in the map
						RegularFolderObject folderObject = (RegularFolderObject)objectCache.get(folder);
						if(folderObject == null)
							folderObject = new RegularFolderObject(folder, buildFile, pluginType);
						children.add(folderObject);
					}
	    		}
	    	}
	    }
	    catch(CoreException e)
	    {
	    	System.out.println("Could not get members of IFolder:" + e.toString());
	    }

	    return children.toArray();
	}
	
	//
	// Checks to see if a resource is excluded (based on the isExcluded from ExcludedFiles.xml)
	//
	private boolean isExcludedResource(IResource resource, String Nature)
	{
		if(Nature.equalsIgnoreCase("Collector")){
			Nature = "com.raltarex.sentinel.sdk.SentinelCollectorProjectNature";
		}else if(Nature.equalsIgnoreCase("Action")){
			Nature = "com.raltarex.sentinel.sdk.SentinelActionProjectNature";
		}else if(Nature.equalsIgnoreCase("Report")){
			Nature = "com.raltarex.sentinel.sdk.SentinelReportProjectNature";
		}else if(Nature.equalsIgnoreCase("Solution")){
			Nature = "com.raltarex.sentinel.sdk.SentinelSolutionProjectNature";
		}else if(Nature.equalsIgnoreCase("RDD")){
			Nature = "com.raltarex.sentinel.sdk.SentinelRDDProjectNature";
		}
		
		// ExcludedFiles is only set once an SDK project has been found in getSDKContentProjects,
		// so this lookup depends on that scan having run first.
		ArrayList<String> FileList = ExcludedFiles.getFilesandFolders(Nature);
		ArrayList<String> ExtList = ExcludedFiles.getExtensions(Nature);

		// Names are compared exactly but without case. Extensions are a case-sensitive suffix
		// match, so "X.JS" does not match ".js".
		for (int i = 0; i < FileList.size(); i++){
			if(resource.getName().equalsIgnoreCase(FileList.get(i))){
				return true;
			}
		}
		for(int i = 0;i < ExtList.size(); i++){
			if(resource.getName().endsWith(ExtList.get(i))){
				return true;
			}
		}
		
		return false;
	}
	
	//
	// this method will tell the system to filter any elements that do not match the text that the user typed
	//
	private String m_filterByName = null;
	/**
	 * Returns true when the element's name or path contains m_filterByName, or when any descendant
	 * does. One matching file therefore keeps its whole chain of ancestors visible. A
	 * CoreException while reading members also returns true, so an unreadable element stays
	 * visible rather than vanishing.
	 */
	private boolean isElementFiltered(Object element, PluginType pluginType)
	{
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		boolean hideEmptyFiles = preferenceStore.getBoolean(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS);
		
		if(element instanceof SentinelProject) // project
		{
			SentinelProject project = (SentinelProject)element;
			
			// compare the project name with filter
			if(project.getProject().getName().toLowerCase().contains(m_filterByName))
				return true;
			
			// needs to hit the folder then check to see if any children...
			// iterate members of project
			try
			{
				for(IResource resource : project.getProject().members())
				{
					// The pluginType is handed down so that deeper folders can look up their depth
					// in ExcludedFiles.xml.
					boolean result = isElementFiltered(resource, project.getPluginType());
					if(result)
						return result;
				}
				
				return false;
			}
			catch(CoreException e)
			{
				return true;
			}
		}
		else if(element instanceof SentinelPlugin) // plugin
		{
			SentinelPlugin plugin = (SentinelPlugin)element;
						
			// compare the regular folder's full path to filter
			if(plugin.getFolder().getFullPath().toOSString().toLowerCase().contains(m_filterByName))
				return true;
			
			// iterate members of folder
			try
			{
				for(IResource resource : plugin.getFolder().members())
				{
					boolean result = isElementFiltered(resource, plugin.getPluginType());
					if(result)
						return result;
				}
				
				return false;
			}
			catch(CoreException e)
			{
				return true;
			}
		}
		else if(element instanceof IFolder) // folder
		{
			IFolder folder = (IFolder)element;
			
			if(folder.getFullPath().toOSString().toLowerCase().contains(m_filterByName))
			{
				try {
					// A folder that matches the text is still hidden when the hide preference is
					// on and the folder is empty within the configured plugin depth.
					if(hideEmptyFiles && isEmptyFolder(folder, pluginType, ExcludedFiles.getPluginProjectDepths(pluginType.getNature())))
	                	return false;
				} catch (Exception e) {
					return true;
				}		
				return true;
			}
			
			// iterate members of folder
			try
			{
				for(IResource resource : folder.members())
				{
					boolean result = isElementFiltered(resource, pluginType);
					if(result)
						return result;
				}
				
				return false;
			}
			catch(CoreException e)
			{
				return true;
			}
		}
		else if (element instanceof RegularFolderObject) // Regular Folder Object
		{
			RegularFolderObject folder = (RegularFolderObject) element;
			
			if (folder.getFolder().getFullPath().toOSString().toLowerCase().contains(m_filterByName))
			{
				try {
					if(hideEmptyFiles && isEmptyFolder(folder.getFolder(), folder.getPluginType(), ExcludedFiles.getPluginProjectDepths(folder.getPluginType().getNature())))
						return false;
				} catch (Exception e) {
					return true;
				}
				return true;
			}
			
			// iterate members of folder
			try
			{
				for(IResource resource : folder.getFolder().members())
				{
					boolean result = isElementFiltered(resource, folder.getPluginType());
					if(result)
						return result;
				}
				
				return false;
			}
			catch(CoreException e)
			{
				return true;
			}
		}
		else if(element instanceof IFile) // file
		{
			IFile file = (IFile)element;
			
			if(file.getFullPath().toOSString().toLowerCase().contains(m_filterByName))
				return true;
		}
		else if(element instanceof RegularFileObject) // plugin file
		{
			RegularFileObject file = (RegularFileObject)element;

			if(file.getFile().getFullPath().toOSString().toLowerCase().contains(m_filterByName))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Reports whether a folder holds nothing visible. Files and subfolders excluded for "Global"
	 * or for the plugin type do not count. Subfolders are checked recursively and the first
	 * visible file ends the search. A folder whose ancestor count is above pluginDepth is never
	 * treated as empty.
	 */
	private boolean isEmptyFolder(IFolder folder, PluginType pluginType, int pluginDepth) throws CoreException
	{
		// Counts ancestors up to and including the workspace root, whose parent is null. For
		// example, /Proj/a/b has parents a, Proj and root, so the depth is 3.
		int directoryDepth = 0;
		Object o = folder;
		while (o != null) 
		{
			o =((IContainer) o).getParent();
			++directoryDepth;
		}
		
		// A folder deeper than the configured plugin depth always counts as non-empty, so only the
		// upper levels of a plugin tree can be hidden.
		if(directoryDepth > pluginDepth)
				return false;

		// check members
		if(folder.members().length == 0)
			return true;
		

		for (IResource resource : folder.members())
		{
			if (isExcludedResource(resource, "Global"))
				continue;

			if (isExcludedResource(resource, pluginType.getName()))
				continue;

			// IFile
			if (resource instanceof IFile)
			{
				return false;
			}

			// Sub-Folder
			if (resource instanceof IFolder)
			{
				if (!isEmptyFolder((IFolder) resource, pluginType, pluginDepth))
				{
					return false;
				}
			}
		}

		return true;
	}

	//
	// refreshes the viewer on workspace changes while keeping the expanded elements
	//
	public void resourceChanged(final IResourceChangeEvent event)
	{
    	if(viewer != null) 
    	{
	        PlatformUI.getWorkbench().getDisplay().syncExec( 
	        new Runnable() { 
	            public void run()
				{		
		            expandedElements = new ArrayList<Object>(); 
		            if (viewer.getExpandedElements().length > 0) Collections.addAll(expandedElements, viewer.getExpandedElements()); 
		        	viewer.refresh();
		        	viewer.setExpandedElements(expandedElements.toArray());
				}
			});
    	}
	}
	
	/**
	 * Drops the collapsed element from the cache so that later refreshes build a fresh wrapper for
	 * it. Elements that are not projects, plugins or regular folders have no key and are ignored.
	 */
	public void treeCollapsed(TreeExpansionEvent event)
	{
		Object value = event.getElement();
		
		if(value == null) return;
		
		Object key = null;
		if(value instanceof SentinelProject) key = ((SentinelProject) value).getProject();
		else if(value instanceof SentinelPlugin) key = ((SentinelPlugin) value).getFolder();
		else if(value instanceof RegularFolderObject) key = ((RegularFolderObject) value).getFolder();
		
		
		if(key != null)
			objectCache.remove(key);
	}

	/**
	 * Stores the expanded element under the same resource key that the child builders look up, so
	 * refreshes reuse this exact instance.
	 */
	public void treeExpanded(TreeExpansionEvent event)
	{
		Object value = event.getElement();
		
		if(value == null) return;

		Object key = null;
		if(value instanceof SentinelProject) key = ((SentinelProject) value).getProject();
		else if(value instanceof SentinelPlugin) key = ((SentinelPlugin) value).getFolder();
		else if(value instanceof RegularFolderObject) key = ((RegularFolderObject) value).getFolder();
				
		if(key != null)
			objectCache.put(key, value);
	}

	/**
	 * Adds the empty-folder filter or removes it to match the current preference. Call this after
	 * the preference changes.
	 */
	public void applyEmptyFilter()
	{
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		boolean hideEmptyFiles = preferenceStore.getBoolean(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS);

		if (!hideEmptyFiles)
			viewer.removeFilter(m_emptyFilter);
		else
			viewer.addFilter(m_emptyFilter);
	}
	
	/**
	 * Filter used only while the hide-empty-plugin-folders preference is on. It hides a
	 * RegularFolderObject only when the depth from ExcludedFiles.xml for its plugin nature is
	 * above zero and isEmptyFolder reports it empty. A depth of zero or less, or a CoreException
	 * while reading members, keeps the folder visible.
	 */
	private ViewerFilter m_emptyFilter = new ViewerFilter()
	{
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			if (element instanceof RegularFolderObject)
			{
				RegularFolderObject folder = (RegularFolderObject) element;
				PluginType pluginType = folder.getPluginType();
				int pluginDepth = ExcludedFiles.getPluginProjectDepths(pluginType.getNature());
				
				if (pluginDepth > 0)
				{
					try
					{
						if (!isEmptyFolder(folder.getFolder(), pluginType, pluginDepth))
							return true;
						else
							return false;
					}
					catch (CoreException e)
					{
						return true;
					}
				}
			}
			
			return true;
		}
	};

	/**
	 * Lowercases the text so that matching ignores case, then adds the name filter or removes it
	 * when the text is empty.
	 */
	public void applyNameFilter(String filterByName)
	{
		m_filterByName = filterByName.toLowerCase();
		
		if (m_filterByName == null || m_filterByName.length() == 0)
			viewer.removeFilter(m_nameFilter);
		else
			viewer.addFilter(m_nameFilter);
	}
	
	private ViewerFilter m_nameFilter = new ViewerFilter()
	{
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			if (m_filterByName == null || m_filterByName.length() == 0)
				return true;
			
			return isElementFiltered(element, null);
		}
	};
}
