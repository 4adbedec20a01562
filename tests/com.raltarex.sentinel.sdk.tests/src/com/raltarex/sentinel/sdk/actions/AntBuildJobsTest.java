/*
 * Drives the New Plug-in, Build Test and Build Release context-menu actions end to end. Each test
 * selects an element in the Sentinel SDK view through SdkFixture and creates the action's delegate
 * from plugin.xml. It queues a handler for the dialog the action opens before running it, then
 * waits on the action's completion listener. Results are checked as files under content/dev of the
 * SDK copy and as labels in the tree. setUp records the wizard history, the existing launches and
 * whether the console was open. tearDown restores or removes all of these and deletes every folder
 * listed in created, so the tests do not depend on their order.
 */
package com.raltarex.sentinel.sdk.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.SdkFixture;
import com.raltarex.sentinel.sdk.widgets.HistoryTextField;

/**
 * New plug-in, Build test, Build release: the context-menu actions as plugin.xml
 * registers them, each running its stand-in SDK target through Eclipse's Ant launch.
 */
public class AntBuildJobsTest {

	private static final String NEW_PLUGIN = "com.raltarex.sentinel.sdk.actions.NewPluginAction";
	private static final String BUILD_DEV = "com.raltarex.sentinel.sdk.actions.BuildDevAction";
	private static final String BUILD_RELEASE = "com.raltarex.sentinel.sdk.actions.BuildReleaseAction";
	private static final String CONSOLE = "org.eclipse.ui.console.ConsoleView";
	/** The wizard pages' history keys, which finishing a page writes. */
	private static final String[] HISTORY = { "NewSentinelCollectorPluginPageKey",
			"NewSentinelReportPluginPageKey", "RDDNamespaceKey" };

	/**
	 * The wizard pages write their history into this store; setUp saves those keys and tearDown
	 * writes them back.
	 */
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	private final Map<String, String> savedHistory = new HashMap<>();
	private final List<Path> created = new ArrayList<>();
	/**
	 * Lets tearDown remove only the launches this test added, and only those that have terminated.
	 */
	private final List<ILaunch> launchesBefore = new ArrayList<>();
	/**
	 * The SDK copy is made once per run and shared by every test, so a nanoTime suffix such as
	 * T123456 keeps this test's plug-in folders apart from the samples and from other tests.
	 */
	private final String unique = "T" + System.nanoTime();
	private boolean consoleShown;

	@BeforeEach
	public void setUp() throws Exception {
		// The import happens only while no SentinelSDK project exists, so only the first test of a
		// run pays for it.
		SdkFixture.ensureSdk();
		for (String key : HISTORY) {
			savedHistory.put(key, store.getString(key));
		}
		launchesBefore.addAll(Arrays.asList(DebugPlugin.getDefault().getLaunchManager().getLaunches()));
		consoleShown = page().findView(CONSOLE) != null;
	}

	@AfterEach
	public void tearDown() throws Exception {
		// Closes every shell except the workbench window, so a dialog left open by a failed test
		// does not stay on screen into the next one.
		for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
			if (shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()) {
				shell.close();
			}
		}
		for (String key : HISTORY) {
			store.setValue(key, savedHistory.get(key));
		}
		for (Path path : created) {
			if (Files.exists(path)) {
				try (Stream<Path> walk = Files.walk(path)) {
					// Reverse order visits children before their folder, since File.delete cannot
					// remove a folder that still has entries.
					walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
		}
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Refreshing makes the workspace forget the folders just deleted from disk.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches()) {
			// A launch that is still running is left alone; only finished ones from this test are
			// removed.
			if (!launchesBefore.contains(launch) && launch.isTerminated()) {
				manager.removeLaunch(launch);
			}
		}
		IViewPart console = page().findView(CONSOLE);
		if (!consoleShown && console != null) {
			page().hideView(console);
		}
	}

