package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.LauncherWidgetHostView;
import com.milarix.launcher.scene.MIScene;
import com.milarix.launcher.views.homescreen.MiHomeScreen;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.launcherframework.views.widget.ResizeFrameView;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;

import com.melrelix.livesdk.SdkTestCase;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.views.plugins.widget.WidgetView;
import com.milarix.plugin.weather.view.WeatherWidget;
import com.milarix.stubs.livesdk.LiveSdkServer;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Widgets from the start: the half drawer opens on the home screen and adds what is tapped in it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class WidgetJobsTest {
	private LauncherHost host;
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

	/** The menu key opens the half drawer; the item of the component is tapped there. */
	static void addFromHalfDrawer(LauncherHost host, ComponentName component) {
		host.key(KeyEvent.KEYCODE_MENU);
		host.frames(20, 0.05f);
		assertEquals("the half drawer is open", 5, ((MIScene) host.scene()).getSceneState());
		for (DrawerWidgetView item : LauncherHost.nodes(host.scene(), DrawerWidgetView.class)) {
			if (component.equals(((ComponentItemInfo) item.getItemInfo()).componentName)) {
				// the drawer's row is swiped along until the item shows
				for (int i = 0; i < 5 && host.screenCenter(item)[0] > LauncherHost.WIDTH - item.getWidth() / 2; i++) {
					float[] at = host.screenCenter(item);
					host.touch(LauncherHost.WIDTH * 0.8f, at[1], LauncherHost.WIDTH * 0.3f, at[1], 10);
					host.frames(20, 0.05f);
				}
				host.tap(item);
				host.frames(30, 0.05f);
				return;
			}
		}
		throw new AssertionError("the half drawer lists no " + component);
	}

	/** The favorites row of the item (cellX, cellY, spanX, spanY) as the model's worker wrote it, or null. */
	static List<Integer> row(LauncherHost host, long id, int itemType) {
		LauncherHost.awaitWorker();
		Cursor c = host.app.getContentResolver().query(LauncherSettings.FavoritesColumns.CONTENT_URI_NO_NOTIFY,
				new String[] { "cellX", "cellY", "spanX", "spanY", "itemType" }, "_id=?",
				new String[] { String.valueOf(id) }, null);
		try {
			return c.moveToFirst() && c.getInt(4) == itemType
					? Arrays.asList(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3)) : null;
		} finally {
			c.close();
		}
	}

	/** A clock widget's provider (2x1 cells, resizable) among the installed ones. */
	static AppWidgetProviderInfo installClock(AppWidgetManager manager) {
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
		provider.label = "Clock";
		provider.minWidth = 200;
		provider.minHeight = 100;
		provider.initialLayout = com.milarix.launcherframework.R.layout.lf_toast_layout;
		provider.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
		shadowOf(manager).addInstalledProvider(provider);
		return provider;
	}

	/** The right handle of the widget's resize frame is dragged one cell to the right. */
	private void widenByOneCell(LauncherAppWidgetInfo info) {
		ResizeFrameView frame = LauncherHost.nodes(host.homeScreen(), ResizeFrameView.class).get(0);
		UICellLayout page = (UICellLayout) host.workspace().getPageAt(info.screen);
		float[] handle = frame.convertToWorldSpace(frame.getFrameX() + frame.getFrameWidth() - 4,
				(frame.getFrameY() + frame.getFrameMaxY()) / 2);
		float y = LauncherHost.HEIGHT - handle[1];
		host.touch(handle[0], y, handle[0] + page.getCellWidth() + page.getWidthGap(), y, 10);
		host.frames(10, 0.05f);
	}

	@Test
	public void appWidgetFromTheHalfDrawerIsBoundPlacedResizedAndDeleted() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		AppWidgetProviderInfo provider = installClock(manager);
		host = new LauncherHost().start();

		addFromHalfDrawer(host, provider.provider);

		// bound to the clock's provider, on the current page and in the database
		AppWidgetNode widget = LauncherHost.nodes(host.workspace().getPageAt(host.workspace().getCurrentPage()),
				AppWidgetNode.class).get(0);
		LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) widget.getItemInfo();
		assertEquals(provider.provider, manager.getAppWidgetInfo(info.appWidgetId).provider);
		assertEquals(Arrays.asList(info.cellX, info.cellY, 2, 1), row(host, info.id, 4));
		// the launcher hosts its view at the size of its cells, and the node draws it
		assertEquals((int) widget.getWidth(), info.getHostView().getWidth());

		// its resize frame: the right handle dragged one cell to the right
		widenByOneCell(info);

		UICellLayout page = (UICellLayout) host.workspace().getPageAt(info.screen);
		assertEquals(3, info.spanX);
		assertEquals(Arrays.asList(info.cellX, info.cellY, 3, 1), row(host, info.id, 4));
		assertTrue(page.isOccupied(info.cellX + 2, info.cellY));

		// long-pressed and dropped on delete (the drop target bar's middle): gone, row and host view too
		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(20, 0.05f);
		float[] at = host.screenCenter(widget);
		host.press(at[0], at[1]);
		host.dropAt(new float[] { LauncherHost.WIDTH / 2, 40 });
		assertTrue(LauncherHost.nodes(host.workspace(), AppWidgetNode.class).isEmpty());
		assertNull(row(host, info.id, 4));
		assertNull(info.getHostView().getParent());
	}

	private static List<String> texts(UINode node) {
		List<String> texts = new ArrayList<String>();
		for (UITextLabelTTF label : LauncherHost.nodes(node, UITextLabelTTF.class)) {
			texts.add(label.getString());
		}
		return texts;
	}

	@Test
	public void aWidgetThatNeedsConfiguringIsPlacedOnlyOnceConfigured() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.notes", "com.example.notes.NoteWidget");
		provider.configure = new ComponentName("com.example.notes", "com.example.notes.ChooseNote");
		provider.label = "Note";
		provider.initialLayout = com.milarix.launcherframework.R.layout.lf_toast_layout;
		shadowOf(manager).addInstalledProvider(provider);
		host = new LauncherHost().start();

		// the configuring activity is asked, and the user backs out of it: nothing is placed
		addFromHalfDrawer(host, provider.provider);
		ShadowActivity.IntentForResult configure = shadowOf(host.launcher).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.intent.getAction());
		assertEquals(provider.configure, configure.intent.getComponent());
		shadowOf(host.launcher).receiveResult(configure.intent, Activity.RESULT_CANCELED, null);
		host.frames(10, 0.05f);
		assertTrue(LauncherHost.nodes(host.workspace(), AppWidgetNode.class).isEmpty());

		// configured the next time: the widget of the id it was configured for is placed
		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(20, 0.05f);
		addFromHalfDrawer(host, provider.provider);
		configure = shadowOf(host.launcher).getNextStartedActivityForResult();
		int id = configure.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		shadowOf(host.launcher).receiveResult(configure.intent, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		host.frames(10, 0.05f);
		List<AppWidgetNode> widgets = LauncherHost.nodes(host.workspace(), AppWidgetNode.class);
		assertEquals(1, widgets.size());
		assertEquals(id, ((LauncherAppWidgetInfo) widgets.get(0).getItemInfo()).appWidgetId);
	}

	/** The message of the launcher's latest toast (its toasts show their own view). */
	static String latestToast(LauncherHost host) {
		host.until("a toast", () -> ShadowToast.getLatestToast() != null);
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(com.milarix.launcherframework.R.id.txt_dashbox_toast)).getText().toString();
	}

	@Test
	public void weatherWidgetFromTheHalfDrawerShowsTheWeatherOfTheServerAndIsAddedOnce() throws Exception {
		host = new LauncherHost();
		server = SdkTestCase.freshSdk(host.app);
		host.app.getSharedPreferences("weatherWidgetPreference", 0).edit().putString("city_id_key", "101210101").commit();
		host.start();
		ComponentName weather = new ComponentName(host.app, WeatherWidget.class);

		addFromHalfDrawer(host, weather);

		List<WidgetView> widgets = LauncherHost.nodes(host.workspace(), WidgetView.class);
		assertEquals(1, widgets.size());
		assertEquals(8, widgets.get(0).getItemInfo().itemType);
		host.until("the server's weather", () -> texts(widgets.get(0)).contains("Hangzhou"));
		String temperature = host.app.getSharedPreferences("weather", 0).getString("current_weather_temperature_key", null);
		assertTrue(texts(widgets.get(0)).contains(temperature + "℃"));

		// the plugin's widget is on the home screen already: a second one is refused
		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(20, 0.05f);
		addFromHalfDrawer(host, weather);
		assertEquals(host.app.getString(R.string.widget_is_added), latestToast(host));
		assertEquals(1, LauncherHost.nodes(host.workspace(), WidgetView.class).size());
	}

	@Test
	public void aWidgetMovedToAnotherCellIsResizedThere() throws Exception {
		installClock(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		host = new LauncherHost().start();
		addFromHalfDrawer(host, new ComponentName("com.example.clock", "com.example.clock.ClockWidget"));
		AppWidgetNode widget = LauncherHost.nodes(host.workspace().getPageAt(host.workspace().getCurrentPage()),
				AppWidgetNode.class).get(0);
		LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) widget.getItemInfo();
		assertEquals(Arrays.asList(0, 3), Arrays.asList(info.cellX, info.cellY));

		// long-pressed and dropped over cells 1,1 and 2,1
		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(20, 0.05f);
		float[] at = host.screenCenter(widget);
		float[] left = host.cellCenter(info.screen, 1, 1);
		float[] right = host.cellCenter(info.screen, 2, 1);
		host.press(at[0], at[1]);
		host.dropAt(new float[] { (left[0] + right[0]) / 2, left[1] });
		assertEquals(Arrays.asList(1, 1, 2, 1), row(host, info.id, 4));

		// its resize frame there, as the launcher puts one on a widget it adds; widened by a cell
		UICellLayout page = (UICellLayout) host.workspace().getPageAt(info.screen);
		host.homeScreen().addWidgetFrame(info, (LauncherWidgetHostView) info.getHostView(), (DashCellLayout) page,
				widget);
		widenByOneCell(info);

		assertEquals(Arrays.asList(1, 1, 3, 1), row(host, info.id, 4));
		assertEquals(Arrays.asList(1, 1), Arrays.asList(widget.mCellX, widget.mCellY));
		assertTrue(page.isOccupied(3, 1));
	}

	@Test
	public void aDragOpeningTheHalfDrawerShrinksTheWorkspaceFromItsRestingScale() throws Exception {
		host = new LauncherHost().start();
		MiHomeScreen homeScreen = (MiHomeScreen) host.homeScreen();
		assertTrue(homeScreen.playDragAnimationToHalfDrawer(1));

		// the drag's start leaves the workspace as it was; its end shrinks it to make room
		homeScreen.updateHalfDrawerAnimation(1, 0f);
		assertEquals(1f, host.workspace().getScale(), 1e-4f);
		homeScreen.updateHalfDrawerAnimation(1, 1f);
		assertTrue(host.workspace().getScale() < 1f);
	}
}
