/*
 * Exercises the Sentinel SDK and SMTP preference pages by opening them through the workbench's
 * preference dialog, driving their widgets and checking what lands in the preference store, in the
 * properties files under the user's home folder and in the SDK view's filters. Each test starts
 * from a snapshot that `remember` takes of the store keys and the files, and `restore` writes that
 * snapshot back afterwards. Page widgets are private fields, so they are reached by reflection
 * through `field` and `combo`. `open` keeps the opened dialog in a field so `restore` can close it
 * if a test fails midway. `warnings` catches any dialog a page raises while it validates.
 */
package com.raltarex.sentinel.sdk.prefs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.raltarex.sentinel.sdk.Activator;
import com.raltarex.sentinel.sdk.Messages;
import com.raltarex.sentinel.sdk.SDKConstants;
import com.raltarex.sentinel.sdk.SDKUtil;
import com.raltarex.sentinel.sdk.SdkFixture;
import com.raltarex.sentinel.sdk.views.SentinelSDKView;
import com.raltarex.sentinel.sdk.widgets.HistoryTextField;

/** The Sentinel SDK and SMTP preference pages as the workbench creates them. */
public class PreferencePagesTest {

	/**
	 * Store keys that the pages may change. The literal keys sit beside the constants so they are
	 * restored too.
	 */
	private static final String[] KEYS = { SDKConstants.PREF_PLUGIN_AUTHOR, SDKConstants.PREF_IREPORT_PATH,
			SDKConstants.PREF_OPENOFFICE_PATH, SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS,
			SDKConstants.PREF_SMTPHOST, SDKConstants.PREF_SMTPUSER, SDKConstants.PREF_SMTPPASS,
			SDKConstants.PREF_SMTPFROM, "AuthorKey", "IReportHomeDirKey", "OpenOfficeHomeDirKey",
			"SubmitSMTPServerKey", "SubmitSMTPUserKey", "SubmitSMTPFromKey" };
	/**
	 * Real files in the user's home folder, outside the JUnit temp folder, so they must be put
	 * back by hand.
	 */
	private static final Path DIR = Path.of(System.getProperty("user.home"), ".raltarex", "pluginsdk");
	private static final String[] FILES = { "dev.properties", "iReport.properties", "oo.properties" };

	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	/**
	 * Maps each key to a pair: its default value first, then its current value.
	 */
	private final Map<String, String[]> savedKeys = new HashMap<>();
	/**
	 * A null entry means the file did not exist before the test.
	 */
	private final Map<String, byte[]> savedFiles = new HashMap<>();
	/**
	 * The dialog most recently opened by `open`, or null if no test has opened one.
	 */
	private PreferenceDialog dialog;

	@TempDir
	Path tmp;

	@BeforeEach
	public void remember() throws Exception {
		for (String key : KEYS) {
			// The default is recorded as well, because `restore` resets it along with the value.
			savedKeys.put(key, new String[] { store.getDefaultString(key), store.getString(key) });
		}
		for (String file : FILES) {
			Path p = DIR.resolve(file);
			savedFiles.put(file, Files.exists(p) ? Files.readAllBytes(p) : null);
		}
	}

	@AfterEach
	public void restore() throws Exception {
		// A closed JFace window has a null shell, so only a dialog that is still open gets closed
		// here.
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
		for (String key : KEYS) {
			// The default is restored before the value, so the value is set against the default it
			// was recorded with.
			store.setDefault(key, savedKeys.get(key)[0]);
			store.setValue(key, savedKeys.get(key)[1]);
		}
		for (String file : FILES) {
			Path p = DIR.resolve(file);
			// A file that was absent before the test is deleted, not written empty.
			if (savedFiles.get(file) == null) {
				Files.deleteIfExists(p);
			} else {
				Files.write(p, savedFiles.get(file));
			}
		}
	}

