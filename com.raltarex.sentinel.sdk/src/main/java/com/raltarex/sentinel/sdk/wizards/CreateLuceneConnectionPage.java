/*
 * Builds one wizard page that gathers the settings for a connection to a remote server: target
 * platform, server address and port, server login, database name, address, port and user, a second
 * login used by two platform choices, and three server paths in an advanced section. createControl
 * lays out SWT widgets with fixed FormAttachment offsets and then calls initialize, which fills
 * defaults and, in edit mode, loads stored values through fillValues. Nearly every field's modify
 * listener calls dialogChanged, which checks required fields in a fixed order and sets the error
 * message and completion flag through updateStatus. A shared focus listener runs
 * isDuplicateConnectionName in create mode, asking once per name whether to overwrite an existing
 * connection directory. getConnectionInfo and getArguments copy the widget values into a
 * Connection when the wizard asks for the result.
 */
package com.raltarex.sentinel.sdk.wizards;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.actions.BuildType;
import com.raltarex.sentinel.sdk.model.Connection;
import com.raltarex.sentinel.sdk.model.PluginType;
import com.raltarex.sentinel.sdk.prefs.ConnectionsPreferencePage;
import com.raltarex.sentinel.sdk.widgets.InfoWidget;

import java.io.File;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Overrides getArguments, onPerformFinish and getPreferredSize from ISentinelSDKPage; everything
 * else is private wiring between widgets, listeners and the validation in dialogChanged.
 */
public class CreateLuceneConnectionPage extends WizardPage implements ISentinelSDKPage
{
	/**
	 * Its text is also the directory name under CONNECTIONS_DIR that isDuplicateConnectionName
	 * probes and that getConnectionInfo reports.
	 */
	private Text m_connectionName;
	private Text m_serverIP;
	private Text m_libDir;
	private Text m_configDir;
	private Text m_authLogin;
	private Text m_userName;
	private Text m_userPwd;
	private Text m_sentinelUser;
	private Text m_sentinelPwd;
	private Text m_JDBC_Database_IP; 
	private Text m_JDBC_Database_Port; 
	private Text m_JDBC_Database_Name;
	private Text m_JDBC_Database_User_Name; 
	private Text m_JDBC_Database_Password; 
	/**
	 * Kept as fields so setSentinelControlsVisible can hide each label together with its text box.
	 */
	private Label m_sentinelUserLabel;
	private Label m_sentinelUserPwdLabel;
	private Combo m_targetPlatform;
	
	/**
	 * Radio pair for the update-jars choice; initialize and every platform change select No, and
	 * getConnectionInfo records true only when Yes is selected.
	 */
	private Button m_buttonYes;
	private Button m_buttonNo;
	
	/**
	 * Checkbox that switches the advanced group's controls on and off through
	 * enableAdvancedOptions; the group starts disabled because initialize calls
	 * enableAdvancedOptions(false).
	 */
	Button btnShowAdvancedOptions;
	
	/**
	 * True while the overwrite question may still be asked for the current name; cleared once the
	 * user agrees, and set again by every edit of the name field.
	 */
	private boolean m_showDuplicateErrorMessage;
	/**
	 * Passed unchanged to every Connection built by getConnectionInfo; nothing in this class
	 * reassigns it.
	 */
	private String		m_connectionChoices = "Create New Lucene Connection";
	/**
	 * Existing connection directory the user agreed to overwrite, or null when there is none or
	 * the user declined.
	 */
	private File 		m_connectionToOverwrite = null;
	/**
	 * One instance is added to most fields, so its re-entry flag is shared across all of them.
	 */
	private MyFocusListener myFocusListener;
	
	/**
	 * Default lib, config and auth-login paths, one set per platform family; the platform combo
	 * listener and the three Default buttons choose a set by the combo text, and the Sentinel701
	 * and Sentinel7 labels share this first set.
	 */
	private static String 	SENTINEL_LIB_DIR = "/opt/novell/sentinel/lib";
	private static String 	SENTINEL_CONFIG_DIR = "/etc/opt/novell/sentinel/config";
	private static String 	SENTINEL_AUTH_LOGIN_DIR = "/var/opt/novell/sentinel/3rdparty/jetty/webapps/ROOT/siemdownloads/auth.login";
	
	/**
	 * Used for the LogManager label and also for any platform text that matches none of the other
	 * labels, because it is the final else branch in each chooser.
	 */
	private static String 	LOG_MANAGER_LIB_DIR = "/opt/novell/sentinel_log_mgr/lib";
	private static String 	LOG_MANAGER_CONFIG_DIR = "/etc/opt/novell/sentinel_log_mgr/config";
	private static String 	LOG_MANAGER_AUTH_LOGIN_DIR = "/opt/novell/sentinel_log_mgr/3rdparty/tomcat/webapps/ROOT/novellsiemdownloads/auth.login";
	
	private static String 	SENTINELRD_LIB_DIR = "/opt/novell/sentinel_rd/lib";
	private static String 	SENTINELRD_CONFIG_DIR = "/opt/novell/sentinel_rd/config";
	private static String 	SENTINELRD_AUTH_LOGIN_DIR = "/opt/novell/sentinel_rd/3rdparty/tomcat/webapps/ROOT/novellsiemdownloads/auth.login";
		
	/**
	 * Relative to the user home directory; fillValues and isDuplicateConnectionName both build the
	 * path as home, then this, then the connection name.
	 */
	private static String	CONNECTIONS_DIR = ".raltarex/pluginsdk/connections";
	/**
	 * Initial field values written by initialize; Communication_Port is also the value
	 * dialogChanged writes back when the port field is emptied.
	 */
	private static String	USER_NAME = "root";
	private static String	SENTINEL_USER_NAME = "admin";
	private static String	JDBC_Database_Port =  "5432";
	private static String	JDBC_Database_Name = "SIEM";
	private static String	JDBC_Database_User = "dbauser";
	private static String	Communication_Port = "61616";
	
	/**
	 * Defaults to REPORT in both constructors; SOLUTION or COLLECTOR, set through setPluginType,
	 * disable the platform combo in initialize and change the build target in getArguments.
	 */
	private PluginType m_pluginType;
	/**
	 * In edit mode fillValues loads the stored values and the duplicate-name check runs from
	 * onPerformFinish instead of on focus.
	 */
	private boolean isEdit;
	private String connectionToEdit;
	Composite container;
	private Group advOptionsGroup;
	private Label lblAdvOptionsGroup;
	private Label lblServeLib;
	private InfoWidget defaultLibIW;
	private InfoWidget configDirIW;
	private InfoWidget authLoginIW;
	private Label lblCommunicationPort;
	/**
	 * Has no modify or focus listener, so typing in it alone neither re-runs dialogChanged nor the
	 * duplicate check; getConnectionInfo reads it directly.
	 */
	private Text m_communicationPort;
	private Label lbloptional;

