/*
 * Drives the two multi-page editors through the workbench as a user would, then checks their
 * widgets, their source document and the file written to disk. Each test writes a fresh file into
 * a workspace project with collectorCopy or reportCopy, which record it in created. The test then
 * calls open, which double-clicks the file in the SDK view's tree and returns the active editor,
 * and cleanUp closes every editor unsaved and deletes those resources. Private pages and widgets
 * are reached by reflection through get and invoke. Tab switches, clicks and typing are sent as
 * notifyListeners events rather than real input. Saved XML is read back with a DOM parser and
 * XPath, saved CSV with Files.readString.
 */
package com.raltarex.sentinel.sdk.editors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.raltarex.sentinel.sdk.SdkFixture;
import com.raltarex.sentinel.sdk.connectionmethods.ConnectionMethodEditor;
import com.raltarex.sentinel.sdk.connectionmethods.ConnectionMethodMultiPageEditorPart;
import com.raltarex.sentinel.sdk.editors.xml.ConnectionsRawXMLEditor;

/**
 * The connection method editor and the table editor, opened by a double-click in the
 * Sentinel SDK view on copies of the stand-in SDK's files.
 */
public class EditorsTest {

	/**
	 * Tree labels from the project down to the version folder; open compares the file's parent
	 * with the last label to decide whether one more folder label is needed.
	 */
	private static final String[] COLLECTOR = { "Collectors", "ExampleVendor", "ExampleProduct", "2011.1" };
	private static final String[] REPORT = { "Reports", "Security", "SampleReport", "2011.1" };

	/**
	 * Everything this test created in the workspace, deleted after each test: folders for
	 * collector copies, which take their file with them, and plain files for report copies.
	 */
	private final List<IResource> created = new ArrayList<>();
	/**
	 * Workbench page that hosts the SDK view; editors are opened, saved and closed through it.
	 */
	private IWorkbenchPage page;

	@BeforeEach
	public void sdk() throws Exception {
		SdkFixture.ensureSdk();
		page = SdkFixture.view().getSite().getPage();
	}

	@AfterEach
	public void cleanUp() throws Exception {
		// False closes without saving, so an editor a test left dirty neither prompts nor writes
		// to a file that is about to be deleted.
		page.closeAllEditors(false);
		for (IResource resource : created) {
			// Force is true so a resource out of sync with the disk is still deleted.
			resource.delete(true, null);
		}
		// Refreshes the tree so the deleted entries are gone before the next test selects labels
		// in it.
		SdkFixture.view().getViewer().refresh();
	}