	/** Each kind's page, filled with the values it offers, creates its plug-in shown in the tree. */
	@Test
	public void newPluginOfEachKind() throws Exception {
		String u = unique;
		for (String folder : new String[] { "actions/Act", "collectors/Vendor", "reports/Category", "rdds/Rdd",
				"solutions/Solution" }) {
			// The folders are registered before any wizard runs, so tearDown deletes them even
			// when an assertion fails partway through.
			created.add(dir(folder + u));
		}
		newPlugin("Actions", page -> {
			assertArrayEquals(new String[] { "Event", "Incident", "None" }, combo(page, "sentinelPluginType").getItems());
			set(page, "sentinelPluginName", "Act" + u);
			set(page, "sentinelPluginType", "Incident");
			Button yes = (Button) field(page, "buttonYes");
			yes.setSelection(true);
			((Button) field(page, "buttonNo")).setSelection(false);
			// setSelection fires no event, so the Selection event is sent by hand for the page to
			// read the Yes choice, which is recorded as usebatch=y.
			yes.notifyListeners(SWT.Selection, new Event());
		});
		// plugin.properties records the choices in coded form: the type Incident becomes
		// requiredobjects=INCIDENT.
		assertPlugin("actions/Act" + u, "plugin.name=Act" + u, "usebatch=y", "requiredobjects=INCIDENT");
		assertShown("Actions", "Act" + u, "2011.1");

		newPlugin("Collectors", page -> {
			assertArrayEquals(new String[] { "Application", "Database", "Firewall", "Intrusion Detection",
					"Operating System" }, combo(page, "pcat").getItems());
			assertEquals("Operating System", combo(page, "pcat").getText());
			set(page, "vendor", "Vendor" + u);
			set(page, "product", "Product");
			set(page, "pcat", "Intrusion Detection");
		});
		// The page stores a code rather than the category label: Intrusion Detection gives
		// pcat=IDS. type=NA appears although the page was given no type.
		assertPlugin("collectors/Vendor" + u + "/Product", "vendor=Vendor" + u, "product=Product", "pcat=IDS",
				"type=NA");
		assertShown("Collectors", "Vendor" + u, "Product", "2011.1");

		newPlugin("Reports", page -> {
			assertArrayEquals(new String[] { "Sentinel", "Sentinel 7.0.0", "Sentinel Log Manager", "Sentinel RD" },
					combo(page, "platforms").getItems());
			set(page, "reportname", "Report " + u);
			set(page, "category", "Category" + u);
			set(page, "tags", "top,daily");
			// Sentinel 7.0.0 queries events with an RDD, which the page then requires
			set(page, "platforms", "Sentinel 7.0.0");
			// Choosing Sentinel 7.0.0 offers Events and Incidents to query and leaves the page
			// incomplete until an RDD folder is picked; the platform is recorded as sentinel7.
			assertArrayEquals(new String[] { "Events", "Incidents" }, combo(page, "dataQueried").getItems());
			assertFalse(page.isPageComplete());
			assertTrue(Arrays.asList(combo(page, "rdddir").getItems()).contains("SampleRDD"));
			set(page, "rdddir", "SampleRDD");
			set(page, "eventReportType", "Detailed");
		});
		// A report's folder is its category and then its name, so the space in the name appears in
		// the path.
		assertPlugin("reports/Category" + u + "/Report " + u, "reportname=Report " + u, "category=Category" + u,
				"tags=top,daily", "platforms=sentinel7", "dataQueried=Events", "eventReportType=Detailed",
				"rdddir=SampleRDD");
		assertShown("Reports", "Category" + u, "Report " + u, "2011.1");

		newPlugin("RDDs", page -> {
			set(page, "sentinelPluginName", "Rdd" + u);
			set(page, "internalPluginName", "internal");
			set(page, "namespace", "com.example.rdd");
		});
		assertPlugin("rdds/Rdd" + u, "plugin.name=Rdd" + u, "internalname=internal", "namespace=com.example.rdd");
		assertShown("RDDs", "Rdd" + u, "2011.1");

		newPlugin("Solutions", page -> set(page, "sentinelPluginName", "Solution" + u));
		assertPlugin("solutions/Solution" + u, "plugin.name=Solution" + u);
		assertShown("Solutions", "Solution" + u, "2011.1");
	}

