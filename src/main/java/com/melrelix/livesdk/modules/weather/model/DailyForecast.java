/*
 * One forecast day, filled by WeatherProtocol from an entry of the "daily" array. The date is kept
 * as the raw string and parsed only on request by getCalendar.
 */
package com.melrelix.livesdk.modules.weather.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One day of a forecast: its date ("yyyy-MM-dd"), highest and lowest temperature, unit and
 * condition.
 */
public class DailyForecast {

    /**
     * Raw server text; there is no getter for it, only getCalendar.
     */
    private String date;
    private String maxTemperature;
    private String minTemperature;
    private String temperatureUnit;
    private DayWeather dayWeather;

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The date, or null when it is missing or not "yyyy-MM-dd".
     */
    public Calendar getCalendar() {
        if (date == null) {
            return null;
        }
        try {
            // A new calendar in the default time zone, set to 00:00 local time of the parsed day.
            Calendar calendar = Calendar.getInstance();
            // Locale.US keeps the digits ASCII whatever the device locale. The format is lenient
            // by default, so an out-of-range month or day rolls over into the next one instead of
            // failing, and parse also accepts trailing text after the day.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public String getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(String maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public String getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(String minTemperature) {
        this.minTemperature = minTemperature;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public DayWeather getDayWeather() {
        return dayWeather;
    }

    public void setDayWeather(DayWeather dayWeather) {
        this.dayWeather = dayWeather;
    }
}
