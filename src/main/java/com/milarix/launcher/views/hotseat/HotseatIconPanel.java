/*
 * Lays out and drives the icon row of a hotseat panel: setDimensions turns workspace preferences,
 * or built-in defaults when no Android context is available, into portrait and landscape cell,
 * text and icon rectangles. The folder and app icon factories, createTextAppIconView and
 * startLayoutAnimation read these fields, so they depend on setDimensions having run first. Taps
 * go through the gesture adapter to launchItem, which plays a click effect and then starts the
 * item through startActivityFor. The clickPending flag is shared between launchItem and its finish
 * runnable and blocks overlapping launches. acceptDrop filters dragged item types, and
 * createDragPreview snapshots icons without their unread sign.
 */
package com.milarix.launcher.views.hotseat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcher.views.iconsign.folder.UnreadSignFolderVariant;
import com.milarix.launcher.views.relatedapp.RelatedAppManager;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.log.StatisticsLogger;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.nodes.clickeffect.ScaleFadeClickEffect;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.folder.FolderView3;
import com.milarix.launcherframework.views.hotseat.HotseatCallback;
import com.milarix.launcherframework.views.hotseat.HotseatPanel;
import com.milarix.launcherframework.views.hotseat.utils.HotseatViewUtils;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.launcherframework.views.iconsign.SignRefreshListener;
import com.milarix.launcherframework.views.iconsign.UnreadCountSignView;
import com.milarix.launcherframework.views.iconsign.UnreadDotSignView;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIRenderTexture;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;

/**
 * Every layout field comes in a portrait and a landscape copy, and the factories below pass both
 * copies together to each icon view. Until setDimensions runs, the cell sizes are 0 and the
 * rectangles are null.
 */
public class HotseatIconPanel extends HotseatPanel {
    // 竖屏下icon的尺寸大小信息
    private int cellWidthPortrait = 0;
    private int cellHeightPortrait = 0;
    private int iconAreaHeightPortrait;
    private int textWidthPortrait;
    private int textHeightPortrait;
    private float iconTextGapPortrait;
    /**
     * Created on the first setDimensions call and then updated in place with setBounds on later
     * calls. The other three rectangles follow the same rule.
     */
    private IntRect iconRectPortrait;
    private IntRect textRectPortrait;

    // 横屏下icon的尺寸大小信息
    private int cellWidthLandscape = 0;
    private int cellHeightLandscape = 0;
    private int iconAreaHeightLandscape;
    private int textWidthLandscape;
    private int textHeightLandscape;
    private float iconTextGapLandscape;
    private IntRect iconRectLandscape;
    private IntRect textRectLandscape;

    public HotseatIconPanel(HotseatCallback hotseatCallback, FolderCallback folderCallback) {
        super(hotseatCallback, folderCallback);
    }

    @Override
    protected UINode createDragPreview(UINode view) {
        // The sign visibility is saved, turned off while the UIRenderTexture is built, and then
        // put back, so the drag image has no badge while the icon itself keeps its earlier state.
        if (view instanceof UnreadCountSignView) {
            boolean lastSign = ((UnreadCountSignView) view).isSignVisible();
            // 如果带签名，则截屏克隆不带签名的图片
            ((UnreadCountSignView) view).setSignVisible(false);
            UINode snapshot = new UIRenderTexture(view);
            ((UnreadCountSignView) view).setSignVisible(lastSign);
            return snapshot;
        }

        // Folder icons that carry an unread sign get the same hide, snapshot and restore treatment
        // as app icons.
        if (view instanceof UnreadSignFolderVariant) {
            boolean lastSign = ((UnreadSignFolderVariant) view).isSignVisible();
            ((UnreadSignFolderVariant) view).setSignVisible(false);
            UINode snapshot = new UIRenderTexture(view);
            ((UnreadSignFolderVariant) view).setSignVisible(lastSign);
            return snapshot;
        }

        // Views with no sign are snapshotted as they are.
        return new UIRenderTexture(view);
    }

