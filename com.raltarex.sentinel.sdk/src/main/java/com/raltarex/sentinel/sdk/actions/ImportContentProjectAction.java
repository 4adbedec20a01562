/*
 * Asks for a directory, loads the .project description found there and creates and opens it as a
 * workspace project. The project is kept only if it carries one of five Sentinel content natures.
 * A project of the same name already in the workspace only gets a warning. A failed load or
 * create, or a project with none of the natures, shows an error, and the finally block then
 * deletes a project this run created.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;

public class ImportContentProjectAction extends Action {
	
	//-----------------------------------------------------------------------------
	// Data Members
	//-----------------------------------------------------------------------------
	private TreeViewer				m_viewer;
	/**
	 * Holds the directory chosen in the last run; it is null after a cancelled dialog.
	 */
	private String					m_projectPath;
	
	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------
	public ImportContentProjectAction (TreeViewer viewer) {
		m_viewer = viewer;
		setText(Messages.ImportProject_ClickToImportContent);
	}
	
	@Override
	public void run() {
		boolean importedProject = false;
		boolean failed = false;
		IProject project = null;
		DirectoryDialog dialog = new DirectoryDialog(m_viewer.getControl().getShell(), SWT.SAVE);
		dialog.setText(Messages.ImportProject_BrowseForContentProject);
		dialog.setMessage(Messages.ImportProject_SelectContentProjectDirectory);
		m_projectPath = dialog.open();
		if (m_projectPath == null) return;
		try {
			// The chosen directory must hold a .project file; choosing /work/pack loads
			// /work/pack/.project, and a missing or unreadable file throws CoreException into the
			// error branch.
			IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(m_projectPath + "/.project"));
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
			if (project.exists()) {
				MessageDialog.openWarning(m_viewer.getControl().getShell(), Messages.SentinelProject, Messages.ImportProject_ProjectAlreadyExists);
				// Clearing project, with failed still false, keeps the finally block away from the
				// project that was already in the workspace.
				project = null;
				return;
			}
			project.create(description, null);
			// Set once create succeeds, so cleanup also removes a project that then fails to open,
			// but never one this run did not add.
			importedProject = true;
			project.open(null);
			// The first matching nature ends the run with the new project kept; the checks go
			// collector, action, report, solution, then RDD.
			IProjectNature collectorNature = project.getNature("com.raltarex.sentinel.sdk.SentinelCollectorProjectNature");
			if (collectorNature != null) return;
			IProjectNature actionNature = project.getNature("com.raltarex.sentinel.sdk.SentinelActionProjectNature");
			if (actionNature != null) return;
			IProjectNature reportNature = project.getNature("com.raltarex.sentinel.sdk.SentinelReportProjectNature");
			if (reportNature != null) return;
			IProjectNature solutionNature = project.getNature("com.raltarex.sentinel.sdk.SentinelSolutionProjectNature");
			if (solutionNature!= null) return;			
			IProjectNature rddNature = project.getNature("com.raltarex.sentinel.sdk.SentinelRDDProjectNature");
			if (rddNature != null) return;			
			MessageDialog.openError(m_viewer.getControl().getShell(), Messages.SentinelProject, Messages.ImportProject_NotContentProject);
			failed = true;
		}
		catch (CoreException e) {
			MessageDialog.openError(m_viewer.getControl().getShell(), Messages.SentinelProject, Messages.ImportProject_NotContentProject);
			failed = true;
		}
		finally {
			if (failed && (project != null) && importedProject) {
				try {
					// delete(false, true, null) removes the workspace entry but leaves the
					// directory's files on disk.
					project.delete(false, true, null);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
