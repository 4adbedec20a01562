/*
 * Handles the submit-for-certification build. A first selected element that is a SentinelPlugin
 * opens a wizard for build arguments; any other selection shows an error. Only when the wizard
 * finishes with OK are its arguments and the plugin's build file passed to the inherited runBuild.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.wizards.NewSentinelPluginWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class SubmitForCertificationAction extends BuildAction {

    public SubmitForCertificationAction() {
        super( BuildType.SUBMIT_FOR_CERT );
    }

    @Override
    public void run( IAction action ) {
        // The null test must come first, since the cast would fail on a missing selection; an
        // empty selection also fails the instanceof test because its first element is null.
        if ((m_selection == null) || !(((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelPlugin)) {
            MessageDialog.openError( shell, Messages.Title_SubmitForCertification, Messages.Build_InvalidObject );
        } else {
            SentinelPlugin sentinelPlugin = (SentinelPlugin) ((IStructuredSelection) m_selection).getFirstElement();
            String arguments = ""; //$NON-NLS-1$

            // display a dialog with arguments
            NewSentinelPluginWizard wizard = new NewSentinelPluginWizard(m_selection, true);

            WizardDialog dialog = new WizardDialog( shell, wizard );
            dialog.setHelpAvailable( false );
            dialog.create();
            wizard.sizeAndCenter( dialog );
            int dialogRc = dialog.open();

            // Cancelling or closing the wizard returns a non-OK code, so no build runs.
            if (dialogRc != Window.OK) {
                return;
            }
            arguments = wizard.getArguments();
            // send to runBuild to get properties and launch process
            runBuild( sentinelPlugin.getBuildFile(), arguments );

        }
    }
}
