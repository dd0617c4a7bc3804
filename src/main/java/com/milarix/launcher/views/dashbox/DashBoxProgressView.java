/*
 * Draws a dashboard launcher icon for an app that may still be downloading, with a mask, front
 * sprite, progress background, progress timer and percent label stacked over the icon sprite. The
 * constructor builds these overlays and registers appStatusListener with LiveSdkHelper, and
 * dispose unregisters it along with the DashIconNotifier observer. setItemInfo asks LiveSdk for
 * the app's status and checks whether the package is installed, and removes the overlays when
 * either says the app is ready. Download callbacks are posted to the GL thread, where they switch
 * between the two overlay states, update the percentage and strip the overlays once complete.
 * onReceive retextures the overlays for plain messages, and swaps in a new record, in the database
 * too, when it gets an ItemInfo.
 */
package com.milarix.launcher.views.dashbox;

import android.content.Context;
import android.content.Intent;

import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.engine.framework.util.PackageUtils;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.gamefolder.AppLaunchUtils;
import com.milarix.launcherframework.log.StatisticsLogger;
import com.milarix.launcherframework.utils.AppUtils;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.dashbox.DashIconDrawables;
import com.milarix.launcherframework.views.dashbox.DashIconNotifier;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.workspace.WorkspaceNotifications;
import com.milarix.uiengine.nodes.UIProgressTimer;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppStatus;

/**
 * The five overlay fields are set only in initSprites, which only the constructor calls, so once a
 * field is null it stays null. That happens when its texture was missing at construction or after
 * removeSprites. Every later method tests them for null on that basis.
 */
public class DashBoxProgressView extends LauncherIconView {
    // 下载进度条
    private UIProgressTimer progressTimer = null;
    // 百分比显示
    private UITextLabelTTF percentLabel = null;
    /**
     * The label size scales with screen density, so a density of 2 gives a 26-unit font.
     */
    private float labelFontSize = 13 * Gdx.graphics.getDensity();
    // 遮罩层
    private UISprite maskSprite = null;
    private UISprite frontSprite;
    private UISprite progressBgSprite;
    int state = 0;

    public DashBoxProgressView(String title, boolean isPortrait, int cellWidth, int cellHeight,
                               int iconTextWidth, int iconTextHeight, IntRect iconRectangle, IntRect textRectangle,
                               float textFontSize, int landscapeIconTextWidth, int landscapeIconTextHeight,
                               IntRect landscapeIconRectangle, IntRect landscapeTextRectangle, float landscapeTextFontSize, CustomTrueTypeFont textFactory) {
        super(title, isPortrait, cellWidth, cellHeight, iconTextWidth, iconTextHeight, iconRectangle,
                textRectangle, textFontSize, landscapeIconTextWidth, landscapeIconTextHeight,
                landscapeIconRectangle, landscapeTextRectangle, landscapeTextFontSize, textFactory, true);

        // initSprites copies the icon sprite's position and size into every overlay, so it must
        // run after the superclass constructor has built that sprite.
        initSprites();

        // Registration needs Gdx.cntx and a context. dispose unregisters the same listener under the
        // same checks.
        if (Gdx.cntx != null) {
            Context c = (Context) Gdx.cntx.getApplicationContext();
            if (c != null) {
                LiveSdkHelper.registerListener(c, appStatusListener);
            }
        }

        enableTouch();
    }

