/*
 * A single-page wizard that hosts CommonPropertiesPage. Its three flags are passed to the page
 * when addPages runs, and Finish saves the page's values through savePreference.
 */
package com.raltarex.sentinel.sdk.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class CommonPropertiesWizard extends Wizard implements INewWizard{

	/**
	 * Created in addPages, so performFinish relies on addPages having run first, as the wizard
	 * dialog arranges.
	 */
	private CommonPropertiesPage commonPropertiesPage;
	private boolean showAuthor;
	private boolean showIReport;
	private boolean showOpenOffice;

	public CommonPropertiesWizard() {
		super();
		setNeedsProgressMonitor(true);
		this.showAuthor = true;
		this.showIReport = true;
		this.showOpenOffice = true;
	}

	public CommonPropertiesWizard(boolean author, boolean iReport,
			boolean openOffice) {
		super();
		setNeedsProgressMonitor(true);

		this.showAuthor = author;
		this.showIReport = iReport;
		this.showOpenOffice = openOffice;
	}

	@Override
	public void addPages() {
		commonPropertiesPage = new CommonPropertiesPage(this.showAuthor,
				this.showIReport, this.showOpenOffice);

		addPage(commonPropertiesPage);
	}

	@Override
	public boolean performFinish() {
		commonPropertiesPage.savePreference();
		// Always reports success, so the dialog closes after saving whatever the page holds.
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

}
