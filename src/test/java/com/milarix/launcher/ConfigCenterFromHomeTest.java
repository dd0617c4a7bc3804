package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.badlogic.gdx.graphics.Texture;

import com.milarix.engine.framework.ThemeFiles;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.scene.MIScene;
import com.milarix.launcher.views.configcenter.ConfigCenterView;
import com.milarix.launcher.views.configcenter.effects.EffectsInfo;
import com.milarix.launcher.views.configcenter.effects.SettingsIconView;
import com.milarix.launcher.views.configcenter.settings.SettingsCell;
import com.milarix.launcher.views.configcenter.theme.ThemeCell;
import com.milarix.launcher.views.configcenter.theme.ThemeInfo;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperCell;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperInfo2;
import com.milarix.launcher.views.desktopsetting.MIDesktopSettingActivity;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.TabHostView;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.nodes.UINode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 10: the config center, swiped up from the home screen, and its four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class ConfigCenterFromHomeTest {
	private LauncherHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	/** Frames run (and the click effects' timers) until the condition holds. */
	private void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			host.step(0.02f);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void tap(UINode node) throws InterruptedException {
		float[] at = host.screenCenter(node);
		host.touch(at[0], at[1], at[0], at[1], 0);
	}

	private ConfigCenterView swipeUp() throws Exception {
		float x = LauncherHost.WIDTH / 2;
		host.touch(x, LauncherHost.HEIGHT * 0.8f, x, LauncherHost.HEIGHT * 0.3f, 8);
		host.frames(20, 0.05f);
		Field field = MIScene.class.getDeclaredField("configCenter");
		field.setAccessible(true);
		return (ConfigCenterView) field.get(host.scene());
	}

	@Test
	public void swipingUpOpensTheConfigCenterWhoseTabsDoTheirJobs() throws Exception {
		host = new LauncherHost().start();
		ConfigCenterView center = swipeUp();
		assertTrue(center.isVisible());
		assertEquals(0f, center.getY(), 0.5f);
		List<TabHostView.TabItem> tabs = nodes(center, TabHostView.TabItem.class);
		assertEquals(4, tabs.size());

		// wallpapers: the list is swiped to the built-in one, which a tap sets
		WallpaperCell builtIn = null;
		for (WallpaperCell cell : nodes(center.getWallpaperTab(), WallpaperCell.class)) {
			if ("wallpaper_01".equals(((WallpaperInfo2) cell.getItemInfo()).wallpaperId)) {
				builtIn = cell;
			}
		}
		host.touch(600, 1100, 200, 1100, 8);
		host.frames(20, 0.05f);
		final Bitmap before = WallpaperServiceStandIn.getWallpaper();
		tap(builtIn);
		until(() -> WallpaperServiceStandIn.getWallpaper() != before);

		// effects: the chosen transition is kept and the workspace pages with it
		tap(tabs.get(2));
		host.frames(10, 0.05f);
		SettingsIconView chosen = null;
		for (SettingsIconView effect : nodes(center, SettingsIconView.class)) {
			if (((EffectsInfo) effect.getItemInfo()).effectId == 2) {
				chosen = effect;
			}
		}
		tap(chosen);
		until(() -> WorkspacePreferences.getEffectsPosition(host.app, -1) == 2);
		assertEquals(2, host.workspace().getSelectedEffect());

		// settings: the first opens the desktop settings
		tap(tabs.get(3));
		host.frames(10, 0.05f);
		while (shadowOf(host.app).getNextStartedActivity() != null) {
			// what the start itself started
		}
		tap(nodes(center, SettingsCell.class).get(0));
		final Intent[] started = new Intent[1];
		until(() -> started[0] != null || (started[0] = shadowOf(host.app).getNextStartedActivity()) != null);
		assertEquals(MIDesktopSettingActivity.class.getName(), started[0].getComponent().getClassName());
	}

	@Test
	public void aThemeChosenInTheThemeTabReloadsTheIconsAndTheWallpaper() throws Exception {
		LauncherHost.installApp("com.example.mail", "com.example.mail.Inbox", "Mail");
		File themes = new File(StoragePaths.getThemeDir(RuntimeEnvironment.getApplication()));
		themes.mkdirs();
		ThemeFiles.zip(themes, "blue.zip", "icon/com_example_mail_inbox.png", ThemeFiles.png(Color.BLUE),
				"wallpaper_default.jpg", ThemeFiles.png(Color.BLUE), "themepreview.jpg", ThemeFiles.png(Color.BLUE));
		host = new LauncherHost().start();
		until(() -> !IconManager.getInstance().isDefaultIcon(icon("Mail")));
		final Texture before = icon("Mail");

		ConfigCenterView center = swipeUp();
		tap(nodes(center, TabHostView.TabItem.class).get(1));
		host.frames(10, 0.05f);
		ThemeCell blue = null;
		for (ThemeCell cell : nodes(center.getThemeTab(), ThemeCell.class)) {
			if ("blue".equals(((ThemeInfo) cell.getItemInfo()).themeName)) {
				blue = cell;
			}
		}
		tap(blue);
		final String path = new File(themes, "blue.zip").getPath();
		until(() -> path.equals(ResourceManager.getInstance().getCurrentTheme().path));
		// the icons are made again from the theme, and its wallpaper is set
		until(() -> icon("Mail") != before && !IconManager.getInstance().isDefaultIcon(icon("Mail")));
		until(() -> WallpaperServiceStandIn.getWallpaper() != null
				&& WallpaperServiceStandIn.getWallpaper().getPixel(0, 0) == Color.BLUE);
	}

	private Texture icon(String title) {
		return ((LauncherIconView) host.find(title)).getIconTexture();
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
}
