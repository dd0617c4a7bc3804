package com.milarix.launcherframework.views.folder;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.launcherframework.views.homescreen.HomeScreen;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;

/**
 * Services of the host that a folder view calls into: fonts, home screen, drag layer, paging, adding
 * an item to the workspace or hotseat, hotseat editing, orientation, folder close, folder events and
 * receiver registration.
 */
public interface FolderCallback {

    public CustomTrueTypeFont getTextFactory();

    /** The size of the icons in the folders, in pixels. */
    public int getIconWidth();
    public int getIconHeight();
    public HomeScreen getHomeScreen();
    public UIDragLayer getDragLayer();

    public int getPageCount();
    public int getCurrentPage();

    public void addItemToHotseat(ItemInfo info, float[] screenPos);
    public void addItemToWorkspace(ItemInfo info, float[] screenPos);

    public void setHotseatEditable(boolean editable);

    public void toggleOrientation();
    public void resetOrientation();

    public void onFolderClosed();

    public void openFolderNameEditor(FolderInfo info, float editTopMargin);

    public void sendFolderEvent(FolderInfo info, Object... objData);

    public void unregisterReceiver(BroadcastReceiver receiver);
    void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter);
}
