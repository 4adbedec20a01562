/*
 * Shows the SDK's plug-in projects, folders and files in a workbench tree view, with a name
 * filter, a preferences button, a context menu and double-click handling. createPartControl builds
 * the filter row, a separator and the tree, then creates the actions and connects the context menu
 * and the double-click listener to them. Every tree selection change goes through
 * selectionChanged, which stores the structured selection and maps its first element to a
 * workspace resource. The delete, copy, move and rename actions later wrap that stored state in a
 * fresh selection and hand it to the matching workbench resource action. Preference changes reach
 * propertyChange, which asks the content provider to filter again, and dispose removes that
 * listener.
 */
package com.raltarex.sentinel.sdk.views;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.model.PluginImages;
import com.raltarex.sentinel.sdk.model.RegularFileObject;
import com.raltarex.sentinel.sdk.model.RegularFolderObject;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.model.SentinelProject;
import com.raltarex.sentinel.sdk.views.providers.SentinelSDKContentProvider;
import com.raltarex.sentinel.sdk.views.providers.SentinelSDKLabelProvider;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.CopyResourceAction;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.actions.MoveResourceAction;
import org.eclipse.ui.actions.RenameResourceAction;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;

/**
 * The view listens both to its own tree's selection and to the plug-in preference store, so the
 * two cached selection fields below are only as current as the last selectionChanged call.
 */
public class SentinelSDKView extends ViewPart implements ISelectionChangedListener, IPropertyChangeListener {

	/**
	 * Stays null until createPartControl runs, which is why selectionChanged and getViewer can see
	 * null.
	 */
	private TreeViewer viewer;
	private DrillDownAdapter drillDownAdapter;
	private Action doubleClickAction;
	private IAction delFileAction;
    private IAction renameAction;
    private IAction copyAction;
    private IAction moveAction;
    private IAction newFileAction;

    /**
     * Last structured selection from the tree, or null before any selection; it is reset on every
     * change.
     */
    private IStructuredSelection m_selection = null;
    /**
     * Resource behind the first selected element only, or null when that element is none of the
     * mapped kinds, for example an Action or a SentinelProject.
     */
    private IResource m_selectedResource = null;
    
    /**
     * Text field whose every edit re-filters the tree through the content provider.
     */
    private Text m_nameFilter = null;
    
	/**
	 * Adds nothing to ViewerSorter, so the tree is ordered by the default comparison of the label
	 * provider's text.
	 */
	class NameSorter extends ViewerSorter {
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	@Override
  public void createPartControl(Composite parent) 
    {
      /**
       * We make a Composite with the filter functionality and then a composite with the tree
       */
      Composite container = new Composite(parent, SWT.NONE);

      // A single column stacks the filter row, the separator and the tree vertically, in the order
      // they are created.
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      layout.marginBottom = 0;
      layout.marginLeft = 0;
      layout.marginRight = 0;
      
      container.setLayout(layout);
      container.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

      // Must be added before the separator and the tree, because GridLayout places children in
      // creation order.
      addFilterControls(container);

      Label shadow_sep_h = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);

      // The separator stretches across the full width but takes no height beyond its own.
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.grabExcessHorizontalSpace = true;
      shadow_sep_h.setLayoutData(gridData);

      // SWT.MULTI allows several rows to be selected, which the size check in selectionChanged and
      // the loop in the delete action depend on.
      viewer = new TreeViewer(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
      
      drillDownAdapter = new DrillDownAdapter(viewer);

      // Later code casts getContentProvider back to SentinelSDKContentProvider, so replacing this
      // provider breaks filtering.
      viewer.setContentProvider(new SentinelSDKContentProvider());
      viewer.setLabelProvider(new SentinelSDKLabelProvider());
      viewer.setSorter(new NameSorter());
      viewer.setInput(getViewSite());

      // Registering the view itself makes selectionChanged run on every selection change in the
      // tree.
      viewer.addSelectionChangedListener(this);
      // The workbench, and with it the New wizard, sees the tree's selection as the view's.
      getSite().setSelectionProvider(viewer);
      
      // FILL_BOTH lets the tree take all space left below the filter row.
      gridData = new GridData(GridData.FILL_BOTH);
      viewer.getControl().setLayoutData(gridData);
      
      // Create the help context id for the viewer's control
      PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), "SentinelSDK.viewer");
      
      // The actions are created here, before the menu and double-click hooks whose listeners call
      // them later.
      makeActions();
      hookContextMenu();
      hookDoubleClickAction();
      
