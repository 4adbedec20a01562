/*
 * An object contribution delegate that keeps the latest selection and, when run, refreshes the
 * selected SentinelProject's resources from disk at full depth. It then refreshes the tree viewer
 * of the active SentinelSDKView. The view refresh happens for any non-null selection, even when
 * the first element is not a SentinelProject. setActivePart does nothing.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.model.SentinelProject;
import com.raltarex.sentinel.sdk.views.SentinelSDKView;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class RefreshPluginAction implements IObjectActionDelegate {
	
	//-----------------------------------------------------------------------------
	// Data Members
	//-----------------------------------------------------------------------------
	protected ISelection m_selection;
		
	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------
	public void run(IAction action) {
		if (m_selection != null) {
			if (((IStructuredSelection)m_selection).getFirstElement() instanceof SentinelProject) {
				SentinelProject project = (SentinelProject)((IStructuredSelection)m_selection).getFirstElement();				
				try {
					// DEPTH_INFINITE picks up file-system changes in the project and all its
					// descendants; a CoreException is only printed, and the view refresh below
					// still runs.
					project.getProject().getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			//Refresh the View
			
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IWorkbenchPart active = activePage.getActivePart();
			// The viewer is refreshed only when the active part is a SentinelSDKView; any other
			// active part is left untouched.
			if (active instanceof SentinelSDKView) {
				SentinelSDKView view = (SentinelSDKView)active;
				view.getViewer().refresh();
			}
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		m_selection = selection;
	}
}
