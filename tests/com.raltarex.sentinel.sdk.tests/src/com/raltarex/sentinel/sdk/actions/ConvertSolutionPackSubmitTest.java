/*
 * Drives six context-menu action delegates against per-test copies of sample plug-ins and checks
 * the files, preferences, launches and mail each one leaves behind. Every test copies a sample
 * with copy, prepares dev.properties or the author preference, selects the copy in the view, asks
 * SdkFixture for the delegate and runs it as a BuildAction. Dialogs that open while the action
 * blocks are handled by the timer poll in dialogs: the first new visible shell goes to the test's
 * handler and later ones are closed and their text recorded. remember saves the dev.properties
 * bytes and author preference that the tests overwrite. restore ends the SMTP server process,
 * closes leftover wizards, deletes the copies and puts the saved settings back.
 */
package com.raltarex.sentinel.sdk.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.SdkFixture;
import com.raltarex.sentinel.sdk.wizards.CommonPropertiesWizard;
import com.raltarex.sentinel.sdk.wizards.ConvertSolutionPackWizard;
import com.raltarex.sentinel.sdk.wizards.NewSentinelPluginWizard;

/**
 * Convert to 2011.1, Convert solution pack, Create solution pack stub, Solution pack
 * placeholder, Extract Jasper parameters and Submit for certification, run from the view's
 * context-menu delegates on copies of the sample plug-ins with names of their own.
 */
public class ConvertSolutionPackSubmitTest {

	/**
	 * Fully qualified delegate class names; SdkFixture.delegate builds the delegate for them on
	 * the current tree selection.
	 */
	private static final String CONVERT = "com.raltarex.sentinel.sdk.actions.ConvertPluginAction";
	private static final String CONVERT_PACK = "com.raltarex.sentinel.sdk.actions.ConvertSolutionPackPluginAction";
	private static final String STUB = "com.raltarex.sentinel.sdk.actions.CreateSolutionPackStubAction";
	private static final String PLACEHOLDER = "com.raltarex.sentinel.sdk.actions.CreateSolutionPackPlaceholderAction";
	private static final String EXTRACT = "com.raltarex.sentinel.sdk.actions.ExtractJasperParametersAction";
	private static final String SUBMIT = "com.raltarex.sentinel.sdk.actions.SubmitForCertificationAction";
	/**
	 * Timeout in milliseconds given to runAndWait for each build; 120_000 is two minutes.
	 */
	private static final long BUILD_MS = 120_000;

	/**
	 * Settings file in the user's home that the actions read the author and SMTP settings from;
	 * tests rewrite it, so its bytes are kept in savedDev and written back afterwards.
	 */
	private static final Path DEV = Path.of(System.getProperty("user.home"), ".raltarex", "pluginsdk",
			"dev.properties");

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	/**
	 * Null means the file did not exist before the test, so restore deletes it rather than writing
	 * it.
	 */
	private byte[] savedDev;
	private String savedAuthor;
	/**
	 * Top folders of the copies made by copy; each is force-deleted in restore, removing every
	 * version folder inside it.
	 */
	private final List<IFolder> created = new ArrayList<>();
	/**
	 * Process started by startServer; stays null in tests that start no server.
	 */
	private Process server;

	/**
	 * Per-test directory that the SMTP server process writes received mail into.
	 */
	@TempDir
	Path tmp;

	@BeforeEach
	public void remember() throws Exception {
		// The SDK must be set up before the settings below are read, so what is saved matches what
		// the tests change.
		SdkFixture.ensureSdk();
		savedDev = Files.exists(DEV) ? Files.readAllBytes(DEV) : null;
		savedAuthor = store.getString(SDKConstants.PREF_PLUGIN_AUTHOR);
	}

