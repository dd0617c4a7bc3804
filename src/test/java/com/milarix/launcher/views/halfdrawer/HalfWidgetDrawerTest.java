/*
 * Builds the half-screen widget drawer inside a running engine scene, feeds it the shortcut
 * activities listed by LauncherModel plus one plugin widget, and waits until every item has a
 * preview texture. It then reads the drawer's DrawerWidgetView cells back to check their count,
 * that the widget comes first and that the theme shortcut activity is among them. Each item's
 * label serves as its texture key, so the test gives every item a distinct label. tearDown
 * disposes the engine and resets the DrawerTextManager and ResourceManager singletons the test set
 * up.
 */
package com.milarix.launcher.views.halfdrawer;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.android.launcher.sdk10.ResolveShortcutInfo;
import com.milarix.engine.framework.plugin.EmptyPlugin;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.LauncherHost;
import com.milarix.launcher.shortcut.ThemeActivity;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.launcherframework.views.drawer.utils.DrawerTextManager;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.utils.UIFileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class HalfWidgetDrawerTest {

    private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
    private EngineHost engine;

    /** A widget plugin with its preview picture. */
    public static class ClockPlugin extends EmptyPlugin {
        @Override
        public Bitmap getPreview() {
            Bitmap preview = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            preview.eraseColor(Color.GREEN);
            return preview;
        }
    }

    @After
    public void tearDown() {
        engine.dispose();
        DrawerTextManager.teardown();
        ResourceManager.teardown();
    }

    @Test
    public void listsWidgetsAndShortcutsWithTheirPreviews() throws Exception {
        engine = new EngineHost().start();
        // the theme's files are looked up as the launcher activity sets it up
        UIFileUtils.getInstance().setSearchPaths(new ArrayList<String>(Arrays.asList("venus")));
        UIFileUtils.getInstance().setSearchResolutionsOrder(new ArrayList<String>(Arrays.asList("")));
        DrawerTextManager.setup();
        UIScene scene = new UIScene();
        // The scene is run by the engine before the drawer is added, so the drawer joins a live
        // scene.
        engine.run(scene);
        HalfWidgetDrawer2 drawer = new HalfWidgetDrawer2(new Callback());
        scene.addChild(drawer);

        // what the model lists: the shortcut activities (here the theme shortcut) and the plugins
        ArrayList<ComponentItemInfo> shortcuts = new ArrayList<ComponentItemInfo>();
        // Each listed entry is cast to ResolveInfo, so this loop would throw on any other item
        // type.
        for (Object item : LauncherModel.getSortedWidgetsAndShortcuts(app, true)) {
            ResolveInfo resolve = (ResolveInfo) item;
            ResolveShortcutInfo info = new ResolveShortcutInfo(resolve, app.getIconCache().getLabel(resolve));
            // Overwrites the icon-cache label with package/name, giving each item a distinct
            // texture key for previewsMade; the cache label only reaches the constructor.
            info.label = resolve.activityInfo.packageName + "/" + resolve.activityInfo.name;
            shortcuts.add(info);
        }
        PluginWidgetInfo clock = new PluginWidgetInfo();
        clock.plugin = new ClockPlugin();
        clock.label = "clock";
        clock.title = "Clock";
        clock.componentName = new ComponentName(app, ClockPlugin.class);
        ArrayList<PluginWidgetInfo> widgets = new ArrayList<PluginWidgetInfo>();
        widgets.add(clock);

        drawer.setShortcutsAndWidgets(shortcuts);
        drawer.setNativeWidgets(widgets);
        // Joins both lists only for the wait; the drawer already received them separately.
        ArrayList<ComponentItemInfo> all = new ArrayList<ComponentItemInfo>(shortcuts);
        all.add(clock);
        // Previews are made asynchronously, so this polls until each item's label has a texture.
        engine.until("the previews", () -> previewsMade(all));

        List<DrawerWidgetView> cells = LauncherHost.nodes(drawer, DrawerWidgetView.class);
        // the widget first, then the shortcut activities (the theme shortcuts), each with its preview
        assertEquals(1 + shortcuts.size(), cells.size());
        assertSame(clock, cells.get(0).getItemInfo());
        List<String> activities = new ArrayList<String>();
        for (DrawerWidgetView cell : cells.subList(1, cells.size())) {
            activities.add(((ResolveShortcutInfo) cell.getItemInfo()).resolveInfo.activityInfo.name);
        }
        assertTrue(activities.toString(), activities.contains(ThemeActivity.class.getName()));
    }

    private static boolean previewsMade(List<ComponentItemInfo> infos) {
        for (ComponentItemInfo info : infos) {
            // A null texture means that item's preview is not ready; the check stops at the first
            // missing one.
            if (ResourceManager.getInstance().findTexture(info.label) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only getIconCache returns a real object, the application's icon cache; every other callback
     * is empty or returns a constant.
     */
    private class Callback implements HalfWidgetDrawerCallback {
        @Override public UINode getOverlayNode() { return null; }
        @Override public void onDialogShown(UINode view) { }
        @Override public void onItemClicked(ComponentItemInfo info, float x, float y, DrawerWidgetView view) { }
        @Override public void onDialogHidden() { }
        @Override public void onKeyBackDown() { }
        @Override public void onKeyBackUp() { }
        @Override public boolean isFolderOpen() { return true; }
        @Override public void onAllWidgetsClicked() { }
        @Override public HalfWidgetDrawer2 getLayout() { return null; }
        @Override public IconCache getIconCache() { return app.getIconCache(); }
        @Override public void onDataChanged() { }
    }
}
