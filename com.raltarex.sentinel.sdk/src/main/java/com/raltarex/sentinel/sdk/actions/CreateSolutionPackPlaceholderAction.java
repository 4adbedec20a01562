/*
 * Runs the solution pack placeholder build on the selected plugin's build file, passing the
 * resolved SOLUTION_PACK_PLACEHOLDER target as the whole Ant argument string.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class CreateSolutionPackPlaceholderAction extends BuildAction {

	private Shell shell;

	public CreateSolutionPackPlaceholderAction() {
		super(BuildType.SOLUTION_PACK_PLACEHOLDER);
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		if ((m_selection != null)
				&& ((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelPlugin) {

			SentinelPlugin sentinelPlugin = (SentinelPlugin) ((IStructuredSelection) m_selection)
					.getFirstElement();

			// Unlike the build and convert actions, no save-before-launch prompt runs here first.
			runBuild(sentinelPlugin.getBuildFile(),
					BuildType.SOLUTION_PACK_PLACEHOLDER.getTarget());
		} else {
			MessageDialog.openError(shell,
					Messages.Title_SolutionPackPlaceholder,
					Messages.Build_InvalidObject);
		}
	}
}
