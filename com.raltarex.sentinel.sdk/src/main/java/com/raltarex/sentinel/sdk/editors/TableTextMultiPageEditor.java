/*
 * Provides an Eclipse multi-page editor with a nested text editor on page 0 and an editable SWT
 * table of the same comma-separated text on page 1. Lines starting with "~" are header lines: the
 * first one supplies the column titles, and any of them can carry directives for read-only
 * columns, a read-only table, or per-column value files. Opening the table page runs doLoad, which
 * rebuilds the rows from the document. Leaving that page, saving, or the first edit after a
 * write-back runs doSaveTable, which turns the rows back into text. The inner TableWidgetListener
 * owns the in-cell Text or Combo editors, and it reports each change through setDirty.
 */
package com.raltarex.sentinel.sdk.editors;

import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.TextFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * A multi-page editor with 2 pages: <ul> <li>page 0 contains a nested text
 * editor. <li> page 1 allows you to change that text in a table. </ul>
 * 
 */
public class TableTextMultiPageEditor extends MultiPageEditorPart implements IResourceChangeListener {
    /** The text editor used in page 0. */
    private TextEditor editor;

    /** Table contol displays data from text editor. */
    private Table table;

    /**
     * True while the table holds edits not yet written into the text document; setDirty sets it
     * and doSaveTable clears it.
     */
    private boolean isDirty;

    /**
     * Number of cells doSaveTable writes per row; setTableColumns or setDefaultTableColumns sets
     * it, while doLoad works with a local variable of the same name that shadows this field.
     */
    private int columnCount;

    /**
     * Height threshold for the MeasureItem padding: a row measured at 16 pixels grows to 21, while
     * one measured at 20 or more stays unchanged.
     */
    private int maxRowHeight;

    /** Controls TableWidget change and selections */
    private TableWidgetListener tableWidgetListener;

    /**
     * Created lazily by getSelectionListener, so the table gets one shared instance.
     */
    private SelectionListener selectionListener;

    /**
     * Zero-based column indexes whose cells open no editor in setTableText; setReadOnlyColumn
     * fills it from header lines and may add the same index more than once.
     */
    private ArrayList<Integer> readOnlyColumns;

    /**
     * Set once a header line says "do not modify lines below here"; it blocks cell editing and
     * disables the row and text menu items.
     */
    private boolean readOnlyTable = false;

    /* Maps column number to table value file for each column. */
    private Map<Integer, String> columnValueList;

    /**
     * Creates the multi-page editor.
     */
    public TableTextMultiPageEditor() {
        // listen for project close
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
        isDirty = false;
        maxRowHeight = 20;
        // LinkedHashMap keeps value-file entries in the order the header declared them;
        // setTableText looks them up by zero-based column index.
        readOnlyColumns = new ArrayList<Integer>();
        columnValueList = new LinkedHashMap<Integer, String>();
    }

    /**
     * Creates page 0 of the multi-page editor, which contains a text editor.
     */
    void createPage0() {
        // The nested editor shares this part's input, so getEditor(0) and the editor field both
        // refer to the document that the table reads and writes; a failure is reported in an error
        // dialog instead of being thrown.
        try {
            editor = new TextEditor();
            int index = addPage(editor, getEditorInput());
            setPageText(index, "Text");
        } catch (PartInitException e) {
            ErrorDialog.openError(getSite().getShell(), "Error creating nested text editor", null, e.getStatus());
        }
    }

    /**
     * Creates page 1 of the multi-page editor, which shows the text of page 0
     * as a table.
     */
    void createPage1() {
        // A one-column grid layout lets the single table fill the page.
        Composite composite = new Composite(getContainer(), SWT.NONE);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        layout.numColumns = 1;

        // The table is built only once; a later call reuses the existing widget and its listeners.
        if (table == null) {
            table = getTableControl(composite);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.verticalAlignment = GridData.FILL;
            gd.horizontalSpan = 1;
            gd.grabExcessHorizontalSpace = true;
            table.setLayoutData(gd);

            // The table holds this same GridData object, so this change still applies at the next
            // layout and lets the table take the vertical space too.
            gd.grabExcessVerticalSpace = true;

            // Each resize gives the columns equal widths again through setColumnWidth.
            table.addControlListener(new ControlAdapter() {
                public void controlResized(ControlEvent e) {
                    setColumnWidth();
                }
            });
        }

        int index = addPage(composite);
        setPageText(index, "Table");
    }

    /**
     * Creates the pages of the multi-page editor.
     */
    protected void createPages() {
        // The text page must be added first so it gets index 0, which getEditor(0), setPageText(0,
        // ...) and gotoMarker depend on; activating page 1 then goes through pageChange, which
        // loads the table from the text.
        createPage0();
        createPage1();

        setActivePage(1);
    }

