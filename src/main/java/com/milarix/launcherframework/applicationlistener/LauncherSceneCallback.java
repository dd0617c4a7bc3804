/*
 * Declares what the launcher host provides to the scene: orientation control, a loading indicator,
 * event posting, folder name editing, widget placement and the widget picker, broadcast receiver
 * registration, the window token, the launcher model and its icon cache.
 */
package com.milarix.launcherframework.applicationlistener;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.milarix.launcher.LauncherCallbacks;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;

/**
 * Contract the launcher host implements for the scene. BaseApplicationListener holds it weakly,
 * calls setModelListener with each new scene, then onResume.
 */
public interface LauncherSceneCallback {

    public void clearIconCache();

    public void toggleOrientation();

    public void resetOrientation();

    /**
     * Called from a Runnable that create posts with runOnUIThreadSafely; when Gdx.cntx is null at
     * create time, it is not called at all.
     */
    public void onResume();

    public void showLoading();

    public void hideLoading();

    public void postEventWithSize(int i, int j, Object... params);

    public void postEvent(int event, Object... params);

    public LauncherModel getModel();

    public void openFolderNameEditor(FolderInfo info, float editTopMargin);

    public void addWidget(PluginWidgetInfo pluginWidgetInfo,
                          long drawerCellLayout, int childCount, int[] initCellCoordinate,
                          int[] initSpanCoordinate, int[] finalSpanCoordinate);

    public void onWidgetAdded(LauncherAppWidgetInfo info, int page);

    public void onWidgetRemoved(LauncherAppWidgetInfo info, Object... params);

    public IconCache getIconCache();

    /**
     * Receives the scene returned by createLauncherScene, so BaseLauncherScene must be a
     * LauncherCallbacks; create passes it before the stage starts running that scene.
     */
    public void setModelListener(LauncherCallbacks callbacks);

    public void addItemAtPosition(ComponentName cn, long container, int currentPage,
                                  int[] cell, int[] loc);

    public Intent registerReceiver(BroadcastReceiver appsCustomizePackageBroadcastReceiver,
                                   IntentFilter filter);

    public void unregisterReceiver(BroadcastReceiver appsCustomizePackageBroadcastReceiver);

    public void addAppWidget(PendingWidgetInfo pendingWidgetInfo,
                             long itemId, int spanX, int[] touchXY, int[] spanXY, int[] minSpanXY);

    public void openWidgetPicker(Object... params);

    public void notifyEvent(int i, Object... params);

    /**
     * Lets the host keep a reference to the scene's workspace listener.
     */
    public void setWorkspace(WorkspaceListener workspace);

    public IBinder getWindowToken();
}
