/*
 * Tests the weather plugin's widget end to end on an EngineHost stage. It loads the plugin by id,
 * adds its view to a scene, and drives it with touches, key events and IME text while
 * SdkTestCase's server answers the weather and city requests. Most tests choose a city through the
 * widget preference before showing the widget; the location test leaves it unset. Results are read
 * back from the texts of visible labels, from the toasts Robolectric records, from the shared
 * preferences the widget writes and from the activities it starts. Weather, clock ticks and
 * animations arrive over later frames, so checks wait through host.until.
 */
package com.milarix.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melrelix.livesdk.SdkTestCase;
import com.milarix.engine.framework.plugin.EmptyPluginHost;
import com.milarix.engine.framework.plugin.Plugin;
import com.milarix.engine.framework.plugin.PluginLoader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.plugin.weather.view.CityPickerView;
import com.milarix.plugin.weather.view.CitySearchView;
import com.milarix.plugin.weather.view.TimeDateView;
import com.milarix.plugin.weather.view.WeatherOverlayView;
import com.milarix.plugin.weather.view.WeatherWidgetView;
import com.milarix.uiengine.EngineHost;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIScene;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UIIMEDispatcher;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The weather widget as the launcher hosts it: PluginLoader finds the plugin, the plugin makes
 * its view for a host, the view sits on a stage on the renderer stand-in, and the SDK asks the
 * stand-in server.
 */
public class WeatherWidgetTest extends SdkTestCase {
	/**
	 * Started in startStage and disposed in stopStage, so each test gets its own stage and scene.
	 */
	private EngineHost host;
	private UIScene scene;
	private WeatherWidgetView widget;

	/** The launcher's window layer: the expanded widget's overlay is shown over the scene. */
	private final EmptyPluginHost window = new EmptyPluginHost() {
		@Override
		public void setContentView(UINode view) {
			// Adds the view straight into the test's scene, so the expanded overlay ends up in the
			// same scene the widget was in.
			scene.addChild(view);
		}
	};

	@Before
	public void startStage() {
		// ResourceManager is set up before the engine starts and torn down after it is disposed,
		// so it outlasts the stage at both ends.
		ResourceManager.setup(context);
		host = new EngineHost().start();
		scene = new UIScene();
		host.run(scene);
	}

	@After
	public void stopStage() {
		host.dispose();
		ResourceManager.teardown();
	}

