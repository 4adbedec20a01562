package com.raltarex.sentinel.sdk.connectionmethods;

import com.raltarex.sentinel.sdk.editors.xml.ConnectionsRawXMLEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * The Connection Method MultiPage Editor. This class extends the MultiPageEditorPart
 * class and it houses the different editors for the Connection Method.
 */
public class ConnectionMethodMultiPageEditorPart extends MultiPageEditorPart implements IResourceChangeListener{

    
    /** The ID of the Multi Page Editor. */
    public static final String ID = "com.raltarex.sentinel.sdk.connectionmethods.ConnectionMethodMultiPageEditorPart"; //$NON-NLS-1$
    
    /** The Design side editor for the Connection Method. */
    private ConnectionMethodEditor CM;
    
    /** The Source side editor for the Connection Method. (XML Editor) */
    private ConnectionsRawXMLEditor XME;
    
    /** Whether the Design editor is able to read the source.  */
    private boolean editorCompatible;
    
    /** Whether the design editor was just loaded, so the next switch to it
     *  does not reload it from the source.
     */
    private boolean loaded = false;
    
    
    
    
    /**
     * Creates a multi-page editor example.
     */
    public ConnectionMethodMultiPageEditorPart() {
            super();
            // The editor is registered as a workspace listener until dispose, though change
            // events are ignored.
            ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }
    
    /**
     * Creates the pages of the multi-page editor.
     */
    @Override

    protected void createPages() {
    	
            // The Design page is created first so it gets index 0 and the Source page index 1, the
            // indexes pageChange and doSave rely on.
            createEditorPage();
            // The title comes from the design editor's input, so CM must already exist here.
            super.setTitle(getFileName());
            firePropertyChange(PROP_TITLE);
            createXMLPage();
    }
    
    /**Get the path name of the current file.
     * @return the path in OS style
     */
    String getPath(){
    
    	IEditorInput ein = CM.getEditorInput();
    	IFile mfile = ResourceUtil.getFile(ein);
    	// A file outside the workspace has no IFile; its path comes from the input's URI.
    	// getLocation can be null for a file outside the local file system, which would make
    	// toOSString throw.
    	IPath p = mfile != null ? mfile.getLocation() : IPath.fromFile(URIUtil.toFile(((IURIEditorInput) ein).getURI()));
    	
    	return p.toOSString();
    }
    /** Get the name of the file.
     * @return the file name.
     */
    String getFileName(){
    	
    	IEditorInput ein = CM.getEditorInput();
    	IFile mfile = ResourceUtil.getFile(ein);
    	return mfile != null ? mfile.getName() : ein.getName();
    }
    
    /** Create the Design Page if it is possible
     */
    void createEditorPage(){
    	
    	try {
    		 CM = new ConnectionMethodEditor();
    		 int index = addPage(CM, getEditorInput());
    		 setPageText(index, "Design");
    		 // The design reader is opened after addPage so the nested editor already has its
    		 // input.
    		 CM.openConnectionMethodsReader(getPath());
    		 //see if the editor was able to read the file.
    		 editorCompatible = CM.isCompatible();
    		 // Marks the design as fresh so the first switch to page 0 does not reload it from the
    		 // source.
    		 loaded = true;
    		}
    		catch (PartInitException e) {
    			ErrorDialog.openError(getSite().getShell(), "Error creating nested text editor", null, e.getStatus());
    		}
    
    }
    
    /*
     * Create the source page. 
     */
    void createXMLPage() {
    	
    	try {
    		XME = new ConnectionsRawXMLEditor();
    		int index = addPage(XME, getEditorInput());
    		setPageText(index, "Source");
    	}
    	catch (PartInitException e) {
    		ErrorDialog.openError(getSite().getShell(), "Error creating nested text editor", null, e.getStatus());
    	}
    
    }

   /**
    * Called on a page change.
    * First, this will check if the pages can be used (the design page is not
    * shown if the design editor is incompatible with the source).
    * 
    * Then, if this is the XML page and the design page was modified, save the
    * design into the source.
    * 
    * Last, if this is the design page then load any modifications
    * from the XML page. 
    * 
    */
   @Override
   protected void pageChange (int newPageIndex)
   {
	
	//Only allow the Design page if the design editor is compatible.
	if (!editorCompatible && newPageIndex == 0 ) 
	{
		// An incompatible design editor redirects every request for page 0 to the Source page.
		super.setActivePage(1);
		return;
	}
   	
   	super.pageChange(newPageIndex);
   	
   	//Swap from the Design Page
   	if (newPageIndex == 1 && CM.isDirty())
   	{
   		// Design edits are written into the source document only when the design is dirty, so an
   		// unchanged design never overwrites source edits.
   		CM.designSave();
   		XME.getDocumentProvider().getDocument(XME.getEditorInput()).set(
   				CM.getXMLDocString());
   	}
   	
   	//update the design from the source
   	if (newPageIndex == 0 && !loaded)
   		CM.updateEditor(XME.getDocumentProvider().getDocument(XME.getEditorInput()).get());
   	
   	// Cleared on every change so only the very first switch after loading skips the reload.
   	loaded = false;
   }
   
   /*
    * Save As is not allowed.
    * (non-Javadoc)
    * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
    */
   public boolean isSaveAsAllowed()
   {
   	// Save As is disabled; doSaveAs is left empty to match.
   	return false;
   }
   /*
    * (non-Javadoc)
    * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
    */
  public void doSave(IProgressMonitor monitor) {
  	
  	// The active page decides which side wins: on Source the design is refreshed from the text, on
  	// Design the text is rebuilt from the design.
  	if (super.getActivePage() == 1)
  		CM.updateEditor(XME.getDocumentProvider().getDocument(XME.getEditorInput()).get());
  	else if(super.getActivePage() == 0)
  	{
  		CM.designSave();
  		
  		XME.getDocumentProvider().getDocument(XME.getEditorInput()).set(
  				CM.getXMLDocString());
  	}
  	
  	// The file is always written through the XML editor, so the source document must be brought up
  	// to date before this call.
  	XME.doSave(monitor);
   }

  	/**
   * Save As is not allowed
   */
  public void doSaveAs() {
	  
       
}
  /**
   * Resource change listener; changes are currently ignored.
   */
  public void resourceChanged(IResourceChangeEvent arg0) 
  {
  }
  
  public void dispose()
  {
  	ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
  	super.dispose();
  }
  
}