    /**
     * 重新指定Hotseat排列的Cell的宽度和高度，同时根据当前的Cell的宽度和高度，以及Icon的宽度和高度等信息
     * 
     * @param width 指定的Hotseat的宽度
     * @param height 指定的Hotseat的高度
     */
    @Override
    public void setDimensions(int width, int height) {
        // Gdx.cntx can be null. In that case every preference read below is skipped and the
        // hard-coded defaults are used.
        Context context = null;
        if (Gdx.cntx != null) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }

        // 重新设定所有的icon的布局大小信息
        int iconSize = 80;
        int containerSize = 80;
        // Without a callback, both the icon width and the icon height fall back to 80.
        if (callback != null) {
            iconSize = callback.getIconWidth();
            containerSize = callback.getIconHeight();
        }

        // 竖屏 获取icon的布局信息到内存中
        cellWidthPortrait = 160;
        cellHeightPortrait = 160;
        if (null != context) {
            cellWidthPortrait = WorkspacePreferences.getCellWidth(context, cellWidthPortrait);
            cellHeightPortrait = WorkspacePreferences.getCellHeight(context, cellHeightPortrait);
        }

        // 横屏
        cellWidthLandscape = 160;
        cellHeightLandscape = 160;
        if (null != context) {
            cellWidthLandscape = WorkspacePreferences.getLandscapeCellWidth(context,
                    cellWidthLandscape);
            cellHeightLandscape = WorkspacePreferences.getLandscapeCellHeight(context,
                    cellHeightLandscape);
        }

        // 竖屏
        iconTextGapPortrait = 20.0f;
        if (null != context) {
            iconTextGapPortrait = WorkspacePreferences.getTextSize(context, iconTextGapPortrait);
        }

        // 横屏
        iconTextGapLandscape = 20.0f;
        if (null != context) {
            iconTextGapLandscape = WorkspacePreferences.getLandscapeTextSize(context,
                    iconTextGapLandscape);
        }

        // 竖屏 文字区域的大小
        textWidthPortrait = 100;
        if (null != context) {
            textWidthPortrait = WorkspacePreferences.getIconTextWidth(context, textWidthPortrait);
        }

        // 横屏
        textWidthLandscape = 100;
        if (null != context) {
            textWidthLandscape = WorkspacePreferences.getLandscapeIconTextWidth(context,
                    textWidthLandscape);
        }

        // 竖屏 图标区域的大小
        iconAreaHeightPortrait = 150;
        if (null != context) {
            iconAreaHeightPortrait = WorkspacePreferences.getIconTextHeight(context,
                    iconAreaHeightPortrait);
        }

        // 横屏
        iconAreaHeightLandscape = 150;
        if (null != context) {
            iconAreaHeightLandscape = WorkspacePreferences.getLandscapeIconTextHeight(context,
                    iconAreaHeightLandscape);
        }

        // 竖屏
        textHeightPortrait = 30;
        if (null != context) {
            textHeightPortrait = WorkspacePreferences.getIconTextTextHeight(context,
                    textHeightPortrait);
        }

        // 横屏
        textHeightLandscape = 30;
        if (null != context) {
            textHeightLandscape = WorkspacePreferences.getLandscapeIconTextTextHeight(context,
                    textHeightLandscape);
        }

        // 算出中心区域后的,指定图片的位置
        // 先处理竖屏

        // sign icon
        int iconx = (cellWidthPortrait - iconSize) / 2;
        int icony = (cellHeightPortrait - iconAreaHeightPortrait) / 2;

        // The icon rect takes its width from callback.getIconWidth() and its height from
        // callback.getIconHeight(). Both are 80 when there is no callback.
        int iconw = iconSize;
        int iconh = containerSize;
        if (null == iconRectPortrait) {
            iconRectPortrait = new IntRect(iconx, icony, iconw, iconh);
        } else {
            iconRectPortrait.setBounds(iconx, icony, iconw, iconh);
        }