	/**
	 * Create mode: the name starts empty and the duplicate check runs whenever a field carrying
	 * the shared focus listener gains focus.
	 */
	public CreateLuceneConnectionPage() {
		super(Messages.CreateLuceneConnection_PageName);
		setTitle(Messages.CreateLuceneConnection_Title);
		setDescription(Messages.CreateLuceneConnection_Description);
		m_showDuplicateErrorMessage = true;
		myFocusListener = new MyFocusListener();
		m_pluginType = PluginType.REPORT;
		isEdit = false;
	}
	
	/**
	 * Edit mode for the named stored connection: initialize ends by calling fillValues, and the
	 * duplicate check moves from focus events to onPerformFinish.
	 */
	public CreateLuceneConnectionPage(boolean edit, String connection) {
		super(Messages.CreateLuceneConnection_PageName);
		setTitle(Messages.CreateLuceneConnection_Title);
		setDescription(Messages.CreateLuceneConnection_Description);
		m_showDuplicateErrorMessage = true;
		myFocusListener = new MyFocusListener();
		m_pluginType = PluginType.REPORT;
		isEdit = true;
		connectionToEdit = connection;
	}
	
	/**
	 * Returns the widget so the advanced-group callers can keep it in a field that
	 * enableAdvancedOptions excludes.
	 */
	private InfoWidget addInfoWidget(Composite comp, Control control, FormAttachment top, String title, String tip){
		return new InfoWidget(comp, control, top, title, tip);
	}
	
	/**
	 * Builds every widget first and calls initialize only at the end; the order matters because
	 * the listeners initialize fires touch widgets created further down, such as the platform
	 * listener writing m_configDir, m_libDir and m_authLogin.
	 */
	@Override
	public void createControl(Composite parent) 
	{
		// Widgets are placed on container, which becomes the scrolled content only after
		// initialize has filled it.
		ScrolledComposite scrollComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		GridData scrollCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrollComposite.setLayoutData(scrollCompositeGridData);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);
		container = new Composite(scrollComposite, SWT.NULL);
		container.setLayout(new FormLayout());
		
		Label lblConnectionName = new Label(container, SWT.NONE);
		FormData fd_lblConnectionName = new FormData();
		// FormAttachment(n, offset) puts an edge at n percent of the parent's size plus offset;
		// with n = 0 these edges are fixed pixel distances from the top-left corner.
		fd_lblConnectionName.top = new FormAttachment(0, 10);
		fd_lblConnectionName.left = new FormAttachment(0, 5);
		lblConnectionName.setLayoutData(fd_lblConnectionName);
		lblConnectionName.setText(Messages.CreateLuceneConnectionPage_ConnectionName);
		
