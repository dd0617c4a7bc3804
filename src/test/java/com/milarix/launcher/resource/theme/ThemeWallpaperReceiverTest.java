package com.milarix.launcher.resource.theme;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.milarix.engine.framework.ThemeFiles;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.EngineHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperServiceStandIn.class)
public class ThemeWallpaperReceiverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Releasing both singletons keeps the next test from starting on this test's theme and
        // wallpaper.
        WallpaperController.release();
        ResourceManager.teardown();
    }

    @Test
    public void theBroadcastSetsTheWallpaperOfTheThemeJustAppliedOnce() throws Exception {
        ResourceManager.setup(context);
        WallpaperController.setup(context);
        context.registerReceiver(new LQThemeWallpaperReceiver(), new IntentFilter("lq_theme_wallpaper_change"));

        // the default theme's wallpaper, as nothing was applied since
        Bitmap first = broadcastAndWait(WallpaperServiceStandIn.getWallpaper());
        assertEquals(48, first.getWidth());

        // a zip theme applied: its own wallpaper
        ResourceManager.getInstance().switchTheme(ThemeLoader.loadTheme(context.getPackageName(),
                ThemeFiles.zip(folder.getRoot(), "red.zip", "wallpaper_default.jpg", ThemeFiles.png(Color.RED)), true));
        // Passing first makes the wait end only once a new Bitmap object is set.
        Bitmap second = broadcastAndWait(first);
        // The pixel comes from the red PNG packed as wallpaper_default.jpg in the zip theme.
        assertEquals(Color.RED, second.getPixel(0, 0));

        // nothing applied since: the wallpaper stays
        LQThemeWallpaperReceiver.notifyThemeWallpaperChanged(context);
        shadowOf(Looper.getMainLooper()).idle();
        // There is no event to wait for when nothing should change, so a fixed 300 ms pause gives
        // any late setter time to act.
        Thread.sleep(300);
        // assertSame needs the very same object, so even a redrawn bitmap with equal pixels would
        // fail.
        assertSame(second, WallpaperServiceStandIn.getWallpaper());
    }

    private Bitmap broadcastAndWait(Bitmap previous) {
        LQThemeWallpaperReceiver.notifyThemeWallpaperChanged(context);
        shadowOf(Looper.getMainLooper()).idle();
        // The condition compares by reference, and the third argument here is a no-op.
        EngineHost.until("a new wallpaper", () -> WallpaperServiceStandIn.getWallpaper() != previous, () -> { });
        return WallpaperServiceStandIn.getWallpaper();
    }
}
