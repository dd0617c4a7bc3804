/*
 * The result of one weather request, built by WeatherProtocol and carried by its SuccessEvent. Any
 * of the three parts stays null when the answer lacks it, and forecasts keeps the server's order.
 */
package com.melrelix.livesdk.modules.weather.model;

import java.util.List;

/**
 * The weather of a city: now, and the forecast day by day.
 */
public class WeatherInfo {

    private City city;
    private CurrentWeather currentWeather;
    private List<DailyForecast> forecasts;

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public List<DailyForecast> getForecasts() {
        return forecasts;
    }

    public void setForecasts(List<DailyForecast> forecasts) {
        this.forecasts = forecasts;
    }
}
