/*
 * Implements WorkspaceCallbacks with no behaviour. Void methods return at once, boolean queries
 * answer false, and the page index and page count are 0. Folder, font and window-token getters
 * return null. The icon width and height are the only values taken from elsewhere, from the
 * IconManager singleton. Code that holds this implementation must handle null folder results and
 * must not expect add, remove or page-control requests to change anything.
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
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.pagectrol.UIPageControl;

/**
 * 
 * No-op implementation of WorkspaceCallbacks.
 *
 */
public class EmptyWorkspaceCallbacks implements WorkspaceCallbacks {


    /**
     * Drag and visibility notifications are ignored, so no state is kept between onDragStart and
     * onDragEnd.
     */
    @Override
    public void onDragStart(Object... params) {
        
    }

    @Override
    public void onDragEnd(Object... params) {
        
    }

    @Override
    public void onShow(Object... params) {
        
    }

    
    @Override
    public void onHide(Object... params) {
        
    }

    
    /**
     * Reporting false means no config center was closed, so the caller handles the touch as usual.
     */
    @Override
    public boolean closeConfigCenterIfOpen(Object... params) {
        return false;
    }

    
    /**
     * The page control is neither stored nor updated, so attach, detach, refresh, update and
     * setCurrent all leave it as it was.
     */
    @Override
    public void attachPageControl(UIPageControl uiPageControl) {
        
    }

    
    @Override
    public void detachPageControl(UIPageControl uiPageControl) {
        
    }

    
    @Override
    public void refreshPageControl(UIPageControl uiPageControl) {
        
    }

    
    @Override
    public void updatePageControl(UIPageControl uiPageControl, int numberOfPages) {
        
    }

    
    @Override
    public void setPageControlCurrent(UIPageControl uiPageControl, int current) {
        
    }

    
    /**
     * With a current page of 0 and a page count of 0, a caller iterating over pages does no work.
     */
    @Override
    public int getCurrentPage() {
        return 0;
    }

    
    @Override
    public int getPageCount() {
        return 0;
    }

    /**
     * No folder is created, and the null result means callers must check before using a
     * FolderViewHost.
     */
    @Override
    public FolderViewHost addNamedFolder(long container, int dropCellX,
            int dropCellY, int pageIdx, String name, Object... args) {
        
        return null;
    }

    @Override
    public FolderViewHost addFolder(long container, int dropCellX,
            int dropCellY, int pageIdx, Object... params) {
        
        return null;
    }

    @Override
    public FolderViewHost addFolderFromInfo(UserFolderInfo userFolderInfo,
            long container, int dropCellX, int dropCellY, int pageIdx, Object... params) {
        
        return null;
    }

    /**
     * With no folder ever opened, closing one has nothing to act on.
     */
    @Override
    public void closeOpenFolder(Object... params) {
        
        
    }

    /**
     * Never reports an open folder.
     */
    @Override
    public boolean isFolderOpened(Object... params) {
        
        return false;
    }

    @Override
    public void addUserFolderItem(FolderInfo userFolderInfo, Object... params) {
        
        
    }

    /**
     * Finds no folder information and returns null.
     */
    @Override
    public FolderInfo findFolderInfo(long folderId, Object... params) {
        
        return null;
    }

    /**
     * Returns null, consistent with isFolderOpened never reporting an open folder.
     */
    @Override
    public FolderView getFolderLayout(Object... params) {
        
        return null;
    }

    @Override
    public void hideDropTarget(boolean animate, Object... params) {
        
        
    }

    /**
     * Remove and add requests for items, widgets and screens are dropped without changing any
     * layout.
     */
    @Override
    public void removeItem(ItemInfo itemInfo, boolean workspace, Object... params) {
        
        
    }

    @Override
    public void addWidgetView(ItemInfo itemInfo, LauncherWidgetHostView view, DashCellLayout layout,
            UICellView parent, Object... params) {
        
        
    }

    @Override
    public void onPageCountChanged(int pageCount, Object... params) {
        
        
    }

    @Override
    public void removeScreen(int ignoredScreenId, Object... params) {
        
        
    }

    @Override
    public void removeAppWidget(LauncherAppWidgetInfo itemInfo, Object... params) {
        
        
    }

    /**
     * Page change notifications are ignored, so the current page stays 0.
     */
    @Override
    public void onPageChanged(int prePageIdx, int curPageIdx, Object... params) {
        
        
    }

    @Override
    public void addAppWidgetToScreen(LauncherAppWidgetInfo itemInfo, int page, Object... params) {
        
        
    }

    /**
     * There is no window, so no token is available; callers that need one must handle null.
     */
    @Override
    public IBinder getWindowToken() {
        
        return null;
    }

    @Override
    public void requestLayout(Object... params) {
        
        
    }

    @Override
    public void scrollTo(float x, float y) {
        
        
    }

    /**
     * Handles no tapped item and returns false.
     */
    @Override
    public boolean onItemTapped(ItemNode itemNode) {
        
        return false;
    }

    /**
     * Editing is refused, so callers should not enter an edit state.
     */
    @Override
    public boolean canEdit(Object... params) {
        
        return false;
    }

    @Override
    public boolean isScrolling(Object... params) {
        
        return false;
    }

    /**
     * Reporting neither scrolling, animating nor busy lets callers treat the workspace as idle at
     * all times.
     */
    @Override
    public boolean isAnimating(Object... params) {
        
        return false;
    }

    @Override
    public boolean isBusy(Object... params) {
        
        return false;
    }

    /**
     * Returns no font, so text rendering code must fall back on its own.
     */
    @Override
    public CustomTrueTypeFont getFont() {
        
        return null;
    }

    /**
     * The icon size of the current icon theme.
     */
    @Override
    public int getIconWidth() {
        return IconManager.getInstance().getIconSize();
    }

    @Override
    public int getIconHeight() {
        // Returns the same size as getIconWidth, so icons are treated as square.
        return IconManager.getInstance().getIconSize();
    }

    /**
     * Pending widgets, component shortcuts and plugin items dropped on a cell are discarded,
     * whatever coordinates are passed.
     */
    @Override
    public void addPendingWidget(PendingWidgetInfo itemInfo, long container, int pageIdx, int[] cellXY,
            int[] spanXY, int[] touchXY) {
        
        
    }

    @Override
    public void addComponentShortcut(ComponentName componentName, long container, int page, int[] cellXY,
            int[] touchXY) {
        
        
    }

    @Override
    public void addItemInCell(PluginWidgetInfo itemInfo, long container, int pageIdx, int[] cellXY, int[] spanXY,
            int[] touchXY) {
        
        
    }

    /**
     * Never finds a folder for the given name.
     */
    @Override
    public FolderViewHost getFolderByName(String sontenType) {
        
        return null;
    }

    /**
     * Nothing is held, so pausing and resuming release and restore nothing.
     */
    @Override
    public void onPause() {
        
        
    }

    @Override
    public void onResume() {
        
        
    }

}
