/*
 * Drives the Sentinel SDK view in a running workbench the way a user would, by firing SWT events
 * on tree items, menus and dialogs and then reading the tree's labels back. Any call that opens a
 * modal dialog blocks in its own event loop until the dialog closes, so a poller is scheduled with
 * Display.timerExec before that call and answers the dialog from inside that loop; a shared done
 * flag, set once the call returns, stops the poller. The native folder chooser is driven through
 * SWT's internal GTK bindings, reached by reflection. Each test records what it creates, and
 * restore deletes it, resets the preference, closes editors and dialogs, and recreates any deleted
 * content project.
 */
package com.raltarex.sentinel.sdk.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SdkFixture;
import com.raltarex.sentinel.sdk.actions.ImportContentProjectAction;
import com.raltarex.sentinel.sdk.actions.ImportSDKProjectAction;
import com.raltarex.sentinel.sdk.model.PluginImages;
import com.raltarex.sentinel.sdk.model.RegularFolderObject;
import com.raltarex.sentinel.sdk.model.SentinelPlugin;
import com.raltarex.sentinel.sdk.model.SentinelProject;
import com.raltarex.sentinel.sdk.views.providers.SentinelSDKContentProvider;

/** The Sentinel SDK view's import entries, tree, double-click, resource operations and refresh. */
public class SentinelSDKViewTest {

	/**
	 * Folders under content/dev of the SDK fixture root; restore reads each one's .project to
	 * recreate the content projects that a test deleted.
	 */
	private static final String[] CONTENT = { "actions", "collectors", "reports", "rdds", "solutions" };
	/**
	 * The top-level labels the tests expect once the SDK and all content projects are present, in
	 * the order the tree shows them.
	 */
	private static final List<String> PROJECTS = List.of("Actions", "Collectors", "RDDs", "Reports", "Solutions");

	/**
	 * Resources to delete after the test; mkdir records only the topmost folder it makes, so
	 * deleting that folder also removes everything made under it.
	 */
	private final List<IResource> created = new ArrayList<>();
	/**
	 * Filled by the log listener; closedViewStopsListening requires it to stay empty.
	 */
	private final List<String> errors = new ArrayList<>();
	/** Errors logged from the view's own code. */
	private final ILogListener log = (status, plugin) -> {
		// Only ERROR statuses that carry an exception count, and only when some frame of that
		// exception's stack lies in the view's package, so errors from other plug-ins do not fail
		// a test; the return after the first matching frame adds at most one entry per status.
		if (status.getSeverity() == IStatus.ERROR && status.getException() != null) {
			for (StackTraceElement frame : status.getException().getStackTrace()) {
				if (frame.getClassName().startsWith(SentinelSDKView.class.getPackageName())) {
					errors.add(status.getMessage() + " " + status.getException());
					return;
				}
			}
		}
	};
	/**
	 * The preference value read before the test, put back by restore because several tests switch
	 * it.
	 */
	private boolean hideEmpty;

	/**
	 * JUnit gives each test a fresh folder outside the workspace, used for the folders offered to
	 * the import entries.
	 */
	@TempDir
	Path tmp;

	@BeforeEach
	public void remember() {
		hideEmpty = Activator.getDefault().getPreferenceStore().getBoolean(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS);
		// Added for each test and removed first in restore, so each test's list holds only errors
		// logged while that test runs.
		Platform.addLogListener(log);
	}