	/** Build Test zips the plug-in into dist/test, and the tree shows it. */
	@Test
	public void buildTestPackagesThePlugin() throws Exception {
		Object plugin = copyOfSampleAction();
		assertTrue(menu(plugin).contains("Build Test"));
		// runAndWait returns null when the build reports no error.
		assertNull(SdkFixture.runAndWait((BuildAction) SdkFixture.delegate(BUILD_DEV, plugin), 60000));

		// The test zip is named name_version r build number _test.zip; the copy keeps
		// SampleAction's build number 1, giving for example T123_2011.1r1_test.zip.
		assertTrue(Files.isRegularFile(dir("actions/" + unique + "/2011.1/dist/test/" + unique + "_2011.1r1_test.zip")));
		assertShown("Actions", unique, "2011.1", "dist", "test", unique + "_2011.1r1_test.zip");
		// The build shows the Console view; tearDown hides it again if it was not open before.
		assertNotNull(page().findView(CONSOLE));
		String buildFile = dir("actions/" + unique + "/2011.1/build.xml").toString();
		// Console output can arrive after the completion listener has fired, so the test waits for
		// a console whose name holds this plug-in's build.xml path to show BUILD SUCCESSFUL.
		SdkFixture.waitFor(() -> Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.anyMatch(c -> c.getName().contains(buildFile) && c instanceof TextConsole
						&& ((TextConsole) c).getDocument().get().contains("BUILD SUCCESSFUL")), 10000);
	}

	/** Yes raises the build number before the release zip is named, No keeps it, Cancel runs nothing. */
	@Test
	public void buildReleaseAsksWhetherToRaiseTheBuildNumber() throws Exception {
		Object plugin = copyOfSampleAction();
		assertTrue(menu(plugin).contains("Build Release..."));
		Path version = dir("actions/" + unique + "/2011.1");

		// Yes: the question names r1 with build number 1, then release.properties holds 2 and the
		// zip is named r2.
		assertNull(release(plugin, "Yes", unique + "_2011.1r1 (build number 1)"));
		assertEquals("2", properties(version.resolve("release.properties")).getProperty("build.number"));
		assertTrue(Files.isRegularFile(version.resolve("dist/release/" + unique + "_2011.1r2.zip")));

		// The zip is deleted so the next check proves that answering No builds it again, rather
		// than finding the zip left from the Yes run.
		Files.delete(version.resolve("dist/release/" + unique + "_2011.1r2.zip"));
		// No: the question now names r2 with build number 2, and the number stays at 2.
		assertNull(release(plugin, "No", unique + "_2011.1r2 (build number 2)"));
		assertEquals("2", properties(version.resolve("release.properties")).getProperty("build.number"));
		assertTrue(Files.isRegularFile(version.resolve("dist/release/" + unique + "_2011.1r2.zip")));
		assertShown("Actions", unique, "2011.1", "dist", "release", unique + "_2011.1r2.zip");

		int launches = DebugPlugin.getDefault().getLaunchManager().getLaunches().length;
		BuildAction action = (BuildAction) SdkFixture.delegate(BUILD_RELEASE, plugin);
		boolean[] completed = { false };
		action.setCompletionListener(message -> completed[0] = true);
		// The handler has to be queued before run, because run blocks inside the dialog until the
		// dialog is answered.
		SdkFixture.onNextDialog(shell -> SdkFixture.press(shell, "Cancel"));
		action.run(SdkFixture.PROXY);
		// Cancel must add no launch, must not reach the completion listener and must leave the
		// build number unchanged.
		assertEquals(launches, DebugPlugin.getDefault().getLaunchManager().getLaunches().length);
		assertFalse(completed[0]);
		assertEquals("2", properties(version.resolve("release.properties")).getProperty("build.number"));
	}

