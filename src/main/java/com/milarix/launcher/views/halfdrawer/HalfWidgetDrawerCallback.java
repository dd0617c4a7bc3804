package com.milarix.launcher.views.halfdrawer;

import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.ComponentItemInfo;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.uiengine.nodes.UINode;

public interface HalfWidgetDrawerCallback {
    /** The scene's blurred overlay node for the current orientation. */
    UINode getOverlayNode();

    /** Puts the scene's blurred overlay under the given node. */
    void onDialogShown(UINode view);

    /** item被点击后的处理 */
    void onItemClicked(ComponentItemInfo info, float x, float y, DrawerWidgetView view);

    /**
     * Takes the scene's blurred overlay off its parent.
     */
    public void onDialogHidden();

    /**
     * Passes the drawer's back-key press on to the scene.
     */
    public void onKeyBackDown();

    public void onKeyBackUp();

    public boolean isFolderOpen();

    /**
     * Widget按钮被点击后的处理
     */
    public void onAllWidgetsClicked();

    /** 获得布局 */
    public HalfWidgetDrawer2 getLayout();

    /** 获得IconCache */
    public IconCache getIconCache();

    /**
     * Called by HalfWidgetDrawer.setShortcuts after the shortcut list is replaced and dropped
     * views are disposed. The cells are rebuilt by a separately posted refresh.
     */
    public void onDataChanged();
}
