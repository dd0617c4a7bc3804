/*
 * Exercises the local-wallpaper manager and detail screens. Wallpapers are downloaded through the
 * SDK, the manager's grid is awaited with grid(), and clicks on an entry's apply and delete
 * buttons are checked against the SDK's current wallpaper id and the bitmap recorded by the
 * WallpaperServiceStandIn shadow. The expected list order is the theme's default, the built-in
 * wallpaper, then downloads. Tests that open the manager start an engine, which tearDown disposes
 * along with the ResourceManager singleton. grid() is public and static because the theme manager
 * test waits on the same grid view id.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.launcher.sdk10.LauncherApplication;
import com.melrelix.live.R;
import com.melrelix.livesdk.SdkTestCase;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperInfo2;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.EngineHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@Config(application = LauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class WallpaperManagerTest extends SdkTestCase {

    /**
     * Stays null in the detail-screen test, which starts no engine; tearDown checks for that.
     */
    private EngineHost engine;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.dispose();
        }
        ResourceManager.teardown();
    }

    @Test
    public void listsLocalWallpapersAppliesAndDeletesThem() throws Exception {
        // the manager is opened from the running launcher, whose engine is up
        engine = new EngineHost().start();
        LiveWallpaperInfo night = download("night");

        WallpaperManagerActivity activity = Robolectric.buildActivity(WallpaperManagerActivity.class).setup().get();
        GridView grid = grid(activity, 3);
        ListAdapter adapter = grid.getAdapter();
        // the theme's default, the built-in one, then the downloaded one
        assertEquals("wallpaper_default", item(adapter, 0).wallpaperId);
        assertEquals("wallpaper_01", item(adapter, 1).wallpaperId);
        assertEquals("night", item(adapter, 2).wallpaperId);
        // A null convertView makes the adapter build a fresh view for position 2, so its buttons
        // act on this entry and not on a recycled row.
        View downloaded = adapter.getView(2, null, grid);
        assertEquals(night.getName(), ((TextView) downloaded.findViewById(R.id.wallpaper_title)).getText().toString());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.wallpaper_delete).getVisibility());
        // Only downloaded wallpapers get a delete button; the built-in one at position 1 hides it.
        assertEquals(View.GONE, adapter.getView(1, null, grid).findViewById(R.id.wallpaper_delete).getVisibility());

        downloaded.findViewById(R.id.wallpaper_apply).performClick();
        assertEquals("night", sdk().getCurrentWallpaperId());
        assertNotNull(WallpaperServiceStandIn.getWallpaper());
        assertTrue(activity.isFinishing());

        downloaded.findViewById(R.id.wallpaper_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.milarix.launcherframework.R.id.lf_common_dialog_button_ok).performClick();
        // After OK the list drops back to the two built-in entries and the store holds no local
        // wallpaper. The current id falls back to the theme's default because the applied one was
        // deleted.
        assertEquals(2, adapter.getCount());
        assertEquals(0, localWallpapers().size());
        assertEquals("wallpaper_default", sdk().getCurrentWallpaperId());
    }

    @Test
    public void aBuiltInWallpaperIsAppliedFromTheTheme() throws Exception {
        engine = new EngineHost().start();
        WallpaperManagerActivity activity = Robolectric.buildActivity(WallpaperManagerActivity.class).setup().get();
        GridView grid = grid(activity, 2);
        // The bitmap held before the click is compared by reference afterwards, so the check
        // proves that a new bitmap was set, not merely that one exists.
        Bitmap before = WallpaperServiceStandIn.getWallpaper();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.wallpaper_apply).performClick();
        assertTrue(WallpaperServiceStandIn.getWallpaper() != before);
        assertEquals(48, WallpaperServiceStandIn.getWallpaper().getWidth());
        assertEquals("wallpaper_01", sdk().getCurrentWallpaperId());
    }

    @Test
    public void theWallpapersAreListedAgainWhenTheScreenIsMadeAnew() throws Exception {
        engine = new EngineHost().start();
        // The controller is kept so that the same activity can be recreated through its
        // saved-state path.
        ActivityController<WallpaperManagerActivity> controller = Robolectric.buildActivity(WallpaperManagerActivity.class).setup();
        grid(controller.get(), 2);
        // a turn of the device makes the screen anew, and the system its list page
        controller.recreate();
        GridView grid = grid(controller.get(), 2);
        // After recreation the list must be loaded again rather than left empty; the built-in
        // wallpaper at position 1 shows that it was.
        assertEquals("wallpaper_01", item(grid.getAdapter(), 1).wallpaperId);
    }

    @Test
    public void theDetailScreenShowsAndAppliesTheWallpaper() throws Exception {
        // No engine is started here: the detail screen is built straight from an intent carrying
        // the downloaded wallpaper under the adapter's key.
        LiveWallpaperInfo night = download("night");
        Intent intent = new Intent().putExtra(LocalWallpaperAdapter.WALLPAPER_KEY, night);
        WallpaperDetailActivity activity = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        assertEquals(night.getName(), ((TextView) activity.findViewById(R.id.wallpaper_detail_title_text)).getText().toString());
        NoScrollGallery gallery = (NoScrollGallery) activity.findViewById(R.id.wallpaper_detail_pager);
        // The gallery's adapter fills asynchronously, so the main looper is idled on each check
        // until the preview appears.
        EngineHost.until("the preview in the gallery", () -> gallery.getAdapter().getCount() > 0, ShadowLooper::idleMainLooper);
        assertEquals(night.getPreviewPath(), gallery.getAdapter().getItem(0));

        activity.findViewById(R.id.wallpaper_detail_apply_wallpaper).performClick();
        assertEquals("night", sdk().getCurrentWallpaperId());
    }

    private static WallpaperInfo2 item(ListAdapter adapter, int position) {
        return (WallpaperInfo2) adapter.getItem(position);
    }

    /**
     * The grid of the wallpaper or theme manager once it lists count items (they are read off the
     * UI thread).
     */
    public static GridView grid(Activity activity, int count) {
        // Polls with the main looper idled between checks until the grid exists, has an adapter
        // and lists at least count items. Using >= lets callers wait for a minimum while more
        // entries may still arrive.
        EngineHost.until(count + " items in the grid", () -> {
            GridView grid = (GridView) activity.findViewById(R.id.localThemeGridView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() >= count;
        }, ShadowLooper::idleMainLooper);
        // The view is looked up again because the lambda can only report a boolean, not hand back
        // the grid.
        return (GridView) activity.findViewById(R.id.localThemeGridView);
    }

    /** The server's wallpaper of this id, downloaded into the store as a preview load does. */
    private LiveWallpaperInfo download(String id) throws InterruptedException {
        for (LiveWallpaperInfo wallpaper : onlineWallpapers()) {
            if (wallpaper.getId().equals(id)) {
                image(listener -> sdk().loadWallpaperImage(wallpaper, listener));
                // Returns the first stored local wallpaper, which is this download when it is the
                // test's only one.
                return localWallpapers().get(0);
            }
        }
        throw new AssertionError("no wallpaper " + id);
    }
}