        // 横屏
        int iconxLand = (cellWidthLandscape - iconSize) / 2;
        int iconyLand = (cellHeightLandscape - iconAreaHeightLandscape) / 2;

        int iconwLand = iconSize;
        int iconhLand = containerSize;
        if (null == iconRectLandscape) {
            iconRectLandscape = new IntRect(iconxLand, iconyLand, iconwLand, iconhLand);
        } else {
            iconRectLandscape.setBounds(iconxLand, iconyLand, iconwLand, iconhLand);
        }

        // The text rect is centred horizontally and its bottom edge meets the bottom of the icon
        // area. With the defaults, x = (160 - 100) / 2 = 30 and y = 160 - 5 - 30 = 125, so the
        // text covers y 125 to 155 and 155 = 5 + 150.
        int textx = (cellWidthPortrait - textWidthPortrait) / 2;
        int texty = cellHeightPortrait - ((cellHeightPortrait - iconAreaHeightPortrait) / 2)
                - textHeightPortrait;
        int textw = textWidthPortrait;
        int texth = textHeightPortrait;
        if (null == textRectPortrait) {
            textRectPortrait = new IntRect(textx, texty, textw, texth);
        } else {
            textRectPortrait.setBounds(textx, texty, textw, texth);
        }

        // 横屏
        int textxLand = (cellWidthLandscape - textWidthLandscape) / 2;
        int textyLand = cellHeightLandscape
                - ((cellHeightLandscape - iconAreaHeightLandscape) / 2) - textHeightLandscape;
        int textwLand = textWidthLandscape;
        int texthLand = textHeightLandscape;
        if (null == textRectLandscape) {
            textRectLandscape = new IntRect(textxLand, textyLand, textwLand, texthLand);
        } else {
            textRectLandscape.setBounds(textxLand, textyLand, textwLand, texthLand);
        }

