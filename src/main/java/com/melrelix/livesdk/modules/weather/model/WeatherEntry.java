package com.melrelix.livesdk.modules.weather.model;

/**
 * A named place in a list: its name and a detail (the province or country).
 */
public class WeatherEntry {

    private String name;
    private String detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
