package com.android.launcher.sdk10;

import static com.android.launcher.sdk10.ModelHost.installApp;
import static com.android.launcher.sdk10.ModelHost.launchIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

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
		shadowOf(AppWidgetManager.getInstance(host.app)).addBoundWidget(17, provider);
		// the database is not new: its default items were loaded and then moved away
		host.app.getLauncherProvider().shouldLoadDefault(0);
		host.app.getContentResolver().delete(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, null, null);

		host.insert(0, -100, 0, 0, 0, 1, 1, "Mail", launchIntent(mail), -1);
		host.insert(1, -100, 1, 2, 3, 1, 1, "News", "http://example.com/news#Intent;action=android.intent.action.VIEW;end", -1);
		long folder = host.insert(2, -100, 0, 1, 0, 1, 1, "Games", null, -1);
		host.insert(0, folder, 0, 0, 0, 1, 1, "Game", launchIntent(game), -1);
		host.insert(4, -100, 0, 0, 2, 2, 2, null, clock.flattenToString(), 17);
		host.insert(8, -100, 1, 0, 0, 4, 2, "Weather", "#Intent;component=com.milarix.launcher3.changhong/.Weather;end", 10006);
		host.load();

		assertEquals(Arrays.asList("startBinding", "bindDesktopItems", "bindFolders", "bindAppWidgets",
				"bindPluginWidgets", "onWorkspaceBound", "bindAllApps", "bindNativeWidgets",
				"bindWidgetsAndShortcuts", "finishBinding"), host.launcher.binds);
		ModelHost.RecordingLauncher launcher = host.launcher;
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
}
