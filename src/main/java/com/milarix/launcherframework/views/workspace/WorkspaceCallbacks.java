/*
 * Defines what the workspace view asks of its host: drag and visibility notifications, binding a
 * page control, creating, finding and closing folders, adding and removing items, widgets and
 * screens, and queries on state such as scrolling or busy. Most methods take trailing Object...
 * params, so extra arguments have no fixed shape and each implementation decides what to read.
 * EmptyWorkspaceCallbacks answers every call with defaults: null objects, false, or 0.
 */
package com.milarix.launcherframework.views.workspace;

import android.content.ComponentName;
import android.os.IBinder;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherWidgetHostView;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;

/**
 * 
 * Callbacks for workspace page, page control, folder, widget and shortcut operations.
 *
 */
public interface WorkspaceCallbacks {
    
    void onDragStart(Object... params);

    void onDragEnd(Object... params);

    void onShow(Object... params);

    void onHide(Object... params);

    /**
     * Returns whether a config center was open and has now been closed.
     */
    boolean closeConfigCenterIfOpen(Object... params);

    void attachPageControl(UIPageControl uiPageControl);

    void detachPageControl(UIPageControl uiPageControl);

    void refreshPageControl(UIPageControl uiPageControl);

    /**
     * Passes the new page total so the control can redraw its indicators.
     */
    void updatePageControl(UIPageControl uiPageControl, int numberOfPages);

    void setPageControlCurrent(UIPageControl uiPageControl, int current);

    /**
     * Together with getPageCount, gives the page state the workspace reads back; the empty
     * implementation reports 0 for both.
     */
    int getCurrentPage();

    int getPageCount();

    /**
     * Folder creation may return null, as EmptyWorkspaceCallbacks does, so callers must check the
     * result.
     */
    FolderViewHost addNamedFolder(long container, int dropCellX, int dropCellY, int pageIdx, String name, Object... args);

    FolderViewHost addFolder(long container, int dropCellX, int dropCellY, int pageIdx, Object... params);
    
    FolderViewHost addFolderFromInfo(UserFolderInfo userFolderInfo, long container, int dropCellX, int dropCellY, int pageIdx, Object... params);

    void closeOpenFolder(Object... params);

    /**
     * The no-op implementation answers false, so code holding it never sees a folder open over the
     * workspace.
     */
    boolean isFolderOpened(Object... params);

    void addUserFolderItem(FolderInfo userFolderInfo, Object... params);

    /**
     * Looks up the information of the folder with this id
     */
    FolderInfo findFolderInfo(long folderId, Object... params);

    /**
     * May be null when no folder layout exists, as in the empty implementation.
     */
    FolderView getFolderLayout(Object... params);
    
    void hideDropTarget(boolean animate, Object... params);

    void removeItem(ItemInfo itemInfo, boolean workspace, Object... params);
    
    void addWidgetView(ItemInfo itemInfo, LauncherWidgetHostView view, DashCellLayout layout, UICellView parent, Object... params);
    
    void onPageCountChanged(int pageCount, Object... params);

    /**
     * The parameter name ignoredScreenId is kept as declared.
     */
    void removeScreen(int ignoredScreenId, Object... params);
    
    void removeAppWidget(LauncherAppWidgetInfo itemInfo, Object... params);

    void onPageChanged(int prePageIdx, int curPageIdx, Object... params);

    void addAppWidgetToScreen(LauncherAppWidgetInfo itemInfo, int page, Object... params);

    /**
     * May return null when the host has no window.
     */
    IBinder getWindowToken();

    void requestLayout(Object... params);

    void scrollTo(float x, float y);

    /**
     * Returns whether the tap was consumed; false lets the caller handle it.
     */
    boolean onItemTapped(ItemNode itemNode);

    boolean canEdit(Object... params);

    boolean isScrolling(Object... params);

    boolean isAnimating(Object... params);

    boolean isBusy(Object... params);

    /**
     * May be null; the empty implementation supplies no font.
     */
    CustomTrueTypeFont getFont();

    /**
     * The size of the icons on the workspace, in pixels.
     */
    int getIconWidth();

    /**
     * Paired with getIconWidth; the empty implementation returns the same value for both.
     */
    int getIconHeight();
    
    /**
     * Position, span and touch point are passed as int arrays alongside the container and page.
     */
    void addPendingWidget(PendingWidgetInfo itemInfo,long container,int pageIdx,int[] cellXY,int[] spanXY,int[] touchXY);
    
    void addComponentShortcut(ComponentName componentName, long container, final int page, int[] cellXY, int[] touchXY);

    void addItemInCell(PluginWidgetInfo itemInfo, long container, int pageIdx, int[] cellXY,int[] spanXY,int[] touchXY);

    /**
     * The parameter name sontenType is kept as declared; the result may be null.
     */
    FolderViewHost getFolderByName(String sontenType);

    /**
     * Lifecycle hooks that pass on the host's pause and resume to the workspace.
     */
    void onPause();

    void onResume();

}