	/** The page saves its four values to the store and the files, shows them again, and the view re-filters. */
	@Test
	public void sdkPageSavesAndShowsValuesAndViewRefilters() throws Exception {
		SentinelSDKView view = SdkFixture.view();
		// Reading the current flag lets the test flip it whatever its starting state is.
		boolean hide = store.getBoolean(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS);
		int filters = view.getViewer().getFilters().length;
		// Lays out tmp/ireport/bin/ireport and tmp/oo/soffice. The page is given tmp/ireport, the
		// parent of bin.
		Path iReport = Files.createDirectories(tmp.resolve("ireport/bin"));
		Files.createFile(iReport.resolve("ireport"));
		Path oo = Files.createDirectories(tmp.resolve("oo"));
		Files.createFile(oo.resolve("soffice"));

		SentinelSDKPreferencePage page = open("com.sentinel.sdk");
		// An empty list shows that valid folders raise no dialog.
		List<String> warnings = warnings(() -> {
			combo(page, "m_iReportHomeDir").setText(iReport.getParent().toString());
			combo(page, "m_openOfficeHomeDir").setText(oo.toString());
			combo(page, "m_pluginAuthor").setText("Jane Author");
		});
		assertEquals(List.of(), warnings);
		Button check = field(page, "m_hideEmptyPluginFolders", Button.class);
		check.setSelection(!hide);
		SdkFixture.press(dialog.getShell(), "Apply and Close");

		assertEquals(iReport.getParent().toString(), store.getString(SDKConstants.PREF_IREPORT_PATH));
		assertEquals(oo.toString(), store.getString(SDKConstants.PREF_OPENOFFICE_PATH));
		assertEquals("Jane Author", store.getString(SDKConstants.PREF_PLUGIN_AUTHOR));
		assertEquals(!hide, store.getBoolean(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS));
		assertEquals(iReport.getParent().toString(),
				load("iReport.properties").getProperty(SDKConstants.PREF_IREPORT_PATH));
		assertEquals(oo.toString(), load("oo.properties").getProperty(SDKConstants.PREF_OPENOFFICE_PATH));
		assertEquals("Jane Author", load("dev.properties").getProperty(SDKConstants.PREF_PLUGIN_AUTHOR));
		// Flipping the flag changes the filter count by one. Example: with hide false and 2
		// filters, checking the box gives 3. With hide true it gives 1.
		assertEquals(filters + (hide ? -1 : 1), view.getViewer().getFilters().length);

		// Reopening shows that the page reads the saved values back.
		SentinelSDKPreferencePage again = open("com.sentinel.sdk");
		assertEquals(iReport.getParent().toString(), combo(again, "m_iReportHomeDir").getText());
		assertEquals(oo.toString(), combo(again, "m_openOfficeHomeDir").getText());
		assertEquals("Jane Author", combo(again, "m_pluginAuthor").getText());
		assertEquals(!hide, field(again, "m_hideEmptyPluginFolders", Button.class).getSelection());
		SdkFixture.press(dialog.getShell(), "Cancel");

		// Changing the store directly undoes the extra filter, so the view follows the store and
		// not only the page.
		store.setValue(SDKConstants.PREF_HIDE_EMPTY_PLUGIN_FOLDERS, hide);
		assertEquals(filters, view.getViewer().getFilters().length);
	}

