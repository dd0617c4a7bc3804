package com.milarix.launcherframework.scene;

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
import com.milarix.launcherframework.views.workspace.WorkspaceListener;

/**
 * UIScene与Activity的代理接口
 */
public interface LauncherCallback {
    void setWorkspaceListener(WorkspaceListener listener);
    IconCache getIconCache();
    /**
     * Requests from the scene to the activity: loading progress, orientation, and the icon cache
     * released when the scene is disposed.
     */
    void showLoading();
    void hideLoading();
    void resetOrientation();
    void toggleOrientation();
    void release();

    /**
     * postEvent, openWidgetPicker and notifyEvent take varargs, so the shape of args depends on each
     * call and is not checked at compile time.
     */
    void postEvent(int pageCount, Object... args);
    void openWidgetPicker(Object... args);
    
    /**
     * @param currentPage
     * @param pageCount
     * @param args
     */
    void postIndexedEvent(int currentPage, int pageCount, Object... args);

    void onWidgetAdded(LauncherAppWidgetInfo appWidgetInfo, int screen, Object... args);
    void onWidgetRemoved(LauncherAppWidgetInfo appWidgetInfo, Object... args);
    Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);
    void unregisterReceiver(BroadcastReceiver receiver);
    void notifyEvent(int screen, Object... args);
    /**
     * Placement takes a container id, a screen index and int arrays for cell, span and location.
     * The interface fixes no array length.
     */
    void addComponentItem(ComponentName componentName, long container, int screen, int[] cell, int[] loc);

    void addPluginWidget(PluginWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc);

    void addPendingWidget(PendingWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc);

	IBinder getWindowToken();
	
	void openFolderNameEditor(FolderInfo info, float editTopMargin);
	LauncherModel getModel();
}