        // The width and height parameters are only passed on here. None of the cell or rect values
        // above are derived from them.
        super.setDimensions(width, height);
    }

    @Override
    protected void startActivityFor(Context context, UIView iconView, Intent intent, Object item) {
        // An UnreadDotSignView that shows its dot and has an unread intent launches that intent
        // instead of the item's own, and then returns without calling the base launch. If the dot
        // is hidden or there is no unread intent, control falls through to super without calling
        // refresh.
        if (iconView instanceof UnreadDotSignView) {
            UnreadDotSignView unreadView = ((UnreadDotSignView) iconView);
            if (unreadView.isDotVisible()) {
                Intent iconIntent = unreadView.getUnreadIntent();
                if (iconIntent != null) {
                    // The package starts as intent.getPackage(), and the intent's component, when
                    // set, overrides both the package and the class name. The intent is
                    // dereferenced here, so it must be non-null on this path.
                    String packageName = intent.getPackage();
                    String className = null;
                    ComponentName component = intent.getComponent();
                    if (component != null) {
                        packageName = component.getPackageName();
                        className = component.getClassName();
                    }
                    // An extra is added only for a value that was found, so the unread intent may
                    // carry neither extra, one, or both.
                    if (packageName != null) {
                        iconIntent.putExtra("package", packageName);
                    }
                    if (className != null) {
                        iconIntent.putExtra("class", className);
                    }
                    if (iconView instanceof SignRefreshListener) {
                        SignRefreshListener signRefresh = (SignRefreshListener) iconView;
                        signRefresh.refresh();
                    }
                    // With a null context the unread intent is neither handled nor logged, but the
                    // method still returns early.
                    if (context != null) {
                        LiveSdkHelper.handleIntent(context, iconIntent);
                        StatisticsLogger.recordIntentLaunch(context, intent, item, 3);
                    }
                    return;
                }
            }
        } else if (iconView instanceof SignRefreshListener) {
            SignRefreshListener signRefresh = (SignRefreshListener) iconView;
            signRefresh.refresh();
        }

        super.startActivityFor(context, iconView, intent, item);
    }

    /**
     * 创建文件夹对象
     */
    @Override
    protected BaseFolderView createFolderIcon(UserFolderInfo info) {
        FolderView3 folderView = null;

        // Returns null when either the app or the callback is absent. Callers must accept a null
        // folder view.
        if (Gdx.app == null || callback == null) {
            return null;
        }

        Context context = (Context) Gdx.cntx.getApplicationContext();

        boolean enableIconText = WorkspacePreferences.isSupportIconText(context);

        CustomTrueTypeFont font = null;
        if (callback != null) {
            font = callback.getFont();
        }

        // Falls back to a newly constructed font when the callback supplies none, so the text
        // layout always has a font.
        if (font == null) {
            font = new CustomTrueTypeFont();
        }

        int orientation = ScreenOrientation.getScreenOrientation();
        // Only ORIENTATION_PORTRAIT counts as portrait. Any other value picks the landscape cell size.
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = isPortrait ? cellWidthPortrait : cellWidthLandscape;
        int height = isPortrait ? cellHeightPortrait : cellHeightLandscape;

        int containerWidth = callback.getIconWidth();
        int containerHeight = callback.getIconHeight();

        // The folder rectangle sits at the origin and matches the container size.
        IntRect mFolderRect = new IntRect(0, 0, containerWidth, containerHeight);
        // Without icon text, both orientations use the container size, a null text rect, a gap of
        // 0 and a null font. With icon text, the cell size of the current orientation is used
        // together with both full layout sets.
        if (!enableIconText) {
            folderView = new UnreadSignFolderVariant(folderCallback, info, containerWidth, containerHeight,
                    containerWidth, containerHeight, mFolderRect, null, 0,
                    containerWidth, containerHeight, mFolderRect, null, 0, null);
            folderView.ignoreAnchorPointForPosition(true);
        } else {

            // 文件夹icon的大小
            folderView = new UnreadSignFolderVariant(folderCallback, info, width, height,
                    textWidthPortrait, iconAreaHeightPortrait, iconRectPortrait, textRectPortrait,
                    iconTextGapPortrait, textWidthLandscape, iconAreaHeightLandscape,
                    iconRectLandscape, textRectLandscape, iconTextGapLandscape, font);
            folderView.ignoreAnchorPointForPosition(true);
        }

        return folderView;
    }

    @Override
    protected LauncherIconView createAppIcon(ShortcutItemInfo info) {
        LauncherIconView iconView = null;

        if (Gdx.app == null || callback == null) {
            return null;
        }

        // 画单个item的情况下，使用默认的窗口大小来初始化
        Context context = (Context) Gdx.cntx.getApplicationContext();
        int containerWidth = callback.getIconWidth();
        int containerHeight = callback.getIconHeight();

        boolean enableIconText = WorkspacePreferences.isSupportIconText(context);

        // 如果没有支持ICON + 文字的模式的话，就只处理原来的SignIcon逻辑
        if (!enableIconText) {
            // Without icon text the fallback chain is: a dynamic icon, then a sign icon sized to
            // the container, then a plain hotseat icon. The first non-null result is returned
            // unchanged.
            iconView = loadDynamicIcon(context, info);
            if (iconView == null) {
                iconView = loadSignIcon(context, info, containerWidth, containerHeight);
                if (iconView == null) {
                    //根据containerWidth，containerHeight，忽略Cell Size进行处理
                    iconView = HotseatViewUtils.createHotseatIcon(info, containerWidth, containerHeight);
                }
            }
        } else {
            // iconText支持带动态iconText的终端
            iconView = loadDynamicIcon(context, info);
            if (iconView == null) {
                CustomTrueTypeFont font = null;
                if (callback != null) {
                    // In this path the font can stay null, and it is passed on as it is, unlike in
                    // createFolderIcon.
                    font = callback.getFont();
                }

                // 动态加载失败后，创建带文字签名的图标
                iconView = createTextAppIconView(info, font);
                if (iconView == null) {
                    // 如果前面加载动态签名icon的方式都失败了，则这里只处理普通的icon显示
                    int orientation = ScreenOrientation.getScreenOrientation();
                    boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
                    int width = isPortrait ? cellWidthPortrait : cellWidthLandscape;
                    int height = isPortrait ? cellHeightPortrait : cellHeightLandscape;

                    // info.title is dereferenced, so a shortcut reaching this fallback must have a
                    // title.
                    iconView = new LauncherIconView(info.title.toString(), isPortrait, width,
                            height, textWidthPortrait, iconAreaHeightPortrait, iconRectPortrait,
                            textRectPortrait, iconTextGapPortrait, textWidthLandscape,
                            iconAreaHeightLandscape, iconRectLandscape, textRectLandscape,
                            iconTextGapLandscape, font);
                }

                // 其锚点的位置不根据cell的位置进行偏移了，而是根据其自身的大小进行偏移
                iconView.ignoreAnchorPointForPosition(true);

                // 绑定该图标对应的数据
                iconView.setItemInfo(info);
            }
        }

        return iconView;
    }

    @Override
    protected UIGestureAdapter createGestureAdapter() {
        return new UIGestureAdapter() {

            @Override
            public void onTap(UIInputEvent event, float x, float y, int count, int button) {

                // 锁定状态下，取消其他节点的触摸焦点
                if (isLocked()) {
                    cancelOtherTouchFocus(null);
                    return;
                }

                if (Gdx.app == null) {
                    return;
                }
                // The view that received the tap. Only LauncherIconView and BaseFolderView are
                // acted on, and any other view is ignored.
                UIView iconView = super.getView();
                Context context = (Context) Gdx.cntx.getApplicationContext();
                if (iconView instanceof LauncherIconView) {
                    ItemInfo info = ((LauncherIconView) iconView).getItemInfo();
                    // AppShortcutInfo is tested first, so an item that matches both types takes
                    // the app path and never reaches the shortcut-specific handling.
                    if (info instanceof AppShortcutInfo) {
                        AppShortcutInfo appInfo = (AppShortcutInfo) info;
                        Intent intent = appInfo.intent;
                        launchItem(iconView, intent, appInfo);
                        // The new-install flag is cleared both in memory and in the stored
                        // configuration, which is keyed by the flattened component name.
                        appInfo.newInstalled = false;

                        if (context != null && appInfo.getComponentName() != null) {
                            LauncherConfig.removeNewInstalled(context, appInfo.getComponentName().flattenToString());
                        }
                    } else if (info instanceof ShortcutItemInfo) {
                        ShortcutItemInfo shortInfo = (ShortcutItemInfo) info;
                        Intent intent = shortInfo.intent;
                        // 设置位置路径
                        float[] point = new float[] {iconView.getX(), iconView.getY()};
                        point = iconView.convertToWindowSpace(point[0], point[1]);
                        intent.setSourceBounds(new Rect((int) point[0], (int) point[1],
                                ((int) point[0] + (int) iconView.getWidth()), ((int) point[1] + (int) iconView.getHeight())));

                        if (shortInfo.getComponent() != null) {
                            String packageName = shortInfo.getComponent().getPackageName();
                            // Shortcuts whose component package matches isTargetPackage are not
                            // launched here. Shortcuts with no component are always launched.
                            if (!HotseatViewUtils.isTargetPackage(packageName.trim())) {
                                launchItem(iconView, intent, shortInfo);
                            }
                        } else {
                            launchItem(iconView, intent, shortInfo);
                        }

                        shortInfo.newInstalled = false;
                        if (context != null && shortInfo.getComponent() != null) {
                            LauncherConfig.removeNewInstalled(context, shortInfo.getComponent().flattenToString());
                        }

                        ShortcutItemInfo shortcutItemInfo = ((ShortcutItemInfo) info);
                        // Target-package items ask the callback to clear, and every other shortcut
                        // icon is attached to the related-app manager.
                        if(HotseatViewUtils.isTargetPackageItem(shortcutItemInfo)){
                            if (callback != null) {
                                callback.onClear();
                            }
                        } else {
                            RelatedAppManager.getInstance().attachIcon((LauncherIconView) iconView);
                        }
                    }
                } else if (iconView instanceof BaseFolderView) {
                    // 文件夹的图标的点击事件，点击Hotseat中的文件夹图标，表示需要打开文件夹，需要判断当前文件夹是否处于打开状态
                    UserFolderInfo info = (UserFolderInfo) ((BaseFolderView) iconView).getItemInfo();
                    // An already opened folder goes to closeOpenFolder. Any other tap goes through
                    // onFolderClick.
                    if (info.isOpened()) {
                        closeOpenFolder((BaseFolderView) iconView);
                    } else {
                        // 尝试打开关闭文件夹的逻辑
                        onFolderClick((BaseFolderView) iconView);
                    }
                }
            }
        };
    }

    @Override
    protected void launchItem(UIView iconView, final Intent intent, final Object item) {
        // Only ItemNode views are launched, because the non-5 click effect is played through
        // ItemNode.
        if (!(iconView instanceof ItemNode)) {
            return;
        }

        // 启动动画效果
        if (Gdx.cntx == null) {
            return;
        }
        // The activity context, not the application context, is used both to start activities and
        // to read the click-effect setting.
        final Context activityContext = (Context) Gdx.cntx.getActivityContext();
        if (activityContext != null) {
            final UIView view = iconView;
            // Runs when the click effect finishes. The LocalTheme action opens a fragment, a
            // shortcut whose shader_type extra is accepted by setShaderThemeType stops there, and
            // any other item is started through startActivityFor. Each branch resets clickPending.
            Runnable finishRunnable = new Runnable() {
                @Override
                public void run() {
                    if (intent != null && intent.getAction() != null
                            && intent.getAction().equals("com.lqlauncher.LocalTheme")) {
                        if (activityContext != null) {
                            LiveSdkHelper.showFragment(activityContext, 1, 2);
                        }
                        clickPending = false;
                    } else {
                        if (activityContext != null) {
                            // A missing extra yields -1. When setShaderThemeType returns true, no
                            // activity is started.
                            int shaderType = intent.getIntExtra("shader_type", -1);
                            if (ShaderThemeSettings.setShaderThemeType(activityContext.getApplicationContext(), shaderType)) {
                                clickPending = false;
                                return;
                            }
                        }
                        startActivityFor(activityContext, view, intent, item);
                        clickPending = false;
                    }
                }
            };
            // While an earlier click's effect is still pending, further taps are dropped without
            // playing an effect or launching anything.
            if (!clickPending) {
                // When the configured effect equals 5, a ScaleFadeClickEffect runs on a separate
                // container node. The container is given the icon's size and world position and is
                // added to the drag layer, so the effect plays above the hotseat. Any other value
                // is handed to the icon's own playClickEffect.
                if (LauncherConfig.getHotseatIconClickEffect(activityContext) == 5) {
                    final ScaleFadeClickEffect itemClickEffect = new ScaleFadeClickEffect();
                    UINode clickEffectNodeContainer = new UINode();
                    clickEffectNodeContainer.setSize(iconView.getSize());
                    float[] position = new float[] {iconView.getX(), iconView.getY()};
                    iconView.getParentNode().convertToWorldSpace(position);
                    clickEffectNodeContainer.setPosition(position[0], position[1]);
                    dragLayer.addChild(clickEffectNodeContainer);
                    itemClickEffect.playEffect(clickEffectNodeContainer, iconView, finishRunnable);
                } else {
                    ((ItemNode) iconView).playClickEffect(LauncherConfig.getHotseatIconClickEffect(activityContext), finishRunnable);
                }
                // The flag is set after the effect has been started and is cleared only by
                // finishRunnable.
                clickPending = true;
            }
        }

    }

    /**
     * 是否接受拖拽过来的数据对象
     */
    @Override
    public boolean acceptDrop(UIDragObject dragObject) {
        // 指定其所能接受的拖动的对象的类型
        if ((dragObject.mDragInfo instanceof AppShortcutInfo
                || dragObject.mDragInfo instanceof ShortcutItemInfo
                || dragObject.mDragInfo instanceof UserFolderInfo)
                && !(dragObject.mDragInfo instanceof DashItemInfo)
                && !(dragObject.mDragInfo instanceof DashFolderInfo)) {
            // prepareDrop runs for every item of an accepted type, even a folder that the fullness
            // check then rejects.
            if (callback != null) {
                callback.prepareDrop();
            }

            // The panel counts as full once its container holds defaultCount children or more.
            // Only folders are refused when full. For example, with defaultCount 5 and 5 children,
            // a folder drop returns false and a shortcut drop returns true.
            final boolean isFull = container.getChildrenCount() >= defaultCount;
            if (dragObject.mDragInfo instanceof UserFolderInfo && isFull) {
                return false;
            }
            return true;
        }
        return false;
    }

    /************************ 启用新文字签名方案相关内容 begin *********************************/
    protected LauncherIconView createTextAppIconView(ShortcutItemInfo info, CustomTrueTypeFont font) {
        // The sign tag is the component's string form when a component is set, and otherwise the
        // intent's string form.
        String tag = LauncherUtils.intentToString(info.intent);
        ComponentName componentName = info.getComponent();
        if (componentName != null) {
            tag = componentName.toString();
        }

        int orientation = ScreenOrientation.getScreenOrientation();
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = isPortrait ? cellWidthPortrait : cellWidthLandscape;
        int height = isPortrait ? cellHeightPortrait : cellHeightLandscape;

        // Can return null, and createAppIcon then falls back to a plain LauncherIconView.
        LauncherIconView iconView = IconSignManager.getInstance().createAppIconView(tag, isPortrait, info,
                width, height, textWidthPortrait, iconAreaHeightPortrait, iconRectPortrait,
                textRectPortrait, iconTextGapPortrait, textWidthLandscape,
                iconAreaHeightLandscape, iconRectLandscape, textRectLandscape, iconTextGapLandscape,
                font);

        return iconView;
    }

    // 加载文件夹，加载文件夹和加载iconItem的表现不一致，需要重写
    /** The size of an icon in the dock, in portrait. */
    private float getItemWidth() {
        // Uses the portrait icon rect width once setDimensions has created it, and the portrait
        // cell width before that.
        return iconRectPortrait != null ? iconRectPortrait.width : cellWidthPortrait;
    }

    private float getItemHeight() {
        // Uses the portrait icon rect height, or the portrait icon-area height while the rect is
        // null.
        return iconRectPortrait != null ? iconRectPortrait.height : iconAreaHeightPortrait;
    }

    @Override
    protected void startLayoutAnimation(UINode view) {
        // Nothing happens without a context or a callback. A folder view is built only while
        // folderHelper is null.
        if (Gdx.cntx == null || callback == null) {
            return;
        }
        Context context = (Context) Gdx.cntx.getApplicationContext();

        if (folderHelper == null) {
            boolean enableIconText = WorkspacePreferences.isSupportIconText(context);
            if (callback != null) {
                //必须指定DragMode方式
                setDragMode(1);
                float iconx = 0;
                float icony = 0;
                // In icon-text mode the folder starts at the icon's position inside the cell. With
                // the defaults and a margin of 0, x = (160 - 80) / 2 = 40 and y = 150 - 80 + 0 =
                // 70. Without icon text it starts at (0, 0).
                if (enableIconText) {
                    iconx = (cellWidthPortrait - getItemWidth()) / 2;
                    icony = iconAreaHeightPortrait - getItemHeight()
                            + WorkspacePreferences.getIconTextMargin(context, 0);
                }
                // The folder view is created with the item size and then shown immediately.
                createFolderView(view, iconx, icony, getItemWidth(), getItemHeight());
                showFolder();
            }
        }
    }

}
