/*
 * A task that runs one blocking weather request and reports the outcome through EventCenter. run
 * posts exactly one event: a SuccessEvent holding a WeatherInfo or a FailedEvent, each carrying
 * the tag given at construction. toCity is shared with CitySearchProtocol, so both build City
 * objects the same way.
 */
package com.melrelix.livesdk.modules.weather.network;

import com.melrelix.livesdk.commons.eventbus.EventCenter;
import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.net.NetEvent;
import com.melrelix.livesdk.modules.weather.model.City;
import com.melrelix.livesdk.modules.weather.model.CurrentWeather;
import com.melrelix.livesdk.modules.weather.model.DailyForecast;
import com.melrelix.livesdk.modules.weather.model.DayWeather;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the weather of a city, or of a position when the city id is empty: POST weather
 * {cityId, lat, lon, days, hours} answers {city: {id, name, detail}, current: {icon, text,
 * temperature, unit}, daily: [{date, max, min, unit, icon}]}; a missing part stays null.
 */
public class WeatherProtocol implements Runnable {

    private final String cityId;
    private final double latitude;
    private final double longitude;
    private final int days;
    private final int hours;
    private final Object tag;

    public WeatherProtocol(String cityId, double latitude, double longitude, int days, int hours, Object tag) {
        this.cityId = cityId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.days = days;
        this.hours = hours;
        this.tag = tag;
    }

    @Override
    public void run() {
        WeatherInfo weather = new WeatherInfo();
        try {
            JSONObject params = new JSONObject();
            // Null is sent as the empty string, so both cases reach the server alike; lat and lon
            // are sent even when an id is given.
            params.put("cityId", cityId == null ? "" : cityId);
            params.put("lat", latitude);
            params.put("lon", longitude);
            params.put("days", days);
            params.put("hours", hours);
            JSONObject answer = AbstractService.post("weather", params);
            // optJSONObject gives null for a missing key or for a value that is not an object, so
            // such a part is skipped without failing. Inside a present part, every key is
            // required.
            JSONObject city = answer.optJSONObject("city");
            if (city != null) {
                weather.setCity(toCity(city));
            }
            JSONObject now = answer.optJSONObject("current");
            if (now != null) {
                CurrentWeather current = new CurrentWeather();
                current.setIcon(now.getInt("icon"));
                current.setText(now.getString("text"));
                current.setTemperature(now.getString("temperature"));
                current.setTemperatureUnit(now.getString("unit"));
                weather.setCurrentWeather(current);
            }
            JSONArray daily = answer.optJSONArray("daily");
            if (daily != null) {
                List<DailyForecast> forecasts = new ArrayList<DailyForecast>();
                // Days are kept in answer order. One entry missing any of its five keys fails the
                // whole request, not just that day.
                for (int i = 0; i < daily.length(); i++) {
                    JSONObject day = daily.getJSONObject(i);
                    DailyForecast forecast = new DailyForecast();
                    forecast.setDate(day.getString("date"));
                    forecast.setMaxTemperature(day.getString("max"));
                    forecast.setMinTemperature(day.getString("min"));
                    forecast.setTemperatureUnit(day.getString("unit"));
                    DayWeather dayWeather = new DayWeather();
                    dayWeather.setIcon(day.getInt("icon"));
                    forecast.setDayWeather(dayWeather);
                    forecasts.add(forecast);
                }
                weather.setForecasts(forecasts);
            }
        } catch (Exception e) {
            EventCenter.getInstance().post(new FailedEvent(tag));
            return;
        }
        EventCenter.getInstance().post(new SuccessEvent(tag, weather));
    }

    /**
     * Used by both protocols. id and name are required and throw JSONException when missing;
     * detail uses optString, which gives "" for a missing key, so detail is never null.
     */
    static City toCity(JSONObject json) throws JSONException {
        City city = new City();
        city.setId(json.getString("id"));
        city.setName(json.getString("name"));
        city.setDetail(json.optString("detail"));
        return city;
    }

    /**
     * Posted once per successful run; the WeatherInfo may still lack any of its parts.
     */
    public static class SuccessEvent extends NetEvent {
        private final WeatherInfo weather;

        public SuccessEvent(Object tag, WeatherInfo weather) {
            super(tag, true);
            this.weather = weather;
        }

        public WeatherInfo getWeather() {
            return weather;
        }
    }

    /**
     * Carries only the tag, marked unsuccessful; the cause of the failure is not passed on.
     */
    public static class FailedEvent extends NetEvent {
        public FailedEvent(Object tag) {
            super(tag, false);
        }
    }
}
