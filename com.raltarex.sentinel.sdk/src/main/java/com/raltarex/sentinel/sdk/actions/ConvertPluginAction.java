/*
 * Converts the selected plugin by running its build file with the resolved CONVERT_2011 target as
 * the only Ant argument, after the usual save-before-launch prompt; a selection that is not a
 * plugin produces an error dialog instead.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ConvertPluginAction extends BuildAction {

	public ConvertPluginAction() {
		super(BuildType.CONVERT_2011);
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		// Returns without building when the user cancels the save prompt.
		if (!DebugUITools.saveBeforeLaunch()) {
			return;
		}

		if ((m_selection != null)
				&& ((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelPlugin) {

			SentinelPlugin sentinelPlugin = (SentinelPlugin) ((IStructuredSelection) m_selection)
					.getFirstElement();

			runBuild(sentinelPlugin.getBuildFile(),
					BuildType.CONVERT_2011.getTarget());
		} else {
			// The shell here is the one setActivePart set.
			MessageDialog.openError(shell, Messages.Title_Convert2011,
					Messages.Build_InvalidObject);
		}
	}
}