	/**
	 * A folder without the program the page looks for gets its warning on the page, while the
	 * path is typed key by key with no dialog in the way; nothing is saved.
	 */
	@Test
	public void sdkPageRefusesFolderWithoutProgram() throws Exception {
		Path iReport = Files.createDirectories(tmp.resolve("ireport"));
		Path oo = Files.createDirectories(tmp.resolve("oo"));
		// Kept to show that Cancel leaves the stored path unchanged.
		String storedPath = store.getString(SDKConstants.PREF_IREPORT_PATH);

		SentinelSDKPreferencePage page = open("com.sentinel.sdk");
		// Typing key by key validates every partial path. The empty list shows that the complaint
		// appears only as the page message.
		assertEquals(List.of(), warnings(() -> type(combo(page, "m_iReportHomeDir"), iReport.toString())));
		assertEquals(Messages.Preference_InvalidIReportPathLinux, page.getMessage());
		assertEquals(List.of(), warnings(() -> type(combo(page, "m_openOfficeHomeDir"), oo.toString())));
		assertEquals(Messages.Preference_InvalidOpenOfficePath, page.getMessage());

		// A top-level iReport.sh is accepted here, a different layout from the bin folder in the
		// first test.
		Files.createFile(iReport.resolve("iReport.sh"));
		Files.createFile(oo.resolve("soffice"));
		// The trailing slash shows that a path ending in a separator still validates. After both
		// fields are set, the message is cleared.
		combo(page, "m_iReportHomeDir").setText(iReport.toString() + "/");
		combo(page, "m_openOfficeHomeDir").setText(oo.toString() + "/");
		assertNull(page.getMessage());
		SdkFixture.press(dialog.getShell(), "Cancel");
		assertEquals(storedPath, store.getString(SDKConstants.PREF_IREPORT_PATH));
		Path file = DIR.resolve("iReport.properties");
		// Compares against the snapshot, where null stands for a file that did not exist.
		assertArrayEquals(savedFiles.get("iReport.properties"), Files.exists(file) ? Files.readAllBytes(file) : null);
	}

	/**
	 * The SMTP page, reached from the Sentinel SDK page of the same dialog, saves host, user,
	 * password and sender to the store and dev.properties, with history, keeping the author saved there.
	 */
	@Test
	public void smtpPageSavesAndShowsValuesWithHistory() throws Exception {
		SentinelSDKPreferencePage sdkPage = open("com.sentinel.sdk");
		// The author is not applied yet. Apply and Close later commits both pages of this dialog,
		// so the author ends up in dev.properties next to the SMTP values.
		combo(sdkPage, "m_pluginAuthor").setText("Jane Author");
		// Finds the SMTP node in pre-order and selects it in the tree, which makes it the selected
		// page.
		for (Object node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
			if ("com.sentinel.sdk.smtp".equals(((IPreferenceNode) node).getId())) {
				dialog.getTreeViewer().setSelection(new StructuredSelection(node), true);
			}
		}
		SentinelSMTPPreferencePage page = (SentinelSMTPPreferencePage) dialog.getSelectedPage();
		combo(page, "m_server").setText("smtp1.example.com");
		combo(page, "m_user").setText("jsmith");
		field(page, "m_password", Text.class).setText("secret");
		combo(page, "m_from").setText("jsmith@example.com");
		SdkFixture.press(dialog.getShell(), "Apply and Close");

		// A second save with a different host puts two entries in the server history.
		page = open("com.sentinel.sdk.smtp");
		assertEquals("smtp1.example.com", combo(page, "m_server").getText());
		combo(page, "m_server").setText("smtp2.example.com");
		SdkFixture.press(dialog.getShell(), "Apply and Close");

		assertEquals("smtp2.example.com", store.getString(SDKConstants.PREF_SMTPHOST));
		assertEquals("jsmith", store.getString(SDKConstants.PREF_SMTPUSER));
		assertEquals("secret", store.getString(SDKConstants.PREF_SMTPPASS));
		assertEquals("jsmith@example.com", store.getString(SDKConstants.PREF_SMTPFROM));
		Properties dev = load("dev.properties");
		assertEquals("smtp2.example.com", dev.getProperty(SDKConstants.PREF_SMTPHOST));
		assertEquals("jsmith", dev.getProperty(SDKConstants.PREF_SMTPUSER));
		assertEquals("secret", dev.getProperty(SDKConstants.PREF_SMTPPASS));
		assertEquals("jsmith@example.com", dev.getProperty(SDKConstants.PREF_SMTPFROM));
		assertEquals("Jane Author", dev.getProperty(SDKConstants.PREF_PLUGIN_AUTHOR));

		page = open("com.sentinel.sdk.smtp");
		assertEquals("smtp2.example.com", combo(page, "m_server").getText());
		assertEquals("jsmith", combo(page, "m_user").getText());
		assertEquals("secret", field(page, "m_password", Text.class).getText());
		assertEquals("jsmith@example.com", combo(page, "m_from").getText());
		// History lists the newest entry first and ends with the clear-history item. The user was
		// saved twice unchanged yet appears once.
		assertArrayEquals(new String[] { "smtp2.example.com", "smtp1.example.com", Messages.HistoryTextField_ClearHistory },
				combo(page, "m_server").getItems());
		assertArrayEquals(new String[] { "jsmith", Messages.HistoryTextField_ClearHistory },
				combo(page, "m_user").getItems());
		SdkFixture.press(dialog.getShell(), "Cancel");
	}