		m_connectionName = new Text(container, SWT.BORDER | SWT.SINGLE);
		FormData fd_m_connectionName = new FormData();
		fd_m_connectionName.top = new FormAttachment(0, 5);
		fd_m_connectionName.left = new FormAttachment(0, 143);
		m_connectionName.setLayoutData(fd_m_connectionName);
		m_connectionName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Any edit to the name re-arms the overwrite question and drops the directory agreed
				// for overwrite, so an existing connection directory is asked about again under each
				// new name.
				CreateLuceneConnectionPage.this.m_showDuplicateErrorMessage = true;
				m_connectionToOverwrite = null;
				dialogChanged();
			}
		});
		
		// title, tip will show for mouse-over on the label
		addInfoWidget(container, m_connectionName, fd_m_connectionName.top, 
				Messages.CreateLuceneConnectionPage_ConnectionNameTitle, 
				Messages.CreateLuceneConnectionPage_ConnectionNameTip);
		
		Label lblTargetSentinelPlatform = new Label(container, SWT.NONE);
		FormData fd_lblTargetSentinelPlatform = new FormData();
		// Rows step down by 40 pixels (10, 50, 90, 130, ...), and each text box sits 4 or 5 pixels
		// above its label's top so the two line up.
		fd_lblTargetSentinelPlatform.top = new FormAttachment(0, 50);
		fd_lblTargetSentinelPlatform.left = new FormAttachment(0, 5);
		lblTargetSentinelPlatform.setLayoutData(fd_lblTargetSentinelPlatform);
		lblTargetSentinelPlatform.setText(Messages.CreateLuceneConnectionPage_TargetPlatform);
		
		String targetTypes[]={
				Messages.CreateLuceneConnectionPage_Sentinel701,
				Messages.CreateLuceneConnectionPage_Sentinel7,
				Messages.CreateLuceneConnectionPage_LogManager,
				Messages.CreateLuceneConnectionPage_SentinelRD
				};
		// READ_ONLY limits the text to the four labels, which the string comparisons in the
		// listeners and getConnectionInfo depend on.
		m_targetPlatform = new Combo(container,SWT.DROP_DOWN | SWT.READ_ONLY);
		FormData fd_m_targetPlatform = new FormData();
		// A numerator of 100 ties this edge to the parent's right side: with an 850-pixel-wide
		// container it sits at 850 - 552 = 298, leaving the combo 298 - 143 = 155 pixels wide.
		fd_m_targetPlatform.right = new FormAttachment(100,-552);
		fd_m_targetPlatform.top = new FormAttachment(0, 45);
		fd_m_targetPlatform.left = new FormAttachment(0, 143);
		m_targetPlatform.setLayoutData(fd_m_targetPlatform);
		m_targetPlatform.setItems(targetTypes);
		// Focusing the combo runs the duplicate-name check in create mode.
		m_targetPlatform.addFocusListener(myFocusListener);
		// Fires on user selection and also on setText from initialize and fillValues. Each branch
		// overwrites all three path fields with that platform's defaults and resets the
		// update-jars choice to No, so hand-edited paths are replaced on any platform change.
		m_targetPlatform.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Only the Sentinel701 and Sentinel7 labels show the second login pair, matching
				// the platforms for which dialogChanged requires it.
				if(m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel701) ||
						m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel7))
				{
					m_configDir.setText(SENTINEL_CONFIG_DIR);
					m_libDir.setText(SENTINEL_LIB_DIR);
					m_authLogin.setText(SENTINEL_AUTH_LOGIN_DIR);
					setSentinelControlsVisible(true);
					// setSelection on a radio button does not clear its sibling, so both buttons
					// are set explicitly in every branch.
					m_buttonYes.setSelection(false);
					m_buttonNo.setSelection(true);				
				}
				else
				{
					if(m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_SentinelRD))
					{
						m_configDir.setText(SENTINELRD_CONFIG_DIR);
						m_libDir.setText(SENTINELRD_LIB_DIR);
						m_authLogin.setText(SENTINELRD_AUTH_LOGIN_DIR);
						setSentinelControlsVisible(false);
						m_buttonYes.setSelection(false);
						m_buttonNo.setSelection(true);
					}
					else
					{
						// Reached for the LogManager label and for any text that matches no label.
						m_configDir.setText(LOG_MANAGER_CONFIG_DIR);
						m_libDir.setText(LOG_MANAGER_LIB_DIR);
						m_authLogin.setText(LOG_MANAGER_AUTH_LOGIN_DIR);
						setSentinelControlsVisible(false);
						m_buttonYes.setSelection(false);
						m_buttonNo.setSelection(true);
					}
				}
				
				// Re-validates because the set of fields dialogChanged requires depends on the
				// platform text.
				dialogChanged();
			}
		});
		
		Label lblTargetServerIP = new Label(container, SWT.NONE);
		FormData fd_lblTargetServerIP = new FormData();
		fd_lblTargetServerIP.top = new FormAttachment(0, 90);
		fd_lblTargetServerIP.left = new FormAttachment(0, 5);
		lblTargetServerIP.setLayoutData(fd_lblTargetServerIP);
		lblTargetServerIP.setText(Messages.CreateLuceneConnectionPage_ServerIp);
		
		m_serverIP = new Text(container, SWT.BORDER | SWT.SINGLE);
		FormData fd_m_serverIP = new FormData();
		fd_m_serverIP.right = new FormAttachment(100,-552);
		fd_m_serverIP.top = new FormAttachment(0, 86);
		fd_m_serverIP.left = new FormAttachment(0, 144);
		m_serverIP.setLayoutData(fd_m_serverIP);
		// default the database IP to the server IP when it is still empty
		m_serverIP.addFocusListener(new MyFocusListener(){
			public void focusLost(FocusEvent e)
			{
				// Only an empty database IP is filled: typing a server address and tabbing away
				// copies it across, while a database IP already entered stays; the copy fires that
				// field's modify listener and re-runs dialogChanged.
				String databaseIP = m_JDBC_Database_IP.getText();
				if(databaseIP.isEmpty())
				{
					m_JDBC_Database_IP.setText(m_serverIP.getText());
				}
			}
		});
		m_serverIP.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		Label lblDatabaseName = new Label(container, SWT.NONE);
		FormData fd_lblDatabaseName = new FormData();
		fd_lblDatabaseName.top = new FormAttachment(0, 130);
		fd_lblDatabaseName.left = new FormAttachment(0, 5);
		lblDatabaseName.setLayoutData(fd_lblDatabaseName);
		lblDatabaseName.setText(Messages.CreateLuceneConnectionPage_JDBC_Database_Name);
		
		m_JDBC_Database_Name = new Text(container, SWT.BORDER | SWT.SINGLE);
		FormData fd_m_JDBC_Database_Name = new FormData();
		fd_m_JDBC_Database_Name.right = new FormAttachment(100,-552);
		fd_m_JDBC_Database_Name.top = new FormAttachment(0, 126);
		fd_m_JDBC_Database_Name.left = new FormAttachment(0, 144);
		m_JDBC_Database_Name.setLayoutData(fd_m_JDBC_Database_Name);
		m_JDBC_Database_Name.addFocusListener(myFocusListener);
		m_JDBC_Database_Name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		// ****************************************************** Target Database IP:
		Label lblDatabaseIP = new Label(container, SWT.NONE);
		FormData fd_lblDatabaseIP = new FormData();
		fd_lblDatabaseIP.right = new FormAttachment(100, -417);
		fd_lblDatabaseIP.top = new FormAttachment(0, 126);
		// Middle-column controls are anchored to the right side, here at width - 531 to width -
		// 417, so they move with the page width while the left column stays at fixed offsets.
		fd_lblDatabaseIP.left = new FormAttachment(100, -531);
		lblDatabaseIP.setLayoutData(fd_lblDatabaseIP);
		lblDatabaseIP.setText(Messages.CreateLuceneConnectionPage_JDBC_Database_IP);

		m_JDBC_Database_IP = new Text(container, SWT.BORDER | SWT.SINGLE);
		FormData fd_m_JDBC_Database_IP = new FormData();
		fd_m_JDBC_Database_IP.right = new FormAttachment(100,-276);
		fd_m_JDBC_Database_IP.top = new FormAttachment(0, 122);
		fd_m_JDBC_Database_IP.left = new FormAttachment(100,-412);
		m_JDBC_Database_IP.setLayoutData(fd_m_JDBC_Database_IP);
		// Unlike most fields it has no shared focus listener, so focusing it does not run the
		// duplicate-name check.
		m_JDBC_Database_IP.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		// ****************************************************** Target Database Port:
		Label lblDatabasePort = new Label(container, SWT.NONE);
		FormData fd_lblDatabasePort = new FormData();
		fd_lblDatabasePort.right = new FormAttachment(100, -187);
		fd_lblDatabasePort.top = new FormAttachment(0, 126);
		fd_lblDatabasePort.left = new FormAttachment(100, -265);
		lblDatabasePort.setLayoutData(fd_lblDatabasePort);
		lblDatabasePort.setText(Messages.CreateLuceneConnectionPage_JDBC_Database_Port);

		m_JDBC_Database_Port = new Text(container, SWT.BORDER | SWT.SINGLE);
		// Set only now, tying the name field's right edge to the same width - 89 line as the port
		// field; advOptionsGroup later aligns its own right edge with this field.
		fd_m_connectionName.right = new FormAttachment(100, -89);
		FormData fd_m_JDBC_Database_Port = new FormData();
		fd_m_JDBC_Database_Port.right = new FormAttachment(100, -89);
		fd_m_JDBC_Database_Port.top = new FormAttachment(0, 122);
		fd_m_JDBC_Database_Port.left = new FormAttachment(100, -181);
		m_JDBC_Database_Port.setLayoutData(fd_m_JDBC_Database_Port);
			
		m_JDBC_Database_Port.addFocusListener(myFocusListener);
		m_JDBC_Database_Port.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		// title, tip will show for mouse-over on the label
		addInfoWidget(container, m_JDBC_Database_Port, fd_m_JDBC_Database_Port.top, 
				Messages.CreateLuceneConnectionPage_JDBC_Database_Title, 
				Messages.CreateLuceneConnectionPage_JDBC_Database_Tip);
		
		Label lblDatabaseUserName = new Label(container, SWT.NONE);
		FormData fd_lblDatabaseUserName = new FormData();
		fd_lblDatabaseUserName.top = new FormAttachment(0, 170);
		fd_lblDatabaseUserName.left = new FormAttachment(0, 5);
		lblDatabaseUserName.setLayoutData(fd_lblDatabaseUserName);
		lblDatabaseUserName.setText(Messages.CreateLuceneConnectionPage_JDBC_Database_User);
		
		m_JDBC_Database_User_Name = new Text(container, SWT.BORDER | SWT.SINGLE);
		FormData fd_m_JDBC_Database_User_Name = new FormData();
		fd_m_JDBC_Database_User_Name.right = new FormAttachment(100,-552);
		fd_m_JDBC_Database_User_Name.top = new FormAttachment(0, 166);
		fd_m_JDBC_Database_User_Name.left = new FormAttachment(0, 144);
		m_JDBC_Database_User_Name.setLayoutData(fd_m_JDBC_Database_User_Name);
		m_JDBC_Database_User_Name.addFocusListener(myFocusListener);
		m_JDBC_Database_User_Name.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		Label lblDatabasePassword = new Label(container, SWT.NONE);
		FormData fd_lblDatabasePassword = new FormData();
		fd_lblDatabasePassword.right = new FormAttachment(100, -417);
		fd_lblDatabasePassword.top = new FormAttachment(0, 166);
		fd_lblDatabasePassword.left = new FormAttachment(100, -531);
		lblDatabasePassword.setLayoutData(fd_lblDatabasePassword);
		lblDatabasePassword.setText(Messages.CreateLuceneConnectionPage_JDBC_Database_Password);
		
		// Optional: dialogChanged never checks it and fillValues does not load it, though
		// getConnectionInfo passes its text on.
		m_JDBC_Database_Password = new Text(container, SWT.BORDER|SWT.SINGLE|SWT.PASSWORD);
		FormData fd_m_JDBC_Database_Password = new FormData();
		fd_m_JDBC_Database_Password.right = new FormAttachment(100,-276);
		fd_m_JDBC_Database_Password.top = new FormAttachment(0, 162);
		fd_m_JDBC_Database_Password.left = new FormAttachment(100,-412);
		m_JDBC_Database_Password.setLayoutData(fd_m_JDBC_Database_Password);
		m_JDBC_Database_Password.addFocusListener(myFocusListener);
		m_JDBC_Database_Password.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		lbloptional = new Label(container, SWT.NONE);	
		FormData fd_lbloptional = new FormData();
		fd_lbloptional.right = new FormAttachment(100, -216);
		// This label's top lines up with the top of the password label rather than sitting below it.
		fd_lbloptional.top = new FormAttachment(lblDatabasePassword, 0, SWT.TOP);
		fd_lbloptional.left = new FormAttachment(100,-270);
		lbloptional.setLayoutData(fd_lbloptional);
		lbloptional.setText(Messages.CreateLuceneConnectionPage_lbloptional_text);
		
		// title, tip will show for mouse-over on the label
		addInfoWidget(container, lbloptional, fd_m_JDBC_Database_Password.top, 
				Messages.CreateLuceneConnectionPage_JDBC_Database_User_Title, 
				Messages.CreateLuceneConnectionPage_JDBC_Database_User_Tip);

		Label lblServerUserName = new Label(container, SWT.NONE);
		FormData fd_lblServerUserName = new FormData();
		fd_lblServerUserName.right = new FormAttachment(0, 111);
		fd_lblServerUserName.top = new FormAttachment(0, 210);
		fd_lblServerUserName.left = new FormAttachment(0, 5);
		lblServerUserName.setLayoutData(fd_lblServerUserName);
		lblServerUserName.setText(Messages.CreateLuceneConnectionPage_Username);
		
		m_userName = new Text(container, SWT.BORDER | SWT.SINGLE);
		FormData fd_m_userName = new FormData();
		fd_m_userName.right = new FormAttachment(100,-552);
		fd_m_userName.top = new FormAttachment(0, 206);
		fd_m_userName.left = new FormAttachment(0, 144);
		m_userName.setLayoutData(fd_m_userName);
		m_userName.addFocusListener(myFocusListener);
		m_userName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
			
		Label lblServerPassword = new Label(container, SWT.NONE);
		FormData fd_lblServerPassword = new FormData();
		fd_lblServerPassword.right = new FormAttachment(100, -417);
		fd_lblServerPassword.top = new FormAttachment(0, 206);
		fd_lblServerPassword.left = new FormAttachment(100, -531);
		lblServerPassword.setLayoutData(fd_lblServerPassword);
		lblServerPassword.setText(Messages.CreateLuceneConnectionpage_UserPwd);
		
		m_userPwd = new Text(container, SWT.BORDER|SWT.SINGLE|SWT.PASSWORD);
		FormData fd_m_userPwd = new FormData();
		fd_m_userPwd.right = new FormAttachment(100,-276);
		fd_m_userPwd.top = new FormAttachment(0, 202);
		fd_m_userPwd.left = new FormAttachment(100,-412);
		m_userPwd.setLayoutData(fd_m_userPwd);
		m_userPwd.addFocusListener(myFocusListener);
		m_userPwd.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		// title, tip will show for mouse-over on the label
		addInfoWidget(container, m_userPwd, fd_m_userPwd.top, 
				Messages.CreateLuceneConnectionPage_UsernameTitle, 
				Messages.CreateLuceneConnectionPage_UsernameTip);
		
		// The label is created before its text box so both can be hidden together by
		// setSentinelControlsVisible.
		m_sentinelUserLabel = new Label(container, SWT.NONE);
		FormData fd_m_sentinelUserLabel = new FormData();
		fd_m_sentinelUserLabel.right = new FormAttachment(0, 143);
		fd_m_sentinelUserLabel.top = new FormAttachment(0, 250);
		fd_m_sentinelUserLabel.left = new FormAttachment(0, 5);
		m_sentinelUserLabel.setLayoutData(fd_m_sentinelUserLabel);
		m_sentinelUserLabel.setText(Messages.CreateLuceneConnectionPage_SentinelUser);
		
		m_sentinelUser = new Text(container, SWT.BORDER | SWT.SINGLE);
		FormData fd_m_sentinelUser = new FormData();
		fd_m_sentinelUser.right = new FormAttachment(100,-552);
		fd_m_sentinelUser.top = new FormAttachment(0, 246);
		fd_m_sentinelUser.left = new FormAttachment(0, 143);
		m_sentinelUser.setLayoutData(fd_m_sentinelUser);
		m_sentinelUser.addFocusListener(myFocusListener);
		m_sentinelUser.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
			
		m_sentinelUserPwdLabel = new Label(container, SWT.NONE);
		FormData fd_m_sentinelUserPwdLabel = new FormData();
		fd_m_sentinelUserPwdLabel.right = new FormAttachment(100, -416);
		fd_m_sentinelUserPwdLabel.top = new FormAttachment(0, 246);
		fd_m_sentinelUserPwdLabel.left = new FormAttachment(100, -531);
		m_sentinelUserPwdLabel.setLayoutData(fd_m_sentinelUserPwdLabel);
		m_sentinelUserPwdLabel.setText(Messages.CreateLuceneConnectionPage_SentinelPwd);
		
		m_sentinelPwd = new Text(container, SWT.BORDER|SWT.SINGLE|SWT.PASSWORD);
		FormData fd_m_sentinelPwd = new FormData();
		fd_m_sentinelPwd.right = new FormAttachment(100,-276);
		fd_m_sentinelPwd.top = new FormAttachment(0, 241);
		fd_m_sentinelPwd.left = new FormAttachment(100,-412);
		m_sentinelPwd.setLayoutData(fd_m_sentinelPwd);
		m_sentinelPwd.addFocusListener(myFocusListener);
		m_sentinelPwd.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		// title, tip will show for mouse-over on the label
		addInfoWidget(container, m_sentinelPwd, fd_m_sentinelPwd.top, 
				Messages.CreateLuceneConnectionPage_SentinelUserTitle, 
				Messages.CreateLuceneConnectionPage_SentinelUserTip);
					
		btnShowAdvancedOptions = new Button(container, SWT.CHECK);		
		FormData fd_btnShowAdvancedOptions = new FormData();
		fd_btnShowAdvancedOptions.right = new FormAttachment(0, 163);
		fd_btnShowAdvancedOptions.top = new FormAttachment(0, 286);
		fd_btnShowAdvancedOptions.left = new FormAttachment(0, 12);
		btnShowAdvancedOptions.setLayoutData(fd_btnShowAdvancedOptions);
		btnShowAdvancedOptions.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking disables the advanced controls but keeps their values, which
				// getConnectionInfo still reads.
				if (btnShowAdvancedOptions.getSelection()) {
					enableAdvancedOptions(true);
				} else {
					enableAdvancedOptions(false);
				}
			}
		});
		btnShowAdvancedOptions.setText(Messages.CreateLuceneConnectionPage_btnShowAdvancedOptions_text);		

		advOptionsGroup = new Group(container, SWT.NONE);
		FormData fd_advOptionsGroup = new FormData();
		// Right edge follows m_connectionName, whose right edge sits at width - 89; top and bottom
		// are fixed, giving a group 579 - 308 = 271 pixels tall.
		fd_advOptionsGroup.right = new FormAttachment(m_connectionName, 0, SWT.RIGHT);
		fd_advOptionsGroup.bottom = new FormAttachment(0, 579);
		fd_advOptionsGroup.top = new FormAttachment(0, 308);
		fd_advOptionsGroup.left = new FormAttachment(0, 12);
		advOptionsGroup.setLayoutData(fd_advOptionsGroup);
		advOptionsGroup.setText("");
		advOptionsGroup.setLayout(new FormLayout());

		lblAdvOptionsGroup = new Label(advOptionsGroup, SWT.NONE);
		FormData fd_lblAdvOptionsGroup = new FormData();
		fd_lblAdvOptionsGroup.right = new FormAttachment(0, 190);
		fd_lblAdvOptionsGroup.top = new FormAttachment(0, 14);
		fd_lblAdvOptionsGroup.left = new FormAttachment(0, 10);
		lblAdvOptionsGroup.setLayoutData(fd_lblAdvOptionsGroup);
		lblAdvOptionsGroup.setText(Messages.CreateLuceneConnectionPage_UpdateJar);
		
		// Both radios share advOptionsGroup as parent, which is what makes them one exclusive pair
		// for user clicks.
		m_buttonYes = new Button(advOptionsGroup, SWT.RADIO);
		FormData fd_m_buttonYes = new FormData();
		fd_m_buttonYes.bottom = new FormAttachment(0, 55);
		fd_m_buttonYes.top = new FormAttachment(0, 35);
		fd_m_buttonYes.left = new FormAttachment(0, 13);
		m_buttonYes.setLayoutData(fd_m_buttonYes);
		m_buttonYes.setText(Messages.NewSentinelActionPluginPage_Yes);
		m_buttonYes.addFocusListener(myFocusListener);
		m_buttonYes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialogChanged();
			}
		});
		
		m_buttonNo = new Button(advOptionsGroup, SWT.RADIO);
		FormData fd_m_buttonNo = new FormData();
		fd_m_buttonNo.bottom = new FormAttachment(0, 55);
		fd_m_buttonNo.right = new FormAttachment(0, 98);
		fd_m_buttonNo.top = new FormAttachment(0, 35);
		fd_m_buttonNo.left = new FormAttachment(0, 58);
		m_buttonNo.setLayoutData(fd_m_buttonNo);
		m_buttonNo.setText(Messages.NewSentinelActionPluginPage_No);
		m_buttonNo.addFocusListener(myFocusListener);
		m_buttonNo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialogChanged();
			}
		});
		
		lblServeLib = new Label(advOptionsGroup, SWT.NONE);
		FormData fd_lblServeLib = new FormData();
		fd_lblServeLib.top = new FormAttachment(0, 69);
		fd_lblServeLib.left = new FormAttachment(0, 4);
		lblServeLib.setLayoutData(fd_lblServeLib);
		lblServeLib.setText(Messages.CreateLuceneConnectionPage_ServerLib);
		
		m_libDir = new Text(advOptionsGroup, SWT.BORDER | SWT.SINGLE);
		FormData fd_m_libDir = new FormData();
		fd_m_libDir.right = new FormAttachment(100, -85);
		fd_m_libDir.top = new FormAttachment(0, 90);
		fd_m_libDir.left = new FormAttachment(0, 11);
		m_libDir.setLayoutData(fd_m_libDir);
		m_libDir.addFocusListener(myFocusListener);
		m_libDir.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		// Resets only the lib path to the current platform's default and leaves the update-jars
		// choice alone; the setText fires m_libDir's modify listener, so validation runs again.
		Button useDefaultLibDir = new Button(advOptionsGroup, SWT.PUSH);
		FormData fd_useDefaultLibDir = new FormData();
		fd_useDefaultLibDir.right = new FormAttachment(100, -29);
		fd_useDefaultLibDir.top = new FormAttachment(0, 86);
		fd_useDefaultLibDir.left = new FormAttachment(100, -79);
		useDefaultLibDir.setLayoutData(fd_useDefaultLibDir);
		useDefaultLibDir.setText(Messages.Default);
		useDefaultLibDir.addFocusListener(myFocusListener);
		
		useDefaultLibDir.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same three-way choice as the platform listener, written as a negation: neither
				// of the first two labels, then the SentinelRD set or the fallback set.
				if(!m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel701) && 
						!m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel7))
				{	
					if(m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_SentinelRD))
					{
						m_libDir.setText(SENTINELRD_LIB_DIR);
					}
					else
					{
						m_libDir.setText(LOG_MANAGER_LIB_DIR);
					}
				}
				else
				{
					m_libDir.setText(SENTINEL_LIB_DIR);
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Kept in a field so enableAdvancedOptions can leave it enabled while the rest of the
		// group is switched.
		defaultLibIW = addInfoWidget(advOptionsGroup, useDefaultLibDir, fd_useDefaultLibDir.top, 
				Messages.CreateLuceneConnectionPage_ServerLibTitle, 
				Messages.CreateLuceneConnectionPage_ServerLibTip);
		
		Label lblServerConfig = new Label(advOptionsGroup, SWT.NONE);
		FormData fd_lblServerConfig = new FormData();
		fd_lblServerConfig.right = new FormAttachment(0, 207);
		fd_lblServerConfig.top = new FormAttachment(0, 132);
		fd_lblServerConfig.left = new FormAttachment(0, 4);
		lblServerConfig.setLayoutData(fd_lblServerConfig);
		lblServerConfig.setText(Messages.CreateLuceneConnectionPage_ServerConfig);
				
		m_configDir = new Text(advOptionsGroup, SWT.BORDER | SWT.SINGLE);
		FormData fd_m_configDir = new FormData();
		fd_m_configDir.right = new FormAttachment(100, -85);
		fd_m_configDir.top = new FormAttachment(0, 153);
		fd_m_configDir.left = new FormAttachment(0, 11);
		m_configDir.setLayoutData(fd_m_configDir);
		m_configDir.addFocusListener(myFocusListener);
		m_configDir.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
	
		// Works like the lib Default button but writes only m_configDir.
		Button useDefaultConfigDir = new Button(advOptionsGroup, SWT.PUSH);
		FormData fd_useDefaultConfigDir = new FormData();
		fd_useDefaultConfigDir.right = new FormAttachment(100, -26);
		fd_useDefaultConfigDir.top = new FormAttachment(0, 151);
		fd_useDefaultConfigDir.left = new FormAttachment(100, -79);
		useDefaultConfigDir.setLayoutData(fd_useDefaultConfigDir);
		useDefaultConfigDir.setText(Messages.Default);
		useDefaultConfigDir.addFocusListener(myFocusListener);
		
		useDefaultConfigDir.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel701) && 
						!m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel7))
				{
					if(m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_SentinelRD))
					{
						m_configDir.setText(SENTINELRD_CONFIG_DIR);
					}
					else
					{
						m_configDir.setText(LOG_MANAGER_CONFIG_DIR);
					}
				}
				else
					m_configDir.setText(SENTINEL_CONFIG_DIR);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		configDirIW = addInfoWidget(advOptionsGroup, useDefaultConfigDir, fd_useDefaultConfigDir.top, 
				Messages.CreateLuceneConnectionPage_ServerConfigTitle, 
				Messages.CreateLuceneConnectionPage_ServerConfigTip);

		Label lblAuthorLogin = new Label(advOptionsGroup, SWT.NONE);
		FormData fd_lblAuthorLogin = new FormData();
		fd_lblAuthorLogin.top = new FormAttachment(0, 195);
		fd_lblAuthorLogin.left = new FormAttachment(0, 4);
		lblAuthorLogin.setLayoutData(fd_lblAuthorLogin);
		lblAuthorLogin.setText(Messages.CreateLuceneConnectionPage_AuthorLogin);
		
		m_authLogin = new Text(advOptionsGroup, SWT.BORDER | SWT.SINGLE);
		// Starts empty; initialize sets no auth-login value itself and relies on the platform
		// listener to fill it.
		m_authLogin.setText("");
		FormData fd_m_authLogin = new FormData();
		fd_m_authLogin.right = new FormAttachment(100, -85);
		fd_m_authLogin.top = new FormAttachment(0, 216);
		fd_m_authLogin.left = new FormAttachment(0, 11);
		m_authLogin.setLayoutData(fd_m_authLogin);
		m_authLogin.addFocusListener(myFocusListener);
		m_authLogin.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		Button useDefaultAuthLogin = new Button(advOptionsGroup, SWT.PUSH);
		FormData fd_useDefaultAuthLogin = new FormData();
		fd_useDefaultAuthLogin.right = new FormAttachment(100, -26);
		fd_useDefaultAuthLogin.top = new FormAttachment(0, 214);
		fd_useDefaultAuthLogin.left = new FormAttachment(100, -79);
		useDefaultAuthLogin.setLayoutData(fd_useDefaultAuthLogin);
		useDefaultAuthLogin.setText(Messages.Default);
		
		// title, tip will show for mouse-over on the label
		authLoginIW = addInfoWidget(advOptionsGroup, useDefaultAuthLogin, fd_useDefaultAuthLogin.top, 
				Messages.CreateLuceneConnectionPage_ServerAuthLoginTitle, 
				Messages.CreateLuceneConnectionPage_ServerAuthLoginTip);
		
		// Although created after the advanced group, this pair lives in container on the
		// server-address row, beside m_serverIP at the same right-anchored offsets as the database
		// IP.
		lblCommunicationPort = new Label(container, SWT.NONE);	
		FormData fd_lblCommunicationPort = new FormData();
		fd_lblCommunicationPort.right = new FormAttachment(100, -417);
		fd_lblCommunicationPort.top = new FormAttachment(0, 90);
		fd_lblCommunicationPort.left = new FormAttachment(100,-531);
		lblCommunicationPort.setLayoutData(fd_lblCommunicationPort);
		lblCommunicationPort.setText(Messages.CreateLuceneConnectionPage_lblCommuncationPort_text);
		
		m_communicationPort = new Text(container, SWT.BORDER);	
		FormData fd_m_communicationPort = new FormData();
		fd_m_communicationPort.right = new FormAttachment(100,-276);
		fd_m_communicationPort.top = new FormAttachment(0, 84);
		fd_m_communicationPort.left = new FormAttachment(100,-412);
		m_communicationPort.setLayoutData(fd_m_communicationPort);
		m_communicationPort.setText(Communication_Port);
		
		useDefaultAuthLogin.addFocusListener(myFocusListener);
		// The auth-login Default button's selection listener is attached only here, after the port
		// widgets, but it still writes only m_authLogin.
		useDefaultAuthLogin.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel701) && 
						!m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel7))
				{
					if(m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_SentinelRD))
					{
						m_authLogin.setText(SENTINELRD_AUTH_LOGIN_DIR);
					}
					else
					{
						m_authLogin.setText(LOG_MANAGER_AUTH_LOGIN_DIR);
					}
				}
				else
					m_authLogin.setText(SENTINEL_AUTH_LOGIN_DIR);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// initialize below sets field text, which fires modify listeners and dialogChanged, so
		// this status lasts only until then; in create mode the still-empty name leaves the
		// connection-name error showing.
		setErrorMessage(null);
		setPageComplete(false);
		initialize();
		// Content is attached only after initialize, once every widget holds its starting text.
		scrollComposite.setContent(container);
		setControl(scrollComposite);
		
	}

	/**
	 * Walks the group's direct children and skips the three InfoWidget fields by equality, so they
	 * stay enabled; the radios and Default buttons are children too and switch with the text
	 * fields.
	 */
	private void enableAdvancedOptions(boolean enable) {
		for (Control child : advOptionsGroup.getChildren()) {
			if(!child.equals(authLoginIW) && !child.equals(configDirIW) && !child.equals(defaultLibIW))
				child.setEnabled(enable);
		}
	}

	/**
	 * Order matters: setting the platform text triggers the platform listener, which also fills
	 * the auth-login path and resets the radios, and the config and lib lines then write the same
	 * values again; fillValues runs last so stored values replace every default.
	 */
	private void initialize() 
	{
		m_targetPlatform.setText(Messages.CreateLuceneConnectionPage_Sentinel701);
		m_configDir.setText(SENTINEL_CONFIG_DIR);
		m_libDir.setText(SENTINEL_LIB_DIR);
		m_userName.setText(USER_NAME);
		m_sentinelUser.setText(SENTINEL_USER_NAME);
		m_buttonNo.setSelection(true);
		
		// Solution and collector plugins are held to the first platform label, as the combo is
		// disabled with it selected unless fillValues later loads another.
		if (m_pluginType == PluginType.SOLUTION || m_pluginType == PluginType.COLLECTOR)
		{
			m_targetPlatform.setEnabled(false);
		}
		m_JDBC_Database_Name.setText(JDBC_Database_Name);
		m_JDBC_Database_Port.setText(JDBC_Database_Port);
		m_JDBC_Database_User_Name.setText(JDBC_Database_User);
		m_communicationPort.setText(Communication_Port);
		// Needed even though the checkbox starts unchecked, because SWT controls start enabled.
		enableAdvancedOptions(false);
		if (isEdit) {
			fillValues();
		}
	}

	/**
	 * Reads the stored connection from
	 * <user.home>/.raltarex/pluginsdk/connections/<name>/config/sentinelreport.properties. For
	 * example, with home /home/u and name demo, that is
	 * /home/u/.raltarex/pluginsdk/connections/demo/config/sentinelreport.properties. Each key read
	 * below is expected to be present.
	 */
	private void fillValues() {
		String connectionHome = System.getProperty(SDKConstants.USER_HOME) + File.separator + CONNECTIONS_DIR + File.separator + connectionToEdit;
		Properties props = SDKUtil.loadProperties(connectionHome + File.separator + "config" + File.separator + "sentinelreport.properties");
		m_connectionName.setText(connectionToEdit);
		// The stored platform value is mapped to its combo label, as the Connections page shows it.
		// Setting the platform text fires its modify listener, which writes default paths. The
		// lib, config and auth-login values are therefore read after it, so they overwrite those
		// defaults.
		m_targetPlatform.setText(ConnectionsPreferencePage.convertPlatformToDisplayString(props.getProperty("sentinel.sdk.targettype")));
		m_serverIP.setText(props.getProperty("activemq.ip.server"));
		m_communicationPort.setText(props.getProperty("activemq.port.userapps"));
		m_libDir.setText(props.getProperty("sentinel.sdk.serverlibdir"));
		m_configDir.setText(props.getProperty("sentinel.sdk.serverconfigdir"));
		m_authLogin.setText(props.getProperty("sentinel.sdk.serverauthfile"));
		// No password is read: m_userPwd, m_sentinelPwd and the database password stay empty, so
		// dialogChanged keeps the page incomplete until the server password is typed again.
		m_userName.setText(props.getProperty("sentinel.sdk.serverusername"));
		
		m_sentinelUser.setText(props.getProperty("novell.sentinel.reports.initiatinguser"));
		m_JDBC_Database_Name.setText(props.getProperty("sentinel.sdk.databasename"));
		m_JDBC_Database_IP.setText(props.getProperty("sentinel.sdk.databaseip"));
		m_JDBC_Database_Port.setText(props.getProperty("sentinel.sdk.databaseport"));
		m_JDBC_Database_User_Name.setText(props.getProperty("sentinel.sdk.databaseusername"));
		// Only a case-insensitive no selects No; any other value, such as yes or true, selects
		// Yes, and both radios are set since setSelection does not clear the sibling.
		if (props.getProperty("sentinel.sdk.getupdatedjars").equalsIgnoreCase("no")) {
			m_buttonYes.setSelection(false);
			m_buttonNo.setSelection(true);
		} else {
			m_buttonYes.setSelection(true);
			m_buttonNo.setSelection(false);
		}
		
	}

	/**
	 * Validates the required fields and updates the page status.
	 */
	private void dialogChanged() {
		// Checks run in field order and stop at the first failure, so one error shows at a time;
		// with both the name and server address empty, only the name error appears.
		if (m_connectionName.getText().length() == 0) {
			updateStatus(Messages.CreateLuceneConnectionPage_ConnectionError);
			return;
		} 
		
		if (m_serverIP.getText().length() == 0) {
			updateStatus(Messages.CreateLuceneConnectionPage_ServerIPError);
			return;
		}
		// An empty port is not reported: the default is written back and the method returns before
		// the remaining checks and before updateStatus, so the page keeps the status of the
		// previous pass.
		if (m_communicationPort.getText().length() == 0) {
			this.m_communicationPort.setText(Communication_Port);
			return;
		}
		
		// Only the config path is required here; the lib and auth-login paths are not checked.
		if (m_configDir.getText().length() == 0) {
			updateStatus(Messages.CreateLuceneConnectionPage_ConfigDirError);
			return;
		}
		if (m_userName.getText().length() == 0) {
			updateStatus(Messages.CreateLuceneConnectionPage_UserNameError);
			return;
		}
		if (m_userPwd.getText().length() == 0) {
			updateStatus(Messages.CreateLuceneConnectionPage_UserPwdError);
			return;
		}
		
		if(m_JDBC_Database_Name.getText().length() == 0)
		{
			updateStatus(Messages.CreateLuceneConnectionPage_JDBCBatabaseNameError);
			return;
		}
		if(m_JDBC_Database_IP.getText().length() == 0)
		{
			updateStatus(Messages.CreateLuceneConnectionPage_JDBCBatabaseIPError);
			return;
		}
		if(m_JDBC_Database_Port.getText().length() == 0)
		{
			updateStatus(Messages.CreateLuceneConnectionPage_JDBCBatabasePortError);
			return;
		}
		if(m_JDBC_Database_User_Name.getText().length() == 0)
		{
			updateStatus(Messages.CreateLuceneConnectionPage_JDBCBatabaseUserNameError);
			return;
		}
		
		// The second login pair is required only for the Sentinel701 and Sentinel7 labels; for the
		// others it is hidden and skipped.
		if(m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel701) || 
				m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel7))
		{
			if(m_sentinelUser.getText().length() == 0)
			{
				updateStatus(Messages.CreateLuceneConnectionPage_SentinelUserError);
				return;
			}
			if(m_sentinelPwd.getText().length() == 0)
			{
				updateStatus(Messages.CreateLuceneConnectionPage_SentinelPwdError);
				return;
			}
		}
		
		// Reached only when every check passes, and this is the only call that marks the page
		// complete.
		updateStatus(null);
	
	}
	
	/**
	 * A non-null message shows the error and marks the page incomplete; null clears the error and
	 * marks it complete.
	 */
	private void updateStatus(String message) {
		
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	/**
	 * Hides rather than disables; getConnectionInfo still reads the hidden fields, so any text
	 * typed earlier is passed on.
	 */
	private void setSentinelControlsVisible(boolean state)
	{
		m_sentinelUser.setVisible(state);
		m_sentinelUserLabel.setVisible(state);
		m_sentinelPwd.setVisible(state);
		m_sentinelUserPwdLabel.setVisible(state);		
	}	
	
	/**
	 * Returns true only when a directory for the name exists, the question is shown and the user
	 * declines. Accepting records the directory in m_connectionToOverwrite and clears
	 * m_showDuplicateErrorMessage, so later calls return false without asking until the name
	 * changes. An empty name, a missing path or a plain file of that name all return false.
	 */
	private boolean isDuplicateConnectionName() {
		if (m_connectionName.getText().length() == 0) {
			return false;
		} 
		String connectionHome = System.getProperty(SDKConstants.USER_HOME) + File.separator + CONNECTIONS_DIR + File.separator + m_connectionName.getText();
		File dir = new File (connectionHome);
		if(dir.isDirectory())
		{
			if (m_showDuplicateErrorMessage) {
				// NLS.bind substitutes the full directory path into the message, so the user sees
				// which directory would be replaced.
				boolean result = MessageDialog.openQuestion(getShell(), Messages.CreateLuceneConnection_Title, 
						NLS.bind(Messages.CreateLuceneConnectionPage_OverwriteConnection, connectionHome));
				if (!result) {
					m_connectionName.setFocus();
					m_connectionToOverwrite = null;
					return true;
				}
				m_connectionToOverwrite = dir;
				m_showDuplicateErrorMessage = false;
			}
		}
		return false;
	}
	
	/**
	 * Builds a fresh Connection from the current widgets on each call; SOLUTION and COLLECTOR get
	 * their pack targets, and REPORT or any other type gets the report target.
	 */
	@Override
	public String getArguments() {
		Connection connection = getConnectionInfo();
		if (m_pluginType == PluginType.SOLUTION) {
			return connection.getArguments(BuildType.EDIT_SOLUTION_PACK.getTarget());
		} else if (m_pluginType == PluginType.COLLECTOR) {
			return connection.getArguments(BuildType.EDIT_COLLECTOR_PACK.getTarget());
		} else {
			return connection.getArguments(BuildType.EDIT_REPORT.getTarget());
		}
	}
	
	/**
	 * Maps the combo label back to a platform constant: the LogManager, Sentinel7 and SentinelRD
	 * labels each have their own, and the Sentinel701 label or unmatched text falls back to
	 * SENTINEL_PLATFORM. Every other value is copied from its widget as typed, without trimming.
	 */
	public Connection getConnectionInfo() {
		String platform = SDKConstants.SENTINEL_PLATFORM;
		if(m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_LogManager))
			platform = SDKConstants.LOG_MANAGER_PLATFORM;
		else if(m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel7))
			platform = SDKConstants.SENTINEL7_PLATFORM;
		else if(m_targetPlatform.getText().equalsIgnoreCase(Messages.CreateLuceneConnectionPage_SentinelRD))
			platform = SDKConstants.SENTINELRD_PLATFORM;

		Connection connection = new Connection();
		connection.setConnectionChoices(m_connectionChoices);
		connection.setConnectionName(m_connectionName.getText());
		connection.setTargetPlatform(platform);
		connection.setServerIP(m_serverIP.getText());
		connection.setCommunicationPort(this.m_communicationPort.getText());
		connection.setTargetLibDir(m_libDir.getText());
		connection.setTargetConfigDir(m_configDir.getText());
		connection.setServerAuthFile(m_authLogin.getText());
		connection.setUpateJars(m_buttonYes.getSelection());
		connection.setTargetUserName(m_userName.getText());
		connection.setTargetPassword(m_userPwd.getText());
		
		connection.setSentinelUser(m_sentinelUser.getText());
		connection.setSentinelPassword(m_sentinelPwd.getText());		
		connection.setJDBCDatabase(m_JDBC_Database_Name.getText());
		connection.setJDBCDatabaseIP(m_JDBC_Database_IP.getText());
		connection.setJDBCDatabasePort(m_JDBC_Database_Port.getText());
		connection.setJDBCDatabaseUser(m_JDBC_Database_User_Name.getText());
		connection.setJDBCDatabasePassword(m_JDBC_Database_Password.getText());
		// Null unless the user agreed to overwrite an existing directory under the current name.
		connection.setConnectionToOverwrite(m_connectionToOverwrite);
		return connection;
	}
	
	/**
	 * Runs the duplicate-name check whenever a listened field gains focus in create mode, reading
	 * isEdit from the enclosing page at each event.
	 */
	class MyFocusListener implements FocusListener
	{
		
		// guards against re-entry while the overwrite question dialog is open
		private boolean inUsed = false;
		@Override
		public void focusGained(FocusEvent e) 
		{
			if (inUsed) 
			{
				return;
			}
			inUsed = true;
			// The result is not used here; a declined overwrite acts only through the check's own
			// focus move to the name field and the cleared overwrite target.
			if(!isEdit){
				isDuplicateConnectionName();
			}
			inUsed = false;
		}

		@Override
		public void focusLost(FocusEvent e) 
		{
			
		}
	}

	@Override
	public boolean onPerformFinish() {
		if (isEdit && isDuplicateConnectionName()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fixed request of 850 by 800 pixels, independent of the sizes the widgets would compute.
	 */
	@Override
	public Point getPreferredSize() {
		return new Point(850,800);
	}

	/**
	 * Affects the platform combo only when called before createControl, because initialize reads
	 * it there; getArguments reads it on each call.
	 */
	public void setPluginType(PluginType pluginType) {
		m_pluginType = pluginType;
		
	}
	
}
