/*
 * Shows the connections stored under the per-user connections folder, along with connections not
 * yet created, in a three-column table, and lets the user add, edit, delete or test them from a
 * toolbar. Add, edit and delete only change two pending collections: directories to remove and
 * connections to create. performOk then applies them, deleting directories first and then running
 * a build action for each new connection on a worker thread behind a progress dialog. That worker
 * and the action's completion callback share two volatile fields. The worker resets them, starts
 * the action on the UI thread, and polls every two seconds until the callback marks completion or
 * the user cancels. Testing uses the same handshake with a test target built from the selected
 * row.
 */
package com.raltarex.sentinel.sdk.prefs;

import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.actions.BuildType;
import com.raltarex.sentinel.sdk.actions.CreateLuceneConnectionAction;
import com.raltarex.sentinel.sdk.actions.IActionCompleteListener;
import com.raltarex.sentinel.sdk.model.Connection;
import com.raltarex.sentinel.sdk.model.PluginImages;
import com.raltarex.sentinel.sdk.util.Log;
import com.raltarex.sentinel.sdk.widgets.OutputProgressMonitorDialog;
import com.raltarex.sentinel.sdk.wizards.NewSentinelPluginWizard;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * The page is its own SWT selection listener for the four toolbar items and the table, and its own
 * completion listener for every build action it starts.
 */
