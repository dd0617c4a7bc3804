/*
 * Broadcasts a weather icon code, boxed as an Integer, to notification observers under
 * "weather_update".
 */
package com.milarix.plugin.weather.utils;

import com.milarix.uiengine.utils.UINotificationCenter;

public class WeatherNotifier {

    public static void postWeatherUpdate(int weatherIcon) {
        UINotificationCenter.getInstance().postNotification("weather_update", Integer.valueOf(weatherIcon));
    }
}
