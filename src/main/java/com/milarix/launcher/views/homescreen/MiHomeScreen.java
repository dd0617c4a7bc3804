/*
 * Extends the framework home screen with this launcher's workspace, hotseat panel, drop target bar
 * and dot page indicator, and routes their helper callbacks to the host callback, checking for
 * null each time. Item taps come through the workspace helper into onItemClicked, which plays a
 * click effect and launches or opens the item from the effect's callback. While a half widget
 * drawer is dragged open or shut, the workspace scale and indicator Y follow the drag.
 * playDragAnimationToHalfDrawer must run first, because it captures the ranges that the later
 * steps read. A smart-move listener is registered at construction and removed in dispose.
 */
package com.milarix.launcher.views.homescreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.Log;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.LauncherWidgetHostView;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.plugin.PluginHost;
import com.milarix.engine.framework.util.InterpolatorFactory;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.dashbox.DashBoxProgressView;
import com.milarix.launcher.views.dashfolder.DashFolderIcon;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcher.views.dashfolder.DashFolderManager;
import com.milarix.launcher.views.droptarget.DropTargetBar;
import com.milarix.launcher.views.droptarget.EmptyDropTargetCallback;
import com.milarix.launcher.views.gamefolder.FolderEventListener;
import com.milarix.launcher.views.gamefolder.GameFolderIconView;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcher.views.halfdrawer.HalfWidgetDrawer2;
import com.milarix.launcher.views.halfdrawer.HalfWidgetDrawerCallback;
import com.milarix.launcher.views.hotseat.HotseatIconPanel;
import com.milarix.launcher.views.indicator.DotPageIndicator;
import com.milarix.launcher.views.relatedapp.RelatedAppManager;
import com.milarix.launcher.views.workspace.LiveWorkspace;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.log.StatisticsLogger;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.nodes.clickeffect.ScaleFadeClickEffect;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;
import com.milarix.launcherframework.smartmoving.HomescreenSmartMoveNotifier;
import com.milarix.launcherframework.smartmoving.SmartMoveInfo;
import com.milarix.launcherframework.utils.NodeCoordinates;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.droptarget.AbsDropTarget;
import com.milarix.launcherframework.views.droptarget.DropTargetCallback;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.folder.FolderView;
import com.milarix.launcherframework.views.folder.FolderViewHost;
import com.milarix.launcherframework.views.homescreen.HomeScreen;
import com.milarix.launcherframework.views.homescreen.HomeScreenHost;
import com.milarix.launcherframework.views.hotseat.HotseatCallback;
import com.milarix.launcherframework.views.hotseat.HotseatLayout;
import com.milarix.launcherframework.views.hotseat.NullHotseatCallback;
import com.milarix.launcherframework.views.iconsign.SignRefreshListener;
import com.milarix.launcherframework.views.iconsign.UnreadDotSignView;
import com.milarix.launcherframework.views.indicator.BasePageIndicator;
import com.milarix.launcherframework.views.indicator.PageIndicatorCallback;
import com.milarix.launcherframework.views.widget.Activatable;
import com.milarix.launcherframework.views.workspace.EmptyWorkspaceCallbacks;
import com.milarix.launcherframework.views.workspace.WorkspaceCallbacks;
import com.milarix.launcherframework.views.workspace.WorkspaceListener;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseInAction;
import com.milarix.uiengine.actions.ease.UIEaseInterpolationAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;

import java.util.ArrayList;

public class MiHomeScreen extends HomeScreen {

    /**
     * Begin and end Y of the page indicator for a drawer transition. beginY is the resting
     * position and endY is the position with the drawer open.
     */
    private class YRange {

        public float beginY;

        public float endY;

        public YRange(float vbeginY, float vendY) {
            beginY = vbeginY;
            endY = vendY;
        }
    }

    /**
     * Begin and end workspace scale for a drawer transition. beginScale is always 1.0 as built
     * here, and endScale comes from computeEndScale.
     */
    private class ScaleRange {

        public float beginScale;

        public float endScale;

        public ScaleRange(float vbeginScale, float vendScale) {
            beginScale = vbeginScale;
            endScale = vendScale;
        }
    }

    /**
     * Typed reference to the LiveWorkspace that createWorkspace hands back, so this class can call
     * the transition and dash methods on it. It has no initializer, so a value assigned while the
     * superclass constructor runs is not reset afterwards.
     */
    private LiveWorkspace workspace2;

    /**
     * Source of the drawer height used to size the transition. When it is null, or has no layout,
     * the height counts as 0.
     */
    private HalfWidgetDrawerCallback halfWidgetDrawer;

    /**
     * Stays null until playDragAnimationToHalfDrawer runs with a page indicator present. Every
     * later step checks it before use.
     */
    private YRange indicatorYRange;

    /**
     * Null until the first drag toward the drawer. The update, settle and reset steps skip the
     * workspace scale while it is null.
     */
    private ScaleRange workspaceScaleRange;

    /**
     * Set when an item click starts a launch and cleared in onResume. While it is set,
     * onHomePressed does not snap back to the default page.
     */
    private boolean dragStarted = false;

    public MiHomeScreen(HomeScreenHost callback, FolderCallback folderCallback,
            Activatable appWidgetCallback,
            PluginHost pluginCallback) {
        // Field initializers, including smartMovingListener, run once super() returns. That is why
        // the listener is ready when it is registered on the next line.
        super(callback, folderCallback, appWidgetCallback, pluginCallback);

        // Register
        HomescreenSmartMoveNotifier.addObserver(this, smartMovingListener, null);
    }

    /**
     * Must be set before a drawer drag starts for the drawer height to count. Otherwise
     * playDragAnimationToHalfDrawer computes its ranges with a height of 0.
     */
    public void setHalfWidgetDrawer(HalfWidgetDrawerCallback halfDrawer) {
        halfWidgetDrawer = halfDrawer;
    }

    @Override
    public WorkspaceListener createWorkspace() {
        workspace2 = new LiveWorkspace(workspaceHelper, folderCallback, appWidgetCallback, pluginCallback);
        return workspace2;
    }

    @Override
    public HotseatLayout createHotseat() {
        return new HotseatIconPanel(hotseatHelper, folderCallback);
    }

