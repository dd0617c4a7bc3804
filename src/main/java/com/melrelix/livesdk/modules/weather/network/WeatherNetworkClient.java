/*
 * Turns weather and city-search requests into protocol tasks and submits them to the service
 * executor, carrying an opaque tag that comes back with the result events. Background weather
 * fetches are throttled through a shared run-once checker.
 */
package com.melrelix.livesdk.modules.weather.network;

import com.melrelix.livesdk.commons.net.RunOnceChecker;

public class WeatherNetworkClient extends com.melrelix.livesdk.commons.net.AbstractService {

    public void searchCities(String keyword, Object tag) {
        CitySearchProtocol task = new CitySearchProtocol(keyword, tag);
        getExecutor().submit(task);
    }

    public void fetchWeather(String cityId, double latitude, double longitude, int days, int hours, Object tag, boolean isBackground) {
        if (isBackground) {
            // The checker key is the protocol class name, not the city, so every background fetch
            // shares one gate; when it refuses, the method returns without submitting a task or
            // calling back.
            RunOnceChecker runonceChecker = RunOnceChecker.getChecker(WeatherProtocol.class.getName());
            if (!runonceChecker.canRun()) {
                return;
            }
        }
        WeatherProtocol task = new WeatherProtocol(cityId, latitude, longitude, days, hours, tag);
        getExecutor().submit(task);
    }
}
