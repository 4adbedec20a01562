/*
 * Runs NewSentinelPluginWizard and then the build file build/<buildnew script> inside the SDK
 * project, passing the wizard's arguments. The wizard opens before the selection is checked, so a
 * wrong selection is reported only after the user finishes the wizard. The selected
 * SentinelProject must have one of five plugin types, and the SDK project registered with SDKUtil
 * must contain the build file. Each failed check shows its own error dialog.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.model.PluginType;
import com.raltarex.sentinel.sdk.model.SentinelProject;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;
import com.raltarex.sentinel.sdk.wizards.NewSentinelPluginWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewPluginAction extends BuildAction {
	
	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------
	public NewPluginAction() {
		super(BuildType.NEW_PLUGIN);
	}
	
	public void run(IAction action) {
		String arguments = "";
		final NewSentinelPluginWizard wizard = new NewSentinelPluginWizard(m_selection);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setHelpAvailable(false);
		dialog.create();
		wizard.sizeAndCenter(dialog);
		int dialogRc = dialog.open();
		if (dialogRc != Dialog.OK) return;
		
		// No empty check is made on the wizard's arguments here; whatever string it returns is
		// passed to runBuild.
		arguments = wizard.getArguments();
		
		if ((m_selection == null) || !(((IStructuredSelection)m_selection).getFirstElement() instanceof SentinelProject)) {
			MessageDialog.openError(shell, Messages.Title_NewPlugin, Messages.NewPlugin_InvalidSelectedObject);
			return;
		}
		SentinelProject sentinelProject = (SentinelProject)((IStructuredSelection)m_selection).getFirstElement();
		String filePath = null;
		if (!sentinelProject.getPluginType().equals(PluginType.ACTION) &&
			!sentinelProject.getPluginType().equals(PluginType.COLLECTOR) &&
			!sentinelProject.getPluginType().equals(PluginType.REPORT) &&
			!sentinelProject.getPluginType().equals(PluginType.RDD) &&
			!sentinelProject.getPluginType().equals(PluginType.SOLUTION)) {
			MessageDialog.openError(shell, Messages.Title_NewPlugin, Messages.NewPlugin_InvalidPluginType);
			return;
		}
		// ScriptProperties maps the key buildnew to a script file name; a name N gives /build/N,
		// resolved inside the SDK project.
		filePath = "/build/" + ScriptProperties.getScriptName("buildnew");
		IProject sdkProject = SDKUtil.getSDKProject();
		if (sdkProject != null) {
			// getProject() on an IProject returns that project, so the path is resolved against
			// the SDK project's root.
			IFile buildFile = sdkProject.getProject().getFile(filePath);
			if ((buildFile == null) || !buildFile.exists()) {
				MessageDialog.openError(shell, Messages.Title_NewPlugin, Messages.NewPlugin_NoBuildFile);
			}
			else {
				runBuild(buildFile, arguments);
			}
		}
		else {
			MessageDialog.openError(shell, Messages.Title_NewPlugin, Messages.NewPlugin_MissingSDKProject);
		}
	}
}
