/*
 * Test harness for the launcher model. It takes the Robolectric application and its LauncherModel,
 * builds a RecordingLauncher activity and starts an EngineHost. Tests write favorites rows with
 * insert, then call load or reload; both start the loader and block until the launcher has
 * recorded finishBinding. rows reads the table back once LauncherHost's worker has been awaited.
 * RecordingLauncher turns each bind callback into an entry in binds plus a field holding its
 * argument. tearDown disposes the engine, releases the icon cache and unhooks IconManager from
 * theme changes.
 */
package com.android.launcher.sdk10;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.launcher.LauncherHost;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.utils.UIFileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher application of a test, its model, and a launcher that records what the model
 * binds.
 */
public class ModelHost {
	public final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
	public final LauncherModel model = app.model;
	public final RecordingLauncher launcher = Robolectric.buildActivity(RecordingLauncher.class).get();

	/**
	 * Started as the host is built, so every test has a running engine; tearDown disposes it.
	 */
	public final EngineHost engine = new EngineHost().start();

	/**
	 * Robolectric leaves the manifest's providers to the test; files are found in the default
	 * theme, as the launcher activity sets up, and the icon theme is loaded.
	 */
	public ModelHost() {
		Robolectric.setupContentProvider(LauncherProvider.class, "com.milarix.launcher3.changhong.settings");
		// The search path and resolution order are set before reloadTheme, so IconManager looks
		// its theme files up with them.
		UIFileUtils.getInstance().setSearchPaths(new ArrayList<String>(Arrays.asList("venus")));
		UIFileUtils.getInstance().setSearchResolutionsOrder(new ArrayList<String>(Arrays.asList("")));
		IconManager.getInstance().reloadTheme();
	}

	/**
	 * Lets ShortcutItemInfo.setActivity build the launch intent for the component, then flattens
	 * it with toUri(0) into the string an intent column holds.
	 */
	public static String launchIntent(ComponentName component) {
		ShortcutItemInfo info = new ShortcutItemInfo();
		info.setActivity(component, 0);
		return info.intent.toUri(0);
	}

	/** Writes a row of the application's launcher database (as LauncherModel does) and returns its id. */
	public static long insert(LauncherApplication app, int itemType, long container, int screen, int cellX, int cellY,
			int spanX, int spanY, String title, String intent, int appWidgetId) {
		ContentValues values = new ContentValues();
		// The id comes from the provider's generator rather than the insert. Rows written here and
		// rows written by the model therefore draw from one counter, and ordering by _id follows
		// insertion order.
		long id = app.getLauncherProvider().generateNewId();
		values.put("_id", id);
		values.put("itemType", itemType);
		values.put("container", container);
		values.put("screen", screen);
		values.put("cellX", cellX);
		values.put("cellY", cellY);
		values.put("spanX", spanX);
		values.put("spanY", spanY);
		values.put("title", title);
		values.put("intent", intent);
		values.put("appWidgetId", appWidgetId);
		app.getContentResolver().insert(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY, values);
		return id;
	}

	/** Attaches the launcher, runs the loader and returns once finishBinding has come. */
	public void load() {
		// Callbacks are bound before the loader starts, so every bind of this load reaches
		// launcher and is recorded.
		model.bindCallbacks(launcher);
		model.startLoader(app, true);
		awaitBind("finishBinding");
	}

	/** Loads the workspace again, after the database writes already posted. */
	public void reload() {
		// binds is cleared so awaitBind waits for this load's finishBinding, not the earlier one
		// still in the list.
		launcher.binds.clear();
		// The loaded state is reset before startLoader, so the workspace is read from the database
		// and bound again.
		model.resetLoadedState(false, true);
		model.startLoader(app, false);
		awaitBind("finishBinding");
	}

