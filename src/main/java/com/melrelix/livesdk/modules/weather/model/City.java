/*
 * A place from the weather server, adding the server's city id to name and detail.
 */
package com.melrelix.livesdk.modules.weather.model;

public class City extends WeatherEntry {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
