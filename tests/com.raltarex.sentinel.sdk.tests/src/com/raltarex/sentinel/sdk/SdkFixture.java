package com.raltarex.sentinel.sdk;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import com.raltarex.sentinel.sdk.actions.BuildAction;
import com.raltarex.sentinel.sdk.actions.ImportSDKProjectAction;
import com.raltarex.sentinel.sdk.views.SentinelSDKView;

/**
 * Test helper: one copy of the stand-in SDK (stubs/sdk) per test run, imported through the view's
 * own import action, and a driver for the dialogs that the code opens.
 */
public final class SdkFixture {

	public static final String PERSPECTIVE = "com.raltarex.sentinel.perspective.SentinelPerspective";
	public static final String VIEW = "com.raltarex.sentinel.sdk.views.SentinelSDKView";

	private static Path root;

	private SdkFixture() {
	}

	/** The copy of stubs/sdk that this test run works on. */
	public static synchronized Path root() throws IOException {
		if (root == null) {
			// The copy is made once per JVM and shared by every test. The sentinel.stubs system
			// property must be set, or Paths.get throws a NullPointerException.
			root = Files.createTempDirectory(Files.createDirectories(Paths.get(System.getProperty("user.home"))), "sentinel-sdk");
			copy(Paths.get(System.getProperty("sentinel.stubs"), "sdk"), root);
		}
		return root;
	}

	/** The SDK project's folder in the copy. */
	public static Path sdk() throws IOException {
		return root().resolve("tools/SentinelSDK");
	}

	public static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk gives each directory before its contents, so a folder exists before files
			// are copied into it. Files.copy without options throws if a target file already
			// exists.
			for (Path p : (Iterable<Path>) paths::iterator) {
				// Resolving the relative path as a string lets from and to sit on different file
				// systems. Resolving a Path from another provider would throw.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}

	/** Opens the Sentinel perspective and returns its Sentinel SDK view. */
	public static SentinelSDKView view() throws Exception {
		return (SentinelSDKView) PlatformUI.getWorkbench()
				.showPerspective(PERSPECTIVE, PlatformUI.getWorkbench().getActiveWorkbenchWindow())
				.showView(VIEW);
	}

	/** Removes every project from the workspace, leaving their files on disk. */
	public static void clearWorkspace() throws Exception {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(false, true, null);
		}
		view().getViewer().refresh();
	}

	/**
	 * Imports the SDK folder and the content projects it lists, through ImportSDKProjectAction as
	 * the view creates it; only its folder dialog is skipped by handing the folder in.
	 */
	public static void importSdk(String folder) throws Exception {
		// The private field m_sdkPath and the private method performImport are reached by
		// reflection. Renaming either breaks this at run time, not at compile time.
		ImportSDKProjectAction action = new ImportSDKProjectAction(view().getViewer());
		Field path = ImportSDKProjectAction.class.getDeclaredField("m_sdkPath");
		path.setAccessible(true);
		path.set(action, folder);
		Method perform = ImportSDKProjectAction.class.getDeclaredMethod("performImport",
				org.eclipse.core.runtime.IProgressMonitor.class);
		perform.setAccessible(true);
		perform.invoke(action, new NullProgressMonitor());
		view().getViewer().refresh();
	}

	/** Makes sure the SDK copy and its content projects are in the workspace. */
	public static void ensureSdk() throws Exception {
		// Presence is judged by the project name "SentinelSDK" alone, whatever folder it was
		// imported from.
		if (!ResourcesPlugin.getWorkspace().getRoot().getProject("SentinelSDK").exists()) {
			importSdk(sdk().toString());
		}
	}

	/** Runs the UI event loop until the condition holds, or fails after the timeout. */
	public static void waitFor(BooleanSupplier condition, long millis) {
		// This must run on the UI thread, because Display.getCurrent() is null anywhere else.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + millis + " ms");
			}
			if (!display.readAndDispatch()) {
				// The empty timer wakes sleep after at most about 20 ms, so the condition and the
				// timeout are rechecked even when no events arrive.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/**
	 * Hands the next dialog shell that opens to the handler, on the UI thread, while the code under
	 * test blocks in that dialog's event loop.
	 */
	public static void onNextDialog(Consumer<Shell> handler) {
		// Call this before the code that opens the dialog, because that code blocks in the
		// dialog's event loop. If no new shell ever shows, the poll keeps rescheduling itself.
		Display display = Display.getCurrent();
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		List<Shell> before = List.of(display.getShells());
		// The one-element array lets the lambda schedule itself again.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				// Shells that existed before the call and the workbench window are skipped. The
				// handler runs for the first new visible shell only, then polling stops.
				if (shell != main && shell.isVisible() && !before.contains(shell)) {
					handler.accept(shell);
					return;
				}
			}
			display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
	}

