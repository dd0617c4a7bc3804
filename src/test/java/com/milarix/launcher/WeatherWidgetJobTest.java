package com.milarix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.melrelix.livesdk.SdkTestCase;
import com.milarix.launcherframework.views.plugins.widget.WidgetView;
import com.milarix.plugin.weather.view.WeatherWidget;
import com.milarix.stubs.device.WallpaperServiceStandIn;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The weather plugin's widget from the start, with the SDK on its stand-in server. */
@Config(application = MILauncherApplication.class, shadows = WallpaperServiceStandIn.class)
public class WeatherWidgetJobTest extends SdkTestCase {
	private LauncherHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	private static List<String> texts(WidgetView widget) {
		List<String> texts = new ArrayList<String>();
		for (UITextLabelTTF label : LauncherHost.nodes(widget, UITextLabelTTF.class)) {
			texts.add(label.getString());
		}
		return texts;
	}

	@Test
	public void weatherWidgetFromTheHalfDrawerShowsTheWeatherOfTheServer() throws Exception {
		context.getSharedPreferences("weatherWidgetPreference", 0).edit().putString("city_id_key", "101210101").commit();
		host = new LauncherHost().start();

		WidgetJobsTest.addFromHalfDrawer(host, new ComponentName(context, WeatherWidget.class));

		List<WidgetView> widgets = LauncherHost.nodes(host.workspace().getPageAt(host.workspace().getCurrentPage()),
				WidgetView.class);
		assertEquals(1, widgets.size());
		assertEquals(8, widgets.get(0).getItemInfo().itemType);
		for (int i = 0; i < 400 && !texts(widgets.get(0)).contains("Hangzhou"); i++) {
			host.step(0.05f);
		}
		assertTrue(texts(widgets.get(0)).toString(), texts(widgets.get(0)).contains("Hangzhou"));
		String temperature = context.getSharedPreferences("weather", 0).getString("current_weather_temperature_key", null);
		assertTrue(texts(widgets.get(0)).contains(temperature + "℃"));
	}
}