	/** Design and source pages show the file, carry edits to each other, and Save writes it. */
	@Test
	public void connectionMethodEditorKeepsDesignAndSourceInStepAndSaves() throws Exception {
		// The copy sits in a new, uniquely named folder, so open adds that folder's name to the
		// tree path.
		IFile file = collectorCopy(standIn("collectors/ExampleVendor/ExampleProduct/2011.1/connectionMethods.xml"));
		ConnectionMethodMultiPageEditorPart part = assertInstanceOf(ConnectionMethodMultiPageEditorPart.class,
				open(COLLECTOR, file));
		// CM and XME are the part's private fields for the design page and the source page.
		ConnectionMethodEditor design = get(part, "CM");
		ConnectionsRawXMLEditor source = get(part, "XME");

		// the design page shows the file's connectors with their modes
		ExpandBar bar = get(design, "expandBar");
		// Expand item titles in order; the expected list holds just the two connectors the file
		// enables.
		List<String> items = new ArrayList<>();
		for (ExpandItem item : bar.getItems()) {
			items.add(item.getText());
		}
		assertEquals(List.of("Syslog Connector", "Database Connector"), items);
		assertTrue(this.<Button>get(design, "btnEnableSyslogConnector").getSelection());
		assertTrue(this.<Button>get(design, "btnEnableDatabaseConnector").getSelection());
		assertFalse(this.<Button>get(design, "btnEnableSNMPConnector").getSelection());
		assertTrue(this.<Button>get(design, "btnLineOutEnable").getSelection());
		assertFalse(this.<Button>get(design, "btnUniversalEnable").getSelection());
		assertTrue(this.<Button>get(design, "btnDBMapEnable").getSelection());
		assertEquals("2011-01-01 00:00:00", this.<Text>get(design, "txtDBMapDataStart").getText());

		// a design edit reaches the source page, which colours quoted values through XMLTagScanner
		click(get(design, "btnEnableSNMPConnector"));
		click(get(design, "btnSimpleEnable"));
		assertTrue(part.isDirty());
		// Index 1 is the source page; switching to it is what carries the design edit into the
		// document.
		tab(part, 1);
		IDocument document = source.getDocumentProvider().getDocument(source.getEditorInput());
		assertTrue(document.get().contains("<ConnectorName>SNMP</ConnectorName>"), document.get());
		ISourceViewer viewer = (ISourceViewer) invoke(source, "getSourceViewer");
		// One past the opening quote, so the style looked up is the quoted value's own, not that
		// of the text before it; the expected colour is green, 0/128/0.
		StyleRange quoted = viewer.getTextWidget().getStyleRangeAtOffset(document.get().indexOf("\"1.0\"") + 1);
		assertEquals(new RGB(0, 128, 0), quoted.foreground.getRGB());

		// a source edit reaches the design page
		int at = document.get().indexOf("2011-01-01 00:00:00");
		document.replace(at, 4, "2012");
		// Going back to tab 0 reloads the design page from the document, and the SNMP tick must
		// survive, since the document now carries it.
		tab(part, 0);
		assertEquals("2012-01-01 00:00:00", this.<Text>get(design, "txtDBMapDataStart").getText());
		assertTrue(this.<Button>get(design, "btnEnableSNMPConnector").getSelection());

		// False saves without asking for confirmation.
		page.saveEditor(part, false);
		assertFalse(part.isDirty());
		Document saved = parse(file);
		// The predicate picks the DATABASE method, then the property named InitialStartOfData,
		// then its Value text.
		assertEquals("2012-01-01 00:00:00", xpath(saved,
				"//ConnectionMethod[ConnectorName='DATABASE']//Property[Name='InitialStartOfData']/Value"));
		assertEquals("SNMP:Packet Output", xpath(saved, "//ConnectionMethod[ConnectorName='SNMP']//DisplayName"));
	}

	/**
	 * The file's own default connector and default syslog mode survive a load, a reload from the
	 * source page and a save, though SYSLOG comes first in the file and the universal mode first
	 * among the syslog modes.
	 */
	@Test
	public void fileDefaultsSurviveLoadAndSave() throws Exception {
		// SYSLOG comes first and the universal mode first among its modes, so an editor that took
		// first entries as defaults would fail here.
		IFile file = collectorCopy(allSyslogModes());
		ConnectionMethodMultiPageEditorPart part = (ConnectionMethodMultiPageEditorPart) open(COLLECTOR, file);
		ConnectionMethodEditor design = get(part, "CM");
		assertFileDefaults(design, "open");
		click(get(design, "btnEnableSNMPConnector"));
		click(get(design, "btnSimpleEnable"));
		// A trip to the source page and back rebuilds the design page from the text, the second
		// load checked below.
		tab(part, 1);
		tab(part, 0);
		assertFileDefaults(design, "reload from source");

		page.saveEditor(part, false);
		Document saved = parse(file);
		assertEquals("1", xpath(saved, "//ConnectionMethod[ConnectorName='DATABASE']/IsDefault"));
		assertEquals("0", xpath(saved, "//ConnectionMethod[ConnectorName='SYSLOG']/IsDefault"));
		// From ConnectionMode, ../.. is its ConnectionMethod, so this picks only the line mode
		// that belongs to SYSLOG.
		assertEquals("1", xpath(saved, "//ConnectionMode[InternalName='line' and ../../ConnectorName='SYSLOG']/IsDefault"));
		assertEquals("0", xpath(saved, "//ConnectionMode[DisplayName='Syslog:Map Output (universal)']/IsDefault"));
	}