	/** The view's preferences button opens the preference dialog on the Sentinel SDK page. */
	@Test
	public void viewButtonOpensSdkPage() throws Exception {
		SentinelSDKView view = SdkFixture.view();
		Button button = null;
		// Scans the controls around the viewer for a button with the preferences tooltip. If
		// several match, the last one is kept.
		for (Control c : SdkFixture.all(view.getViewer().getControl().getParent())) {
			if (c instanceof Button && Messages.Preferences_Tooltip.equals(c.getToolTipText())) {
				button = (Button) c;
			}
		}
		assertNotNull(button);
		// A one-element array lets the callback hand the page back to the test.
		Object[] selected = new Object[1];
		// Registered before the click so it runs on the dialog the click opens. It reads the page
		// from the shell's data and then cancels.
		SdkFixture.onNextDialog(shell -> {
			selected[0] = ((PreferenceDialog) shell.getData()).getSelectedPage();
			SdkFixture.press(shell, "Cancel");
		});
		button.notifyListeners(SWT.Selection, null);
		assertInstanceOf(SentinelSDKPreferencePage.class, selected[0]);
		// After Cancel, no preference dialog shell may remain.
		for (Shell shell : Display.getCurrent().getShells()) {
			assertFalse(shell.getData() instanceof PreferenceDialog);
		}
	}

	/**
	 * Opens without blocking so the test can drive the page. The unchecked cast means a caller
	 * expecting the wrong page class gets a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private <T> T open(String id) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		dialog = PreferencesUtil.createPreferenceDialogOn(shell, id, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return (T) dialog.getSelectedPage();
	}

	/**
	 * The pages hold `HistoryTextField` fields, and the editable widget is their combo.
	 */
	private static Combo combo(Object page, String name) {
		return field(page, name, HistoryTextField.class).getComboControl();
	}

	/**
	 * `getDeclaredField` searches only the page's own class, not its superclasses. Any reflection
	 * failure is turned into an `AssertionError` so the test fails.
	 */
	private static <T> T field(Object page, String name, Class<T> type) {
		try {
			Field f = page.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return type.cast(f.get(page));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Enters the value one key at a time, each change firing the combo's listeners. */
	private static void type(Combo combo, String value) {
		// Example: "abc" is set as "a", then "ab", then "abc".
		for (int i = 1; i <= value.length(); i++) {
			combo.setText(value.substring(0, i));
		}
	}

	/**
	 * Reads a file from DIR through the SDK's own loader.
	 */
	private static Properties load(String file) {
		return SDKUtil.loadProperties(DIR.resolve(file).toString());
	}

	/** Runs the action and returns the message of each dialog it opened, closing each one. */
	private static List<String> warnings(Runnable action) {
		// The shells open before the action, such as the preference dialog, are excluded. A 100 ms
		// timer on the UI thread closes each new visible shell and records its text. This works
		// because a modal dialog's own event loop still dispatches `timerExec`.
		Display display = Display.getCurrent();
		List<Shell> before = List.of(display.getShells());
		List<String> seen = new ArrayList<>();
		boolean[] done = new boolean[1];
		// Held in an array so the lambda can reschedule itself.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (!done[0] && shell.isVisible() && !before.contains(shell)) {
					seen.add(SdkFixture.texts(shell).trim());
					shell.close();
				}
			}
			if (!done[0]) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
		action.run();
		// Stops the rescheduling. A timer that is already queued may still fire, but it then does
		// nothing.
		done[0] = true;
		return seen;
	}
}