	@AfterEach
	public void restore() throws Exception {
		// Removed before cleanup starts, so errors raised by the cleanup itself are not recorded.
		Platform.removeLogListener(log);
		// Passing false closes editors without a save prompt, which would otherwise block cleanup.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		// A dialog left open by a failing test belongs to a JFace Window stored as the shell's
		// data; closing it through the Window keeps it from staying on screen into the next test.
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.getData() instanceof Window) {
				((Window) shell.getData()).close();
			}
		}
		Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS, hideEmpty);
		// refreshLocal comes first so a file written straight to disk is known to the workspace;
		// the exists check skips entries already removed with a recorded parent folder, because
		// file records its parent folder before the file itself.
		for (IResource resource : created) {
			resource.refreshLocal(IResource.DEPTH_ZERO, null);
			if (resource.exists()) {
				resource.delete(true, null);
			}
		}
		// importSdkFromEntry and importContentProjectFromEntry remove content projects; each
		// missing one is recreated from its .project on disk and opened, but only when the SDK
		// project is present.
		for (String folder : CONTENT) {
			IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(
					new org.eclipse.core.runtime.Path(SdkFixture.root().resolve("content/dev/" + folder + "/.project").toString()));
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
			if (ResourcesPlugin.getWorkspace().getRoot().getProject("SentinelSDK").exists() && !project.exists()) {
				project.create(description, null);
				project.open(null);
			}
		}
		// Makes the shared view show the restored workspace before the next test.
		SdkFixture.view().getViewer().refresh();
	}

	/**
	 * The one entry of an empty view asks for a folder; a folder without a project and one whose
	 * project is no SDK project get the error and leave nothing behind; the SDK folder brings in the
	 * SDK and the content projects of ProjectImports.xml.
	 */
	@Test
	public void importSdkFromEntry() throws Exception {
		// With no project at all, the tree's only item is the entry that imports the SDK.
		SdkFixture.clearWorkspace();
		TreeViewer viewer = SdkFixture.view().getViewer();
		Object entry = viewer.getTree().getItem(0).getData();
		assertInstanceOf(ImportSDKProjectAction.class, entry);

		// The two folders that must be refused: one with no .project, and one whose .project,
		// written by project, has no natures.
		Path plain = Files.createDirectories(tmp.resolve("plain"));
		Path other = project(tmp.resolve("other"), "NotAnSdk");
		for (Path folder : List.of(plain, other)) {
			// Each refusal must show the NotSDKProject message, leave the workspace empty and keep
			// the same entry object as the first item.
			assertEquals(Messages.ImportProject_NotSDKProject, click(entry, folder).trim());
			assertEquals(0, ResourcesPlugin.getWorkspace().getRoot().getProjects().length);
			assertSame(entry, viewer.getTree().getItem(0).getData());
		}

		// An empty string means no message dialog appeared during the import.
		assertEquals("", click(entry, SdkFixture.sdk()));
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("SentinelSDK").isOpen());
		assertEquals(PROJECTS, labels());
	}

	/**
	 * With the SDK but no content project the entry imports a content project; a folder whose
	 * project has no content nature gets the error and leaves nothing behind.
	 */
	@Test
	public void importContentProjectFromEntry() throws Exception {
		// delete(false, true) removes each content project but keeps its folder on disk, which the
		// import below and restore read again.
		SdkFixture.ensureSdk();
		for (String name : PROJECTS) {
			ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(false, true, null);
		}
		TreeViewer viewer = SdkFixture.view().getViewer();
		// With only the SDK project left, the refreshed tree's first item must be the
		// content-project import entry.
		viewer.refresh();
		Object entry = viewer.getTree().getItem(0).getData();
		assertInstanceOf(ImportContentProjectAction.class, entry);

		assertEquals(Messages.ImportProject_NotContentProject, click(entry, project(tmp.resolve("other"), "NotContent")).trim());
		// The refused import leaves only the SDK project behind.
		assertEquals(1, ResourcesPlugin.getWorkspace().getRoot().getProjects().length);
		assertSame(entry, viewer.getTree().getItem(0).getData());

		// Importing the actions folder adds the Actions project alone, with its two plug-ins.
		assertEquals("", click(entry, SdkFixture.root().resolve("content/dev/actions")));
		assertEquals(List.of("Actions"), labels());
		assertEquals(List.of("LegacyAction", "SampleAction"), labels("Actions"));
	}

	/** Content projects, their plug-ins and files, each with its icon. */
	@Test
	public void browseProjectsPluginsAndFiles() throws Exception {
		SdkFixture.ensureSdk();
		// Each labels call with a path first selects down that path, so deeper levels are reached
		// by their labels; ExampleProduct sits under ExampleVendor.
		assertEquals(PROJECTS, labels());
		assertEquals(List.of("ExampleVendor"), labels("Collectors"));
		assertEquals(List.of("2011.1"), labels("Collectors", "ExampleVendor", "ExampleProduct"));
		assertEquals(List.of("build.xml", "connectionMethods.xml", "plugin.properties", "release.properties"),
				labels("Collectors", "ExampleVendor", "ExampleProduct", "2011.1"));

		// assertSame requires the very Image instance from PluginImages for both the project and
		// its plug-in, not an equal copy.
		TreeItem project = item("Reports");
		assertInstanceOf(SentinelProject.class, project.getData());
		assertSame(PluginImages.getReportImage(), project.getImage());
		TreeItem plugin = item("Reports", "Security", "SampleReport", "2011.1");
		assertInstanceOf(SentinelPlugin.class, plugin.getData());
		assertSame(PluginImages.getReportImage(), plugin.getImage());
		// A folder between the project and a plug-in is a RegularFolderObject; for it and for a
		// plain file only some icon is required.
		assertInstanceOf(RegularFolderObject.class, item("Reports", "Security").getData());
		assertNotNull(item("Reports", "Security").getImage());
		assertNotNull(item("Reports", "Security", "SampleReport", "2011.1", "ReportParameters.csv").getImage());
	}

	/**
	 * ExcludedFiles.xml hides its global names, folders and extensions everywhere, each
	 * nature's own entries in that nature's projects only, and empty top-level folders.
	 */
	@Test
	public void excludedFilesAreHidden() throws Exception {
		SdkFixture.ensureSdk();
		// Files with names beginning j4 are made only by this test and recorded for deletion.
		String plugin = "Actions/SampleAction/2011.1/";
		file(plugin + "Thumbs.db");
		file(plugin + "j4.bak");
		file(plugin + "j4.tmp");
		file(plugin + "CVS/Entries");
		file("Reports/Security/SampleReport/2011.1/j4.tmp");
		file("Collectors/AA-common/shared.xml");
		file("Actions/j4-shown/notes.txt");
		mkdir("Actions/j4-empty");

		// j4.tmp shows in the Actions plug-in but disappears from the Reports plug-in at the next
		// assertion, which separates an entry of one nature from the global ones; Thumbs.db,
		// j4.bak and the CVS folder are gone from both.
		assertEquals(List.of("build.xml", "j4.tmp", "plugin.properties", "release.properties"),
				labels("Actions", "SampleAction", "2011.1"));
		assertEquals(List.of("build.xml", "plugin.properties", "release.properties", "ReportParameters.csv",
				"SampleReport.jrxml"), labels("Reports", "Security", "SampleReport", "2011.1"));
		// AA-common holds a file yet is hidden, while at the next assertion j4-shown shows and the
		// empty j4-empty does not.
		assertEquals(List.of("ExampleVendor"), labels("Collectors"));
		// The expected order puts j4-shown before LegacyAction, so the tree sorts labels without
		// regard to case.
		assertEquals(List.of("j4-shown", "LegacyAction", "SampleAction"), labels("Actions"));
	}

	/**
	 * With the preference on, folders that hold nothing visible down to the plug-in depth of
	 * ExcludedFiles.xml are hidden; folders inside a plug-in stay; with it off all show.
	 */
	@Test
	public void hideEmptyFoldersPreference() throws Exception {
		SdkFixture.ensureSdk();
		// j4-shell holds only an empty folder, j4-junk only a .bak file that is excluded, j4-docs
		// is an empty folder inside a plug-in, and j4-full holds a visible file two levels down.
		mkdir("Actions/j4-shell/inner");
		file("Actions/j4-junk/old.bak");
		mkdir("Actions/SampleAction/2011.1/j4-docs");
		file("Actions/j4-full/inner/notes.txt");

		Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS, true);
		// With the preference on, j4-shell and j4-junk drop out because nothing visible lies below
		// them, while j4-full keeps its inner folder.
		assertEquals(List.of("j4-full", "LegacyAction", "SampleAction"), labels("Actions"));
		assertEquals(List.of("inner"), labels("Actions", "j4-full"));
		assertTrue(labels("Actions", "SampleAction", "2011.1").contains("j4-docs"));

		Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS, false);
		// With the preference off, j4-junk shows although its only file stays hidden, and the
		// empty inner folder of j4-shell shows too.
		assertEquals(List.of("j4-full", "j4-junk", "j4-shell", "LegacyAction", "SampleAction"), labels("Actions"));
		assertEquals(List.of("inner"), labels("Actions", "j4-shell"));
	}

	/**
	 * The "Find:" field keeps only what matches, with the folders above it; with the
	 * hide-empty preference on, an empty folder that matches counts as no match; emptied, the
	 * field shows all again.
	 */
	@Test
	public void findFilter() throws Exception {
		SdkFixture.ensureSdk();
		file("Actions/j4-box/notes.txt");
		mkdir("Actions/j4-box/j4-match");
		file("Actions/SampleAction/2011.1/j4-match.txt");
		Text find = find();
		try {
			// Only LegacyAction matches, yet the project above it and everything below it remain,
			// down to the plug-in's files.
			find.setText("Legacy");
			assertEquals(List.of("Actions"), labels());
			assertEquals(List.of("LegacyAction"), labels("Actions"));
			assertEquals(List.of("6.1"), labels("Actions", "LegacyAction"));
			assertEquals(List.of("build.xml", "plugin.properties", "release.properties"),
					labels("Actions", "LegacyAction", "6.1"));

			Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS, true);
			// j4-box holds an empty folder named j4-match, which counts as no match with the
			// preference on, and notes.txt does not match, so j4-box drops out and only the file
			// j4-match.txt leads back to SampleAction.
			find.setText("j4-match");
			assertEquals(List.of("Actions"), labels());
			assertEquals(List.of("SampleAction"), labels("Actions"));
			assertEquals(List.of("j4-match.txt"), labels("Actions", "SampleAction", "2011.1"));
		} finally {
			// The view is shared by all tests, so the filter is emptied even when an assertion
			// fails.
			find.setText("");
		}
		assertEquals(PROJECTS, labels());
	}

	/** Double-click opens a plain file in the text editor, and expands and collapses a plug-in. */
	@Test
	public void doubleClickOpensFileAndTogglesContainer() throws Exception {
		SdkFixture.ensureSdk();
		// The name has no extension, and the test expects the view to open it in the default text
		// editor.
		IFile notes = file("Actions/SampleAction/2011.1/j5-notes");
		doubleClick(item("Actions", "SampleAction", "2011.1", "j5-notes"));
		IEditorPart editor = page().getActiveEditor();
		assertEquals("org.eclipse.ui.DefaultTextEditor", editor.getSite().getId());
		assertEquals(notes, ((FileEditorInput) editor.getEditorInput()).getFile());
		// Closed without saving, so no prompt blocks the rest of the test.
		page().closeEditor(editor, false);

		TreeViewer viewer = SdkFixture.view().getViewer();
		TreeItem plugin = item("Actions", "LegacyAction", "6.1");
		// Collapsed first so the first double-click is known to expand and the second to collapse;
		// the expanded plug-in shows its three files.
		viewer.collapseToLevel(plugin.getData(), 1);
		doubleClick(plugin);
		assertTrue(viewer.getExpandedState(plugin.getData()));
		assertEquals(3, plugin.getItemCount());
		doubleClick(plugin);
		assertFalse(viewer.getExpandedState(plugin.getData()));
	}

	/**
	 * New, Rename, Copy and Move from the view's context menu, and Delete through the
	 * workbench's global Delete while the view is active, each through the workbench's own dialog.
	 */
	@Test
	public void resourceOperations() throws Exception {
		SdkFixture.ensureSdk();
		// The dialogs, not file, create these files, so every place one may end up is recorded in
		// advance for restore to delete.
		created.add(folder("Actions/SampleAction/2011.1").getFile("j6-a.txt"));
		created.add(folder("Actions/SampleAction/2011.1").getFile("j6-b.txt"));
		created.add(folder("Actions/LegacyAction/6.1").getFile("j6-b.txt"));
		created.add(folder("Actions/LegacyAction").getFile("j6-b.txt"));

		SdkFixture.select("Actions", "SampleAction", "2011.1");
		// In the New wizard, General then File is picked; on the next page the first visible field
		// takes the parent folder and the second the file name.
		dialog("New", shell -> {
			Tree wizards = first(shell, Tree.class);
			TreeItem general = expand(wizards.getItems(), "General");
			select(expand(general.getItems(), "File"));
			SdkFixture.press(shell, "Next >");
			List<Text> fields = visible(shell, Text.class);
			fields.get(0).setText("Actions/SampleAction/2011.1");
			fields.get(1).setText("j6-a.txt");
			SdkFixture.press(shell, "Finish");
		});
		assertEquals(List.of("build.xml", "j6-a.txt", "plugin.properties", "release.properties"),
				labels("Actions", "SampleAction", "2011.1"));

		SdkFixture.select("Actions", "SampleAction", "2011.1", "j6-a.txt");
		// Workbench labels carry & mnemonics and menu strips them from the entries it compares, so
		// the expected label is stripped the same way.
		dialog(WorkbenchMessages.Workbench_rename.replace("&", ""), shell -> {
			first(shell, Text.class).setText("j6-b.txt");
			SdkFixture.press(shell, "OK");
		});
		assertEquals(List.of("build.xml", "j6-b.txt", "plugin.properties", "release.properties"),
				labels("Actions", "SampleAction", "2011.1"));

		SdkFixture.select("Actions", "SampleAction", "2011.1", "j6-b.txt");
		dialog(WorkbenchMessages.Workbench_copy.replace("&", ""), shell -> {
			// The copy dialog's first text field takes the destination folder.
			first(shell, Text.class).setText("Actions/LegacyAction/6.1");
			SdkFixture.press(shell, "OK");
		});
		assertEquals(List.of("build.xml", "j6-b.txt", "plugin.properties", "release.properties"),
				labels("Actions", "LegacyAction", "6.1"));

		SdkFixture.select("Actions", "LegacyAction", "6.1", "j6-b.txt");
		dialog(WorkbenchMessages.Workbench_move.replace("&", ""), shell -> {
			Tree folders = first(shell, Tree.class);
			// The move dialog shows a folder tree; LegacyAction is reached by expanding Actions,
			// as a user would.
			select(expand(expand(folders.getItems(), "Actions").getItems(), "LegacyAction"));
			SdkFixture.press(shell, "OK");
		});
		assertEquals(List.of("6.1", "j6-b.txt"), labels("Actions", "LegacyAction"));
		assertFalse(labels("Actions", "LegacyAction", "6.1").contains("j6-b.txt"));

		TreeViewer viewer = SdkFixture.view().getViewer();
		// Two files in different folders are selected through shown, because item selects a single
		// item.
		viewer.setSelection(new StructuredSelection(List.of(shown("Actions", "LegacyAction", "j6-b.txt").getData(),
				shown("Actions", "SampleAction", "2011.1", "j6-b.txt").getData())));
		assertEquals(2, viewer.getStructuredSelection().size());
		// The menu for a two-item selection holds exactly Rename, Copy, Move and Delete; both
		// sides are compared as List.toString strings such as "[a, b]".
		assertEquals(List.of(WorkbenchMessages.Workbench_rename, WorkbenchMessages.Workbench_copy, WorkbenchMessages.Workbench_move,
				WorkbenchMessages.Workbench_delete).toString().replace("&", ""), menuLabels().toString());
		boolean[] done = { false };
		// The confirmation poller is scheduled before executeCommand, which blocks while the
		// confirm dialog is open; OK is pressed on the first new visible shell.
		onShell(shell -> true, shell -> SdkFixture.press(shell, "OK"), done);
		SdkFixture.view().getSite().getService(IHandlerService.class).executeCommand("org.eclipse.ui.edit.delete", null);
		// Stops the poller in case no dialog appeared.
		done[0] = true;
		assertEquals(List.of("6.1"), labels("Actions", "LegacyAction"));
		assertEquals(List.of("build.xml", "plugin.properties", "release.properties"), labels("Actions", "SampleAction", "2011.1"));
	}

	/**
	 * New from the context menu of a plain folder or of a plug-in starts with it as the parent;
	 * their menus keep only the view's own entries.
	 */
	@Test
	public void newStartsInSelectedFolder() throws Exception {
		SdkFixture.ensureSdk();
		// Each row pairs a folder path with the context menu expected for it: a plain folder
		// first, then a plug-in.
		for (String[] folder : new String[][] { { "Actions/SampleAction", "[New, Rename..., Move..., Delete]" },
				{ "Actions/SampleAction/2011.1", "[New, Build Release..., Build Test, Submit for Certification..., Delete]" } }) {
			String path = folder[0];
			SdkFixture.select(path.split("/"));
			assertEquals(folder[1], menuLabels().toString());
			// A one-element array, because the lambda cannot assign a local variable.
			String[] parent = new String[1];
			dialog("New", shell -> {
				select(expand(expand(first(shell, Tree.class).getItems(), "General").getItems(), "Folder"));
				SdkFixture.press(shell, "Next >");
				// The first text on the folder page holds the parent path, read before Cancel
				// closes the wizard.
				parent[0] = first(shell, Text.class).getText();
				SdkFixture.press(shell, "Cancel");
			});
			// The prefilled parent equals the selected path, project name first with no leading
			// slash.
			assertEquals(path, parent[0]);
		}
	}

	private static <T extends Control> T first(Shell shell, Class<T> type) {
		// Controls come in the order SdkFixture.all gives them, and the failure message lists the
		// shell's texts to show what was there instead.
		List<T> found = visible(shell, type);
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + SdkFixture.texts(shell));
		}
		return found.get(0);
	}

	private static <T extends Control> List<T> visible(Shell shell, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Control c : SdkFixture.all(shell)) {
			// Hidden controls are skipped because pages a wizard has not shown yet still exist
			// inside the shell.
			if (type.isInstance(c) && c.isVisible()) {
				out.add(type.cast(c));
			}
		}
		return out;
	}

	/** The tree item with the given labels, reached by expanding the items above it as a user does. */
	private static TreeItem shown(String... path) throws Exception {
		TreeItem[] items = SdkFixture.view().getViewer().getTree().getItems();
		// Every label but the last is expanded in turn; the last one is only looked up among the
		// items that expanding produced.
		for (int i = 0; i < path.length - 1; i++) {
			items = expand(items, path[i]).getItems();
		}
		for (TreeItem item : items) {
			if (item.getText().equals(path[path.length - 1])) {
				return item;
			}
		}
		throw new AssertionError("no item " + path[path.length - 1]);
	}

	/** Finds the item by its label and expands it as a click on its arrow would. */
	private static TreeItem expand(TreeItem[] items, String label) {
		for (TreeItem item : items) {
			if (item.getText().equals(label)) {
				// setExpanded does not send SWT.Expand, and the viewer creates child items when it
				// handles that event, so the event is sent by hand first.
				Event event = new Event();
				event.item = item;
				item.getParent().notifyListeners(SWT.Expand, event);
				item.setExpanded(true);
				return item;
			}
		}
		throw new AssertionError("no item " + label);
	}

	private static void select(TreeItem item) {
		// setSelection sends no SWT.Selection event, so one is sent by hand so that listeners such
		// as a wizard's react as they would to a click.
		item.getParent().setSelection(item);
		Event event = new Event();
		event.item = item;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	/** Chooses the context-menu entry and hands the dialog it opens to the handler. */
	private static void dialog(String entry, Consumer<Shell> handler) throws Exception {
		// done stops the poller once the menu call returns, and seen records whether the handler
		// ran at all.
		boolean[] done = { false };
		boolean[] seen = { false };
		onShell(shell -> true, shell -> {
			seen[0] = true;
			handler.accept(shell);
		}, done);
		// Choosing the entry blocks while the dialog is open; the handler runs from inside that
		// dialog's event loop.
		menu(entry);
		done[0] = true;
		assertTrue(seen[0], "no dialog from " + entry);
	}

	/** Refresh on a content project shows a file made on disk outside the workbench. */
	@Test
	public void refreshShowsFileMadeOnDisk() throws Exception {
		SdkFixture.ensureSdk();
		IFolder plugin = folder("Actions/SampleAction/2011.1");
		// Written through java.nio, so the workspace is not told and the tree lacks the file until
		// Refresh.
		Files.writeString(plugin.getLocation().toFile().toPath().resolve("j7-outside.txt"), "x");
		created.add(plugin.getFile("j7-outside.txt"));
		assertFalse(labels("Actions", "SampleAction", "2011.1").contains("j7-outside.txt"));

		SdkFixture.select("Actions");
		menu("Refresh");
		assertTrue(labels("Actions", "SampleAction", "2011.1").contains("j7-outside.txt"));
	}

	/** The closed view no longer answers workspace or preference changes. */
	@Test
	public void closedViewStopsListening() throws Exception {
		SdkFixture.ensureSdk();
		SdkFixture.select("Actions", "SampleAction");
		// lets what earlier workspace changes left for the open view run first
		SdkFixture.waitFor(() -> Job.getJobManager().isIdle(), 30000);
		// Dispatches every pending event, including asyncExec work queued by those jobs, until the
		// queue is empty.
		while (Display.getCurrent().readAndDispatch()) {
		}
		page().hideView(SdkFixture.view());
		try {
			// A workspace change and a preference change after the view is closed; an error they
			// raise in the view's package would reach errors through the log listener.
			file("Actions/SampleAction/2011.1/j-closed.txt");
			Activator.getDefault().getPreferenceStore().setValue(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS, !hideEmpty);
		} finally {
			SdkFixture.view();
		}
		assertEquals(List.of(), errors);
	}

	/** A refresh notice that names a file of the tree refreshes the tree. */
	@Test
	public void refreshNoticeNamingFile() throws Exception {
		SdkFixture.ensureSdk();
		Object file = SdkFixture.select("Actions", "SampleAction", "2011.1", "build.xml");
		((SentinelSDKContentProvider) SdkFixture.view().getViewer().getContentProvider()).update(null, new ArrayList<>(List.of(file)));
		assertEquals(List.of("build.xml", "plugin.properties", "release.properties"), labels("Actions", "SampleAction", "2011.1"));
	}

	// --- helpers ---

	/** The view's "Find:" field. */
	private static Text find() throws Exception {
		Text find = null;
		// The loop does not stop at the first match, so the last Text under the tree's parent is
		// the one returned.
		for (Control c : SdkFixture.all(SdkFixture.view().getViewer().getControl().getParent())) {
			if (c instanceof Text) {
				find = (Text) c;
			}
		}
		assertNotNull(find);
		return find;
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** A folder with a .project of a project without natures, under a unique name. */
	private static Path project(Path folder, String name) throws Exception {
		Files.createDirectories(folder);
		// System.nanoTime is appended so each call gives a project name not already in the
		// workspace; the natures element is empty.
		Files.writeString(folder.resolve(".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>"
				+ name + System.nanoTime() + "</name><comment></comment><projects></projects><buildSpec></buildSpec>"
				+ "<natures></natures></projectDescription>\n");
		return folder;
	}

	private static IFolder folder(String path) {
		return ResourcesPlugin.getWorkspace().getRoot().getFolder(new org.eclipse.core.runtime.Path(path));
	}

	/** Makes the folder and any missing folder above it; the topmost one made is removed after the test. */
	private IFolder mkdir(String path) throws Exception {
		IFolder folder = folder(path);
		if (!folder.exists()) {
			// A missing parent folder is made first by recursion, and then only the topmost folder
			// made is recorded. Example: for Actions/j4-shell/inner with neither folder present,
			// the parent of j4-shell is the project, not an IFolder, so j4-shell is recorded and
			// inner is created without being recorded.
			if (folder.getParent() instanceof IFolder && !folder.getParent().exists()) {
				mkdir(folder.getParent().getFullPath().toString());
			} else {
				created.add(folder);
			}
			folder.create(true, true, null);
		}
		return folder;
	}

	private IFile file(String path) throws Exception {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path(path));
		// If the parent folder already exists, mkdir makes and records nothing.
		mkdir(file.getParent().getFullPath().toString());
		// Writes the single byte x; the file is recorded even when its parent folder was also
		// recorded.
		file.create(new ByteArrayInputStream("x".getBytes(StandardCharsets.UTF_8)), true, null);
		created.add(file);
		return file;
	}

	/** The labels of the top-level items, or of the children of the item with the given labels. */
	private static List<String> labels(String... path) throws Exception {
		TreeItem[] items;
		if (path.length == 0) {
			// Only the top level refreshes the viewer; deeper levels go through item, which
			// selects down the path.
			SdkFixture.view().getViewer().refresh();
			items = SdkFixture.view().getViewer().getTree().getItems();
		} else {
			items = item(path).getItems();
		}
		List<String> out = new ArrayList<>();
		for (TreeItem item : items) {
			out.add(item.getText());
		}
		return out;
	}

	private static TreeItem item(String... path) throws Exception {
		SdkFixture.select(path);
		// The item comes from the tree's selection, which SdkFixture.select has just set.
		return SdkFixture.view().getViewer().getTree().getSelection()[0];
	}

	/** Double-clicks the tree item. */
	private static void doubleClick(TreeItem item) {
		item.getParent().setSelection(item);
		Event event = new Event();
		event.item = item;
		// JFace's TreeViewer reports a double-click on receiving SWT.DefaultSelection, so this
		// event alone triggers the view's double-click handling.
		item.getParent().notifyListeners(SWT.DefaultSelection, event);
	}

	/** The entries of the view's context menu for the current selection. */
	private static List<String> menuLabels() throws Exception {
		Menu menu = SdkFixture.view().getViewer().getControl().getMenu();
		// A JFace menu manager fills its entries on SWT.Show, so the items exist for the current
		// selection only after this event.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> seen = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			if ((item.getStyle() & SWT.SEPARATOR) == 0) {
				// Separators are skipped; & is removed and any text after a tab, the key binding,
				// is cut off.
				seen.add(item.getText().replace("&", "").split("\t")[0]);
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
		return seen;
	}

	/** Opens the view's context menu for the current selection and chooses the entry. */
	private static void menu(String label) throws Exception {
		Menu menu = SdkFixture.view().getViewer().getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		List<String> seen = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			String text = item.getText().replace("&", "").split("\t")[0];
			seen.add(text);
			if (text.equals(label)) {
				// Selecting the item runs its action; for an action that opens a dialog, this call
				// returns only after the dialog closes.
				item.notifyListeners(SWT.Selection, new Event());
				menu.notifyListeners(SWT.Hide, new Event());
				return;
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
		throw new AssertionError("no menu entry " + label + " in " + seen);
	}

	/**
	 * Clicks the view's entry, answers its folder chooser with the folder and returns the message
	 * of the message dialog it then shows ("" if none), closing that dialog.
	 */
	private static String click(Object entry, Path folder) throws Exception {
		TreeViewer viewer = SdkFixture.view().getViewer();
		String[] message = { "" };
		boolean[] done = { false };
		// Both pollers are scheduled before the entry is selected, because selecting it runs the
		// entry and blocks in the folder chooser.
		chooseFolder(folder, done);
		onShell(shell -> shell.getData() instanceof MessageDialog, shell -> {
			message[0] = SdkFixture.texts(shell);
			SdkFixture.press(shell, "OK");
		}, done);
		// The selection is cleared first so that selecting the entry is a change even when it was
		// already selected.
		viewer.setSelection(StructuredSelection.EMPTY);
		viewer.setSelection(new StructuredSelection(entry));
		// Stops both pollers, whether or not they found their dialogs.
		done[0] = true;
		viewer.setSelection(StructuredSelection.EMPTY);
		return message[0];
	}

	/** Hands the first new visible shell that the test accepts to the handler, until done. */
	private static void onShell(Predicate<Shell> test, Consumer<Shell> handler, boolean[] done) {
		Display display = Display.getCurrent();
		// Shells already open are remembered so that only shells opened later can match.
		List<Shell> before = List.of(display.getShells());
		long end = System.currentTimeMillis() + 30000;
		Runnable[] poll = new Runnable[1];
		// Checks every 100 ms for up to 30 seconds; after the handler runs once, the poll is not
		// scheduled again.
		poll[0] = () -> {
			if (done[0]) {
				return;
			}
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && !before.contains(shell) && test.test(shell)) {
					handler.accept(shell);
					return;
				}
			}
			if (System.currentTimeMillis() < end) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
	}

	/**
	 * Answers the next GTK folder chooser (the native dialog behind SWT's DirectoryDialog) with the
	 * folder, as a user choosing it and pressing its accept button would.
	 */
	private static void chooseFolder(Path folder, boolean[] done) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		String wanted = folder.toAbsolutePath().toString();
		// Two phases on successive ticks: the first sets the chooser's folder by URI, and later
		// ticks wait until the chooser reports the wanted absolute path, then accept it. After 30
		// seconds it cancels instead.
		boolean[] set = { false };
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (done[0]) {
				return;
			}
			try {
				long chooser = gtk.chooser();
				if (chooser != 0) {
					if (!set[0]) {
						gtk.setFolder(chooser, folder.toUri().toString());
						set[0] = true;
					} else if (wanted.equals(gtk.filename(chooser))) {
						gtk.respond(chooser, "GTK_RESPONSE_ACCEPT");
						return;
					} else if (System.currentTimeMillis() > end) {
						gtk.respond(chooser, "GTK_RESPONSE_CANCEL");
						return;
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// Reschedules while no chooser is visible or the path does not match yet, until done
			// is set or the chooser has been answered.
			display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
	}

	/**
	 * One shared instance, so the SWT classes are looked up only once.
	 */
	private static final Gtk gtk = new Gtk();

	/** The few GTK 3 calls that SWT's own natives offer for driving a file chooser dialog. */
	private static final class Gtk {
		/**
		 * Filled by load on the first call to chooser.
		 */
		private Class<?> os;
		private Class<?> gtk;
		private Class<?> gtk3;
		private Class<?> c;

		/**
		 * Every target is a static native method, so it is invoked with a null receiver.
		 */
		private Object call(Class<?> type, String name, Class<?>[] params, Object... args) throws ReflectiveOperationException {
			Method m = type.getMethod(name, params);
			return m.invoke(null, args);
		}

		private void load() throws ReflectiveOperationException {
			if (os == null) {
				os = Class.forName("org.eclipse.swt.internal.gtk.OS");
				gtk = Class.forName("org.eclipse.swt.internal.gtk.GTK");
				gtk3 = Class.forName("org.eclipse.swt.internal.gtk3.GTK3");
				c = Class.forName("org.eclipse.swt.internal.C");
			}
		}

		private String string(long pointer) throws ReflectiveOperationException {
			// strlen gives the byte count, memmove copies that many bytes from native memory, and
			// they are decoded as UTF-8.
			int length = (Integer) call(c, "strlen", new Class<?>[] { long.class }, pointer);
			byte[] bytes = new byte[length];
			call(c, "memmove", new Class<?>[] { byte[].class, long.class, long.class }, bytes, pointer, (long) length);
			return new String(bytes, StandardCharsets.UTF_8);
		}

		/** The visible GtkFileChooserDialog, or 0. */
		long chooser() throws ReflectiveOperationException {
			load();
			// The top-level list is walked with g_list_next and freed with g_list_free afterwards;
			// g_list_free releases only the list, not the windows in it. When several visible
			// choosers exist, the last one wins.
			long list = (Long) call(gtk, "gtk_window_list_toplevels", new Class<?>[0]);
			long found = 0;
			for (long l = list; l != 0; l = (Long) call(os, "g_list_next", new Class<?>[] { long.class }, l)) {
				long window = (Long) call(os, "g_list_data", new Class<?>[] { long.class }, l);
				// G_OBJECT_TYPE_NAME returns a pointer to a C string, which string copies into
				// Java.
				String type = string((Long) call(os, "G_OBJECT_TYPE_NAME", new Class<?>[] { long.class }, window));
				if (type.equals("GtkFileChooserDialog")
						&& (Boolean) call(gtk, "gtk_widget_get_visible", new Class<?>[] { long.class }, window)) {
					found = window;
				}
			}
			call(os, "g_list_free", new Class<?>[] { long.class }, list);
			return found;
		}

		void setFolder(long chooser, String uri) throws ReflectiveOperationException {
			// A terminating NUL is appended because the bytes are passed as a C string.
			call(gtk3, "gtk_file_chooser_set_current_folder_uri", new Class<?>[] { long.class, byte[].class }, chooser,
					(uri + "\0").getBytes(StandardCharsets.UTF_8));
		}

		String filename(long chooser) throws ReflectiveOperationException {
			long name = (Long) call(gtk3, "gtk_file_chooser_get_filename", new Class<?>[] { long.class }, chooser);
			if (name == 0) {
				return null;
			}
			String out = string(name);
			// The filename is copied first and then released with g_free.
			call(os, "g_free", new Class<?>[] { long.class }, name);
			return out;
		}

		void respond(long chooser, String response) throws ReflectiveOperationException {
			// The numeric response id is read from the static field of SWT's GTK class named by
			// response; emitting the response signal with it acts like pressing that dialog
			// button.
			int id = gtk.getField(response).getInt(null);
			call(os, "g_signal_emit_by_name", new Class<?>[] { long.class, byte[].class, long.class }, chooser,
					"response\0".getBytes(StandardCharsets.UTF_8), (long) id);
		}
	}

}