	/**
	 * The load argument names the moment of the check in each failure message.
	 */
	private void assertFileDefaults(ConnectionMethodEditor design, String load) throws Exception {
		assertTrue(this.<Button>get(design, "btnDBDefault").getSelection(), "DATABASE is the default after " + load);
		assertFalse(this.<Button>get(design, "btnSyslogDefault").getSelection(), load);
		assertFalse(this.<Button>get(design, "btnFileDefault").getSelection(), load);
		assertTrue(this.<Button>get(design, "btnLineOutDefault").getSelection(), "line is the syslog default after " + load);
		assertFalse(this.<Button>get(design, "btnUniversalDefault").getSelection(), load);
	}

	/** Typing into any of the design page's three text fields alone marks the editor dirty and reaches the source page. */
	@Test
	public void designTextFieldsMarkTheEditorDirty() throws Exception {
		IFile file = collectorCopy(allSyslogModes());
		// Each field gets a fresh editor on the same file; the previous one is closed unsaved, so
		// the file is unchanged and the new part starts clean.
		for (String field : new String[] { "txtDBMapDataStart", "txtAppID", "txtRegularExpression" }) {
			ConnectionMethodMultiPageEditorPart part = (ConnectionMethodMultiPageEditorPart) open(COLLECTOR, file);
			ConnectionMethodEditor design = get(part, "CM");
			assertFalse(part.isDirty(), field);
			Text text = get(design, field);
			// The field must be enabled by the file's modes, or setText below would prove nothing
			// about a user's typing.
			assertTrue(text.isEnabled(), field);
			// setText fires only Modify; no Selection or other event is sent, so Modify alone must
			// set the dirty flag.
			text.setText("typed-" + field);
			assertTrue(part.isDirty(), field);
			tab(part, 1);
			ConnectionsRawXMLEditor source = get(part, "XME");
			String xml = source.getDocumentProvider().getDocument(source.getEditorInput()).get();
			assertTrue(xml.contains("<Value>typed-" + field + "</Value>"), xml);
			// Closed unsaved, so the next field starts from the original file.
			page.closeEditor(part, false);
		}
	}

	/** Choosing another Default radio alone, for a connector or a syslog mode, marks the editor dirty and is saved. */
	@Test
	public void defaultRadiosMarkTheEditorDirty() throws Exception {
		IFile file = collectorCopy(allSyslogModes());
		ConnectionMethodMultiPageEditorPart part = (ConnectionMethodMultiPageEditorPart) open(COLLECTOR, file);
		ConnectionMethodEditor design = get(part, "CM");
		// click flips selection, so the already ticked first radio is unticked and the second
		// ticked, as a real radio change does; saving after each pair clears the dirty flag, so
		// the syslog-mode pair's dirty check does not ride on the connector pair's.
		for (String[] radios : new String[][] { { "btnDBDefault", "btnSyslogDefault" },
				{ "btnLineOutDefault", "btnUniversalDefault" } }) {
			click(get(design, radios[0]));
			click(get(design, radios[1]));
			assertTrue(part.isDirty(), radios[1]);
			page.saveEditor(part, false);
		}
		// After both saves the defaults are swapped: SYSLOG over DATABASE and the universal mode
		// over line.
		Document saved = parse(file);
		assertEquals("1", xpath(saved, "//ConnectionMethod[ConnectorName='SYSLOG']/IsDefault"));
		assertEquals("0", xpath(saved, "//ConnectionMethod[ConnectorName='DATABASE']/IsDefault"));
		assertEquals("1", xpath(saved, "//ConnectionMode[DisplayName='Syslog:Map Output (universal)']/IsDefault"));
		assertEquals("0", xpath(saved, "//ConnectionMode[InternalName='line' and ../../ConnectorName='SYSLOG']/IsDefault"));
	}

