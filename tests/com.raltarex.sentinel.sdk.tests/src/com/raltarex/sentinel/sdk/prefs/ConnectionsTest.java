package com.raltarex.sentinel.sdk.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.SdkFixture;
import com.raltarex.sentinel.sdk.actions.BuildAction;
import com.raltarex.sentinel.sdk.widgets.OutputProgressMonitorDialog;
import com.raltarex.sentinel.sdk.wizards.CreateLuceneConnectionPage;
import com.raltarex.sentinel.sdk.wizards.EditReportPluginPage;

/**
 * The Connections preference page, Create connection on a plug-in and Edit report, collector pack
 * and solution pack, with the stand-in Sentinel server and database on 127.0.0.1.
 */
public class ConnectionsTest {

	private static final String ACTIONS = "com.raltarex.sentinel.sdk.actions.";
	private static final Path HOME = Paths.get(System.getProperty("user.home"), ".raltarex", "pluginsdk");
	private static final Path CONNECTIONS = HOME.resolve("connections");
	private static final String PREFIX = "conntest-";
	private static final String[] FILES = { "dev.properties", "iReport.properties" };
	private static final String[] KEYS = { SDKConstants.PREF_PLUGIN_AUTHOR, SDKConstants.PREF_IREPORT_PATH };
	private static final String[][] PLUGINS = { { "Reports", "Security", "SampleReport", "2011.1" },
			{ "Collectors", "ExampleVendor", "ExampleProduct", "2011.1" }, { "Solutions", "SampleSolution", "2011.1" } };

	private static Process server;
	/** The stand-in server's port and its database's port. */
	private static int serverPort, databasePort;
	private static int count;

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	private final Map<String, byte[]> savedFiles = new HashMap<>();
	private final Map<String, String> savedKeys = new HashMap<>();
	private PreferenceDialog dialog;
	/** The first failure inside a dialog handler; the handler then closes its dialog. */
	private Throwable failure;
	/** Ends the dialog polls of this test. */
	private boolean stopped;

	@TempDir
	Path tmp;