public class ConnectionsPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage, SelectionListener,
        ISelectionChangedListener, IActionCompleteListener {

    /**
     * Read in initialize and put back on the page in createContents.
     */
    private IPreferenceStore store;
    /**
     * Root folder whose direct subdirectories, minus those pending deletion, are the existing
     * connections.
     */
    private File m_connectionsDir;
    /**
     * Resolved lazily by getBuildFile and kept once assigned, so the project lookup happens only
     * until a handle is found.
     */
    private IFile m_buildFile;
    private String m_connectionsPath;

    /**
     * Written by completed on the UI thread and read by the polling worker thread, hence volatile;
     * reset to null before each action starts.
     */
    private volatile String m_connectionError;
    /**
     * Set true only by completed; the worker clears it before each action, so an earlier
     * completion cannot end the wait for a later one.
     */
    private volatile boolean m_connectionCompleted;

    private TableViewer tableViewer;

    private ToolItem addConnectionButton;
    private ToolItem deleteConnectionButton;
    private ToolItem testConnectionButton;
    private ToolItem editConnectionButton;
    private ToolBar toolbar;

    /**
     * Also serves as the viewer input; each setInput with it makes the content provider list the
     * folder again.
     */
    private ConnectionsTable m_connectionsTable;
    /**
     * Directories removed from disk only in performOk; directoryFilter hides them from the table
     * at once. The same directory can be added twice, and performOk skips any that no longer
     * exists.
     */
    private ArrayList<File> m_connectionsToDelete = new ArrayList<File>();
    /**
     * Keyed by connection name, so adding a pending connection whose name is already a key
     * replaces the earlier one. Keys are case-sensitive here, unlike the directory-name matches in
     * the delete helpers.
     */
    private HashMap<String, Connection> m_connectionsToAdd = new HashMap<String, Connection>();
    /**
     * Properties cache keyed by directory name and filled by the label provider. Entries are only
     * ever added, so each directory's file is read at most once per page instance.
     */
    private HashMap<String, Properties> m_connectionsMap = new HashMap<String, Properties>();

    /**
     * Starts with a separator so it can be appended straight after a directory name, giving for
     * example <connections>/lab/config/sentinelreport.properties.
     */
    private static String CONNECTION_PROP_FILE = File.separator + "config"
            + File.separator + "sentinelreport.properties";

    /**
     * Accepts only directories that are not pending deletion. Plain files in the folder never
     * appear as connections, and File.contains-style equality compares paths, which match because
     * both come from listings of the same folder.
     */
    private FileFilter directoryFilter = new FileFilter() {
        public boolean accept(File file) {
            if (file.isDirectory() && !m_connectionsToDelete.contains(file)) {
                return true;
            } else {
                return false;
            }

        }
    };

    /**
     * Holds no data of its own; every call reads the connections folder again, so the table always
     * reflects the disk minus pending deletions.
     */
    public class ConnectionsTable {

        ConnectionsTable() {

        }

        public void fillTable() {

        }

        /**
         * True when the root is unset or holds no accepted subdirectory. This check guards
         * getConnections, which dereferences the root without testing it.
         */
        public boolean isEmpty() {
            if (m_connectionsDir == null || getConnections().length == 0) {
                return true;
            }
            return false;
        }

        public File[] getConnections() {
            // listFiles returns null when the folder does not exist or cannot be read. It is
            // replaced by an empty array so callers can loop without a null check.
            File[] connections = m_connectionsDir.listFiles(directoryFilter);
            if (connections == null)
                connections = new File[0];
            return connections;
        }

    }

    /**
     * Ignores the input object and builds the rows from disk plus pending additions. Existing
     * directories come first, then pending Connection objects in HashMap iteration order, which is
     * unspecified.
     */
    class ConnectionContentProvider implements IStructuredContentProvider {

        public ConnectionContentProvider() {

        }

        public void dispose() {

        }

        @SuppressWarnings("unchecked")
        public Object[] getElements(Object inputElement) {
            ArrayList elements = new ArrayList();
            // isEmpty and getConnections each list the folder, so a non-empty folder is read twice
            // per refresh.
            if (!m_connectionsTable.isEmpty()) {
                File[] existing = m_connectionsTable.getConnections();
                for (File file : existing) {
                    elements.add(file);
                }
            }

            if (m_connectionsToAdd.size() > 0) {
                elements.addAll(m_connectionsToAdd.values());
            }
            if (elements.size() == 0)
                return new Object[0];
            return elements.toArray();
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }
    }

    /**
     * Column 0 shows the connection name, column 1 the platform label and column 2 the server
     * address, whether the row is an existing directory or a pending Connection.
     */
    public class ConnectionLabelProvider extends LabelProvider implements
            ITableLabelProvider, IColorProvider {

        public ConnectionLabelProvider() {
        }

        /**
         * For a directory row, the name comes from the File, while platform and address come from
         * its properties file, loaded once and cached. For a pending row, all three come from the
         * Connection object.
         */
        public String getColumnText(Object element, int columnIndex) {

            String returnString = null;
            if (element instanceof File) {
                File file = (File) element;
                Properties props = m_connectionsMap.get(file
                        .getName());
                // First time a directory is shown: its properties file is loaded and cached under
                // the directory name, so later repaints do not touch the disk.
                if (props == null) {
                    String propFile = m_connectionsPath + File.separator + file.getName() + CONNECTION_PROP_FILE;
                    props = SDKUtil.loadProperties(propFile);
                    m_connectionsMap.put(file.getName(), props);
                }

                if (columnIndex == 0) {
                    returnString = ((File) element).getName();
                } else if (columnIndex == 1) {
                    return convertPlatformToDisplayString((String) props
                            .get(SDKConstants.PREF_CONNECTION_TARGET));
                } else if (columnIndex == 2) {
                    return (String) props.get(SDKConstants.PREF_CONNECTION_IP);
                } 
                // For a directory row, a column index other than 0, 1 or 2 returns null.
                return returnString;

            } else if (element instanceof Connection) {
                Connection connection = (Connection) element;

                if (columnIndex == 0) {
                    return connection.getConnectionName();
                } else if (columnIndex == 1) {
                    return convertPlatformToDisplayString(connection
                            .getTargetPlatform());
                } else if (columnIndex == 2) {
                    return connection.getServerIP();
                }

            }

            // Reached for other element types, or for a Connection with a column index other than
            // 0 to 2.
            return element.toString();
        }

        /**
         * Returning null means no image and default colours for every row.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public Color getBackground(Object element) {
            return null;
        }

        public Color getForeground(Object element) {
            return null;
        }

    }

    /**
     * Each constructor runs initialize, so the paths and build file are set before createContents
     * needs them.
     */
    public ConnectionsPreferencePage() {
        super();
        initialize();
    }

    public ConnectionsPreferencePage(String title) {
        super(title);
        initialize();
    }

    public ConnectionsPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
        initialize();
    }

    /**
     * The connections live in <user.home>/.raltarex/pluginsdk/connections. Each subdirectory is one
     * connection, holding config/sentinelreport.properties.
     */
    private void initialize() {
        // Captured here and reapplied in createContents.
        store = this.getPreferenceStore();
        m_connectionsPath = System.getProperty(SDKConstants.USER_HOME)
                + File.separator + ".raltarex" + File.separator + "pluginsdk"
                + File.separator + "connections";
        m_connectionsDir = new File(m_connectionsPath);
        // Resolves the build file early. If an SDK project exists but the file is missing, the
        // page's error message is set before the user acts.
        getBuildFile();
        // Removes Restore Defaults and Apply, which must happen before the controls are built, so
        // changes are committed through OK.
        noDefaultAndApplyButton();
    }

    /**
     * Left empty; createContents calls it last.
     */
    public void wireupContextSensitiveHelp() {
    }

    /**
     * Wraps the content in two composites that fill and grab both ways. It builds the table before
     * filling it, because fillConnectionsTable sets input on the viewer created by
     * createConnectionsTable; in the opposite order the call would throw, be logged, and leave the
     * table without input.
     */
    @Override
    protected Control createContents(Composite parent) {
        this.setPreferenceStore(store);

        final Composite tmp = new Composite(parent, SWT.NONE);
        GridLayout layout2 = new GridLayout();
        tmp.setLayout(layout2);
        GridData tmpData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL);
        tmp.setLayoutData(tmpData);

        Composite composite = new Composite(tmp, SWT.NONE);
        GridLayout layout = new GridLayout();
        tmpData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL);
        composite.setLayoutData(tmpData);
        composite.setLayout(layout);
        composite.setFont(parent.getFont());

        createConnectionsTable(composite);
        fillConnectionsTable();
        addDescriptionLabel(composite);
        wireupContextSensitiveHelp();
        return parent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.
     * IWorkbench )
     */
    public void init(IWorkbench workbench) {
    }

    /**
     * A fresh ConnectionsTable is made each time and set as input, which makes the content
     * provider rebuild the rows. Any exception is logged and the table keeps its previous
     * contents.
     */
    private void fillConnectionsTable() {

        try {
            m_connectionsTable = new ConnectionsTable();
            m_connectionsTable.fillTable();
            tableViewer.setInput(m_connectionsTable);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * The toolbar is built first because the listeners below are attached to its items. The three
     * columns share width by weight 50:80:100. For example, in a 230-pixel table the name column
     * gets 50 pixels, the platform column 80 and the server column 100.
     */
    private void createConnectionsTable(Composite parent) {

        addToolbarAndButtons(parent);

        TableColumnLayout columnLayout = new TableColumnLayout();
        Composite tableComp = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.FILL_VERTICAL);
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        tableComp.setLayoutData(data);
        tableComp.setLayout(columnLayout);

        Table table = new Table(tableComp, 67587);
        tableViewer = new TableViewer(table);
        tableViewer.getTable().setLinesVisible(true);
        table.setHeaderVisible(true);

        //create the name column
        TableViewerColumn nameColumn = new TableViewerColumn(tableViewer,
                SWT.LEFT);
        columnLayout.setColumnData(nameColumn.getColumn(),
                new ColumnWeightData(50));
        nameColumn.getColumn().setText(Messages.Preference_Name);

        //create the platform column
        TableViewerColumn platformColumn = new TableViewerColumn(tableViewer,
                SWT.LEFT);
        platformColumn.getColumn().setText(Messages.Preference_Platform);
        columnLayout.setColumnData(platformColumn.getColumn(),
                new ColumnWeightData(80));

        //create the ip column
        TableViewerColumn ipColumn = new TableViewerColumn(tableViewer,
                SWT.LEFT);
        ipColumn.getColumn().setText(Messages.Preference_Server);
        columnLayout.setColumnData(ipColumn.getColumn(),
                new ColumnWeightData(100));


    
        // Add listeners
        addConnectionButton.addSelectionListener(this);
        deleteConnectionButton.addSelectionListener(this);
        testConnectionButton.addSelectionListener(this);
        editConnectionButton.addSelectionListener(this);
        // Listen to selection
        tableViewer.getTable().addSelectionListener(this);

        // The Delete key only acts while the delete item is enabled, which widgetSelected allows
        // only when at least one row is selected.
        tableViewer.getTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.keyCode == SWT.DEL
                        && deleteConnectionButton.isEnabled()) {
                    deleteConnections();
                }
            }

        });

        // Set content and label provider for table viewer
        tableViewer.setContentProvider(new ConnectionContentProvider());
        tableViewer.setLabelProvider(new ConnectionLabelProvider());

    }

    /**
     * Right-aligned flat toolbar. Only add starts enabled; delete, edit and test wait for a table
     * selection.
     */
    private void addToolbarAndButtons(Composite parent) {
        Composite toolBarComposite = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
        toolBarComposite.setLayoutData(data);

        FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
        toolBarComposite.setLayout(fillLayout);

        int flags = SWT.FLAT | SWT.HORIZONTAL;
        toolbar = new ToolBar(toolBarComposite, flags);
        addConnectionButton = new ToolItem(toolbar, SWT.FLAT);
        addConnectionButton.setImage(PluginImages.getAddImage());
        addConnectionButton.setToolTipText(Messages.Preference_AddConnection);

        deleteConnectionButton = new ToolItem(toolbar, SWT.FLAT);
        deleteConnectionButton.setImage(PluginImages.getDeleteImage());
        deleteConnectionButton
                .setToolTipText(Messages.Preference_DeleteConnection);
        deleteConnectionButton.setEnabled(false);

        editConnectionButton = new ToolItem(toolbar, SWT.FLAT);
        editConnectionButton.setImage(PluginImages.getEditImage());
        editConnectionButton
                .setToolTipText(Messages.Preference_EditConnection);
        editConnectionButton.setEnabled(false);

        testConnectionButton = new ToolItem(toolbar, SWT.FLAT);
        testConnectionButton.setImage(PluginImages.getTestImage());
        testConnectionButton
                .setToolTipText(Messages.Preference_TestConnection);
        testConnectionButton.setEnabled(false);
    }

    /**
     * A read-only wrapping Text with a fixed size hint of 375 by 100 pixels holds the explanatory
     * text below the table.
     */
    private void addDescriptionLabel(Composite container) {
        Text l = new Text(container, SWT.WRAP);
        l.setEditable(false);
        l.setText(Messages.Preference_ConnectionDescription);
        GridData data = new GridData();
        data.heightHint = 100;
        data.widthHint=375;
        l.setLayoutData(data);
    }

    /**
     * Writes nothing; it only refreshes the table from disk and the pending additions.
     */
    @Override
    public void performApply() {
        super.performApply();
        tableViewer.setInput(m_connectionsTable);
    }

    /**
     * Deletions run before creations. A connection that overwrites an existing one has put the old
     * directory on the delete list, so that directory is gone before the build recreates a
     * directory with the same name.
     */
    @Override
    public boolean performOk() {

        for (File connection : m_connectionsToDelete) {
            if (connection.exists() && connection.isDirectory()) {
                deleteDir(connection);
            }
        }
        if (m_connectionsToAdd.size() > 0) {
            // The dialog receives the build output through the action's output stream listener and
            // shows it while the worker waits.
            OutputProgressMonitorDialog pmd = new OutputProgressMonitorDialog(
                    getShell());
            final CreateLuceneConnectionAction action = new CreateLuceneConnectionAction();
            action.setOutputStreamListener(pmd);
            action.setCompletionListener(this);
            IRunnableWithProgress operation = new IRunnableWithProgress() {
                public void run(final IProgressMonitor monitor)
                        throws InterruptedException, InvocationTargetException {
                    try {
                        final Collection<Connection> connections = m_connectionsToAdd
                                .values();
                        // Without a build file the loop is skipped and the pending map is left as
                        // it is.
                        if (connections != null && getBuildFile() != null) {
                            for (final Connection connection : connections) {
                                m_connectionCompleted = false;
                                m_connectionError = null;
                                // syncExec runs the subtask label and action.run on the UI thread.
                                // The worker resumes only after that call returns, and then waits
                                // for completed.
                                PlatformUI.getWorkbench().getDisplay()
                                        .syncExec(new Runnable() {
                                            @Override
                                            public void run() {
                                                monitor
                                                        .subTask(NLS
                                                                .bind(
                                                                        Messages.Preference_CreatingConnection,
                                                                        connection
                                                                                .getConnectionName()));
                                                action
                                                        .run(
                                                                m_buildFile,
                                                                connection
                                                                        .getArguments(BuildType.CREATE_CONNECTION
                                                                                .getTarget()));
                                            }
                                        });
                                // Polls in two-second steps. If completed has already fired, the
                                // loop does not run; if it fires five seconds in, the worker wakes
                                // at 2, 4 and 6 seconds and continues at 6.
                                while (!m_connectionCompleted
                                        && !monitor.isCanceled()) {
                                    Thread.sleep(2000);
                                } // while building
                                // On cancel, every directory whose name matches any pending
                                // connection, ignoring case, is removed. That can include
                                // directories made earlier in this same OK.
                                if (monitor.isCanceled()) {
                                    deleteCreatedConnections();
                                }
                            }
                            // Pending additions are cleared once the loop ends, including after a
                            // cancel.
                            m_connectionsToAdd.clear();
                        }
                    } catch (RuntimeException e) {
                        throw new InvocationTargetException(e);
                    }
                } // run
            };
            try {
                // This forks to a worker thread and is cancelable, so the dialog's Cancel button
                // turns monitor.isCanceled() true and ends the wait loop.
                pmd.run(true, true, operation);
            } catch (Exception e) {
                // Returning false keeps the page open with the error shown. Directories deleted
                // above stay deleted.
                e.printStackTrace();
                setErrorMessage(Messages.Preference_CreateConnectionFailed);
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the table from disk and the pending additions; neither pending collection is
     * cleared.
     */
    @Override
    protected void performDefaults() {
        super.performDefaults();
        fillConnectionsTable();
    }



    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * Dispatches on the widget that fired. Toolbar items act on the pending collections or start a
     * test, and table selection sets which items are enabled.
     */
    public void widgetSelected(SelectionEvent e) {
        if (addConnectionButton == e.widget) {
            NewSentinelPluginWizard wizard = new NewSentinelPluginWizard();
            WizardDialog dialog = new WizardDialog(getShell(), wizard);
            dialog.setHelpAvailable(false);
            dialog.create();
            wizard.sizeAndCenter(dialog);

            // Only continue when the wizard was finished
            int dialogRc = dialog.open();
            // Any other return code, such as a cancel, leaves the pending lists
            // unchanged.
            if (dialogRc != Window.OK) {
                return;
            }
            Connection connection = wizard.getConnectionPageInfo();
            if (connection != null) {
                // When the wizard overwrites an existing connection, its directory is queued for
                // deletion and disappears from the table at once through directoryFilter.
                if (connection.getConnectionToOverwrite() != null) {
                    m_connectionsToDelete.add(connection
                            .getConnectionToOverwrite());
                }
                // A pending connection under the same name is replaced.
                m_connectionsToAdd.put(connection.getConnectionName(),
                        connection);
            }
            tableViewer.setInput(m_connectionsTable);
        }
        else if (editConnectionButton == e.widget) {
            // The edit button is enabled only while the first selected row is an existing
            // connection, so selections[0] exists and has its properties file. The first cell is the
            // connection name.
            TableItem[] selections = tableViewer.getTable().getSelection();
            // The wizard opens in its edit mode, seeded with the selected connection's name.
            NewSentinelPluginWizard wizard = new NewSentinelPluginWizard(true, selections[0].getText());
            WizardDialog dialog = new WizardDialog(getShell(), wizard);
            dialog.setHelpAvailable(false);
            dialog.create();
            wizard.sizeAndCenter(dialog);

            // Only continue when the wizard was finished
            int dialogRc = dialog.open();
            if (dialogRc != Window.OK) {
                return;
            }
            Connection connection = wizard.getConnectionPageInfo();
            if (connection != null) {
                // Edits go into the same pending collections as an add, so nothing changes on disk
                // until OK.
                if (connection.getConnectionToOverwrite() != null) {
                    m_connectionsToDelete.add(connection
                            .getConnectionToOverwrite());
                }
                m_connectionsToAdd.put(connection.getConnectionName(),
                        connection);
            }
            tableViewer.setInput(m_connectionsTable);
            deleteConnections();
        }
        else if (deleteConnectionButton == e.widget) {
            deleteConnections();
        } 
        else if (testConnectionButton == e.widget) {
            testConnections();
        } else if (tableViewer.getTable() == e.widget) {
            TableItem[] selections = tableViewer.getTable().getSelection();
            // All three items are disabled first, so a cleared selection leaves only add active.
            deleteConnectionButton.setEnabled(false);
            testConnectionButton.setEnabled(false);
            editConnectionButton.setEnabled(false);
            // Any selection enables delete. Edit needs the first row to be an existing directory.
            // For example, two existing rows enable delete and edit but leave test off.
            if (selections != null && selections.length > 0) {
                deleteConnectionButton.setEnabled(true);
                editConnectionButton.setEnabled(selections[0].getData() instanceof File);
            }
            // can only test a single existing connection, not one we just created.
            if ((selections != null) && (selections.length == 1)) {
                if (selections[0].getData() instanceof File) {
                    testConnectionButton.setEnabled(true);
                    testConnectionButton
                            .setToolTipText(Messages.Preference_TestConnection);
                } else {
                    testConnectionButton
                            .setToolTipText(Messages.Preference_TestConnectionCreate);
                }
            }
        }
    }

    // if there was a cancel, we need to delete any connections we've created
    private void deleteCreatedConnections() {
        Collection<Connection> connections = m_connectionsToAdd.values();
        File[] connectionDirs = m_connectionsDir.listFiles(directoryFilter);
        for (Connection connection : connections) {
            for (File dir : connectionDirs) {
                if (dir.getName().equalsIgnoreCase(
                        connection.getConnectionName())) {
                    deleteDir(dir);
                }
            }
        }
    }

    // deletes the directory of the connection with the same name
    private void deleteCreatedConnection(Connection connection) {
        File[] connectionDirs = m_connectionsDir.listFiles(directoryFilter);
        for (File dir : connectionDirs) {
            if (dir.getName().equalsIgnoreCase(connection.getConnectionName())) {
                deleteDir(dir);
            }
        }
    }

    /**
     * Existing rows are queued for deletion, and any pending addition with the same name is
     * dropped. Pending rows are only dropped from the map. Nothing touches the disk until
     * performOk.
     */
    private void deleteConnections() {
        TableItem[] selections = tableViewer.getTable().getSelection();
        if (selections != null && selections.length > 0) {
            for (TableItem ti : selections) {
                if (ti.getData() instanceof File) {
                    File connection = (File) ti.getData();
                    m_connectionsToDelete.add(connection);
                    m_connectionsToAdd.remove(connection.getName());
                } else if (ti.getData() instanceof Connection) {
                    m_connectionsToAdd.remove(((Connection) ti.getData())
                            .getConnectionName());
                }
            }
            try {
                tableViewer.setInput(m_connectionsTable);
            } catch (Exception je) {
                Log.error(je);
            }
        }
        // After the table has been filled, m_connectionsTable is non-null, so this disables
        // delete, test and edit until a new selection enables them again.
        setButtonStates();
    }

    /**
     * Runs only for exactly one selected row, whose platform, address and name come from the
     * directory's properties file or from the pending Connection.
     */
    private void testConnections() {
        TableItem[] selections = tableViewer.getTable().getSelection();
        if ((selections != null) && (selections.length == 1)) {
            for (TableItem ti : selections) {
                String platform;
                String address;
                String name;
                if (ti.getData() instanceof File) {
                    File dir = (File) ti.getData();
                    Properties props = SDKUtil
                            .loadProperties(dir.getAbsolutePath()
                                    + File.separator
                                    + "config"
                                    + File.separator
                                    + "sentinelreport.properties");
                    // platform holds the display string, not the raw property, so the comparisons
                    // below use the display labels.
                    platform = convertPlatformToDisplayString(props
                            .getProperty("sentinel.sdk.targettype"));
                    address = props.getProperty("activemq.ip.server");
                    name = dir.getName();
                } else if (ti.getData() instanceof Connection) {
                    platform = convertPlatformToDisplayString(((Connection) ti
                            .getData()).getTargetPlatform());
                    address = ((Connection) ti.getData()).getServerIP();
                    name = ((Connection) ti.getData()).getConnectionName();
                } else {
                    // A row holding anything else is skipped without a test.
                    continue;
                }

                String targetPlatform;
                // Both Sentinel platform labels map to the "_testSentinel" ant target. Sentinel
                // RD shows an informational dialog instead of a test, and any other platform uses
                // "_testSLM".
                if (platform != null
                        && (platform
                                .equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel701) || platform
                                .equalsIgnoreCase(Messages.CreateLuceneConnectionPage_Sentinel7))) {
                    targetPlatform = "_testSentinel";
                } else if (platform != null
                        && platform
                                .equalsIgnoreCase(Messages.CreateLuceneConnectionPage_SentinelRD)) {
                	MessageDialog.openInformation(getShell(), Messages.CreateLuceneConnectionPage_SentinelRD, 
                				Messages.Preference_TestConnection_SentinelRD);
                	continue;
                }
                else {
                    targetPlatform = "_testSLM";
                }

                // pass the sdk root to antbuild
                String sdkRoot = SDKUtil.getSDKProject()
                        .getProjectRelativePath()
                        + ".."
                        + File.separator;
                if (SDKUtil.isWindows())
                    sdkRoot = sdkRoot + File.separator;
                String tmpltver = ".." + File.separator + "2011.1";

                // Produces a target plus quoted -D arguments, for example: _testSLM
                // -Dsdkroot="../" -Dtmpltver="../2011.1" -Dconnectionname="lab".
                String fTarget = String.format("%s %s\"%s\" %s\"%s\" %s\"%s\"",
                        targetPlatform, "-Dsdkroot=", sdkRoot, "-Dtmpltver=", tmpltver, "-Dconnectionname=", name );

                // Final copies so the anonymous runnables below can read them.
                final String fPlatform = platform;
                final String fAddress = address;
                final String fName = name;
                OutputProgressMonitorDialog pmd = new OutputProgressMonitorDialog(
                        this.getShell());
                final CreateLuceneConnectionAction action = new CreateLuceneConnectionAction();
                action.setOutputStreamListener(pmd);
                action.setCompletionListener(this);
                IRunnableWithProgress operation = new IRunnableWithProgress() {
                    public void run(final IProgressMonitor monitor)
                            throws InterruptedException,
                            InvocationTargetException {
                        try {
                            // Same handshake as in performOk: reset the shared fields, start the
                            // action on the UI thread, then poll until completion or cancel.
                            if (getBuildFile() != null) {
                                m_connectionCompleted = false;
                                m_connectionError = null;
                                PlatformUI.getWorkbench().getDisplay()
                                        .syncExec(new Runnable() {
                                            @Override
                                            public void run() {
                                                monitor
                                                        .subTask(NLS
                                                                .bind(
                                                                        Messages.Preference_TestingConnection,
                                                                        fName));
                                                action.run(m_buildFile, fTarget);
                                            }
                                        });
                                // Polls every two seconds, so a test ends at most about two
                                // seconds after completed fires.
                                while (!m_connectionCompleted
                                        && !monitor.isCanceled()) {
                                    Thread.sleep(2000);
                                }

                                // The result dialog runs on the UI thread once the poll has ended,
                                // either through completion or cancel. A cancel with no error set
                                // reports nothing, since the test has not passed.
                                PlatformUI.getWorkbench().getDisplay()
                                        .syncExec(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (m_connectionError != null) {
                                                    String[] args = {
                                                            fPlatform,
                                                            fAddress };

                                                    MessageDialog
                                                            .openError(
                                                                    getShell(),
                                                                    Messages.CreateLuceneConnection_Title,
                                                                    NLS
                                                                            .bind(
                                                                                    Messages.Preference_ConnectionTestFailed,
                                                                                    args));
                                                } else if (!monitor.isCanceled()) {
                                                    String[] args = {
                                                            fPlatform,
                                                            fAddress };

                                                    MessageDialog
                                                            .openInformation(
                                                                    getShell(),
                                                                    Messages.CreateLuceneConnection_Title,
                                                                    NLS
                                                                            .bind(
                                                                                    Messages.Preference_ConnectionTestPassed,
                                                                                    args));

                                                }
                                            }
                                        });
                            }
                        } catch (RuntimeException e) {
                            throw new InvocationTargetException(e);
                        }
                    }
                };
                try {
                    // Forked and cancelable, like the creation run in performOk.
                    pmd.run(true, true, operation);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure of the run itself is reported with the same failed-test message
                    // as an error from the action.
                    MessageDialog.openError(getShell(), Messages.CreateLuceneConnection_Title,
                            NLS.bind(Messages.Preference_ConnectionTestFailed, new String[] { fPlatform, fAddress }));
                }
            }
        }
    }

    /**
     * This method retrieves the connection.xml build file from the SDK
     * project's resources directory.
     * 
     * @return the build file, or null if there is no SDK project
     */
    private IFile getBuildFile() {
        // An IProject handle is non-null even when the file is missing, so a missing file still
        // leaves the handle cached and returned; only the error message shows it is absent.
        if (m_buildFile == null && SDKUtil.getSDKProject() != null) {
            IProject project = SDKUtil.getSDKProject();
            m_buildFile = project.getFile("resources" + File.separator
                    + "connection.xml");
            if (m_buildFile == null || m_buildFile.exists() == false) {
                setErrorMessage(Messages.CreateLuceneConnection_NoBuildFile);
            }
        }
        return m_buildFile;
    }

    /**
     * Compares ignoring case against three platform constants. Null gives an empty string, and any
     * other value falls through to the log manager label.
     */
    public static String convertPlatformToDisplayString(String platform) {
        if (platform == null) {
            return "";
        }
        if (platform.equalsIgnoreCase(SDKConstants.SENTINEL_PLATFORM)) {
            return Messages.CreateLuceneConnectionPage_Sentinel701;
        } else if (platform.equalsIgnoreCase(SDKConstants.SENTINEL7_PLATFORM)) {
            return Messages.CreateLuceneConnectionPage_Sentinel7;
        } else if (platform.equalsIgnoreCase(SDKConstants.SENTINELRD_PLATFORM)) {
            return Messages.CreateLuceneConnectionPage_SentinelRD;
        } else {
            return Messages.CreateLuceneConnectionPage_LogManager;
        }
    }

    /**
     * Depth-first: a folder holding sub/file.txt is removed as file.txt, then sub, then the
     * folder. The first child that fails to delete stops the walk and returns false, leaving the
     * rest in place. A plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Left empty; row selection is handled through the SWT listener in widgetSelected.
     */
    public void selectionChanged(SelectionChangedEvent event) {
    }

    public void setButtonStates() {
        if (null != m_connectionsTable) {
            deleteConnectionButton.setEnabled(false);
            testConnectionButton.setEnabled(false);
            editConnectionButton.setEnabled(false);
        } else {
            deleteConnectionButton.setEnabled(true);
            testConnectionButton.setEnabled(true);
            editConnectionButton.setEnabled(true);
        }

    }

    /**
     * Called when an action finishes. It hops onto the UI thread with syncExec to refresh the
     * table and then sets the shared fields that end the worker's poll. The disposed check covers
     * a callback that arrives after the page's controls are gone.
     */
    @Override
    public void completed(final String error) {
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                if (!tableViewer.getControl().isDisposed())
                    tableViewer.setInput(m_connectionsTable);
                m_connectionCompleted = true;
                m_connectionError = error;
            }
        });
    }
}