	/** A connectionMethods.xml outside the workspace (File > Open File) opens with its design page; closing the editor unregisters it. */
	@Test
	public void connectionMethodEditorOpensOutsideTheWorkspaceAndLeavesNoListener(@TempDir java.nio.file.Path dir) throws Exception {
		// JUnit's temporary folder lies outside every workspace project.
		java.nio.file.Path outside = dir.resolve("connectionMethods.xml");
		Files.writeString(outside, allSyslogModes());
		// Opening by URI with the editor ID is the route the IDE takes for a file outside the
		// workspace.
		IEditorPart part = IDE.openEditor(page, outside.toUri(), ConnectionMethodMultiPageEditorPart.ID, true);
		assertInstanceOf(ConnectionMethodMultiPageEditorPart.class, part);
		assertEquals("connectionMethods.xml", part.getTitle());
		assertTrue(this.<Button>get(get(part, "CM"), "btnDBDefault").getSelection());
		// workspaceListeners shows the part registered with the workspace while open and gone once
		// closed.
		assertTrue(workspaceListeners().contains(part));
		page.closeEditor(part, false);
		assertFalse(workspaceListeners().contains(part));
	}

	/** Removing FILE alone takes out its line mode, as with other connectors beside it. */
	@Test
	public void removingFileAloneRemovesItsLineMode() throws Exception {
		// The replace puts a FILE method with a single default line mode before SYSLOG as the
		// first child of ConnectionMethods.
		IFile file = collectorCopy(allSyslogModes().replace("<ConnectionMethods>", """
				<ConnectionMethods><ConnectionMethod><ConnectorName>FILE</ConnectorName><IsDefault>0</IsDefault><ConnectionModes>
				<ConnectionMode><InternalName>line</InternalName><DisplayName>File:Line Output</DisplayName><IsDefault>1</IsDefault>
				</ConnectionMode></ConnectionModes></ConnectionMethod>"""));
		// CMR is the design page's reader, and its Plugin field holds the DOM document the removal
		// edits.
		Object reader = get(get(open(COLLECTOR, file), "CM"), "CMR");
		// removeConnections is private and takes an ArrayList of connector names, so it is called
		// by reflection.
		Method remove = reader.getClass().getDeclaredMethod("removeConnections", ArrayList.class);
		remove.setAccessible(true);
		remove.invoke(reader, new ArrayList<>(List.of("FILE")));
		Document document = get(reader, "Plugin");
		// XPath count returns a number that evaluate turns into text, here "0".
		assertEquals("0", xpath(document, "count(//ConnectionMethod[ConnectorName='FILE']//ConnectionMode)"));
		// SYSLOG keeps all four of its modes, so the removal touched only FILE's.
		assertEquals("4", xpath(document, "count(//ConnectionMethod[ConnectorName='SYSLOG']//ConnectionMode)"));
	}

	/** Text and table pages show the same rows, a value column offers its value file, Save writes back. */
	@Test
	public void tableEditorKeepsTextAndTableInStepAndSaves() throws Exception {
		IFile file = reportCopy(standIn("reports/Security/SampleReport/2011.1/ReportParameters.csv"));
		TableTextMultiPageEditor part = assertInstanceOf(TableTextMultiPageEditor.class, open(REPORT, file));
		TextEditor text = get(part, "editor");
		IDocument document = text.getDocumentProvider().getDocument(text.getEditorInput());
		Table table = get(part, "table");

		// Index 1, the table page, is the page shown on open.
		assertEquals(1, part.getActivePage());
		List<String> titles = new ArrayList<>();
		for (TableColumn column : table.getColumns()) {
			titles.add(column.getText());
		}
		assertEquals(List.of("Parameter Name", "Parameter value", "Description"), titles);
		// Both sides drop the tilde lines and compare the data rows cell by cell.
		assertEquals(rows(document.get()), rows(table));

		// the value column offers the SDK's value file
		clickCell(table, 0, 1);
		Combo combo = only(table, Combo.class);
		// The items come from the value file the CSV names in its column-value-file line.
		assertArrayEquals(new String[] { "0", "1", "2", "3", "4", "5", "UTC", "en" }, combo.getItems());
		// Index 5 is "5"; select fires no event, so Selection is sent by hand to commit the choice
		// to the cell.
		combo.select(5);
		combo.notifyListeners(SWT.Selection, new Event());
		assertEquals("5", table.getItem(0).getText(1));

		// The text page, index 0, must now hold the value chosen in the table.
		tab(part, 0);
		assertTrue(document.get().contains("Severity,5,Lowest severity shown"), document.get());
		int at = document.get().indexOf("Language,en");
		document.replace(at, "Language,en".length(), "Language,de");
		tab(part, 1);
		assertEquals(rows(document.get()), rows(table));
		// Row 2 is the third data row, Language.
		assertEquals("de", table.getItem(2).getText(1));

		page.saveEditor(part, false);
		assertFalse(part.isDirty());
		// Read from the file's location on disk, not through the editor.
		String saved = Files.readString(file.getLocation().toFile().toPath());
		assertEquals(document.get(), saved);
		// The saved file keeps its tilde lines and uses CRLF line ends, so splitting on CRLF gives
		// exactly these seven lines.
		assertEquals(List.of("~Parameter Name,Parameter value,Description",
				"~Part of the stand-in SDK: sample parameter file for the table editor (first line: column titles).",
				"~read-only column-name \"Parameter Name\"",
				"~column-value-file \"Parameter value\",\"ReportParameterValues.txt\"",
				"Severity,5,Lowest severity shown", "TimeZone,UTC,Time zone of the dates", "Language,de,Report language"),
				List.of(saved.split("\r\n")));
	}

