/*
 * Collects the SMTP server, user name, password and sender address for a certification submission,
 * prefilled from a developer properties file under the user's home directory. The constructor
 * loads that file, and createControl reads it later to fill in the fields of a scrolling
 * one-column form. Each field edit calls dialogChanged, which sets the page's error message and
 * completion state. getArguments then reads the current field text into a launch argument line, so
 * it relies on createControl having built the fields first.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.sdkscriptsproperties.ScriptProperties;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SubmitForCertificationPage extends WizardPage implements
		ISentinelSDKPage {

	private Text smtpServer;
	private Text username;
	private Text password;
	private Text from;
	private StringBuffer devPropFileName = new StringBuffer();
	private Properties devProps;
	/**
	 * Starts with a separator so that appending it to the home directory gives
	 * home/.raltarex/pluginsdk/dev.properties.
	 */
	private static String DEV_PROP_FILE = File.separator + ".raltarex"
			+ File.separator + "pluginsdk" + File.separator + "dev.properties";

	/**
	 * Constructor for SubmitForCertificationPage. Loads the developer
	 * properties used to prefill the SMTP settings.
	 */
	public SubmitForCertificationPage() {
		super(Messages.SubmitForCertPage_PageName);
		setTitle(Messages.SubmitForCertPage_Title);
		setDescription(Messages.SubmitForCertPage_Description);

		devPropFileName.append(System.getProperty(SDKConstants.USER_HOME));
		devPropFileName.append(DEV_PROP_FILE);
		// createControl calls getProperty on this field directly, with no null check.
		devProps = SDKUtil.loadProperties(devPropFileName.toString());
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// With both expand flags set, the form stretches to fill the page. Scroll bars appear only
		// when the page is smaller than the minimum size set at the end of this method.
		ScrolledComposite scrollComposite = new ScrolledComposite(parent,
				SWT.V_SCROLL | SWT.H_SCROLL);
		GridData scrollCompositeGridData = new GridData(GridData.FILL_BOTH);
		scrollComposite.setLayoutData(scrollCompositeGridData);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);

		Composite container = new Composite(scrollComposite, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// With a single column, each label sits above its field.
		layout.numColumns = 1;
		layout.verticalSpacing = 9;
		Label label = new Label(container, SWT.NULL);
		label.setText(Messages.SubmitForCertPage_SMTPServer);

		smtpServer = new Text(container, SWT.BORDER | SWT.SINGLE);
		smtpServer.setToolTipText(Messages.SubmitForCertPage_SMTPServerTip);
		// A field is prefilled only when its key is present; otherwise it stays empty, and
		// dialogChanged then reports it.
		if (devProps.getProperty(SDKConstants.PREF_SMTPHOST) != null) {
			smtpServer.setText(devProps.getProperty(SDKConstants.PREF_SMTPHOST));
		}
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		smtpServer.setLayoutData(gd);
		// Revalidates on every keystroke, so the error message and the Finish state track the text
		// as it is typed.
		smtpServer.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		addBuffer(container); // for adding some buffer between controls

		label = new Label(container, SWT.NULL);
		label.setText(Messages.SubmitForCertPage_Username);

		username = new Text(container, SWT.BORDER | SWT.SINGLE);
		username.setToolTipText(Messages.SubmitForCertPage_UsernameTip);
		if (devProps.getProperty(SDKConstants.PREF_SMTPUSER) != null) {
			username.setText(devProps.getProperty(SDKConstants.PREF_SMTPUSER));
		}
		gd = new GridData(GridData.FILL_HORIZONTAL);
		username.setLayoutData(gd);
		username.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		addBuffer(container);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.SubmitForCertPage_Password);

		// SWT.PASSWORD masks the typed characters.
		password = new Text(container, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
		password.setToolTipText(Messages.SubmitForCertPage_PasswordTip);
		if (devProps.getProperty(SDKConstants.PREF_SMTPPASS) != null) {
			password.setText(devProps.getProperty(SDKConstants.PREF_SMTPPASS));
		}
		gd = new GridData(GridData.FILL_HORIZONTAL);
		password.setLayoutData(gd);
		password.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		addBuffer(container);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.SubmitForCertPage_FromAddress);
		from = new Text(container, SWT.BORDER | SWT.SINGLE);
		from.setToolTipText(Messages.SubmitForCertPage_FromAddressTip);
		if (devProps.getProperty(SDKConstants.PREF_SMTPFROM) != null) {
			from.setText(devProps.getProperty(SDKConstants.PREF_SMTPFROM));
		}
		gd = new GridData(GridData.FILL_HORIZONTAL);
		from.setLayoutData(gd);
		from.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		// dialogChanged runs once here so that a missing prefilled value shows its error and
		// blocks completion before the user edits anything.
		initialize();
		dialogChanged();
		scrollComposite.setContent(container);
		setControl(scrollComposite);
		// The minimum size is the form's natural size plus 20 pixels of height; once the page is
		// smaller than that, it scrolls.
		Point p = container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		p.y += 20;
		scrollComposite.setMinSize(p);
	}

	private void initialize() {

	}

	/**
	 * Ensures that the SMTP server, username and from address are set.
	 */

	private void dialogChanged() {
		// Checks run in order and only the first failure is shown: with server and user both
		// empty, only the server message appears. The password is not checked, so an empty
		// password still completes the page.
		if (getSMTPServer().length() == 0) {
			updateStatus(Messages.SubmitForCertPage_SMTPServer_Empty);
			return;
		}
		if (getUsername().length() == 0) {
			updateStatus(Messages.SubmitForCertPage_Username_Empty);
			return;
		}
		if (getFromAddress().length() == 0) {
			updateStatus(Messages.SubmitForCertPage_FromAddress_Empty);
			return;
		}
		updateStatus(null);
	}

	/**
	 * A null message clears the error and marks the page complete; any other message marks it
	 * incomplete.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * Each getter returns the live widget text and fails if called before createControl has
	 * created the fields.
	 */
	public String getSMTPServer() {
		return smtpServer.getText();
	}

	public String getUsername() {
		return username.getText();
	}

	public String getPassword() {
		return password.getText();
	}

	public String getFromAddress() {
		return from.getText();
	}

	@Override
	public String getArguments() {
		// Both the target and the parameter names are looked up under
		// "build"/"submitForCertification". Each map value becomes a property name, so if
		// smtpserver maps to name N, the argument is -DN=<server text>.
		String Target = ScriptProperties.getTarget("build",
				"submitForCertification"); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, String> Parameters = ScriptProperties.getParameters(
				"build", "submitForCertification"); //$NON-NLS-1$ //$NON-NLS-2$
		// Each argument is quoted and escaped as the launch parses it back, so a value containing a
		// double quote stays one argument. The password is still passed as plain text on the
		// argument line.
		return DebugPlugin.renderArguments(new String[] { Target,
				"-D" + Parameters.get("smtpserver") + "=" + getSMTPServer(),
				"-D" + Parameters.get("smtpuser") + "=" + getUsername(),
				"-D" + Parameters.get("smtppass") + "=" + getPassword(),
				"-D" + Parameters.get("smtpfrom") + "=" + getFromAddress() }, null);
	}

	@Override
	public boolean onPerformFinish() {
		// Nothing is done at finish; the collected values leave the page only through
		// getArguments.
		return true;
	}

	@Override
	public Point getPreferredSize() {
		// The width is fixed at 800, while the height matches the current shell so the wizard does
		// not resize vertically.
		return new Point(800, getWizard().getContainer().getShell().getSize().y);
	}

	private void addBuffer(Composite parent) {
		GridData spaceData = new GridData();
		spaceData.grabExcessVerticalSpace = false;
		spaceData.horizontalSpan = 2;
		// The empty label adds a 7-pixel gap, on top of the layout's 9-pixel vertical spacing on
		// each side.
		spaceData.heightHint = 7;
		Label label = new Label(parent, SWT.NONE);
		label.setText("");
		label.setLayoutData(spaceData);
	}

}
