/*
 * Converts a solution pack by gathering the full Ant argument string from a wizard and running the
 * selected plugin's build file with it. No save-before-launch prompt runs first.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.wizards.ConvertSolutionPackWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class ConvertSolutionPackPluginAction extends BuildAction {

	public ConvertSolutionPackPluginAction() {
		super(BuildType.CONVERT_SOLUTION_PACK);
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		String arguments = "";//$NON-NLS-1$

		// Invoke the wizard.
		ConvertSolutionPackWizard wizard = new ConvertSolutionPackWizard();
		// The wizard opens before the selection is checked, so an invalid selection is reported
		// only after the user completes it.
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setHelpAvailable(false);
		dialog.create();
		// Sizing comes after create(), once the dialog's shell exists, and before open() shows it.
		wizard.sizeAndCenter(dialog);
		int dialogRc = dialog.open();
		// Any result other than OK is treated as a cancel.
		if (dialogRc != Window.OK) {
			// Cancelled.
			return;
		}

		// Updated command line arguments with the ones entered in the wizard.
		arguments = wizard.getArguments();

		if ((m_selection != null)
				&& ((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelPlugin) {

			SentinelPlugin sentinelPlugin = (SentinelPlugin) ((IStructuredSelection) m_selection)
					.getFirstElement();

			// The arguments come only from the wizard, while runBuild checks the resolved
			// CONVERT_SOLUTION_PACK target, which need not appear in them.
			runBuild(sentinelPlugin.getBuildFile(), arguments);
		} else {
			MessageDialog.openError(shell, Messages.Title_ConvertSolutionPack,
					Messages.Build_InvalidObject);
		}
	}
}
