/*
 * Runs the plugin's test build: unless the save-before-launch prompt is cancelled, the selected
 * plugin's build file is launched with the resolved TEST target as its only Ant argument, and a
 * selection that is not a plugin produces an error dialog instead.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

public class BuildDevAction extends BuildAction {

	public BuildDevAction() {
		super(BuildType.TEST);
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		if (!DebugUITools.saveBeforeLaunch()) {
			return;
		}

		if ((m_selection != null)
				&& ((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelPlugin) {
			SentinelPlugin sentinelPlugin = (SentinelPlugin) ((IStructuredSelection) m_selection)
					.getFirstElement();
			runBuild(sentinelPlugin.getBuildFile(), BuildType.TEST.getTarget());
		} else {
			MessageDialog.openError(shell, Messages.Title_Build_Plugin,
					Messages.Build_InvalidObject);
		}

	}
}