      // Listen for changes to the preference settings
      Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);
    }

    /*
     * Respond to popup menu request
     */
    private void hookContextMenu() 
    {
      // setRemoveAllWhenShown empties the menu each time it opens, so fillContextMenu rebuilds it
      // from the current selection.
      MenuManager menuMgr = new MenuManager("#PopupMenu");
      menuMgr.setRemoveAllWhenShown(true);
      menuMgr.addMenuListener(new IMenuListener() {
        public void menuAboutToShow(IMenuManager manager) 
        {
          SentinelSDKView.this.fillContextMenu(manager);
        }
      });
      Menu menu = menuMgr.createContextMenu(viewer.getControl());
      viewer.getControl().setMenu(menu);
      // Registering the manager with the site lets other plug-ins contribute entries at the
      // additions group added last.
      getSite().registerContextMenu(menuMgr, viewer);
    }
    
    private void fillContextMenu(IMenuManager manager) 
    {
      // With no selection yet, the menu holds only the additions group.
      if (m_selection != null)
      {
        Object obj = m_selection.getFirstElement();
        // The menu is chosen by the first element only; selecting a folder and then a file gives
        // the folder menu, which has New but no Copy.
        if (obj instanceof RegularFolderObject || (obj instanceof IFolder))
        {
          manager.add(newFileAction);
          manager.add(new Separator());
          manager.add(renameAction);
          manager.add(moveAction);
          manager.add(new Separator());
          manager.add(delFileAction);
        }        
        else if (obj instanceof RegularFileObject || (obj instanceof IFile))
        {
          // Named separators act as anchors where contributed actions can be placed.
          manager.add(new Separator("editGroup"));
          manager.add(new Separator());
          manager.add(renameAction);
          manager.add(copyAction);
          manager.add(moveAction);
          manager.add(new Separator());
          manager.add(delFileAction);
        }
        else if (obj instanceof SentinelPlugin)
        {
          // Plug-in entries offer New and Delete but no rename, copy or move.
          manager.add(newFileAction);
          manager.add(new Separator("buildGroup"));
          manager.add(new Separator("actionGroup"));
          manager.add(new Separator());
          manager.add(delFileAction);
        }       
      }
      
      // Other plug-ins can contribute their actions here
      manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }
    
    /**
     * Builds the row above the tree: a "Find:" label, the filter text and a preferences button,
     * positioned with form attachments.
     */
    private void addFilterControls(Composite parent)
    {
      // Name filter
      
      Composite container = new Composite(parent, SWT.NONE);
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      container.setLayoutData(gridData);
      container.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

      FormLayout layout = new FormLayout();
      container.setLayout(layout);

      Label label = new Label(container, SWT.NONE);
      label.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
      label.setText("Find:");
      FormData data = new FormData();
      // Offsets of 6 for the label and 3 for the text box line the label up with the text inside
      // the bordered field.
      data.top = new FormAttachment(0, 6);
      data.left = new FormAttachment(0, 0);
      label.setLayoutData(data);
      
      m_nameFilter  = new Text(container, SWT.SINGLE | SWT.BORDER);
      // Each change to the text re-filters the tree immediately; there is no delay between
      // keystrokes.
      m_nameFilter.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          SentinelSDKContentProvider provider = (SentinelSDKContentProvider)viewer.getContentProvider();
          provider.applyNameFilter(m_nameFilter.getText());
        }
      });
      
      data = new FormData();
      data.top = new FormAttachment(0,3);
      data.left = new FormAttachment(label, 5);
      // The text field ends 40 pixels short of the right edge, leaving room for the button
      // attached after it.
      data.right = new FormAttachment(100, -40);
      m_nameFilter.setLayoutData(data);

      
      // Edit preferences
      Button btn = new Button(container, SWT.FLAT);
      btn.setImage(PluginImages.getPreferencesImage());
      btn.setToolTipText(Messages.Preferences_Tooltip);
      btn.addSelectionListener(new SelectionListener()
      {
        public void widgetSelected(SelectionEvent event) {
          // The dialog is limited to this single page id, which is also the page shown first.
          String[] prefPages = new String[]{"com.sentinel.sdk"};
          PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(
              getSite().getShell(), 
              prefPages[0], 
              prefPages, 
              null);
          dlg.open();
        }
        
        public void widgetDefaultSelected(SelectionEvent event) {
        }
      });
      
      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(m_nameFilter, 5);
      btn.setLayoutData(data);
    }
	/**
	 * Creates the delete, copy, move, rename, New and double-click actions and binds four of them
	 * to the workbench's global edit commands.
	 */
	private void makeActions() {
	  ISharedImages sharedImages = getSite().getWorkbenchWindow().getWorkbench().getSharedImages();
	  
      delFileAction = new Action() {
        @Override
        public void run() {

          // Gathers a resource from every selected element, not just the first; elements of other
          // kinds are skipped.
          ArrayList<IResource> deleteResources = new ArrayList<IResource>();
          
          // When the first element mapped to no resource, the list stays empty and the delete
          // action receives an empty selection.
          if (m_selectedResource != null)
          {
            for(Object  obj : m_selection.toList())
            {
              if (obj instanceof RegularFolderObject)
              {
                  deleteResources.add(((RegularFolderObject)obj).getFolder());
                  continue;
              }    
              if (obj instanceof RegularFileObject)
              {
                  deleteResources.add(((RegularFileObject)obj).getFile());
                  continue;
              }
              
              if (obj instanceof SentinelPlugin)
              {
                  deleteResources.add(((SentinelPlugin)obj).getFolder());
                  continue;
              }

              if (obj instanceof IResource)
              {
                deleteResources.add((IResource)obj);
                continue;
              }
            }
          }
            
          // A new workbench action is built on each run and told the selection through
          // selectionChanged before run, because it works on the last selection it was given.
          DeleteResourceAction tmp = new DeleteResourceAction(getSite().getWorkbenchWindow());
          StructuredSelection ss = new StructuredSelection(deleteResources);
          tmp.selectionChanged(ss);
          tmp.run();            
        }
      };
      delFileAction.setText(WorkbenchMessages.Workbench_delete);
      delFileAction.setToolTipText(WorkbenchMessages.Workbench_deleteToolTip);
      delFileAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
      delFileAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));            
      // Starts enabled; selectionChanged adjusts enablement as the selection changes.
      delFileAction.setEnabled(true);

      copyAction = new Action() {
        @Override
        public void run() {

          // Copy, move and rename act only on the resource of the first selected element.
          if (m_selectedResource != null)
          {
            CopyResourceAction tmp = new CopyResourceAction(getSite().getWorkbenchWindow());
            StructuredSelection ss = new StructuredSelection(m_selectedResource);
            tmp.selectionChanged(ss);
            tmp.run();            
          }
        }
      };
      copyAction.setText(WorkbenchMessages.Workbench_copy);
      copyAction.setToolTipText(WorkbenchMessages.Workbench_copyToolTip);
      copyAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
      copyAction.setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
      copyAction.setEnabled(true);

      moveAction = new Action() {
        @Override
        public void run() {

          if (m_selectedResource != null)
          {
            MoveResourceAction tmp = new MoveResourceAction(getSite().getWorkbenchWindow());
            StructuredSelection ss = new StructuredSelection(m_selectedResource);
            tmp.selectionChanged(ss);
            tmp.run();            
          }
        }
      };
      // Move and rename are given no images, unlike delete and copy.
      moveAction.setText(WorkbenchMessages.Workbench_move);
      moveAction.setToolTipText(WorkbenchMessages.Workbench_moveToolTip);
      moveAction.setEnabled(true);

      renameAction = new Action() {
        @Override
        public void run() {

          if (m_selectedResource != null)
          {
            RenameResourceAction tmp = new RenameResourceAction(getSite().getWorkbenchWindow());
            StructuredSelection ss = new StructuredSelection(m_selectedResource);
            tmp.selectionChanged(ss);
            tmp.run();            
          }
        }
      };
      renameAction.setText(WorkbenchMessages.Workbench_rename);
      renameAction.setToolTipText(WorkbenchMessages.Workbench_renameToolTip);
      renameAction.setEnabled(true);
      
      // The New wizard action comes from ActionFactory as a workbench action, which dispose must
      // release.
      newFileAction = ActionFactory.NEW.create(getSite().getWorkbenchWindow());
      newFileAction.setText(Messages.Action_New);
      
      
      doubleClickAction = new Action() {
		    @Override
		    public void run() 
			{
		      ISelection selection = viewer.getSelection();

		      // Only the first element matters; the cast relies on the tree always reporting a
		      // structured selection.
		      Object obj = ((IStructuredSelection) selection).getFirstElement();
		      if ((obj instanceof IFile) || (obj instanceof RegularFileObject))
		      {
		        // Open the file
		        IFile file;
		        if (obj instanceof IFile)
		          file = (IFile)obj;
		        else
		          file = ((RegularFileObject)obj).getFile();
		        
		        // Looks up the editor registered for the file's name, which may be none.
		        IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());

		        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		        // Without an active page nothing opens.
		        if (page != null)
		        {
		          try 
		          {
		            if (desc == null)
		            {
		              // With no registered editor, these four extensions open in the system editor
		              // and all others in the plain text editor; report.pdf goes outside,
		              // notes.xyz to text.
		              if (file.getName().endsWith(".odt") || file.getName().endsWith(".doc") || file.getName().endsWith(".pdf") || file.getName().endsWith(".def"))
		                page.openEditor(new FileEditorInput(file), "org.eclipse.ui.systemExternalEditor");
		              else
		                page.openEditor(new FileEditorInput(file), "org.eclipse.ui.DefaultTextEditor");
		            }
		            else
		            {
		              page.openEditor(new FileEditorInput(file), desc.getId());
		            }
                } 
		          catch (PartInitException e) {
		            // An editor that fails to open is reported in an error dialog instead of being
		            // thrown.
		            MessageDialog.openError(getSite().getShell(), Messages.SentinelSDK, e.getLocalizedMessage());
                }
		        }
		      }
		      else if ((obj instanceof IFolder) || (obj instanceof RegularFolderObject) || (obj instanceof SentinelPlugin) || (obj instanceof SentinelProject))
		      {
		        // Double-clicking a container toggles it by one level: an expanded folder
		        // collapses, a collapsed one shows its direct children.
		        if (viewer.getExpandedState(obj))
		          viewer.collapseToLevel(obj, 1);
		        else
		          viewer.expandToLevel(obj, 1);
		      }
		    }
		  };

		  getSite().getPage().getWorkbenchWindow();
		  // These handlers make the workbench's Delete, Rename, Copy and Move commands run this
		  // view's actions while the view is active.
		  IActionBars bars = getViewSite().getActionBars();
		  bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), delFileAction);
      bars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameAction);
      bars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
      bars.setGlobalActionHandler(ActionFactory.MOVE.getId(), moveAction);
	}

	private void hookDoubleClickAction() {
		// A double-click ignores the event's own selection and runs the action, which reads the
		// viewer's current selection.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}
	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
  public void setFocus() {
	  viewer.getControl().setFocus();
	}
	
	/**
	 * Returns the tree viewer, which is null before createPartControl.
	 */
	public TreeViewer getViewer()
	{
	  return viewer;
	}

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {

      // Both fields are cleared first, so a resource from an earlier selection never survives a
      // change to an element with no resource.
      m_selection = null;
      m_selectedResource = null;
      if (viewer != null)
      {
        if (viewer.getSelection() instanceof IStructuredSelection)
        {
          m_selection = (IStructuredSelection)viewer.getSelection();
          Object obj = m_selection.getFirstElement();
          // An Action shown in the tree runs as soon as it is selected and leaves
          // m_selectedResource null.
          if (obj instanceof Action)
          {
            ((Action)obj).run();
          }
          else if (obj instanceof RegularFileObject) 
          {
            m_selectedResource = ((RegularFileObject)obj).getFile();
          }
          else if (obj instanceof RegularFolderObject) 
          {
            m_selectedResource = ((RegularFolderObject)obj).getFolder();
          }
          else if (obj instanceof SentinelPlugin)
          {
            m_selectedResource = ((SentinelPlugin)obj).getFolder();
          }
          else if (obj instanceof IResource)
          {
            m_selectedResource = (IResource)obj;
          }
          
          // The following actions can handle multiple selections
          delFileAction.setEnabled(true);

          // The following actions don't support multiple selections
          renameAction.setEnabled(true);
          // Everything is first enabled, then the single-item actions are switched off for larger
          // selections.
          copyAction.setEnabled(true);
          moveAction.setEnabled(true);
          newFileAction.setEnabled(true);
          // With one file selected all five actions are enabled; with two or more only delete
          // stays enabled.
          if (m_selection.size() > 1)
          {
            renameAction.setEnabled(false);
            copyAction.setEnabled(false);
            moveAction.setEnabled(false);
            newFileAction.setEnabled(false);
          }
        }
      }
    } 
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
      // Only the hide-empty-plug-in-folders preference triggers re-filtering; other preference
      // changes are ignored.
      if (event.getProperty().equals(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS))
      {
        SentinelSDKContentProvider provider = (SentinelSDKContentProvider)viewer.getContentProvider();
        provider.applyEmptyFilter();
      }
    }

    @Override
    public void dispose() {
      // Undoes the listener registration from createPartControl and releases the New action before
      // the view itself is disposed.
      Activator.getDefault().getPreferenceStore().removePropertyChangeListener(this);
      ((ActionFactory.IWorkbenchAction)newFileAction).dispose();
      super.dispose();
    }
}
