/*
 * Drives the whole launcher start through LauncherHost under Robolectric and checks what it
 * produces: the first home screen from the default layout, items read back from rows put into the
 * favorites table, a re-created launcher describing the same home screen, icon taps starting
 * activities, swipes turning pages, and uncaught exceptions leaving a crash log. Apps are
 * installed through LauncherHost.installApp before start, because the model reads the package
 * manager when it loads. Rows are inserted after new LauncherHost() but before start(), so the
 * loader finds them. The shared host field is stopped after every test.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.view.KeyEvent;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.EngineHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The jobs of the launcher's start, each from the start itself (LauncherHost). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class LauncherJobsTest {
	/**
	 * Set by each test; it stays null only if a test fails before creating one, which tearDown
	 * allows for.
	 */
	private LauncherHost host;

	/**
	 * Stops the host the test started, if any, before the next test builds its own.
	 */
	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	/** The page the home screen opens on. */
	private static int defaultScreen() {
		// Read from the resources rather than fixed in the test, so the checks follow whatever
		// page the build configures as the one shown first.
		return RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.default_screen);
	}

	@Test
	public void homeScreenComesUpWithTheDefaultItemsAndEveryLaunchableApp() throws Exception {
		ComponentName dialer = LauncherHost.installApp("com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone");
		LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		LauncherHost.installApp("com.example.notes", "com.example.notes.Edit", "Notes");
		host = new LauncherHost().start();

		// the dialer takes the default dock place; the other apps come onto the pages
		assertEquals(1, host.dockItems().size());
		// The dock entry's model object is cast to ShortcutItemInfo, so another item type there
		// fails with a ClassCastException rather than an assertion.
		assertEquals(dialer, ((ShortcutItemInfo) host.dockItems().get(0).getItemInfo()).getComponent());
		assertNotNull(host.find("Mail"));
		assertNotNull(host.find("Notes"));
		assertEquals(defaultScreen(), host.workspace().getCurrentPage());
	}

	@Test
	public void itemsFromAnExistingDatabaseComeBackOnTheirPages() throws Exception {
		ComponentName mail = LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName game = LauncherHost.installApp("com.example.game", "com.example.game.Play", "Game");
		host = new LauncherHost();
		// Switching off the default layout and emptying the favorites table leaves only the rows
		// inserted below when the model loads.
		host.app.getLauncherProvider().shouldLoadDefault(0);
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);
		// Mail goes on screen 1 at cell (2, 1) under container -100; the assertions below read
		// these same three numbers back from the loaded item.
		host.insert(0, -100, 1, 2, 1, "Mail", mail);
		// insert returns the new row's id, which the next row uses as its container, so Game loads
		// inside the Games folder rather than on a page.
		long folder = host.insert(2, -100, 0, 1, 3, "Games", null);
		host.insert(0, folder, 0, 0, 0, "Game", game);
		host.start();

		ItemInfo mailItem = host.find("Mail").getItemInfo();
		assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(mailItem.screen, mailItem.cellX, mailItem.cellY));
		assertTrue(host.itemsOf(1).contains(host.find("Mail")));
		ItemNode games = host.find("Games");
		assertTrue(host.itemsOf(0).contains(games));
		UserFolderInfo folderInfo = (UserFolderInfo) games.getItemInfo();
		// The folder's first content entry must be the Game row, matched by component rather than
		// by title.
		assertEquals(game, ((ShortcutItemInfo) folderInfo.getContents().get(0)).getComponent());
	}

	@Test
	public void aLauncherCreatedAgainShowsTheSameHomeScreen() throws Exception {
		LauncherHost.installApp("com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone");
		LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName game = LauncherHost.installApp("com.example.game", "com.example.game.Play", "Game");
		host = new LauncherHost();
		// The default layout is not switched off here, so the home screen holds its items as well
		// as this folder.
		long folder = host.insert(2, -100, 0, 1, 3, "Games", null);
		host.insert(0, folder, 0, 0, 0, "Game", game);
		// The clock provider is registered before start so that the half drawer can list it once
		// the launcher is up.
		AppWidgetProviderInfo clock = WidgetJobsTest.installClock(AppWidgetManager.getInstance(host.app));
		host.start();
		WidgetJobsTest.addFromHalfDrawer(host, clock.provider);
		// Back closes the drawer, and the frames let the closing finish before the home screen is
		// described.
		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(20, 0.05f);
		String home = host.describe();
		// The message argument prints the whole description if no widget cell appears in it.
		assertTrue(home, home.contains("widget, cell"));

		// recreate builds the launcher again, and describe() must give identical text, so any
		// item, folder or widget that moves or is lost makes the strings differ.
		host.recreate();

		assertEquals(home, host.describe());
	}

	@Test
	public void tapOnAnAppIconStartsThatAppsActivity() throws Exception {
		ComponentName mail = LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		host = new LauncherHost();
		host.app.getLauncherProvider().shouldLoadDefault(0);
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);
		// Mail is placed on the default screen so its icon is on the page shown at start and can
		// be tapped without swiping.
		host.insert(0, -100, defaultScreen(), 1, 2, "Mail", mail);
		host.start();

		// the icon's click effect hands over after 0.14 s of the clock (libGDX's Timer)
		host.tap(host.find("Mail"));
		// Only the component of the started intent is compared.
		assertEquals(mail, host.nextStartedActivity().getComponent());
	}

	@Test
	public void swipingChangesThePage() throws Exception {
		host = new LauncherHost().start();
		int page = host.workspace().getCurrentPage();

		float y = LauncherHost.HEIGHT / 2;
		// A drag from 80% to 20% of the width at mid-height, in 8 steps, moves the content left,
		// which brings in the next page.
		host.touch(LauncherHost.WIDTH * 0.8f, y, LauncherHost.WIDTH * 0.2f, y, 8);
		// settle lets the page snap finish before the page index is read.
		host.settle();

		assertEquals(page + 1, host.workspace().getCurrentPage());
	}

	@Test
	public void anExceptionNothingCatchesLeavesACrashLogWithItsMessage() throws Exception {
		host = new LauncherHost().start();
		// The thread has no handler of its own, so its exception reaches the process's default
		// uncaught-exception handler, the crash reporter.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("nothing catches this");
		});
		worker.start();
		// the crash reporter writes the log on the dying thread, then ends the process (Robolectric only records it)
		worker.join(EngineHost.WAIT_MILLIS);

		// Exactly one file is expected, so the crash-log directory must start empty and the single
		// throw must write a single log.
		File[] logs = new File(StoragePaths.getCrashLogDir(host.app)).listFiles();
		assertEquals(1, logs.length);
		// Reads the whole log as UTF-8 and looks for the exception's message in it.
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("nothing catches this"));
	}
}