    @Override
    public void relayout(boolean isPortrait, int cellWidth, int cellHeight,
                         int iconTextWidth, int iconTextHeight, IntRect iconRectangle,
                         IntRect textRectangle, CustomTrueTypeFont textFactory, float textFontSize) {
        // The superclass moves the icon sprite first, and each overlay below then copies the icon
        // sprite's new geometry.
        super.relayout(isPortrait, cellWidth, cellHeight, iconTextWidth,
                iconTextHeight, iconRectangle, textRectangle, textFactory, textFontSize);

        if (maskSprite != null) {
            maskSprite.setPosition(getIconSprite().getPosition());
            maskSprite.setSize(getIconSprite().getSize());
        }

        // frontSprite takes only the icon's position and width, and progressBgSprite and
        // progressTimer below take only its position.
        if (frontSprite != null) {
            frontSprite.setPosition(getIconSprite().getPosition());
            frontSprite.setWidth(getIconSprite().getWidth());
        }

        if (progressBgSprite != null) {
            progressBgSprite.setPosition(getIconSprite().getPosition());
        }

        if (progressTimer != null) {
            progressTimer.setPosition(getIconSprite().getPosition());
        }

        if (percentLabel != null) {
            if (progressTimer != null) {
                // The label is centred on the timer, with its width divided by 1.9 rather than 2,
                // which moves it slightly left. For a timer at x 10, width 100, and a label 38
                // wide, x = 10 + 50 - 20 = 40.
                float x = progressTimer.getX() + progressTimer.getWidth() / 2 - percentLabel.getWidth() / 1.9f;
                float y = progressTimer.getY() + progressTimer.getHeight() / 2 - percentLabel.getHeight() / 2;
                percentLabel.setPosition(x, y);
            } else {
                // If there is no progress timer, the label sits at the icon's own position.
                percentLabel.setPosition(getIconSprite().getPosition());
            }
        }
    }

    @Override
    public void setItemInfo(ItemInfo itemInfo) {
        // Only dash records get this handling. Any other ItemInfo goes straight to the superclass
        // at the end.
        if (itemInfo instanceof DashItemInfo) {
            // The field is assigned directly, so for a dash record the superclass setter runs only
            // if the context check further down fails.
            super.itemInfo = itemInfo;

            // itemInfo is stored before this return, so without Gdx.cntx the view keeps the info but
            // skips the status query and icon load.
            if (Gdx.cntx == null) return;

            // The cast requires the application context to be a LauncherApplication.
            LauncherApplication c = (LauncherApplication) Gdx.cntx.getApplicationContext();

            DashItemInfo dashInfo = (DashItemInfo) itemInfo;
            AppData appInfo = buildAppInfo(dashInfo);
            AppStatus appStatus = LiveSdkHelper.queryAppStatus(c, appInfo);
            // A null status leaves the overlay as it is, so the installed check below decides on
            // its own.
            if (appStatus != null) {
                // A DOWNLOADED status or a full progress value both remove the overlay.
                if (appStatus.getStatus() == AppStatus.DOWNLOADED) {
                    removeSprites();
                } else if (appStatus.getProgress() == 100) {
                    removeSprites();
                }
            }
            String pkg = dashInfo.packageName;

            // An installed package removes the overlay whatever LiveSdk reported, so both checks
            // can call removeSprites. A second call finds the fields null and does nothing.
            boolean isInstalled = PackageUtils.isPackageInstalled(c, pkg);
            if (isInstalled) {
                removeSprites();
            }

            if (c != null) {
                Texture icon = dashInfo.getIcon(c.getIconCache(), this, false);
                // The texture is only replaced when the cache returns a different one from the
                // current icon.
                if (icon != null && icon != getIconTexture()) {
                    setIconTexture(icon);
                }
                String pkgName = dashInfo.packageName;
                DashIconNotifier.registerObserver(this, this, pkgName);
                // Returning here keeps super.setItemInfo from running on a dash record that has
                // already been handled.
                return;
            }
        }
        super.setItemInfo(itemInfo);
    }

    @Override
    public void setIconTexture(Texture texture) {
        // Only iconSprite is retextured, and nothing happens while it is null.
        if (iconSprite != null) {
            iconSprite.setTexture(texture);
        }
    }

