/*
 * Wizard page that gathers what an edit build needs: an author name and an iReport install path,
 * plus a Sentinel connection chosen from the connection folders under the user's home. The author
 * and path fields are shown only when no value is saved yet in the properties files there.
 * createControl loads those files, builds the fields and the connection combo, and then calls
 * initialize. Every field listener calls dialogChanged, which sets the error message and whether
 * the page is complete. setPluginType must run before createControl, because the type decides
 * which fields and note are built. getArguments turns the chosen connection into build arguments,
 * and savePreference writes back only the fields that were shown and filled.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.actions.BuildType;
import com.raltarex.sentinel.sdk.model.PluginType;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EditReportPluginPage extends WizardPage implements
		ISentinelSDKPage
{
	// preference card
	private Combo sentinelConnection;
	/**
	 * Null unless this is a report page and iReport.properties has no saved path; dialogChanged
	 * and savePreference test for null to skip the path checks and the saving.
	 */
	private Text iReportPath;
	private String iReportPropFileName;
	private Properties iReportProperties;
	private Button iReportBtn;

	/**
	 * Null unless no author is stored in dev.properties, so the author check and save happen only
	 * while no name is saved.
	 */
	private Text authorName;
	private String devPropFileName;
	private Properties authorProperties;
	private Text editNote;

	/**
	 * Relative to the user's home directory; createControl and initialize join the properties file
	 * names below onto it.
	 */
	private static String PLUGINSDK_DIR = ".raltarex" + File.separator
			+ "pluginsdk";
	private static String CONNECTIONS_DIR = ".raltarex" + File.separator
			+ "pluginsdk" + File.separator + "connections";
	private static String IREPORT_FILE = "iReport.properties";
	private static String DEV_FILE = "dev.properties";
	private static String CONNECTION_NAME = "iReport.preview.connection";
	/**
	 * Combo entries: createControl adds CONNECTION_NEW first and CONNECTION_NONE second, so index
	 * 1 in initialize means none.
	 */
	private static String CONNECTION_NONE = Messages.Common_None;
	private static String CONNECTION_NEW = Messages.Common_Create_Connection;
	private PluginType m_pluginType;

	/**
	 * Construct a new EditReportPluginPage
	 */
	public EditReportPluginPage()
	{
		super(Messages.EditReportPluginPage_PageName);

		setTitle(Messages.EditReportPluginPage_Title);
		setDescription(Messages.EditReportPluginPage_Description);
		// Report is the default type; setPluginType can change it afterwards.
		m_pluginType = PluginType.REPORT;
	}

	public void createControl(Composite parent)
	{
		// Create a scrolled composite so that when the window height is
		// too small to show the entire composite, we can see everything by
		// scrolling.
		ScrolledComposite scrollComposite = new ScrolledComposite(parent,
				SWT.V_SCROLL | SWT.H_SCROLL);
		GridData scrollCompositeGridData = new GridData(GridData.FILL_BOTH);
		scrollComposite.setLayoutData(scrollCompositeGridData);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);

		// Create the controls as we used to
		Composite container = new Composite(scrollComposite, SWT.NULL);
		GridLayout layout = new GridLayout();
		GridData gd;

		gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayout(layout);
		layout.numColumns = 1;
		layout.verticalSpacing = 9;
		Label label;

		// Gives <user home>/.raltarex/pluginsdk/dev.properties, built with the platform separator.
		devPropFileName = String.format("%s%s%s%s%s",
				System.getProperty(SDKConstants.USER_HOME), File.separator,
				PLUGINSDK_DIR, File.separator, DEV_FILE);
		authorProperties = SDKUtil.loadProperties(devPropFileName);

		String author = authorProperties.getProperty(
				SDKConstants.PREF_PLUGIN_AUTHOR, "");
		// The author field's first text comes from the plugin preference store; setting it fires
		// the listener, so dialogChanged runs at once.
		if (author.isEmpty())
		{
			// Author name
			label = new Label(container, SWT.NULL);
			label.setText(Messages.Preference_Author);
			authorName = new Text(container, SWT.BORDER | SWT.SINGLE);
			GridData grid = new GridData(GridData.FILL_HORIZONTAL);
			authorName.setLayoutData(grid);
			authorName.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					dialogChanged();
				}
			});
			authorName.setText(Activator.getDefault().getPreferenceStore()
					.getString(SDKConstants.PREF_PLUGIN_AUTHOR));
		}

		iReportPropFileName = String.format("%s%s%s%s%s",
				System.getProperty(SDKConstants.USER_HOME), File.separator,
				PLUGINSDK_DIR, File.separator, IREPORT_FILE);
		iReportProperties = SDKUtil.loadProperties(iReportPropFileName);

		String iReportPathName = iReportProperties.getProperty(
				SDKConstants.PREF_IREPORT_PATH, "");
		// On a report page with no saved path, the description switches to the variant that asks
		// for the path.
		if (iReportPathName.isEmpty() && m_pluginType == PluginType.REPORT)
		{
			setDescription(Messages.EditReportPluginPage_Description1);
			// iReport path input
			label = new Label(container, SWT.NULL);
			label.setText(Messages.Preference_IReportHomeDir);

			// iReport path controls
			Composite reportContainer = new Composite(container, SWT.NULL);
			reportContainer.setLayoutData(gd);
			reportContainer.setLayout(new FormLayout());
			FormData data = new FormData();

			// Preview path
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			// The text spans from the left edge to 84 percent of the width, and the Browse button
			// is attached 5 pixels to its right.
			data.right = new FormAttachment(84, 0);
			iReportPath = new Text(reportContainer, SWT.BORDER | SWT.SINGLE);
			iReportPath.setLayoutData(gd);
			iReportPath.setLayoutData(data);

			iReportPath.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					dialogChanged();
				}
			});

			// Browse button
			iReportBtn = new Button(reportContainer, SWT.PUSH);
			GridData gdBtn = new GridData();
			iReportBtn.setLayoutData(gdBtn);
			iReportBtn.setText(Messages.Browse);
			iReportBtn.addSelectionListener(new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent arg0)
				{
				}

				public void widgetSelected(SelectionEvent arg0)
				{
					// A cancelled dialog returns null and an empty choice is ignored, so the
					// current text stays.
					String dir = browseForDirectory(Messages.Preference_IReportHomeDirExample);
					if (dir != null && dir.length() > 0)
						iReportPath.setText(dir);
				}

			});
			data = new FormData();
			data.left = new FormAttachment(iReportPath, 5);
			data.height = 20;
			iReportBtn.setLayoutData(data);
			// Setting the text fires the modify listener, which validates the preset path before
			// the connection combo exists.
			iReportPath.setText(Activator.getDefault().getPreferenceStore()
					.getString(SDKConstants.PREF_IREPORT_PATH)); // default
																	// value
		}
		// Default Sentinel connection name
		label = new Label(container, SWT.NULL);
		label.setText(Messages.EditReportPluginPage_SelectConnection);

		sentinelConnection = new Combo(container, SWT.READ_ONLY);
		sentinelConnection.add(CONNECTION_NEW);
		sentinelConnection.add(CONNECTION_NONE);

		String connectionHome = String.format("%s%s%s",
				System.getProperty(SDKConstants.USER_HOME), File.separator,
				CONNECTIONS_DIR);
		File dir = new File(connectionHome);
		// Each subdirectory of the connections folder is one connection. It is listed by its plain
		// name only if its config/sentinelreport.properties holds status "1"; otherwise the name
		// gets the failed-connection prefix that dialogChanged looks for. Plain files in the
		// folder add nothing, and if the folder is missing only the two fixed entries appear.
		if (dir.isDirectory())
			for (final File curFile : dir.listFiles())
			{
				Properties props = SDKUtil.loadProperties(curFile
						+ File.separator + "config" + File.separator
						+ "sentinelreport.properties");

				if (curFile.isDirectory())
				{
					// check if connection is valid
					if ("1".equalsIgnoreCase(props
							.getProperty("sentinel.sdk.connection.status")))
						sentinelConnection.add(curFile.getName());
					else
						sentinelConnection
								.add(Messages.EditReportPluginPage_FailedConnection
										+ curFile.getName());
				}
			}

		sentinelConnection.setLayoutData(gd);

		sentinelConnection.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dialogChanged();
			}
		});
		// Empty label that serves as a spacer above the read-only note.
		label = new Label(container, SWT.NULL);
		editNote = new Text(container, SWT.WRAP | SWT.MULTI);
		editNote.setEditable(false);
		GridData gd1 = new GridData();
		gd1.widthHint = 600;
		gd1.grabExcessVerticalSpace = false;
		gd1.grabExcessHorizontalSpace = false;
		editNote.setLayoutData(gd1);

		// The note text follows the plugin type; any other type hides the note.
		if (m_pluginType == PluginType.SOLUTION)
		{
			editNote.setText(Messages.EditSolutionPluginPage_Note);
		}
		else if (m_pluginType == PluginType.COLLECTOR)
		{
			editNote.setText(Messages.EditCollectorPluginPage_Note);
		}
		else if (m_pluginType == PluginType.REPORT)
		{
			editNote.setText(Messages.EditReportPluginPage_Note);
		}
		else
		{
			editNote.setVisible(false);
		}

		// initialize needs the combo already filled, because it selects the saved default
		// connection in it.
		initialize();
		// A report page without a saved iReport path starts incomplete with no error shown, so the
		// user must enter a valid path before moving on; any other page starts as its checks find it.
		if (m_pluginType == PluginType.REPORT && iReportPathName.isEmpty())
		{
			setErrorMessage(null);
			setPageComplete(false);
		}
		else
		{
			dialogChanged();
		}

		scrollComposite.setContent(container);

		setControl(scrollComposite);

		// Compute the preferred size of the content composite (so we can set minSize)
		Point p = container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		p.y += 20;  // TODO calculate the width of the vertical scrollbar
		scrollComposite.setMinSize(p);
	}

	private void initialize()
	{
		String pluginSDKDir = String.format("%s%s%s%s%s",
				System.getProperty(SDKConstants.USER_HOME), File.separator,
				PLUGINSDK_DIR, File.separator, IREPORT_FILE);
		Properties iReportProperties = SDKUtil.loadProperties(pluginSDKDir);

		// A missing key yields the none entry; an empty stored value selects index 1, which is
		// also none.
		String defaultConnection = iReportProperties.getProperty(
				CONNECTION_NAME, CONNECTION_NONE);
		if (defaultConnection.isEmpty())
			sentinelConnection.select(1);
		else
			sentinelConnection.setText(defaultConnection);

		// Uses getPreferredSize, so the shell cannot shrink below 860 pixels wide or below its
		// current height.
		getWizard().getContainer().getShell().setMinimumSize(getPreferredSize());
	}

	private String browseForDirectory(String msg)
	{
		DirectoryDialog choosePath = new DirectoryDialog(getShell());
		choosePath.setMessage(msg);
		return choosePath.open();
	}

	/**
	 * Checks run in order and stop at the first failure, so only one error shows: missing author,
	 * empty path, a path without an iReport launcher, then a connection marked as failed. Passing
	 * all four clears the error and completes the page.
	 */
	private void dialogChanged()
	{
		// check for a valid author name
		if (authorName != null && authorName.getText().length() == 0)
		{
			updateStatus(Messages.Preference_AuthorExample);
			return;
		}

		// Checks path value to ensure that it actually contains the iReport
		// files.
		if (iReportPath != null && iReportPath.getText().length() == 0)
		{
			if (SDKUtil.isWindows())
				updateStatus(Messages.Preference_InvalidIReportPathWindows);
			else
				updateStatus(Messages.Preference_InvalidIReportPathLinux);
			return;
		}

		// check for a valid report directory
		if (iReportPath != null && !checkIReportDirectory())
			return;

		// check for a successfully established connection; while createControl is still building
		// the page the combo does not exist yet
		if (sentinelConnection != null && getConnectionName().contains(
				Messages.EditReportPluginPage_FailedConnection))
		{
			updateStatus(Messages.EditReportPluginPage_InvalidConnectionMessage);
			return;
		}

		updateStatus(null);

	}

	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * Looks for a launcher under the entered directory, trying each candidate in order until one
	 * exists. On Windows it tries iReport.bat, bin/ireport.exe and bin/ireport.bat; on Linux
	 * iReport.sh, iReport, bin/ireport.sh and bin/ireport. Other systems skip the check. For
	 * example, /opt/ireport on Linux holding only bin/ireport passes on the fourth try.
	 */
	private boolean checkIReportDirectory()
	{
		File file = null;
		boolean skipCheck = false;

		String validateText = iReportPath.getText().trim();
		if (validateText != null && validateText.length() > 0)
		{
			// check iReport home directory validate
			if (SDKUtil.isWindows())
			{
				file = new File(validateText + File.separator
						+ "iReport.bat");
				if (!file.exists())
				{
					file = new File(validateText + File.separator
							+ "bin" + File.separator
							+ "ireport.exe");
					if (!file.exists())
						file = new File(validateText + File.separator
								+ "bin" + File.separator
								+ "ireport.bat");
				}
			}
			else if (SDKUtil.isLinux())
			{
				file = new File(validateText + File.separator
						+ "iReport.sh");
				if (!file.exists())
				{
					file = new File(validateText + File.separator
							+ "iReport");
					if (!file.exists())
					{
						file = new File(validateText + File.separator
								+ "bin" + File.separator
								+ "ireport.sh");
						if (!file.exists())
							file = new File(validateText + File.separator
									+ "bin" + File.separator
									+ "ireport");
					}
				}
			}
			else
				skipCheck = true;
		}

		// A blank path leaves file null and skipCheck false, so it fails here too; the error is
		// already set when false is returned, so the caller only has to stop.
		if (!skipCheck && (file == null || !file.exists()))
		{
			if (SDKUtil.isWindows())
				updateStatus(Messages.Preference_InvalidIReportPathWindows);
			else
				updateStatus(Messages.Preference_InvalidIReportPathLinux);
			return false;
		}
		return true;

	}

	/**
	 * Saves each field only if it was shown and is non-empty, to both the plugin preference store
	 * and the matching properties file; the path is trimmed, the author is not.
	 */
	public void savePreference()
	{
		if (authorName != null && authorName.getText().length() > 0)
		{
			// save author
			Activator.getDefault()
					.getPreferenceStore()
					.setValue(SDKConstants.PREF_PLUGIN_AUTHOR,
							authorName.getText());

			// store value in <user home>/.raltarex/pluginsdk/dev.properties
			authorProperties.setProperty(SDKConstants.PREF_PLUGIN_AUTHOR,
					authorName.getText());
			SDKUtil.saveProperties(devPropFileName.toString(),
					authorProperties, SDKUtil.DEV_PROP_COMMENT);
		}

		if (iReportPath != null && iReportPath.getText().length() > 0)
		{
			// save iReport path
			Activator
					.getDefault()
					.getPreferenceStore()
					.setValue(SDKConstants.PREF_IREPORT_PATH,
							iReportPath.getText().trim());

			// store value in <user home>/.raltarex/pluginsdk/iReport.properties
			iReportProperties.setProperty(SDKConstants.PREF_IREPORT_PATH,
					iReportPath.getText().trim());
			SDKUtil.saveProperties(iReportPropFileName.toString(),
					iReportProperties);
		}
	}

	/**
	 * Returns the combo text as shown, so a failed entry keeps its prefix and the create and none
	 * entries return their display labels.
	 */
	public String getConnectionName()
	{
		return sentinelConnection.getText();
	}

	/**
	 * Builds the argument string from the chosen connection, repeated in three properties plus
	 * showprompt. With target T and connection c1 it gives T -D<connectionchoices>="c1"
	 * -D<selectedconnection>="c1" -D<connectionname>="c1" -D<showprompt>=true. Each bracketed name
	 * is the value stored under that key in the create-connection parameter map, for every plugin
	 * type.
	 */
	public String getArguments()
	{
		String connectionname = sentinelConnection.getText();

		// get build target based on passed in plugin type
		String target = BuildType.EDIT_REPORT.getTarget();
		if (m_pluginType == PluginType.SOLUTION)
		{
			target = BuildType.EDIT_SOLUTION_PACK.getTarget();
		}
		else if (m_pluginType == PluginType.COLLECTOR)
		{
			target = BuildType.EDIT_COLLECTOR_PACK.getTarget();
		}

		Map<String, String> parameters = BuildType.CREATE_CONNECTION
				.getParameters();

		return String.format(
				"%s %s\"%s\" %s\"%s\" %s\"%s\" %s", // 4 parameters
				target,
				"-D" + parameters.get("connectionchoices") + "=",
				connectionname,
				"-D" + parameters.get("selectedconnection") + "=",
				connectionname,
				"-D" + parameters.get("connectionname") + "=",
				connectionname,
				"-D" + parameters.get("showprompt") + "=true"
		);
	}

	public boolean onPerformFinish()
	{
		// default, always return true
		return true;
	}

	public Point getPreferredSize()
	{
		// Fixed width of 860 pixels at the shell's current height, so only the width acts as a
		// constraint.
		return new Point(860, getWizard().getContainer().getShell().getSize().y);
	}
	
	/**
	 * The solution and collector types get their own title and description, while report keeps the
	 * constructor's. Call this before createControl, since the type decides which fields and note
	 * it builds.
	 */
	public void setPluginType(PluginType pluginType) {
		
		m_pluginType = pluginType;
		if (m_pluginType == PluginType.SOLUTION)	{
			
			setTitle(Messages.EditSolutionPluginPage_Title);
			setDescription(Messages.EditSolutionPluginPage_Description);			
		}
		else if (m_pluginType == PluginType.COLLECTOR)	{

			setTitle(Messages.EditCollectorPluginPage_Title);
			setDescription(Messages.EditCollectorPluginPage_Description);
		}			
	}
}
