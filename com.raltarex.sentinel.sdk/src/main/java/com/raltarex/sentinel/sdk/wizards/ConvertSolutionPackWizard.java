/*
 * Wraps a single ConvertSolutionPackPage in a wizard and, on Finish, stores the page's argument
 * line for the caller to read through getArguments. Back and Next are disabled by returning null
 * for both neighbours. sizeAndCenter sizes the dialog shell from the page's preferred size and
 * centres it on the primary monitor.
 */
package com.raltarex.sentinel.sdk.wizards;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ConvertSolutionPackWizard extends Wizard implements INewWizard {
	private WizardPage m_page1;
	private String arguments;

	public ConvertSolutionPackWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	/**
	 * Each constructor ignores its parameters and differs only in signature.
	 */
	public ConvertSolutionPackWizard(boolean edit, String connection) {
		super();
		setNeedsProgressMonitor(true);
	}

	public ConvertSolutionPackWizard(ISelection selection) {
		super();
		setNeedsProgressMonitor(true);
	}

	public ConvertSolutionPackWizard(ISelection selection, boolean submitForCert) {
		super();
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		this.m_page1 = new ConvertSolutionPackPage();

		addPage(this.m_page1);
	}

	@Override
	public boolean performFinish() {

		// The page is cast to ISentinelSDKPage, so m_page1 must hold a page that implements that
		// interface.
		ISentinelSDKPage page1 = (ISentinelSDKPage) this.m_page1;
		if (page1.onPerformFinish() == false) {
			return false;
		}

		// arguments stays null until a Finish succeeds, so callers should read getArguments only
		// after the dialog ends with Finish.
		arguments = page1.getArguments();
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public String getArguments() {
		return this.arguments;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage currentPage) {
		return null;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage currentPage) {
		return null;
	}

	@Override
	public boolean canFinish() {
		// Finish is enabled only while the page is complete, that is, has a version.
		return super.canFinish();
	}

	/**
	 * Returns null when called before addPages has created the page.
	 */
	public Point getPreferredSize() {
		ISentinelSDKPage page1 = (ISentinelSDKPage) this.m_page1;
		if (page1 != null) {
			return page1.getPreferredSize();
		}
		return null;
	}

	public void sizeAndCenter(WizardDialog dialog) {

		Point size = getPreferredSize();

		// Returns without any change when the dialog has no shell yet or the page is missing.
		if ((dialog.getShell() == null) || (size == null)) {
			return;
		}

		dialog.getShell().setSize(getPreferredSize());
		// The bounds are read after the minimum size is applied, so centring uses the shell's
		// final size.
		dialog.getShell().setMinimumSize(700, 450);
		Monitor primary = dialog.getShell().getDisplay().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = dialog.getShell().getBounds();

		// For example, a monitor at x 0 with width 1920 and a shell width of 800 gives x = 0 +
		// (1920 - 800) / 2 = 560. A height of 1080 and a shell height of 600 give y = 240.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		dialog.getShell().setLocation(x, y);
	}

}