    @Override
    public void dispose() {
        // The listener is unregistered before anything else so no further progress callbacks
        // arrive. Runnables already queued check isDisposed.
        if (Gdx.cntx != null) {
            Context c = (Context) Gdx.cntx.getApplicationContext();
            if (c != null) {
                LiveSdkHelper.unregisterListener(c, appStatusListener);
            }
        }

        // After an ItemInfo swap in onReceive the record may be a shortcut, so the package for the
        // notifier is taken from whichever type is present.
        String pkgName = null;
        ItemInfo itemInfo = getItemInfo();
        if (itemInfo instanceof DashItemInfo) {
            pkgName = ((DashItemInfo) itemInfo).packageName;
        } else if (itemInfo instanceof ShortcutItemInfo) {
            ShortcutItemInfo cutItemInfo = (ShortcutItemInfo) itemInfo;
            if (cutItemInfo.getComponent() != null) {
                pkgName = (cutItemInfo).getComponent().getPackageName();
            }
        }

        if (pkgName != null) {
            DashIconNotifier.unregisterObserver(this, pkgName);
        }
        // The superclass is disposed last, after this class has released its own registrations.
        super.dispose();
    }

    @Override
    public void onReceive(Object params) {
        // A non-ItemInfo parameter is treated as a notification message. An ItemInfo parameter
        // replaces this view's record.
        if (!(params instanceof ItemInfo)) {
            if ("icon_text_color_change".equals(params)) {
                super.onReceive(params);
            } else if ("language_changed".equals(params)) {
                if (!(params instanceof DashItemInfo)) {
                    super.onReceive(params);
                }
            } else {
                // Any other message refreshes each existing overlay from DashIconDrawables. A null
                // texture leaves that sprite as it was. The superclass then gets the same message.
                if (maskSprite != null) {
                    Texture bgTexture = DashIconDrawables.getBackgroundTexture();
                    if (bgTexture != null) {
                        maskSprite.setTexture(bgTexture);
                    }
                }

                if (frontSprite != null) {
                    Texture frontTexture = DashIconDrawables.getFrontTexture();
                    if (frontTexture != null) {
                        frontSprite.setTexture(frontTexture);
                    }
                }
                if (progressBgSprite != null) {
                    Texture progressBgTexture = DashIconDrawables.getProgressBackgroundTexture();
                    if (progressBgTexture != null) {
                        progressBgSprite.setTexture(progressBgTexture);
                    }
                }

                if (progressTimer != null) {
                    Texture progressTexture = DashIconDrawables.getProgressTexture();
                    if (progressTimer.getSprite() != null) {
                        progressTimer.getSprite().setTexture(progressTexture);
                    }
                }
                super.onReceive(params);
            }
        } else {
            // The ItemInfo branch: the new record takes over the old one's slot, replaces it in
            // the database, and drops the download overlay.
            Context ctx = null;
            if (Gdx.cntx != null) {
                ctx = (Context) Gdx.cntx.getApplicationContext();
            }
            ItemInfo existItemInfo = getItemInfo();
            ItemInfo newItemInfo = (ItemInfo) params;
            // The container is forced to -100 and the cell and screen are copied, so the new
            // record goes in the same place as the old one.
            newItemInfo.container = -100L;
            newItemInfo.cellX = existItemInfo.cellX;
            newItemInfo.cellY = existItemInfo.cellY;
            newItemInfo.screen = existItemInfo.screen;
            // setItemInfo runs before the database work, so an installed dash record has its
            // overlays removed and its icon loaded first.
            setItemInfo(newItemInfo);

            // Without a context only the in-memory record changes. The database rows and observers
            // stay as they were.
            if (ctx != null) {
                if (existItemInfo instanceof DashItemInfo) {
                    DashItemInfo existDashItem = (DashItemInfo) existItemInfo;
                    // The old dash record's package is cleared from the dashboard tables and its
                    // icon and new-install observers are dropped before its own row is deleted.
                    LauncherModel.deleteDashboardItemsForPackage(ctx, existDashItem.packageName);

                    if (existDashItem.packageName != null) {
                        DashIconNotifier.unregisterObserver(this, existDashItem.packageName);
                    }
                    WorkspaceNotifications.removeNewInstallObserver(this);
                }

                // The old row is deleted before the new one is added at the copied position, and
                // the old object is reset only after both writes.
                LauncherModel.deleteItemFromDatabase(ctx, existItemInfo);
                LauncherModel.addItemToDatabase(ctx, newItemInfo, newItemInfo.container, newItemInfo.screen, newItemInfo.cellX, newItemInfo.cellY, false);
                existItemInfo.reset();
            }

            // These steps match removeSprites: each overlay is detached, disposed and nulled.
            if (progressTimer != null) {
                progressTimer.removeFromParent();
                progressTimer.dispose();
                progressTimer = null;
            }

            if (percentLabel != null) {
                percentLabel.removeFromParent();
                percentLabel.dispose();
                percentLabel = null;
            }

            if (maskSprite != null) {
                maskSprite.removeFromParent();
                maskSprite.dispose();
                maskSprite = null;
            }

            if (frontSprite != null) {
                frontSprite.removeFromParent();
                frontSprite.dispose();
                frontSprite = null;
            }

            if (progressBgSprite != null) {
                progressBgSprite.removeFromParent();
                progressBgSprite.dispose();
                progressBgSprite = null;
            }
        }
    }

