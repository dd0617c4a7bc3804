/*
 * Tests how PluginLoader finds widget plugins from activities that answer the plugin intent action
 * and carry widget metadata. A plugin whose class is in the app becomes an instance of it, and one
 * whose class is missing becomes a PlaceholderPlugin. Packages signed with another key are left
 * out, and so is a package with the right key but a different name, whose code is not copied.
 * Every test first gives the app the OWN_KEY signature and declares activities through the shadow
 * package manager, and others() drops the widget from the app's own manifest before results are
 * counted. The last test checks where ResourceProvider reads widget files and strings.
 */
package com.milarix.engine.framework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;

import com.milarix.engine.framework.plugin.resource.ResourceProvider;
import com.milarix.engine.framework.resources.ResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
	/**
	 * The key given to the app itself in setUp. Plugin packages signed with it count as the
	 * launcher's own.
	 */
	private static final Signature OWN_KEY = new Signature("0a0b0c");

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowPackageManager packages = shadowOf(context.getPackageManager());

	/**
	 * A plugin class on the test classpath, so the loader can create it from its declared class
	 * name. Its id 7 matches the widget_id that the tests declare for it.
	 */
	public static class ClockWidget extends EmptyPlugin {
		public ClockWidget(Context context) {
		}

		@Override
		public int getId() {
			return 7;
		}
	}

	@Before
	public void setUp() {
		// Runs before each test so that the app's own signature is OWN_KEY, the key that plugin
		// packages are compared with.
		packages.getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] {OWN_KEY};
	}

	@After
	public void tearDown() {
		// The last test calls ResourceManager.setup, and tearing down after every test keeps that
		// state out of the next test.
		ResourceManager.teardown();
	}

	/**
	 * Declares an activity with widget_id and widget_span_x metadata and the plugin intent filter,
	 * which is what loadAll looks for.
	 */
	private void declareWidget(String packageName, String className, int widgetId, int spanX) {
		ComponentName component = new ComponentName(packageName, className);
		ActivityInfo activity = packages.addActivityIfNotPresent(component);
		activity.metaData = new Bundle();
		activity.metaData.putInt("widget_id", widgetId);
		activity.metaData.putInt("widget_span_x", spanX);
		packages.addIntentFilterForActivity(component, new IntentFilter("com.milarix.plugin"));
	}

	private void installWidgetPackage(String packageName, Signature key, int widgetId) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		info.signatures = new Signature[] {key};
		packages.installPackage(info);
		// Each installed package gets one widget activity named packageName + ".Widget" with a
		// span of 4.
		declareWidget(packageName, packageName + ".Widget", widgetId, 4);
	}

	/** The plugins found, less the weather widget that the app's own manifest declares. */
	private static List<Plugin> others(List<Plugin> plugins) {
		// removeIf changes the given list in place, and that same list is returned.
		plugins.removeIf(plugin -> plugin.getId() == 10006);
		return plugins;
	}

	private File codeDir(int widgetId) {
		// The directory where a plugin package's code is copied for a widget id. The tests only
		// check whether it exists.
		return new File(context.getApplicationInfo().dataDir, "widget/" + widgetId);
	}

	@Test
	public void pluginWidgetsAreFoundByTheirActivitiesAndOtherKeysRefused() {
		declareWidget(context.getPackageName(), ClockWidget.class.getName(), 7, 4);
		declareWidget(context.getPackageName(), "com.milarix.plugin.gone.Widget", 9, 2);
		installWidgetPackage("com.milarix.plugin.notes", new Signature("ffee"), 11);

		// Three widgets are declared. The clock class becomes an instance, the missing class
		// becomes a PlaceholderPlugin with id 9, and the package signed with "ffee" is left out,
		// so its directory for id 11 is never created.
		List<Plugin> plugins = others(PluginLoader.loadAll(context));

		assertEquals(2, plugins.size());
		assertTrue(plugins.get(0) instanceof ClockWidget);
		assertTrue(plugins.get(1) instanceof PlaceholderPlugin);
		assertEquals(9, plugins.get(1).getId());
		assertFalse(codeDir(11).exists());
	}

	@Test
	public void anActivityWithoutAWidgetIdIsNoPlugin() {
		// The activity has only span metadata and no widget_id, so it is skipped even though it
		// answers the plugin action.
		ComponentName settings = new ComponentName(context.getPackageName(), "com.milarix.plugin.gone.Settings");
		ActivityInfo activity = packages.addActivityIfNotPresent(settings);
		activity.metaData = new Bundle();
		activity.metaData.putInt("widget_span_x", 2);
		packages.addIntentFilterForActivity(settings, new IntentFilter("com.milarix.plugin"));

		assertTrue(others(PluginLoader.loadAll(context)).isEmpty());
	}

	@Test
	public void onlyPluginPackagesWithTheLaunchersKeyHaveTheirCodeLoaded() {
		installWidgetPackage("com.milarix.plugin.notes", OWN_KEY, 12);
		installWidgetPackage("com.example.notes", OWN_KEY, 13);

		// Neither package adds a plugin to the list. Both carry OWN_KEY, yet code is copied only
		// for the first, which differs from the second only in its package name.
		assertTrue(others(PluginLoader.loadAll(context)).isEmpty());
		assertTrue(codeDir(12).isDirectory());
		assertFalse(codeDir(13).exists());
	}

	@Test
	public void loadingOnePackageSkipsPluginsAlreadyKnown() {
		declareWidget(context.getPackageName(), ClockWidget.class.getName(), 7, 4);
		List<Plugin> known = new ArrayList<Plugin>();
		known.add(new ClockWidget(context));

		// With a ClockWidget already in the known list, loading the app's package adds nothing.
		// With an empty known list, it adds the one clock widget.
		assertTrue(others(PluginLoader.loadPlugins(context, context.getPackageName(), known)).isEmpty());
		assertEquals(1, others(PluginLoader.loadPlugins(context, context.getPackageName(),
				Collections.<Plugin>emptyList())).size());
	}

	@Test
	public void widgetResourcesComeFromTheWidgetPackageOrTheSdCard() {
		ResourceManager.setup(context);
		// With 1 as the last argument, the provider reads from the widget package, here the app
		// itself, so its asset file and app_name string resolve and an unknown string gives null.
		ResourceProvider widget = new ResourceProvider(context, context, 1);
		assertTrue(widget.getFile("venus/wallpaper_default.jpg").exists());
		assertEquals(context.getString(com.melrelix.live.R.string.app_name), widget.getString("app_name"));
		assertNull(widget.getString("no_such_string"));

		ResourceProvider sdCard = new ResourceProvider(context, context, 2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With 2 and storage mounted, files are served from the LQWidgetResource assets folder on
		// external storage and strings are not served at all. Once storage is removed, getFile
		// gives null.
		assertTrue(sdCard.getFile("w.png").path().endsWith("/LQWidgetResource/assets/w.png"));
		assertNull(sdCard.getString("app_name"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(sdCard.getFile("w.png"));
	}
}
