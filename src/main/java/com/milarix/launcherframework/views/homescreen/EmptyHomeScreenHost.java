/*
 * Supplies a HomeScreenHost that does nothing by itself, as a base that subclasses extend by
 * overriding only the hooks they need. Most public calls route into a second method of the same
 * object: the add calls go to the launcher-side add methods, page changes go to postEvent,
 * notifyEvent and postIndexedEvent, widget calls go to onWidgetAdded and onWidgetRemoved, and
 * openFolder goes to onFolderOpen. Overriding one of those hooks therefore changes what the public
 * call does. closeFolder closes only what getOpenFolder returns, so with the defaults it closes
 * nothing.
 */
package com.milarix.launcherframework.views.homescreen;

import android.content.ComponentName;
import android.os.IBinder;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.launcherframework.views.hotseat.BaseHotseat;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;

/**
 * 空的桌面宿主实现
 */
public class EmptyHomeScreenHost implements HomeScreenHost {

    /**
     * Nothing is done here: void methods do nothing or hand on to another member of this host
     * (the page, widget and item calls to their launcher-side methods, closeFolder to the open
     * folder), which a subclass may override; boolean queries return false, counts return 0, and
     * lookups, factories, the window token and the font return null. Code holding this host must
     * tolerate those values.
     */
    @Override
    public void addPluginWidget(PluginWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc) {
        addPluginWidgetToLauncher(info, container, screen, cell, span, loc);
    }

    @Override
    public void addPendingWidget(PendingWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc) {
        addPendingWidgetToLauncher(info, container, screen, cell, span, loc);
    }

    @Override
    public void addComponentShortcut(ComponentName component, long container, int screen, int[] cell, int[] loc) {
        addComponentItemToLauncher(component, container, screen, cell, loc);
    }

    @Override
    public void onPageCountChanged(int totalPage, Object... params) {
        postEvent(totalPage, params);
    }

    @Override
    public void removeScreen(int screen, Object... params) {
        // The removed screen's index reaches notifyEvent with the caller's params unchanged, so
        // overriding notifyEvent is the way to react to a screen removal here.
        notifyEvent(screen, params);
    }

    @Override
    public void addAppWidgetToScreen(LauncherAppWidgetInfo appWidgetInfo, int screen, Object... params) {
        onWidgetAdded(appWidgetInfo, screen, params);
    }

    @Override
    public void removeAppWidget(LauncherAppWidgetInfo appWidgetInfo, Object... params) {
        onWidgetRemoved(appWidgetInfo, params);
    }

    /**
     * Both coordinates are ignored and no offset is stored.
     */
    @Override
    public void setOffset(float x, float y) {
    }

    @Override
    public void onPageChanged(int currentPage, int totalPage, Object... params) {
        // The two numbers reach postIndexedEvent in the same order, so page 2 of 5 arrives as
        // postIndexedEvent(2, 5, params).
        postIndexedEvent(currentPage, totalPage, params);
    }

    @Override
    public void onWorkspaceAdded(WorkspaceListener workspace) {
        // The workspace is passed to setWorkspaceListener, whose default is empty, so no reference
        // to it is kept unless a subclass overrides that hook.
        setWorkspaceListener(workspace);
    }

    @Override
    public void onHotseatAdded(BaseHotseat hotseat) {
    }

    @Override
    public boolean closeConfigCenterIfOpen(Object... params) {
        // False means no config center was open, so nothing was closed.
        return false;
    }

    @Override
    public int getIconHeight() {
        // Height 0 matches the width, so anything sized from these two getters gets a zero size.
        return 0;
    }

    @Override
    public int getIconWidth() {
        // An icon width of 0 leaves the hotseat's icons with no size.
        return 0;
    }

    @Override
    public void closeFolder(Object... params) {
        FolderView folder = getOpenFolder(params);
        // The null check keeps closeFolder from throwing when no folder is open, which with the
        // default getOpenFolder is every call.
        if (folder != null) {
            folder.close(params);
        }
    }

