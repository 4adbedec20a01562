/*
 * Runs the Jasper-parameter extraction target of the selected plugin's build file. The first
 * selected element must be a SentinelPlugin, and SDKUtil's common-property check must pass. The
 * target is passed with a fixed response property.
 */
package com.raltarex.sentinel.sdk.actions;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class ExtractJasperParametersAction extends BuildAction {
	
	//-----------------------------------------------------------------------------
	// Data Members
	//-----------------------------------------------------------------------------
	
	private Shell								shell;	
	
	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------
	public ExtractJasperParametersAction() {
		super(BuildType.EXTRACT_JASPER_PARAMETERS);
	}
	
	public void run(IAction action) {
		if ((m_selection == null)		||
			!(((IStructuredSelection)m_selection).getFirstElement() instanceof SentinelPlugin)) {
			MessageDialog.openError(shell, Messages.Title_ExtractJasperParameters, Messages.Build_InvalidObject);
		}
		else {
			// The build runs only when checkCommonProperties returns true; on false nothing more
			// happens here.
			if (SDKUtil.checkCommonProperties(shell, true, false, false)) {
				SentinelPlugin sentinelPlugin = (SentinelPlugin)((IStructuredSelection)m_selection).getFirstElement();
				// The quoted target is followed by -Dresponse=y, so target T yields the argument
				// string "T" -Dresponse=y.
				String argument = String.format("\"%s\" -Dresponse=y", BuildType.EXTRACT_JASPER_PARAMETERS.getTarget());	
				runBuild(sentinelPlugin.getBuildFile(), argument);
			}
		}
	}
}
