/*
 * Tests how ResourceManager picks, loads, keeps and falls back from themes. The themes are the
 * default one built from package assets under venus/, zip themes loaded through ThemeLoader,
 * package themes recorded with storeTheme, and imported zips. setup builds the static manager from
 * the stored settings, so calling it a second time in one test acts as a restart that must restore
 * the saved choice. When a stored theme cannot be read, or lacks an image, the default theme is
 * used.
 */
package com.milarix.engine.framework.resources;

import static com.milarix.engine.framework.ThemeFiles.png;
import static com.milarix.engine.framework.ThemeFiles.storeTheme;
import static com.milarix.engine.framework.ThemeFiles.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.resources.theme.ThemeLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		ResourceManager.teardown();
	}

	/**
	 * Each call builds a fresh manager from whatever the settings hold at that moment.
	 */
	private ResourceManager setup() {
		ResourceManager.setup(context);
		return ResourceManager.getInstance();
	}

	/**
	 * The zip goes in its own theme subfolder because the font path is derived from the zip's
	 * parent folder, and its name blue becomes the theme name.
	 */
	private File blueTheme() throws Exception {
		return zip(folder.newFolder("theme"), "blue.zip",
				"icon/", null,
				"themepreview.jpg", png(Color.RED),
				"dock.png", png(Color.BLUE),
				"config.xml", "<config text_color=\"ff0000ff\"/>");
	}

	@Test
	public void defaultThemeComesFromThePackageAssets() {
		ResourceManager rm = setup();
		ThemeInfo theme = rm.getCurrentTheme();

		assertSame(rm.getSystemTheme(), theme);
		assertTrue(rm.isUsingDefaultTheme());
		// The default theme's fonts resolve under its base path, so Roboto.ttf becomes
		// venus/Roboto.ttf.
		assertEquals(2, theme.sourceType);
		assertEquals("venus/", theme.basePath);
		assertEquals(48, rm.getDefaultWallpaper().getWidth());
		assertEquals("venus/Roboto.ttf", rm.getTextStyle("Roboto.ttf"));
	}

	@Test
	public void zipThemeIsLoadedAppliedKeptAndFallsBackToTheDefault() throws Exception {
		ResourceManager rm = setup();
		File file = blueTheme();

		ThemeInfo theme = ThemeLoader.loadTheme(context.getPackageName(), file, true);
		assertEquals("blue", theme.name);
		// The preview comes from themepreview.jpg, whose first pixel is red.
		assertEquals(Color.RED, theme.previews.get(0).getPixel(0, 0));
		assertEquals("ff0000ff",
				ThemeLoader.loadConfigFromTheme(theme, "config.xml").getAttribute("text_color"));

		rm.switchTheme(theme);
		assertSame(theme, rm.getCurrentTheme());
		assertFalse(rm.isUsingDefaultTheme());
		// The bitmap name dock has no extension and still finds dock.png in the zip.
		assertEquals(Color.BLUE, rm.loadBitmap("dock", null).getPixel(0, 0));
		// the zip has no wallpaper: the default theme's one is used
		assertEquals(48, rm.getDefaultWallpaper().getWidth());
		// Fonts are looked up beside the theme folder, not inside the zip: root/theme/blue.zip
		// gives root/font/a.ttf.
		assertEquals(file.getParentFile().getParent() + "/font/a.ttf", rm.getTextStyle("a.ttf"));

		// the next start finds the theme in the settings
		rm = setup();
		// The second setup restores the same zip path that switchTheme saved.
		assertEquals(file.getAbsolutePath(), rm.getCurrentTheme().path);
		assertEquals(Color.BLUE, rm.loadBitmap("dock", null).getPixel(0, 0));
	}

	@Test
	public void themePackageResolvesItsDrawables() {
		// storeTheme records a theme with source type 5 and this app's own package, whose
		// drawables then supply its images.
		storeTheme(context, 5, "", context.getPackageName(), "");
		ResourceManager rm = setup();

		assertEquals(5, rm.getCurrentTheme().sourceType);
		assertTrue(rm.hasThemeImage(rm.getCurrentTheme(), "logo"));
		Bitmap logo = rm.loadBitmap("logo", null);
		assertEquals(48, logo.getWidth());
		// a drawable the package lacks comes from the default theme
		assertEquals(48, rm.getDefaultWallpaper().getWidth());
	}

	@Test
	public void storedThemeThatCannotBeReadFallsBackToTheDefault() throws Exception {
		// This zip has no icon folder, and it is stored with source type 3 under its path.
		File noIconFolder = zip(folder.getRoot(), "plain.zip", "dock.png", png(Color.BLUE));
		storeTheme(context, 3, "sd", context.getPackageName(), noIconFolder.getAbsolutePath());

		ResourceManager rm = setup();
		assertTrue(rm.isUsingDefaultTheme());
		// The default theme has no dock image, so loadBitmap returns null after the fallback.
		assertNull(rm.loadBitmap("dock", null));
	}

	@Test
	public void olderLocationKeyStillRestoresTheTheme() throws Exception {
		File file = blueTheme();
		// The theme is stored with type 0, but the older preference key also records the location
		// as SDCard, and setup reports type 3.
		storeTheme(context, 0, "sd", context.getPackageName(), file.getAbsolutePath());
		context.getSharedPreferences("theme_config_file_launcher", Context.MODE_PRIVATE).edit()
				.putString("themeiconpackagelocation", "SDCard").commit();

		ResourceManager rm = setup();
		assertEquals(3, rm.getCurrentTheme().sourceType);
		assertEquals(Color.BLUE, rm.loadBitmap("dock", null).getPixel(0, 0));
	}

	@Test
	public void importTakesZipsOnlyAndRefreshAppliesTheImportOnce() throws Exception {
		ResourceManager rm = setup();
		// A file that is not a zip is rejected and the current theme stays the default.
		assertFalse(rm.importTheme(folder.newFile("notes.txt").getPath(), "Notes"));
		assertTrue(rm.isUsingDefaultTheme());

		assertTrue(rm.importTheme(blueTheme().getPath(), "Blue"));
		ThemeInfo imported = rm.getCurrentTheme();
		assertEquals("Blue", imported.title);
		// The imported theme becomes current under the title given to importTheme and is marked as
		// waiting to be applied; applyPendingTheme then clears needApply.
		assertTrue(imported.imported && imported.needApply);
		rm.applyPendingTheme();
		assertFalse(imported.needApply);
	}

	@Test
	public void configIsSearchedInTheIconFolderFirst() throws Exception {
		setup();
		// The zip has config.xml both at the root and in icon/, and the icon folder's copy wins.
		ThemeInfo theme = ThemeLoader.loadTheme(context.getPackageName(), zip(folder.getRoot(),
				"icons.zip",
				"config.xml", "<config from=\"root\"/>",
				"icon/config.xml", "<config from=\"icon\"/>"), false);
		assertEquals("icon", ThemeLoader.loadIconConfigFromTheme(theme, "config.xml").getAttribute("from"));

		// With no icon/config.xml, a root icon_config.xml is used for that name.
		theme = ThemeLoader.loadTheme(context.getPackageName(), zip(folder.getRoot(),
				"alias.zip", "icon_config.xml", "<config from=\"alias\"/>"), false);
		assertEquals("alias", ThemeLoader.loadIconConfigFromTheme(theme, "config.xml").getAttribute("from"));
	}
}
