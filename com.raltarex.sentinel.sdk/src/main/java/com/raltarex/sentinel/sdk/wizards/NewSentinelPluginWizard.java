/*
 * Picks and hosts the wizard pages for creating a plugin, creating or editing a connection, or
 * submitting for certification, based on constructor arguments and the first selected element.
 * addPages chooses the first page; when an existing report, solution or collector plugin is
 * edited, it also adds a second connection page. performFinish lets the first page validate, then
 * stores the build arguments and any connection, which callers read back through getArguments and
 * getConnectionPageInfo. Next leads to the connection page only when the edit page's connection
 * name equals CONNECTION_NEW, and canFinish follows the same rule. sizeAndCenter sizes the dialog
 * from the pages' preferred size and centers it.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.model.Connection;
import com.raltarex.sentinel.sdk.model.PluginType;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.model.SentinelProject;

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

public class NewSentinelPluginWizard extends Wizard implements INewWizard {
	private WizardPage m_page1;
	private WizardPage m_page2;
	private String arguments;
	private Connection connection;
	private ISelection m_selection;
	private PluginType plugType;
	private boolean isEdit;
	private String connectionToEdit;
	/**
	 * Last page handed to getNextPage; it stays null until then, and canFinish switches behaviour
	 * on that.
	 */
	private IWizardPage m_currentPage;
	private boolean m_submitForCert;

	/**
	 * Connection name that means a new connection is wanted; it is always compared ignoring case.
	 */
	private static String CONNECTION_NEW = Messages.Common_Create_Connection;

	public NewSentinelPluginWizard() {
		super();
		setNeedsProgressMonitor(true);
		m_selection = null;
		m_submitForCert = false;
		isEdit = false;
	}

	/**
	 * With a null selection, addPages opens the connection page in edit mode when edit is true.
	 */
	public NewSentinelPluginWizard(boolean edit, String connection) {
		super();
		setNeedsProgressMonitor(true);
		m_selection = null;
		m_submitForCert = false;
		isEdit = edit;
		connectionToEdit = connection;
	}

	public NewSentinelPluginWizard(ISelection selection) {
		super();
		setNeedsProgressMonitor(true);
		this.m_selection = selection;
		this.m_submitForCert = false;
	}

	public NewSentinelPluginWizard(ISelection selection, boolean submitForCert) {
		super();
		setNeedsProgressMonitor(true);
		this.m_selection = selection;
		this.m_submitForCert = submitForCert;
	}

	/**
	 * Certification takes priority over everything else; a null selection means a connection page
	 * with plugType REPORT. Otherwise the selection is cast to IStructuredSelection. A project
	 * adds one page for its plugin type. A report, solution or collector plugin adds the edit page
	 * followed by the connection page. Any other element adds no page.
	 */
	@Override
	public void addPages() {

		if (m_submitForCert) {
			m_page1 = new SubmitForCertificationPage();
			addPage(m_page1);
		} else if (m_selection == null) {
			plugType = PluginType.REPORT;
			if (isEdit) {
				m_page1 = new CreateLuceneConnectionPage(true, connectionToEdit);
			} else {
				m_page1 = new CreateLuceneConnectionPage();
			}
			addPage(m_page1);
		} else if (((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelProject) {
			SentinelProject sentinelObject = (SentinelProject) ((IStructuredSelection) m_selection).getFirstElement();
			plugType = sentinelObject.getPluginType();
			if (plugType == PluginType.ACTION) {
				m_page1 = new NewSentinelActionPluginPage();
				addPage(m_page1);
			} else if (plugType == PluginType.COLLECTOR) {
				m_page1 = new NewSentinelCollectorPluginPage();
				addPage(m_page1);
			} else if (plugType == PluginType.REPORT) {
				m_page1 = new NewSentinelReportPluginPage();
				addPage(m_page1);
			} else if (plugType == PluginType.RDD) {
				m_page1 = new NewSentinelRDDPluginPage();
				addPage(m_page1);
			} else if (plugType == PluginType.SOLUTION) {
				m_page1 = new NewSentinelSolutionPluginPage();
				addPage(m_page1);
			}
		} else if (((IStructuredSelection) m_selection).getFirstElement() instanceof SentinelPlugin) {
			SentinelPlugin sentinelPlugin = (SentinelPlugin) ((IStructuredSelection) m_selection).getFirstElement();
			plugType = sentinelPlugin.getPluginType();
			if (sentinelPlugin.getPluginType().equals(PluginType.REPORT)
					|| sentinelPlugin.getPluginType().equals(PluginType.SOLUTION)
					|| sentinelPlugin.getPluginType().equals(PluginType.COLLECTOR)) {
				m_page1 = new EditReportPluginPage();
				((EditReportPluginPage) m_page1).setPluginType(plugType);
				addPage(m_page1);
				m_page2 = new CreateLuceneConnectionPage();
				((CreateLuceneConnectionPage) m_page2).setPluginType(plugType);
				addPage(m_page2);
			}
		}

	}

	/**
	 * Returns false, keeping the wizard open, when the first page rejects the finish. By default
	 * the arguments come from the first page. If the edit page asked for a new connection, the
	 * connection page's arguments and connection info replace them.
	 */
	@Override
	public boolean performFinish() {
		ISentinelSDKPage page1 = (ISentinelSDKPage) m_page1;
		if (!page1.onPerformFinish()) {
			return false;
		}

		arguments = page1.getArguments();
		if (plugType == PluginType.REPORT || plugType == PluginType.SOLUTION || plugType == PluginType.COLLECTOR) {
			if (m_page1 instanceof EditReportPluginPage) {
				EditReportPluginPage editReportPage = ((EditReportPluginPage) m_page1);
				editReportPage.savePreference();
				if (editReportPage.getConnectionName().equalsIgnoreCase(CONNECTION_NEW) && m_page2 != null) {
					CreateLuceneConnectionPage connectionPage = (CreateLuceneConnectionPage) m_page2;
					arguments = connectionPage.getArguments();
					connection = connectionPage.getConnectionInfo();
				}
			} else if (m_page1 instanceof CreateLuceneConnectionPage) {
				CreateLuceneConnectionPage connectionPage = (CreateLuceneConnectionPage) m_page1;
				connection = connectionPage.getConnectionInfo();
			}
		}
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public String getArguments() {
		return arguments;
	}

	public Connection getConnectionPageInfo() {
		return connection;
	}

	/**
	 * Only the edit page with CONNECTION_NEW chosen has a next page, m_page2; every other page
	 * returns null, so Next is never offered.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage currentPage) {
		m_currentPage = currentPage;
		if (currentPage instanceof EditReportPluginPage) {
			if (((EditReportPluginPage) currentPage).getConnectionName().equalsIgnoreCase(CONNECTION_NEW)) {
				return m_page2;
			}
		}
		return null;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage currentPage) {
		// Only the connection page can go back, and it always returns to m_page1.
		if (currentPage instanceof CreateLuceneConnectionPage) {
			return m_page1;
		}
		return null;
	}

	/**
	 * Once a page has been shown, an edit page asking for a new connection cannot finish, and
	 * otherwise the result is that page's completion. Before that, every page is walked in order,
	 * and an incomplete page returns false. An edit page using an existing connection ends the
	 * walk, so a later connection page is not required. For example, a complete edit page with an
	 * existing connection and an incomplete connection page gives true.
	 */
	@Override
	public boolean canFinish() {
		if (m_currentPage != null) {
			if (m_currentPage instanceof EditReportPluginPage) {
				if (((EditReportPluginPage) m_currentPage).getConnectionName().equalsIgnoreCase(CONNECTION_NEW)) {
					return false;
				}
			}
			if (m_currentPage instanceof CreateLuceneConnectionPage) {
				if (!m_currentPage.isPageComplete()) {
					return false;
				}
			}
			return m_currentPage.isPageComplete();
		} else {
			for (IWizardPage page : getPages()) {
				if (!page.isPageComplete()) {
					return false;
				}
				if (page instanceof EditReportPluginPage) {
					EditReportPluginPage currentPage = (EditReportPluginPage) page;
					if (!currentPage.getConnectionName().equalsIgnoreCase(CONNECTION_NEW)) {
						return page.isPageComplete();
					}
				}
			}
		}
		return true;
	}

	/**
	 * When the edit page is paired with a connection page, the connection page's size is used;
	 * with no first page it returns null.
	 */
	public Point getPreferredSize() {
		ISentinelSDKPage page1 = (ISentinelSDKPage) m_page1;
		if (page1 != null) {
			if (page1 instanceof EditReportPluginPage && m_page2 != null) {
				return ((ISentinelSDKPage) m_page2).getPreferredSize();
			} else {
				return page1.getPreferredSize();
			}
		}
		return null;
	}

	/**
	 * Does nothing without a shell or a preferred size. It centers on the primary monitor: on a
	 * 1920-pixel-wide monitor at x 0, an 860-pixel shell gets x = (1920 - 860) / 2 = 530.
	 */
	public void sizeAndCenter(WizardDialog dialog) {
		Point size = getPreferredSize();
		if (dialog.getShell() == null || size == null) {
			return;
		}
		dialog.getShell().setSize(getPreferredSize());
		dialog.getShell().setMinimumSize(700, 450);
		Monitor primary = (dialog.getShell().getDisplay()).getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = dialog.getShell().getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		dialog.getShell().setLocation(x, y);
	}
}
