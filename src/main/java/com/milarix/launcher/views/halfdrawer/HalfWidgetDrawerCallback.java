package com.milarix.launcher.views.halfdrawer;

import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.ComponentItemInfo;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.uiengine.nodes.UINode;

public interface HalfWidgetDrawerCallback {
    /** 获得本身视图 */
    UINode getView();

    void addView(UINode view);

    /** item被点击后的处理 */
    void onItemClicked(ComponentItemInfo info, float x, float y, DrawerWidgetView view);

    /**
     * 显示视图
     */
    public void show();

    /**
     * 隐藏视图
     */
    public void hide();

    public void onDrawerClosed();

    public boolean isOpened();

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