	/** Every text of the shell's labels and text fields, e.g. a message dialog's message. */
	public static String texts(Composite parent) {
		StringBuilder out = new StringBuilder();
		for (Control c : all(parent)) {
			if (c instanceof Label) {
				out.append(((Label) c).getText()).append('\n');
			} else if (c instanceof Text) {
				out.append(((Text) c).getText()).append('\n');
			}
		}
		return out.toString();
	}

	/** Presses the button whose label (mnemonics aside) is the given text. */
	public static void press(Composite parent, String label) {
		// This only sends a Selection event. The button's own state, such as a check box's
		// selection, is not changed.
		button(parent, label).notifyListeners(SWT.Selection, null);
	}

	/** The button whose label (mnemonics aside) is the given text. */
	public static Button button(Composite parent, String label) {
		for (Control c : all(parent)) {
			// Removing every "&" also removes a doubled "&&", so a label with a literal ampersand
			// must be given without it.
			if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(label)) {
				return (Button) c;
			}
		}
		throw new AssertionError("no button " + label + " in " + texts(parent));
	}

	/** All controls below the parent, depth first. */
	public static List<Control> all(Composite parent) {
		List<Control> out = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			out.add(c);
			if (c instanceof Composite) {
				out.addAll(all((Composite) c));
			}
		}
		return out;
	}

	/**
	 * Finds the view's tree element whose labels, from the top level down, are the given ones,
	 * expanding the tree on the way, and selects it.
	 */
	public static Object select(String... labels) throws Exception {
		TreeViewer viewer = view().getViewer();
		viewer.refresh();
		org.eclipse.swt.widgets.TreeItem[] items = viewer.getTree().getItems();
		Object element = null;
		for (String label : labels) {
			org.eclipse.swt.widgets.TreeItem found = null;
			for (org.eclipse.swt.widgets.TreeItem item : items) {
				// With no break here, the last of several items with the same label is the one
				// taken.
				if (item.getText().equals(label)) {
					found = item;
				}
			}
			if (found == null) {
				throw new AssertionError("no tree item " + label);
			}
			element = found.getData();
			// Expanding first makes the tree create the child items that found.getItems() reads
			// next.
			viewer.expandToLevel(element, 1);
			items = found.getItems();
		}
		viewer.setSelection(new StructuredSelection(element), true);
		return element;
	}

	/**
	 * Creates the object contribution's action delegate as the workbench does, from plugin.xml,
	 * and hands it the view as its part and the element as its selection.
	 */
	public static IObjectActionDelegate delegate(String actionId, Object element) throws Exception {
		for (IConfigurationElement contribution : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
			for (IConfigurationElement action : contribution.getChildren("action")) {
				if (action.getAttribute("id").equals(actionId)) {
					IObjectActionDelegate delegate = (IObjectActionDelegate) action.createExecutableExtension("class");
					delegate.setActivePart(PROXY, view());
					delegate.selectionChanged(PROXY, new StructuredSelection(element));
					return delegate;
				}
			}
		}
		throw new AssertionError("no action " + actionId + " in plugin.xml");
	}

	/** The action proxy that delegates are run with. */
	public static final IAction PROXY = new Action() {
	};

	/**
	 * Runs a build action and waits, spinning the event loop, until its Ant launch ends.
	 * @return null when the build succeeded, else the error the action reported
	 */
	public static String runAndWait(BuildAction action, long millis) {
		boolean[] done = { false };
		String[] error = { null };
		// The listener is set before run so that a completion reported during run is not missed.
		// The arrays let the lambda write back.
		action.setCompletionListener(message -> {
			error[0] = message;
			done[0] = true;
		});
		action.run(PROXY);
		waitFor(() -> done[0], millis);
		return error[0];
	}
}