	/** A target that fails reaches the completion listener and the warning with Ant's error. */
	@Test
	public void failingTargetIsReportedWithAntsError() throws Exception {
		// The page takes a blank name; the new-plug-in target refuses it
		String[] warning = new String[1];
		// The page accepts two spaces as a name, so the failure comes from the Ant target; the
		// handler set inside fill catches the warning dialog that opens after the launch fails.
		String error = newPlugin("Actions", page -> {
			set(page, "sentinelPluginName", "  ");
			SdkFixture.onNextDialog(shell -> {
				warning[0] = shell.getText() + "\n" + SdkFixture.texts(shell);
				SdkFixture.press(shell, "OK");
			});
		});
		assertNotNull(error);
		assertTrue(error.contains("Missing value: -Dplugin"), error);
		// The warning's title is New Plugin, and its message holds Ant's own error text.
		assertTrue(warning[0].startsWith("New Plugin\n"), warning[0]);
		assertTrue(warning[0].contains("The build failed: ") && warning[0].contains("Missing value: -Dplugin"),
				warning[0]);
		// The failed target must leave no folder behind for the blank name.
		assertFalse(Files.exists(dir("actions/  ")));
	}

	/** Another launch that ends while a build runs neither ends the build's handling nor skips its refresh. */
	@Test
	public void otherLaunchEndingDoesNotEndTheBuild() throws Exception {
		Object plugin = copyOfSampleAction();
		BuildAction action = (BuildAction) SdkFixture.delegate(BUILD_DEV, plugin);
		boolean[] done = { false };
		boolean[] refreshed = { false };
		action.setCompletionListener(message -> {
			refreshed[0] = ResourcesPlugin.getWorkspace().getRoot().getProject("Actions")
					.getFile(unique + "/2011.1/dist/test/" + unique + "_2011.1r1_test.zip").exists();
			done[0] = true;
		});
		action.run(SdkFixture.PROXY);
		// An unrelated launch ends right after the build starts. If the action took any
		// termination as the end of its own build, it would report early, before the zip is in the
		// workspace, and refreshed would stay false.
		OtherLaunch other = new OtherLaunch();
		DebugPlugin.getDefault().getLaunchManager().addLaunch(other);
		other.end();
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(other);
		SdkFixture.waitFor(() -> done[0], 60000);
		// Checked inside the listener, at completion: the zip must already be visible through the
		// workspace, which shows the refresh ran before completion was reported.
		assertTrue(refreshed[0]);
	}

	/** Each page refuses a name whose plug-in folder exists, and keeps the wizard open. */
	@Test
	public void existingNameIsRefused() throws Exception {
		refused("Actions", "SampleAction", page -> set(page, "sentinelPluginName", "SampleAction"));
		// The error names the nested folder vendor then product, joined with the platform's
		// separator.
		refused("Collectors", "ExampleVendor" + File.separator + "ExampleProduct", page -> {
			set(page, "vendor", "ExampleVendor");
			set(page, "product", "ExampleProduct");
		});
		refused("Reports", "Security" + File.separator + "SampleReport", page -> {
			set(page, "reportname", "SampleReport");
			set(page, "category", "Security");
		});
		refused("RDDs", "SampleRDD", page -> {
			set(page, "sentinelPluginName", "SampleRDD");
			set(page, "internalPluginName", "internal");
			set(page, "namespace", "com.example.rdd");
		});
		refused("Solutions", "SampleSolution", page -> set(page, "sentinelPluginName", "SampleSolution"));
	}

	// -----------------------------------------------------------------------------------------

	/** A launch whose termination the test fires itself. */
	private static class OtherLaunch extends Launch {
		OtherLaunch() {
			// A launch with no configuration and no source locator, whose only job is to fire its
			// own termination.
			super(null, ILaunchManager.RUN_MODE, null);
		}

		void end() {
			// Notifies the launch manager's listeners as if this launch had ended.
			fireTerminate();
		}
	}