	/** The favorites rows as "title:container/screen/cellX/cellY". */
	public List<String> rows() {
		// Waits on LauncherHost's worker before the query, so writes queued there are counted.
		LauncherHost.awaitWorker();
		List<String> rows = new ArrayList<String>();
		// Sorting by _id returns rows in the order they were written. For example, Mail inserted
		// on screen 0 at cell (1,1) of container -100 reads back as Mail:-100/0/1/1.
		Cursor c = app.getContentResolver().query(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY,
				null, null, null, "_id");
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex("title")) + ":" + c.getLong(c.getColumnIndex("container"))
					+ "/" + c.getInt(c.getColumnIndex("screen")) + "/" + c.getInt(c.getColumnIndex("cellX"))
					+ "/" + c.getInt(c.getColumnIndex("cellY")));
		}
		c.close();
		return rows;
	}

	/**
	 * Returns once launcher.binds holds name. Between checks the main looper's clock moves forward
	 * 100 ms, so work posted with a delay also runs. A name already in binds returns at once,
	 * which is why callers clear binds first.
	 */
	public void awaitBind(String name) {
		// the clock runs too: a change that comes before all apps are loaded waits 3 seconds
		EngineHost.until(name, () -> launcher.binds.contains(name),
				() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
	}

	/** Icon loads may still be running: the managers stay, only their theme observers go. */
	public void tearDown() {
		engine.dispose();
		app.iconCache.releaseAll();
		// IconManager is a single instance shared across tests, so only its theme observer is
		// removed.
		ThemeChangeNotifier.removeThemeObserver(IconManager.getInstance());
	}

	/**
	 * Launcher whose callbacks record instead of showing anything. Each bind appends its name to
	 * binds and keeps its argument in a field, so tests can check both the call order and what was
	 * bound.
	 */
	public static class RecordingLauncher extends Launcher {
		public final List<String> binds = new ArrayList<String>();
		public ArrayList<ItemInfo> desktopItems;
		public HashMap<Long, FolderInfo> folders;
		public ArrayList<LauncherAppWidgetInfo> appWidgets;
		public ArrayList<ItemInfo> pluginWidgets;
		public ArrayList<AppShortcutInfo> allApps;
		public ArrayList<ItemInfo> changed;
		public ArrayList<String> packages;
		private LauncherAppWidgetHost host;

		public void bindPluginsAdded(List<Plugin> plugins) { binds.add("bindPluginsAdded"); }
		public void finishBinding() { binds.add("finishBinding"); }
		public void startBinding() { binds.add("startBinding"); }
		/**
		 * Made on first request, with host id 1024, and reused afterwards.
		 */
		public LauncherAppWidgetHost getAppWidgetHost() {
			if (host == null) {
				host = new LauncherAppWidgetHost(RuntimeEnvironment.getApplication(), 1024);
			}
			return host;
		}
		public void bindWidgetsAndShortcuts(ArrayList<Object> widgets) { binds.add("bindWidgetsAndShortcuts"); }
		public void bindNativeWidgets(List<Plugin> nativeWidgets) { binds.add("bindNativeWidgets"); }
		public void bindDesktopItems(ArrayList<ItemInfo> shortcuts) { binds.add("bindDesktopItems"); desktopItems = shortcuts; }
		public void bindAppWidgets(ArrayList<LauncherAppWidgetInfo> widgets) { binds.add("bindAppWidgets"); appWidgets = widgets; }
		public void bindFolders(HashMap<Long, FolderInfo> folders) { binds.add("bindFolders"); this.folders = folders; }
		public void bindPluginWidgets(ArrayList<ItemInfo> widgets) { binds.add("bindPluginWidgets"); pluginWidgets = widgets; }
		public void bindAllApps(ArrayList<AppShortcutInfo> shortcuts) { binds.add("bindAllApps"); allApps = shortcuts; }
		public void bindAppsRemoved(ArrayList<String> packageNames, ArrayList<ItemInfo> shortcuts, boolean permanent) {
			// A removal that is not permanent is recorded as bindAppsRemoved(unavailable), which
			// lets tests tell an unmounted package from an uninstalled one.
			binds.add("bindAppsRemoved" + (permanent ? "" : "(unavailable)"));
			packages = packageNames;
			changed = shortcuts;
		}
		/**
		 * bindAppsAdded, bindAppsRemoved and bindAppsUpdated all write changed, so it holds only
		 * the latest change.
		 */
		public void bindAppsAdded(ArrayList<ItemInfo> apps, boolean permanent) { binds.add("bindAppsAdded"); changed = apps; }
		public void onAppsAdded(ArrayList<ItemInfo> apps) { binds.add("onAppsAdded"); }
		public void bindAppsUpdated(ArrayList<ItemInfo> apps) { binds.add("bindAppsUpdated"); changed = apps; }
		public void onAppsUpdated(ArrayList<ItemInfo> apps) { binds.add("onAppsUpdated"); }
		public void bindPackagesAdded(ArrayList<String> packageNames) { binds.add("bindPackagesAdded"); packages = packageNames; }
		public void removePackagesFromWorkspace(ArrayList<String> packageNames) { binds.add("removePackagesFromWorkspace"); }
		public void removePackagesFromAllApps(ArrayList<String> packageNames) { binds.add("removePackagesFromAllApps"); }
		public void onWorkspaceBound() { binds.add("onWorkspaceBound"); }
		public void onWallpaperChanged() { binds.add("onWallpaperChanged"); }
	}
}
