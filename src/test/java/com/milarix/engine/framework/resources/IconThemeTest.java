/*
 * Tests how ResourceManager resolves a component's themed icon. The icons come either from a theme
 * zip built in a temporary folder and loaded by ThemeLoader, or from a package theme stored with
 * storeTheme whose icon names IconUtils maps to drawables. Each test builds the static
 * ResourceManager from the application context, and tearDown clears it so no theme carries into
 * the next test. The expected names show a component turned to lowercase with underscores, as in
 * com_example_mail_main_inbox.
 */
package com.milarix.engine.framework.resources;

import static com.milarix.engine.framework.ThemeFiles.png;
import static com.milarix.engine.framework.ThemeFiles.storeTheme;
import static com.milarix.engine.framework.ThemeFiles.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;

import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.resources.theme.ThemeLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconThemeTest {
	/**
	 * Holds the theme zips the tests write; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The nested class name keeps its '$' and capitals, yet the expected icon names are all
	 * lowercase with underscores, so the test also covers that conversion.
	 */
	private final ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main$Inbox");

	@After
	public void tearDown() {
		// setup and getInstance work on one static manager, so clearing it here lets the next
		// test's setup start from nothing.
		ResourceManager.teardown();
	}

	@Test
	public void iconThemeGivesAnAppItsThemedIcon() throws Exception {
		ResourceManager.setup(context);
		ResourceManager rm = ResourceManager.getInstance();
		// The zip is described as entry name and content pairs; the directory entry icon/ has no
		// content.
		ThemeInfo theme = ThemeLoader.loadTheme(context.getPackageName(), zip(folder.getRoot(), "icons.zip",
				"icon/", null,
				"icon/com_example_mail_main_inbox.png", png(Color.MAGENTA)), false);

		// Before replaceTheme only the default theme is used, and it has no icon for Mail.
		assertFalse(rm.resolveIcon(mail).exist);
		rm.replaceTheme(theme);
		assertTrue(rm.hasCustomTheme());

		ResourceManager.IconResult result = rm.resolveIcon(mail);
		assertTrue(result.exist);
		// The icon is loaded by the name resolveIcon returned, and its first pixel shows it is the
		// zip's magenta png.
		assertEquals(Color.MAGENTA, rm.loadIcon(result.name).bitmap.getPixel(0, 0));
	}

	@Test
	public void iconNamesAreTriedClassThenPackageAndClass() throws Exception {
		ResourceManager.setup(context);
		ResourceManager rm = ResourceManager.getInstance();
		rm.replaceTheme(ThemeLoader.loadTheme(context.getPackageName(), zip(folder.getRoot(), "icons.zip",
				"icon/", null,
				"icon/com_example_mail_com_example_mail_main_inbox.png", png(Color.CYAN)), false));
		// Only the package-and-class file exists, so the class-only name
		// com_example_mail_main_inbox finds nothing and resolution moves on to this one.
		assertEquals("com_example_mail_com_example_mail_main_inbox", rm.resolveIcon(mail).name);

		ResourceManager.IconResult missing = rm.resolveIcon(new ComponentName("a.b", "a.b.C"));
		assertFalse(missing.exist);
		// When neither name has a file, the result still carries the package-and-class form:
		// package a.b and class a.b.C give a_b_a_b_c.
		assertEquals("a_b_a_b_c", missing.name);
	}

	@Test
	public void birdThemeMapsAppsToItsPackageDrawables() {
		Settings.System.putString(context.getContentResolver(), "curTheme", context.getPackageName());
		storeTheme(context, 5, "bird", context.getPackageName(), "");
		// The class-only icon name is mapped to the package drawable logo, so resolveIcon reports
		// logo rather than the derived name.
		IconUtils.putBirdIcon(context, "com_example_mail_main_inbox", "logo");
		ResourceManager.setup(context);
		ResourceManager rm = ResourceManager.getInstance();

		ResourceManager.IconResult result = rm.resolveIcon(mail);
		assertEquals("logo", result.name);
		assertTrue(result.exist);
		// The icon is loaded by its derived name, and the 48-pixel width shows the package's
		// drawable was used.
		assertEquals(48, rm.loadIcon("com_example_mail_main_inbox").bitmap.getWidth());
	}

	@Test
	public void birdThemeWithoutAWallpaperShowsTheDefaultOne() {
		Settings.System.putString(context.getContentResolver(), "curTheme", context.getPackageName());
		storeTheme(context, 5, "bird", context.getPackageName(), "");
		ResourceManager.setup(context);

		// The package theme has no wallpaper, so the default theme's 48-pixel one is returned.
		assertEquals(48, ResourceManager.getInstance().getDefaultWallpaper().getWidth());
	}

	@Test
	public void birdBackgroundsAreRemovedUpToTheFirstGap() {
		IconUtils.putBirdIcon(context, "theme_icon_background_1", "a");
		IconUtils.putBirdIcon(context, "theme_icon_background_2", "b");
		IconUtils.putBirdIcon(context, "theme_icon_background_4", "d");

		// Removal starts at index 1 and goes on through 2, then stops at the missing 3, so entry 4
		// is left in place.
		IconUtils.removeBackgroundIcons(context, 1);
		assertFalse(IconUtils.hasBirdIcon(context, "theme_icon_background_1"));
		assertFalse(IconUtils.hasBirdIcon(context, "theme_icon_background_2"));
		assertTrue(IconUtils.hasBirdIcon(context, "theme_icon_background_4"));
	}
}