    /**
     * 初始化前景，背景，下载进度条，百分比显示
     */
    private void initSprites() {
        // 遮罩层
        Texture maskTexture = DashIconDrawables.getBackgroundTexture();
        // Each overlay is created only when DashIconDrawables supplies its texture, and it copies
        // the icon sprite's anchor handling so positions line up.
        if (maskTexture != null) {
            maskSprite = new UISprite(maskTexture);
            maskSprite.ignoreAnchorPointForPosition(getIconSprite().isIgnoreAnchorPointForPosition());
            maskSprite.setPosition(getIconSprite().getPosition());
            maskSprite.setSize(getIconSprite().getSize());
            // All overlays use z-order 2 and are added in this order: mask, front, progress
            // background, timer, label.
            addChild(maskSprite, 2);
        }

        Texture frontTexture = DashIconDrawables.getFrontTexture();
        if (frontTexture != null) {
            frontSprite = new UISprite(frontTexture);
            frontSprite.setAnchorPoint(0.5f, 0.5f);
            frontSprite.ignoreAnchorPointForPosition(getIconSprite().isIgnoreAnchorPointForPosition());
            frontSprite.setPosition(getIconSprite().getPosition());
            frontSprite.setWidth(getIconSprite().getWidth());
            addChild(frontSprite, 2);
        }

        Texture progressBgTexture = DashIconDrawables.getProgressBackgroundTexture();
        if (progressBgTexture != null) {
            progressBgSprite = new UISprite(progressBgTexture);
            progressBgSprite.ignoreAnchorPointForPosition(getIconSprite().isIgnoreAnchorPointForPosition());
            progressBgSprite.setPosition(getIconSprite().getPosition());
            addChild(progressBgSprite, 2);
        }


        // 初始化下载进度条
        Texture progressTexture = DashIconDrawables.getProgressTexture();
        if (progressTexture != null) {
            // Linear filtering smooths the progress texture when it is scaled.
            progressTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            UISprite sprite = new UISprite(progressTexture);
            progressTimer = new UIProgressTimer(sprite);
            progressTimer.ignoreAnchorPointForPosition(getIconSprite().isIgnoreAnchorPointForPosition());
            progressTimer.setPosition(getIconSprite().getPosition());
            // The timer starts empty until the first progress callback sets a value.
            progressTimer.setPercentage(0);
            addChild(progressTimer, 2);
        }

        // 初始化百分比
        percentLabel = new UITextLabelTTF("0%", labelFontSize);
        percentLabel.setAnchorPoint(0.5f, 0.5f);
        percentLabel.ignoreAnchorPointForPosition(getIconSprite().isIgnoreAnchorPointForPosition());
        if (progressTimer != null) {
            float x = progressTimer.getX() + progressTimer.getWidth() / 2 - percentLabel.getWidth() / 1.9f;
            float y = progressTimer.getY() + progressTimer.getHeight() / 2 - percentLabel.getHeight() / 2;
            percentLabel.setPosition(x, y);
        } else {
            percentLabel.setPosition(getIconSprite().getPosition());
        }
        addChild(percentLabel, 2);

        // New views start with only the front sprite visible.
        showInstallingState();
    }

