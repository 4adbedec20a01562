/*
 * Presents a connection-methods document as a form inside an Eclipse editor. A left column holds
 * connector checkboxes, each with a Default radio, and an ExpandBar holds one ExpandItem of
 * connection modes for each ticked connector. Content flows in from ConnectionMethodsReader (CMR)
 * through readFromFile, which builds ExpandItems with the add*ItemUI methods and ticks widgets to
 * match. It flows back out through designSave, which writes ticked connectors and removes unticked
 * ones. The isLoading flag holds back the default fallbacks and text-edit dirtiness during a load,
 * and isDirty feeds the workbench dirty state. createPartControl must run before any load, and a
 * reader must be opened before updates, saves or queries.
 */
package com.raltarex.sentinel.sdk.connectionmethods;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.EditorPart;

/**
 * The nine connector checkboxes and their Default radios live for the whole part. Every widget
 * inside an ExpandItem is rebuilt by each add call, so fields such as btnLineEnable point at the
 * newest copy and are null until the first add.
 */
public class ConnectionMethodEditor extends EditorPart {

	public static final String ID = "com.raltarex.sentinel.sdk.connectionmethods.ConnnectionMethod";
	private Text txtAppID;
	private Text txtRegularExpression;
	private Button btnEnableSyslogConnector;
	private Button btnEnableFileConnector;
	private Button btnEnableSNMPConnector;
	private Button btnEnableWindowsEventConnector;
	private Button btnEnableProcessConnector;
	private Button btnEnableDatabaseConnector;
	private Button btnEnableLeaConnector;
	private Button btnEnableAuditConnector;
	private Button btnSyslogDefault;
	private Button btnFileDefault;
	private Button btnSNMPDefault;
	private Button btnWMIDefault;
	private Button btnProcessDefault;
	private Button btnDBDefault;
	private Button btnAuditDefault;
	private Button btnLEADefault;
	private Text txtDBMapDataStart;
	/**
	 * Each ExpandItem field is null until its connector is first added. It then points at the
	 * newest item, which is disposed once the connector is removed, so reloadFromSourceView and
	 * saveConnectors both test for null first.
	 */
	private ExpandItem xpndtmWindowsEventConnector = null;
	private ExpandItem xpndtmLea = null;
	private ExpandItem xpndtmSdee = null;
	private ExpandItem xpndtmAudit = null;
	private ExpandItem xpndtmDatabase = null;
	private ExpandItem xpndtmSyslogConnector = null;
	private ExpandItem xpndtmFileConnector = null;
	private ExpandItem xpndtmSNMPConnector = null;
	private ExpandItem xpndtmProcessConnector = null;
	private Button btnEnableSdeeConnector;
	private Button btnSDEEDefault;
	private Button btnLineEnable;
	private Button btnLineDefault;
	private Button btnSimpleEnable;
	private Button btnSimpleDefault;
	private Button btnProcessLineEnable;
	private Button btnProcessDefaultEnable;
	private Button btnSDEEXMLEnable;
	private Button btnSDEEXMLDefault;
	private Button btnLEALineEnable;
	private Button btnLEALineDefault;
	private Button btnDBMapEnable;
	private Button btnDBMapDefault;
	private Button btnAllLogsEnable;
	private Button btnAllLogsDefault;
	private Button btnApplicationDefault;
	private Button btnApplicationEnable;
	private Button btnSystemDefault;
	private Button btnSystemEnable;
	private Button btnSecurityDefault;
	private Button btnSecurityEnable;
	private Button btnLineOutEnable;
	private Button btnLineOutDefault;
	private Button btnMatchDefault;
	private Button btnMatchEnable;
	private Button btnUniversalDefault;
	private Button btnAppIDEnable;
	private Button btnAppIDDefault;
	private Button btnUniversalEnable;
	/**
	 * Holds the connector ExpandItems in the order they were added, since each add call appends a
	 * new item at the end.
	 */
	private ExpandBar expandBar;
	/**
	 * Every bold or normal label, checkbox and the bar itself share these two Font instances, so
	 * they must outlive every ExpandItem rebuild and are released only in dispose.
	 */
	private Font Segoe10Bold;
	private Font Segoe10Normal;
	/**
	 * Reader over the edited document, null until openConnectionMethodsReader runs; every load,
	 * save and query in this class goes through it.
	 */
	private ConnectionMethodsReader CMR;
	private Label lblRegularExpression;
	private Label lblAppid;
	/**
	 * Reported by isDirty. setDirty raises it and notifies the workbench, while opening, reloading
	 * from source and saveConnectors clear it.
	 */
	private boolean isDirty;
	/** Set while the UI is rebuilt from the document, so the default fallbacks wait for its own. */
	private boolean isLoading;
	/** Picking a Default radio is an edit; the selections the code sets raise no event. */
	private final SelectionAdapter defaultPicked = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			setDirty();
		}
	};
	private Composite compositeAuditConnector;
	private Label label_6;
	private Label lblAuditMap;
	private Button btnAuditMapEnable;
	private Button btnAuditMapDefault;
	private Button btnReplayEnable;
	private Label lblReplay;
		
	/**
	 * Replaces the reader with a new one for Path and builds the form from it. createPartControl
	 * must already have run, because readFromFile ticks and fills widgets created there.
	 */
	public void openConnectionMethodsReader(String Path){
		CMR = new ConnectionMethodsReader(Path);
		readFromFile();
		// Resets any earlier edit state; nothing readFromFile runs calls setDirty, and the text
		// modify listeners are held back by isLoading while it loads.
		isDirty=false;
	}
	
	//To update editor when source tab is active
	public void updateEditor(String XML)
	{
		// The source text replaces the reader's document before the form is rebuilt, so
		// reloadFromSourceView reads the new content. CMR must already be open, or this call
		// throws NullPointerException.
		CMR.updatePluginFromDocument(XML);
		reloadFromSourceView();
		isDirty = false;
	}
	
	/**
	 * Create contents of the editor part.
	 * @param parent
	 */
	@Override
	public void createPartControl(final Composite parent) {		
		// Both fonts are created on the default device (null) and are shared by every label and
		// checkbox built later, including those in ExpandItems that are disposed and recreated.
		// dispose releases both.
		Segoe10Bold = new Font(null,"Segoe UI",10,SWT.BOLD);
		Segoe10Normal = new Font(null,"Segoe UI",10,SWT.NORMAL);
				
		// All top-level widgets share one FormLayout, where each FormData attaches an edge either
		// to a percentage of the container plus an offset or to a sibling widget.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		
		Label lblSelectTheConnectors = new Label(container, SWT.NONE);
		lblSelectTheConnectors.setFont(Segoe10Bold);
		FormData fd_lblSelectTheConnectors = new FormData();
		fd_lblSelectTheConnectors.top = new FormAttachment(0, 10);
		fd_lblSelectTheConnectors.left = new FormAttachment(0, 10);
		lblSelectTheConnectors.setLayoutData(fd_lblSelectTheConnectors);
		lblSelectTheConnectors.setText("Select the Connector(s) this Collector will \r\nbe able to accept input data from:");
		
		// The bar's left edge sits 30 pixels right of the heading label, its right edge 20 pixels
		// in from the container's right side (FormAttachment(100, -20)), and its top and bottom 8
		// and 12 pixels from the container's edges. It therefore stretches with the editor while
		// the checkbox column keeps its size.
		expandBar = new ExpandBar(container, SWT.V_SCROLL | SWT.BORDER);
		expandBar.setSpacing(10);
		expandBar.setFont(Segoe10Bold);
		FormData fd_expandBar = new FormData();
		fd_expandBar.right = new FormAttachment(100, -20);
		fd_expandBar.top = new FormAttachment(0, 8);
		fd_expandBar.bottom = new FormAttachment(100, -12);
		fd_expandBar.left = new FormAttachment(lblSelectTheConnectors, 30);
		expandBar.setLayoutData(fd_expandBar);
		
		// The connector checkboxes stack downward, each one 6 pixels below the previous
		// connector's Default radio, with right edges stopping 60 pixels left of the ExpandBar.
		btnEnableSyslogConnector = new Button(container, SWT.CHECK);
		btnEnableSyslogConnector.setFont(Segoe10Bold);
		btnEnableSyslogConnector.setText("Syslog Connector");
		FormData fd_btnEnableSyslogConnector = new FormData();
		fd_btnEnableSyslogConnector.right = new FormAttachment(expandBar, -60);
		fd_btnEnableSyslogConnector.left = new FormAttachment(0, 38);
		fd_btnEnableSyslogConnector.top = new FormAttachment(lblSelectTheConnectors, 10);
		btnEnableSyslogConnector.setLayoutData(fd_btnEnableSyslogConnector);
		
		// Each Default radio starts disabled and is enabled only while its connector's ExpandItem
		// exists. It sits 3 pixels under its checkbox and is indented to x=63 against the
		// checkbox's 38. All nine radios share the container as parent, so SWT treats them as one
		// group: a user click on one clears the others, while setSelection from code clears
		// nothing.
		btnSyslogDefault = new Button(container, SWT.RADIO);
		btnSyslogDefault.setEnabled(false);
		FormData fd_btnSyslogDefault = new FormData();
		fd_btnSyslogDefault.right = new FormAttachment(expandBar, -142);
		fd_btnSyslogDefault.left = new FormAttachment(0, 63);
		fd_btnSyslogDefault.top = new FormAttachment(btnEnableSyslogConnector, 3);
		btnSyslogDefault.setLayoutData(fd_btnSyslogDefault);
		btnSyslogDefault.setText("Default");
		
		// File is the only connector ticked from the start, and its listener below keeps it
		// ticked. Its ExpandItem is still built only when readFromFile finds FILE in the document.
		btnEnableFileConnector = new Button(container, SWT.CHECK);
		btnEnableFileConnector.setSelection(true);
		btnEnableFileConnector.setText("File Connector");
		btnEnableFileConnector.setFont(Segoe10Bold);
		FormData fd_btnEnableFileConnector = new FormData();
		fd_btnEnableFileConnector.right = new FormAttachment(expandBar, -60);
		fd_btnEnableFileConnector.left = new FormAttachment(0, 38);
		fd_btnEnableFileConnector.top = new FormAttachment(btnSyslogDefault, 6);
		btnEnableFileConnector.setLayoutData(fd_btnEnableFileConnector);
		
		btnFileDefault = new Button(container, SWT.RADIO);
		btnFileDefault.setEnabled(false);
		btnFileDefault.setText("Default");
		FormData fd_btnFileDefault = new FormData();
		fd_btnFileDefault.right = new FormAttachment(expandBar, -142);
		fd_btnFileDefault.left = new FormAttachment(0, 63);
		fd_btnFileDefault.top = new FormAttachment(btnEnableFileConnector, 3);
		btnFileDefault.setLayoutData(fd_btnFileDefault);
		
		btnEnableSNMPConnector = new Button(container, SWT.CHECK);
		btnEnableSNMPConnector.setText("SNMP Connector");
		btnEnableSNMPConnector.setFont(Segoe10Bold);
		FormData fd_btnEnableSNMPConnector = new FormData();
		fd_btnEnableSNMPConnector.right = new FormAttachment(expandBar, -60);
		fd_btnEnableSNMPConnector.left = new FormAttachment(0, 38);
		fd_btnEnableSNMPConnector.top = new FormAttachment(btnFileDefault, 6);
		btnEnableSNMPConnector.setLayoutData(fd_btnEnableSNMPConnector);
		
		btnSNMPDefault = new Button(container, SWT.RADIO);
		btnSNMPDefault.setEnabled(false);
		btnSNMPDefault.setText("Default");
		FormData fd_btnSNMPDefault = new FormData();
		fd_btnSNMPDefault.right = new FormAttachment(expandBar, -142);
		fd_btnSNMPDefault.left = new FormAttachment(0, 63);
		fd_btnSNMPDefault.top = new FormAttachment(btnEnableSNMPConnector, 3);
		btnSNMPDefault.setLayoutData(fd_btnSNMPDefault);
		
		btnEnableWindowsEventConnector = new Button(container, SWT.CHECK);
		btnEnableWindowsEventConnector.setText("Windows Event Connector");
		btnEnableWindowsEventConnector.setFont(Segoe10Bold);
		FormData fd_btnEnableWindowsEvent= new FormData();
		fd_btnEnableWindowsEvent.right = new FormAttachment(expandBar, -60);
		fd_btnEnableWindowsEvent.left = new FormAttachment(0, 38);
		fd_btnEnableWindowsEvent.top = new FormAttachment(btnSNMPDefault, 6);
		btnEnableWindowsEventConnector.setLayoutData(fd_btnEnableWindowsEvent);
		
		btnWMIDefault = new Button(container, SWT.RADIO);
		btnWMIDefault.setEnabled(false);
		btnWMIDefault.setText("Default");
		FormData fd_btnWMIDefault= new FormData();
		fd_btnWMIDefault.right = new FormAttachment(expandBar, -142);
		fd_btnWMIDefault.left = new FormAttachment(0, 63);
		fd_btnWMIDefault.top = new FormAttachment(btnEnableWindowsEventConnector, 3);
		btnWMIDefault.setLayoutData(fd_btnWMIDefault);
		
		btnEnableProcessConnector = new Button(container, SWT.CHECK);
		btnEnableProcessConnector.setText("Process Connector");
		btnEnableProcessConnector.setFont(Segoe10Bold);
		FormData fd_btnEnableProcessConnector = new FormData();
		fd_btnEnableProcessConnector.right = new FormAttachment(expandBar, -60);
		fd_btnEnableProcessConnector.left = new FormAttachment(0, 38);
		fd_btnEnableProcessConnector.top = new FormAttachment(btnWMIDefault, 6);
		btnEnableProcessConnector.setLayoutData(fd_btnEnableProcessConnector);
		
		btnProcessDefault = new Button(container, SWT.RADIO);
		btnProcessDefault.setEnabled(false);
		btnProcessDefault.setText("Default");
		FormData fd_btnProcessDefault = new FormData();
		fd_btnProcessDefault.right = new FormAttachment(expandBar, -142);
		fd_btnProcessDefault.left = new FormAttachment(0, 63);
		fd_btnProcessDefault.top = new FormAttachment(btnEnableProcessConnector, 3);
		btnProcessDefault.setLayoutData(fd_btnProcessDefault);
		
		btnEnableDatabaseConnector = new Button(container, SWT.CHECK);
		
		btnEnableDatabaseConnector.setText("Database Connector");
		btnEnableDatabaseConnector.setFont(Segoe10Bold);
		FormData fd_btnEnableDatabaseConnector = new FormData();
		fd_btnEnableDatabaseConnector.right = new FormAttachment(expandBar, -60);
		fd_btnEnableDatabaseConnector.left = new FormAttachment(0, 38);
		fd_btnEnableDatabaseConnector.top = new FormAttachment(btnProcessDefault, 6);
		btnEnableDatabaseConnector.setLayoutData(fd_btnEnableDatabaseConnector);
		
		btnDBDefault = new Button(container, SWT.RADIO);
		btnDBDefault.setEnabled(false);
		btnDBDefault.setText("Default");
		FormData fd_btnDBDefault = new FormData();
		fd_btnDBDefault.right = new FormAttachment(expandBar, -142);
		fd_btnDBDefault.left = new FormAttachment(0, 63);
		fd_btnDBDefault.top = new FormAttachment(btnEnableDatabaseConnector, 3);
		btnDBDefault.setLayoutData(fd_btnDBDefault);
		
		btnEnableLeaConnector = new Button(container, SWT.CHECK);
		btnEnableLeaConnector.setText("LEA Connector");
		btnEnableLeaConnector.setFont(Segoe10Bold);
		FormData fd_btnEnableLeaConnector = new FormData();
		fd_btnEnableLeaConnector.right = new FormAttachment(expandBar, -60);
		fd_btnEnableLeaConnector.left = new FormAttachment(0, 38);
		fd_btnEnableLeaConnector.top = new FormAttachment(btnDBDefault, 6);
		btnEnableLeaConnector.setLayoutData(fd_btnEnableLeaConnector);
		
		btnLEADefault = new Button(container, SWT.RADIO);
		btnLEADefault.setEnabled(false);
		btnLEADefault.setText("Default");
		FormData fd_btnLEADefault = new FormData();
		fd_btnLEADefault.right = new FormAttachment(expandBar, -142);
		fd_btnLEADefault.left = new FormAttachment(0, 63);
		fd_btnLEADefault.top = new FormAttachment(btnEnableLeaConnector, 3);
		btnLEADefault.setLayoutData(fd_btnLEADefault);
		
		btnEnableAuditConnector = new Button(container, SWT.CHECK);
		btnEnableAuditConnector.setText("Audit Connector");
		btnEnableAuditConnector.setFont(Segoe10Bold);
		FormData fd_btnEnableAuditConnector = new FormData();
		fd_btnEnableAuditConnector.right = new FormAttachment(expandBar, -60);
		fd_btnEnableAuditConnector.left = new FormAttachment(0, 38);
		fd_btnEnableAuditConnector.top = new FormAttachment(btnLEADefault, 6);
		btnEnableAuditConnector.setLayoutData(fd_btnEnableAuditConnector);
		
		btnAuditDefault = new Button(container, SWT.RADIO);
		btnAuditDefault.setEnabled(false);
		btnAuditDefault.setText("Default");
		FormData fd_btnAuditDefault = new FormData();
		fd_btnAuditDefault.right = new FormAttachment(expandBar, -142);
		fd_btnAuditDefault.left = new FormAttachment(0, 63);
		fd_btnAuditDefault.top = new FormAttachment(btnEnableAuditConnector, 3);
		btnAuditDefault.setLayoutData(fd_btnAuditDefault);
		
		btnEnableSdeeConnector = new Button(container, SWT.CHECK);
		btnEnableSdeeConnector.setText("SDEE Connector");
		btnEnableSdeeConnector.setFont(Segoe10Bold);
		FormData fd_btnEnableSdeeConnector = new FormData();
		fd_btnEnableSdeeConnector.right = new FormAttachment(expandBar, -60);
		fd_btnEnableSdeeConnector.left = new FormAttachment(0, 38);
		fd_btnEnableSdeeConnector.top = new FormAttachment(btnAuditDefault, 6);
		btnEnableSdeeConnector.setLayoutData(fd_btnEnableSdeeConnector);
		
		btnSDEEDefault = new Button(container, SWT.RADIO);
		btnSDEEDefault.setText("Default");
		btnSDEEDefault.setEnabled(false);
		FormData fd_btnSDEEDefault = new FormData();
		fd_btnSDEEDefault.right = new FormAttachment(expandBar, -142);
		fd_btnSDEEDefault.left = new FormAttachment(0, 63);
		fd_btnSDEEDefault.top = new FormAttachment(btnEnableSdeeConnector, 3);
		btnSDEEDefault.setLayoutData(fd_btnSDEEDefault);
		// defaultPicked only marks the editor dirty. Which radio holds the default is read back
		// from the widgets themselves when saveConnectors runs.
		for (Button radio : new Button[] { btnSyslogDefault, btnFileDefault, btnSNMPDefault, btnWMIDefault,
				btnProcessDefault, btnDBDefault, btnLEADefault, btnAuditDefault, btnSDEEDefault })
			radio.addSelectionListener(defaultPicked);
		
		// Ticking builds the Syslog ExpandItem and unticking disposes it. setSelection calls from
		// code fire no event, so the load and reload paths call add and remove themselves instead
		// of relying on this listener.
		btnEnableSyslogConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (btnEnableSyslogConnector.getSelection() == true)
				{
					addSyslogItemUI();
				}
				else if (btnEnableSyslogConnector.getSelection() == false)
				{
					removeSyslogItemUI();
				}				
			}
		});
		
		// File cannot be unticked by the user: any click reselects the box at once, but the click
		// still marks the editor dirty.
		btnEnableFileConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				btnEnableFileConnector.setSelection(true);	
			}
		});
		
		// Same add-on-tick, remove-on-untick pairing as Syslog. Each of these checkboxes starts
		// unticked, so the first tick always runs the add before any remove can run, and remove
		// never sees a null item.
		btnEnableSNMPConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (btnEnableSNMPConnector.getSelection() == true)
				{
					addSNMPItemUI();
				}
				else if (btnEnableSNMPConnector.getSelection() == false)
				{
					removeSNMPItemUI();
				}				
			}
		});
		
		// If the removed connector held the default, its radio is cleared and the remove call
		// hands the default to the first ticked connector in setDefaultConnector's order.
		btnEnableWindowsEventConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (btnEnableWindowsEventConnector.getSelection() == true)
				{
					addWindowsEventItemUI();
				}
				else if (btnEnableWindowsEventConnector.getSelection() == false)
				{
					removeWindowsEventItemUI();
				}				
			}
		});
		
		btnEnableProcessConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (btnEnableProcessConnector.getSelection() == true)
				{
					addProcessItemUI();
				}
				else if (btnEnableProcessConnector.getSelection() == false)
				{
					removeProcessItemUI();
				}				
			}
		});
		
		// Unticking disposes the Database item together with its Data Start text. The next add
		// rebuilds that text empty, and only readFromFile refills it from the document.
		btnEnableDatabaseConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (btnEnableDatabaseConnector.getSelection() == true)
				{
					addDBItemUI();
				}
				else if (btnEnableDatabaseConnector.getSelection() == false)
				{
					removeDBItemUI();
				}				
			}
		});
		
		btnEnableLeaConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (btnEnableLeaConnector.getSelection() == true)
				{
					addLeaItemUI();
				}
				else if (btnEnableLeaConnector.getSelection() == false)
				{
					removeLeaItemUI();
				}				
			}
		});
		
		btnEnableSdeeConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (btnEnableSdeeConnector.getSelection() == true)
				{
					addSdeeItemUI();
				}
				else if (btnEnableSdeeConnector.getSelection() == false)
				{
					removeSdeeItemUI();
				}				
			}
		});
		
		// The column lists LEA above Audit, but setDefaultConnector checks Audit before LEA. With
		// only those two ticked and no default held, Audit becomes the default.
		btnEnableAuditConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (btnEnableAuditConnector.getSelection() == true)
				{
					addAuditItemUI();
				}
				else if (btnEnableAuditConnector.getSelection() == false)
				{
					removeAuditItemUI();
				}				
			}
		});
		
		
	}
	
	/**
	 * Applies one syslog mode read from the document. ConnectionMode is the mode's property name,
	 * matched case-insensitively against four known names, and any other name changes nothing.
	 * connectionModeInfo holds the mode's default flag at index 1 and, for AppID and Match, its
	 * data text at index 2.
	 */
	public void updateSyslogConnectorUI(ArrayList<String> connectionModeInfo,String ConnectionMode)
	{
		//Lets map the cause and effects for each possible connection mode
		if (ConnectionMode.equalsIgnoreCase("Applications"))
		{
			// setSelection fires no event, so the helper is called directly to enable the AppID
			// label and text field just as a user tick would.
			btnAppIDEnable.setSelection(true);
			btnAppIDEnableSelected();
			// connectionModeInfo must hold at least three entries here, or get(2) throws. The text
			// is set while isLoading is true, so the field's modify listener does not mark the
			// editor dirty.
			txtAppID.setText(connectionModeInfo.get(2)); //data
			// Only one syslog mode may be default. The first mode read with flag "1" takes it, and
			// later "1" modes are ignored. For example, with modes read in the order
			// Applications(1), line(1), only AppID ends up as default. While loading, the
			// fallback in setDefaultSyslogMode waits, so it cannot take the default first.
			if (connectionModeInfo.get(1).equalsIgnoreCase("1"))
			{
				//However the default connection mode could be just one, not multiple, let's check
				if (!isSyslogDefaultSet())
				{
					btnAppIDDefault.setSelection(true);
				}
			}
			else 
			{
				// A mode flagged as non-default still leaves the radio group without a default if
				// no mode read is flagged. setDefaultSyslogMode then picks the first enabled mode
				// in its fixed priority order, once readFromFile has read every mode.
				btnAppIDDefault.setSelection(false);
				setDefaultSyslogMode();
			}
		}
		
		if (ConnectionMode.equalsIgnoreCase("UniqueMatchingRule"))
		{
			// Ticking Match through its helper enables the Regular Expression field before the
			// stored expression is written into it.
			btnMatchEnable.setSelection(true);
			btnMatchEnableSelected();
			txtRegularExpression.setText(connectionModeInfo.get(2)); //data
			if (connectionModeInfo.get(1).equalsIgnoreCase("1"))
			{
				//However the default connection mode could be just one, not multiple, let's check
				if (!isSyslogDefaultSet())
				{
					btnMatchDefault.setSelection(true);
				}
			}
			else 
			{
				btnMatchDefault.setSelection(false);
				setDefaultSyslogMode();
			}
		}
		if (ConnectionMode.equalsIgnoreCase("UniversalSyslogCollector"))
		{
			// Universal has no text field, so only its tick and default flag are restored;
			// saveConnectors writes it with the fixed data "true".
			btnUniversalEnable.setSelection(true);
			btnUniversalEnableSelected();
			if (connectionModeInfo.get(1).equalsIgnoreCase("1"))
			{
				//However the default connection mode could be just one, not multiple, let's check
				if (!isSyslogDefaultSet())
				{
					btnUniversalDefault.setSelection(true);
				}
			}
			else 
			{
				btnUniversalDefault.setSelection(false);
				setDefaultSyslogMode();
			}
		}	
		
		if (ConnectionMode.equalsIgnoreCase("line"))
		{
			// Line Output has no field either; the helper only runs the syslog fallback, which
			// returns at once during a load.
			btnLineOutEnable.setSelection(true);
			btnLineOutEnableSelected();
			// The line mode has no property, so its default flag is read by its internal name
			if (CMR.getConnectionModeInfo("SYSLOG", "line").equalsIgnoreCase("1"))
			{
				//However the default connection mode could be just one, not multiple, let's check
				if (!isSyslogDefaultSet())
				{
					btnLineOutDefault.setSelection(true);
				}
			}
			else 
			{
				btnLineOutDefault.setSelection(false);
				setDefaultSyslogMode();
			}
		}	
	}
	
	/**
	 * Reports whether any of the four syslog mode Default radios is selected. The Syslog widgets
	 * must exist, so this is reached only after addSyslogItemUI. Because setSelection from code
	 * does not clear sibling radios, this check is what stops a load from selecting two syslog
	 * modes.
	 */
	boolean isSyslogDefaultSet()
	{
		ArrayList<Boolean> Defaults = new ArrayList<Boolean>();
		Defaults.add(btnAppIDDefault.getSelection());
		Defaults.add(btnMatchDefault.getSelection());
		Defaults.add(btnLineOutDefault.getSelection());
		Defaults.add(btnUniversalDefault.getSelection());
		if (Defaults.contains(true))
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	/**
	 * Tears down every ExpandItem that currently exists so readFromFile can rebuild from scratch.
	 * Each checkbox is unticked before its remove call, and the setDefaultConnector run inside that
	 * remove waits for the load, so it picks no connector the document does not make default. The
	 * null checks cover connectors never added, and the isDisposed checks cover ones the user
	 * already removed. Calling remove on a
	 * disposed item fails because indexOf returns -1.
	 */
	public void reloadFromSourceView()
	{
		// Set before the removals, not only inside readFromFile. Otherwise removing Syslog would
		// let a still-ticked File become default. A document that names SNMP as default would then
		// lose to File, because isDefaultAlreadySet would already return true.
		isLoading = true;
		if (xpndtmSyslogConnector != null)
		{
			if (!xpndtmSyslogConnector.isDisposed())
			{
				btnEnableSyslogConnector.setSelection(false);
				removeSyslogItemUI();
			}
		}
		

		if (xpndtmSNMPConnector != null)
		{	
			if (!xpndtmSNMPConnector.isDisposed())
			{
				btnEnableSNMPConnector.setSelection(false);
				removeSNMPItemUI();
			}
		}
		

		if (xpndtmWindowsEventConnector != null)
		{
			if (!xpndtmWindowsEventConnector.isDisposed())
			{
				btnEnableWindowsEventConnector.setSelection(false);
				removeWindowsEventItemUI();
			}
		}
		

		if (xpndtmSdee != null)
		{
			if (!xpndtmSdee.isDisposed())
			{
				btnEnableSdeeConnector.setSelection(false);
				removeSdeeItemUI();
			}
		}
		

		if (xpndtmProcessConnector != null)
		{
			if (!xpndtmProcessConnector.isDisposed())
			{
				btnEnableProcessConnector.setSelection(false);
				removeProcessItemUI();
			}
		}	
	
		if (xpndtmLea != null)
		{
			if (!xpndtmLea.isDisposed())
			{
				btnEnableLeaConnector.setSelection(false);
				removeLeaItemUI();
			}
		}
		

		if (xpndtmFileConnector != null)
		{
			if (!xpndtmFileConnector.isDisposed())
			{
				// Unticking File here is the only path that clears it. If the new document lists
				// no FILE, File stays unticked and the next save passes FILE to removeConnections.
				btnEnableFileConnector.setSelection(false);
				removeFileItemUI();
			}
		}		
	
		if (xpndtmAudit != null)
		{
			if (!xpndtmAudit.isDisposed())
			{
				btnEnableAuditConnector.setSelection(false);
				removeAuditItemUI();
			}
		}
		
	
		if (xpndtmDatabase != null)
		{
			if (!xpndtmDatabase.isDisposed())
			{
				btnEnableDatabaseConnector.setSelection(false);
				removeDBItemUI();
			}
		}		
		
		// The rebuild below sets no dirty state of its own and clears isLoading when it finishes.
		isDirty = false;
		readFromFile();
	}
	
	/**
	 * Rebuilds the connector UI from CMR. Connectors are processed in a fixed order: SYSLOG, FILE,
	 * SNMP, PROCESS, Windows Event, DATABASE, LEA, SDEE, AUDIT. The default fallbacks that the
	 * add*ItemUI calls run wait while isLoading is set, so the document's own defaults are loaded
	 * (the first one read wins) and the fallbacks only fill in where the document names none.
	 */
	public void readFromFile()
	{
		isLoading = true;
		ArrayList<String> Connectors = new ArrayList<String>();
		ArrayList<String> connectionModeInfo = new ArrayList<String>();
		ArrayList<String> connectionModes = new ArrayList<String>();
		// Each block below runs only when its exact connector name is in this list, since
		// ArrayList.contains compares with equals and is case-sensitive.
		Connectors = CMR.getListofConnections(null);
		if (Connectors.contains("SYSLOG")) //check for syslog connectors
		{
			addSyslogItemUI();
			// isDefaultAlreadySet lets the first flagged connector in this processing order keep
			// the default. For example, with SYSLOG and SNMP both flagged in the document, only
			// the Syslog radio ends up selected.
			if ((CMR.isDefaultConnector("SYSLOG"))&&(!isDefaultAlreadySet())) 
			{
				btnSyslogDefault.setSelection(true);
			}
			
			// Syslog modes are listed by property name and fetched by property, unlike the other
			// connectors, whose modes are looked up by mode name through getConnectionModeInfo.
			connectionModes = CMR.getListofSyslogConnectionModes("SYSLOG"); //there could be multiple modes
				for (int i=0; i<connectionModes.size(); i++)
				{
					connectionModeInfo = CMR.getConnectionModeInfobyProperty("SYSLOG", connectionModes.get(i));
					updateSyslogConnectorUI(connectionModeInfo,connectionModes.get(i));
				}
			connectionModes.clear();	
		}
		
		if (Connectors.contains("FILE")) //check for file connector
		{
			addFileItemUI();
			if ((CMR.isDefaultConnector("FILE"))&&(!isDefaultAlreadySet())) 
			{
				btnFileDefault.setSelection(true);
			}
			
			connectionModes = CMR.getListofConnectionModes("FILE"); //there could be multiple modes
				for (int i=0; i<connectionModes.size(); i++)
				{
					// A FILE mode flagged "1" is loaded as both enabled and default. An unflagged
					// mode leaves both boxes as addFileItemUI created them, unticked and
					// unselected.
					if ((CMR.getConnectionModeInfo("FILE", connectionModes.get(i))).equalsIgnoreCase("1"))
					{
						btnLineDefault.setSelection(true);
						btnLineEnable.setSelection(true);
					}
				}
		}
		
		if (Connectors.contains("SNMP")) //check for SNMP connector
		{
			addSNMPItemUI();
			if ((CMR.isDefaultConnector("SNMP"))&&(!isDefaultAlreadySet())) 
			{
				btnSNMPDefault.setSelection(true);
			}
			
			connectionModes = CMR.getListofConnectionModes("SNMP"); //there could be multiple modes
				for (int i=0; i<connectionModes.size(); i++)
				{
					// Same rule as FILE: only the flag decides, so any SNMP mode flagged "1" ticks
					// the single Simple row whatever its mode name is.
					if ((CMR.getConnectionModeInfo("SNMP", connectionModes.get(i))).equalsIgnoreCase("1"))
					{
						btnSimpleDefault.setSelection(true);
						btnSimpleEnable.setSelection(true);
					}
				}
		}
		
		if (Connectors.contains("PROCESS")) //check for Process connector
		{
			addProcessItemUI();
			if ((CMR.isDefaultConnector("PROCESS"))&&(!isDefaultAlreadySet())) 
			{
				btnProcessDefault.setSelection(true);
			}
			
			connectionModes = CMR.getListofConnectionModes("PROCESS");
			for (int i=0; i<connectionModes.size(); i++)
			{
				// Process has one Line Output row, so every flagged Process mode sets that same
				// row; a second flagged mode changes nothing further.
				if ((CMR.getConnectionModeInfo("PROCESS", connectionModes.get(i))).equalsIgnoreCase("1"))
				{
					btnProcessDefaultEnable.setSelection(true);
					btnProcessLineEnable.setSelection(true);
				}
			}
		}
		
		// Stays empty when neither Windows Event name is in the list, which skips the whole
		// Windows block below.
		String WindowsConnectorName = "";
		if (Connectors.contains("Windows Event (WMI)")) //check for Windows Event connector
		{
			WindowsConnectorName = "Windows Event (WMI)";
		}

		else if (Connectors.contains("WMS")) //check for Windows Event connector under its older name
		{
			WindowsConnectorName = "WMS";
		}
		
		// Only literals are assigned to WindowsConnectorName, and Java interns literals, so this
		// reference comparison is false exactly when one of the two names was found.
		if (WindowsConnectorName != "")
		{
			addWindowsEventItemUI();
			if ((CMR.isDefaultConnector(WindowsConnectorName))&&(!isDefaultAlreadySet()))
			{
				btnWMIDefault.setSelection(true);
			}
			
			// Windows modes are matched by name. Each of the four log rows is ticked whenever its
			// mode appears, flagged or not, and only a "1" flag also selects that row's Default
			// radio.
			connectionModes = CMR.getListofConnectionModes(WindowsConnectorName); //there could be multiple modes
			for (int i=0; i<connectionModes.size(); i++)
			{
				if (connectionModes.get(i).equalsIgnoreCase("WMSall"))
				{
					if ((CMR.getConnectionModeInfo(WindowsConnectorName, connectionModes.get(i))).equalsIgnoreCase("1"))
					{	
						btnAllLogsDefault.setSelection(true);
					}
					btnAllLogsEnable.setSelection(true);
				}
				if (connectionModes.get(i).equalsIgnoreCase("WMSapp"))
				{
					if ((CMR.getConnectionModeInfo(WindowsConnectorName, connectionModes.get(i))).equalsIgnoreCase("1"))
					{
						btnApplicationDefault.setSelection(true);
					}
					btnApplicationEnable.setSelection(true);
				}
				if (connectionModes.get(i).equalsIgnoreCase("WMSsec"))
				{
					if ((CMR.getConnectionModeInfo(WindowsConnectorName, connectionModes.get(i))).equalsIgnoreCase("1"))
					{
						btnSecurityDefault.setSelection(true);
					}
					btnSecurityEnable.setSelection(true);
				}
				
				if (connectionModes.get(i).equalsIgnoreCase("WMSsys"))
				{
					if ((CMR.getConnectionModeInfo(WindowsConnectorName, connectionModes.get(i))).equalsIgnoreCase("1"))
					{
						btnSystemDefault.setSelection(true);
					}
					btnSystemEnable.setSelection(true);
				}
			}
		}
		
		if (Connectors.contains("DATABASE")) //check for Database connector
		{
			addDBItemUI();
			if ((CMR.isDefaultConnector("DATABASE"))&&(!isDefaultAlreadySet())) 
			{
				btnDBDefault.setSelection(true);
			}
			connectionModes = CMR.getListofConnectionModes("DATABASE"); 
			ArrayList<String> Conns = new ArrayList<String>();
			for (int i=0; i<connectionModes.size(); i++)
			{
				//The map mode carries the start-of-data DateTime expression
				Conns = CMR.getConnectionModeInfobyProperty("DATABASE", "InitialStartOfData");
				// Element 1 of the InitialStartOfData info is its default flag and element 2 its
				// DateTime text. The lookup does not depend on i, so each pass reads the same
				// entry.
				if ((Conns.get(1).equalsIgnoreCase("1")))
				{
					btnDBMapDefault.setSelection(true);
					btnDBMapEnable.setSelection(true);
				}
				// Ticking btnDBMapEnable from code skips its listener, so the field is enabled
				// here directly. It is enabled even when the map mode is not flagged default.
				txtDBMapDataStart.setEnabled(true);
				// This setText runs while isLoading is true, so the Data Start modify listener
				// leaves the editor clean.
				txtDBMapDataStart.setText(Conns.get(2)); //data				
			}
		}
		
		if (Connectors.contains("LEA")) //check for LEA connector
		{
			addLeaItemUI();
			if ((CMR.isDefaultConnector("LEA"))&&(!isDefaultAlreadySet())) 
			{
				btnLEADefault.setSelection(true);
			}
			
			connectionModes = CMR.getListofConnectionModes("LEA"); //there could be multiple modes
				for (int i=0; i<connectionModes.size(); i++)
				{
					if ((CMR.getConnectionModeInfo("LEA", connectionModes.get(i))).equalsIgnoreCase("1"))
					{
						btnLEALineDefault.setSelection(true);
						btnLEALineEnable.setSelection(true);
					}
				}
		}
		
		if (Connectors.contains("SDEE")) //check for SDEE connector
		{
			addSdeeItemUI();
			if ((CMR.isDefaultConnector("SDEE"))&&(!isDefaultAlreadySet())) 
			{
				btnSDEEDefault.setSelection(true);
			}
			
			connectionModes = CMR.getListofConnectionModes("SDEE"); //there could be multiple modes
				for (int i=0; i<connectionModes.size(); i++)
				{
					if ((CMR.getConnectionModeInfo("SDEE", connectionModes.get(i))).equalsIgnoreCase("1"))
					{
						btnSDEEXMLDefault.setSelection(true);
						btnSDEEXMLEnable.setSelection(true);
					}
				}
		}
		
		
		if (Connectors.contains("AUDIT")) //check for AUDIT connector
		{
			addAuditItemUI();
			if ((CMR.isDefaultConnector("AUDIT"))&&(!isDefaultAlreadySet())) 
			{
				btnAuditDefault.setSelection(true);
			}
			
			connectionModes = CMR.getListofConnectionModes("AUDIT"); //there could be multiple modes
				for (int i=0; i<connectionModes.size(); i++)
				{
					if ((CMR.getConnectionModeInfo("AUDIT", connectionModes.get(i))).equalsIgnoreCase("1"))
					{
						btnAuditMapDefault.setSelection(true);
						btnAuditMapEnable.setSelection(true);
					}
				}
		}
		// Loading ends before the fallbacks run so that they can act. They fill a default only
		// where the document left a group without one: with nothing flagged and Syslog and SNMP
		// present, Syslog becomes default.
		isLoading = false;
		setDefaultConnector();
		// The syslog mode widgets exist only after addSyslogItemUI, and after a removal they are
		// disposed, so the mode fallback runs only when the document lists SYSLOG.
		if (Connectors.contains("SYSLOG"))
			setDefaultSyslogMode();
	}
	
	public boolean isCompatible()
	{
		// Delegates to the reader, so openConnectionMethodsReader must have run first.
		return CMR.isEditorCompatible();
	}
	
	//To remove the ExpandItem from the ExpandBar for File Connector
		void removeFileItemUI()
		{
			// Only reloadFromSourceView calls this, because the File listener never removes. The
			// File radio is cleared first so that setDefaultConnector below can move the default
			// to another ticked connector.
			btnFileDefault.setEnabled(false);
			btnFileDefault.setSelection(false); 
			xpndtmFileConnector.setExpanded(false);
			// Disposal leaves xpndtmFileConnector pointing at a disposed item until the next
			// addFileItemUI replaces it.
			expandBar.getItem(expandBar.indexOf(xpndtmFileConnector)).dispose();
			setDefaultConnector(); //Calling this function since we dont want one of the connector modes to be disabled completly unless the user has selected none default
		}
	//To add a File Connector UI ExpandItem
	void addFileItemUI()
	{
		if (btnEnableFileConnector.getSelection()==false)
		{
			btnEnableFileConnector.setSelection(true); //If for eg the user has removed the connector UI and then loaded from Source. 
		}
		
		// Each add appends a new ExpandItem at the end of the bar, so the bar's order follows the
		// order connectors were added, and the field now refers to this new item.
		xpndtmFileConnector = new ExpandItem(expandBar, SWT.NONE);
		xpndtmFileConnector.setExpanded(true);
		xpndtmFileConnector.setText("File Connector");
		
		// The composite must be a child of the bar, as ExpandItem.setControl requires. Its widgets
		// use fixed bounds rather than a layout, so the 130-pixel height set below has to cover
		// the lowest row: Replay at y=98 with height 27 reaches 125.
		Composite compositeFile = new Composite(expandBar, SWT.NONE);
		xpndtmFileConnector.setControl(compositeFile);
		
		Label FileConnectionModes = new Label(compositeFile, SWT.NONE);
		FileConnectionModes.setText("Connection Modes");
		FileConnectionModes.setFont(Segoe10Bold);
		FileConnectionModes.setBounds(10, 10, 123, 15);
		
		Label lblLine = new Label(compositeFile, SWT.NONE);
		lblLine.setText("Line");
		lblLine.setFont(Segoe10Normal);
		lblLine.setBounds(10, 45, 55, 27);
		
		btnLineEnable = new Button(compositeFile, SWT.CHECK);
		// Ticking Line selects its Default radio and unticking clears it, so within File the mode
		// default simply follows the single mode's tick.
		btnLineEnable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (btnLineEnable.getSelection())
				{
					btnLineDefault.setSelection(true);
				}
				else 
				{
					btnLineDefault.setSelection(false);
				}
			}
		});
		btnLineEnable.setText("Enable");
		btnLineEnable.setBounds(106, 46, 71, 16);
		
		btnLineDefault = new Button(compositeFile, SWT.RADIO);
		btnLineDefault.setText("Default");
		btnLineDefault.setBounds(106, 68, 78, 16);
		btnLineDefault.addSelectionListener(defaultPicked);
		
		// Replay is shown ticked and disabled, so the user cannot change it.
		btnReplayEnable = new Button(compositeFile, SWT.CHECK);
		btnReplayEnable.setText("Enable");
		btnReplayEnable.setSelection(true);
		btnReplayEnable.setEnabled(false);
		btnReplayEnable.setBounds(106, 99, 71, 20);
		
		lblReplay = new Label(compositeFile, SWT.NONE);
		lblReplay.setToolTipText("Required for debugging/replaying the collector.");
		lblReplay.setText("Replay");
		lblReplay.setFont(Segoe10Normal);
		lblReplay.setBounds(10, 98, 55, 27);
		
		xpndtmFileConnector.setHeight(130);
		// The left-column radio becomes selectable only now that the item exists. The fallback
		// then gives File the default if no connector holds one and Syslog is not ticked.
		btnFileDefault.setEnabled(true);
		xpndtmFileConnector.setExpanded(true);
		setDefaultConnector();
	}
		
		//To remove the ExpandItem from the ExpandBar for SNMP Connector
		void removeSNMPItemUI()
		{
			// Expanded state is cleared and the SNMP radio emptied before disposal, so
			// setDefaultConnector below can pass a held default on to the next ticked connector.
			xpndtmSNMPConnector.setExpanded(false);
			btnSNMPDefault.setEnabled(false);
			btnSNMPDefault.setSelection(false);
			expandBar.getItem(expandBar.indexOf(xpndtmSNMPConnector)).dispose();
			setDefaultConnector(); //Calling this function since we dont want one of the connector modes to be disabled completly unless the user has selected none default
		}
	
		//To add a SNMP Connector UI ExpandItem
		void addSNMPItemUI()
		{
			if (btnEnableSNMPConnector.getSelection()==false)
			{
				btnEnableSNMPConnector.setSelection(true); //If for eg the user has removed the connector UI and then loaded from Source. 
			}
			
			xpndtmSNMPConnector = new ExpandItem(expandBar, SWT.NONE);
			xpndtmSNMPConnector.setText("SNMP Connector");
		
			Composite compositeSNMP = new Composite(expandBar, SWT.NONE);
			xpndtmSNMPConnector.setControl(compositeSNMP);
		
			Label lblSNMPConnectionModes = new Label(compositeSNMP, SWT.NONE);
			lblSNMPConnectionModes.setText("Connection Modes");
			lblSNMPConnectionModes.setFont(Segoe10Bold);
			lblSNMPConnectionModes.setBounds(10, 10, 123, 15);
		
			Label lblSimple = new Label(compositeSNMP, SWT.NONE);
			lblSimple.setText("Simple");
			lblSimple.setFont(Segoe10Normal);
			lblSimple.setBounds(10, 45, 64, 27);
		
			btnSimpleEnable = new Button(compositeSNMP, SWT.CHECK);
			btnSimpleEnable.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setDirty();
					if (btnSimpleEnable.getSelection())
					{
						btnSimpleDefault.setSelection(true);
					}
					else 
					{
						btnSimpleDefault.setSelection(false);
					}
				}
			});
			
			btnSimpleEnable.setText("Enable");
			btnSimpleEnable.setBounds(106, 46, 73, 16);
		
			btnSimpleDefault = new Button(compositeSNMP, SWT.RADIO);
			btnSimpleDefault.setText("Default");
			btnSimpleDefault.setBounds(106, 68, 73, 16);
			btnSimpleDefault.addSelectionListener(defaultPicked);
			// The fixed 100-pixel height fits the lowest widget, the Default radio at y=68 with
			// height 16, which ends at 84.
			xpndtmSNMPConnector.setHeight(100);
			xpndtmSNMPConnector.setExpanded(true);
			btnSNMPDefault.setEnabled(true);
			setDefaultConnector();
		}
	//To remove the ExpandItem from the ExpandBar for WindowsEvent Connector
				void removeWindowsEventItemUI()
				{
					xpndtmWindowsEventConnector.setExpanded(false);
					btnWMIDefault.setEnabled(false);
					btnWMIDefault.setSelection(false);
					expandBar.getItem(expandBar.indexOf(xpndtmWindowsEventConnector)).dispose();
					setDefaultConnector(); //Calling this function since we dont want one of the connector modes to be disabled completly unless the user has selected none default
				}
			
				//To add a WindowsEvent Connector UI ExpandItem
				void addWindowsEventItemUI()
				{
					if (btnEnableWindowsEventConnector.getSelection()==false)
					{
						btnEnableWindowsEventConnector.setSelection(true); //If for eg the user has removed the connector UI and then loaded from Source. 
					}
					
					xpndtmWindowsEventConnector = new ExpandItem(expandBar, SWT.NONE);
					xpndtmWindowsEventConnector.setText("Windows Event Connector");
				
					Composite compositeWindowsEvent = new Composite(expandBar, SWT.NONE);
					xpndtmWindowsEventConnector.setControl(compositeWindowsEvent);
					xpndtmWindowsEventConnector.setExpanded(true);
				
					Label label_3 = new Label(compositeWindowsEvent, SWT.NONE);
					label_3.setText("Connection Modes");
					label_3.setFont(Segoe10Bold);
					label_3.setBounds(10, 10, 123, 15);
				
					Label label_4 = new Label(compositeWindowsEvent, SWT.NONE);
					label_4.setText("Security Event Log");
					label_4.setFont(Segoe10Normal);
					label_4.setBounds(10, 109, 135, 29);
				
					// The four log Default radios share this composite as parent, so a user click
					// on one clears the other three; defaultPicked is attached to all four below.
					btnSecurityEnable = new Button(compositeWindowsEvent, SWT.CHECK);
					btnSecurityEnable.setText("Enable");
					btnSecurityEnable.setBounds(178, 112, 70, 16);
				
					btnSecurityDefault = new Button(compositeWindowsEvent, SWT.RADIO);
					btnSecurityDefault.setEnabled(true);
					btnSecurityDefault.setText("Default");
					btnSecurityDefault.setBounds(178, 134, 79, 16);
				
					Label lblSystemEventLog = new Label(compositeWindowsEvent, SWT.NONE);
					lblSystemEventLog.setText("System Event Log");
					lblSystemEventLog.setFont(Segoe10Normal);
					lblSystemEventLog.setBounds(10, 164, 135, 29);
				
					btnSystemEnable = new Button(compositeWindowsEvent, SWT.CHECK);
					btnSystemEnable.setText("Enable");
					btnSystemEnable.setBounds(178, 167, 70, 16);
				
					btnSystemDefault = new Button(compositeWindowsEvent, SWT.RADIO);
					btnSystemDefault.setEnabled(true);
					btnSystemDefault.setText("Default");
					btnSystemDefault.setBounds(178, 189, 70, 16);
				
					Label lblApplicationEventLog = new Label(compositeWindowsEvent, SWT.NONE);
					lblApplicationEventLog.setText("Application Event Log");
					lblApplicationEventLog.setFont(Segoe10Normal);
					lblApplicationEventLog.setBounds(10, 218, 162, 29);
				
					btnApplicationEnable = new Button(compositeWindowsEvent, SWT.CHECK);
					btnApplicationEnable.setText("Enable");
					btnApplicationEnable.setBounds(178, 221, 70, 16);
				
					btnApplicationDefault = new Button(compositeWindowsEvent, SWT.RADIO);
					btnApplicationDefault.setEnabled(true);
					btnApplicationDefault.setText("Default");
					btnApplicationDefault.setBounds(178, 243, 70, 16);
				
					Label lblAllEventLogs = new Label(compositeWindowsEvent, SWT.NONE);
					lblAllEventLogs.setText("All Event Logs");
					lblAllEventLogs.setFont(Segoe10Normal);
					lblAllEventLogs.setBounds(10, 51, 135, 29);
				
					btnAllLogsDefault = new Button(compositeWindowsEvent, SWT.RADIO);
					btnAllLogsDefault.setEnabled(true);
					btnAllLogsDefault.setText("Default");
					btnAllLogsDefault.setBounds(178, 77, 70, 16);
				
					btnAllLogsEnable = new Button(compositeWindowsEvent, SWT.CHECK);
					btnAllLogsEnable.setText("Enable");
					btnAllLogsEnable.setBounds(178, 54, 70, 16);
					for (Button radio : new Button[] { btnAllLogsDefault, btnSecurityDefault, btnSystemDefault, btnApplicationDefault })
						radio.addSelectionListener(defaultPicked);
					// 270 pixels covers the lowest row, the Application Default radio at y=243
					// with height 16, which ends at 259.
					xpndtmWindowsEventConnector.setHeight(270);
					btnWMIDefault.setEnabled(true);
					
					// All Event Logs excludes the specific logs. Ticking it unticks and disables
					// all three along with their Default radios and makes All Logs the default.
					// Unticking it re-enables the three checkboxes without ticking any, so
					// setDefaultWindowsEventMode finds nothing ticked and leaves no default.
					btnAllLogsEnable.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							setDirty();
							if (btnAllLogsEnable.getSelection())
							{
								btnSecurityEnable.setSelection(false);
								btnSecurityEnable.setEnabled(false);
								btnApplicationEnable.setSelection(false);
								btnApplicationEnable.setEnabled(false);
								btnSystemEnable.setSelection(false);
								btnSystemEnable.setEnabled(false);
								btnSecurityDefault.setEnabled(false);
								btnSecurityDefault.setSelection(false);
								btnSystemDefault.setEnabled(false);
								btnSystemDefault.setSelection(false);
								btnApplicationDefault.setEnabled(false);
								btnApplicationDefault.setSelection(false);
								btnAllLogsDefault.setEnabled(true);
								btnAllLogsDefault.setSelection(true);
								setDefaultWindowsEventMode();
							}
							else if (!btnAllLogsEnable.getSelection())
							{
								btnSecurityEnable.setEnabled(true);
								btnApplicationEnable.setEnabled(true);
								btnSystemEnable.setEnabled(true);
								btnAllLogsDefault.setEnabled(false);
								btnAllLogsDefault.setSelection(false);
								setDefaultWindowsEventMode();
							}
						}
					});
					
					// Ticking a specific log unticks All Event Logs and enables this log's Default
					// radio. For example, with All Logs ticked and default, ticking Security
					// clears the All Logs default, and the fallback then selects Security as
					// default.
					btnSecurityEnable.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							setDirty();
							if (btnSecurityEnable.getSelection())
							{
								btnAllLogsEnable.setSelection(false);
								btnAllLogsDefault.setSelection(false);
								btnAllLogsDefault.setEnabled(false);
								btnSecurityDefault.setEnabled(true);
								
								setDefaultWindowsEventMode();
							}
							else if (!btnSecurityEnable.getSelection())
							{
								btnAllLogsDefault.setEnabled(true);
								btnSecurityDefault.setSelection(false);
								btnSecurityDefault.setEnabled(false);
								setDefaultWindowsEventMode();
							}
						}
					});
					
					// Same pattern as Security for the System log. Unticking it also re-enables
					// the All Logs Default radio, though All Logs itself stays unticked.
					btnSystemEnable.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							setDirty();
							if (btnSystemEnable.getSelection())
							{
								btnAllLogsEnable.setSelection(false);
								btnAllLogsDefault.setEnabled(false);
								btnAllLogsDefault.setSelection(false);
								btnSystemDefault.setEnabled(true);
								setDefaultWindowsEventMode();
							}
							else if (!btnSystemEnable.getSelection())
							{
								btnAllLogsDefault.setEnabled(true);
								btnSystemDefault.setSelection(false);
								btnSystemDefault.setEnabled(false);
								setDefaultWindowsEventMode();
							}
						}
					});
					
					
					btnApplicationEnable.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							setDirty();
							if (btnApplicationEnable.getSelection())
							{
								btnAllLogsEnable.setSelection(false);
								btnAllLogsDefault.setEnabled(false);
								btnAllLogsDefault.setSelection(false);
								btnApplicationDefault.setEnabled(true);
								setDefaultWindowsEventMode();
							}
							else if (!btnApplicationEnable.getSelection())
							{
								btnAllLogsDefault.setEnabled(true);
								btnApplicationDefault.setSelection(false);
								btnApplicationDefault.setEnabled(false);
								setDefaultWindowsEventMode();
							}
						}
					});
					setDefaultConnector();
				}
				
				//To remove the ExpandItem from the ExpandBar for Process Connector
				void removeProcessItemUI()
				{
					xpndtmProcessConnector.setExpanded(true);
					btnProcessDefault.setEnabled(false);
					btnProcessDefault.setSelection(false);
					xpndtmProcessConnector.setExpanded(false);
					expandBar.getItem(expandBar.indexOf(xpndtmProcessConnector)).dispose();
					setDefaultConnector(); //Calling this function since we dont want one of the connector modes to be disabled completly unless the user has selected none default
				}
			
				//To add a Process Connector UI ExpandItem
				void addProcessItemUI()
				{
					if (btnEnableProcessConnector.getSelection()==false)
					{
						btnEnableProcessConnector.setSelection(true); //If for eg the user has removed the connector UI and then loaded from Source. 
					}
					
					xpndtmProcessConnector = new ExpandItem(expandBar, SWT.NONE);
					xpndtmProcessConnector.setExpanded(true);
					xpndtmProcessConnector.setText("Process Connector");
				
					Composite compositeProcessConnector = new Composite(expandBar, SWT.NONE);
					xpndtmProcessConnector.setControl(compositeProcessConnector);
					xpndtmProcessConnector.setHeight(100);
				
					Label label = new Label(compositeProcessConnector, SWT.NONE);
					label.setText("Connection Modes");
					label.setFont(Segoe10Bold);
					label.setBounds(10, 10, 123, 15);
				
					Label lblProcessLineOutput = new Label(compositeProcessConnector, SWT.NONE);
					lblProcessLineOutput.setText("Line Output");
					lblProcessLineOutput.setFont(Segoe10Normal);
					lblProcessLineOutput.setBounds(10, 45, 90, 25);
				
					// Ticking Line Output selects btnProcessDefaultEnable, the row's Default
					// radio, and unticking clears it; saveConnectors sends that radio as the line
					// mode's default.
					btnProcessLineEnable = new Button(compositeProcessConnector, SWT.CHECK);
					btnProcessLineEnable.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							setDirty();
							if (btnProcessLineEnable.getSelection())
							{
								btnProcessDefaultEnable.setSelection(true);
							}
							else
							{
								btnProcessDefaultEnable.setSelection(false);

							}
						
						}
					});
					btnProcessLineEnable.setText("Enable");
					btnProcessLineEnable.setBounds(106, 46, 74, 16);
				
					btnProcessDefaultEnable = new Button(compositeProcessConnector, SWT.RADIO);
					btnProcessDefaultEnable.setText("Default");
					btnProcessDefaultEnable.setBounds(106, 68, 74, 16);
					btnProcessDefaultEnable.addSelectionListener(defaultPicked);
					btnProcessDefault.setEnabled(true);
					setDefaultConnector();
				}
		
			//To remove the ExpandItem from the ExpandBar for DB Connector
						void removeDBItemUI()
						{
							btnDBDefault.setEnabled(false);
							btnDBDefault.setSelection(false);
							xpndtmDatabase.setExpanded(false);
							expandBar.getItem(expandBar.indexOf(xpndtmDatabase)).dispose();
							setDefaultConnector(); //Calling this function since we dont want one of the connector modes to be disabled completly unless the user has selected none default
						}
					
						//To add a DB Connector UI ExpandItem
						void addDBItemUI()
						{
							if (btnEnableDatabaseConnector.getSelection()==false)
							{
								btnEnableDatabaseConnector.setSelection(true); //If for eg the user has removed the connector UI and then loaded from Source. 
							}
							
							xpndtmDatabase = new ExpandItem(expandBar, SWT.NONE);
							xpndtmDatabase.setText("Database Connector");
						
							Composite composite_3 = new Composite(expandBar, SWT.NONE);
							xpndtmDatabase.setControl(composite_3);
							xpndtmDatabase.setHeight(100);
							xpndtmDatabase.setExpanded(true);
						
							Label label_5 = new Label(composite_3, SWT.NONE);
							label_5.setText("Connection Modes");
							label_5.setFont(Segoe10Bold);
							label_5.setBounds(10, 10, 123, 15);
						
							Label lblMap = new Label(composite_3, SWT.NONE);
							lblMap.setText("Map");
							lblMap.setFont(Segoe10Normal);
							lblMap.setBounds(10, 45, 67, 26);
						
							btnDBMapEnable = new Button(composite_3, SWT.CHECK);
							// Ticking Map also enables the Data Start text and unticking disables
							// it. The text keeps its content either way, and saveConnectors writes
							// it with the map mode.
							btnDBMapEnable.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									setDirty();
									if (btnDBMapEnable.getSelection())
									{
										btnDBMapDefault.setSelection(true);
										txtDBMapDataStart.setEnabled(true);
									}
									else 
									{
										btnDBMapDefault.setSelection(false);
										txtDBMapDataStart.setEnabled(false);
									}
								}
							});
							btnDBMapEnable.setText("Enable");
							btnDBMapEnable.setBounds(106, 46, 63, 16);
						
							btnDBMapDefault = new Button(composite_3, SWT.RADIO);
							btnDBMapDefault.setText("Default");
							btnDBMapDefault.setBounds(106, 68, 67, 16);
							btnDBMapDefault.addSelectionListener(defaultPicked);
						
							Label lblDataStartdatetime = new Label(composite_3, SWT.NONE);
							lblDataStartdatetime.setText("Data Start (DateTime)");
							lblDataStartdatetime.setBounds(192, 44, 136, 15);
							
							// Created empty; readFromFile fills it from the InitialStartOfData
							// property whenever the document lists DATABASE.
							txtDBMapDataStart = new Text(composite_3, SWT.BORDER);
							txtDBMapDataStart.setBounds(192, 66, 229, 21);
							
							// Typing marks the editor dirty; the text readFromFile sets is no edit.
							txtDBMapDataStart.addModifyListener(new ModifyListener() {
								@Override
								public void modifyText(ModifyEvent e) {
									if (!isLoading)
										setDirty();
								}
							});
							
							btnDBDefault.setEnabled(true);
							setDefaultConnector();
						}
			
							//To remove the ExpandItem from the ExpandBar for Lea Connector
						void removeLeaItemUI()
						{
							xpndtmLea.setExpanded(false);
							btnLEADefault.setEnabled(false);
							btnLEADefault.setSelection(false);
							expandBar.getItem(expandBar.indexOf(xpndtmLea)).dispose();
							setDefaultConnector(); //Calling this function since we dont want one of the connector modes to be disabled completly unless the user has selected none default
						}
					
						//To add a Lea Connector UI ExpandItem
						void addLeaItemUI()
						{
							if (btnEnableLeaConnector.getSelection()==false)
							{
								btnEnableLeaConnector.setSelection(true); //If for eg the user has removed the connector UI and then loaded from Source. 
							}
							
							xpndtmLea = new ExpandItem(expandBar, SWT.NONE);
							xpndtmLea.setText("LEA Connector");
						
							Composite composite_1 = new Composite(expandBar, SWT.NONE);
							xpndtmLea.setControl(composite_1);
							xpndtmLea.setHeight(100);
							xpndtmLea.setExpanded(true);
						
							Label label_1 = new Label(composite_1, SWT.NONE);
							label_1.setText("Connection Modes");
							label_1.setFont(Segoe10Bold);
							label_1.setBounds(10, 10, 123, 15);
						
							Label lblLEALineOutput = new Label(composite_1, SWT.NONE);
							lblLEALineOutput.setText("Line Output");
							lblLEALineOutput.setFont(Segoe10Normal);
							lblLEALineOutput.setBounds(10, 45, 90, 27);
						
							btnLEALineEnable = new Button(composite_1, SWT.CHECK);
							btnLEALineEnable.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									setDirty();
									if (btnLEALineEnable.getSelection())
									{
										btnLEALineDefault.setSelection(true);
									}
									else
									{
										btnLEALineDefault.setSelection(false);
									}				
								}
							});
							
							
							btnLEALineEnable.setText("Enable");
							btnLEALineEnable.setBounds(106, 46, 74, 16);
						
							btnLEALineDefault = new Button(composite_1, SWT.RADIO);
							btnLEALineDefault.setText("Default");
							btnLEALineDefault.setBounds(106, 68, 74, 16);
							btnLEALineDefault.addSelectionListener(defaultPicked);
							btnLEADefault.setEnabled(true);
							setDefaultConnector();
						}
			
						//To remove the ExpandItem from the ExpandBar for Sdee Connector
						void removeSdeeItemUI()
						{
							xpndtmSdee.setExpanded(false);
							btnSDEEDefault.setEnabled(false);
							btnSDEEDefault.setSelection(false);
							expandBar.getItem(expandBar.indexOf(xpndtmSdee)).dispose();
							setDefaultConnector(); //Calling this function since we dont want one of the connector modes to be disabled completly unless the user has selected none default
						}
					
						//To add a Sdee Connector UI ExpandItem
						void addSdeeItemUI()
						{
							if (btnEnableSdeeConnector.getSelection()==false)
							{
								btnEnableSdeeConnector.setSelection(true); //If for eg the user has removed the connector UI and then loaded from Source. 
							}
							
							xpndtmSdee = new ExpandItem(expandBar, SWT.NONE);
							xpndtmSdee.setText("SDEE Connector");
						
							Composite composite_2 = new Composite(expandBar, SWT.NONE);
							xpndtmSdee.setControl(composite_2);
							xpndtmSdee.setHeight(100);
							xpndtmSdee.setExpanded(true);
						
							Label label_2 = new Label(composite_2, SWT.NONE);
							label_2.setText("Connection Modes");
							label_2.setFont(Segoe10Bold);
							label_2.setBounds(10, 10, 133, 29);
						
							Label lblXml = new Label(composite_2, SWT.NONE);
							lblXml.setText("XML");
							lblXml.setFont(Segoe10Normal);
							lblXml.setBounds(10, 45, 67, 26);
						
							btnSDEEXMLEnable = new Button(composite_2, SWT.CHECK);
							btnSDEEXMLEnable.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									setDirty();
									if (btnSDEEXMLEnable.getSelection())
									{
										btnSDEEXMLDefault.setSelection(true);
									}
									else
									{
										btnSDEEXMLDefault.setSelection(false);
									}
									
								}
							});
							
							
							btnSDEEXMLEnable.setText("Enable");
							btnSDEEXMLEnable.setBounds(106, 46, 72, 16);
						
							btnSDEEXMLDefault = new Button(composite_2, SWT.RADIO);
							btnSDEEXMLDefault.setText("Default");
							btnSDEEXMLDefault.setBounds(106, 68, 72, 16);
							btnSDEEXMLDefault.addSelectionListener(defaultPicked);
							btnSDEEDefault.setEnabled(true);
							setDefaultConnector();
						}
			//To add a Audit Connector UI ExpandItem
		void addAuditItemUI()
		{
			if (btnEnableAuditConnector.getSelection()==false)
			{
				btnEnableAuditConnector.setSelection(true); //If for eg the user has removed the connector UI and then loaded from Source. 
			}
			
			xpndtmAudit = new ExpandItem(expandBar, SWT.NONE);
			xpndtmAudit.setExpanded(true);
			xpndtmAudit.setText("Audit Connector");
		
			// Unlike the other items, Audit keeps its composite and labels in fields, and each add
			// replaces them with new widgets.
			compositeAuditConnector = new Composite(expandBar, SWT.NONE);
			xpndtmAudit.setControl(compositeAuditConnector);
		
			label_6 = new Label(compositeAuditConnector, SWT.NONE);
			label_6.setText("Connection Modes");
			label_6.setFont(Segoe10Bold);
			label_6.setBounds(10, 10, 134, 29);
		
			lblAuditMap = new Label(compositeAuditConnector, SWT.NONE);
			lblAuditMap.setText("Map");
			lblAuditMap.setFont(Segoe10Normal);
			lblAuditMap.setBounds(10, 45, 63, 25);
		
			btnAuditMapEnable = new Button(compositeAuditConnector, SWT.CHECK);
			btnAuditMapEnable.setText("Enable");
			btnAuditMapEnable.setBounds(106, 46, 78, 16);
		
			btnAuditMapDefault = new Button(compositeAuditConnector, SWT.RADIO);
			btnAuditMapDefault.setText("Default");
			btnAuditMapDefault.setBounds(106, 68, 78, 16);
			btnAuditMapDefault.addSelectionListener(defaultPicked);
			xpndtmAudit.setHeight(100);
			btnAuditDefault.setEnabled(true);
			
			btnAuditMapEnable.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setDirty();
					if (btnAuditMapEnable.getSelection())
					{
						btnAuditMapDefault.setSelection(true);
					}
					else
					{
						btnAuditMapDefault.setSelection(false);
					}
				}
			});
			setDefaultConnector();
		}
				
		//To remove the ExpandItem from the ExpandBar for Audit Connector
		void removeAuditItemUI()
		{
			xpndtmAudit.setExpanded(true);
			btnAuditDefault.setEnabled(false);
			btnAuditDefault.setSelection(false);
			xpndtmAudit.setExpanded(false);
			expandBar.getItem(expandBar.indexOf(xpndtmAudit)).dispose();
			setDefaultConnector(); //Calling this function since we dont want one of the connector modes to be disabled completly unless the user has selected none default
		}
	
	//To add Syslog Connector UI
	void addSyslogItemUI()
	{
		if (btnEnableSyslogConnector.getSelection()==false)
		{
			btnEnableSyslogConnector.setSelection(true); //If for eg the user has removed the Syslog UI and then loaded from Source. 
		}
		xpndtmSyslogConnector = new ExpandItem(expandBar, SWT.NONE);
		xpndtmSyslogConnector.setExpanded(true);
		xpndtmSyslogConnector.setText("Syslog Connector");
		
		Composite compositeSyslog = new Composite(expandBar, SWT.NONE);
		xpndtmSyslogConnector.setControl(compositeSyslog);
		// The Syslog item uses FormLayout, so its rows stack relative to each other. Each mode
		// label sits 15 pixels below the previous row's Default radio, and the 75-pixel Enable and
		// Default buttons line up 55 pixels right of the Universal label.
		compositeSyslog.setLayout(new FormLayout());
		
		Label lblConnectionModes = new Label(compositeSyslog, SWT.NONE);
		FormData fd_lblConnectionModes = new FormData();
		fd_lblConnectionModes.top = new FormAttachment(0, 10);
		fd_lblConnectionModes.left = new FormAttachment(0, 14);		
		lblConnectionModes.setLayoutData(fd_lblConnectionModes);
		lblConnectionModes.setFont(Segoe10Bold);
		lblConnectionModes.setText("Connection Modes");
		
		Label lblUniversal = new Label(compositeSyslog, SWT.NONE);
		FormData fd_lblUniversal = new FormData();
		fd_lblUniversal.right = new FormAttachment(0, 85);
		fd_lblUniversal.top = new FormAttachment(lblConnectionModes, 15);
		fd_lblUniversal.left = new FormAttachment(0, 14);
		lblUniversal.setLayoutData(fd_lblUniversal);
		lblUniversal.setText("Universal");
		lblUniversal.setFont(Segoe10Normal);
		
		btnUniversalEnable = new Button(compositeSyslog, SWT.CHECK);
		FormData fd_btnUniversalEnable = new FormData();
		fd_btnUniversalEnable.width = 75;
		fd_btnUniversalEnable.top = new FormAttachment(lblConnectionModes, 15);
		fd_btnUniversalEnable.left = new FormAttachment(lblUniversal, 55);
		btnUniversalEnable.setLayoutData(fd_btnUniversalEnable);
		btnUniversalEnable.setText("Enable");
		
		btnUniversalDefault = new Button(compositeSyslog, SWT.RADIO);		
		FormData fd_btnUniversalDefault = new FormData();
		fd_btnUniversalDefault.top = new FormAttachment(btnUniversalEnable, 5);
		fd_btnUniversalDefault.left = new FormAttachment(lblUniversal, 55);
		btnUniversalDefault.setLayoutData(fd_btnUniversalDefault);
		btnUniversalDefault.setText("Default");
		
		Label lblApplicationId = new Label(compositeSyslog, SWT.NONE);
		FormData fd_lblApplicationId = new FormData();
		fd_lblApplicationId.top = new FormAttachment(btnUniversalDefault, 15);
		fd_lblApplicationId.left = new FormAttachment(0, 14);
		lblApplicationId.setLayoutData(fd_lblApplicationId);
		lblApplicationId.setText("Application ID");
		lblApplicationId.setFont(Segoe10Normal);
		
		btnAppIDEnable = new Button(compositeSyslog, SWT.CHECK);
		// A right attachment can refer only to a widget that already exists, so this one is set
		// after btnAppIDEnable is created. The Application ID and Matching Rule labels get theirs
		// the same way below.
		fd_lblConnectionModes.right = new FormAttachment(btnAppIDEnable);
		FormData fd_btnAppIDEnable = new FormData();
		fd_btnAppIDEnable.width = 75;
		fd_btnAppIDEnable.top = new FormAttachment(btnUniversalDefault, 15);
		fd_btnAppIDEnable.left = new FormAttachment(lblUniversal, 55);
		btnAppIDEnable.setLayoutData(fd_btnAppIDEnable);
		btnAppIDEnable.setText("Enable");
		
		btnAppIDDefault = new Button(compositeSyslog, SWT.RADIO);
		FormData fd_btnAppIDDefault = new FormData();
		fd_btnAppIDDefault.width = 75;
		fd_btnAppIDDefault.top = new FormAttachment(btnAppIDEnable, 5);
		fd_btnAppIDDefault.left = new FormAttachment(lblUniversal, 55);
		btnAppIDDefault.setLayoutData(fd_btnAppIDDefault);
		btnAppIDDefault.setText("Default");
		
		lblAppid = new Label(compositeSyslog, SWT.NONE);
		lblAppid.setEnabled(false);
		FormData fd_lblAppid = new FormData();
		fd_lblAppid.top = new FormAttachment(btnUniversalDefault, 15);
		fd_lblAppid.left = new FormAttachment(lblApplicationId, 120);
		lblAppid.setLayoutData(fd_lblAppid);
		lblAppid.setText("AppID");
		
		// The AppID label and text start disabled and are enabled only while Application ID is
		// ticked, through btnAppIDEnableSelected.
		txtAppID = new Text(compositeSyslog, SWT.BORDER);
		txtAppID.setEnabled(false);
		FormData fd_txtAppID = new FormData();
		fd_txtAppID.right = new FormAttachment(100, -12);
		fd_txtAppID.top = new FormAttachment(btnAppIDEnable, 5);
		fd_txtAppID.left = new FormAttachment(lblApplicationId, 120);
		txtAppID.setLayoutData(fd_txtAppID);
		
		Label lblMatchingRule = new Label(compositeSyslog, SWT.NONE);
		FormData fd_lblMatchingRule = new FormData();
		fd_lblMatchingRule.left = new FormAttachment(0, 14);
		fd_lblMatchingRule.top = new FormAttachment(btnAppIDDefault, 15);
		lblMatchingRule.setLayoutData(fd_lblMatchingRule);
		lblMatchingRule.setText("Matching Rule");
		lblMatchingRule.setFont(Segoe10Normal);
		
		btnMatchEnable = new Button(compositeSyslog, SWT.CHECK);
		FormData fd_btnMatchEnable = new FormData();
		fd_btnMatchEnable.width = 75;
		fd_btnMatchEnable.top = new FormAttachment(lblMatchingRule, 0, SWT.TOP);
		fd_btnMatchEnable.left = new FormAttachment(btnAppIDDefault, 0, SWT.LEFT);
		btnMatchEnable.setLayoutData(fd_btnMatchEnable);
		btnMatchEnable.setText("Enable");
		
		btnMatchDefault = new Button(compositeSyslog, SWT.RADIO);
		fd_lblApplicationId.right = new FormAttachment(btnMatchDefault, -6);
		FormData fd_btnMatchDefault = new FormData();
		fd_btnMatchDefault.width = 75;
		fd_btnMatchDefault.top = new FormAttachment(btnMatchEnable, 6);
		fd_btnMatchDefault.left = new FormAttachment(btnMatchEnable, 0, SWT.LEFT);
		btnMatchDefault.setLayoutData(fd_btnMatchDefault);
		btnMatchDefault.setText("Default");
					
		lblRegularExpression = new Label(compositeSyslog, SWT.NONE);
		lblRegularExpression.setEnabled(false);
		lblRegularExpression.setText("Regular Expression");
		FormData fd_lblRegularExpression = new FormData();
		fd_lblRegularExpression.top = new FormAttachment(btnMatchEnable, 0, SWT.TOP);
		fd_lblRegularExpression.left = new FormAttachment(txtAppID, 0, SWT.LEFT);
		lblRegularExpression.setLayoutData(fd_lblRegularExpression);
		
		txtRegularExpression = new Text(compositeSyslog, SWT.BORDER);
		txtRegularExpression.setEnabled(false);
		FormData fd_txtRegularExpression = new FormData();
		fd_txtRegularExpression.right = new FormAttachment(txtAppID, 0, SWT.RIGHT);
		fd_txtRegularExpression.top = new FormAttachment(lblRegularExpression, 6);
		fd_txtRegularExpression.left = new FormAttachment(lblRegularExpression, 0, SWT.LEFT);
		txtRegularExpression.setLayoutData(fd_txtRegularExpression);
		
		Label lblLineOutput = new Label(compositeSyslog, SWT.NONE);
		FormData fd_lblLineOutput = new FormData();
		fd_lblLineOutput.right = new FormAttachment(lblConnectionModes, 0, SWT.RIGHT);
		fd_lblLineOutput.top = new FormAttachment(btnMatchDefault, 15);
		fd_lblLineOutput.left = new FormAttachment(0, 14);
		lblLineOutput.setLayoutData(fd_lblLineOutput);
		lblLineOutput.setText("Line Output");
		lblLineOutput.setFont(Segoe10Normal);
		
		btnLineOutEnable = new Button(compositeSyslog, SWT.CHECK);
		FormData fd_btnLineOutEnable = new FormData();
		fd_btnLineOutEnable.width = 75;
		fd_btnLineOutEnable.top = new FormAttachment(lblLineOutput, 0, SWT.TOP);
		fd_btnLineOutEnable.left = new FormAttachment(btnMatchDefault, 0, SWT.LEFT);
		btnLineOutEnable.setLayoutData(fd_btnLineOutEnable);
		btnLineOutEnable.setText("Enable");
		
		btnLineOutDefault = new Button(compositeSyslog, SWT.RADIO);
		fd_lblMatchingRule.right = new FormAttachment(btnLineOutDefault, -6);
		FormData fd_btnLineOutDefault = new FormData();
		fd_btnLineOutDefault.width = 75;
		fd_btnLineOutDefault.top = new FormAttachment(btnLineOutEnable, 6);
		fd_btnLineOutDefault.left = new FormAttachment(btnLineOutEnable, 0, SWT.LEFT);
		btnLineOutDefault.setLayoutData(fd_btnLineOutDefault);
		btnLineOutDefault.setText("Default");
		xpndtmSyslogConnector.setHeight(260);
		btnSyslogDefault.setEnabled(true);
	
		//TO Resolve button dependencies
		btnUniversalEnable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				btnUniversalEnableSelected();
			}
		});
		
		btnAppIDEnable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				btnAppIDEnableSelected();
			}
		});
		
		btnMatchEnable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				btnMatchEnableSelected();
			}
		});
		
		btnLineOutEnable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				btnLineOutEnableSelected();
			}
		});
		
		// Typing into the AppID or regular-expression field marks the editor dirty; the text
		// readFromFile sets is no edit.
		ModifyListener textEdited = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!isLoading)
					setDirty();
			}
		};
		txtAppID.addModifyListener(textEdited);
		txtRegularExpression.addModifyListener(textEdited);
		for (Button radio : new Button[] { btnUniversalDefault, btnAppIDDefault, btnMatchDefault, btnLineOutDefault })
			radio.addSelectionListener(defaultPicked);
		setDefaultConnector();
	}
	
	/**
	 * Runs the syslog fallback after a tick change, and unticking first clears Universal's own
	 * Default so the fallback can pass it on. For example, with Universal default and AppID
	 * ticked, unticking Universal leaves all four radios clear, so AppID becomes default.
	 */
	void btnUniversalEnableSelected()
	{
		if (btnUniversalEnable.getSelection())
		{
			setDefaultSyslogMode();
		}
		else if (!btnUniversalEnable.getSelection())
		{
			btnUniversalDefault.setSelection(false);
			setDefaultSyslogMode();
		}
	}

	/**
	 * The AppID label and text are enabled and disabled together with the tick. The text keeps its
	 * content while disabled, and saveConnectors writes it either way.
	 */
	void btnAppIDEnableSelected()
	{
		if (btnAppIDEnable.getSelection())
		{
			lblAppid.setEnabled(true);
			txtAppID.setEnabled(true);
			setDefaultSyslogMode();
		}
		else if (!btnAppIDEnable.getSelection())
		{
			lblAppid.setEnabled(false);
			txtAppID.setEnabled(false);
			btnAppIDDefault.setSelection(false);
			setDefaultSyslogMode();
		}
	}
	
	/**
	 * Mirrors btnAppIDEnableSelected for the Regular Expression label and field.
	 */
	void btnMatchEnableSelected()
	{
		if (btnMatchEnable.getSelection())
		{
			lblRegularExpression.setEnabled(true);
			txtRegularExpression.setEnabled(true);
			setDefaultSyslogMode();
		}
		else if (!btnMatchEnable.getSelection())
		{
			lblRegularExpression.setEnabled(false);
			txtRegularExpression.setEnabled(false);
			btnMatchDefault.setSelection(false);
			setDefaultSyslogMode();
		}
	}
	
	/**
	 * Line Output has no field of its own, so only its Default radio and the fallback are
	 * involved.
	 */
	void btnLineOutEnableSelected()
	{
		if (btnLineOutEnable.getSelection())
		{
			setDefaultSyslogMode();
		}
		else if (!btnLineOutEnable.getSelection())
		{
			btnLineOutDefault.setSelection(false); 
			setDefaultSyslogMode();
		}
	}	
	
	//To remove the ExpandItem from the ExpandBar for Syslog Connector
	void removeSyslogItemUI()
	{
		xpndtmSyslogConnector.setExpanded(false);
		btnSyslogDefault.setEnabled(false);
		// Clearing the radio before setDefaultConnector lets the default move: with Syslog default
		// and File ticked, removing Syslog makes File the default.
		btnSyslogDefault.setSelection(false);
		expandBar.getItem(expandBar.indexOf(xpndtmSyslogConnector)).dispose();
		setDefaultConnector(); //Calling this function since we dont want one of the connector modes to be disabled completly unless the user has selected none default
	}
	
	/**
	 * True when any of the nine left-column Default radios is selected. These radios live for the
	 * whole part, so the check is valid before any ExpandItem exists, and readFromFile uses it so
	 * the first flagged connector keeps the default.
	 */
	boolean isDefaultAlreadySet()
	{

		ArrayList<Boolean> Defaults = new ArrayList<Boolean>();
		Defaults.add(btnSyslogDefault.getSelection());
		Defaults.add(btnFileDefault.getSelection());
		Defaults.add(btnSNMPDefault.getSelection());
		Defaults.add(btnWMIDefault.getSelection());
		Defaults.add(btnProcessDefault.getSelection());
		Defaults.add(btnDBDefault.getSelection());
		Defaults.add(btnAuditDefault.getSelection());
		Defaults.add(btnLEADefault.getSelection());
		Defaults.add(btnSDEEDefault.getSelection());
		if (Defaults.contains(true))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Fallback that keeps one default connector while any is enabled; it waits while the document
	 * is loaded. Priority is fixed: Syslog, File, SNMP, Windows Event, Process, Database, Audit,
	 * LEA, SDEE. Because File can only be
	 * unticked by a reload, File wins whenever Syslog is off. If every radio is already clear and
	 * nothing is enabled, no default is set.
	 */
	void setDefaultConnector()
	{
		if (isLoading)
			return;
		//If no connector is marked default, mark the first enabled one
		if ((!btnSyslogDefault.getSelection())&&(!btnFileDefault.getSelection())&&(!btnSNMPDefault.getSelection())&&(!btnWMIDefault.getSelection())&&
				(!btnProcessDefault.getSelection())&&(!btnDBDefault.getSelection())&&(!btnAuditDefault.getSelection())&&(!btnLEADefault.getSelection())
				&&(!btnSDEEDefault.getSelection()))
		{
			if (btnEnableSyslogConnector.getSelection())
			{
				btnSyslogDefault.setSelection(true);
			}
			else if (btnEnableFileConnector.getSelection())
			{
				btnFileDefault.setSelection(true);
			}
			else if (btnEnableSNMPConnector.getSelection())
			{
				btnSNMPDefault.setSelection(true);
			}
			else if (btnEnableWindowsEventConnector.getSelection())
			{
				btnWMIDefault.setSelection(true);
			}
			else if (btnEnableProcessConnector.getSelection())
			{
				btnProcessDefault.setSelection(true);
			}
			else if (btnEnableDatabaseConnector.getSelection())
			{
				btnDBDefault.setSelection(true);
			}
			else if (btnEnableAuditConnector.getSelection())
			{
				btnAuditDefault.setSelection(true);
			}
			else if (btnEnableLeaConnector.getSelection())
			{
				btnLEADefault.setSelection(true);
			}
			else if (btnEnableSdeeConnector.getSelection())
			{
				btnSDEEDefault.setSelection(true);
			}
		}
		
	}

	/**
	 * Syslog fallback priority: Universal, AppID, Match, Line Output. It acts only when none of
	 * the four Default radios is selected, and not while the document is loaded.
	 */
	void setDefaultSyslogMode()
	{
		if (isLoading)
			return;
		if ((!btnUniversalDefault.getSelection())&&(!btnAppIDDefault.getSelection())&&(!btnMatchDefault.getSelection())&&(!btnLineOutDefault.getSelection()))
		{
			if (btnUniversalEnable.getSelection())
			{
				btnUniversalDefault.setSelection(true);
			}
			else if (btnAppIDEnable.getSelection())
			{
				btnAppIDDefault.setSelection(true);
			}
			else if (btnMatchEnable.getSelection())
			{
				btnMatchDefault.setSelection(true);
			}
			else if (btnLineOutEnable.getSelection())
			{
				btnLineOutDefault.setSelection(true);
			}
		}
	}
	
	/**
	 * Windows fallback: when none of the four log Default radios is selected, it picks the first
	 * ticked log in the order All Logs, Security, System, Application. It has no isLoading check
	 * and is called only from the Windows log checkbox listeners.
	 */
	void setDefaultWindowsEventMode()
	{
		if ((!btnAllLogsDefault.getSelection())&&(!btnSecurityDefault.getSelection())&&(!btnSystemDefault.getSelection())&&(!btnApplicationDefault.getSelection()))
		{
			if (btnAllLogsEnable.getSelection())
			{
				btnAllLogsDefault.setSelection(true);
			}
			else if (btnSecurityEnable.getSelection())
			{
				btnSecurityDefault.setSelection(true);
			}
			else if (btnSystemEnable.getSelection())
			{
				btnSystemDefault.setSelection(true);
			}
			else if (btnApplicationEnable.getSelection())
			{
				btnApplicationDefault.setSelection(true);
			}
		}
	}
	
	/**
	 * Writes every connector whose ExpandItem was ever created and whose checkbox is ticked, with
	 * one writeConnection call per mode. Each call passes the connector name, the connector's
	 * Default radio, the mode name, the mode's Default and Enable states, then a property name and
	 * its data.
	 */
	private void saveConnectors()
	{
		// File starts ticked, so this null check is what keeps FILE out of the save when the
		// loaded document never listed it.
		if (xpndtmFileConnector!=null)
		{
			if(btnEnableFileConnector.getSelection())
			{
				CMR.writeConnection("FILE", btnFileDefault.getSelection(),"line",btnLineDefault.getSelection(),btnLineEnable.getSelection(),"", "");					
			}			
		}
		
		if (xpndtmSNMPConnector!=null)
		{
			if(btnEnableSNMPConnector.getSelection())
			{
				CMR.writeConnection("SNMP", btnSNMPDefault.getSelection(),"simple",btnSimpleDefault.getSelection(),btnSimpleEnable.getSelection(),"", "");			
			}
			
		}
		
		if (xpndtmProcessConnector!=null)
		{
			if(btnEnableProcessConnector.getSelection())
			{
				CMR.writeConnection("PROCESS", btnProcessDefault.getSelection(),"line",btnProcessDefaultEnable.getSelection(),btnProcessLineEnable.getSelection(),"", "");			
			}
			
		}
		
		if (xpndtmDatabase!=null)
		{
			if(btnEnableDatabaseConnector.getSelection())
			{
				// Database saves its map mode under the InitialStartOfData property with the
				// current Data Start text, which readFromFile reads back by that property on the
				// next load.
				CMR.writeConnection("DATABASE", btnDBDefault.getSelection(),"map",btnDBMapDefault.getSelection(),btnDBMapEnable.getSelection(),"InitialStartOfData", txtDBMapDataStart.getText());			
			}
			
		}
		
		if (xpndtmLea!=null)
		{
			if(btnEnableLeaConnector.getSelection())
			{
				CMR.writeConnection("LEA", btnLEADefault.getSelection(),"line",btnLEALineDefault.getSelection(),btnLEALineEnable.getSelection(),"", "");			
			}
			
		}
		
		if (xpndtmSdee!=null)
		{
			if(btnEnableSdeeConnector.getSelection())
			{
				CMR.writeConnection("SDEE", btnSDEEDefault.getSelection(),"xml",btnSDEEXMLDefault.getSelection(),btnSDEEXMLEnable.getSelection(),"", "");			
			}
			
		}
		
		if (xpndtmAudit!=null)
		{
			if(btnEnableAuditConnector.getSelection())
			{
				CMR.writeConnection("AUDIT", btnAuditDefault.getSelection(),"map",btnAuditMapDefault.getSelection(),btnAuditMapEnable.getSelection(),"", "");			
			}
			
		}
		
		if (xpndtmWindowsEventConnector!=null)
		{
			if(btnEnableWindowsEventConnector.getSelection())
			{
				// Windows Event is always saved under "Windows Event (WMI)", even when it was
				// loaded as "WMS". All four log modes are written each time, ticked or not, with
				// their Enable state.
				CMR.writeConnection("Windows Event (WMI)", btnWMIDefault.getSelection(),"WMSall",btnAllLogsDefault.getSelection(),btnAllLogsEnable.getSelection(),"", "");
				CMR.writeConnection("Windows Event (WMI)", btnWMIDefault.getSelection(),"WMSsec",btnSecurityDefault.getSelection(),btnSecurityEnable.getSelection(),"", "");
				CMR.writeConnection("Windows Event (WMI)", btnWMIDefault.getSelection(),"WMSsys",btnSystemDefault.getSelection(),btnSystemEnable.getSelection(),"", "");
				CMR.writeConnection("Windows Event (WMI)", btnWMIDefault.getSelection(),"WMSapp",btnApplicationDefault.getSelection(),btnApplicationEnable.getSelection(),"", "");
			}
			
		}
		
		if (xpndtmSyslogConnector!=null)
		{	
			if(btnEnableSyslogConnector.getSelection())
			{
				// Syslog writes four modes: Universal as a map mode with data "true", Line Output
				// as a line mode with no property, and AppID and Match as map modes carrying their
				// text fields. updateSyslogConnectorUI reads them back by these property names,
				// and line by its mode name.
				CMR.writeConnection("SYSLOG", btnSyslogDefault.getSelection(),"map",btnUniversalDefault.getSelection(),btnUniversalEnable.getSelection(),"UniversalSyslogCollector", "true");
				
				CMR.writeConnection("SYSLOG", btnSyslogDefault.getSelection(),"line",btnLineOutDefault.getSelection(),btnLineOutEnable.getSelection(),"", "");
				
				CMR.writeConnection("SYSLOG", btnSyslogDefault.getSelection(),"map",btnAppIDDefault.getSelection(),btnAppIDEnable.getSelection(),"Applications",txtAppID.getText());
				
				CMR.writeConnection("SYSLOG", btnSyslogDefault.getSelection(),"map",btnMatchDefault.getSelection(),btnMatchEnable.getSelection(),"UniqueMatchingRule", txtRegularExpression.getText());
			}
		}
		isDirty=false;
	}
	
	/**
	 * Collects the document name of every connector whose checkbox is unticked and removes them in
	 * one call. When all nine are ticked, the reader is not called, and Windows Event is listed
	 * only under "Windows Event (WMI)".
	 */
	private void deleteConnectors() 
	{
		ArrayList<String> DeletedCollectors = new ArrayList<String>();
		if (!this.btnEnableAuditConnector.getSelection()) 
		{
			DeletedCollectors.add("AUDIT");
		}
		
		if (!this.btnEnableDatabaseConnector.getSelection())
		{
			DeletedCollectors.add("DATABASE");
		}
		
		// File ends up unticked only after a reload of a document that has no FILE connector.
		if (!this.btnEnableFileConnector.getSelection())
		{
			DeletedCollectors.add("FILE");
		}
		
		if (!this.btnEnableLeaConnector.getSelection()) 
		{
			DeletedCollectors.add("LEA");
		}
			
		if (!this.btnEnableProcessConnector.getSelection())
		{
			DeletedCollectors.add("PROCESS");
		}
			
		if (!this.btnEnableSdeeConnector.getSelection()) 
		{
			DeletedCollectors.add("SDEE");
		}
			
		if (!this.btnEnableSNMPConnector.getSelection()) 
		{
			DeletedCollectors.add("SNMP");
		}
		
		if (!this.btnEnableSyslogConnector.getSelection()) 
		{
			DeletedCollectors.add("SYSLOG");
		}
		
		if (!this.btnEnableWindowsEventConnector.getSelection())
		{
			DeletedCollectors.add("Windows Event (WMI)");
		}
		if (DeletedCollectors.size()>0 )
		{
			CMR.removeConnections(DeletedCollectors);
		}				
	}
	
	public String getFilePath()
	{
		
		// ResourceUtil.getFile adapts the editor input to a workspace IFile, so the input must be
		// a workspace file. getFullPath is workspace-relative, and toOSString joins its segments
		// with the platform separator.
		IEditorInput input = this.getEditorInput();
		
		// obtain the IFile object
		IFile file = ResourceUtil.getFile(input);
		// get the path
		IPath path = file.getFullPath();
		return path.toOSString();
	}
	
	private void setDirty()
	{
		isDirty = true;
		// PROP_DIRTY makes the workbench call isDirty again, which updates the editor's dirty
		// marker and the Save action.
		this.firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
	}
	
	public String getXMLDocString()
	{
		// Delegates to the reader, so openConnectionMethodsReader must have run before this is
		// called.
		return CMR.getXMLDocString();
	}
	
	public void designSave()
	{
		// Nothing is written while the form is clean. Otherwise ticked connectors are written
		// first and unticked ones removed after, and saveConnectors resets isDirty along the way.
		if (isDirty)
		{
			saveConnectors();
			deleteConnectors();
		}
	}
	
	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// The two fonts were created by this part, and SWT does not free fonts along with the
		// widgets that use them, so the part releases them here before the superclass disposes.
		Segoe10Bold.dispose();
		Segoe10Normal.dispose();
		super.dispose();
	}

	/**
	 * Save applies the form to the reader through designSave, and the progress monitor is not
	 * used.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Do the Save operation
		
		designSave();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Any input is accepted without checking its type; getFilePath later expects it to adapt
		// to a workspace file.
		setSite(site);
		setInput(input);
 
	}
 
	@Override
	public boolean isDirty() {
		return isDirty;
	}
 
	@Override
	public boolean isSaveAsAllowed() {
		// Save As is not offered, so the workbench never calls doSaveAs for this editor.
		return false;
	}
}