    /**
     * Removes the resource listener and disposes the nested editors and the
     * table widgets.
     */
    public void dispose() {
        // The workspace listener is removed before the nested editor and widgets go away, so a
        // late close event cannot reach a disposed editor.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        super.dispose();
        // The listener's cursor, control editor and in-cell widgets are disposed before the table
        // that parents them.
        if (tableWidgetListener != null) {
            tableWidgetListener.dispose();
        }

        if (table != null) {
            table.dispose();
        }

        tableWidgetListener = null;
    }

    /**
     * Saves the multi-page editor's document.
     */
    public void doSave(IProgressMonitor monitor) {
        // save table data to editor
        if (isDirty) {
            // Pending table edits are first copied into the document, so the nested editor saves
            // text that includes them.
            doSaveTable();
        }

        getEditor(0).doSave(monitor);
    }

    /**
     * Saves the multi-page editor's document as another file. Also updates the
     * text for page 0's tab, and updates this multi-page editor's input to
     * correspond to the nested editor's.
     */
    public void doSaveAs() {
        // save table data to editor
        if (isDirty) {
            // Same flush as doSave, so the new file gets the table edits.
            doSaveTable();
        }

        IEditorPart editor = getEditor(0);
        editor.doSaveAs();
        // After Save As the nested editor has a new input, so the tab text and this part's input
        // follow it.
        setPageText(0, editor.getTitle());
        setInput(editor.getEditorInput());
    }

    public void gotoMarker(IMarker marker) {
        // Markers refer to positions in the text, so the text page is shown before navigating.
        setActivePage(0);
        IDE.gotoMarker(getEditor(0), marker);
    }