    /**
     * Overlay fields that are null are skipped. Once removeSprites has run, this is not called
     * again, which is why the status runnables first test progressTimer for null.
     */
    private void showInstallingState() {
        // Hides every progress element and shows only the front sprite.
        if (progressTimer != null) progressTimer.setVisible(false);
        if (percentLabel != null) percentLabel.setVisible(false);
        if (progressBgSprite != null) progressBgSprite.setVisible(false);
        if (maskSprite != null) maskSprite.setVisible(false);
        if (frontSprite != null) frontSprite.setVisible(true);
    }

    /**
     * Shows the progress elements and hides the front sprite. Unlike showInstallingState, it
     * dereferences all five fields and so assumes none of them is null.
     */
    private void showReadyState() {
        progressTimer.setVisible(true);
        percentLabel.setVisible(true);
        progressBgSprite.setVisible(true);
        maskSprite.setVisible(true);
        frontSprite.setVisible(false);
    }

    public void launchItem() {
        // The activity context is used here, whereas the other methods use the application
        // context.
        ItemInfo itemInfo = getItemInfo();
        Context c = null;
        if (Gdx.cntx != null) {
            c = (Context) Gdx.cntx.getActivityContext();
        }
        if (itemInfo instanceof DashItemInfo) {
            DashItemInfo dashInfo = (DashItemInfo) itemInfo;
            // An installed package is launched through its own launch intent, wrapped in a
            // temporary ShortcutItemInfo with itemType 0 so the statistics logger can record it.
            if (c != null && PackageUtils.isPackageInstalled(c, dashInfo.packageName)) {
                Intent caIntent = AppLaunchUtils.getLaunchIntent(c, dashInfo.packageName);
                ShortcutItemInfo cutInfo = new ShortcutItemInfo();
                cutInfo.itemType = 0;
                cutInfo.intent = caIntent;
                StatisticsLogger.launchWithStatistics(c, caIntent, cutInfo, 0);
            } else {
                // An app that is not installed opens the record's stored intent instead. The flags
                // are ORed in on each call, so repeat launches add nothing new.
                Intent intent = dashInfo.getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (c != null) {
                    // The resource report and the activity start both need a context. Without one,
                    // nothing is launched.
                    LiveSdkHelper.reportResource(c, dashInfo.resId,
                            dashInfo.getComponent().getPackageName(), 0);
                    AppUtils.startActivity(c, intent);
                }
            }
        } else if (itemInfo instanceof ShortcutItemInfo) {
            ShortcutItemInfo cutInfo = (ShortcutItemInfo) itemInfo;
            Intent intent = cutInfo.intent;
            if (c != null) {
                // Shortcut records launch their own intent. Without a context the tap does
                // nothing.
                StatisticsLogger.launchWithStatistics(c, intent, cutInfo, 0);
            }
        }
    }

    /**
     * 移除所有sprite
     */
    public void removeSprites() {
        // Each existing overlay is detached, disposed and nulled, and null fields are skipped, so
        // repeat calls are harmless. The nulled progressTimer is what the listener's runnables
        // test before touching the overlay.
        if (progressTimer != null) {
            progressTimer.removeFromParent();
            progressTimer.dispose();
            progressTimer = null;
        }

        if (percentLabel != null) {
            percentLabel.removeFromParent();
            percentLabel.dispose();
            percentLabel = null;
        }

        if (maskSprite != null) {
            maskSprite.removeFromParent();
            maskSprite.dispose();
            maskSprite = null;
        }

        if (frontSprite != null) {
            frontSprite.removeFromParent();
            frontSprite.dispose();
            frontSprite = null;
        }

        if (progressBgSprite != null) {
            progressBgSprite.removeFromParent();
            progressBgSprite.dispose();
            progressBgSprite = null;
        }
    }

