/*
 * Drives a whole launcher through LauncherHost with touches and frames. Swiping up on the home
 * screen brings up ConfigCenterView, and the tests work through its wallpaper and theme tabs.
 * Wallpaper changes are seen through WallpaperServiceStandIn, which the config installs as a
 * shadow. Theme changes are checked through ResourceManager's current theme, IconManager's icons
 * and, for store themes, LiveSdkHelper backed by a LiveSdkServer. host.until keeps running the
 * launcher until a described condition holds, because each step finishes over many frames.
 */
package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.badlogic.gdx.graphics.Texture;
import com.melrelix.livesdk.SdkTestCase;
import com.milarix.engine.framework.ThemeFiles;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.configcenter.ConfigCenterView;
import com.milarix.launcher.views.configcenter.theme.ThemeCell;
import com.milarix.launcher.views.configcenter.theme.ThemeInfo;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperCell;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperInfo2;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.TabHostView;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.stubs.livesdk.LiveSdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The config center swiped up from the home screen; its wallpaper and theme tabs (the
 * effects tab from the home screen is in PagingJobsTest, the settings tab in SdkJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class ConfigCenterFromHomeTest {
	private LauncherHost host;
	/**
	 * Only the store-theme test starts a server, so tearDown stops only the host and server that
	 * exist.
	 */
	private LiveSdkServer server;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}

	private ConfigCenterView swipeUp() throws InterruptedException {
		float x = LauncherHost.WIDTH / 2;
		// The finger goes from 80% down to 30% of the screen height in 8 steps, and the 20 frames
		// of 0.05 s let the center settle before the first ConfigCenterView in the scene is
		// returned.
		host.touch(x, LauncherHost.HEIGHT * 0.8f, x, LauncherHost.HEIGHT * 0.3f, 8);
		host.frames(20, 0.05f);
		return LauncherHost.nodes(host.scene(), ConfigCenterView.class).get(0);
	}

	/** The theme tab's cell of the theme known by this id, once the tab lists it. */
	private ThemeCell themeCell(ConfigCenterView center, String id) {
		// A one-element array lets the polling lambda hand the matching cell back out.
		ThemeCell[] found = new ThemeCell[1];
		host.until("the cell of " + id, () -> {
			for (ThemeCell cell : LauncherHost.nodes(center.getThemeTab(), ThemeCell.class)) {
				// Cells are matched on title, the theme's id; if several match, the last one found
				// is kept.
				if (id.equals(((ThemeInfo) cell.getItemInfo()).title)) {
					found[0] = cell;
				}
			}
			return found[0] != null;
		});
		// the list is swiped along to its end, where every cell is on the screen
		float y = host.screenCenter(found[0])[1];
		// The swipe runs right to left along the cell's row to move the list forward.
		host.touch(LauncherHost.WIDTH * 0.8f, y, LauncherHost.WIDTH * 0.3f, y, 8);
		float[] last = { Float.NaN };
		// last starts as NaN, so the first check is always false; the condition holds once the
		// cell's x is the same on two checks in a row, meaning the list has stopped.
		host.until("the list to stop", () -> last[0] == (last[0] = host.screenCenter(found[0])[0]));
		return found[0];
	}

	private Texture icon(String title) {
		// Finds an icon by its title and returns the texture the launcher is drawing for it.
		return ((LauncherIconView) host.find(title)).getIconTexture();
	}

	@Test
	public void swipingUpOpensTheConfigCenterWhoseWallpaperTabSetsTheChosenWallpaper() throws Exception {
		host = new LauncherHost().start();
		ConfigCenterView center = swipeUp();
		assertTrue(center.isVisible());
		assertEquals(0f, center.getY(), 0.5f);
		// The config center is expected to show four tabs.
		assertEquals(4, LauncherHost.nodes(center, TabHostView.TabItem.class).size());

		// the list is swiped along to the built-in wallpaper, which a tap sets
		WallpaperCell builtIn = null;
		for (WallpaperCell cell : LauncherHost.nodes(center.getWallpaperTab(), WallpaperCell.class)) {
			if ("wallpaper_01".equals(((WallpaperInfo2) cell.getItemInfo()).wallpaperId)) {
				builtIn = cell;
			}
		}
		float y = host.screenCenter(builtIn)[1];
		host.touch(LauncherHost.WIDTH * 0.8f, y, LauncherHost.WIDTH * 0.3f, y, 8);
		host.frames(20, 0.05f);
		// The wallpaper bitmap is kept only to compare by identity, so any new wallpaper set by
		// the tap ends the wait.
		final Bitmap before = WallpaperServiceStandIn.getWallpaper();
		host.tap(builtIn);
		host.until("the chosen wallpaper", () -> WallpaperServiceStandIn.getWallpaper() != before);
	}

	@Test
	public void aThemeChosenInTheThemeTabRemakesTheIconsAndSetsItsWallpaper() throws Exception {
		// The app and the theme zip are in place before start, so the launcher finds both when it
		// loads.
		LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		File themes = new File(StoragePaths.getThemeDir(RuntimeEnvironment.getApplication()));
		themes.mkdirs();
		// The icon entry is named from the component com.example.mail.Inbox, and the wallpaper and
		// preview are solid blue so a pixel check shows which theme set them.
		ThemeFiles.zip(themes, "blue.zip", "icon/com_example_mail_inbox.png", ThemeFiles.png(Color.BLUE),
				"wallpaper_default.jpg", ThemeFiles.png(Color.BLUE), "themepreview.jpg", ThemeFiles.png(Color.BLUE));
		host = new LauncherHost().start();
		// The wait lasts until start-up has given Mail a non-default icon, so the later comparison
		// with before measures only the theme switch.
		host.until("the themed icon", () -> !IconManager.getInstance().isDefaultIcon(icon("Mail")));
		final Texture before = icon("Mail");

		ConfigCenterView center = swipeUp();
		// The second tab is the theme tab.
		host.tap(LauncherHost.nodes(center, TabHostView.TabItem.class).get(1));
		host.frames(10, 0.05f);
		ThemeCell blue = null;
		for (ThemeCell cell : LauncherHost.nodes(center.getThemeTab(), ThemeCell.class)) {
			// The theme cell is matched on themeName, which comes from the zip name blue.
			if ("blue".equals(((ThemeInfo) cell.getItemInfo()).themeName)) {
				blue = cell;
			}
		}
		host.tap(blue);
		final String path = new File(themes, "blue.zip").getPath();
		host.until("the chosen theme", () -> path.equals(ResourceManager.getInstance().getCurrentTheme().path));
		// The icon must be a new texture and still not the default one, so a reset to the default
		// icon does not count as a remake.
		host.until("the remade icon", () -> icon("Mail") != before && !IconManager.getInstance().isDefaultIcon(icon("Mail")));
		// The wallpaper check waits for a blue first pixel, the colour of the zip's
		// wallpaper_default.jpg.
		host.until("the theme's wallpaper", () -> WallpaperServiceStandIn.getWallpaper() != null
				&& WallpaperServiceStandIn.getWallpaper().getPixel(0, 0) == Color.BLUE);
	}

	@Test
	public void aStoreThemeAppliedInTheThemeTabBecomesCurrentAndTheBuiltInOneCanBeChosenAgain() throws Exception {
		host = new LauncherHost();
		// The fresh SDK server is set up before start, so the launcher talks to it from the first
		// frame.
		server = SdkTestCase.freshSdk(host.app);
		host.start();
		ConfigCenterView center = swipeUp();
		host.tap(LauncherHost.nodes(center, TabHostView.TabItem.class).get(1));
		host.frames(10, 0.05f);

		// the tab downloads the store's themes; the tapped one becomes current
		host.tap(themeCell(center, "ocean"));
		// All three must hold: the SDK's current id, the zip path ResourceManager is using, and an
		// idle notifier, so the theme change is over before the center is opened again.
		host.until("the store theme current", () -> "ocean".equals(LiveSdkHelper.getCurrentThemeId(host.app))
				&& ResourceManager.getInstance().getCurrentTheme().path.endsWith("ocean.zip")
				&& ThemeChangeNotifier.isThemeChangeIdle());

		center = swipeUp();
		host.tap(LauncherHost.nodes(center, TabHostView.TabItem.class).get(1));
		// The built-in theme's cell is found by its id.
		ThemeCell builtIn = themeCell(center, "milarix1234567890");
		host.tap(builtIn);
		// The built-in cell's tag must be the very theme object ResourceManager now uses, not an
		// equal copy.
		host.until("the built-in theme current", () -> "milarix1234567890".equals(LiveSdkHelper.getCurrentThemeId(host.app))
				&& ResourceManager.getInstance().getCurrentTheme() == ((ThemeInfo) builtIn.getItemInfo()).tag);
	}
}
