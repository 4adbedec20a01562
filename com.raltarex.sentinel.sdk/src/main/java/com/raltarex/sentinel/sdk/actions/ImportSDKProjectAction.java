/*
 * Imports an SDK project chosen by directory and then the plugin projects listed in
 * ProjectImports.xml, under a ProgressMonitorDialog. run stores the directory in m_sdkPath, which
 * performImport and importPluginProjects read later. performImport creates and opens the SDK
 * project and requires the SDK nature. It then registers the project with SDKUtil.setSDKProject
 * and imports each listed project. A failure before registration deletes the SDK project this run
 * created.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.XMLFileReader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.w3c.dom.NodeList;

public class ImportSDKProjectAction extends Action {
	
	//-----------------------------------------------------------------------------
	// Data Members
	//-----------------------------------------------------------------------------
	private TreeViewer			m_viewer;
	private XMLFileReader 		m_projectImports;
	/**
	 * Directory picked in run; joined with /.project for the SDK and with each relative path from
	 * ProjectImports.xml.
	 */
	private String				m_sdkPath;
	
	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------
	public ImportSDKProjectAction (TreeViewer viewer) {
		m_viewer = viewer;
		setText(Messages.ImportProject_ClickToImport);
	}
	
	@Override
	public void run() {
		DirectoryDialog dialog = new DirectoryDialog(m_viewer.getControl().getShell(), SWT.SAVE);
		dialog.setText(Messages.ImportProject_BrowseForSDK);
		dialog.setMessage(Messages.ImportProject_SelectSDKDirectory);
		m_sdkPath = dialog.open();
		if (m_sdkPath == null) return;
		
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(m_viewer.getControl().getShell());			
		final IRunnableWithProgress operation = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
				try {
					// A RuntimeException thrown by the import is caught here, so it never reaches
					// pmd.run.
					performImport(monitor);
				}
				catch (RuntimeException e) {}
			}
		};	
		
		try {
			// With fork false the operation runs in the UI thread, where the MessageDialog calls
			// in performImport must run; cancelable false offers no cancel button.
			pmd.run(false, false, operation);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void performImport(final IProgressMonitor monitor) {
		boolean failed = false;
		boolean importedProject = false;
		IProject project = null;
		try {
			IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(m_sdkPath + "/.project"));
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
			// An existing project of that name is left alone: project is cleared and failed stays
			// false, so the finally block deletes nothing.
			if (project.exists()) {
				MessageDialog.openWarning(m_viewer.getControl().getShell(), Messages.SentinelSDK, Messages.ImportProject_ProjectAlreadyExists);
				project = null;
				return;
			}
			project.create(description, monitor);
			// Set once create succeeds, so cleanup also removes a project that then fails to open,
			// but never one this run did not add.
			importedProject = true;
			project.open(monitor);
			IProjectNature sdkNature = project.getNature("com.raltarex.sentinel.sdk.SentinelSDKNature");
			// A project without the SDK nature counts as a failure, and the finally block removes
			// it.
			if (sdkNature == null) {
				MessageDialog.openError(m_viewer.getControl().getShell(), Messages.SentinelSDK, Messages.ImportProject_NotSDKProject);
				failed = true;
				return;
			}
			// The SDK project is registered only after the nature check, and plugin projects are
			// imported only after registration.
			SDKUtil.setSDKProject(project);
			importPluginProjects(monitor);
		}
		catch (CoreException e) {
			MessageDialog.openError(m_viewer.getControl().getShell(), Messages.SentinelSDK, Messages.ImportProject_NotSDKProject);
			failed = true;
		}
		finally {
			if (failed && (project != null) && importedProject) {
				try {
					project.delete(false, true, null);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	private void importPluginProjects(final IProgressMonitor monitor) {
		// If the reader yields no document, no plugin project is imported and the SDK import still
		// stands.
		m_projectImports = new XMLFileReader("ProjectImports.xml");
		if ((m_projectImports == null) || m_projectImports.getDocment() == null) {
			return;
		}
		
		NodeList NameNodes = m_projectImports.getDocment().getElementsByTagName("project");
		
		for (int i = 0; i < NameNodes.getLength(); i++) {
			// Each project element's text is a path to a .project file relative to the SDK
			// directory; text a/b/.project with SDK path /sdk gives /sdk/a/b/.project where the
			// separator is /.
			String relativePath = NameNodes.item(i).getTextContent();
			importPluginProject(m_sdkPath + File.separator + relativePath, monitor);
		}
	}
	
	private void importPluginProject(String filePath, IProgressMonitor monitor) {
		try {
			IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(filePath));
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
			// Plugin projects already present are skipped. A CoreException for one entry is only
			// printed, so the loop goes on with the next entry.
			if (project.exists()) return;
			project.create(description, monitor);
			project.open(monitor);
		}
		catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
