/*
 * A plain holder filled by WeatherProtocol from the answer's "current" object; each of the four
 * fields is set from a required key.
 */
package com.melrelix.livesdk.modules.weather.model;

/**
 * The weather now: its condition code (1-44), text, temperature and unit.
 */
public class CurrentWeather {

    private int icon;
    private String text;
    /**
     * Kept as the server's text, not a number, so no rounding or unit conversion happens here; the
     * unit is a separate string.
     */
    private String temperature;
    private String temperatureUnit;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
}