	@BeforeAll
	public static void startServer() throws Exception {
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				Paths.get(System.getProperty("sentinel.stubs"), "servers", "SentinelServer.java").toString(), "0", "0")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		serverPort = port(out.readLine());
		databasePort = port(out.readLine());
	}

	@AfterAll
	public static void stopServer() throws Exception {
		server.destroy();
		if (!server.waitFor(10, TimeUnit.SECONDS)) {
			server.destroyForcibly();
		}
	}

	@BeforeEach
	public void remember() throws Exception {
		SdkFixture.ensureSdk();
		for (String file : FILES) {
			Path p = HOME.resolve(file);
			savedFiles.put(file, Files.exists(p) ? Files.readAllBytes(p) : null);
			// A new user: no author and no iReport folder saved yet.
			Files.deleteIfExists(p);
		}
		for (String key : KEYS) {
			savedKeys.put(key, store.getString(key));
		}
	}

	@AfterEach
	public void restore() throws Exception {
		stopped = true;
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
		for (String file : FILES) {
			Path p = HOME.resolve(file);
			if (savedFiles.get(file) == null) {
				Files.deleteIfExists(p);
			} else {
				Files.write(p, savedFiles.get(file));
			}
		}
		for (String key : KEYS) {
			store.setValue(key, savedKeys.get(key));
		}
		if (Files.isDirectory(CONNECTIONS)) {
			try (Stream<Path> dirs = Files.list(CONNECTIONS)) {
				for (Path dir : (Iterable<Path>) dirs::iterator) {
					if (dir.getFileName().toString().startsWith(PREFIX)) {
						delete(dir);
					}
				}
			}
		}
		for (String[] labels : PLUGINS) {
			Files.deleteIfExists(pluginDir(labels).resolve("connection.properties"));
		}
		ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	// ---------------------------------------------------------------- Connections page

	/**
	 * Add creates the connection on OK through connection.xml, the output dialog showing the
	 * build's output; the page lists it; Test runs the Sentinel test and reports a pass; Edit shows
	 * the stored values (platform label too) and rewrites the connection; Delete removes it.
	 */
	@Test
	public void connectionsPageAddsTestsEditsAndDeletes() throws Exception {
		String name = unique();
		String sentinel7 = Messages.CreateLuceneConnectionPage_Sentinel7;

		ConnectionsPreferencePage page = openPage();
		on(WizardDialog.class, shell -> {
			fillConnection(page(shell), name, sentinel7, serverPort);
			finish(shell);
		});
		click(tool(page, Messages.Preference_AddConnection));
		check();
		assertEquals(sentinel7 + "|127.0.0.1", row(page, name));
		assertFalse(Files.exists(CONNECTIONS.resolve(name)));
		String[] output = watchOutput();
		SdkFixture.press(dialog.getShell(), "Apply and Close");
		output[1] = "stop";
		assertTrue(output[0].contains("createLuceneConnection:"), output[0]);
		assertTrue(output[0].contains(name + "/config/sentinelreport.properties"), output[0]);
		Properties props = connection(name);
		assertEquals(SDKConstants.SENTINEL7_PLATFORM, props.getProperty("sentinel.sdk.targettype"));
		assertEquals("127.0.0.1", props.getProperty("activemq.ip.server"));
		assertEquals(String.valueOf(databasePort), props.getProperty("sentinel.sdk.databaseport"));
		assertEquals("1", props.getProperty("sentinel.sdk.connection.status"));

		ConnectionsPreferencePage listed = openPage();
		assertEquals(sentinel7 + "|127.0.0.1", row(listed, name));
		select(listed, name);
		String[] result = new String[2];
		on(MessageDialog.class, shell -> {
			result[0] = SdkFixture.texts(shell);
			result[1] = progressOutput();
			SdkFixture.press(shell, "OK");
		});
		click(tool(listed, Messages.Preference_TestConnection));
		check();
		assertTrue(result[0].contains(NLS.bind(Messages.Preference_ConnectionTestPassed, sentinel7, "127.0.0.1")),
				result[0]);
		assertTrue(result[1].contains("_testSentinel:") && !result[1].contains("_testSLM:"), result[1]);

		on(WizardDialog.class, shell -> {
			CreateLuceneConnectionPage edit = page(shell);
			assertEquals(name, text(edit, "m_connectionName").getText());
			assertEquals(sentinel7, this.<Combo>field(edit, "m_targetPlatform").getText());
			assertEquals(String.valueOf(serverPort), text(edit, "m_communicationPort").getText());
			assertEquals(String.valueOf(databasePort), text(edit, "m_JDBC_Database_Port").getText());
			assertEquals("admin", text(edit, "m_sentinelUser").getText());
			text(edit, "m_userPwd").setText("secret");
			text(edit, "m_sentinelPwd").setText("secret");
			text(edit, "m_JDBC_Database_Name").setText("EDITED");
			on(MessageDialog.class, question -> SdkFixture.press(question, "Yes"));
			finish(shell);
		});
		click(tool(listed, Messages.Preference_EditConnection));
		check();
		SdkFixture.press(dialog.getShell(), "Apply and Close");
		props = connection(name);
		assertEquals("EDITED", props.getProperty("sentinel.sdk.databasename"));
		assertEquals(SDKConstants.SENTINEL7_PLATFORM, props.getProperty("sentinel.sdk.targettype"));

		ConnectionsPreferencePage again = openPage();
		select(again, name);
		click(tool(again, Messages.Preference_DeleteConnection));
		assertNull(row(again, name));
		SdkFixture.press(dialog.getShell(), "Apply and Close");
		assertFalse(Files.exists(CONNECTIONS.resolve(name)));
	}

	/**
	 * Test: a Sentinel connection whose server does not answer is reported as failed, and a
	 * Sentinel RD one gets its information instead of a test.
	 */
	@Test
	public void connectionTestReportsDeadServerAndSkipsSentinelRd() throws Exception {
		String dead = unique();
		String rd = unique();
		writeConnection(dead, SDKConstants.SENTINEL_PLATFORM, freePort());
		writeConnection(rd, SDKConstants.SENTINELRD_PLATFORM, serverPort);

		ConnectionsPreferencePage page = openPage();
		assertEquals(Messages.CreateLuceneConnectionPage_Sentinel701 + "|127.0.0.1", row(page, dead));
		select(page, dead);
		String[] result = new String[2];
		on(MessageDialog.class, shell -> {
			result[0] = SdkFixture.texts(shell);
			result[1] = progressOutput();
			SdkFixture.press(shell, "OK");
		});
		click(tool(page, Messages.Preference_TestConnection));
		check();
		assertTrue(result[0].contains(NLS.bind(Messages.Preference_ConnectionTestFailed,
				Messages.CreateLuceneConnectionPage_Sentinel701, "127.0.0.1")), result[0]);
		assertNotNull(result[1]);

		select(page, rd);
		on(MessageDialog.class, shell -> {
			result[0] = SdkFixture.texts(shell);
			result[1] = progressOutput();
			SdkFixture.press(shell, "OK");
		});
		click(tool(page, Messages.Preference_TestConnection));
		check();
		assertTrue(result[0].contains(Messages.Preference_TestConnection_SentinelRD), result[0]);
		assertNull(result[1]);
	}

	/** A connection added but not yet created can be deleted but neither edited nor tested. */
	@Test
	public void pendingConnectionCannotBeEditedOrTested() throws Exception {
		String existing = unique();
		String pending = unique();
		writeConnection(existing, SDKConstants.SENTINEL_PLATFORM, serverPort);
		ConnectionsPreferencePage page = openPage();
		on(WizardDialog.class, shell -> {
			fillConnection(page(shell), pending, Messages.CreateLuceneConnectionPage_LogManager, serverPort);
			finish(shell);
		});
		click(tool(page, Messages.Preference_AddConnection));
		check();

		select(page, existing);
		assertTrue(tool(page, Messages.Preference_EditConnection).getEnabled());
		ToolItem test = tool(page, Messages.Preference_TestConnection);
		assertTrue(test.getEnabled());

		select(page, pending);
		assertTrue(tool(page, Messages.Preference_DeleteConnection).getEnabled());
		assertFalse(tool(page, Messages.Preference_EditConnection).getEnabled());
		assertFalse(test.getEnabled());
		assertEquals(Messages.Preference_TestConnectionCreate, test.getToolTipText());
		SdkFixture.press(dialog.getShell(), "Cancel");
		assertFalse(Files.exists(CONNECTIONS.resolve(pending)));
	}

	/**
	 * A connection build that never starts (the SDK's connection.xml is gone) is reported as a
	 * failed test; one that starts and hangs can be cancelled in the create and test progress
	 * dialogs instead of waiting for good, creating nothing and reporting no result.
	 */
	@Test
	public void buildThatNeverStartsOrHangs() throws Exception {
		String existing = unique();
		String added = unique();
		writeConnection(existing, SDKConstants.SENTINEL_PLATFORM, serverPort);
		Path buildFile = SdkFixture.sdk().resolve("resources/connection.xml");
		Path moved = buildFile.resolveSibling("connection.xml.moved");
		Path release = tmp.resolve("release");
		Files.move(buildFile, moved);
		try {
			ConnectionsPreferencePage page = openPage();
			select(page, existing);
			String[] result = new String[1];
			on(MessageDialog.class, shell -> {
				result[0] = SdkFixture.texts(shell);
				SdkFixture.press(shell, "OK");
			});
			click(tool(page, Messages.Preference_TestConnection));
			check();
			assertTrue(result[0].contains(NLS.bind(Messages.Preference_ConnectionTestFailed,
					Messages.CreateLuceneConnectionPage_Sentinel701, "127.0.0.1")), result[0]);

			// The targets now start and wait until the test releases them.
			String wait = "<waitfor><available file=\"" + release + "\"/></waitfor>";
			Files.writeString(buildFile, "<project><target name=\"createLuceneConnection\">" + wait
					+ "</target><target name=\"_testSentinel\">" + wait + "</target></project>");
			on(WizardDialog.class, shell -> {
				fillConnection(page(shell), added, Messages.CreateLuceneConnectionPage_LogManager, serverPort);
				finish(shell);
			});
			click(tool(page, Messages.Preference_AddConnection));
			check();
			cancelProgressLater();
			SdkFixture.press(dialog.getShell(), "Apply and Close");
			check();
			assertFalse(Files.exists(CONNECTIONS.resolve(added)));
			releaseBuilds(release);

			page = openPage();
			select(page, existing);
			cancelProgressLater();
			click(tool(page, Messages.Preference_TestConnection));
			check();
			SdkFixture.press(dialog.getShell(), "Cancel");
		} finally {
			releaseBuilds(release);
			Files.move(moved, buildFile, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Lets the waiting builds end, and waits until they have. */
	private static void releaseBuilds(Path release) throws IOException {
		Files.createFile(release);
		SdkFixture.waitFor(() -> Stream.of(DebugPlugin.getDefault().getLaunchManager().getLaunches())
				.allMatch(ILaunch::isTerminated), 30000);
		Files.delete(release);
	}

	// ---------------------------------------------------------------- Create connection and Edit on plug-ins

	/**
	 * Create Connection on a solution pack goes from the edit page to the new-connection page
	 * (platform fixed) and creates the connection through the plug-in's build, which records it.
	 */
	@Test
	public void createConnectionOnPlugin() throws Exception {
		String name = unique();
		BuildAction action = action("CreateLuceneConnectionAction", PLUGINS[2]);
		on(WizardDialog.class, shell -> {
			EditReportPluginPage edit = page(shell);
			text(edit, "authorName").setText("Jane Author");
			choose(this.<Combo>field(edit, "sentinelConnection"), Messages.Common_Create_Connection);
			assertFalse(SdkFixture.button(shell, "Finish").isEnabled());
			next(shell);
			CreateLuceneConnectionPage connection = page(shell);
			assertFalse(this.<Combo>field(connection, "m_targetPlatform").isEnabled());
			fillConnection(connection, name, null, serverPort);
			finish(shell);
		});
		assertNull(SdkFixture.runAndWait(action, 60000));
		check();
		Properties props = connection(name);
		assertEquals(SDKConstants.SENTINEL_PLATFORM, props.getProperty("sentinel.sdk.targettype"));
		assertEquals("1", props.getProperty("sentinel.sdk.connection.status"));
		assertEquals(name, recorded(PLUGINS[2]));
	}

	/**
	 * Edit Report of a new user asks for the author and the iReport folder, then goes on to the
	 * new-connection page; the build creates the connection and records it in the report.
	 */
	@Test
	public void editReportWithNewConnection() throws Exception {
		String name = unique();
		Path iReport = Files.createDirectories(tmp.resolve("iReport"));
		BuildAction action = action("EditReportAction", PLUGINS[0]);
		on(WizardDialog.class, shell -> {
			EditReportPluginPage edit = page(shell);
			text(edit, "authorName").setText("Jane Author");
			text(edit, "iReportPath").setText(iReport.toString());
			assertFalse(edit.isPageComplete());
			try {
				Files.createFile(iReport.resolve("iReport.sh"));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			text(edit, "iReportPath").setText(iReport.toString() + "/");
			assertTrue(edit.isPageComplete());
			choose(this.<Combo>field(edit, "sentinelConnection"), Messages.Common_Create_Connection);
			next(shell);
			fillConnection(page(shell), name, Messages.CreateLuceneConnectionPage_Sentinel7, serverPort);
			finish(shell);
		});
		assertNull(SdkFixture.runAndWait(action, 60000));
		check();
		assertEquals(SDKConstants.SENTINEL7_PLATFORM, connection(name).getProperty("sentinel.sdk.targettype"));
		assertEquals(name, recorded(PLUGINS[0]));
		assertEquals("Jane Author", load("dev.properties").getProperty(SDKConstants.PREF_PLUGIN_AUTHOR));
		assertEquals(iReport.toString() + "/", load("iReport.properties").getProperty(SDKConstants.PREF_IREPORT_PATH));
	}

	/** Edit Collector Pack with an existing connection records that connection. */
	@Test
	public void editCollectorPackWithExistingConnection() throws Exception {
		String name = unique();
		writeConnection(name, SDKConstants.SENTINEL_PLATFORM, serverPort);
		BuildAction action = action("EditCollectorPackAction", PLUGINS[1]);
		on(WizardDialog.class, shell -> {
			EditReportPluginPage edit = page(shell);
			text(edit, "authorName").setText("Jane Author");
			choose(this.<Combo>field(edit, "sentinelConnection"), name);
			finish(shell);
		});
		assertNull(SdkFixture.runAndWait(action, 60000));
		check();
		assertEquals(name, recorded(PLUGINS[1]));
	}

	/**
	 * Edit Solution Pack with the preselected None records no connection; an author kept only
	 * in the preferences, not in dev.properties, is offered in the author field without an error
	 * while the page is built.
	 */
	@Test
	public void editSolutionPackWithoutConnection() throws Exception {
		store.setValue(SDKConstants.PREF_PLUGIN_AUTHOR, "Jane Author");
		BuildAction action = action("EditSolutionPackAction", PLUGINS[2]);
		on(WizardDialog.class, shell -> {
			EditReportPluginPage edit = page(shell);
			assertEquals(Messages.Common_None, this.<Combo>field(edit, "sentinelConnection").getText());
			assertEquals("Jane Author", text(edit, "authorName").getText());
			finish(shell);
		});
		List<Throwable> errors = new ArrayList<>();
		ILogListener log = (status, plugin) -> {
			if (status.getException() != null) {
				errors.add(status.getException());
			}
		};
		Platform.addLogListener(log);
		try {
			assertNull(SdkFixture.runAndWait(action, 60000));
		} finally {
			Platform.removeLogListener(log);
		}
		check();
		assertEquals(List.of(), errors);
		assertEquals("", recorded(PLUGINS[2]));
	}

	/**
	 * The edit page offers a connection that was not created as failed and refuses it, and the
	 * wizard cannot finish on the edit page while a new connection is chosen, nor on the
	 * new-connection page before its required fields are filled; cancelling runs no build.
	 */
	@Test
	public void editPageRefusesFailedConnectionAndIncompleteNewOne() throws Exception {
		String failed = unique();
		writeConnection(failed, SDKConstants.SENTINEL_PLATFORM, serverPort);
		Path file = CONNECTIONS.resolve(failed).resolve("config/sentinelreport.properties");
		Files.writeString(file, Files.readString(file).replace("connection.status=1", "connection.status=0"));
		BuildAction action = action("EditCollectorPackAction", PLUGINS[1]);
		boolean[] completed = { false };
		action.setCompletionListener(error -> completed[0] = true);
		on(WizardDialog.class, shell -> {
			EditReportPluginPage edit = page(shell);
			text(edit, "authorName").setText("Jane Author");
			choose(this.<Combo>field(edit, "sentinelConnection"),
					Messages.EditReportPluginPage_FailedConnection + failed);
			assertEquals(Messages.EditReportPluginPage_InvalidConnectionMessage, edit.getErrorMessage());
			assertFalse(SdkFixture.button(shell, "Finish").isEnabled());
			choose(this.<Combo>field(edit, "sentinelConnection"), Messages.Common_Create_Connection);
			assertNull(edit.getErrorMessage());
			assertFalse(SdkFixture.button(shell, "Finish").isEnabled());
			next(shell);
			CreateLuceneConnectionPage connection = page(shell);
			text(connection, "m_connectionName").setText(unique());
			assertEquals(Messages.CreateLuceneConnectionPage_ServerIPError, connection.getErrorMessage());
			assertFalse(SdkFixture.button(shell, "Finish").isEnabled());
			SdkFixture.press(shell, "Cancel");
		});
		action.run(SdkFixture.PROXY);
		check();
		long end = System.currentTimeMillis() + 1000;
		SdkFixture.waitFor(() -> System.currentTimeMillis() > end, 5000);
		assertFalse(completed[0]);
		assertNull(recorded(PLUGINS[1]));
	}

	// ---------------------------------------------------------------- helpers

	private static int port(String line) {
		assertNotNull(line, "the stand-in server printed nothing");
		assertTrue(line.startsWith("listening on "), line);
		return Integer.parseInt(line.substring("listening on ".length()).trim());
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String unique() {
		return PREFIX + (++count) + "-" + System.nanoTime();
	}

	private static void delete(Path dir) throws IOException {
		try (Stream<Path> paths = Files.walk(dir)) {
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}

	private static Properties load(String file) {
		return SDKUtil.loadProperties(HOME.resolve(file).toString());
	}

	private static Properties connection(String name) {
		Path file = CONNECTIONS.resolve(name).resolve("config/sentinelreport.properties");
		assertTrue(Files.exists(file), file + " missing");
		return SDKUtil.loadProperties(file.toString());
	}

	/** A connection as the stand-in's createLuceneConnection leaves it, status 1. */
	private static void writeConnection(String name, String platform, int port) throws IOException {
		Path file = CONNECTIONS.resolve(name).resolve("config/sentinelreport.properties");
		Files.createDirectories(file.getParent());
		Files.writeString(file, String.join("\n", "sentinel.sdk.targettype=" + platform,
				"activemq.ip.server=127.0.0.1", "activemq.port.userapps=" + port,
				"sentinel.sdk.serverlibdir=/lib", "sentinel.sdk.serverconfigdir=/config",
				"sentinel.sdk.serverauthfile=/auth.login", "sentinel.sdk.serverusername=root",
				"novell.sentinel.reports.initiatinguser=admin", "sentinel.sdk.databasename=SIEM",
				"sentinel.sdk.databaseip=127.0.0.1", "sentinel.sdk.databaseport=" + databasePort,
				"sentinel.sdk.databaseusername=dbauser", "sentinel.sdk.getupdatedjars=No",
				"sentinel.sdk.connection.status=1", ""));
	}

	private static Path pluginDir(String[] labels) throws IOException {
		Path content = SdkFixture.root().resolve("content/dev");
		String project = labels[0].toLowerCase();
		Path dir = content.resolve(project);
		for (int i = 1; i < labels.length; i++) {
			dir = dir.resolve(labels[i]);
		}
		return dir;
	}

	/** The connection the plug-in's edit target recorded, or null when it recorded none. */
	private static String recorded(String[] labels) throws IOException {
		Path file = pluginDir(labels).resolve("connection.properties");
		return Files.exists(file) ? SDKUtil.loadProperties(file.toString()).getProperty("connection.name") : null;
	}

	private static BuildAction action(String name, String[] labels) throws Exception {
		return (BuildAction) SdkFixture.delegate(ACTIONS + name, SdkFixture.select(labels));
	}

	private ConnectionsPreferencePage openPage() {
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		dialog = PreferencesUtil.createPreferenceDialogOn(shell, "com.sentinel.sdk.connections", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return (ConnectionsPreferencePage) dialog.getSelectedPage();
	}

	private static ToolItem tool(ConnectionsPreferencePage page, String tip) {
		for (Control c : SdkFixture.all((Composite) page.getControl())) {
			if (c instanceof ToolBar) {
				for (ToolItem item : ((ToolBar) c).getItems()) {
					if (tip.equals(item.getToolTipText())) {
						return item;
					}
				}
			}
		}
		throw new AssertionError("no tool " + tip);
	}

	private static void click(ToolItem item) {
		assertTrue(item.getEnabled(), item.getToolTipText() + " is disabled");
		item.notifyListeners(SWT.Selection, null);
	}

	private static Table table(ConnectionsPreferencePage page) {
		for (Control c : SdkFixture.all((Composite) page.getControl())) {
			if (c instanceof Table) {
				return (Table) c;
			}
		}
		throw new AssertionError("no table");
	}

	/** The row's platform and server cells, or null when the page lists no such connection. */
	private static String row(ConnectionsPreferencePage page, String name) {
		for (TableItem item : table(page).getItems()) {
			if (item.getText(0).equals(name)) {
				return item.getText(1) + "|" + item.getText(2);
			}
		}
		return null;
	}

	private static void select(ConnectionsPreferencePage page, String name) {
		Table table = table(page);
		for (TableItem item : table.getItems()) {
			if (item.getText(0).equals(name)) {
				table.setSelection(item);
				table.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(Object page, String name) {
		try {
			Field f = page.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(page);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private Text text(Object page, String name) {
		Text text = field(page, name);
		assertNotNull(text, name + " is not shown");
		return text;
	}

	@SuppressWarnings("unchecked")
	private static <T> T page(Shell shell) {
		return (T) ((WizardDialog) shell.getData()).getCurrentPage();
	}

	private static void finish(Shell shell) {
		assertTrue(SdkFixture.button(shell, "Finish").isEnabled(),
				"Finish is disabled: " + ((WizardPage) page(shell)).getErrorMessage());
		SdkFixture.press(shell, "Finish");
	}

	private static void next(Shell shell) {
		assertTrue(SdkFixture.button(shell, "Next >").isEnabled(), "Next is disabled");
		SdkFixture.press(shell, "Next >");
	}

	/** Selects the combo entry as a user does, which fires its listeners. */
	private static void choose(Combo combo, String entry) {
		int index = combo.indexOf(entry);
		assertTrue(index >= 0, entry + " not offered");
		combo.select(index);
		combo.notifyListeners(SWT.Modify, null);
		combo.notifyListeners(SWT.Selection, null);
	}

	/** Fills the new-connection page for the stand-in on 127.0.0.1; a null platform keeps the default. */
	private void fillConnection(CreateLuceneConnectionPage page, String name, String platform, int port) {
		type(text(page, "m_connectionName"), name);
		if (platform != null) {
			choose(field(page, "m_targetPlatform"), platform);
		}
		type(text(page, "m_serverIP"), "127.0.0.1");
		type(text(page, "m_communicationPort"), String.valueOf(port));
		type(text(page, "m_JDBC_Database_IP"), "127.0.0.1");
		type(text(page, "m_JDBC_Database_Port"), String.valueOf(databasePort));
		type(text(page, "m_userPwd"), "secret");
		type(text(page, "m_sentinelPwd"), "secret");
		assertTrue(page.isPageComplete(), page.getErrorMessage());
	}

	/** Enters the value one key at a time, each change firing the field's listeners. */
	private static void type(Text text, String value) {
		text.setText("");
		for (int i = 1; i <= value.length(); i++) {
			text.setText(value.substring(0, i));
		}
	}

	/**
	 * Hands the next visible shell of a dialog of the given type to the handler, while the code
	 * under test blocks in it. A failing handler is recorded and its dialog closed.
	 */
	private void on(Class<?> type, Consumer<Shell> handler) {
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (stopped) {
				return;
			}
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && type.isInstance(shell.getData())) {
					try {
						handler.accept(shell);
					} catch (Throwable t) {
						if (failure == null) {
							failure = t;
						}
						if (!shell.isDisposed()) {
							shell.close();
						}
					}
					return;
				}
			}
			display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
	}

	/** Rethrows the first failure of a dialog handler. */
	private void check() throws Exception {
		if (failure != null) {
			Throwable t = failure;
			failure = null;
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new AssertionError(t);
		}
	}

	/** The texts of the open build output dialog, or null when none is open. */
	private static String progressOutput() {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.isVisible() && shell.getData() instanceof OutputProgressMonitorDialog) {
				return SdkFixture.texts(shell);
			}
		}
		return null;
	}

	/**
	 * Keeps the last texts of the build output dialog in [0] until [1] is set; the dialog closes
	 * once the build has ended.
	 */
	private String[] watchOutput() {
		String[] seen = { "", null };
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			String texts = progressOutput();
			if (texts != null) {
				seen[0] = texts;
			}
			if (seen[1] == null && !stopped) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		return seen;
	}

	/**
	 * Once the build output dialog opens, checks three seconds later that it still waits and can
	 * be cancelled, and presses Cancel; if it cannot, records that and cancels its monitor. A
	 * cancelled build reports no result: a message dialog after the cancel is recorded as a failure.
	 */
	private void cancelProgressLater() {
		on(OutputProgressMonitorDialog.class, shell -> {
			OutputProgressMonitorDialog progress = (OutputProgressMonitorDialog) shell.getData();
			Display.getCurrent().timerExec(3000, () -> {
				if (shell.isDisposed()) {
					failure = new AssertionError("the build output dialog closed by itself");
					return;
				}
				if (SdkFixture.button(shell, "Cancel").isEnabled()) {
					SdkFixture.press(shell, "Cancel");
				} else {
					failure = new AssertionError("the build output dialog cannot be cancelled");
					progress.getProgressMonitor().setCanceled(true);
				}
				on(MessageDialog.class, message -> {
					throw new AssertionError("a cancelled build reported: " + SdkFixture.texts(message));
				});
			});
		});
	}
}