    @Override
    public boolean isFolderOpen(Object... params) {
        return false;
    }

    @Override
    public IBinder getWindowToken() {
        return null;
    }

    @Override
    public boolean isFolderOpened(Object... params) {
        // Deferring to isFolderOpen means that overriding isFolderOpen alone changes both answers.
        return isFolderOpen(params);
    }

    @Override
    public boolean isAnimating(Object... params) {
        return false;
    }

    @Override
    public void openFolder(FolderViewHost folderIcon, Object... params) {
        onFolderOpen(folderIcon, params);
    }

    @Override
    public void updateFolder(FolderInfo folderInfo, Object... params) {
    }

    @Override
    public FolderViewHost findFolder(String foldTitle) {
        return null;
    }

    @Override
    public FolderViewHost createFolder(long container, int screen, int cellX, int cellY, Object... params) {
        // No folder is created, so callers receive null and must not use the result as a view.
        return null;
    }

    @Override
    public FolderInfo findFolderInfo(long id, Object... params) {
        return null;
    }

    @Override
    public FolderViewHost createNamedFolder(long container, int screen, int cellX, int cellY, String folderName, Object... params) {
        return null;
    }

    @Override
    public FolderView getFolderView(Object... params) {
        return null;
    }

    @Override
    public void onCreate(Object... params) {
    }

    @Override
    public void onDestroy(Object... params) {
    }

    @Override
    public void onClear(Object... params) {
    }

    @Override
    public CustomTrueTypeFont getFont() {
        return null;
    }

    @Override
    public void toggleOrientation() {
    }

    @Override
    public void resetOrientation() {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

    public boolean hasOpenFolder() {
        // Called with no arguments, so isFolderOpen receives an empty params array.
        return isFolderOpen();
    }

    public void closeOpenFolder() {
        // No params are passed, so getOpenFolder and folder.close both receive an empty array
        // rather than a Boolean that picks animation.
        closeFolder();
    }

    /** Opens the menu: the scene's panel. */
    public void openMenu() {
        // The boolean result of showPanel is dropped, so openMenu cannot report whether a panel
        // opened.
        showPanel(new Object[0]);
    }

    public void requestLayout(Object... params) {
    }

    @Override
    public void onFolderOpen(FolderViewHost folderIcon, Object... params) {
    }

    @Override
    public FolderView getOpenFolder(Object... params) {
        // Returning null here is what makes closeFolder a no-op by default.
        return null;
    }

    @Override
    public void removeFolder(FolderInfo folderInfo, Object... params) {
    }

    @Override
    public boolean showPanel(Object... params) {
        return false;
    }

    @Override
    public boolean isPanelOpen(Object... params) {
        return false;
    }

    @Override
    public void openConfigCenter(Object... params) {
    }

    @Override
    public void closeActivePanel(Object... params) {
    }

    @Override
    public void hideDashboard(Object... params) {
    }

    @Override
    public void setWorkspaceListener(WorkspaceListener workspace) {
    }

    @Override
    public void postEvent(int pageCount, Object... params) {
    }

    @Override
    public void notifyEvent(int screen, Object... params) {
    }

    @Override
    public void postIndexedEvent(int currentPage, int pageCount, Object... params) {
    }

    @Override
    public void onWidgetRemoved(LauncherAppWidgetInfo appWidgetInfo, Object... params) {
    }

    @Override
    public void onWidgetAdded(LauncherAppWidgetInfo appWidgetInfo, int screen, Object... params) {
    }

    @Override
    public void addPendingWidgetToLauncher(PendingWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc) {
    }

    @Override
    public void addComponentItemToLauncher(ComponentName component, long container, int screen, int[] cell, int[] loc) {
    }

    @Override
    public void addPluginWidgetToLauncher(PluginWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc) {
    }
}