	private void showWidget() {
		// Loads the plugins of this app's own package, with no plugins loaded before, and keeps
		// the one with id 10006. If none has that id, widget stays null and setPosition throws.
		for (Plugin plugin : PluginLoader.loadPlugins(context, context.getPackageName(), Collections.<Plugin>emptyList())) {
			if (plugin.getId() == 10006) {
				widget = (WeatherWidgetView) plugin.invoke(window);
			}
		}
		widget.setPosition(90, 400);
		scene.addChild(widget);
		// One frame after adding lets the widget lay itself out before a test reads it.
		host.frames(1);
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, 0);
	}

	private void chooseCity(String id) {
		// commit() writes at once, so the city id is stored before the widget is shown.
		prefs("weatherWidgetPreference").edit().putString("city_id_key", id).commit();
	}

	private TimeDateView clock() {
		return widget.currentView.getClockView();
	}

	/** The texts of the visible labels under a node. */
	private static List<String> texts(UINode node) {
		// Walks depth-first in child order, so the list follows the tree order that the exact list
		// comparisons rely on. A hidden node hides its whole subtree, and a null child list counts
		// as empty.
		List<String> texts = new ArrayList<String>();
		if (node.isVisible()) {
			if (node instanceof UITextLabelTTF) {
				texts.add(((UITextLabelTTF) node).getString());
			}
			for (UINode child : node.getChildren() != null ? node.getChildren() : new ArrayList<UINode>()) {
				texts.addAll(texts(child));
			}
		}
		return texts;
	}

	private void tap(UINode node) {
		// The world point is flipped with HEIGHT minus y, since touches count y from the top: a
		// centre at world y 100 is touched at HEIGHT − 100.
		float[] at = node.convertToWorldSpace(node.getWidth() / 2, node.getHeight() / 2);
		long down = android.os.SystemClock.uptimeMillis();
		// Down and up share one down time with one frame between them. The 30 frames after the up
		// let any animation the tap starts run to its end.
		host.touch(MotionEvent.ACTION_DOWN, at[0], EngineHost.HEIGHT - at[1], down);
		host.frames(1);
		host.touch(MotionEvent.ACTION_UP, at[0], EngineHost.HEIGHT - at[1], down);
		host.frames(30);
	}

	/**
	 * A view's own click listener, for views that no touch reaches here: Robolectric measures text
	 * one pixel a character, which leaves the clock's views outside their parents' bounds.
	 */
	private void click(UIView view) {
		// Calls the listener directly with no event, then runs one frame so its effect is drawn.
		view.getOnClickListener().onClick(view, null);
		host.frames(1);
	}

	/** Taps the date row: the widget lifts into the window with the city picker under it. */
	private WeatherOverlayView expand() {
		// The 60 frames let the lift finish; the overlay is then the widget's parent.
		click(clock().getDateView());
		host.frames(60);
		return widget.getParentView();
	}

	/** Taps the picker's search bar: the search panel with its text field opens. */
	private UINode openSearch(WeatherOverlayView overlay) {
		// Returns the first direct CitySearchView child of the overlay, or null if the search
		// panel did not open.
		tap(overlay.getWeatherInfo().getSearchBar());
		host.frames(30);
		for (UINode child : overlay.getChildren()) {
			if (child instanceof CitySearchView) {
				return child;
			}
		}
		return null;
	}

	@Test
	public void theWidgetShowsTheTimeDateAndTheChosenCitysWeatherAndForecast() throws Exception {
		// The 24-hour setting makes the clock's text match the HH:mm format checked below.
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
		chooseCity("101210101");
		showWidget();
		host.until("weather", () -> texts(widget).contains("Hangzhou"));

		// the time and the date of now (read together, as a minute or a day may turn meanwhile)
		host.until("the time and date", () -> texts(clock()).contains(new SimpleDateFormat("HH:mm").format(new Date()))
				&& texts(widget.currentView).containsAll(Arrays.asList(new SimpleDateFormat("MM-dd").format(new Date()),
						new SimpleDateFormat("EEEE").format(new Date()))));
		// The widget stores the current temperature in the weather preferences, and it is shown
		// with "℃" appended.
		SharedPreferences weather = prefs("weather");
		assertTrue(texts(widget.currentView).contains(weather.getString("current_weather_temperature_key", null) + "℃"));

		// a tick of the clock timer follows a change to the 12-hour clock
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
		// (from 01:00 to 12:59 the 12-hour time reads as the 24-hour one: the marker tells the tick)
		host.until("tick", () -> texts(clock()).contains(new SimpleDateFormat("hh:mm").format(new Date()))
				&& texts(clock()).contains(new SimpleDateFormat("a", Locale.US).format(new Date())));

		// a drag down the widget flips it to the forecast of five days, today first
		float[] at = widget.convertToWorldSpace(widget.getWidth() / 2, widget.getHeight() / 2);
		// The drag sends 10 moves of 20 pixels, one frame apart, adding to touch y so that the
		// finger moves down 200 pixels. The 200 frames after the up let the flip finish. The
		// forecast is then checked for Today, Tomorrow and each day's max and min, from keys with
		// suffixes 0 to 4.
		long down = android.os.SystemClock.uptimeMillis();
		host.touch(MotionEvent.ACTION_DOWN, at[0], EngineHost.HEIGHT - at[1], down);
		for (int step = 1; step <= 10; step++) {
			host.frames(1);
			host.touch(MotionEvent.ACTION_MOVE, at[0], EngineHost.HEIGHT - at[1] + step * 20, down);
		}
		host.touch(MotionEvent.ACTION_UP, at[0], EngineHost.HEIGHT - at[1] + 200, down);
		host.frames(200);
		List<String> forecast = texts(widget);
		assertTrue(forecast.contains("Today"));
		assertTrue(forecast.contains("Tomorrow"));
		for (int day = 0; day < 5; day++) {
			assertTrue(forecast.contains(weather.getString("forecast_max_temp_key" + day, null) + "℃"));
			assertTrue(forecast.contains(weather.getString("forecast_min_temp_key" + day, null) + "℃"));
		}
	}

	@Test
	public void aSearchedCityIsPickedShownAndKept() throws Exception {
		chooseCity("101010100");
		showWidget();
		host.until("weather", () -> texts(widget).contains("Beijing"));
		WeatherOverlayView overlay = expand();
		// While the widget is expanded, its parent node is the overlay itself.
		assertSame(overlay, widget.getParentNode());
		UINode search = openSearch(overlay);

		// The exact list puts the field's own text first and then the cities in the order the
		// server returns them; "Shanghai(上海)" is listed because it contains "hang".
		UIIMEDispatcher.getInstance().dispatchInsertText("hang");
		host.until("cities", () -> texts(search).contains("Hangzhou(浙江)"));
		assertEquals(Arrays.asList("hang", "Shanghai(上海)", "Hangzhou(浙江)"), texts(search));

		// labelled returns the node that directly holds the label, and the tap goes to that node's
		// parent, the row.
		tap(labelled(search, "Hangzhou(浙江)").getParentNode());
		host.until("the city's weather", () -> texts(widget).contains("Hangzhou"));
		// Picking a city shows this toast and stores the new id in the widget preference.
		assertEquals("Changing the city…", ShadowToast.getTextOfLatestToast());
		assertEquals("101210101", prefs("weatherWidgetPreference").getString("city_id_key", null));

		// back closes the window: the widget returns to its place
		host.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The up after the down completes the back press, which is expected to close the window
		// and put the widget back into the scene.
		host.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.until("the widget back in place", () -> widget.getParentNode() == scene);
	}

	@Test
	public void theCityPickerShowsOnItsBackground() throws Exception {
		chooseCity("101010100");
		showWidget();
		host.until("weather", () -> texts(widget).contains("Beijing"));
		CityPickerView picker = expand().getWeatherInfo();
		assertTrue(picker.isVisible());
		// Only visible nine-patch children count. Exactly one is expected, and it matches the
		// picker's size within 0.01.
		List<UINineSprite> backgrounds = new ArrayList<UINineSprite>();
		for (UINode child : picker.getChildren()) {
			if (child instanceof UINineSprite && child.isVisible()) {
				backgrounds.add((UINineSprite) child);
			}
		}
		assertEquals(1, backgrounds.size());
		assertEquals(picker.getWidth(), backgrounds.get(0).getWidth(), 0.01f);
		assertEquals(picker.getHeight(), backgrounds.get(0).getHeight(), 0.01f);
	}

	@Test
	public void anEmptySearchListsNothingAndFailedRequestsTellSo() throws Exception {
		chooseCity("101010100");
		showWidget();
		host.until("weather", () -> texts(widget).contains("Beijing"));
		WeatherOverlayView overlay = expand();
		UINode search = openSearch(overlay);
		UIIMEDispatcher.getInstance().dispatchInsertText("h");
		host.until("cities", () -> texts(search).contains("Shanghai(上海)"));
		// Deleting the only character empties the field, so the list holds just the field's empty
		// text and no cities.
		UIIMEDispatcher.getInstance().dispatchDeleteBackward();
		host.until("an empty list", () -> texts(search).equals(Arrays.asList("")));

		UIIMEDispatcher.getInstance().dispatchInsertText("hang");
		host.until("cities", () -> texts(search).contains("Hangzhou(浙江)"));
		// With the server stopped, the weather request for the tapped city fails: the widget shows
		// a failure toast and keeps the old city's weather.
		server.stop();
		tap(labelled(search, "Hangzhou(浙江)").getParentNode());
		host.until("the failure", () -> "Failed to get the weather".equals(ShadowToast.getTextOfLatestToast()));
		host.until("the weather as it was", () -> texts(widget).contains("Beijing"));

		// A search made while the server is down is expected to log under the CitySearchView tag.
		openSearch(overlay);
		UIIMEDispatcher.getInstance().dispatchInsertText("x");
		host.until("the search failure", () -> !ShadowLog.getLogsForTag("CitySearchView").isEmpty());
	}

	@Test
	public void theLastWeatherShowsUntilTheServerAnswers() throws Exception {
		chooseCity("101210101");
		showWidget();
		host.until("weather", () -> texts(widget).contains("Hangzhou"));
		// The first widget is removed and disposed, so showWidget invokes the plugin again for a
		// new one. With the server stopped, the new widget must show the stored city and
		// temperature after a single frame, with no wait.
		widget.removeFromParent();
		widget.dispose();

		server.stop();
		showWidget();
		List<String> shown = texts(widget.currentView);
		assertTrue(shown.contains("Hangzhou"));
		assertTrue(shown.contains(prefs("weather").getString("current_weather_temperature_key", null) + "℃"));
	}

	@Test
	public void withNoCityChosenTheWidgetShowsTheWeatherWhereTheDeviceIs() throws Exception {
		LocationManager locations = context.getSystemService(LocationManager.class);
		// The network provider is enabled and given a fresh fix. With no city chosen, the widget
		// is expected to show the weather for that place and to store its city id under
		// weather_cityid_key.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.1);
		here.setLongitude(121.6);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);

		showWidget();
		host.until("weather", () -> texts(widget).contains("Shanghai"));
		assertEquals("101020100", prefs("weather").getString("weather_cityid_key", null));
	}

	@Test
	public void tappingTheClockOpensTheAlarmScreen() throws Exception {
		showWidget();
		click(clock().getTimeView());
		// Idling the main looper lets a posted start run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlarmClock.ACTION_SET_ALARM,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	/** The view whose label shows a text. */
	private static UINode labelled(UINode node, String text) {
		// Searches depth-first and returns the node whose direct child is a label with that text,
		// not the label itself, or null if none is found.
		for (UINode child : node.getChildren() != null ? node.getChildren() : new ArrayList<UINode>()) {
			if (child instanceof UITextLabelTTF && text.equals(((UITextLabelTTF) child).getString())) {
				return node;
			}
			UINode found = labelled(child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