    @Override
    protected AbsDropTarget createDropTarget() {
        return new DropTargetBar(dropTargetHelper);
    }

    @Override
    protected BasePageIndicator createPageIndicator() {
        return new DotPageIndicator(pageIndicatorHelper);
    }

    /**
     * Each time the screen becomes visible, workspace2 is made the drag scroller of the drag layer
     * again, so edge scrolling during drags reaches the LiveWorkspace.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            dragLayer.setDragScoller(workspace2);
        }
    }

    @Override
    public void setDragLayer(UIDragLayer layer) {
        super.setDragLayer(layer);
        // the workspace scrolls its pages while a drag rests at an edge, from the start on
        if (layer != null) {
            layer.setDragScoller(workspace2);
        }
    }

    @Override
    public boolean hasOpenFolder() {
        // With no host callback, no folder counts as open.
        return homeScreenCallback != null ? homeScreenCallback.hasOpenFolder() : false;
    }

    /**
     * Any workspace move in progress is ended first by cancelling its touch, so the menu does not
     * open over a page stuck mid-scroll.
     */
    @Override
    protected void openMenu() {
        if (workspace != null && workspace.isMoving()) {
            workspace.onTouchCancelled(workspace, null);
        }

        if (homeScreenCallback != null) {
            homeScreenCallback.openMenu();
        }
    }

    @Override
    protected void closeFolder() {
        if (homeScreenCallback != null) {
            homeScreenCallback.closeOpenFolder();
        }

    }

    @Override
    public void bindDashBoxes(ArrayList<DashItemInfo> dashInfos) {
        // Does nothing once the screen is disposed. Otherwise each dash item is handed to
        // workspace2 in list order.
        if (!this.isDisposed()) {
            for (DashItemInfo dashInfo : dashInfos) {
                workspace2.addDashItem(dashInfo);
            }
        }
    }

    /**
     * The hotseat gets the first chance at each app. Only when addAppInfo returns false does the
     * app go to the workspace, with the given animate flag. Disposed screens ignore the call.
     */
    public void addApps(ArrayList<AppShortcutInfo> apps, boolean animate) {
        if (!this.isDisposed()) {
            for (AppShortcutInfo itemInfo : apps) {
                if (!hotseat.addAppInfo(itemInfo)) {
                    workspace2.addAppItem(itemInfo, animate);
                }
            }
        }
    }