    /**
     * Callbacks only touch the view through runnables posted with runOnGLThreadSafely. Without
     * Gdx.cntx, an update is dropped.
     */
    protected DefaultListener appStatusListener = new DefaultListener() {
        @Override
        public void onAppDownloadProgress(AppData appInfo, final AppStatus appStatus) {
            System.out.println("onAppStubStatusUpdate  " + appStatus.getProgress());
            final String stubPkg = appInfo.getPackageName();
            ItemInfo fitInfo = getItemInfo();
            if (fitInfo instanceof DashItemInfo) {
                DashItemInfo dashInfo = (DashItemInfo) fitInfo;
                String pkg = dashInfo.packageName;
                // Callbacks for other packages are ignored, since the listener receives status for
                // every app the SDK tracks.
                if (stubPkg.equals(pkg)) {
                    // A NONE status or a full progress value takes this branch. Every other status
                    // shows the progress overlay.
                    if (appStatus.getStatus() == AppStatus.NONE || appStatus.getProgress() == 100) {//未开始,安装中
                        if (Gdx.cntx != null) {
                            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    // sprites are gone once the download has finished
                                    if (isDisposed() || progressTimer == null) {
                                        return;
                                    }

                                    // Full progress hides all five overlays, including the front
                                    // sprite, without disposing them.
                                    if (appStatus.getProgress() == 100) {
                                        progressTimer.setVisible(false);
                                        percentLabel.setVisible(false);
                                        progressBgSprite.setVisible(false);
                                        maskSprite.setVisible(false);
                                        frontSprite.setVisible(false);
                                    } else {
                                        // A NONE status goes back to showing only the front
                                        // sprite.
                                        showInstallingState();
                                    }
                                }
                            });
                        }
                    } else {
                        if (Gdx.cntx != null) {
                            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    // sprites are gone once the download has finished
                                    if (isDisposed() || progressTimer == null) {
                                        return;
                                    }

                                    // For progress 42, the timer is set to 42 and the label to
                                    // 42%. The label is then centred again horizontally only,
                                    // because its width changes with the text.
                                    showReadyState();
                                    if (progressTimer != null) {
                                        progressTimer.setPercentage(appStatus.getProgress());
                                    }
                                    if (percentLabel != null) {
                                        percentLabel.setString(appStatus.getProgress() + "%");
                                        percentLabel.setX(progressTimer.getX() + progressTimer.getWidth() / 2 - percentLabel.getWidth() / 1.9f);
                                    }

                                    // Exactly 100 takes the first branch, so only a progress above
                                    // 100 reaches this removal.
                                    if (appStatus.getProgress() >= 100) {
                                        removeSprites();
                                    }

                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the query key for LiveSdk status lookups from the fields the dash record holds, as
     * DashFolderView does; the SDK matches apps by package name.
     */
    private AppData buildAppInfo(DashItemInfo itemInfo) {
        // Each dash-record field is copied one to one into the query object.
        AppData appInfo = new AppData();
        appInfo.setPackageName(itemInfo.packageName);
        appInfo.setName(itemInfo.title.toString());
        appInfo.setDescription(itemInfo.description);
        appInfo.setRate(itemInfo.rate);
        appInfo.setIconUrl(itemInfo.iconUrl);
        appInfo.setAppUrl(itemInfo.appUrl);
        appInfo.setVersion(itemInfo.version3);
        appInfo.setResId(itemInfo.resId);
        // The type is always set to 2 for these queries.
        appInfo.setType(2);

        return appInfo;
    }
}
