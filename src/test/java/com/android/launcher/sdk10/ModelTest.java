/*
 * Drives LauncherModel through ModelHost against Robolectric's package manager and the launcher
 * database. The tests cover a workspace load with its bind order, default items on first start and
 * the browser place fallback. They also cover adding, moving, resizing and deleting rows and
 * folders, a reload with a plugin widget, and package broadcasts that add, update, unmount and
 * remove apps. Each test builds its own host, and tearDown disposes it.
 */
package com.android.launcher.sdk10;

import static com.android.launcher.sdk10.ModelHost.insert;
import static com.android.launcher.sdk10.ModelHost.launchIntent;
import static com.milarix.launcher.LauncherHost.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class ModelTest {
	private ModelHost host;

	@After
	public void tearDown() {
		host.tearDown();
	}

	@Test
	public void workspaceIsLoadedFromTheDatabaseAndBoundInOrder() throws Exception {
		host = new ModelHost();
		ComponentName mail = installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		ComponentName game = installApp("com.example.game", "com.example.game.Play", "Game");
		ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Widget");
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = clock;
		provider.label = "Clock";
		// Binds widget id 17 to the clock provider, so the row with appWidgetId 17 resolves to it.
		shadowOf(AppWidgetManager.getInstance(host.app)).addBoundWidget(17, provider);
		// the database is not new: its default items were loaded and then moved away
		host.app.getLauncherProvider().shouldLoadDefault(0);
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);

		// The arguments are itemType, container, screen, cellX, cellY, spanX, spanY, title, intent
		// and appWidgetId. The asserts below show types 0 and 1 bound as shortcuts, 2 as a folder,
		// 4 as an app widget and 8 as a plugin widget.
		insert(host.app, 0, -100, 0, 0, 0, 1, 1, "Mail", launchIntent(mail), -1);
		insert(host.app, 1, -100, 1, 2, 3, 1, 1, "News", "http://example.com/news#Intent;action=android.intent.action.VIEW;end", -1);
		long folder = insert(host.app, 2, -100, 0, 1, 0, 1, 1, "Games", null, -1);
		// The container is the folder's id, so Game is bound inside the folder's contents.
		insert(host.app, 0, folder, 0, 0, 0, 1, 1, "Game", launchIntent(game), -1);
		// A widget row has no title; its intent column holds the flattened provider, and 17 links
		// it to the bound widget.
		insert(host.app, 4, -100, 0, 0, 2, 2, 2, null, clock.flattenToString(), 17);
		insert(host.app, 8, -100, 1, 0, 0, 4, 2, "Weather", "#Intent;component=com.milarix.launcher3.changhong/.Weather;end", 10006);
		host.load();

		// The whole sequence of callbacks of one load, in the order they were called.
		assertEquals(Arrays.asList("startBinding", "bindDesktopItems", "bindFolders", "bindAppWidgets",
				"bindPluginWidgets", "onWorkspaceBound", "bindAllApps", "bindNativeWidgets",
				"bindWidgetsAndShortcuts", "finishBinding"), host.launcher.binds);
		ModelHost.RecordingLauncher launcher = host.launcher;
		// Three desktop items, with Mail and News first in the order they were inserted.
		assertEquals(3, launcher.desktopItems.size());
		ShortcutItemInfo app = (ShortcutItemInfo) launcher.desktopItems.get(0);
		assertEquals("Mail", app.title.toString());
		assertEquals(mail, app.getComponent());
		ShortcutItemInfo news = (ShortcutItemInfo) launcher.desktopItems.get(1);
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(news.screen, news.cellX, news.cellY));
		UserFolderInfo games = (UserFolderInfo) launcher.folders.get(folder);
		assertEquals("Games", games.title.toString());
		assertEquals(game, ((ShortcutItemInfo) games.getContents().get(0)).getComponent());
		LauncherAppWidgetInfo widget = launcher.appWidgets.get(0);
		assertEquals(clock, widget.providerName);
		assertEquals(Arrays.asList(0, 2, 2, 2), Arrays.asList(widget.cellX, widget.cellY, widget.spanX, widget.spanY));
		ItemInfo weather = launcher.pluginWidgets.get(0);
		assertEquals(Arrays.asList(1, 4, 2), Arrays.asList(weather.screen, weather.spanX, weather.spanY));
		// apps already on the workspace are not offered again
		assertTrue(launcher.allApps.isEmpty());
	}

	@Test
	public void aReloadBindsEachPluginWidgetOnce() throws Exception {
		// Reloads after a first load; the reload's list must hold the Weather widget once, not
		// once per load.
		host = new ModelHost();
		host.app.getLauncherProvider().shouldLoadDefault(0);
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);
		insert(host.app, 8, -100, 1, 0, 0, 4, 2, "Weather", "#Intent;component=com.milarix.launcher3.changhong/.Weather;end", 10006);
		host.load();

		host.reload();
		assertEquals(1, host.launcher.pluginWidgets.size());
	}

	@Test
	public void firstStartFillsTheDefaultItemsAndOffersEveryLaunchableApp() throws Exception {
		host = new ModelHost();
		ComponentName dialer = installApp("com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone");
		ComponentName mail = installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		// Without shouldLoadDefault(0) and without the delete, the provider's default items are
		// written on this first start.
		host.load();

		// the dialer's place takes the installed dialer; places with no app are dropped
		assertEquals(Arrays.asList("Phone:-101/0/0/0"), host.rows());
		ShortcutItemInfo phone = (ShortcutItemInfo) host.launcher.desktopItems.get(0);
		assertEquals(dialer, phone.getComponent());
		// Mail is not on the workspace, so it is the one app offered; the dialer has already been
		// placed.
		assertEquals(1, host.launcher.allApps.size());
		assertEquals(mail, host.launcher.allApps.get(0).getComponentName());
		assertEquals("Mail", host.launcher.allApps.get(0).title.toString());

		// the next load keeps what the first one wrote
		host.reload();
		assertEquals(dialer, ((ShortcutItemInfo) host.launcher.desktopItems.get(0)).getComponent());
	}

	@Test
	public void theBrowserPlaceTakesTheNextListedBrowserWhenTheFirstHasNoListedActivity() throws Exception {
		host = new ModelHost();
		installApp("com.android.browser", "com.android.browser.Home", "Home");
		installApp("com.android.browser", "com.android.browser.Bookmarks", "Bookmarks");
		ComponentName chrome = installApp("com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome");
		host.load();

		// Only the browser place gets a row, Chrome in container -101 on screen 3 at cell (3,0).
		assertEquals(Arrays.asList("Chrome:-101/3/3/0"), host.rows());
		assertEquals(chrome, ((ShortcutItemInfo) host.launcher.desktopItems.get(0)).getComponent());
	}

	@Test
	public void itemsAreAddedMovedResizedAndDeletedWithTheirFolders() throws Exception {
		host = new ModelHost();
		ComponentName mail = installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);
		host.load();

		ShortcutItemInfo app = new ShortcutItemInfo();
		app.setActivity(mail, 0);
		app.title = "Mail";
		// addItemToDatabase takes container, screen, cellX and cellY and assigns the item's id,
		// which the next rows use.
		LauncherModel.addItemToDatabase(host.app, app, -100, 0, 1, 1, false);
		UserFolderInfo folder = new UserFolderInfo();
		folder.title = "Work";
		LauncherModel.addItemToDatabase(host.app, folder, -100, 0, 2, 2, false);
		ShortcutItemInfo inFolder = new ShortcutItemInfo(app);
		// The copy's container is folder.id, set when the folder was added.
		LauncherModel.addItemToDatabase(host.app, inFolder, folder.id, 0, 0, 0, false);
		host.reload();
		assertEquals(Arrays.asList("Mail:-100/0/1/1", "Work:-100/0/2/2", "Mail:" + folder.id + "/0/0/0"), host.rows());

		// moveItemInDatabase takes container, screen, cellX and cellY, so Mail goes to screen 1 at
		// cell (3,0).
		LauncherModel.moveItemInDatabase(host.app, app, -100, 1, 3, 0);
		LauncherModel.moveItemInDatabase(host.app, folder, -100, 2, 0, 3);
		host.reload();
		assertEquals(Arrays.asList("Mail:-100/1/3/0", "Work:-100/2/0/3", "Mail:" + folder.id + "/0/0/0"), host.rows());
		UserFolderInfo moved = (UserFolderInfo) host.launcher.folders.get(folder.id);
		assertEquals(2, moved.screen);
		assertEquals(1, moved.getContents().size());

		// Sets Mail's cell to (0,0) with spans 2 and 1; rows show only screen and cell, so the
		// spans go unchecked.
		LauncherModel.updateItemLayoutInDatabase(host.app, app, 0, 0, 2, 1);
		// Deleting the folder also deletes the Mail row inside it, leaving one row.
		LauncherModel.deleteItemAndChildren(host.app, folder);
		host.reload();
		assertEquals(Arrays.asList("Mail:-100/1/0/0"), host.rows());

		LauncherModel.deleteItemFromDatabase(host.app, app);
		host.reload();
		assertTrue(host.rows().isEmpty());
	}

	/**
	 * A name that starts with [ is sent as an external-apps broadcast with no data, carrying the
	 * name without the bracket in EXTRA_CHANGED_PACKAGE_LIST. For example, [com.example.notes
	 * lists com.example.notes. binds is cleared first so the next awaitBind waits for this
	 * broadcast's callbacks.
	 */
	private void broadcast(String action, String packageName) throws InterruptedException {
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		if (packageName.startsWith("[")) {
			intent = new Intent(action);
			intent.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] {packageName.substring(1)});
		}
		host.launcher.binds.clear();
		host.app.sendBroadcast(intent);
	}

	@Test
	public void packageChangesAddRemoveAndUpdateApps() throws Exception {
		host = new ModelHost();
		installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		host.load();

		ComponentName notes = installApp("com.example.notes", "com.example.notes.List", "Notes");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
		host.awaitBind("onAppsAdded");
		// An added package gives bindAppsAdded then onAppsAdded, with Notes as the changed app.
		assertEquals(Arrays.asList("bindAppsAdded", "onAppsAdded"), host.launcher.binds);
		assertEquals(notes, ((AppShortcutInfo) host.launcher.changed.get(0)).getComponentName());

		// Relabels the installed Notes activity in place, so the PACKAGE_CHANGED update reads
		// Notebook.
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo("com.example.notes")
				.activities[0].nonLocalizedLabel = "Notebook";
		broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.notes");
		host.awaitBind("onAppsUpdated");
		assertEquals("Notebook", ((AppShortcutInfo) host.launcher.changed.get(0)).title.toString());

		// Unmounting is not permanent, so the removal is recorded as bindAppsRemoved(unavailable).
		broadcast(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE, "[com.example.notes");
		host.awaitBind("removePackagesFromAllApps");
		assertEquals("bindAppsRemoved(unavailable)", host.launcher.binds.get(0));

		// Mounting the package again adds its app back.
		broadcast(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, "[com.example.notes");
		host.awaitBind("onAppsAdded");

		shadowOf(host.app.getPackageManager()).removePackage("com.example.notes");
		// An uninstall is permanent: a plain bindAppsRemoved, then workspace and all-apps removal,
		// with the package name and Notes recorded.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
		host.awaitBind("removePackagesFromAllApps");
		assertEquals(Arrays.asList("bindAppsRemoved", "removePackagesFromWorkspace", "removePackagesFromAllApps"),
				host.launcher.binds);
		assertEquals(Arrays.asList("com.example.notes"), host.launcher.packages);
		assertEquals(notes, ((AppShortcutInfo) host.launcher.changed.get(0)).getComponentName());
	}
}
