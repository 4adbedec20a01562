/*
 * Builds one wizard page that asks for up to three settings: a plugin author name, an iReport home
 * directory and an openOffice home directory. Each section is considered only when its show flag
 * is set, and it is actually shown only when its properties file under the user's home lacks the
 * value. Typing or browsing in any field reruns dialogChanged, which checks the shown fields in
 * order and sets the page's error message and completeness. The owning wizard calls savePreference
 * at finish, which writes each non-empty value to both the plugin preference store and its
 * properties file.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;

import java.io.File;
import java.util.Properties;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CommonPropertiesPage extends WizardPage {
	/**
	 * The three flags must be set before createControl runs, through a constructor or the setters,
	 * because they decide which sections are built. dialogChanged and savePreference read them
	 * again later.
	 */
	private boolean showAuthor;
	private boolean showIReport;
	private boolean showOpenOffice;
	// File
	private static String PLUGINSDK_DIR = ".raltarex/pluginsdk";
	private static String IREPORT_FILE = "iReport.properties";
	private static String OPEN_OFFICE_FILE = "oo.properties";
	private static String DEV_FILE = "dev.properties";
	// author name
	private Text authorName;
	/**
	 * devPropFileName and authorProperties are set only when showAuthor was true during
	 * createControl. authorName also stays null when the file already held an author, so every
	 * later use of the widget checks for null first.
	 */
	private String devPropFileName;
	private Properties authorProperties;
	// iReport path
	private Text iReportPath;
	private String iReportPropFileName;
	private Properties iReportProperties;
	private Button iReportBtn;
	// openOffice path
	private Text openOfficePath;
	private String openOfficePropFileName;
	private Properties openOfficeProperties;
	private Button openOfficeBtn;

	public CommonPropertiesPage() {
		super(Messages.CommonPropertiesPage_PageName);
		
		this.setTitle(Messages.CommonPropertiesPage_Title);
		this.setDescription(Messages.CommonPropertiesPage_Description);

		this.showAuthor = true;
		this.showIReport = true;
		this.showOpenOffice = true;
	}

	public CommonPropertiesPage(boolean author, boolean iReport,
			boolean openOffice) {
		super(Messages.CommonPropertiesPage_PageName);
		this.setTitle(Messages.CommonPropertiesPage_Title);
		this.setDescription(Messages.CommonPropertiesPage_Description);

		this.showAuthor = author;
		this.showIReport = iReport;
		this.showOpenOffice = openOffice;
	}

	/**
	 * Calling any of these setters after createControl changes what dialogChanged and
	 * savePreference consider, but it does not add or remove widgets.
	 */
	public void setShowAuthor(boolean show) {
		this.showAuthor = show;
	}

	public void setShowIReport(boolean show) {
		this.showIReport = show;
	}

	public void setShowOpenOffice(boolean show) {
		this.showOpenOffice = show;
	}

	@Override
	public void createControl(Composite parent) {
		// A one-column grid, so each label sits on its own row above its field or field-and-button
		// row.
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayout(layout);
		layout.numColumns = 1;
		layout.verticalSpacing = 9;

		if (this.showAuthor) {
			// Builds <user home>/.raltarex/pluginsdk/dev.properties using the platform separator.
			devPropFileName = String.format("%s%s%s%s%s",
					System.getProperty(SDKConstants.USER_HOME),
					File.separator, PLUGINSDK_DIR,
					File.separator, DEV_FILE);
			// An author already stored in dev.properties means the section is left out, so the
			// user is not asked again.
			authorProperties = SDKUtil.loadProperties(devPropFileName);
			String author = authorProperties.getProperty(
					SDKConstants.PREF_PLUGIN_AUTHOR, "");
			// Avoid multiple input
			if (author.isEmpty()) {
				Label label = new Label(container, SWT.NULL);
				label.setText(Messages.Preference_Author);

				authorName = new Text(container, SWT.BORDER | SWT.SINGLE);
				GridData grid = new GridData(GridData.FILL_HORIZONTAL);
				authorName.setLayoutData(grid);

				authorName.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						dialogChanged();
					}
				});

				// Prefills the field from the preference store. If the store holds nothing here,
				// the field stays empty and dialogChanged reports the author error.
				authorName.setText(Activator.getDefault().getPreferenceStore()
						.getString(SDKConstants.PREF_PLUGIN_AUTHOR));
			}
		}

		if (this.showIReport) {
			// With a home of /home/user on Linux, this gives
			// /home/user/.raltarex/pluginsdk/iReport.properties.
			iReportPropFileName = String.format("%s%s%s%s%s",
					System.getProperty(SDKConstants.USER_HOME),
					File.separator, PLUGINSDK_DIR,
					File.separator, IREPORT_FILE);
			iReportProperties = SDKUtil.loadProperties(iReportPropFileName);
			String iReportPathName = iReportProperties.getProperty(
					SDKConstants.PREF_IREPORT_PATH, "");
			// Avoid multiple input for iReport path
			if (iReportPathName.isEmpty()) {
				Label label = new Label(container, SWT.NULL);
				label.setText(Messages.Preference_IReportHomeDir);

				// A FormLayout row that places the path field and its Browse button side by side
				// inside one grid cell.
				Composite reportContainer = new Composite(container, SWT.NONE);
				reportContainer.setLayoutData(gd);
				reportContainer.setLayout(new FormLayout());
				FormData data = new FormData();
				data.top = new FormAttachment(0, 0);
				data.left = new FormAttachment(0, 0);
				// The field's right edge is pinned at 84% of the row width, which leaves the rest
				// of the row for the button.
				data.right = new FormAttachment(84, 0);

				iReportPath = new Text(reportContainer, SWT.BORDER | SWT.SINGLE);
				iReportPath.setLayoutData(data);

				iReportPath.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						dialogChanged();
					}

				});

				iReportBtn = new Button(reportContainer, SWT.PUSH);
				iReportBtn.setText(Messages.Browse);
				iReportBtn.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// A null result means the dialog was cancelled. Null and empty results
						// leave the field unchanged.
						String dir = browseForDirectory(Messages.Preference_IReportHomeDirExample);
						if (dir != null && dir.length() > 0) {
							iReportPath.setText(dir);
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent event) {
					}
				});
				// The button is attached 5 pixels to the right of the text field and given a fixed
				// height of 20.
				data = new FormData();
				data.left = new FormAttachment(iReportPath, 5);
				data.height = 20;
				iReportBtn.setLayoutData(data);

				iReportPath.setText(Activator.getDefault().getPreferenceStore()
						.getString(SDKConstants.PREF_IREPORT_PATH));
			}
		}

		if (this.showOpenOffice) {
			openOfficePropFileName = String.format("%s%s%s%s%s",
					System.getProperty(SDKConstants.USER_HOME),
					File.separator, PLUGINSDK_DIR,
					File.separator, OPEN_OFFICE_FILE);
			openOfficeProperties = SDKUtil.loadProperties(openOfficePropFileName);
			String openOfficePathName = openOfficeProperties.getProperty(
					SDKConstants.PREF_OPENOFFICE_PATH, "");
			// Avoid multiple input for openOffice path
			if (openOfficePathName.isEmpty()) {	
				Label label = new Label(container, SWT.NULL);
				label.setText(Messages.Preference_OpenOfficeHomeDir);

				Composite openOfficeContainer = new Composite(container, SWT.NONE);
				openOfficeContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				openOfficeContainer.setLayout(new FormLayout());
				FormData data = new FormData();
				data.top = new FormAttachment(0, 0);
				data.left = new FormAttachment(0, 0);
				data.right = new FormAttachment(84, 0);

				openOfficePath = new Text(openOfficeContainer, SWT.BORDER | SWT.SINGLE);
				openOfficePath.setLayoutData(data);

				openOfficePath.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						dialogChanged();
					}

				});

				openOfficeBtn = new Button(openOfficeContainer, SWT.PUSH);
				openOfficeBtn.setText(Messages.Browse);
				openOfficeBtn.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						String dir = browseForDirectory(Messages.Preference_OpenOfficeHomeDirExample);
						if (dir != null && dir.length() > 0) {
							openOfficePath.setText(dir);
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent event) {
					}
				});
				data = new FormData();
				data.left = new FormAttachment(openOfficePath, 5);
				data.height = 20;
				openOfficeBtn.setLayoutData(data);

				openOfficePath.setText(Activator.getDefault()
						.getPreferenceStore()
						.getString(SDKConstants.PREF_OPENOFFICE_PATH));
			}
		}

		initialize();

		// Runs validation once even when no field was created, so the page's completeness always
		// reflects the current state. With every section hidden or already stored, the page
		// becomes complete.
		dialogChanged();
		setControl(container);
	}

	private void initialize() {
	}

	/**
	 * Opens a native directory chooser on the page's shell and returns the chosen path, or null if
	 * the user cancels.
	 */
	private String browseForDirectory(String msg) {
		DirectoryDialog choosePath = new DirectoryDialog(this.getShell());
		choosePath.setMessage(msg);
		return choosePath.open();
	}

	/**
	 *
	 * Ensures that the shown fields are set and valid. If they are, the page
	 * is complete
	 */
	private void dialogChanged() {
		// Checks stop at the first failure, so only one error shows at a time: first author, then
		// iReport, then openOffice. A null widget means that section was not shown and is treated
		// as satisfied.
		if (this.showAuthor) {
			if (authorName != null && authorName.getText().length() == 0) {
				updateStatus(Messages.Preference_AuthorExample);
				return;
			}
		}

		if (this.showIReport) {
			if (iReportPath != null && iReportPath.getText().length() == 0) {
				if (SDKUtil.isWindows()) {
					updateStatus(Messages.Preference_InvalidIReportPathWindows);
				} else {
					updateStatus(Messages.Preference_InvalidIReportPathLinux);
				}
				return;
			}

			// Runs only when the text is non-empty. checkIReportDirectory sets its own error
			// message before returning false.
			if (iReportPath != null && !checkIReportDirectory()) {
				return;
			}
		}

		if (this.showOpenOffice) {
			if (openOfficePath != null && openOfficePath.getText().length() == 0) {
				updateStatus(Messages.Preference_InvalidOpenOfficePath);
				return;
			}

			// A value of only spaces passes the empty check above, but it fails here because this
			// check trims the text first.
			if (openOfficePath != null && !checkOpenOfficeDirectory()) {
				return;
			}
		}

		updateStatus(null);
	}

	/**
	 * A null message clears the error and marks the page complete. Any other message blocks Next
	 * and Finish.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/*
	 * Verifies that the iReport launcher exists on Windows and Linux; the
	 * check is skipped on other systems
	 */
	private boolean checkIReportDirectory() {
		// On Windows the check accepts iReport.bat or bin\ireport.exe under the entered directory,
		// and on Linux it accepts iReport.sh or bin/ireport. For example, /opt/ir on Linux passes
		// if /opt/ir/iReport.sh or /opt/ir/bin/ireport exists.
		File file = null;
		String validateText;
		boolean skipCheck = false;

		validateText = iReportPath.getText().trim();
		if (validateText != null && validateText.length() > 0) {
			if (SDKUtil.isWindows()) {
				file = new File(validateText + File.separator + "iReport.bat");
				if (!file.exists()) {
					file = new File(validateText + File.separator + "bin"
							+ File.separator + "ireport.exe");
				}
			} else if (SDKUtil.isLinux()) {
				file = new File(validateText + File.separator + "iReport.sh");
				if (!file.exists()) {
					file = new File(validateText + File.separator + "bin"
							+ File.separator + "ireport");
				}
			} else {
				// On other systems any non-empty path is accepted without checking the file
				// system.
				skipCheck = true;
			}
		}

		// If the trimmed text is empty, file stays null and skipCheck stays false, so the value is
		// rejected on every system.
		if (!skipCheck) {
			if (file == null || !file.exists()) {
				if (SDKUtil.isWindows()) {
					updateStatus(Messages.Preference_InvalidIReportPathWindows);
				} else {
					updateStatus(Messages.Preference_InvalidIReportPathLinux);
				}
				return false;
			}
		}

		return true;
	}

	/*
	 * Verifies that an openOffice path has been entered
	 */
	private boolean checkOpenOfficeDirectory() {
		// No file-system check is made. The result is true exactly when the trimmed text is
		// non-empty; for example, "  " is rejected and "/opt/oo" is accepted.
		File file = null;
		String validateText;
		boolean skipCheck = false;

		validateText = openOfficePath.getText().trim();
		if (validateText != null && validateText.length() > 0) {
			skipCheck = true;
		}

		if (!skipCheck) {
			if (file == null || !file.exists()) {
				updateStatus(Messages.Preference_InvalidOpenOfficePath);
				return false;
			}
		}

		return true;
	}

	/*
	 * Save input parameter into preference store.
	 */
	public void  savePreference() {
		// Each shown, non-empty field is written twice: to the plugin preference store and to its
		// properties file, so the next createControl hides that section. The author name is stored
		// untrimmed, while both paths are trimmed.
		if (this.showAuthor) {
			if (authorName != null && authorName.getText().length() > 0) {
				Activator.getDefault().getPreferenceStore()
						.setValue(SDKConstants.PREF_PLUGIN_AUTHOR,
								authorName.getText());
				authorProperties.setProperty(SDKConstants.PREF_PLUGIN_AUTHOR,
						authorName.getText());
					// The dev properties file is saved with SDKUtil.DEV_PROP_COMMENT as its
					// comment. The other two files use the two-argument overload.
					SDKUtil.saveProperties(devPropFileName.toString(),
							authorProperties, SDKUtil.DEV_PROP_COMMENT);
			}
		}
		if (this.showIReport) {
			if (iReportPath != null && iReportPath.getText().length() > 0) {
				Activator.getDefault().getPreferenceStore()
						.setValue(SDKConstants.PREF_IREPORT_PATH, iReportPath
								.getText().trim());
				iReportProperties.setProperty(SDKConstants.PREF_IREPORT_PATH, iReportPath
						.getText().trim());
				SDKUtil.saveProperties(iReportPropFileName.toString(),
						iReportProperties);
			}
		}
		if (this.showOpenOffice) {
			if (openOfficePath != null && openOfficePath.getText().length() > 0) {
				Activator.getDefault().getPreferenceStore()
						.setValue(SDKConstants.PREF_OPENOFFICE_PATH, openOfficePath
								.getText().trim());
				openOfficeProperties.setProperty(SDKConstants.PREF_OPENOFFICE_PATH, openOfficePath
						.getText().trim());
				SDKUtil.saveProperties(openOfficePropFileName.toString(),
						openOfficeProperties);
			}
		}
	}
	
}