	@AfterEach
	public void restore() throws Exception {
		// The server is ended and waited for before anything else, so it has exited before JUnit
		// removes the temporary directory it writes into.
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
		// A handler that threw can leave its wizard open; shells whose data is a WizardDialog are
		// closed so they cannot catch the next test's poll.
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.getData() instanceof WizardDialog) {
				shell.close();
			}
		}
		for (IFolder folder : created) {
			// Forced delete, so files the workspace has not yet synchronised do not block removal.
			folder.delete(true, null);
		}
		if (savedDev == null) {
			Files.deleteIfExists(DEV);
		} else {
			Files.write(DEV, savedDev);
		}
		store.setValue(SDKConstants.PREF_PLUGIN_AUTHOR, savedAuthor);
		// Refreshing the view drops the deleted copies from its tree.
		SdkFixture.view().getViewer().refresh();
	}

	/** Each action is in the context menu of the plug-in kinds and versions it is meant for, and no other. */
	@Test
	public void contextMenuOffersEachActionForItsKindsAndVersion() throws Exception {
		// Keys are tree paths split on "/" for select; values are TreeSet.toString output, so
		// labels appear sorted, e.g. "Convert to 2011.1" before "Submit for Certification..."
		// because C sorts before S.
		Map<String, String> shown = new HashMap<>();
		shown.put("Actions/LegacyAction/6.1", "[Convert to 2011.1, Submit for Certification...]");
		shown.put("Actions/SampleAction/2011.1", "[Submit for Certification...]");
		shown.put("Collectors/ExampleVendor/ExampleProduct/2011.1", "[Submit for Certification...]");
		shown.put("Reports/Security/SampleReport/2011.1", "[Extract Jasper Parameters, Submit for Certification...]");
		shown.put("RDDs/SampleRDD/2011.1", "[Submit for Certification...]");
		shown.put("Solutions/SampleSolution/2011.1", "[Convert Solution Pack..., Create Solution Pack Stub, "
				+ "Solution Pack Placeholder, Submit for Certification...]");
		// Only these six labels are compared; any other menu items are ignored.
		List<String> mine = List.of("Convert to 2011.1", "Convert Solution Pack...", "Create Solution Pack Stub",
				"Solution Pack Placeholder", "Extract Jasper Parameters", "Submit for Certification...");
		for (Map.Entry<String, String> entry : shown.entrySet()) {
			SdkFixture.select(entry.getKey().split("/"));
			Menu menu = SdkFixture.view().getViewer().getControl().getMenu();
			// Sending Show lets the menu's show listeners fill in its items as if the user had
			// opened it; Hide is sent afterwards to close it again.
			menu.notifyListeners(SWT.Show, new Event());
			TreeSet<String> labels = new TreeSet<>();
			for (MenuItem item : menu.getItems()) {
				// Ampersand mnemonic markers are removed before comparing with the plain labels.
				if (mine.contains(item.getText().replace("&", ""))) {
					labels.add(item.getText().replace("&", ""));
				}
			}
			menu.notifyListeners(SWT.Hide, new Event());
			assertEquals(entry.getValue(), labels.toString(), entry.getKey());
		}
	}

	/** A 6.1 plug-in is copied into a 2011.1 version folder that the view then shows. */
	@Test
	public void convertTo2011CopiesPluginIntoNewVersionFolder() throws Exception {
		// The copy gets a name like Convert5_ followed by the nanoTime, with the sample's 6.1
		// folder beneath it.
		String name = copy("Actions", "LegacyAction/6.1", "Convert", "6.1");
		BuildAction action = (BuildAction) SdkFixture.delegate(CONVERT, SdkFixture.select("Actions", name, "6.1"));
		// No handler is given, so any dialog at all would fail build's check; null means the build
		// reported success.
		assertNull(build(action, null));

		// Output lands under the SDK root's content/dev tree in the lowercase folder, not in the
		// workspace project named Actions.
		Path converted = SdkFixture.root().resolve("content/dev/actions/" + name + "/2011.1");
		assertTrue(Files.exists(converted.resolve("build.xml")));
		// The converted properties keep the sample's plug-in name, not the copy's folder name.
		assertEquals("LegacyAction", load(converted.resolve("plugin.properties")).getProperty("plugin.name"));
		// A non-null selection shows the view now lists the new 2011.1 node.
		assertNotNull(SdkFixture.select("Actions", name, "2011.1"));
	}

	/** The wizard offers 2011.1 and the conversion records the version it passed. */
	@Test
	public void convertSolutionPackUsesWizardVersion() throws Exception {
		String name = copy("Solutions", "SampleSolution/2011.1", "Pack", "2011.1");
		BuildAction action = (BuildAction) SdkFixture.delegate(CONVERT_PACK,
				SdkFixture.select("Solutions", name, "2011.1"));
		// One-element arrays let the handler lambda hand values back to the test.
		Object[] wizard = new Object[1];
		String[] version = new String[1];
		assertNull(build(action, shell -> {
			wizard[0] = ((WizardDialog) shell.getData()).getCurrentPage().getWizard();
			// The version is the first editable text field on the wizard page.
			version[0] = texts(shell).get(0).getText();
			SdkFixture.press(shell, "Finish");
		}));

		assertTrue(wizard[0] instanceof ConvertSolutionPackWizard);
		assertEquals("2011.1", version[0]);
		Properties pack = load(plugin("solutions", name, "2011.1").resolve("solutionpack/solutionpack.properties"));
		assertEquals("2011.1", pack.getProperty("solutionpack.version"));
		assertEquals(name, pack.getProperty("solutionpack.name"));
	}

	/** With the version emptied Finish is disabled, so no conversion can start without one. */
	@Test
	public void convertSolutionPackNeedsVersion() throws Exception {
		BuildAction action = (BuildAction) SdkFixture.delegate(CONVERT_PACK,
				SdkFixture.select("Solutions", "SampleSolution", "2011.1"));
		// Starts true, so if the handler never runs the final assertFalse fails.
		boolean[] finish = { true };
		// The action is run directly rather than through runAndWait, since after Cancel there is
		// no build to wait for; an empty list means no second dialog appeared.
		assertEquals(List.of(), dialogs(shell -> {
			texts(shell).get(0).setText("");
			finish[0] = SdkFixture.button(shell, "Finish").isEnabled();
			SdkFixture.press(shell, "Cancel");
		}, () -> action.run(SdkFixture.PROXY)));
		assertFalse(finish[0]);
	}

	/** With no author saved the common-properties wizard asks for one, saves it, and the stub is written. */
	@Test
	public void solutionPackStubAsksForAuthorFirst() throws Exception {
		String name = copy("Solutions", "SampleSolution/2011.1", "Stub", "2011.1");
		// Must run before the action starts, because the action decides from the saved settings
		// whether to open the author wizard.
		withoutAuthor();
		BuildAction action = (BuildAction) SdkFixture.delegate(STUB, SdkFixture.select("Solutions", name, "2011.1"));
		boolean[] asked = new boolean[1];
		assertNull(build(action, shell -> {
			asked[0] = ((WizardDialog) shell.getData()).getCurrentPage().getWizard() instanceof CommonPropertiesWizard;
			texts(shell).get(0).setText("Stub Author");
			SdkFixture.press(shell, "Finish");
		}));

		assertTrue(asked[0]);
		// The wizard writes the author into dev.properties under the same key the preference uses.
		assertEquals("Stub Author", load(DEV).getProperty(SDKConstants.PREF_PLUGIN_AUTHOR));
		String stub = Files.readString(plugin("solutions", name, "2011.1").resolve("solutionpack/package.xml"));
		assertTrue(stub.contains("name=\"" + name + "\""), stub);
		assertTrue(stub.contains("author=\"Stub Author\""), stub);
	}

	/** The placeholder of the plug-in is written into its solution pack folder. */
	@Test
	public void solutionPackPlaceholderIsWritten() throws Exception {
		String name = copy("Solutions", "SampleSolution/2011.1", "Placeholder", "2011.1");
		BuildAction action = (BuildAction) SdkFixture.delegate(PLACEHOLDER,
				SdkFixture.select("Solutions", name, "2011.1"));
		assertNull(build(action, null));

		String text = Files.readString(plugin("solutions", name, "2011.1").resolve("solutionpack/placeholder.txt"));
		// The placeholder text must carry the copy's name and version separated by one space.
		assertTrue(text.contains(name + " 2011.1"), text);
	}

	/**
	 * With the author already saved no wizard opens; the report design's parameters are listed
	 * beside it, replacing an earlier list (the action answers yes).
	 */
	@Test
	public void extractJasperParametersListsReportParameters() throws Exception {
		String name = copy("Reports", "Security/SampleReport/2011.1", "Jasper", "2011.1");
		// The settings folder may not exist yet in a fresh home directory.
		Files.createDirectories(DEV.getParent());
		Properties dev = load(DEV);
		dev.setProperty(SDKConstants.PREF_PLUGIN_AUTHOR, "Saved Author");
		SDKUtil.saveProperties(DEV.toString(), dev);
		Path csv = plugin("reports/Security", name, "2011.1").resolve(name + "_parameters.csv");
		// The stale "old" line must be gone afterwards, proving the list was rewritten rather than
		// appended to.
		Files.writeString(csv, "old\n");
		BuildAction action = (BuildAction) SdkFixture.delegate(EXTRACT,
				SdkFixture.select("Reports", "Security", name, "2011.1"));
		assertNull(build(action, null));

		List<String> lines = Files.readAllLines(csv);
		assertTrue(lines.contains("~extracted by Saved Author"), lines.toString());
		// The parameters start at the fourth line, each followed by a trailing comma.
		assertEquals(List.of("StartDate,", "EndDate,", "Severity,"), lines.subList(3, lines.size()));
	}

	/** Cancelling the common-properties wizard saves no author and starts no build. */
	@Test
	public void cancelledCommonPropertiesRunsNothing() throws Exception {
		String name = copy("Reports", "Security/SampleReport/2011.1", "Cancel", "2011.1");
		withoutAuthor();
		BuildAction action = (BuildAction) SdkFixture.delegate(EXTRACT,
				SdkFixture.select("Reports", "Security", name, "2011.1"));
		// Launch count before the run; an unchanged count afterwards shows no build was launched.
		int launches = DebugPlugin.getDefault().getLaunchManager().getLaunches().length;
		boolean[] asked = new boolean[1];
		boolean[] completed = new boolean[1];
		// Would flip completed if any build reported completion.
		action.setCompletionListener(error -> completed[0] = true);
		// Run directly, not through runAndWait, since a cancelled wizard leaves nothing to wait
		// for.
		List<String> others = dialogs(shell -> {
			asked[0] = ((WizardDialog) shell.getData()).getCurrentPage().getWizard() instanceof CommonPropertiesWizard;
			texts(shell).get(0).setText("Never Saved");
			SdkFixture.press(shell, "Cancel");
		}, () -> action.run(SdkFixture.PROXY));

		assertTrue(asked[0]);
		assertEquals(List.of(), others);
		assertEquals(launches, DebugPlugin.getDefault().getLaunchManager().getLaunches().length);
		assertFalse(completed[0]);
		assertNull(load(DEV).getProperty(SDKConstants.PREF_PLUGIN_AUTHOR));
		// No parameters file may appear for the copy.
		assertFalse(Files.exists(plugin("reports/Security", name, "2011.1").resolve(name + "_parameters.csv")));
	}

	/**
	 * The page comes prefilled from the SMTP settings, and the stand-in mail server receives the
	 * zipped plug-in from that sender, signed in as that user; a double quote in the password
	 * leaves the other settings whole.
	 */
	@Test
	public void submitForCertificationMailsZippedPlugin() throws Exception {
		String name = copy("Actions", "SampleAction/2011.1", "Submit", "2011.1");
		Path mail = tmp.resolve("mail");
		// The server picks its own port and reports it; smtpSettings points the host setting at
		// it.
		int port = startServer(mail, false);
		smtpSettings("127.0.0.1:" + port);
		BuildAction action = (BuildAction) SdkFixture.delegate(SUBMIT, SdkFixture.select("Actions", name, "2011.1"));
		Object[] wizard = new Object[1];
		List<String> fields = new ArrayList<>();
		assertNull(build(action, shell -> {
			wizard[0] = ((WizardDialog) shell.getData()).getCurrentPage().getWizard();
			texts(shell).forEach(t -> fields.add(t.getText()));
			SdkFixture.press(shell, "Finish");
		}));

		assertTrue(wizard[0] instanceof NewSentinelPluginWizard);
		// The fields appear in page order: host, user, password, sender.
		assertEquals(List.of("127.0.0.1:" + port, "cert-user", "cert\"pass", "author@example.com"), fields);
		// The server names the first message it stores mail-1.eml.
		String eml = Files.readString(mail.resolve("mail-1.eml"));
		assertTrue(eml.contains("Return-Path: <author@example.com>"), eml);
		assertTrue(eml.contains("X-Authenticated-User: cert-user"), eml);
		assertTrue(eml.contains("Subject: Certification request: " + name + "_2011.1r1"), eml);
		// The attachment body starts after the blank line (CRLF CRLF) that follows its
		// Content-Disposition header; adding 4 skips that separator, and the body ends at the next
		// CRLF followed by the boundary dashes.
		int start = eml.indexOf("\r\n\r\n", eml.indexOf("Content-Disposition: attachment")) + 4;
		// The MIME decoder accepts the line breaks that base64 mail bodies contain.
		byte[] zip = Base64.getMimeDecoder().decode(eml.substring(start, eml.indexOf("\r\n--", start)));
		TreeSet<String> entries = new TreeSet<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				entries.add(e.getName());
			}
		}
		// TreeSet sorting makes the entry list independent of the zip's entry order.
		assertEquals("[build.xml, plugin.properties, release.properties]", entries.toString());
	}

	/** A mail server that refuses the submission ends in the build-failed warning with its reply. */
	@Test
	public void refusingMailServerReachesUser() throws Exception {
		String name = copy("Actions", "SampleAction/2011.1", "Refused", "2011.1");
		Path mail = tmp.resolve("mail");
		// The refuse argument makes the server reject the submission instead of storing it.
		smtpSettings("127.0.0.1:" + startServer(mail, true));
		BuildAction action = (BuildAction) SdkFixture.delegate(SUBMIT, SdkFixture.select("Actions", name, "2011.1"));
		// The "not run" value tells a runAndWait that never returned apart from a null success.
		String[] error = { "not run" };
		// Finish is pressed on the first dialog, the wizard; the warning that follows is the
		// second dialog, so it is closed and its text returned.
		List<String> warnings = dialogs(shell -> SdkFixture.press(shell, "Finish"),
				() -> error[0] = SdkFixture.runAndWait(action, BUILD_MS));

		assertNotNull(error[0]);
		// The server's reply code must reach both the reported error and the warning text.
		assertTrue(error[0].contains("535"), error[0]);
		assertEquals(1, warnings.size(), warnings.toString());
		assertTrue(warnings.get(0).contains("535"), warnings.get(0));
		// The refused submission must leave the mail directory empty.
		try (var files = Files.list(mail)) {
			assertEquals(0, files.count());
		}
	}

	/**
	 * Copies a sample plug-in (its path below the project) to <prefix>5_<n>/<version> in the same
	 * project, refreshes the project and returns the new name; the copy is removed after the test.
	 */
	private String copy(String project, String sample, String prefix, String version) throws Exception {
		// The nanoTime suffix gives each call a fresh name, so copies never clash with each other
		// or with leftovers.
		String name = prefix + "5_" + System.nanoTime();
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		Path location = Path.of(p.getLocation().toOSString());
		Path samplePath = location.resolve(sample);
		// The copy goes beside the sample's own folder: for "Security/SampleReport/2011.1" the
		// grandparent is Security, giving Security/<name>/2011.1; for "LegacyAction/6.1" it is the
		// project folder itself.
		Path parent = samplePath.getParent().getParent().resolve(name);
		SdkFixture.copy(samplePath, parent.resolve(version));
		// The workspace must be refreshed for the view and IFolder to see files copied on disk.
		p.refreshLocal(IResource.DEPTH_INFINITE, null);
		// Stores the folder relative to the project, e.g. Security/Jasper5_<n>, so restore removes
		// the whole copy.
		created.add(p.getFolder(location.relativize(parent).toString()));
		return name;
	}

	private static Path plugin(String folder, String name, String version) throws Exception {
		// The SDK root uses lowercase folder names, e.g. "reports/Security", under content/dev.
		return SdkFixture.root().resolve("content/dev/" + folder + "/" + name + "/" + version);
	}

	/**
	 * Clears the author in both places it is kept: the key in dev.properties and the preference
	 * store value.
	 */
	private void withoutAuthor() throws Exception {
		Properties dev = load(DEV);
		dev.remove(SDKConstants.PREF_PLUGIN_AUTHOR);
		Files.createDirectories(DEV.getParent());
		SDKUtil.saveProperties(DEV.toString(), dev);
		store.setValue(SDKConstants.PREF_PLUGIN_AUTHOR, "");
	}

	private void smtpSettings(String host) throws Exception {
		Properties dev = load(DEV);
		dev.setProperty(SDKConstants.PREF_SMTPHOST, host);
		dev.setProperty(SDKConstants.PREF_SMTPUSER, "cert-user");
		// The double quote in the password checks that it does not corrupt the other saved
		// settings.
		dev.setProperty(SDKConstants.PREF_SMTPPASS, "cert\"pass");
		dev.setProperty(SDKConstants.PREF_SMTPFROM, "author@example.com");
		Files.createDirectories(DEV.getParent());
		SDKUtil.saveProperties(DEV.toString(), dev);
	}

	/** Starts the stand-in SMTP server on a free 127.0.0.1 port and returns the port. */
	private int startServer(Path maildir, boolean refuse) throws Exception {
		// Launches the server source file with the running JVM's java; port argument 0 lets the
		// server choose a free port, and the stubs folder comes from the sentinel.stubs system
		// property.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				Path.of(System.getProperty("sentinel.stubs"), "servers", "SmtpServer.java").toString(), "0",
				maildir.toString()));
		if (refuse) {
			command.add("refuse");
		}
		// Stderr is discarded so it cannot fill up and block the process; stdout is read for the
		// port line.
		server = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line = out.readLine();
		assertNotNull(line);
		assertTrue(line.startsWith("listening on "), line);
		// From "listening on 40123" the substring after the prefix, trimmed, gives 40123.
		return Integer.parseInt(line.substring("listening on ".length()).trim());
	}

	private static Properties load(Path file) {
		return SDKUtil.loadProperties(file.toString());
	}

	/**
	 * Runs the build action as SdkFixture.runAndWait does; the first dialog it opens goes to the
	 * handler, and any other dialog fails the test after being closed.
	 * @return null when the build succeeded, else the error the action reported
	 */
	private static String build(BuildAction action, Consumer<Shell> first) {
		String[] error = { "not run" };
		// An empty list means only the handled first dialog appeared during the build.
		assertEquals(List.of(), dialogs(first, () -> error[0] = SdkFixture.runAndWait(action, BUILD_MS)));
		return error[0];
	}

	/**
	 * Runs the code; the first dialog that it opens goes to the handler (if there is one), and every
	 * later one is closed. Returns the texts of the dialogs that were closed.
	 */
	private static List<String> dialogs(Consumer<Shell> first, Runnable run) {
		Display display = Display.getCurrent();
		// Shells open before the run are marked seen, so the poll never touches them.
		List<Shell> seen = new ArrayList<>(List.of(display.getShells()));
		List<String> closed = new ArrayList<>();
		// Holds at most one handler and is emptied on first use, so every later new shell is
		// closed.
		List<Consumer<Shell>> handler = new ArrayList<>();
		if (first != null) {
			handler.add(first);
		}
		// Set in finally so the poll stops rescheduling itself even when run throws.
		boolean[] done = new boolean[1];
		Runnable[] poll = new Runnable[1];
		// The timer runs on the UI thread only while the display dispatches events, such as during
		// runAndWait or a modal dialog's own event loop, and checks again every 100 ms.
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// Each new visible shell is handled once; invisible shells are skipped until they
				// appear.
				if (!done[0] && shell.isVisible() && !seen.contains(shell)) {
					seen.add(shell);
					if (!handler.isEmpty()) {
						handler.remove(0).accept(shell);
					} else {
						closed.add(SdkFixture.texts(shell).trim());
						shell.close();
					}
				}
			}
			if (!done[0]) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		try {
			run.run();
		} finally {
			done[0] = true;
		}
		return closed;
	}

	/** The shell's editable text fields, in the order the page created them. */
	private static List<Text> texts(Shell shell) {
		List<Text> texts = new ArrayList<>();
		for (Control c : SdkFixture.all(shell)) {
			// Read-only text controls are left out, so the indexes used by the tests count only
			// fields a user can type into.
			if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0) {
				texts.add((Text) c);
			}
		}
		return texts;
	}
}
