/*
 * Creates a connection for the selected plugin by collecting Ant arguments through a wizard and
 * running the plugin's build file with them. A second run overload skips the selection and the
 * wizard so other code can start the same build directly. BuildAction suppresses its dialogs and
 * project refresh for this class, so results reach callers only through the completion listener.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.wizards.NewSentinelPluginWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class CreateLuceneConnectionAction extends BuildAction {

	public CreateLuceneConnectionAction() {
		super(BuildType.CREATE_CONNECTION);
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		if ((m_selection != null)
				&& ((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelPlugin) {

			SentinelPlugin sentinelPlugin = (SentinelPlugin) ((IStructuredSelection) m_selection)
					.getFirstElement();
			String arguments = "";//$NON-NLS-1$

			// Invoke the wizard.
			NewSentinelPluginWizard wizard = new NewSentinelPluginWizard(
					m_selection);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.setHelpAvailable(false);
			dialog.create();
			wizard.sizeAndCenter(dialog);
			int dialogRc = dialog.open();
			// Closing or cancelling the wizard returns with no build and no completion callback.
			if (dialogRc != Window.OK) {
				// Cancelled.
				return;
			}

			// Updated command line arguments with the ones entered in the wizard.
			arguments = wizard.getArguments();

			runBuild(sentinelPlugin.getBuildFile(), arguments);

		} else {
			MessageDialog.openError(shell,
					Messages.CreateLuceneConnection_Title,
					Messages.Build_InvalidObject);
		}

	}

	/**
	 * The caller supplies the build file and the full argument string; the target check in
	 * runBuild still applies.
	 */
	public void run(IFile buildFile, String arguments) {
		runBuild(buildFile, arguments);
	};
}
