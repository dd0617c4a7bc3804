package com.milarix.launcher;

import android.appwidget.AppWidgetProviderInfo;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.Launcher;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.AppShortcutInfo;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.launcherframework.nodes.AppWidgetNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Launcher-side callbacks; LiveLauncher's scene listener receives one through setModelListener
 * and passes it to Launcher.setModelListener. Array arguments are passed by reference, so an
 * implementation can write results into the xy, span or cell arrays.
 */
public interface LauncherCallbacks {
	void onWorkspaceBound(AndroidApplication launcherContext);

	void finishBinding(AndroidApplication launcherContext);

	boolean findEmptyCell(long container, int screen, int[] cellXY, int spanX, int spanY);

	void bindAppWidget(AndroidApplication launcherContext, LauncherAppWidgetInfo launcherInfo);

	void bindShortcut(AndroidApplication launcherContext, ShortcutItemInfo launcherInfo);

	void bindDesktopItems(AndroidApplication launcherContext, ArrayList<ItemInfo> apps);

	void bindAppsWithExtras(AndroidApplication launcherContext, ArrayList<ItemInfo> apps, ArrayList<Object> extras);

	void bindAppsAdded(AndroidApplication launcherContext, ArrayList<ItemInfo> apps, boolean installed);

	void bindAppsRemoved(AndroidApplication launcherContext, ArrayList<String> keys, ArrayList<ItemInfo> apps, boolean permanent);

	void bindPluginWidgets(AndroidApplication launcherContext, ArrayList<ItemInfo> widgets);

	void bindFolders(AndroidApplication launcherContext, HashMap<Long, FolderInfo> folderInfoMap);

	/**
	 * Returns an array, while result and resultSpan are also passed in for the implementation to
	 * read or fill.
	 */
	int[] findSpanForDrop(long container, int screen, int touchX, int touchY, int minSpanX, int minSpanY, int spanX, int spanY,
			int[] result, int[] resultSpan);

	/**
	 * relocateItem and moveItemAnimated share one argument list; cellX and cellY repeat the target
	 * cell (Launcher passes cell[0] and cell[1]).
	 */
	void relocateItem(ShortcutItemInfo info, long container, int newScreen, int[] newCellXY, int[] newSpanXY, boolean moveInPlane, int cellX,
			int cellY, Runnable post);

	void moveItemAnimated(ShortcutItemInfo info, long container, int newScreen, int[] newCellXY, int[] newSpanXY, boolean moveInPlane, int cellX, int cellY,
			Runnable post);

	void onPauseLauncher();

	void onHomePressed();

	/**
	 * onDestroy is forwarded from the activity's onDestroy; onWallpaperChanged from
	 * Launcher.onWallpaperChanged when the model reports a new system wallpaper.
	 */
	void onDestroy();

	void onWallpaperChanged();

	boolean addAppWidget(AppWidgetProviderInfo info, ItemInfo item, int requestCode, int resultCode, Runnable post);

	void addItemAtPosition(long container, int screen, int cellX, int cellY, boolean moveInPlane, int targetX, int targetY, Runnable post);

	AppWidgetNode findCellNode(int screen, int cellX, int cellY, LauncherAppWidgetInfo info, Runnable post);

	void bindPlugins(AndroidApplication launcherContext, List<Plugin> plugins);

	boolean addPluginWidget(ItemInfo item, Plugin plugin);

	void bindPluginsAdded(AndroidApplication  launcherContext, List<Plugin> plugins);

	void onShortcutsLoaded(AndroidApplication launcherContext, ArrayList<AppShortcutInfo> shortcuts);

	void onWorkspaceReady(AndroidApplication launcherContext);

	void onWidgetsLoaded(AndroidApplication launcherContext, ArrayList<Object> widgets);

	void onBindStart(Launcher.StartOperation startOperation, AndroidApplication launcherContext);

	void onPackagesRemoved(AndroidApplication launcherContext, ArrayList<String> packages);

	void removePackagesFromAllApps(AndroidApplication launcherContext, ArrayList<String> packages);

	void onAppsChanged(AndroidApplication launcherContext, ArrayList<ItemInfo> apps);

	void bindPackagesAdded(AndroidApplication launcherContext, ArrayList<Object> widgetsAndShortcuts);
}
