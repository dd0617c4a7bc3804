/*
 * Exercises the theme and wallpaper store. It lists online items, downloads one by asking for its
 * preview, sets and deletes the current theme, applies and removes a live wallpaper, and refuses
 * to apply anything not yet downloaded. A listener records each theme and wallpaper event as a
 * string in told, so the main test can check their order at the end. downloadedThemes() and
 * preview() turn callbacks into return values, and preview() is also the way items get downloaded.
 * The wallpaper service shadow named in @Config lets the test read back the applied wallpaper.
 */
package com.melrelix.livesdk.modules.theme;

import android.graphics.Bitmap;

import com.melrelix.livesdk.SdkTestCase;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.stubs.device.WallpaperServiceStandIn;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@Config(shadows = WallpaperServiceStandIn.class)
public class StoreTest extends SdkTestCase {

    /**
     * Holds entries such as "theme downloaded ocean" in the order the callbacks fired. Only the
     * first test registers the listener, so the other tests leave it empty.
     */
    private final List<String> told = Collections.synchronizedList(new ArrayList<String>());

    private final DefaultListener listener = new DefaultListener() {
        @Override
        public void onThemeDownload(ThemeInfo theme) {
            told.add("theme downloaded " + theme.getId());
        }

        @Override
        public void onThemeDelete(ThemeInfo theme) {
            told.add("theme deleted " + theme.getId());
        }

        @Override
        public void onWallpaperDownload(LiveWallpaperInfo wallpaper) {
            told.add("wallpaper downloaded " + wallpaper.getId());
        }

        @Override
        public void onApplyWallpaper(LiveWallpaperInfo wallpaper) {
            told.add("wallpaper applied " + wallpaper.getId());
        }

        @Override
        public void onWallpaperDelete(LiveWallpaperInfo wallpaper) {
            told.add("wallpaper deleted " + wallpaper.getId());
        }
    };

    @Test
    public void onlineThemesAndWallpapersDownloadIntoTheStoreAndAreKeptCurrentAndDeleted() throws Exception {
        sdk().registerListener(listener);
        List<OnlineTheme> themes = onlineThemes();
        assertEquals(3, themes.size());
        OnlineTheme ocean = themes.get(1);
        assertEquals("Ocean", ocean.getName());
        // An online theme has no file path until it is downloaded. Asking for its preview
        // downloads it to ocean.zip in ThemeManager.getDir().
        assertNull(ocean.getFilePath());

        assertNotNull(preview(ocean));
        assertEquals(new File(ThemeManager.getDir(), "ocean.zip").getPath(), ocean.getFilePath());
        assertTrue(new File(ocean.getFilePath()).isFile());
        List<ThemeInfo> downloaded = downloadedThemes();
        assertEquals(1, downloaded.size());
        assertEquals("Ocean", downloaded.get(0).getName());

        // Deleting the current theme is expected to reset the current id to
        // ThemeManager.DEFAULT_THEME and to leave no downloaded themes.
        sdk().setCurrentThemeId("ocean");
        assertEquals("ocean", sdk().getCurrentThemeId());
        assertTrue(sdk().deleteTheme("ocean"));
        assertEquals(ThemeManager.DEFAULT_THEME, sdk().getCurrentThemeId());
        assertEquals(0, downloadedThemes().size());

        LiveWallpaperInfo night = onlineWallpapers().get(2);
        assertNotNull(preview(night));
        // Applying needs a downloaded wallpaper, which the preview call above provided. Removing
        // it falls back to the id "wallpaper_default".
        assertTrue(sdk().applyWallpaper(night));
        assertEquals("night", sdk().getCurrentWallpaperId());
        assertNotNull(WallpaperServiceStandIn.getWallpaper());
        assertEquals(1, localWallpapers().size());
        sdk().removeWallpaper(night);
        assertEquals(0, localWallpapers().size());
        assertEquals("wallpaper_default", sdk().getCurrentWallpaperId());

        // The whole event order is checked as one string: one download and one delete for the
        // theme, then download, apply and delete for the wallpaper.
        assertEquals("[theme downloaded ocean, theme deleted ocean, wallpaper downloaded night,"
                + " wallpaper applied night, wallpaper deleted night]", told.toString());
    }

    @Test
    public void deletingAnotherThemeKeepsTheCurrentOne() throws Exception {
        List<OnlineTheme> themes = onlineThemes();
        // Downloads the first and third online themes, so that deleting one of them can be shown
        // to leave the other, current one in place.
        preview(themes.get(0));
        preview(themes.get(2));
        sdk().setCurrentThemeId("sunset");
        assertTrue(sdk().deleteTheme("aurora"));
        assertEquals("sunset", sdk().getCurrentThemeId());
        // A second delete of the same theme finds nothing and returns false.
        assertFalse(sdk().deleteTheme("aurora"));
    }

    @Test
    public void whatIsNotDownloadedIsNotAppliedAndAFailedDownloadSaysSo() throws Exception {
        // Nothing has been downloaded in this test, so applying is refused for both the wallpaper
        // and the theme.
        LiveWallpaperInfo dune = onlineWallpapers().get(0);
        assertFalse(sdk().applyWallpaper(dune));
        OnlineTheme aurora = onlineThemes().get(0);
        assertFalse(sdk().applyTheme(aurora));
        server.stop();
        // With the server stopped, the preview's download fails, onFailed gives null, and no theme
        // is kept as downloaded.
        assertNull(preview(aurora));
        assertEquals(0, downloadedThemes().size());
    }

    private List<ThemeInfo> downloadedThemes() throws InterruptedException {
        // Filled by onThemesLoaded. It is empty both when no themes are loaded and after onFailed.
        final List<ThemeInfo> result = new ArrayList<ThemeInfo>();
        final CountDownLatch done = new CountDownLatch(1);
        sdk().getDownloadedThemes(new ThemeListListener<ThemeInfo>() {
            @Override
            public void onFailed() {
                done.countDown();
            }

            @Override
            public void onThemesLoaded(List<ThemeInfo> themes) {
                result.addAll(themes);
                done.countDown();
            }
        });
        await(done);
        return result;
    }

    /**
     * The preview the SDK hands back (downloading the item first), null when it said onFailed.
     */
    private Bitmap preview(Object item) throws InterruptedException {
        // Dispatches on the item's type. Anything that is not a ThemeInfo is cast to
        // LiveWallpaperInfo, so an item of neither type throws ClassCastException.
        return image(listener -> {
            if (item instanceof ThemeInfo) {
                sdk().loadThemeImage((ThemeInfo) item, listener);
            } else {
                sdk().loadWallpaperImage((LiveWallpaperInfo) item, listener);
            }
        });
    }
}