	/** Read-only columns (by name or number) and a read-only table give a clicked cell no editor. */
	@Test
	public void readOnlyColumnsRefuseEdits() throws Exception {
		// This CSV marks the Parameter Name column read-only by its name.
		IFile byName = reportCopy(standIn("reports/Security/SampleReport/2011.1/ReportParameters.csv"));
		Table table = get(open(REPORT, byName), "table");
		clickCell(table, 0, 2);
		// Column 2, Description, gets a text field whose text goes straight into the cell.
		only(table, Text.class).setText("edited");
		assertEquals("edited", table.getItem(0).getText(2));
		clickCell(table, 0, 0);
		assertNull(editorIn(table), "the Parameter Name column is read-only");
		assertEquals("Severity", table.getItem(0).getText(0));
		page.closeAllEditors(false);

		// Column numbers count from 1: number 3 is Note at index 2, while Value at index 1 stays
		// editable.
		IFile byNumber = reportCopy("~Name,Value,Note\r\n~read-only column-number 3\r\na,b,c\r\n");
		table = get(open(REPORT, byNumber), "table");
		clickCell(table, 0, 2);
		assertNull(editorIn(table), "column 3 is read-only");
		clickCell(table, 0, 1);
		assertInstanceOf(Text.class, editorIn(table));
		page.closeAllEditors(false);

		// The do-not-modify line makes every column read-only.
		IFile locked = reportCopy("~Name,Value\r\n~do not modify lines below here\r\na,b\r\n");
		table = get(open(REPORT, locked), "table");
		clickCell(table, 0, 1);
		assertNull(editorIn(table), "the whole table is read-only");
	}

	/** A value file named in quotes after the column, with no comma between them, gives the column its combo. */
	@Test
	public void columnValueFileWithoutCommaLoads() throws Exception {
		// The two quoted names are separated by a space, not a comma.
		IFile file = reportCopy("~Name,Value\r\n~column-value-file \"Value\" \"ReportParameterValues.txt\"\r\na,b\r\n");
		Table table = get(open(REPORT, file), "table");
		// One item: the two tilde lines are not rows.
		assertEquals(1, table.getItemCount());
		clickCell(table, 0, 1);
		// Index 6 follows the six digits 0 to 5, as in the value list checked above.
		assertEquals("UTC", only(table, Combo.class).getItem(6));
	}

	// --- helpers ---

	/** The listeners registered with the workspace. */
	private List<Object> workspaceListeners() throws Exception {
		List<Object> listeners = new ArrayList<>();
		// The notification manager and its listener entries are not public API, so both are
		// reached by invoke, and each entry's listener by get.
		Object manager = invoke(ResourcesPlugin.getWorkspace(), "getNotificationManager");
		for (Object entry : (Object[]) invoke(manager, "getListeners")) {
			listeners.add(get(entry, "listener"));
		}
		return listeners;
	}

