package com.raltarex.sentinel.sdk.prefs;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.widgets.HistoryTextField;
import com.raltarex.sentinel.sdk.widgets.InfoWidget;

import java.io.File;
import java.util.Properties;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 *The Sentinel SMTP Preference Page.
 */
public final class SentinelSMTPPreferencePage extends FieldEditorPreferencePage
                                              implements IWorkbenchPreferencePage, ModifyListener {
  /**
   * Each key is handed to its HistoryTextField. performOk also uses it as the preference store key
   * that it resets to an empty string when that combo has no items.
   */
  private static String SMTP_SERVER_FIELDKEY = "SubmitSMTPServerKey"; //$NON-NLS-1$
  private static String SMTP_USER_FIELDKEY = "SubmitSMTPUserKey"; //$NON-NLS-1$
  private static String SMTP_FROM_FIELDKEY = "SubmitSMTPFromKey"; //$NON-NLS-1$

  private HistoryTextField          m_server;     /** The SMTP server that we should connect to */
  private HistoryTextField          m_user;       /** The SMTP user that will be connecting */
  private HistoryTextField          m_from;       /** The sender address for email notification */
  /**
   * The password has no history list. performOk writes its text as typed to both the preference
   * store and dev.properties.
   */
  private Text                      m_password;
  
  private StringBuffer devPropFileName = new StringBuffer();
  private Properties devProps;

  /**
   * This is the same path as DEV_PROP_FILE in SentinelSDKPreferencePage, so both pages read and
   * write this one file.
   */
  private static String DEV_PROP_FILE = File.separator+".raltarex"+File.separator+"pluginsdk"+File.separator+"dev.properties";

  
  /**
   * Create a new SentinelSMTPPreferencePage.
   */
  public SentinelSMTPPreferencePage() {
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(Activator.getDefault().getPreferenceStore());
    devPropFileName.append(System.getProperty(SDKConstants.USER_HOME));
    devPropFileName.append(DEV_PROP_FILE);
    // This copy is used only to seed the fields. performOk loads the file again before saving.
    devProps = SDKUtil.loadProperties(devPropFileName.toString());
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite area = parent;
    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new FormLayout());
    container.setLayoutData(createGridData(200, 200, true, true));

    // The add calls must stay in this order. Each section attaches its top to the control created
    // by the one before it: user to server, password to user, from to password.
    addServerPreference(container);
    addUserPreference(container);
    addPasswordPreference(container);
    addFromPreference(container);

    return area;
  }

  /**
   * Init.
   * 
   * @param workbench
   *            the workbench
   * @see IWorkbenchPreferencePage#init(IWorkbench)
   */
  public void init(IWorkbench workbench) {

  }

  /**
   * Perform defaults.
   * 
   * @see FieldEditorPreferencePage#performDefaults()
   */
  @Override
  protected void performDefaults() {
    // Emptying the user combo means the next performOk finds no items and resets
    // SMTP_USER_FIELDKEY to an empty string before saving the history. The other three fields are
    // not touched.
    m_user.getComboControl().removeAll();

    super.performDefaults();
  }

  /**
   * This currently accepts everything, so the page never becomes invalid and performOk always
   * saves.
   */
  private boolean validatePage() {
    setErrorMessage(null);
    setValid(true);
    
    return true;
  }

  /**
   * Perform ok.
   * 
   * @return true, if successful
   * @see FieldEditorPreferencePage#performOk()
   */
  @Override
  public boolean performOk() {
    // The page has no field editors, so the base call has none to store. Its result is ignored.
    super.performOk();
    if (validatePage()) {
      // reread the file: the Sentinel SDK page of the same dialog saves the author to it first
      devProps = SDKUtil.loadProperties(devPropFileName.toString());
      // The four keys are set on the freshly loaded object and written in one save at the end.
      // Keys owned by the other page, such as the author, are carried along unchanged.
      if(m_user.getComboControl().getItemCount() < 1) {
        Activator.getDefault().getPreferenceStore().setValue(SMTP_USER_FIELDKEY, ""); //$NON-NLS-1$
      }
      m_user.saveToHistory();
      Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_SMTPUSER, m_user.getText());
      devProps.setProperty(SDKConstants.PREF_SMTPUSER, m_user.getText());
      if(m_from.getComboControl().getItemCount() < 1) {
        Activator.getDefault().getPreferenceStore().setValue(SMTP_FROM_FIELDKEY, ""); //$NON-NLS-1$
      }
      m_from.saveToHistory();
      Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_SMTPFROM, m_from.getText());
      devProps.setProperty(SDKConstants.PREF_SMTPFROM, m_from.getText());
      if(m_server.getComboControl().getItemCount() < 1) {
        Activator.getDefault().getPreferenceStore().setValue(SMTP_SERVER_FIELDKEY, ""); //$NON-NLS-1$
      }
      m_server.saveToHistory();
      Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_SMTPHOST, m_server.getText());
      devProps.setProperty(SDKConstants.PREF_SMTPHOST, m_server.getText());
      Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_SMTPPASS, m_password.getText());
      devProps.setProperty(SDKConstants.PREF_SMTPPASS, m_password.getText());
      // The file is saved with the same header comment the SDK page uses for it.
      SDKUtil.saveProperties(devPropFileName.toString(), devProps, SDKUtil.DEV_PROP_COMMENT);

      return true;
    } else {
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
   */
  @Override
  protected void createFieldEditors() {
  }

  /**
   * Adds the server preference.
   * 
   * @param container
   *            the container
   */
  private void addServerPreference(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText(Messages.Preference_SMTPHostColon);

    FormData data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(50, 0);
    l.setLayoutData(data);

    m_server = new HistoryTextField(container, SMTP_SERVER_FIELDKEY);
    m_server.addModifyListener(this);

    data = new FormData();
    data.top = new FormAttachment(l, 5);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -100);
    m_server.setLayoutData(data);

    // A value from dev.properties replaces this selection at the end of the method.
    m_server.selectFirstInList();

    // Add an info widget to provide an example for the text box
    InfoWidget widg = new InfoWidget(container, Messages.Preference_SMTPHost, Messages.Preference_SMTPHostExample);
    data = new FormData();
    data.top = new FormAttachment(l, 5);
    data.left = new FormAttachment(m_server, 5);
    widg.setLayoutData(data);
    
    // validatePage always returns true, so these key handlers only ever keep the page valid.
    m_server.getComboControl().addKeyListener( new KeyListener() {

      public void keyPressed(KeyEvent e) {
        if( validatePage() ) { 
          //The page is valid, the Ok and apply buttons can be enabled
          setValid( true );
        } else { 
          //The page is invalid, disable the Ok and apply buttons
          setValid( false );
        }

      }

      public void keyReleased(KeyEvent e) {
        if( validatePage() ) { 
          //The page is valid, the Ok and apply buttons can be enabled
          setValid( true );
        } else { 
          //The page is invalid, disable the Ok and apply buttons
          setValid( false );
        }

      }
      
    });

    // The modify event from this setText is ignored, because modifyText waits until the from field
    // exists.
    if (devProps.getProperty(SDKConstants.PREF_SMTPHOST) != null) {
      m_server.setText(devProps.getProperty(SDKConstants.PREF_SMTPHOST));
    }
  }

  /**
   * Adds the user preference.
   * 
   * @param container
   *            the container
   */
  private void addUserPreference(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText(Messages.Preference_SMTPUserColon);

    FormData data = new FormData();
    data.top = new FormAttachment(m_server, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(50, 0);
    l.setLayoutData(data);

    m_user = new HistoryTextField(container, SMTP_USER_FIELDKEY);
    m_user.addModifyListener(this);

    data = new FormData();
    data.top = new FormAttachment(l, 5);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -100);
    m_user.setLayoutData(data);

    m_user.selectFirstInList();

    // Add an info widget to provide an example for the text box
    InfoWidget widg = new InfoWidget(container, Messages.Preference_SMTPUser, Messages.Preference_SMTPUserExample);
    data = new FormData();
    data.top = new FormAttachment(l, 5);
    data.left = new FormAttachment(m_user, 5);
    widg.setLayoutData(data);
    
    m_user.getComboControl().addKeyListener( new KeyListener() {

      public void keyPressed(KeyEvent e) {
        if( validatePage() ) { 
          //The page is valid, the Ok and apply buttons can be enabled
          setValid( true );
        } else { 
          //The page is invalid, disable the Ok and apply buttons
          setValid( false );
        }

      }

      public void keyReleased(KeyEvent e) {
        if( validatePage() ) { 
          //The page is valid, the Ok and apply buttons can be enabled
          setValid( true );
        } else { 
          //The page is invalid, disable the Ok and apply buttons
          setValid( false );
        }

      }
      
    });

    if (devProps.getProperty(SDKConstants.PREF_SMTPUSER) != null) {
      m_user.setText(devProps.getProperty(SDKConstants.PREF_SMTPUSER));
    }
  }

  /**
   * Adds the password preference.
   * 
   * @param container
   *            the container
   */
  private void addPasswordPreference(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText(Messages.Preference_SMTPPassword);

    FormData data = new FormData();
    data.top = new FormAttachment(m_user, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(50, 0);
    l.setLayoutData(data);

    m_password = new Text(container, SWT.PASSWORD | SWT.BORDER);
    // modifyText does not test m_password for null, but its other checks already ignore every
    // event until addFromPreference has run.
    m_password.addModifyListener(this);

    data = new FormData();
    data.top = new FormAttachment(l, 5);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -100);
    m_password.setLayoutData(data);

    // The password is seeded only from dev.properties, never from the preference store.
    if (devProps.getProperty(SDKConstants.PREF_SMTPPASS) != null) {
      m_password.setText(devProps.getProperty(SDKConstants.PREF_SMTPPASS));
    }
  }

  /**
   * Adds the from preference.
   * 
   * @param container
   *            the container
   */
  private void addFromPreference(Composite container) {
    Label l = new Label(container, SWT.NONE);
    l.setText(Messages.Preference_SMTPFromColon);

    FormData data = new FormData();
    // The from label attaches below the password field, so addPasswordPreference must run first.
    data.top = new FormAttachment(m_password, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(50, 0);
    l.setLayoutData(data);

    m_from = new HistoryTextField(container, SMTP_FROM_FIELDKEY);
    m_from.addModifyListener(this);

    data = new FormData();
    data.top = new FormAttachment(l, 5);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -100);
    m_from.setLayoutData(data);

    m_from.selectFirstInList();

    // Add an info widget to provide an example for the text box
    InfoWidget widg = new InfoWidget(container, Messages.Preference_SMTPFrom, Messages.Preference_SMTPFromExample);
    data = new FormData();
    data.top = new FormAttachment(l, 5);
    data.left = new FormAttachment(m_from, 5);
    widg.setLayoutData(data);
    
    m_from.getComboControl().addKeyListener( new KeyListener() {

      public void keyPressed(KeyEvent e) {
        if( validatePage() ) { 
          //The page is valid, the Ok and apply buttons can be enabled
          setValid( true );
        } else { 
          //The page is invalid, disable the Ok and apply buttons
          setValid( false );
        }

      }

      public void keyReleased(KeyEvent e) {
        if( validatePage() ) { 
          //The page is valid, the Ok and apply buttons can be enabled
          setValid( true );
        } else { 
          //The page is invalid, disable the Ok and apply buttons
          setValid( false );
        }

      }
      
    });

    if (devProps.getProperty(SDKConstants.PREF_SMTPFROM) != null) {
      m_from.setText(devProps.getProperty(SDKConstants.PREF_SMTPFROM));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see ModifyListener#modifyText(ModifyEvent)
   */
  public void modifyText(ModifyEvent event) {
    // m_from is created last, so this guard ignores all modify events fired while createContents
    // is still building the page.
    if ((m_from != null) && ((m_user != null) && (m_server != null))) {
      if( validatePage() ) { 
        //The page is valid, the Ok button can be enabled
        setValid( true );
      } else { 
        //The page is invalid, disable the Ok button
        setValid( false );
      }

    }
  }

  /**
   * Create gridData using the provided parameters for widget size
   * 
   * @param width required width in pixels (used as a widthHint)
   * @param height required height in pixels (used as a heightHint)
   * @param hFill if true then horizontal fill is activated
   * @param vFill if true then vertical fill is activated
   * @return specified GridData
   */
  private GridData createGridData(int width, int height, boolean hFill, boolean vFill) {
    // For example, (200, 200, true, true) gives FILL and FILL alignment, grabbing in both
    // directions, and size hints of 200 by 200.
    return createGridData(width, height, hFill ? GridData.FILL : GridData.BEGINNING, vFill ? GridData.FILL
                                                                                          : GridData.CENTER, hFill,
                          vFill);
  }

  /**
   * Create gridData using the provided parameters for widget size and orientation
   * 
   * @param width required width in pixels (used as a widthHint)
   * @param height required height in pixels (used as a heightHint)
   * @param hAlign horizontal alignment
   * @param vAlign vertical alignment
   * @param hGrab if true then horizontal grab is activated
   * @param vGrab if true then vertical grab is activated
   * @return specified GridData
   */
  private GridData createGridData(int width, int height, int hAlign, int vAlign, boolean hGrab, boolean vGrab) {
    GridData gd = new GridData(hAlign, vAlign, hGrab, vGrab);
    gd.widthHint = width;
    gd.heightHint = height;
    return gd;
  }
}
