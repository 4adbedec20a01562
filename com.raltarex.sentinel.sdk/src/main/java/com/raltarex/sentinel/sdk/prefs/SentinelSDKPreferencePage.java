/*
 * Shows a workbench preference page with three history combo fields (iReport home directory,
 * OpenOffice home directory and plugin author) and a check box for hiding empty plugin folders.
 * The constructor loads three properties files under the user's home folder. The add methods then
 * build the controls, each section anchored under the one before it, and seed the fields from
 * those files. While the user edits a field, modifyText checks that the iReport or OpenOffice
 * folder holds an expected launcher and shows a warning if it does not. performOk writes each
 * value to the plugin's preference store and back into its properties file, except the check box,
 * which goes only to the store.
 */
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class SentinelSDKPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage,
		ModifyListener {
	/**
	 * Each of these three keys is handed to its HistoryTextField. It is also the preference store
	 * key that performOk sets to an empty string when that field's combo holds no items.
	 */
	private static String AUTHOR_FIELDKEY = "AuthorKey";
	private static String IREPORT_HOMEDIR_FIELDKEY = "IReportHomeDirKey";
	private static String OPENOFFICE_HOMEDIR_FIELDKEY = "OpenOfficeHomeDirKey";
	private HistoryTextField m_pluginAuthor;
	private HistoryTextField m_iReportHomeDir;
	private HistoryTextField m_openOfficeHomeDir;
	private Button m_iReportBtn;
	private Button m_openOfficeBtn;
	private Button m_hideEmptyPluginFolders;
	
	/**
	 * Full paths of the three properties files, built once in the constructor from the user home
	 * plus the relative constants below and reused by every load and save.
	 */
	private StringBuffer devPropFileName = new StringBuffer();
	private StringBuffer iReportPropFileName = new StringBuffer();
	private StringBuffer ooPropFileName = new StringBuffer();
	
	/**
	 * Loaded once at construction and kept for the life of the page. performOk sets one key in
	 * each and writes the whole set back, so other keys read from the file are written out again
	 * with it.
	 */
	private Properties devProps;
	private Properties iReportProps;
	private Properties openOfficeProps;
	
	/**
	 * With a user home of /home/u this resolves to /home/u/.raltarex/pluginsdk/dev.properties. The
	 * other two files sit in the same folder.
	 */
	private static String DEV_PROP_FILE = File.separator + ".raltarex" + File.separator + "pluginsdk" +  File.separator + "dev.properties";
	private static String IREPORT_PROP_FILE = File.separator + ".raltarex" + File.separator + "pluginsdk" +  File.separator + "iReport.properties";
	private static String OPENOFFICE_PROP_FILE = File.separator + ".raltarex" + File.separator + "pluginsdk" +  File.separator + "oo.properties";
	
	/**
	 * Properties are loaded here, before createContents runs, because the add methods read them to
	 * seed the fields. noDefaultAndApplyButton removes the Restore Defaults and Apply buttons, so
	 * OK is the path that saves.
	 */
	public SentinelSDKPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		
		iReportPropFileName.append(System.getProperty(SDKConstants.USER_HOME));
		iReportPropFileName.append(IREPORT_PROP_FILE);
		
		ooPropFileName.append(System.getProperty(SDKConstants.USER_HOME));
		ooPropFileName.append(OPENOFFICE_PROP_FILE);
		
		devPropFileName.append(System.getProperty(SDKConstants.USER_HOME));
		devPropFileName.append(DEV_PROP_FILE);
		
		iReportProps = SDKUtil.loadProperties(iReportPropFileName.toString());
		openOfficeProps = SDKUtil.loadProperties(ooPropFileName.toString());		
		devProps = SDKUtil.loadProperties(devPropFileName.toString());		
		
		noDefaultAndApplyButton();
	}

	/**
	 * The call order matters: each section after the first attaches its top edge to a control made
	 * by the section before it, so reordering would attach to a field that is still null. The
	 * parent itself is returned, not the new container.
	 */
	protected Control createContents(Composite parent) {
		Composite area = parent;

		Composite container = new Composite(area, SWT.NULL);
		container.setLayout(new FormLayout());
		// Asks for a 200 by 200 size hint that fills and grabs space both ways; see the two
		// createGridData overloads.
		container.setLayoutData(createGridData(200, 200, true, true));
		addIReportPreference(container);
		addOpenOfficePreference(container);
		addAuthorPreference(container);
		addHideEmptyFolderPreference(container);
		return area;
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Resets the store default for the hide flag to false and unticks the box, guarding against a
	 * box that was never created or is already disposed.
	 */
	protected void performDefaults() {
		getPreferenceStore().setDefault(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS, false);

		if (m_hideEmptyPluginFolders != null && !m_hideEmptyPluginFolders.isDisposed())
			m_hideEmptyPluginFolders.setSelection(false);

		super.performDefaults();
	}

	/**
	 * Clears any error and marks the page valid. It returns true on every call, so the key
	 * listeners and modifyText always leave the page valid.
	 */
	private boolean validatePage() {
		setErrorMessage(null);
		setValid(true);
		return true;
	}

	public boolean performOk() {
		// Runs the superclass save first; this page creates no field editors, so the values below
		// are written by hand.
		super.performOk();

		if (validatePage()) {
			
			// When the combo has no history items, the stored value under the field key is reset
			// to an empty string before the current text is passed to saveToHistory.
			if (m_iReportHomeDir.getComboControl().getItemCount() < 1)
				Activator.getDefault().getPreferenceStore().setValue(IREPORT_HOMEDIR_FIELDKEY, "");

			m_iReportHomeDir.saveToHistory();
			// The path is stored both as the value and as the default, so a later reset of this
			// key gives back the last saved path rather than an empty one.
			Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_IREPORT_PATH,
					m_iReportHomeDir.getText());
			Activator.getDefault().getPreferenceStore().setDefault(SDKConstants.PREF_IREPORT_PATH,
					m_iReportHomeDir.getText());
			
			// Mirrors the path into iReport.properties, alongside the other keys already loaded
			// from that file.
			iReportProps.setProperty(SDKConstants.PREF_IREPORT_PATH, m_iReportHomeDir.getText());
			SDKUtil.saveProperties(iReportPropFileName.toString(), iReportProps);
			
			if (m_openOfficeHomeDir.getComboControl().getItemCount() < 1)
				Activator.getDefault().getPreferenceStore().setValue(OPENOFFICE_HOMEDIR_FIELDKEY, "");

			m_openOfficeHomeDir.saveToHistory();
			Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_OPENOFFICE_PATH,
					m_openOfficeHomeDir.getText());
			Activator.getDefault().getPreferenceStore().setDefault(SDKConstants.PREF_OPENOFFICE_PATH,
					m_openOfficeHomeDir.getText());
			
			openOfficeProps.setProperty(SDKConstants.PREF_OPENOFFICE_PATH, m_openOfficeHomeDir.getText());
			SDKUtil.saveProperties(ooPropFileName.toString(), openOfficeProps);

			if (m_pluginAuthor.getComboControl().getItemCount() < 1)
				Activator.getDefault().getPreferenceStore().setValue(AUTHOR_FIELDKEY, "");

			m_pluginAuthor.saveToHistory();
			// The author gets a store value but, unlike the two paths, no store default.
			Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_PLUGIN_AUTHOR,
					m_pluginAuthor.getText());
		
			devProps.setProperty(SDKConstants.PREF_PLUGIN_AUTHOR, m_pluginAuthor.getText());
			// The author file is the only one saved with the extra comment argument from SDKUtil.
			SDKUtil.saveProperties(devPropFileName.toString(), devProps, SDKUtil.DEV_PROP_COMMENT);

			// The hide flag lives only in the preference store; no properties file receives it.
			Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS,
					m_hideEmptyPluginFolders.getSelection());

			return true;
		}
		return false;
	}

	protected void createFieldEditors() {
	}

	private void addIReportPreference(Composite container) {
		Label l = new Label(container, SWT.NULL);
		l.setText(Messages.Preference_IReportHomeDir);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		// The label spans from 10 pixels in to the middle of the container.
		data.right = new FormAttachment(50, 0);
		l.setLayoutData(data);

		m_iReportHomeDir = new HistoryTextField(container, IREPORT_HOMEDIR_FIELDKEY);
		m_iReportHomeDir.addModifyListener(this);
		data = new FormData();
		data.top = new FormAttachment(l, 5);
		data.left = new FormAttachment(0, 10);
		// Ending 100 pixels short of the right edge leaves room for the Browse button and the info
		// widget, which are chained to the field's right side.
		data.right = new FormAttachment(100, -100);
		m_iReportHomeDir.setLayoutData(data);
		m_iReportHomeDir.selectFirstInList();

		m_iReportBtn = new Button(container, SWT.PUSH);
		m_iReportBtn.setText(Messages.Browse);
		
		m_iReportBtn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				String dir = browseForDirectory(Messages.Preference_IReportHomeDirExample);
				// DirectoryDialog.open returns null when the dialog is cancelled. Both that and an
				// empty string leave the field as it was.
				if (dir != null && dir.length() > 0) {
					m_iReportHomeDir.setText(dir);
				}
			}

		});

		data = new FormData();
		data.top = new FormAttachment(l, 5);
		data.left = new FormAttachment(m_iReportHomeDir, 5);
		m_iReportBtn.setLayoutData(data);

		// Add info widget
		InfoWidget widg = new InfoWidget(container, Messages.Preference_IReportHomeDirTitle,
				Messages.Preference_IReportHomeDirExample);
		data = new FormData();
		data.top = new FormAttachment(l, 5);
		data.left = new FormAttachment(m_iReportBtn, 5);
		widg.setLayoutData(data);

		// Revalidates on every key press and release in the combo itself, on top of the modify
		// listener registered above.
		m_iReportHomeDir.getComboControl().addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (validatePage())
					setValid(true);
				else
					setValid(false);
			}

			public void keyReleased(KeyEvent e) {
				if (validatePage())
					setValid(true);
				else
					setValid(false);
			}
		});
		
		// A path from the properties file overrides whatever selectFirstInList picked from
		// history. When the key is missing, the history choice stays.
		if ( iReportProps.getProperty(SDKConstants.PREF_IREPORT_PATH) != null ){
			m_iReportHomeDir.setText( iReportProps.getProperty(SDKConstants.PREF_IREPORT_PATH));
		}

	}

	private void addOpenOfficePreference(Composite container) {
		Label l = new Label(container, SWT.NULL);
		l.setText(Messages.Preference_OpenOfficeHomeDir);
		FormData data = new FormData();
		// Anchored below the iReport field, so addIReportPreference must have run first.
		data.top = new FormAttachment(m_iReportHomeDir, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(50, 0);
		l.setLayoutData(data);

		m_openOfficeHomeDir = new HistoryTextField(container, OPENOFFICE_HOMEDIR_FIELDKEY);
		m_openOfficeHomeDir.addModifyListener(this);
		data = new FormData();
		data.top = new FormAttachment(l, 5);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -100);
		m_openOfficeHomeDir.setLayoutData(data);
		m_openOfficeHomeDir.selectFirstInList();


		m_openOfficeBtn = new Button(container, SWT.PUSH);
		m_openOfficeBtn.setText(Messages.Browse);
		
		m_openOfficeBtn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				String dir = browseForDirectory(Messages.Preference_OpenOfficeHomeDirExample);
				if (dir != null && dir.length() > 0) {
					m_openOfficeHomeDir.setText(dir);
				}
			}

		});

		data = new FormData();
		data.top = new FormAttachment(l, 5);
		data.left = new FormAttachment(m_openOfficeHomeDir, 5);
		m_openOfficeBtn.setLayoutData(data);

		// Add info widget
		InfoWidget widg = new InfoWidget(container, Messages.Preference_OpenOfficeHomeDirTitle,
				Messages.Preference_OpenOfficeHomeDirExample);
		data = new FormData();
		data.top = new FormAttachment(l, 5);
		data.left = new FormAttachment(m_openOfficeBtn, 5);
		widg.setLayoutData(data);

		m_openOfficeHomeDir.getComboControl().addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (validatePage())
					setValid(true);
				else
					setValid(false);
			}

			public void keyReleased(KeyEvent e) {
				if (validatePage())
					setValid(true);
				else
					setValid(false);
			}
		});
		
		// Same override as in the iReport section, reading oo.properties.
		if ( openOfficeProps.getProperty(SDKConstants.PREF_OPENOFFICE_PATH) != null ){
			m_openOfficeHomeDir.setText( openOfficeProps.getProperty(SDKConstants.PREF_OPENOFFICE_PATH));
		}

	}

	private void addAuthorPreference(Composite container) {
		Label l = new Label(container, SWT.NULL);
		l.setText(Messages.Preference_Author);
		FormData data = new FormData();
		// Anchored below the OpenOffice field, so addOpenOfficePreference must have run first.
		data.top = new FormAttachment(m_openOfficeHomeDir, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(50, 0);
		l.setLayoutData(data);

		m_pluginAuthor = new HistoryTextField(container, AUTHOR_FIELDKEY);
		m_pluginAuthor.addModifyListener(this);
		data = new FormData();
		data.top = new FormAttachment(l, 5);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -100);
		m_pluginAuthor.setLayoutData(data);
		m_pluginAuthor.selectFirstInList();

		// Add info widget
		InfoWidget widg = new InfoWidget(container, Messages.Preference_AuthorTitle, Messages.Preference_AuthorExample);
		data = new FormData();
		data.top = new FormAttachment(l, 5);
		data.left = new FormAttachment(m_pluginAuthor, 5);
		widg.setLayoutData(data);

		m_pluginAuthor.getComboControl().addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (validatePage())
					setValid(true);
				else
					setValid(false);
			}

			public void keyReleased(KeyEvent e) {
				if (validatePage())
					setValid(true);
				else
					setValid(false);
			}
		});
		
		// Seeds the author from dev.properties only when that file has the key.
		if ( devProps.getProperty(SDKConstants.PREF_PLUGIN_AUTHOR) != null ){
			m_pluginAuthor.setText( devProps.getProperty(SDKConstants.PREF_PLUGIN_AUTHOR));
		}		

	}

	private void addHideEmptyFolderPreference(Composite container) {
		Group group = new Group(container, SWT.NONE);
		group.setText(Messages.Preference_ViewOptions);
		FormData data = new FormData();
		// The group sits 20 pixels under the author field and stretches to 10 pixels from each
		// side.
		data.top = new FormAttachment(m_pluginAuthor, 20);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		group.setLayoutData(data);
		group.setLayout(new FormLayout());

		m_hideEmptyPluginFolders = new Button(group, SWT.CHECK);
		m_hideEmptyPluginFolders.setText(Messages.Preference_HideEmptyPluginFolders);
		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		m_hideEmptyPluginFolders.setLayoutData(data);

		// Add info widget
		InfoWidget widg = new InfoWidget(group, Messages.Preference_HideEmptyPluginFolders,
				Messages.Preference_HideEmptyPluginFoldersInfo);
		widg.setVerboseInfo(Messages.Preference_HideEmptyPluginFoldersVerbose);
		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(m_hideEmptyPluginFolders, 5);
		widg.setLayoutData(data);

		// The empty label under the check box gives the group's form layout a lower row, adding
		// space below the box.
		Label buffer = new Label(group, SWT.NULL);
		data = new FormData();
		data.top = new FormAttachment(m_hideEmptyPluginFolders, 5);
		data.left = new FormAttachment(0, 10);
		buffer.setLayoutData(data);

		// The check box state comes from the preference store, not from a properties file,
		// matching where performOk saves it.
		boolean hideEmptyPlugins = Activator.getDefault().getPreferenceStore().getBoolean(
				SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS);
		m_hideEmptyPluginFolders.setSelection(hideEmptyPlugins);

	}

	public void modifyText(ModifyEvent arg0) {
		// Events that arrive while createContents is still building the sections, before the
		// author field exists, are ignored here.
		if (m_openOfficeHomeDir == null || m_iReportHomeDir == null || m_pluginAuthor == null) 
			return;
		
		// After validity is refreshed, the event source is compared with each field's combo
		// control to pick the directory check. An edit to the author field matches neither, so it
		// gets no check.
		if (validatePage())
			setValid(true);
		else
			setValid(false);
		
		// make sure the directory paths seem OK
		if (arg0.getSource() == m_openOfficeHomeDir.getComboControl())
			checkOpenOfficeDirectory();
		else if (arg0.getSource() == m_iReportHomeDir.getComboControl())
			checkIReportDirectory();

	}
	
	    /**
	     * With hFill true the widget fills and grabs horizontally; with it false it aligns to the
	     * start and does not grab. vFill chooses between fill and centre in the same way. For
	     * example, (200, 200, true, true) yields FILL, FILL, grabbing both ways, with 200 by 200
	     * hints.
	     */
	    private GridData createGridData(int width, int height, boolean hFill, boolean vFill)
	    {
	    	return createGridData(width, height, hFill ? SWT.FILL : SWT.BEGINNING, vFill ? SWT.FILL : SWT.CENTER, hFill, vFill);
	    }

	    private GridData createGridData(int width, int height, int hAlign, int vAlign, boolean hGrab, boolean vGrab )
	    {
	        GridData gd = new GridData(hAlign, vAlign, hGrab, vGrab);
	        gd.widthHint = width;
	        gd.heightHint = height;
	        return gd;
	    }

	/**
	 * Opens a modal folder chooser over this page's shell with the given message and returns the
	 * chosen path, or null when cancelled.
	 */
	private String browseForDirectory(String msg) {
		DirectoryDialog choosePath = new DirectoryDialog(getShell());
	    choosePath.setMessage(msg);
	    return choosePath.open();
	}
	
	/**
	 * Looks for a launcher in the typed folder. On Windows with C:\ir it tries C:\ir\iReport.bat,
	 * then C:\ir\bin\ireport.exe. On Linux with /opt/ir it tries /opt/ir/iReport.sh, then
	 * /opt/ir/bin/ireport. Other systems skip the check when the text is not empty.
	 */
	private void checkIReportDirectory(){
		File file = null;
		boolean skipCheck = false;
		String validateText = m_iReportHomeDir.getText().trim();
		// Clearing the page message first means a warning left by either directory check is
		// replaced by this field's result.
		setMessage(null);
		
		// trim never yields null, so only the length test decides; empty text leaves file null.
		if ( validateText != null && validateText.length() > 0 ){
			if (SDKUtil.isWindows() ){
				file = new File (validateText + File.separator + "iReport.bat");
				if ( !file.exists() ){
					file = new File (validateText + File.separator + "bin" + File.separator + "ireport.exe");
				}
			}else if (SDKUtil.isLinux() ) {
				file = new File (validateText + File.separator + "iReport.sh");
				if ( !file.exists() ){
					file = new File (validateText + File.separator + "bin" + File.separator + "ireport");
				}
			}else {
				// probably not windows or linux...so just hope for the best
				skipCheck = true;
			}
		}
		// An empty field on any system, or a missing launcher on Windows or Linux, raises a
		// warning. Every system other than Windows gets the Linux wording.
		if ( !skipCheck && (file == null || !file.exists()) ){
			if (SDKUtil.isWindows() ){
			    setMessage(Messages.Preference_InvalidIReportPathWindows, WARNING);
			}else {
				setMessage(Messages.Preference_InvalidIReportPathLinux, WARNING);					
			}
		}
	}
	
	/**
	 * Follows the same pattern as checkIReportDirectory with a single candidate, soffice.exe on
	 * Windows or soffice on Linux, directly in the typed folder with no bin fallback.
	 */
	private void checkOpenOfficeDirectory(){
		boolean skipCheck = false;
		File file = null;
		String validateText = m_openOfficeHomeDir.getText().trim();
		setMessage(null);
		
		if ( validateText != null && validateText.length() > 0 ){
			if (SDKUtil.isWindows() ){
				file = new File (validateText + File.separator + "soffice.exe");
			}else if (SDKUtil.isLinux() ) {
				file = new File (validateText + File.separator + "soffice");
			}else {
				// probably not windows or linux...so just hope for the best
				skipCheck = true;
			}
		}
		// Empty text reaches here with file still null and warns; one message covers both systems.
		if ( !skipCheck && (file == null || !file.exists()) ){
		    setMessage(Messages.Preference_InvalidOpenOfficePath, WARNING);
		}
	}

}