	/** A file of the stand-in SDK's content, as the run's SDK copy has it. */
	private static String standIn(String contentPath) throws Exception {
		// Relative to the fixture root's content/dev folder.
		return Files.readString(SdkFixture.root().resolve("content/dev").resolve(contentPath));
	}

	/** A collector whose SYSLOG, first in the file, has all four modes, universal first and line the default. */
	private static String allSyslogModes() {
		// Text-block rules strip the shared indentation; only SYSLOG's line mode and DATABASE and
		// its map mode have IsDefault 1.
		return """
				<?xml version="1.0" encoding="UTF-8"?>
				<ConnectionMethods>
				<ConnectionMethod><ConnectorName>SYSLOG</ConnectorName><IsDefault>0</IsDefault><ConnectionModes>
				<ConnectionMode><InternalName>map</InternalName><DisplayName>Syslog:Map Output (universal)</DisplayName>
				<IsDefault>0</IsDefault><ConnectionModeProperties>
				<Property><Name>UniversalSyslogCollector</Name><Value>true</Value></Property></ConnectionModeProperties></ConnectionMode>
				<ConnectionMode><InternalName>map</InternalName><DisplayName>Syslog:Map Output (appid)</DisplayName>
				<IsDefault>0</IsDefault><ConnectionModeProperties>
				<Property><Name>Applications</Name><Value>app</Value></Property></ConnectionModeProperties></ConnectionMode>
				<ConnectionMode><InternalName>map</InternalName><DisplayName>Syslog:Map Output (rule)</DisplayName>
				<IsDefault>0</IsDefault><ConnectionModeProperties>
				<Property><Name>UniqueMatchingRule</Name><Value>rule</Value></Property></ConnectionModeProperties></ConnectionMode>
				<ConnectionMode><InternalName>line</InternalName><DisplayName>Syslog:Line Output</DisplayName>
				<IsDefault>1</IsDefault></ConnectionMode>
				</ConnectionModes></ConnectionMethod>
				<ConnectionMethod><ConnectorName>DATABASE</ConnectorName><IsDefault>1</IsDefault><ConnectionModes>
				<ConnectionMode><InternalName>map</InternalName><DisplayName>Database:Map Output</DisplayName>
				<IsDefault>1</IsDefault><ConnectionModeProperties>
				<Property><Name>InitialStartOfData</Name><Value>2011-01-01 00:00:00</Value></Property></ConnectionModeProperties></ConnectionMode>
				</ConnectionModes></ConnectionMethod>
				</ConnectionMethods>
				""";
	}