	/**
	 * Runs New Plug-in on the content project as its context menu does; fills the wizard's page,
	 * checks that Finish is enabled, presses it and waits for the launch.
	 * @return null when the build succeeded, else Ant's error
	 */
	private String newPlugin(String project, Consumer<IWizardPage> fill) throws Exception {
		Object element = SdkFixture.select(project);
		assertTrue(menu(element).contains("New Plug-in..."));
		BuildAction action = (BuildAction) SdkFixture.delegate(NEW_PLUGIN, element);
		Throwable[] failure = new Throwable[1];
		// The handler runs on the UI thread while run blocks in the wizard. A failure is stored
		// and the shell closed so that run returns, and the failure is rethrown afterwards.
		SdkFixture.onNextDialog(shell -> {
			try {
				IWizardPage page = ((WizardDialog) shell.getData()).getCurrentPage();
				fill.accept(page);
				// The page's error message becomes the failure text when the page is not complete.
				assertTrue(page.isPageComplete(), page.getErrorMessage());
				assertTrue(SdkFixture.button(shell, "Finish").isEnabled());
				SdkFixture.press(shell, "Finish");
			} catch (Throwable t) {
				failure[0] = t;
				shell.close();
			}
		});
		boolean[] done = { false };
		String[] error = { null };
		action.setCompletionListener(message -> {
			error[0] = message;
			done[0] = true;
		});
		action.run(SdkFixture.PROXY);
		// Checked only after run returns, because an assertion thrown inside the timer callback
		// would not reach JUnit.
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		SdkFixture.waitFor(() -> done[0], 60000);
		return error[0];
	}

	/** Finishes the page with an existing plug-in's name: an error names it, the wizard stays, nothing runs. */
	private void refused(String project, String name, Consumer<IWizardPage> fill) throws Exception {
		Object element = SdkFixture.select(project);
		BuildAction action = (BuildAction) SdkFixture.delegate(NEW_PLUGIN, element);
		boolean[] completed = { false };
		action.setCompletionListener(message -> completed[0] = true);
		String[] error = new String[1];
		boolean[] stayed = { false };
		int launches = DebugPlugin.getDefault().getLaunchManager().getLaunches().length;
		// The error dialog's handler is queued inside the first one, before Finish is pressed,
		// since that dialog opens and blocks while Finish is being handled.
		SdkFixture.onNextDialog(shell -> {
			try {
				fill.accept(((WizardDialog) shell.getData()).getCurrentPage());
				SdkFixture.onNextDialog(dialog -> {
					error[0] = SdkFixture.texts(dialog);
					SdkFixture.press(dialog, "OK");
				});
				SdkFixture.press(shell, "Finish");
				// A shell still undisposed after Finish shows that the wizard stayed open.
				stayed[0] = !shell.isDisposed();
			} finally {
				// Cancel closes the wizard even when fill or Finish throws, so action.run can
				// return.
				if (!shell.isDisposed()) {
					SdkFixture.press(shell, "Cancel");
				}
			}
		});
		action.run(SdkFixture.PROXY);
		assertNotNull(error[0], project);
		assertTrue(error[0].contains("The plugin " + name + " already exists."), error[0]);
		assertTrue(stayed[0], project);
		// A refused name must start no launch and must not reach the completion listener.
		assertEquals(launches, DebugPlugin.getDefault().getLaunchManager().getLaunches().length);
		assertFalse(completed[0]);
	}

	/** Answers the release question and waits for the build; checks the question names the release. */
	private String release(Object plugin, String answer, String release) throws Exception {
		String[] question = new String[1];
		SdkFixture.onNextDialog(shell -> {
			question[0] = SdkFixture.texts(shell);
			SdkFixture.press(shell, answer);
		});
		// The handler queued above answers the question that the release action opens during
		// runAndWait.
		String error = SdkFixture.runAndWait((BuildAction) SdkFixture.delegate(BUILD_RELEASE, plugin), 60000);
		assertTrue(question[0].contains("The current release is " + release + "."), question[0]);
		return error;
	}