    @Override
    public void onItemClicked(ItemNode child) {
        // Nothing happens without a child and Gdx.cntx. The activity context is used for launching
        // and logging.
        if (child != null && Gdx.cntx != null) {
            // The activity context is cast to Context. It is used to read the click-effect
            // setting, show fragments, set shader themes and log the launch.
            Object activityContext = Gdx.cntx.getActivityContext();
            final Context context = (Context) activityContext;
            final ItemInfo tag = child.getItemInfo();
            if (tag instanceof ShortcutItemInfo) {
                final ShortcutItemInfo info = (ShortcutItemInfo) tag;
                final Intent intent = info.intent;
                if (intent != null) {
                    // gdxPos keeps the unflipped world center for the dash folder popup, while pos
                    // is rewritten below for the intent's source bounds.
                    float[] pos = NodeCoordinates.getWorldCenter(child);
                    final float gdxPos[] = {
                            pos[0], pos[1]
                    };

                    pos[0] = pos[0];
                    // Flips y against the screen height to get a top-origin coordinate. On a
                    // 1920-high screen, a center at y 300 becomes 1620. The rectangle then starts
                    // at the node's center and extends by its width and height.
                    pos[1] = Gdx.graphics.getHeight() - pos[1];
                    Rect r = new Rect((int) pos[0], (int) pos[1], (int) pos[0] + (int) child.getWidth(),
                            (int) pos[1] + (int) child.getHeight());
                    intent.setSourceBounds(r);

                    // Runs when the click effect ends, and each branch clears launching so the
                    // next click is accepted. The order is fixed: dash progress views launch
                    // themselves, an intent with the local theme action opens a fragment, a
                    // shader_type extra the theme settings accept consumes the click, and anything
                    // else is logged as a launch.
                    final Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            if (child instanceof DashBoxProgressView) {
                                ((DashBoxProgressView) child).launchItem();
                                launching = false;
                            } else if (intent != null && intent.getAction() != null
                                    && intent.getAction().equals("com.lqlauncher.LocalTheme")) {
                                if (context != null) {
                                    LiveSdkHelper.showFragment(context, 1, 2);
                                }
                                launching = false;
                            } else {
                                // 拦截跳转视差主题
                                if (context != null) {
                                    // A missing extra gives -1. When setShaderThemeType returns
                                    // true, the click ends here, so nothing is logged and no rank
                                    // is recorded.
                                    int shaderThemeType = intent.getIntExtra("shader_type", -1);
                                    if (ShaderThemeSettings.setShaderThemeType(context.getApplicationContext(),
                                            shaderThemeType)) {
                                        launching = false;
                                        return;
                                    }
                                }

                                // The component's package takes priority over the intent's
                                // package. For example, an intent without a package but with a
                                // component still yields a name to record.
                                String pkgName = intent.getPackage();
                                final ComponentName componentName = info.getComponent();
                                if (componentName != null) {
                                    pkgName = componentName.getPackageName();
                                }
                                logItemLaunch(child, context, intent, tag, 0);
                                launching = false;
                                // Only a known package with a rank above 0 is recorded. Rank 0 and
                                // negative ranks are skipped.
                                if (pkgName != null && info.rank > 0) {
                                    StatisticsLogger.recordVersion(context, pkgName, info.rank);
                                }
                            }
                        }
                    };

                    // Only a host that is a HomeScreenFolderBase supplies a folder callback. With
                    // any other host, the dash folder runnable just clears launching.
                    final FolderCallback dashCallback = homeScreenCallback != null
                            && homeScreenCallback instanceof HomeScreenFolderBase
                                    ? ((HomeScreenFolderBase) homeScreenCallback).getFolderCallback()
                                    : null;
                    final Runnable dashFolderCallBack = new Runnable() {
                        @Override
                        public void run() {
                            if (dashCallback != null) {
                                // The cast holds because this runnable is played only when the tag
                                // is a DashFolderInfo. The popup is placed at the unflipped world
                                // center.
                                DashFolderInfo folderInfo = (DashFolderInfo) tag;
                                DashFolderManager.getInstance().show(folderInfo, dashCallback, gdxPos[0], gdxPos[1]);
                            }
                            launching = false;
                        }
                    };
                    // launching blocks a second click while an effect is still playing. It is set
                    // below and cleared only inside the effect callbacks.
                    if (!launching) {
                        if (tag instanceof DashFolderInfo) {
                            child.playClickEffect(LauncherConfig.getWorkspaceIconClickEffect(context),
                                    dashFolderCallBack);
                        } else {
                            // When the configured effect is 5, a bare node the size of the child
                            // is placed in the drag layer at the child's world position. The
                            // effect is drawn there instead of inside the child's parent.
                            if (LauncherConfig.getWorkspaceIconClickEffect(context) == 5) {
                                ScaleFadeClickEffect itemClickEffect = new ScaleFadeClickEffect();
                                UINode clickEffectNodeContainer = new UINode();
                                clickEffectNodeContainer.setSize(child.getSize());
                                float[] xy = new float[2];
                                xy[0] = child.getX();
                                xy[1] = child.getY();
                                // Converts the child's position, given in its parent's space, to
                                // world space in place in the xy array, so the container lines up
                                // with the icon on screen.
                                child.getParentNode().convertToWorldSpace(xy);
                                clickEffectNodeContainer.setPosition(xy[0], xy[1]);
                                dragLayer.addChild(clickEffectNodeContainer);
                                itemClickEffect.playEffect(clickEffectNodeContainer, child, callback);
                            } else {
                                child.playClickEffect(LauncherConfig.getWorkspaceIconClickEffect(context), callback);
                            }
                        }

                        // These run as soon as the effect starts, not when it ends. A double tap
                        // during the effect is therefore already blocked, and the item loses its
                        // newly-installed mark at once.
                        launching = true;
                        dragStarted = true;
                        info.newInstalled = false;

                        if (info.getComponent() != null) {
                            // The newly-installed record is keyed by the flattened component
                            // string. Items without a component keep that record and their install
                            // effect.
                            LauncherConfig.removeNewInstalled(context, info.getComponent().flattenToString());
                            if (child instanceof LauncherIconView) {
                                ((LauncherIconView) child).removeInstallEffect();
                            }
                        }
                    }
                }
            } else if (tag instanceof UserFolderInfo) {
                // Tapping a user folder toggles it: an open folder is closed by its contents and a
                // closed one is opened. Without a host, nothing happens.
                BaseFolderView folderIcon = (BaseFolderView) child;
                if (((UserFolderInfo) tag).isOpened()) {
                    if (homeScreenCallback != null) {
                        homeScreenCallback.closeFolder(folderIcon.getContents());
                    }
                } else {
                    if (homeScreenCallback != null) {
                        homeScreenCallback.openFolder(folderIcon);
                    }

                }
            }
        }
    }

    @Override
    protected PageIndicatorCallback createPageIndicatorHelper() {
        // No methods are overridden, so the indicator gets only the interface defaults.
        return new PageIndicatorCallback() {};
    }

    @Override
    protected WorkspaceCallbacks createWorkspaceHelper() {
        // Almost every method forwards to homeScreenCallback and, when it is null, returns false,
        // 0 or null or does nothing. The rest act on this screen directly.
        return new EmptyWorkspaceCallbacks() {

            @Override
            public void onShow(Object... args) {
                // onShow and onPause both toggle the orientation, while onHide and onResume reset
                // it.
                if (homeScreenCallback != null) {
                    homeScreenCallback.toggleOrientation();
                }
            }

            @Override
            public void onHide(Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.resetOrientation();
                }
            }

            @Override
            public boolean closeConfigCenterIfOpen(Object... args) {
                return homeScreenCallback != null ? homeScreenCallback.closeConfigCenterIfOpen(args) : false;
            }

            @Override
            public int getCurrentPage() {
                return homeScreenCallback != null ? homeScreenCallback.getIconWidth() : 0;
            }

            @Override
            public int getPageCount() {
                return homeScreenCallback != null ? homeScreenCallback.getIconHeight() : 0;
            }

            @Override
            public FolderViewHost addNamedFolder(long id, int screen, int cellX, int cellY, String title, Object... args) {
                return homeScreenCallback != null
                        ? homeScreenCallback.createNamedFolder(id, screen, cellX, cellY, title, args) : null;
            }

            @Override
            public FolderViewHost addFolder(long id, int screen, int cellX, int cellY, Object... args) {
                return homeScreenCallback != null
                        ? homeScreenCallback.createFolder(id, screen, cellX, cellY, args) : null;
            }

            // folderInfo is not forwarded. The host builds the folder from id, screen and cell
            // alone, just as addFolder does.
            @Override
            public FolderViewHost addFolderFromInfo(UserFolderInfo folderInfo, long id, int screen, int cellX,
                    int cellY, Object... args) {
                return homeScreenCallback != null
                        ? homeScreenCallback.createFolder(id, screen, cellX, cellY, args) : null;
            }

            @Override
            public void addUserFolderItem(FolderInfo folderInfo, Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.updateFolder(folderInfo, args);
                }
            }

            @Override
            public void closeOpenFolder(Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.closeFolder(args);
                }
            }

            @Override
            public boolean isFolderOpened(Object... args) {
                return homeScreenCallback != null ? homeScreenCallback.isFolderOpened(args) : false;
            }

            @Override
            public FolderView getFolderLayout(Object... args) {
                return homeScreenCallback != null ? homeScreenCallback.getFolderView(args) : null;
            }

            @Override
            public FolderInfo findFolderInfo(long id, Object... args) {
                return homeScreenCallback != null ? homeScreenCallback.findFolderInfo(id, args) : null;
            }

            @Override
            public void removeItem(ItemInfo info, boolean deletable, Object... args) {
                // Removing an item here means showing the drop target for it, with the deletable
                // flag passed on.
                showDropTargetFor(info, deletable);
            }

            @Override
            public void hideDropTarget(boolean animate, Object... args) {
                dismissDropTarget(animate);
            }

            @Override
            public void addWidgetView(ItemInfo itemInfo, LauncherWidgetHostView appWidget, DashCellLayout cellLayout,
                    UICellView cellView, Object... args) {
                addWidgetFrame(itemInfo, appWidget, cellLayout, cellView);
            }

            @Override
            public void onPageCountChanged(int max, Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.onPageCountChanged(max, args);
                }
            }

            @Override
            public void removeScreen(int screen, Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.removeScreen(screen, args);
                }
            }

            @Override
            public void removeAppWidget(LauncherAppWidgetInfo item, Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.removeAppWidget(item, args);
                }
            }

            @Override
            public void onPageChanged(int index, int count, Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.onPageChanged(index, count, args);
                }
            }

            @Override
            public void addAppWidgetToScreen(LauncherAppWidgetInfo item, int screen, Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.addAppWidgetToScreen(item, screen, args);
                }
            }

            @Override
            public IBinder getWindowToken() {
                return homeScreenCallback != null ? homeScreenCallback.getWindowToken() : null;
            }

            @Override
            public void requestLayout(Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.requestLayout(args);
                }
            }

            @Override
            public void scrollTo(float x, float y) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.setOffset(x, y);
                }
            }

            @Override
            public boolean onItemTapped(ItemNode child) {
                // Always handled. Dash folders and game folders lose their red dot,
                // and icons are hooked into related-app callbacks before the click
                // is handled.
                if (child instanceof DashBoxProgressView) {
                    onItemClicked(child);
                } else if (child instanceof DashFolderIcon) {
                    DashFolderIcon folderIcon = (DashFolderIcon) child;
                    folderIcon.hideRedDot();
                    onItemClicked(child);
                }

                else if (child instanceof GameFolderIconView) {
                    GameFolderIconView view = (GameFolderIconView) child;
                    view.hideRedDot();
                    onItemClicked(child);
                } else {
                    if (child instanceof LauncherIconView) {
                        LauncherIconView icon = (LauncherIconView) child;
                        RelatedAppManager.getInstance().attachIcon(icon);
                    }

                    onItemClicked(child);
                }

                return true;
            }

            // An open folder is closed and true is returned. The same open-folder check comes
            // before the defaults in isScrolling here and in isLocked and isDragging of the
            // hotseat helper.
            @Override
            public boolean canEdit(Object... args) {
                if (hasOpenFolder()) {
                    closeFolder();
                    return true;
                } else {
                    return super.canEdit(args);
                }
            }

            @Override
            public boolean isScrolling(Object... args) {
                if (hasOpenFolder()) {
                    closeFolder();
                    return true;
                } else {
                    return super.isScrolling(args);
                }
            }

            @Override
            public boolean isAnimating(Object... args) {
                // Returns false in every case. A host animation only causes the workspace touch to
                // be cancelled, so the workspace does not keep tracking a gesture during it.
                if (homeScreenCallback != null) {
                    boolean animating = homeScreenCallback.isAnimating(args);
                    if (animating && workspace != null) {
                        workspace.onTouchCancelled(null, null);
                    }
                }

                return false;
            }

            @Override
            public void addPendingWidget(PendingWidgetInfo info, long container, int screen, int[] targetCell,
                    int[] spanXY, int[] dimensi) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.addPendingWidget(info, container, screen, targetCell, spanXY, dimensi);
                }
            }

            @Override
            public void addComponentShortcut(ComponentName cn, long container, int screen, int[] targetCell,
                    int[] spanXY) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.addComponentShortcut(cn, container, screen, targetCell, spanXY);
                }
            }

            @Override
            public void addItemInCell(PluginWidgetInfo info, long container, int screen, int[] targetCell, int[] spanXY,
                    int[] recycle) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.addPluginWidget(info, container, screen, targetCell, spanXY, recycle);
                }
            }

            @Override
            public CustomTrueTypeFont getFont() {
                return homeScreenCallback != null ? homeScreenCallback.getFont() : null;
            }

            @Override
            public void onPause() {
                if (homeScreenCallback != null) {
                    homeScreenCallback.toggleOrientation();
                }
            }

            @Override
            public void onResume() {
                if (homeScreenCallback != null) {
                    homeScreenCallback.resetOrientation();
                }
            }
            
            @Override
            public FolderViewHost getFolderByName(String name) {
                return homeScreenCallback != null ? homeScreenCallback.findFolder(name) : null;
            }
        };
    }

    @Override
    protected HotseatCallback createHotseatHelper() {
        // Forwards icon size, folder creation and lookup, and the font to the host. When there is
        // no host, these give 0, null or false.
        return new NullHotseatCallback() {
            @Override
            public int getIconHeight() {
                return homeScreenCallback != null ? homeScreenCallback.getIconHeight() : 0;
            }

            @Override
            public int getIconWidth() {
                return homeScreenCallback != null ? homeScreenCallback.getIconWidth() : 0;
            }

            @Override
            public FolderViewHost addFolder(long id, int screen, int cellX, int cellY, Object... args) {
                return homeScreenCallback != null
                        ? homeScreenCallback.createFolder(id, screen, cellX, cellY, args) : null;
            }

            // As in the workspace helper, the UserFolderInfo argument is not passed on. The host
            // creates the folder from its id and position.
            @Override
            public FolderViewHost createFolder(UserFolderInfo folderInfo, long id, int screen, int cellX, int cellY,
                    Object... args) {
                return homeScreenCallback != null
                        ? homeScreenCallback.createFolder(id, screen, cellX, cellY, args) : null;
            }

            @Override
            public void openFolder(FolderViewHost folderIcon, Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.openFolder(folderIcon, args);
                }
            }

            @Override
            public void closeOpenFolder(Object... args) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.closeFolder(args);
                }
            }

            @Override
            public boolean isFolderOpened(Object... args) {
                return homeScreenCallback != null ? homeScreenCallback.isFolderOpened(args) : false;
            }

            @Override
            public void addUserFolder(FolderInfo folderInfo) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.updateFolder(folderInfo);
                }
            }

            @Override
            public FolderInfo findFolderInfo(long id) {
                return homeScreenCallback != null ? homeScreenCallback.findFolderInfo(id) : null;
            }

            @Override
            public void hideDropTarget(boolean animate, Object... args) {
                dismissDropTarget(animate);
            }

            @Override
            public boolean isLocked(Object... args) {
                if (hasOpenFolder()) {
                    closeFolder();

                    return true;
                } else {
                    return super.isLocked(args);
                }
            }

            @Override
            public boolean isDragging(Object... args) {
                if (hasOpenFolder()) {
                    closeFolder();

                    return true;
                } else {
                    return super.isDragging(args);
                }
            }

            @Override
            public CustomTrueTypeFont getFont() {
                return homeScreenCallback != null ? homeScreenCallback.getFont() : null;
            }
        };
    }

    @Override
    protected DropTargetCallback createDropTargetHelper() {
        // Bridges drop-target events to the host. Widget removal uses the application context
        // rather than the activity context.
        return new EmptyDropTargetCallback() {
            @Override
            public void onWorkspaceItemChanged(FolderInfo info) {
                if (homeScreenCallback != null) {
                    homeScreenCallback.updateFolder(info);
                }
            }

            @Override
            public void onDragDropped(AppWidgetNode widget, LauncherAppWidgetInfo item) {
                if (Gdx.cntx != null) {
                    Object activityContext = Gdx.cntx.getApplicationContext();
                    Context context = (Context) activityContext;
                    if (context != null && workspace != null) {
                        workspace.removeAppWidget(context, widget, item);
                    }
                }
            }

            @Override
            public boolean canDrop() {
                // A drop is allowed when there is no host, or when the host reports no folder
                // open.
                return homeScreenCallback == null || !homeScreenCallback.isFolderOpened();
            }

            @Override
            public void onGameFolderDrop(GameFolderInfo gameFolderInfo, FolderEventListener listener) {
                // Only a HomeScreenFolderBase host can show the game folder delete dialog. With
                // any other host, the drop is ignored.
                if (homeScreenCallback != null && homeScreenCallback instanceof HomeScreenFolderBase) {
                    HomeScreenFolderBase base = (HomeScreenFolderBase) homeScreenCallback;
                    base.showGameFolderDeleteDialog(gameFolderInfo, listener);
                }
            }
        };
    }

    @Override
    protected void logItemLaunch(ItemNode child, Context context, Intent intent, Object tag, int from) {
        // An icon with a visible unread dot and an unread intent is sent to LiveSdkHelper with
        // package and class extras, and the launch is recorded here. The base logging is then
        // skipped. In every other case the base logging runs. An UnreadDotSignView whose dot is
        // hidden is not refreshed here.
        boolean skipBase = false;
        // process icon with sign special.
        if (child instanceof UnreadDotSignView) {
            UnreadDotSignView signView = (UnreadDotSignView) child;
            if (signView.isDotVisible()) {
                Intent iconSignIntent = signView.getUnreadIntent();
                if (iconSignIntent != null) {
                    // The component, when present, overrides the intent package and also supplies
                    // the class name. Each extra is added only when it is non-null.
                    String pkgName = intent.getPackage();
                    String activityName = null;
                    final ComponentName componentName = intent.getComponent();
                    if (componentName != null) {
                        pkgName = componentName.getPackageName();
                        activityName = componentName.getClassName();
                    }

                    if (pkgName != null) {
                        iconSignIntent.putExtra("package", pkgName);
                    }

                    if (activityName != null) {
                        iconSignIntent.putExtra("class", activityName);
                    }

                    if (signView instanceof SignRefreshListener) {
                        SignRefreshListener iconSignImpl = (SignRefreshListener) signView;
                        iconSignImpl.refresh();
                    }

                    if (context != null) {
                        LiveSdkHelper.handleIntent(context, iconSignIntent);
                        StatisticsLogger.recordIntentLaunch(context, intent, tag, from);
                    }

                    skipBase = true;
                }
            }
        } else if (child instanceof SignRefreshListener) {
            SignRefreshListener iconSignImpl = (SignRefreshListener) child;
            iconSignImpl.refresh();
        }

        if (!skipBase) {
            super.logItemLaunch(child, context, intent, tag, from);
        }
    }

    @Override
    public void dispose() {
        // Unregisters from the smart-move notifier before the base teardown, so no move notice
        // reaches a disposed screen.
        HomescreenSmartMoveNotifier.removeObserver(this);
        super.dispose();
    }

    @Override
    public void onKeyBackUp() {
        // An open dash folder popup takes the back key first. The base handling runs only when no
        // popup is showing.
        if (DashFolderManager.getInstance().isShowing()) {
            DashFolderManager.getInstance().hide(true);
        } else {
            super.onKeyBackUp();
        }
    }

    /**
     * Accepts mixed item lists but uses only AppShortcutInfo entries. Each goes to the hotseat
     * first and to the workspace without animation when the hotseat declines it.
     */
    public void addApplications(ArrayList<ItemInfo> applications) {
        if (!this.isDisposed()) {
            for (ItemInfo itemInfo : applications) {
                if (itemInfo instanceof AppShortcutInfo) {
                    AppShortcutInfo applicationInfo = (AppShortcutInfo) itemInfo;
                    if (!hotseat.addAppInfo(applicationInfo)) {
                        workspace2.addAppItem(applicationInfo, false);
                    }
                }
            }
        }
    }

    /**
     * Starts a drawer drag. It cancels any workspace scroll, begins the workspace transition and
     * captures the scale and indicator ranges. The scale range is assigned first because
     * computeAnimatedY reads its endScale. With a folder open, it returns false and changes
     * nothing.
     */
    public boolean playDragAnimationToHalfDrawer(int direct) {
        Log.e("ray.ellis", "playDragAnimationHomeScreenToHalfDrawerStart()   direct = " + direct);
        boolean ret = false;
        if (homeScreenCallback == null || !homeScreenCallback.isFolderOpened()) {
            // Running actions on this node and the indicator are stopped so an earlier settle
            // animation does not move them while the new ranges are captured.
            this.stopAllActions();

            if (pageIndicator != null) {
                pageIndicator.stopAllActions();
            }

            if (workspace2 != null) {
                if (workspace2.isMoving()) {
                    workspace2.onTouchCancelled(workspace2, null);
                }

                workspace2.beginTransition(direct);
            }

            float maxHeight = 0;
            if (halfWidgetDrawer != null) {
                HalfWidgetDrawer2 halfWidgetDrawerScreen = halfWidgetDrawer.getLayout();
                if (halfWidgetDrawerScreen != null) {
                    maxHeight = halfWidgetDrawerScreen.getHeight();
                }
            }

            if (workspace != null) {
                float endScale = computeEndScale(maxHeight);
                workspaceScaleRange = new ScaleRange(1.0f, endScale);
            }

            if (pageIndicator != null) {
                // The indicator starts from its orientation spacing and ends at the Y centred
                // between the drawer and the scaled workspace, with a factor of 1.0 so no scaling
                // applies.
                indicatorYRange = new YRange(pageIndicator.getOrientationSpacing(), computeAnimatedY(maxHeight, 1.0f));
            }

            this.setVisible(true);

            ret = true;
        }

        return ret;
    }

    /**
     * Called for each drag step with delta as the fraction dragged. Direction 1 moves from the
     * begin values to the end values and -1 moves back. Any other direction only updates the
     * workspace transition. Returns false while a folder is open.
     */
    public boolean updateHalfDrawerAnimation(int direct, float delta) {
        boolean ret = false;
        if (homeScreenCallback == null || !homeScreenCallback.isFolderOpened()) {
            if (workspace2.isMoving()) {
                workspace2.onTouchCancelled(workspace2, null);
            }
            workspace2.updateTransition(direct, delta);

            if (direct == 1) {
                // Intent to open
                if (workspace2 != null && workspaceScaleRange != null) {
                    // Interpolates from the begin value to the end value as delta grows.
                    // Delta 0 gives beginScale and delta 1 gives endScale. With begin 1.0, end
                    // 0.65625 and delta 0.25, the scale is 0.9140625. The close branch below runs
                    // from the end value back to the begin value, so in both directions delta is
                    // the part of the drag done.
                    float scale = workspaceScaleRange.beginScale
                            + (workspaceScaleRange.endScale - workspaceScaleRange.beginScale) * delta;
                    workspace2.setScale(scale);
                }

                if (pageIndicator != null && indicatorYRange != null) {
                    pageIndicator.setY(
                            indicatorYRange.beginY + (indicatorYRange.endY - indicatorYRange.beginY) * delta);
                }
            } else if (direct == -1) {
                // Intent to close
                if (workspace2 != null && workspaceScaleRange != null) {
                    // Example: with begin 1.0, end 0.71875 and delta 0.5, the scale is 0.71875 +
                    // 0.28125 × 0.5 = 0.859375, halfway back to full size.
                    float scale = workspaceScaleRange.endScale
                            + (workspaceScaleRange.beginScale - workspaceScaleRange.endScale) * delta;
                    workspace2.setScale(scale);
                }

                if (pageIndicator != null && indicatorYRange != null) {
                    // Uses the same linear form as the scale. For example, endY 500, beginY 40 and
                    // delta 0.25 give 500 − 460 × 0.25 = 385.
                    pageIndicator.setY(
                            indicatorYRange.endY + (indicatorYRange.beginY - indicatorYRange.endY) * delta);
                }
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Settles the drag on release. Opening applies the direction effect and eases to the end
     * values. Closing fades the backboards and eases back to the begin values. Other directions
     * only cancel the workspace scroll.
     */
    public boolean moveHalfDrawerAnimation(int direct) {
        boolean ret = false;
        if (homeScreenCallback == null || !homeScreenCallback.isFolderOpened()) {
            if (workspace2 != null && workspace2.isMoving()) {
                workspace2.onTouchCancelled(workspace2, null);
            }
            if (direct == 1) {
                // Intent to open
                workspace2.applyDirectionEffect(direct);

                playOpenToHalfDrawerComplete();
            } else if (direct == -1) {
                // Intent to close
                workspace2.fadeOutBackboards();
                playCloseFromHalfDrawerComplete();
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Snaps straight back to the home state with no animation. Running workspace actions are
     * stopped first, so an easing action cannot overwrite the begin scale and Y set here.
     */
    public boolean setupDropTarget() {
        boolean ret = false;
        Log.e("ray.ellis", "dismissHalfWidgetDrawer()");

        if (homeScreenCallback == null || !homeScreenCallback.isFolderOpened()) {
            if (workspace2.isMoving()) {
                workspace2.onTouchCancelled(workspace2, null);
            }
            workspace2.stopAllActions();
            workspace2.applyDirectionEffect(-1);

            if (workspace2 != null && workspaceScaleRange != null) {
                float beginScale = workspaceScaleRange.beginScale;
                workspace2.setScale(beginScale);
            }

            if (pageIndicator != null && indicatorYRange != null) {
                float beginY = indicatorYRange.beginY;
                pageIndicator.setY(beginY);
                Log.e("ray.ellis", "dismissHalfWidgetDrawer()   beginY = " + beginY);
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Undoes a drag that did not finish. A drag that was opening (1) eases back to the closed
     * values, and one that was closing (-1) eases to the open values, after the workspace restores
     * its direction effect.
     */
    public boolean playHalfDrawerReverseAnimation(int direct) {
        boolean ret = false;
        if (homeScreenCallback == null || !homeScreenCallback.isFolderOpened()) {
            if (workspace2 != null) {
                if (workspace2.isMoving()) {
                    workspace2.onTouchCancelled(workspace2, null);
                }

                workspace2.restoreDirectionEffect(direct);
            }

            if (direct == 1) {
                playCloseFromHalfDrawerComplete();
            } else if (direct == -1) {
                playOpenToHalfDrawerComplete();
            }

            ret = true;
        }

        return ret;
    }

    private void playOpenToHalfDrawerComplete() {
        Log.e("ray.ellis", "playDragAnimationHomeScreenToHalfDrawerComplete()");
        if (workspace2 != null && workspaceScaleRange != null) {
            // Eases the workspace to endScale over 0.63 using interpolator 28. The stop listener
            // sets endScale directly, so the workspace ends on the exact target whenever the
            // action stops.
            final UIScaleToAction workSpaceScaleAction = UIScaleToAction.obtain(0.63f, workspaceScaleRange.endScale);
            final UIEaseInterpolationAction action = UIEaseInterpolationAction.obtain(workSpaceScaleAction,
                    InterpolatorFactory.createInterpolator(28));
            action.addListener(new UIAction.UIActionAdapter() {
                @Override
                public void onActionStop(UIAction action) {
                    workspace2.setScale(workspaceScaleRange.endScale);
                }
            });
            workspace2.runAction(action);
        }

        if (pageIndicator != null && indicatorYRange != null) {

            // Moves only Y. The current X is passed as the target, so the indicator slides
            // vertically to endY.
            UIMoveToAction pageIndicatorMoveToAction = UIMoveToAction.obtain(0.63f, pageIndicator.getX(),
                    indicatorYRange.endY);
            UIEaseInterpolationAction action = UIEaseInterpolationAction.obtain(pageIndicatorMoveToAction,
                    InterpolatorFactory.createInterpolator(28));
            action.addListener(new UIAction.UIActionAdapter() {
                @Override
                public void onActionStop(UIAction action) {
                    pageIndicator.setY(indicatorYRange.endY);
                    Log.e("ray.ellis", "playDragAnimationHomeScreenToHalfDrawerComplete()   endY = " + indicatorYRange.endY);
                }
            });
            pageIndicator.runAction(action);
        }
    }

    private void playCloseFromHalfDrawerComplete() {
        Log.e("ray.ellis", "playDragAnimationHalfDrawerToHomeScreenComplete()");
        if (workspace2 != null && workspaceScaleRange != null) {
            // The close uses an ease-in with rate 0.25 instead of the interpolator used for
            // opening. When it stops, the workspace is set to beginScale and given the -1
            // direction effect.
            UIScaleToAction workSpaceScaleAction = UIScaleToAction.obtain(0.63f, workspaceScaleRange.beginScale);
            UIEaseInAction workSpaceElasticOutAction = UIEaseInAction.obtain(workSpaceScaleAction, 0.250f);
            workSpaceElasticOutAction.addListener(new UIAction.UIActionAdapter() {
                @Override
                public void onActionStop(UIAction action) {
                    workspace2.setScale(workspaceScaleRange.beginScale);
                    workspace2.applyDirectionEffect(-1);
                }
            });
            workspace2.runAction(workSpaceElasticOutAction);
        }

        if (pageIndicator != null && indicatorYRange != null) {
            // Mirrors the open step: the indicator slides at its current X back to beginY, and the
            // stop listener pins it there.
            UIMoveToAction pageIndicatorMoveToAction = UIMoveToAction.obtain(0.63f, pageIndicator.getX(),
                    indicatorYRange.beginY);
            UIEaseInAction indicatorElasticOutAction = UIEaseInAction.obtain(pageIndicatorMoveToAction, 0.250f);
            indicatorElasticOutAction.addListener(new UIAction.UIActionAdapter() {
                @Override
                public void onActionStop(UIAction action) {
                    pageIndicator.setY(indicatorYRange.beginY);
                    Log.e("ray.ellis", "playDragAnimationHalfDrawerToHomeScreenComplete()   beginY = " + indicatorYRange.beginY);
                }
            });
            pageIndicator.runAction(indicatorElasticOutAction);
        }
    }

    private float computeEndScale(float maxHeight) {
        // The scale at which the workspace, shifted by its bottom margin, fits above the drawer
        // and the indicator. With height 1600, margin 100, drawer 500 and indicator 50, the result
        // is (100 + 1600 − 500 − 50) / 1600 = 0.71875. With no drawer, the drawer height counts as
        // 0.
        float workspaceHeight = workspace2.getHeight();
        float marginBottom = workspace2.getMarginBottom();
        float indicatorHeight = 0;
        if (pageIndicator != null) {
            indicatorHeight = pageIndicator.getHeight();
        }
        return (marginBottom + workspaceHeight - maxHeight - indicatorHeight) / workspaceHeight;
    }

    // Indicator Y centred in the space left between the drawer and the scaled workspace.
    float computeAnimatedY(float maxHeight, float value) {
        // Continuing the example with endScale 0.71875: the scaled height is 1150, the leftover
        // gap is (100 + 1600 − 500 − 1150) / 2 = 25, so Y = 25 + 500 − 25 = 500. That value is
        // then multiplied by the factor.
        float workspaceHeight = workspace2.getHeight();
        float marginBottom = workspace2.getMarginBottom();
        float newWorkspaceHeight = workspaceHeight * workspaceScaleRange.endScale;
        float indicatorHeight = 0;
        if (pageIndicator != null) {
            indicatorHeight = pageIndicator.getHeight();
        }
        return ((marginBottom + workspaceHeight - maxHeight - newWorkspaceHeight) / 2.0f + maxHeight
                - indicatorHeight / 2.0f) * value;
    }

    /**
     * Handles smart-move notices. It places the moved item in its new container first and clears
     * it from the source only if that succeeds. Containers -100 go through the workspace and -101
     * through the hotseat. Positive or special ids are folders, and any other source id is only
     * logged.
     */
    private UINotificationListener smartMovingListener = new UINotificationListener() {

        @Override
        public void onReceive(Object object) {
            // Notices that are not SmartMoveInfo, including null, are ignored.
            if (object == null || !(object instanceof SmartMoveInfo)) {
                return;
            }

            SmartMoveInfo parameters = (SmartMoveInfo) object;
            long _containerNew = parameters.container;
            ItemInfo movedItem = parameters.node.getItemInfo();
            long _id = movedItem.container;
            ItemNode node = parameters.node;

            movedItem.cellX = parameters.cellY;
            movedItem.cellY = parameters.screen;
            movedItem.screen = parameters.cellX;

            // When the target is -100, a move that stays in -100 is repositioned in place. From
            // anywhere else, the item must first bind to the workspace, and only then is the
            // hotseat cell disposed or the source folder told.
            if (_containerNew == -100) {
                if (_id == -100) {
                    if (workspace != null) {
                        workspace.moveItem(node, parameters.cellX, parameters.cellY, parameters.screen);
                    }
                } else if (!bindWorkspaceApp(movedItem)) {
                    // the workspace did not take the item
                } else if (_id == -101) {
                    if (hotseat != null) {
                        hotseat.disposeHotseatCell(node);
                    }
                } else if ((_id > 0) || LauncherSettings.FavoritesColumns.isSpecialId(_id)) {
                    notifySourceFolder(_id, node);
                } else {
                    Log.d("MIHomeScreen", "the " + movedItem.toString()
                            + "' container(" + movedItem.container + ") is error");
                }
            } else if (_containerNew == -101) {
                // Mirrors the workspace case for -101. A move inside it is repositioned, and from
                // elsewhere the hotseat must accept the item before the source view is cleared.
                if (_id == -101) {
                    if (hotseat != null) {
                        hotseat.moveNode(node, parameters.screen, parameters.cellX, parameters.cellY);
                    }
                } else if (hotseat == null || !hotseat.addAppInfo(movedItem)) {
                    // the hotseat did not take the item
                } else if (_id == -100) {
                    if (workspace != null) {
                        workspace.removeItemView(node);
                    }
                } else if ((_id > 0) || LauncherSettings.FavoritesColumns.isSpecialId(_id)) {
                    notifySourceFolder(_id, node);
                } else {
                    Log.d("MIHomeScreen", "the " + movedItem.toString()
                            + "' container(" + movedItem.container + ") is error");
                }
            } else if ((_containerNew > 0) || LauncherSettings.FavoritesColumns.isSpecialId(_containerNew)) {
                // Moves within the same folder are left alone. For a move into another folder, the
                // host must know the folder, and the item is added at that folder's cell in the
                // workspace or hotseat, depending on its container.
                if (_containerNew == _id) {
                    // the move not support by now.
                } else if (homeScreenCallback != null) {
                    final FolderInfo folderInfo = homeScreenCallback.findFolderInfo(_containerNew);
                    if (folderInfo != null) {
                        long folderContainer = folderInfo.container;
                        int folderCellX = folderInfo.cellX;
                        int folderCellY = folderInfo.cellY;
                        int folderScreen = folderInfo.screen;
                        final boolean isWorkSpaceFolder = folderContainer == -100;

                        if (isWorkSpaceFolder) {
                            if (workspace != null) {
                                boolean successed = workspace.addToFolderAt(folderScreen, folderCellX, folderCellY,
                                        movedItem);
                                // The source is cleaned up only after the folder has taken the
                                // item, so a failed add leaves the item where it was.
                                if (successed) {
                                    if (workspace != null && _id == -100) {
                                        workspace.removeItemView(node);
                                    } else if (hotseat != null && _id == -101) {
                                        hotseat.disposeHotseatCell(node);
                                    } else if ((_id > 0) || LauncherSettings.FavoritesColumns.isSpecialId(_id)) {
                                        notifySourceFolder(_id, node);
                                    } else {
                                        Log.d("MIHomeScreen", "the " + movedItem.toString()
                                                + "' container(" + movedItem.container + ") is error");
                                    }
                                }
                            }
                        } else if (folderContainer == -101) {
                            if (hotseat != null) {
                                boolean successed = hotseat.addToFolderAt(folderScreen, folderCellX, folderCellY,
                                        movedItem);
                                if (successed) {
                                    if (workspace != null && _id == -100) {
                                        workspace.removeItemView(node);
                                    } else if (hotseat != null && _id == -101) {
                                        hotseat.disposeHotseatCell(node);
                                    } else if ((_id > 0) || LauncherSettings.FavoritesColumns.isSpecialId(_id)) {
                                        notifySourceFolder(_id, node);
                                    } else {
                                        Log.d("MIHomeScreen", "the " + movedItem.toString()
                                                + "' container(" + movedItem.container + ") is error");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Finds the view of the source folder and tells it the node has moved out. A workspace
        // folder is found by page and cell, and a hotseat folder by its screen value used as a
        // child index.
        private void notifySourceFolder(long folderId, UINode node) {
            if (homeScreenCallback != null) {
                FolderInfo folderInfo = homeScreenCallback.findFolderInfo(folderId);
                UserFolderInfo sourcefolderInfo = (UserFolderInfo) folderInfo;

                long container = sourcefolderInfo.container;
                if (container == -100) {
                    if (workspace != null) {
                        UICellLayout cellLayout = (UICellLayout) workspace.getPageAt(sourcefolderInfo.screen);
                        if (cellLayout != null) {
                            ItemNode cell = (ItemNode) cellLayout.getChildAt(sourcefolderInfo.cellX,
                                    sourcefolderInfo.cellY);
                            if (cell != null && cell instanceof BaseFolderView) {
                                BaseFolderView folderLayout = (BaseFolderView) cell;
                                folderLayout.onCellMoved(node);
                            }
                        }
                    }
                } else if (container == -101) {
                    if (hotseat != null) {
                        // Checks the index against the child count, so a stale screen value finds
                        // no view and the folder is not told.
                        if (sourcefolderInfo.screen < hotseat.getChildCount()) {
                            UINode itenView = hotseat.getItemAt(sourcefolderInfo.screen);
                            if (itenView instanceof BaseFolderView) {
                                BaseFolderView hotseatFolderItem = (BaseFolderView) itenView;
                                hotseatFolderItem.onCellMoved(node);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Hands the whole list to workspace2. Unlike the other add methods, it does not check whether
     * the screen is disposed.
     */
    public void addToolApps(ArrayList<AppShortcutInfo> applications) {
        workspace2.addToolAppsToFolder(applications);
    }

    /**
     * While not disposed, each listed folder is passed to workspace2.addFolder in order.
     */
    public void removeExceptionFolders(ArrayList<UserFolderInfo> exceptionFolderInfos) {
        if (!this.isDisposed()) {
            for (UserFolderInfo itemInfo : exceptionFolderInfos) {
                workspace2.addFolder(itemInfo);
            }
        }
    }

    @Override
    public void onHomePressed() {
        // The notification is posted before any folder closing or page snapping, so its listeners
        // see the state before the home press.
        UINotificationCenter.getInstance().postNotification("pressed_home_button");

        if (homeScreenCallback != null && homeScreenCallback.isFolderOpened()) {
            homeScreenCallback.closeFolder();
        }

        if (hasOpenFolder()) {
            closeFolder();
        }
        // Snaps to the default page only when the screen is on another page and no item click has
        // happened since the last resume.
        if (workspace.getCurrentPage() != workspace.getDefaultPage() && !dragStarted) {
            workspace.snapToPage(workspace.getDefaultPage());
            dragStarted = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag set by item clicks, so the next home press can snap back to the default
        // page.
        dragStarted = false;
    }
}