	/** Writes a connectionMethods.xml into a new folder of the stand-in collector plug-in. */
	private IFile collectorCopy(String content) throws Exception {
		// The nanoTime suffix gives each copy its own folder, so a copy never meets a leftover of
		// another test.
		IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getProject("Collectors")
				.getFolder("ExampleVendor/ExampleProduct/2011.1/editorstest" + System.nanoTime());
		// Force and local are both true.
		folder.create(true, true, null);
		// Only the folder is recorded; deleting it takes the file too.
		created.add(folder);
		IFile file = folder.getFile("connectionMethods.xml");
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/** Writes a .csv file with a new name into the stand-in report plug-in. */
	private IFile reportCopy(String content) throws Exception {
		// The file goes straight into the version folder, so open adds no folder label for it.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject("Reports")
				.getFile("Security/SampleReport/2011.1/editorstest" + System.nanoTime() + ".csv");
		// Recorded only once it exists, so a failed create leaves nothing for cleanUp to delete.
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		created.add(file);
		return file;
	}

	/** Double-clicks the file in the Sentinel SDK view, below the given plug-in, and returns the editor it opens. */
	private IEditorPart open(String[] plugin, IFile file) throws Exception {
		// A collector copy yields Collectors, ExampleVendor, ExampleProduct, 2011.1, the
		// editorstest folder, connectionMethods.xml; a report copy's parent is 2011.1, so it
		// yields the four plug-in labels and the file name.
		List<String> labels = new ArrayList<>(List.of(plugin));
		IResource parent = file.getParent();
		if (!parent.getName().equals(plugin[plugin.length - 1])) {
			labels.add(parent.getName());
		}
		labels.add(file.getName());
		SdkFixture.select(labels.toArray(new String[0]));
		// DefaultSelection on the tree is the event a double-click sends; the view's handler opens
		// the editor.
		SdkFixture.view().getViewer().getTree().notifyListeners(SWT.DefaultSelection, new Event());
		IEditorPart editor = page.getActiveEditor();
		// Fails fast if the double-click opened nothing new and an older editor is still active.
		assertEquals(file.getName(), editor.getEditorInput().getName());
		return editor;
	}

	/** Selects an editor tab as a click on it does. */
	private static void tab(MultiPageEditorPart part, int index) throws Exception {
		// getContainer is protected in MultiPageEditorPart, hence invoke; this part's container is
		// a CTabFolder.
		CTabFolder tabs = (CTabFolder) invoke(part, "getContainer");
		tabs.setSelection(index);
		Event event = new Event();
		// setSelection alone fires nothing, so the event carries the chosen tab in item for the
		// part's page-change listener.
		event.item = tabs.getItem(index);
		tabs.notifyListeners(SWT.Selection, event);
	}

	/** Ticks or unticks a checkbox as a click does. */
	private static void click(Button button) {
		// setSelection sends no event, so Selection is fired by hand after the flip.
		button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks into a table cell. */
	private static void clickCell(Table table, int row, int column) {
		// the page lays the table out once the event loop runs
		SdkFixture.waitFor(() -> table.getItem(row).getBounds(column).width > 0, 5000);
		// Bounds read after the layout wait; before it the width is 0.
		Rectangle cell = table.getItem(row).getBounds(column);
		Event event = new Event();
		event.button = 1;
		// The click goes to the cell's centre: a cell at x 100, width 80 is hit at x 140.
		event.x = cell.x + cell.width / 2;
		event.y = cell.y + cell.height / 2;
		// Down then up, the pair a real click sends.
		table.notifyListeners(SWT.MouseDown, event);
		table.notifyListeners(SWT.MouseUp, event);
	}

	/** The live cell editor (text field or combo) over the table, or null. */
	private static Control editorIn(Table table) {
		// Earlier cell editors may still be listed after disposal, so disposed ones are skipped.
		for (Control c : SdkFixture.all(table)) {
			if ((c instanceof Text || c instanceof Combo) && !c.isDisposed()) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Fails unless the live cell editor is of the given type, and returns it cast to that type.
	 */
	private static <T extends Control> T only(Table table, Class<T> type) {
		return assertInstanceOf(type, editorIn(table));
	}

	/**
	 * Splitting on runs of CR and LF gives no empty rows for CRLF or blank lines, and tilde lines
	 * are skipped; split drops trailing empty cells, so a,b, gives [a, b].
	 */
	private static List<List<String>> rows(String text) {
		List<List<String>> rows = new ArrayList<>();
		for (String line : text.split("[\r\n]+")) {
			if (!line.isEmpty() && !line.startsWith("~")) {
				rows.add(List.of(line.split(",")));
			}
		}
		return rows;
	}

	/**
	 * Reads every column of every item, so an empty cell shows as an empty string.
	 */
	private static List<List<String>> rows(Table table) {
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < table.getItemCount(); i++) {
			List<String> row = new ArrayList<>();
			for (int j = 0; j < table.getColumnCount(); j++) {
				row.add(table.getItem(i).getText(j));
			}
			rows.add(row);
		}
		return rows;
	}

	private static Document parse(IFile file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.getLocation().toFile());
	}

	/**
	 * Returns the result as text; a path that matches no node gives an empty string.
	 */
	private static String xpath(Document document, String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, document);
	}

	/**
	 * get looks through the superclasses too, since a field may be declared higher than the
	 * object's own class, and throws an AssertionError when no class has it.
	 */
	@SuppressWarnings("unchecked")
	private <T> T get(Object object, String name) throws Exception {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}

	/**
	 * Calls only methods without parameters, searching the superclasses too, and throws an
	 * AssertionError when none matches.
	 */
	private static Object invoke(Object object, String name) throws Exception {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name);
				method.setAccessible(true);
				return method.invoke(object);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no method " + name);
	}
}
