/*
 * Runs the release build for the selected plugin after asking whether its version should be
 * updated. The Yes or No answer becomes a y or n Ant property, whose name comes from the build
 * script properties, placed after the quoted release target.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;

import java.util.Map;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;

public class BuildReleaseAction extends BuildAction {

	public BuildReleaseAction() {
		super(BuildType.RELEASE);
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
			SentinelPlugin plugin = (SentinelPlugin) ((IStructuredSelection) m_selection)
					.getFirstElement();

			String msg = NLS.bind(Messages.BuildRelease_UpdateVersion,
					plugin.getBuildNumber(), plugin.getVersionString());
			String[] labels = new String[] { Messages.Yes, Messages.No,
					Messages.Cancel };
			MessageDialog dialog = new MessageDialog(shell,
					Messages.Title_Build_Plugin, null, msg,
					MessageDialog.QUESTION_WITH_CANCEL, labels, 0);
			int result = dialog.open();

			// open() returns -1 when the dialog is closed without pressing a button and 2 for
			// Cancel; both abort without building.
			if (result == -1 || result == 2) {
				return;
			}

			Map<String, String> Parameters = ScriptProperties.getParameters("build", "buildRelease");//$NON-NLS-1$ //$NON-NLS-2$
			String response = "n"; //$NON-NLS-1$
			if (result == 0) {
				response = "y"; //$NON-NLS-1$
			}

			// With release target T, property name P and Yes chosen, this yields "T" -DP="y".
			String arguments = String.format("\"" + BuildType.RELEASE.getTarget() + "\" -D" + Parameters.get("updateVersion") + "=\"%s\"", 
					response); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			SentinelPlugin sentinelPlugin = (SentinelPlugin) ((IStructuredSelection) m_selection)
					.getFirstElement();
			runBuild(sentinelPlugin.getBuildFile(), arguments);
		} else {
			MessageDialog.openError(shell, Messages.Title_Build_Plugin,
					Messages.Build_InvalidObject);
		}

	}
}
