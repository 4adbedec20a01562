/*
 * Opens NewSentinelPluginWizard for the selected report plugin and, after the user finishes it,
 * runs that plugin's build file with the wizard's arguments. The flow is save-before-launch, then
 * selection check, then wizard, then build. It uses the shell inherited from BuildAction.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.wizards.NewSentinelPluginWizard;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class EditReportAction extends BuildAction {
	
	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------
	public EditReportAction() {
		super(BuildType.EDIT_REPORT);
	}
	
	public void run(IAction action) {
		// Declining to save dirty editors cancels the action before anything else happens.
		if (!DebugUITools.saveBeforeLaunch()) return;
		if ((m_selection == null)		||
			!(((IStructuredSelection)m_selection).getFirstElement() instanceof SentinelPlugin)) {
			MessageDialog.openError(shell, Messages.Title_EditReport, Messages.Build_InvalidObject);
		}
		else {
			SentinelPlugin sentinelPlugin = (SentinelPlugin)((IStructuredSelection)m_selection).getFirstElement();
			String arguments = "";
			final NewSentinelPluginWizard wizard = new NewSentinelPluginWizard(m_selection);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.setHelpAvailable(false);
			dialog.create();
			wizard.sizeAndCenter(dialog);
			int dialogRc = dialog.open();
			// Any result other than OK, such as Cancel or closing the dialog, returns without
			// running a build.
			if (dialogRc != Dialog.OK) return;
			
			arguments = wizard.getArguments();
			if (!arguments.isEmpty()) {
				runBuild(sentinelPlugin.getBuildFile(), arguments);
			}
		}
	}
}
