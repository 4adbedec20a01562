/*
 * Runs the solution-pack stub target of the selected plugin's build file. It first checks that the
 * first selected element is a SentinelPlugin, then that SDKUtil's common-property check passes.
 * The selection is the m_selection kept by BuildAction, and runBuild starts the actual build.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class CreateSolutionPackStubAction extends BuildAction {
	
	//-----------------------------------------------------------------------------
	// Data Members
	//-----------------------------------------------------------------------------
	
	private Shell								shell;	
	
	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------
	public CreateSolutionPackStubAction() {
		super(BuildType.CREATE_SOLUTION_PACK_STUB);
	}
	
	public void run(IAction action) {
		// A null selection and a first element of any other type both end here, with an error
		// dialog and no build.
		if ((m_selection == null)		||
			!(((IStructuredSelection)m_selection).getFirstElement() instanceof SentinelPlugin)) {
			MessageDialog.openError(shell, Messages.Title_CreateSolutionPackStub, Messages.Build_InvalidObject);
		}
		else {
			if (SDKUtil.checkCommonProperties(shell, true, false, false)) {
				SentinelPlugin sentinelPlugin = (SentinelPlugin)((IStructuredSelection)m_selection).getFirstElement();
				// The target name is wrapped in double quotes so it reaches the build as one
				// quoted token; a target named T becomes "T".
				String argument = String.format("\"%s\"", BuildType.CREATE_SOLUTION_PACK_STUB.getTarget());	
				runBuild(sentinelPlugin.getBuildFile(), argument);
			}
		}
	}
}