    /**
     * This implementation checks that the input is an instance of
     * <code>IFileEditorInput</code>.
     */
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        // Only file inputs are accepted; other code later casts the input to FileEditorInput to
        // find the project.
        if (!(editorInput instanceof IFileEditorInput)) {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput");
        }
        super.init(site, editorInput);
        super.setPartName(editorInput.getName());
    }

    public boolean isSaveAsAllowed() {
        // save Table data to buffer
        if (isDirty) {
            // Returning whether Save As is allowed also flushes pending table edits into the
            // document as a side effect.
            doSaveTable();
        }
        return true;
    }

    /**
     * Loads the table when page 1 is activated; otherwise writes pending
     * table changes into the text editor.
     */
    protected void pageChange(int newPageIndex) {
        // Every visit to the table page rebuilds all rows from the current text, so edits made on
        // the text page show up there; leaving the table writes its pending edits back.
        super.pageChange(newPageIndex);
        if (newPageIndex == 1) {
            doLoad();
        } else {
            if (isDirty) {
                doSaveTable();
            }
        }
    }

    /**
     * Closes this editor when its project is closed.
     */
    public void resourceChanged(final IResourceChangeEvent event) {
        // Only PRE_CLOSE of a project is handled; the close runs through Display.asyncExec so the
        // workbench calls happen on the UI thread and after the event notification returns.
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
                    for (int i = 0; i < pages.length; i++) {
                        // The editor is closed in every page of the window when its file's project
                        // is the one being closed; closeEditor is asked to save, so the user can
                        // keep unsaved changes.
                        if (((FileEditorInput) editor.getEditorInput()).getFile().getProject().equals(event.getResource())) {
                            IEditorPart editorPart = pages[i].findEditor(editor.getEditorInput());
                            pages[i].closeEditor(editorPart, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Read editor data and load table.
     */
    private void doLoad() {
        // Rows are removed but columns are kept, so the titles from the first load stay and
        // setTableColumns adds no new ones.
        table.clearAll();
        table.removeAll();

        String editorText = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();

        // Both CR and LF act as delimiters, so CRLF and LF files split alike and empty lines
        // produce no token and no row.
        StringTokenizer tokenizer = new StringTokenizer(editorText, "\n\r"); //$NON-NLS-1$
        int index = 0;

        int columnCount = table.getColumnCount();
        while (tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken();
            // A line without a leading "~" is a data row and is inserted at the next row index.
            if (!line.startsWith("~")) {
                // add table data
                TableItem item = new TableItem(table, SWT.NONE, index++);
                // Split drops trailing empty fields and has no quoting: "a,b," gives two cells,
                // and a comma inside a value always starts a new cell.
                String[] lineArray = line.split(",");

                // no header yet: use this line for the column titles
                if (columnCount < 1 && columnCount != lineArray.length) {
                    setTableColumns(line);
                    columnCount = table.getColumnCount();
                }
                item.setText(lineArray);
            } else {
                // add header
                setTableColumns(line);
                columnCount = table.getColumnCount();
                // add readonly columns and table
                setReadOnlyColumn(line);
            }
        }
        // Text without any usable line still gets a two-column table, so the user can start adding
        // parameters.
        if (columnCount < 1) {
            setDefaultTableColumns();
        }
    }

    /** Save table data into editor. */
    private void doSaveTable() {
        // Rebuilds the whole document: the run of "~" lines at the very top is kept, the rest is
        // replaced by the table rows, and any "~" line after the first data line is dropped.
        if (table != null) {
            // get old editor contents
            String editorText = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
            // parse to get header only
            StringTokenizer tokenizer = new StringTokenizer(editorText, "\n\r"); //$NON-NLS-1$
            String newEditorText = "";
            while (tokenizer.hasMoreTokens()) {
                String line = tokenizer.nextToken();
                if (!line.startsWith("~")) {
                    break;
                }
                // Lines are joined with CRLF, and the first kept line gets no separator before it.
                if (newEditorText.isEmpty()) {
                    newEditorText = line;
                } else {
                    newEditorText += "\r\n";
                    newEditorText += line;
                }

            }
            // Each row gets a CRLF first and then columnCount cells joined by commas: header
            // "~A,B" plus rows (x,1) and (y,2) gives "~A,B\r\nx,1\r\ny,2". With no header line the
            // text starts with a line break.
            TableItem[] items = table.getItems();
            for (int i = 0; i < items.length; i++) {
                String newLine = "";
                for (int j = 0; j < columnCount; j++) {
                    if (newLine.isEmpty()) {
                        newLine = items[i].getText(j);
                    } else {
                        newLine += ",";
                        newLine += items[i].getText(j);
                    }
                }
                newEditorText += "\r\n";
                newEditorText += newLine;
            }

            // Replacing the document content makes the nested text editor dirty, which is how
            // table edits reach the save prompt and doSave.
            editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(newEditorText);
            isDirty = false;
        }
    }

    /**
     * Creates the table control shown on page 1.
     * 
     * @param parent MultiPage Composite.
     */
    private Table getTableControl(Composite parent) {
        // Creates the table once. SWT.SINGLE allows one selected row, and the scroll styles let
        // large files scroll.
        if (table == null) {
            // create Table control
            table = new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            table.setFont(parent.getFont());
            table.setLinesVisible(true);
            table.setHeaderVisible(true);
            table.addSelectionListener(getSelectionListener());
            // Clearing the field on disposal lets the null checks elsewhere see that the widget is
            // gone.
            table.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    table = null;
                }
            });

            // Must come after the table field is assigned, because the listener's constructor
            // builds a TableCursor and popup menu on that field.
            tableWidgetListener = new TableWidgetListener();
            table.addMouseListener(tableWidgetListener);
            // Adds padding to row height while it is below maxRowHeight
            Listener paintListener = new Listener() {
                public void handleEvent(Event event) {
                    switch (event.type) {
                    case SWT.MeasureItem: {
                        if (event.height < maxRowHeight) {
                            event.height += 5;
                        }
                        break;
                    }
                    }
                }
            };
            table.addListener(SWT.MeasureItem, paintListener);
        }
        return table;
    }

    /**
     * Fallback titles for text with no header and no data line; columnCount is set to 2 so
     * doSaveTable writes both cells.
     */
    private void setDefaultTableColumns() {
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText("Parameter Name");

        // pack sizes each column to its title until the next resize calls setColumnWidth and
        // divides the width evenly.
        table.getColumn(0).pack();

        column = new TableColumn(table, SWT.NONE);
        column.setText("Parameter value");
        table.getColumn(1).pack();
        columnCount = 2;
    }

    /**
     * Set TabelColumn according to column headers from editor.
     * 
     * @param line Column header line from editor.
     */
    private void setTableColumns(String line) {
        // Every "~" is removed, not just the leading one, before splitting on commas. columnCount
        // counts all fields, but blank titles create no column: "~Name,,Value" gives columnCount 3
        // and two columns, Name and Value.
        if (table.getColumnCount() < 1) {
            String lineWihtout = line.replaceAll("~", "");
            String[] titles = lineWihtout.split(",");
            int j = 0;
            columnCount = titles.length;
            for (int i = 0; i < columnCount; i++) {
                String columnName = titles[i].trim();
                if (columnName.length() > 0) {
                    TableColumn column = new TableColumn(table, SWT.NONE);
                    // The untrimmed title is used for display and for the later case-insensitive
                    // name lookups, so "~Name, Value" yields a column titled " Value".
                    column.setText(titles[i]);
                    table.getColumn(j).pack();
                    j++;
                }
            }
        }
    }

    /**
     * Set table and columns that can be modified.
     * 
     * @param line Header line from editor.
     */
    private void setReadOnlyColumn(String line) {

        /* check end of header -a line that start with do not modify */
        if (line.matches(".*[Dd]o not modify lines below here.*")) {
            readOnlyTable = true;
        }
        /* checks start of header - a line that starts with do not modify */
        else if (line.matches(".*[Dd]o not modify.*") || line.matches(".*[Rr]ead-only column-number.*")) {
            // Matching looks anywhere in the line, and the first hit decides, so only one column
            // is added per line: "~Read-only column-number 12" contains "1" and marks column 0.
            if (line.matches(".*first.*") || line.matches(".*1.*")) {
                readOnlyColumns.add(0);
            } else if (line.matches(".*second.*") || line.matches(".*2.*")) {
                readOnlyColumns.add(1);
            } else if (line.matches(".*third.*") || line.matches(".*3.*")) {
                readOnlyColumns.add(2);
            }
        }

        /* checks keyword ~read-only column-name */
        else if (line.matches(".*[Rr]ead-only column-name.*")) {
            int fromIndex = 0;
            int startIndex = -1;
            int endIndex = -1;

            startIndex = line.indexOf('\"', fromIndex);

            TableColumn[] columns = table.getColumns();

            // Header lines start with "~", so a quote can never sit at index 0, and a value above
            // 0 means a quote was found.
            while (startIndex > 0) {
                // Step past the opening quote so the substring holds only the name between the
                // quotes.
                startIndex++;
                endIndex = line.indexOf('\"', startIndex);
                if (endIndex > 0) {
                    String columnName = line.substring(startIndex, endIndex);
                    for (int i = 0; i < columns.length; i++) {
                        String curColumnName = columns[i].getText();
                        if (curColumnName.equalsIgnoreCase(columnName)) {
                            readOnlyColumns.add(Integer.valueOf(i));
                        }
                    }
                    // go to next double quotes
                    startIndex = line.indexOf('\"', endIndex + 1);
                } else {
                    /* line doesn't contain even number of '"' */
                    startIndex = -1;
                }
            }
        }// -- end of if (line.matches(".*read-only column-name.*"))
        /* checks keyword ~column-value-file */
        else if (line.matches(".*[Cc]olumn-value-file.*")) {
            int fromIndex = 0;
            int startIndex = -1;
            int endIndex = -1;
            startIndex = line.indexOf('\"', fromIndex);

            Integer columnIndex = -1;
            int startIndex0 = -1;
            int startIndex1 = -1;

            /* checks if there's column number in the line */
            startIndex1 = line.indexOf(',', fromIndex);
            // The number form requires the first comma to come after the first "=" and before the
            // first quote; without a comma the index is -1 and this test fails.
            if (startIndex > startIndex1 && startIndex1 > line.indexOf('=', fromIndex)) {
                /* column number specified */
                startIndex0 = line.indexOf('=', fromIndex);
                String columnNumber = line.substring(startIndex0 + 1, startIndex1);
                columnNumber = columnNumber.trim();
                // Only 1 to 3 are understood; any other number leaves columnIndex at -1, so the
                // first quoted string is then read as a column name.
                if (columnNumber.equals("1")) {
                    columnIndex = 0;
                } else if (columnNumber.equals("2")) {
                    columnIndex = 1;
                } else if (columnNumber.equals("3")) {
                    columnIndex = 2;
                }
            }

            TableColumn[] columns = table.getColumns();

            while (startIndex > 0) {
                startIndex++;
                endIndex = line.indexOf('\"', startIndex);
                if (endIndex > 0) {
                    // While no column is known, each quoted string is tried as a column; once one
                    // is known, every further quoted string is stored for it, and the last one
                    // wins because put overwrites.
                    if (columnIndex < 0) {
                        /* columnIndex isn't known yet - find the column index based on column name */
                        String columnName = line.substring(startIndex, endIndex);
                        for (int i = 0; i < columns.length; i++) {
                            String curColumnName = columns[i].getText();
                            if (curColumnName.equalsIgnoreCase(columnName)) {
                                // There is no break, so when titles repeat, the last matching
                                // column wins.
                                columnIndex = i;
                            }
                        }

                        /* if not found then maybe the user used number instead of column name */
                        if (columnIndex < 0) {
                            // If the name matches no title and is not 1 to 3, columnIndex stays
                            // -1, and the next quoted string is again tried as a column name.
                            if (columnName.equals("1")) {
                                columnIndex = 0;
                            } else if (columnName.equals("2")) {
                                columnIndex = 1;
                            } else if (columnName.equals("3")) {
                                columnIndex = 2;
                            }
                        }
                    } else {
                        /* columnIndex is now known */
                        String columnValueFile = line.substring(startIndex, endIndex);
                        columnValueList.put(columnIndex, columnValueFile);
                    }

                    // go to next double quotes
                    startIndex = line.indexOf('\"', endIndex + 1);
                } else {
                    /* line doesn't contain even number of '"' */
                    startIndex = -1;
                }
            }
        }// -- end of if (line.matches(".*column-value-file.*"))
    }

    /**
     * Adjust swidth of columns according to size of table.
     */
    private void setColumnWidth() {
        // Splits the current table width evenly with integer division: 400 pixels over 3 columns
        // gives 133 each, set to 131.
        Point tableSize = table.getSize();
        int numColumn = table.getColumnCount();
        // Skips the work before the first layout, when the width is 0, and avoids dividing by zero
        // when there are no columns.
        if ((tableSize.x > 0) && (numColumn > 0)) {
            int width = tableSize.x / numColumn;
            for (int i = 0; i < numColumn; i++) {
                TableColumn curColumn = table.getColumn(i);
                if (curColumn != null) {
                    // -2 to adjust gap between table border
                    curColumn.setWidth(width - 2);
                }
            }
        }
    }

    /**
     * Returns the SelectionListener for the table
     * 
     * @return SelectionListener
     */
    private SelectionListener getSelectionListener() {
        // Built on the first call and cached, so getTableControl attaches one instance; selections
        // on the table reach selectionChanged, which takes no action.
        if (selectionListener == null) {
            selectionListener = new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    Widget widget = event.widget;

                    if (widget == table) {
                        selectionChanged();
                    }
                }

                private void selectionChanged() {
                    // no action needed for selection
                }
            };
        }
        return selectionListener;
    }

    /**
     * The first change after a write-back copies the table into the document at once, which makes
     * the text editor dirty; later changes only set the flag until a save or page switch flushes
     * them.
     */
    private void setDirty() {
        if (!isDirty) {
            // write table data directly into editor
            doSaveTable();
        }
        isDirty = true;
    }

    /**
     * Edits cells in place: a TableCursor tracks the current cell, and a ControlEditor lays a Text
     * or Combo over it. Mouse clicks, arrow keys, Tab, and Ctrl+Home/End move the cursor and
     * update item and column, then call setTableText, which replaces the previous editor.
     */
    class TableWidgetListener implements MouseListener, FocusListener, KeyListener, TraverseListener {
        /**
         * Positions the active Text or Combo over the cursor's cell and stretches it to the full
         * cell size.
         */
        private ControlEditor tableEditor;

        private TableCursor tableCursor;

        /**
         * Current in-cell text editor; setTableText disposes it and may create a new one on every
         * cell change.
         */
        private Text tableText = null;

        private Combo tableCombo;

        /**
         * Current row; null means no row is chosen, and only then does addNewTableRow append a
         * row.
         */
        private TableItem item;

        /**
         * Current zero-based column, or -1 when none is chosen yet.
         */
        private int column;

        /**
         * The cell the current editor writes into, captured when the editor is built so its
         * anonymous listeners can reach it; the next editor overwrites it after the old one is
         * disposed.
         */
        private int finalColumn;

        private TableItem finalTableItem;

        /**
         * Holds the Text content as it was before each change; it is cleared when the cell's
         * editor is replaced.
         */
        private ArrayList<String> undoList;

        /**
         * TableWidgetListener - Controls changes edits of table, mouse events and key events.
         * 
         */
        public TableWidgetListener() {
            undoList = new ArrayList<String>();
            tableCombo = null;
            item = null;
            column = -1;

            tableCursor = new TableCursor(table, SWT.NONE);
            tableEditor = new ControlEditor(tableCursor);
            tableEditor.grabHorizontal = true;
            tableEditor.grabVertical = true;
            // adds popup menu
            Menu menu = new Menu(table.getShell(), SWT.POP_UP);
            createPopupMenuItems(menu);
            table.setMenu(menu);
            tableCursor.setMenu(menu);
        }

        public void dispose() {
            if (tableEditor != null) {
                tableEditor.dispose();
            }
            if (tableText != null) {
                tableText.dispose();
            }
            if (tableCombo != null) {
                tableCombo.dispose();
            }
            if (tableCursor != null) {
                tableCursor.dispose();
            }
            item = null;
        }

        /**
         * Appends Insert Row and Delete Row as the last two items. That position is what menuShown
         * relies on, and it holds on the cell text menu too, because those items are added after
         * the text items.
         */
        private void createPopupMenuItems(Menu popUpMenu) {

            if (popUpMenu == null)
                return;

            MenuItem item;

            popUpMenu.addMenuListener(new MenuAdapter() {
                public void menuShown(MenuEvent e) {
                    Menu menu = (Menu) e.widget;
                    MenuItem items[] = menu.getItems();
                    int totalItems = items.length;

                    // Both row items are disabled when the header marked the whole table
                    // read-only.
                    boolean enableInsert = !readOnlyTable;
                    boolean enableDelete = !readOnlyTable;

                    // The last item is "Delete Row" and the one before it "Insert Row".
                    items[totalItems - 1].setEnabled(enableDelete);
                    items[totalItems - 2].setEnabled(enableInsert);
                }
            });

            item = new MenuItem(popUpMenu, SWT.PUSH);
            item.setText("Insert Row");
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    TableItem curItem = tableCursor.getRow();
                    // an empty table has no cursor row: insert at the top
                    int rowIndex = curItem == null ? -1 : table.indexOf(curItem);
                    InsertNewRow(rowIndex, tableCursor.getColumn());
                }
            });

            item = new MenuItem(popUpMenu, SWT.PUSH);
            item.setText("Delete Row");
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    TableItem curItem = tableCursor.getRow();
                    // Delete Row removes the row under the cursor.
                    int rowIndex = table.indexOf(curItem);
                    DeleteRow(rowIndex);
                }
            });
        }

        /**
         * Puts the string on the system clipboard as plain text and disposes the temporary
         * Clipboard right away.
         */
        public void setClipboardContents(String aString) {
            Clipboard clipboard = new Clipboard(Display.getCurrent());
            Object rtfFromWidget = clipboard.getContents(TextTransfer.getInstance());

            Transfer[] dataTypes = { TextTransfer.getInstance() };
            Object[] data = { aString };
            clipboard.setContents(data, dataTypes);
            clipboard.dispose();
        }

        /**
         * Returns "" instead of null when the clipboard holds no text, so the menu checks can call
         * isEmpty directly.
         */
        public String getClipboardContents() {
            String result = "";
            Clipboard clipboard = new Clipboard(Display.getCurrent());
            Object textFromWidget = clipboard.getContents(TextTransfer.getInstance());
            clipboard.dispose();
            if ((textFromWidget != null) && (textFromWidget instanceof String)) {
                result = (String) textFromWidget;
            }
            return result;
        }

        private void createTextPopupMenuItems(Menu popUpMenu) {

            if (popUpMenu == null)
                return;

            MenuItem item;
            popUpMenu.addMenuListener(new MenuAdapter() {
                public void menuShown(MenuEvent e) {
                    Menu menu = (Menu) e.widget;
                    MenuItem items[] = menu.getItems();

                    String currentText = tableText.getText();
                    String currentSelectedText = tableText.getSelectionText();
                    String clipboardText = getClipboardContents();

                    boolean enableCut, enableCopy, enablePaste;
                    boolean enableDelete, enableSelectAll;

                    // Every item is disabled on a read-only table. Cut, Copy and Delete need a
                    // selection, Paste needs clipboard text, and Select All needs a non-empty
                    // cell.
                    enableCut = !readOnlyTable && !currentSelectedText.isEmpty();
                    enableCopy = !readOnlyTable && !currentSelectedText.isEmpty();
                    enablePaste = !readOnlyTable && !clipboardText.isEmpty();
                    enableDelete = !readOnlyTable && !currentSelectedText.isEmpty();
                    enableSelectAll = !readOnlyTable && !currentText.isEmpty();

                    // The indexes follow the creation order below: Cut 0, Copy 1, Paste 2, Delete
                    // 3, separator 4, Select All 5.
                    items[0].setEnabled(enableCut);
                    items[1].setEnabled(enableCopy);
                    items[2].setEnabled(enablePaste);
                    items[3].setEnabled(enableDelete);
                    items[5].setEnabled(enableSelectAll);
                }
            });

            item = new MenuItem(popUpMenu, SWT.PUSH);
            item.setText("Cut");
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    tableText.cut();
                }
            });

            item = new MenuItem(popUpMenu, SWT.PUSH);
            item.setText("Copy");
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    tableText.copy();
                }
            });

            item = new MenuItem(popUpMenu, SWT.PUSH);
            item.setText("Paste");
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    tableText.paste();
                }
            });

            item = new MenuItem(popUpMenu, SWT.PUSH);
            item.setText("Delete");
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Removes the selected range without using the clipboard: for "abcdef" with
                    // selection (2,4) the text becomes "ab" + "ef" = "abef", and setText fires the
                    // modify listener, which writes it into the cell.
                    String currentText = tableText.getText();
                    String startString = "";
                    String endString = "";

                    Point selectPoint = tableText.getSelection();
                    if (selectPoint.x > 0) {
                        startString = currentText.substring(0, selectPoint.x);
                    }
                    if (selectPoint.y < currentText.length()) {
                        endString = currentText.substring(selectPoint.y);
                    }

                    tableText.setText(startString + endString);
                }
            });

            item = new MenuItem(popUpMenu, SWT.SEPARATOR);

            item = new MenuItem(popUpMenu, SWT.PUSH);
            item.setText("Select All");
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    tableText.selectAll();
                }
            });

            // This separator divides the text commands from the row commands that
            // createPopupMenuItems appends next.
            item = new MenuItem(popUpMenu, SWT.SEPARATOR);
        }

        /**
         * Needs item and column to be set already. Each line of the value file becomes one choice,
         * and the Combo starts with the cell's current text.
         */
        private void setTableCombo(String parameterFile) {
            if (tableCombo != null) {
                tableCombo.dispose();
            }
            tableCombo = new Combo(tableCursor, SWT.DROP_DOWN);
            TextFileReader parameters = new TextFileReader(parameterFile);
            String[] lines = new String[parameters.getTotalLines()];
            // List.toArray returns a new array when the list size differs from getTotalLines, so
            // the choices always match the lines read.
            lines = parameters.getLines().toArray(lines);
            tableCombo.setItems(lines);
            tableCombo.setText(item.getText(column));
            finalColumn = column;
            finalTableItem = item;
            // Only picking an entry from the list writes into the cell and marks the table dirty;
            // widgetDefaultSelected does nothing.
            tableCombo.addSelectionListener(new SelectionListener() {

                public void widgetSelected(SelectionEvent event) {
                    finalTableItem.setText(finalColumn, tableCombo.getText());
                    setDirty();
                }

                public void widgetDefaultSelected(SelectionEvent event) {
                }
            });
            tableEditor.setEditor(tableCombo);
        }

        private void setTableText() {
            // With no column chosen, the previous editor stays in place.
            if (column != -1) {
                if (tableText != null) {
                    this.tableText.dispose();
                    this.undoList.clear();
                }
                if (tableCombo != null) {
                    tableCombo.dispose();
                }

                // no changes is allowed if table is read only
                if (readOnlyTable) {
                    return;
                } else {
                    // check for read only columns
                    for (Iterator<Integer> itr = readOnlyColumns.iterator(); itr.hasNext();) {
                        // itr.next() unboxes the Integer, so this compares index values and not
                        // object identity.
                        if (itr.next() == column) {
                            return;
                        }
                    }
                }

                String columnValueFile = columnValueList.get(column);

                if ((columnValueFile != null) && (!columnValueFile.isEmpty())) {
                    // Value files are looked up under the "resources" folder of the project
                    // returned by SDKUtil; if the file does not exist, the cell falls back to a
                    // plain Text editor.
                    IProject project = SDKUtil.getSDKProject();
                    IFile parameterFile = project.getFile("resources" + File.separator + columnValueFile);
                    if (parameterFile.exists()) {
                        setTableCombo(parameterFile.getLocation().toOSString());
                        return;
                    }
                }
                this.tableText = new Text(this.tableCursor, SWT.NONE);
                this.tableText.addFocusListener(this);
                this.tableText.setForeground(item.getForeground());

                this.tableText.setText(item.getText(column));

                // The cell's menu holds the text commands followed by Insert Row and Delete Row,
                // so rows can still be added or removed while a cell is being edited.
                Menu menu = new Menu(this.tableText.getShell(), SWT.POP_UP);
                createTextPopupMenuItems(menu);
                this.createPopupMenuItems(menu);

                this.tableText.setMenu(menu);
                this.tableEditor.setEditor(this.tableText);
                // Selecting all makes the first keystroke replace the cell value; the cursor is
                // then moved onto this cell and shown.
                this.tableText.selectAll();
                this.tableText.setFocus();
                this.tableText.forceFocus();
                this.tableCursor.setSelection(item, this.column);
                this.tableCursor.setVisible(true);
                this.tableCursor.setFocus();

                finalColumn = this.column;
                finalTableItem = item;
                // Every keystroke writes the whole text into the captured cell and goes through
                // setDirty, so the first change also updates the document.
                tableText.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent event) {
                        finalTableItem.setText(finalColumn, tableText.getText());
                        setDirty();
                    }
                });
                // Verify fires before the text changes, so each entry holds the content as it was
                // before the edit.
                tableText.addVerifyListener(new VerifyListener() {
                    public void verifyText(VerifyEvent e) {
                        undoList.add(tableText.getText());
                    }

                });
                // Tab and arrow keys in the cell come back to keyTraversed and keyPressed to move
                // between cells.
                this.tableText.addTraverseListener(this);
                this.tableText.addKeyListener(this);
            }
        }

        /**
         * Appends at the end only when no row is current: with 3 rows, InsertNewRow(3, 0) computes
         * row 4, which is clamped to 3, so the new row becomes the last one.
         */
        private void addNewTableRow() {
            if (item == null) {
                column = 0;
                InsertNewRow(table.getItemCount(), column);
            }
        }

        /**
         * Inserts below the given row, so index 1 puts the new row at 2 and -1 puts it at 0. The
         * new row becomes item, but setTableText edits the field column, not this parameter.
         */
        private void InsertNewRow(int selectionIndex, int column) {

            int insertRow = selectionIndex + 1;
            // clamp to the end of the table
            if (insertRow > table.getItemCount()) {
                insertRow = table.getItemCount();
            }
            // The new row starts with two empty cells; doSaveTable writes columnCount cells from
            // it all the same.
            String emptyString[] = { "", "" };
            item = new TableItem(table, SWT.NONE, insertRow);
            item.setText(emptyString);
            tableCursor.setSelection(item, column);
            setTableText();

            setDirty();
        }

        /**
         * Removing a row goes through setDirty, which writes the shorter table into the document.
         */
        private void DeleteRow(int selectionIndex) {
            int index = selectionIndex;
            if (index > table.getItemCount()) {
                return;
            }
            table.remove(index);

            setDirty();
        }

        /**
         * Moving down past the last row appends a new one: with 5 rows and the cursor on row 4,
         * index 5 is not below 5, so item is cleared and addNewTableRow appends.
         */
        private void goNextRows(int rowTogo, int columnIndex) {
            // go down
            int rowIndex = table.indexOf(item) + rowTogo;
            if (rowIndex < table.getItemCount()) {
                tableCursor.setSelection(rowIndex, columnIndex);
                item = tableCursor.getRow();
                setTableText();
            } else {
                // null item means add a new row
                item = null;
                addNewTableRow();
            }
        }

        /**
         * Moving up above the first row does nothing and keeps the current cell.
         */
        private void goUpRows(int rowTogo, int columnIndex) {
            // go Up
            int rowIndex = table.indexOf(item) - rowTogo;
            if (rowIndex >= 0) {
                tableCursor.setSelection(rowIndex, columnIndex);
                item = tableCursor.getRow();
                setTableText();
            }
        }

        public void mouseDoubleClick(MouseEvent e) {
            // do nothing
        }

        /**
         * A click below the last row leaves the cursor without a row. The table is then probed at
         * x = 6 on the same height, and if that finds no row, addNewTableRow appends one.
         */
        public void mouseDown(MouseEvent e) {
            Point point = new Point(e.x, e.y);

            item = tableCursor.getRow();
            if (item == null) {

                // adjusts point to pick cell
                int oldX = point.x;
                point.x = 6;
                item = table.getItem(point);
                point.x = oldX;
                addNewTableRow();
            }
            if (item != null) {
                column = tableCursor.getColumn();
                Rectangle rect = null;
                // adjust column
                if (column == -1) {
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        rect = item.getBounds(i);
                        if (rect.contains(point)) {
                            column = i;
                            break;
                        }
                    }
                }
                setTableText();
            }
        }

        public void mouseUp(MouseEvent e) {
            // do nothing
        }

        public void focusGained(FocusEvent e) {
            // do nothing
        }

        public void focusLost(FocusEvent e) {
            // do nothing
        }

        /**
         * Arrow keys pressed in the cell editor move one row while keeping the column; down past
         * the end appends a row.
         */
        public void keyPressed(KeyEvent e) {
            // go up
            if (e.keyCode == SWT.ARROW_UP) {
                goUpRows(1, column);
            } else if (e.keyCode == SWT.ARROW_DOWN) {
                goNextRows(1, column);
            }
        }

        public void keyReleased(KeyEvent e) {
            // go to first or last cell
            if (e.stateMask == SWT.CONTROL) {

                // go to first cell of table
                if (e.keyCode == SWT.HOME) {
                    if (table.getItemCount() > 0) {
                        column = 0;
                        tableCursor.setSelection(0, column);
                        item = tableCursor.getRow();
                        setTableText();
                    }
                }
                // go to last cell of table
                else if (e.keyCode == SWT.END) {
                    if (table.getItemCount() > 0) {
                        column = table.getColumnCount() - 1;
                        tableCursor.setSelection((table.getItemCount() - 1), column);
                        item = tableCursor.getRow();
                        setTableText();
                    }
                }
            }
        }

        /**
         * Tab and Shift+Tab move between cells instead of leaving the table, because doit is
         * false.
         */
        public void keyTraversed(TraverseEvent e) {
            switch (e.detail) {
            // thru tab key, go to next column
            case SWT.TRAVERSE_TAB_NEXT: {
                e.doit = false;
                column++;
                // Tab past the last column wraps to column 0 of the next row, and at the last row
                // that appends a new row.
                if (column >= table.getColumnCount()) {
                    // go to next row, left most column
                    column = 0;
                    goNextRows(1, column);
                } else {
                    tableCursor.setSelection(item, column);
                    setTableText();
                }
                break;
            }

            // through shift+tab, goes to prev column
            case SWT.TRAVERSE_TAB_PREVIOUS: {
                e.doit = false;
                if (column > 0) {
                    column--;
                    tableCursor.setSelection(item, column);
                    setTableText();
                } else {
                    // goto last column and up to previous row
                    column = (table.getColumnCount() - 1);
                    int rowIndex = table.indexOf(item) - 1;
                    if (rowIndex >= 0) {
                        goUpRows(1, column);
                    } else {
                        e.doit = true;
                    }
                }
                break;
            }
            }
        }
    }
}
