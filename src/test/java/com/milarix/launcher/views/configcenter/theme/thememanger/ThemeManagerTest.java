/*
 * Checks the local-theme manager screen against a running engine. A theme is first downloaded
 * through the SDK, the screen's grid is awaited, its entries are read as ThemeInfo, and the apply
 * and delete buttons of an entry's view are clicked. The tests expect the built-in theme at
 * position 0 and the download after it, with a delete button shown only for the download. Each
 * test starts its own EngineHost, and tearDown disposes it and resets the ResourceManager
 * singleton so that no applied theme carries into the next test. The grid wait is shared with the
 * wallpaper manager test.
 */
package com.milarix.launcher.views.configcenter.theme.thememanger;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.launcher.sdk10.LauncherApplication;
import com.melrelix.live.R;
import com.melrelix.livesdk.SdkTestCase;
import com.melrelix.livesdk.modules.theme.OnlineTheme;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.EngineHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger.WallpaperManagerTest.grid;

@Config(application = LauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class ThemeManagerTest extends SdkTestCase {

    /**
     * Kept in a field so tearDown can dispose it; it stays null if a test fails before starting
     * it, hence the null check there.
     */
    private EngineHost engine;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.dispose();
        }
        // ResourceManager is process-wide and holds the current theme, so without this reset one
        // test's applied theme would still be current in the next.
        ResourceManager.teardown();
    }

    @Test
    public void listsLocalThemesAppliesAndDeletesOne() throws Exception {
        // The engine is up before the download and before the screen is built, the order the
        // launcher is in when the manager opens.
        engine = new EngineHost().start();
        download("ocean");

        ThemeManagerActivity activity = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        // The grid is filled off the UI thread, so the test waits for at least two entries before
        // reading them.
        GridView grid = grid(activity, 2);
        ListAdapter adapter = grid.getAdapter();
        ThemeInfo builtIn = (ThemeInfo) adapter.getItem(0);
        ThemeInfo ocean = (ThemeInfo) adapter.getItem(1);
        assertEquals("Default theme", builtIn.title);
        assertTrue(builtIn.isCurrent);
        assertEquals("ocean", ocean.title);
        assertFalse(ocean.isCurrent);
        View oceanView = adapter.getView(1, null, grid);
        assertEquals(View.VISIBLE, oceanView.findViewById(R.id.theme_delete).getVisibility());
        assertEquals(View.GONE, adapter.getView(0, null, grid).findViewById(R.id.theme_delete).getVisibility());

        // A single apply click changes both the engine's current theme and the SDK's recorded id,
        // and it closes the manager.
        oceanView.findViewById(R.id.theme_apply).performClick();
        assertEquals(ocean.path, ResourceManager.getInstance().getCurrentTheme().path);
        assertEquals("ocean", sdk().getCurrentThemeId());
        assertTrue(activity.isFinishing());

        // Delete only asks for confirmation; the OK click in the common dialog is what removes the
        // entry from the adapter, leaving 1, and the file from storage.
        oceanView.findViewById(R.id.theme_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.milarix.launcherframework.R.id.lf_common_dialog_button_ok).performClick();
        assertEquals(1, adapter.getCount());
        assertFalse(new File(ocean.path).exists());
    }

    @Test
    public void aThemeWhoseFileIsGoneIsNotApplied() throws Exception {
        engine = new EngineHost().start();
        download("ocean");
        ThemeManagerActivity activity = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        GridView grid = grid(activity, 2);
        ThemeInfo ocean = (ThemeInfo) grid.getAdapter().getItem(1);
        // The entry is still listed, but its file is gone, so apply has nothing to load: the
        // engine keeps the default theme and the screen stays open.
        new File(ocean.path).delete();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.theme_apply).performClick();
        assertTrue(ResourceManager.getInstance().isUsingDefaultTheme());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDamagedThemeFileIsNotListed() throws Exception {
        engine = new EngineHost().start();
        download("ocean");
        File broken = new File(StoragePaths.getThemeDir(RuntimeEnvironment.getApplication()), "broken.zip");
        // A file with the zip name but non-zip bytes is placed in the theme directory beside the
        // downloaded theme.
        Files.write(broken.toPath(), "not a zip".getBytes());
        ThemeManagerActivity activity = Robolectric.buildActivity(ThemeManagerActivity.class).setup().get();
        GridView grid = grid(activity, 2);
        // Waiting for "ocean" to sit last, rather than for a count, lets the listing finish; a
        // count of 2 then shows the damaged file was skipped, not added.
        EngineHost.until("the downloaded theme listed last", () -> "ocean".equals(
                ((ThemeInfo) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1)).title), ShadowLooper::idleMainLooper);
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** The server's theme of this id, downloaded into the store as a preview load does. */
    private void download(String id) throws InterruptedException {
        // Finds the theme by id in the server's list; loading its image through the SDK stores the
        // theme locally, with image() given the call and its listener.
        for (OnlineTheme theme : onlineThemes()) {
            if (theme.getId().equals(id)) {
                image(listener -> sdk().loadThemeImage(theme, listener));
                return;
            }
        }
        // An unknown id fails at once instead of surfacing later as a short grid.
        throw new AssertionError("no theme " + id);
    }
}