	/** A plug-in of this test's own, copied from SampleAction, selected in the tree. */
	private Object copyOfSampleAction() throws Exception {
		Path copy = dir("actions/" + unique);
		created.add(copy);
		SdkFixture.copy(dir("actions/SampleAction"), copy);
		// The folder was copied straight onto disk, so the Actions project is refreshed before the
		// tree is walked.
		ResourcesPlugin.getWorkspace().getRoot().getProject("Actions").refreshLocal(IResource.DEPTH_INFINITE, null);
		// The version folder 2011.1 is the element on which the build actions are run.
		return SdkFixture.select("Actions", unique, "2011.1");
	}

	/** Checks the new plug-in's files and the wizard values recorded in its plugin.properties. */
	private void assertPlugin(String folder, String... entries) throws Exception {
		Path version = dir(folder).resolve("2011.1");
		assertTrue(Files.isRegularFile(version.resolve("build.xml")), folder);
		// A new plug-in starts at build number 1.
		assertEquals("1", properties(version.resolve("release.properties")).getProperty("build.number"));
		Properties values = properties(version.resolve("plugin.properties"));
		for (String entry : entries) {
			// A limit of 2 splits only at the first "=", so a value keeps any "=" it contains.
			String[] kv = entry.split("=", 2);
			assertEquals(kv[1], values.getProperty(kv[0]), folder + " " + kv[0]);
		}
	}

	/** Walks the tree as it is shown, expanding on the way without refreshing the viewer. */
	private void assertShown(String... labels) throws Exception {
		// Without a refresh, a missing label means the action itself did not update the tree.
		TreeViewer viewer = SdkFixture.view().getViewer();
		TreeItem[] items = viewer.getTree().getItems();
		for (String label : labels) {
			TreeItem found = null;
			for (TreeItem item : items) {
				// When labels repeat, the last matching item wins, as in SdkFixture.select.
				if (item.getText().equals(label)) {
					found = item;
				}
			}
			assertNotNull(found, "no tree item " + label + " in " + String.join("/", labels));
			viewer.expandToLevel(found.getData(), 1);
			items = found.getItems();
		}
	}

	/** The labels of the view's context menu for the element, as the workbench fills it. */
	private static List<String> menu(Object element) throws Exception {
		SdkFixture.view().getViewer().setSelection(new StructuredSelection(element));
		Menu menu = SdkFixture.view().getViewer().getControl().getMenu();
		// Sending Show lets the workbench's menu listeners fill the items as a right-click would;
		// Hide clears the menu again afterwards.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> labels = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			labels.add(item.getText().replace("&", ""));
		}
		menu.notifyListeners(SWT.Hide, new Event());
		return labels;
	}

	private static Object field(Object page, String name) {
		try {
			// Only fields declared on the page's own class are found; a field it inherits ends the
			// test with an AssertionError.
			Field field = page.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(page);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Combo combo(Object page, String name) {
		Object widget = field(page, name);
		// History fields wrap a Combo, which is unwrapped here so both kinds can be read and set
		// alike.
		return widget instanceof HistoryTextField ? ((HistoryTextField) widget).getComboControl() : (Combo) widget;
	}

	/** Types into a text field, or picks a combo item as a user does (typing where the combo allows it). */
	private static void set(Object page, String name, String value) {
		Object widget = field(page, name);
		if (widget instanceof Text) {
			((Text) widget).setText(value);
			return;
		}
		Combo combo = combo(page, name);
		int index = combo.indexOf(value);
		if (index < 0) {
			// A value that is not in the list can only be typed, which requires the combo's
			// READ_ONLY style bit to be clear.
			assertEquals(0, combo.getStyle() & SWT.READ_ONLY, value + " is not offered by " + name);
			combo.setText(value);
			return;
		}
		combo.select(index);
		// select fires no events, so Modify and Selection are sent by hand, as a user's choice
		// would send them.
		combo.notifyListeners(SWT.Modify, new Event());
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static Properties properties(Path file) throws Exception {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(file)) {
			properties.load(reader);
		}
		return properties;
	}

	private static Path dir(String contentPath) throws Exception {
		// Content paths are relative to content/dev in this run's SDK copy, for example
		// actions/SampleAction.
		return SdkFixture.root().resolve("content/dev").resolve(contentPath);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
