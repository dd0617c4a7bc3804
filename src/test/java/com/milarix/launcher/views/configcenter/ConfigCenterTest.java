package com.milarix.launcher.views.configcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.android.launcher.sdk10.LauncherApplication;
import com.melrelix.livesdk.SdkTestCase;
import com.milarix.engine.framework.ThemeFiles;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.views.configcenter.effects.EffectsInfo;
import com.milarix.launcher.views.configcenter.effects.SettingsIconView;
import com.milarix.launcher.views.configcenter.settings.SettingsCell;
import com.milarix.launcher.views.configcenter.theme.ThemeCell;
import com.milarix.launcher.views.configcenter.theme.ThemeInfo;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperCell;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperInfo2;
import com.milarix.launcher.views.desktopsetting.MIDesktopSettingActivity;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.views.TabHostView;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.launcherframework.views.tab.TabContainer;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UIFileUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(application = LauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class ConfigCenterTest extends SdkTestCase {

    private EngineHost engine;
    private final List<String> heard = new ArrayList<String>();

    @After
    public void tearDown() {
        if (engine != null) {
            engine.dispose();
        }
        WallpaperController.release();
        ResourceManager.teardown();
    }

    /** The config center as the launcher's scene builds it, its tabs laid out and loaded. */
    private ConfigCenterView open() throws InterruptedException {
        engine = new EngineHost().start();
        UIFileUtils.getInstance().setSearchPaths(new ArrayList<String>(Arrays.asList("venus")));
        UIFileUtils.getInstance().setSearchResolutionsOrder(new ArrayList<String>(Arrays.asList("")));
        WallpaperController.setup(context);
        UIScene scene = new UIScene();
        engine.run(scene);
        ConfigCenterView center = new ConfigCenterView(new Callback(), TabContainer.TabLocation.Top,
                TabContainer.CenterLocation.Bottom);
        center.ignoreAnchorPointForPosition(true);
        center.setPosition(0, 0);
        center.setVisible(false);
        center.initChildren();
        scene.addChild(center, 1);
        for (int i = 0; i < 300 && !heard.contains("loaded"); i++) {
            engine.frames(1);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(heard.toString(), heard.contains("loaded"));
        return center;
    }

    @Test
    public void opensOnItsTabs() throws Exception {
        ConfigCenterView center = open();
        assertTrue(center.showPanel(1));
        center.settlePanel(1, null);
        engine.frames(60);
        assertTrue(center.isVisible());
        assertEquals(0f, center.getY(), 0.5f);
        // the wallpaper tab first, then the others as their titles are tapped
        List<TabHostView.TabItem> tabs = nodes(center, TabHostView.TabItem.class);
        assertEquals(4, tabs.size());
        assertSame(tabs.get(0), center.getSelectedItem());
        tap(tabs.get(2));
        assertSame(tabs.get(2), center.getSelectedItem());
    }

    @Test
    public void theWallpaperTabListsWallpapersAndSetsTheChosenOne() throws Exception {
        ConfigCenterView center = open();
        WallpaperCell builtIn = null;
        for (WallpaperCell cell : nodes(center.getWallpaperTab(), WallpaperCell.class)) {
            if ("wallpaper_01".equals(((WallpaperInfo2) cell.getItemInfo()).wallpaperId)) {
                builtIn = cell;
            }
        }
        assertNotNull(builtIn);
        Bitmap before = WallpaperServiceStandIn.getWallpaper();
        tap(builtIn);
        final Bitmap old = before;
        waitFor(new Condition() {
            public boolean holds() {
                return WallpaperServiceStandIn.getWallpaper() != old;
            }
        });
        assertEquals("wallpaper_01", sdk().getToken());
    }

    @Test
    public void theThemeTabListsThemesAndAppliesTheChosenOne() throws Exception {
        File dir = new File(StoragePaths.getThemeDir(context));
        ThemeFiles.zip(dir, "blue.zip", "icon/", null, "themepreview.jpg", ThemeFiles.png(Color.BLUE));
        ConfigCenterView center = open();
        tap(nodes(center, TabHostView.TabItem.class).get(1));
        ThemeCell blue = null;
        for (ThemeCell cell : nodes(center.getThemeTab(), ThemeCell.class)) {
            if ("blue".equals(((ThemeInfo) cell.getItemInfo()).themeName)) {
                blue = cell;
            }
        }
        assertNotNull(blue);
        tap(blue);
        final String path = new File(dir, "blue.zip").getPath();
        waitFor(new Condition() {
            public boolean holds() {
                return path.equals(ResourceManager.getInstance().getCurrentTheme().path);
            }
        });
    }

    @Test
    public void theEffectsTabListsThePageTransitionsAndSavesTheChosenOne() throws Exception {
        ConfigCenterView center = open();
        tap(nodes(center, TabHostView.TabItem.class).get(2));
        // every listed transition is offered to the workspace by its id
        int listed = context.getResources().getStringArray(
                com.milarix.launcher3.changhong.R.array.mi_workspace_effects_preference).length;
        assertTrue(heard.toString(), heard.contains("effects " + listed));
        List<SettingsIconView> effects = nodes(center, SettingsIconView.class);
        assertEquals(listed, effects.size());
        SettingsIconView cube = null;
        for (SettingsIconView effect : effects) {
            if (((EffectsInfo) effect.getItemInfo()).effectId == 7) {
                cube = effect;
            }
        }
        tap(cube);
        waitFor(new Condition() {
            public boolean holds() {
                return heard.contains("effect 7");
            }
        });
        assertEquals(7, WorkspacePreferences.getEffectsPosition(context, -1));
    }

    @Test
    public void theSettingsTabOpensTheSettingsScreens() throws Exception {
        ConfigCenterView center = open();
        tap(nodes(center, TabHostView.TabItem.class).get(3));
        List<SettingsCell> cells = nodes(center, SettingsCell.class);
        assertEquals(2, cells.size());
        tap(cells.get(0));
        assertEquals(MIDesktopSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(cells.get(1));
        assertEquals("android.settings.SETTINGS", nextStarted().getAction());
    }

    private interface Condition {
        boolean holds();
    }

    /** Frames go on, and the click effects' timers run, until the condition holds. */
    private void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            engine.frames(1);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.holds());
    }

    private Intent nextStarted() throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor(new Condition() {
            public boolean holds() {
                if (started[0] == null) {
                    started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** A tap on the view, as the stage hands it to the view's gesture listener. */
    private void tap(UIView view) {
        UIInputEvent event = new UIInputEvent();
        event.setListenerActor(view);
        event.setTarget(view);
        if (view.getOnGestureListener() != null) {
            view.getOnGestureListener().onTap(event, view.getWidth() / 2, view.getHeight() / 2, 1, 0);
        } else {
            view.getOnClickCaptureListener().onClick(view, event);
        }
        engine.frames(1);
    }

    private static <T> List<T> nodes(UINode root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(UINode node, Class<T> type, List<T> found) {
        if (type.isInstance(node)) {
            found.add(type.cast(node));
            return;
        }
        if (node.getChildren() != null) {
            for (UINode child : node.getChildren()) {
                collect(child, type, found);
            }
        }
    }

    private class Callback extends ConfigCenterCallback {
        @Override public UINode getPreviewNode() { return null; }
        @Override public void setPreviewNode(UINode node) { }
        @Override public void onRefresh() { }
        @Override public void playAnimation(boolean isIn, Runnable callback) { if (callback != null) callback.run(); }
        @Override public void release() { heard.add("loaded"); }
        @Override public boolean isAnimating() { return false; }
        @Override public void onItemClick(UIView view, UIInputEvent event) { }
        @Override public int getEffectType() { return com.milarix.launcher3.changhong.R.array.mi_workspace_effects_preference; }
        @Override public int getSelectedEffect() { return 0; }
        @Override public void onEffectChanged(int effectType) { heard.add("effect " + effectType); }
        @Override public void onEffectIdsLoaded(int[] effectIds) { heard.add("effects " + effectIds.length); }
    }
}
