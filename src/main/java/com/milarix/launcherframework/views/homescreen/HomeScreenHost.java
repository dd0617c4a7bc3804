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
 * 桌面宿主接口
 */
public interface HomeScreenHost {

    /**
     * 增加一个插件Widget
     * @param info Widget的信息
     */
    public void addPluginWidget(PluginWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc);

    /**
     * 增加一个PendingWidget
     * @param info 该Widget的信息
     */
    public void addPendingWidget(PendingWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc);


    /**
     * add a apk item to the workspace or hotseat
     * @param component the component name
     * @param container the container id
     * @param screen the screen id
     * @param cell the cell id
     * @param loc the location
     */
    public void addComponentShortcut(ComponentName component, long container, int screen, int[] cell, int[] loc);

    /**
     * Varargs carry implementation-specific extras, so callers and implementers must agree on
     * their order and types.
     */
    public void onPageCountChanged(int totalPage, Object... params);
    public void removeScreen(int screen, Object... params);

    /**
     * 将appWidget添加到指定屏幕
     */
    public void addAppWidgetToScreen(LauncherAppWidgetInfo appWidgetInfo, int screen, Object... params);

    /**
     * 移除appWidget
     */
    public void removeAppWidget(LauncherAppWidgetInfo appWidgetInfo, Object... params);

    /**
     * 设置偏移
     */
    public void setOffset(float x, float y);

    /**
     * The order is currentPage then totalPage; both are int, so swapping them still compiles.
     */
    public void onPageChanged(int currentPage, int totalPage, Object... params);

    public void onWorkspaceAdded(WorkspaceListener workspace);

    /**
     * Accepts any concrete subclass of the abstract BaseHotseat.
     */
    public void onHotseatAdded(BaseHotseat hotseat);

    /**
     * Closes the config center if it is open; true when it was (the touch is then consumed).
     */
    public boolean closeConfigCenterIfOpen(Object... params);

    /**
     * The icon height (the scene's icon size)
     */
    public int getIconHeight();

    /**
     * The icon width (the scene's icon size)
     */
    int getIconWidth();

    /**
     * 关闭当前打开的文件夹（参数只有一个Boolean时决定是否播放动画）
     */
    public void closeFolder(Object... params);

    /**
     * 是否有文件夹处于打开状态
     */
    public boolean isFolderOpen(Object... params);

    /**
     * May return null; EmptyHomeScreenHost always does.
     */
    public IBinder getWindowToken();

    /**
     * EmptyHomeScreenHost always answers false, so callers must handle a refusal.
     */
    public boolean isFolderOpened(Object... params);

    /**
     * 是否正在播放动画；为true时工作区会取消当前触摸（现有实现都返回false）
     */
    public boolean isAnimating(Object... params);

    /**
     * 打开文件夹
     */
    public void openFolder(FolderViewHost folderIcon, Object... params);

    /**
     * 文件夹将被移除前的通知（现有实现都不做任何事）
     */
    public void updateFolder(FolderInfo folderInfo, Object... params);

    /**
     * 找到一个应用文件夹
     * @param foldTitle 文件夹名字
     * @return 文件夹视图
     */
    FolderViewHost findFolder(String foldTitle);

    /**
     * 创建一个应用文件夹
     * @param container container
     */
    FolderViewHost createFolder(long container, int screen, int cellX, int cellY, Object... params);

    /**
     * 根据ID找到FolderInfo
     * @param id 文件夹ID
     * @return 文件夹信息
     */
    FolderInfo findFolderInfo(long id, Object... params);

    /**
     * 增加一个新的文件夹
     * @param container container
     * @param folderName 文件夹名字
     */
    FolderViewHost createNamedFolder(long container, int screen, int cellX,
                                     int cellY, String folderName, Object... params);


    /**
     * Callers must handle null; the empty host returns null here and from every folder lookup and
     * factory method.
     */
    public FolderView getFolderView(Object... params);

    /**
     * onCreate and onDestroy, toggleOrientation and resetOrientation, and onEnter and onExit come in pairs, so an
     * implementation should undo in the second call what it set up in the first.
     */
    void onCreate(Object... params);
    void onDestroy(Object... params);

    void onClear(Object... params);

    /**
     * May be null; the empty host returns null, so text drawing must guard.
     */
    CustomTrueTypeFont getFont();

    void toggleOrientation();
    void resetOrientation();

    void onEnter();
    void onExit();


    public boolean hasOpenFolder();

    public void closeOpenFolder();

    /** Opens the menu. */
    public void openMenu();

    public void requestLayout(Object... params);

    /** The folder's contents open over the scene. */
    public void onFolderOpen(FolderViewHost folderIcon, Object... params);

    /** The folder shown open, or null. */
    public FolderView getOpenFolder(Object... params);

    /** The folder is deleted with its items. */
    public void removeFolder(FolderInfo folderInfo, Object... params);

    /** Opens the scene's panel; true when handled. */
    public boolean showPanel(Object... params);

    public boolean isPanelOpen(Object... params);

    public void openConfigCenter(Object... params);

    public void closeActivePanel(Object... params);

    public void hideDashboard(Object... params);

    /** Hands the workspace to the launcher. */
    public void setWorkspaceListener(WorkspaceListener workspace);

    /** The launcher's workspace events: a page count, a page shown, a page of a count. */
    public void postEvent(int pageCount, Object... params);

    public void notifyEvent(int screen, Object... params);

    public void postIndexedEvent(int currentPage, int pageCount, Object... params);

    public void onWidgetRemoved(LauncherAppWidgetInfo appWidgetInfo, Object... params);

    public void onWidgetAdded(LauncherAppWidgetInfo appWidgetInfo, int screen, Object... params);

    /** The launcher binds the app widget and puts it at the cell. */
    public void addPendingWidgetToLauncher(PendingWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc);

    /** The launcher adds the third-party shortcut of the component at the cell. */
    public void addComponentItemToLauncher(ComponentName component, long container, int screen, int[] cell, int[] loc);

    /** The launcher puts the plugin's widget at the cell. */
    public void addPluginWidgetToLauncher(PluginWidgetInfo info, long container, int screen, int[] cell, int[] span, int[] loc);
}
