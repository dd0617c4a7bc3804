/*
 * Wraps the shared notification center under the name "weather_update": targets register or
 * unregister as observers, and postWeatherIcon sends an int id to them as the payload.
 */
package com.milarix.launcherframework.weathertheme;

import com.milarix.uiengine.utils.UINotificationCenter;
import com.milarix.uiengine.utils.UINotificationListener;

public class WeatherNotifier {
	public static void addWeatherObserver(Object target, UINotificationListener observer) {
		UINotificationCenter.getInstance().addObserver(target, observer, "weather_update", null);
	}

	public static void removeWeatherObserver(Object target) {
		UINotificationCenter.getInstance().removeObserver(target, "weather_update");
	}

	public static void postWeatherIcon(int id) {
		UINotificationCenter.getInstance().postNotification("weather_update", id);
	}
}
