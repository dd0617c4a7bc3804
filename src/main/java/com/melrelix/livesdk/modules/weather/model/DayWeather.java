/*
 * Holds only the condition code of a forecast day, set from the entry's "icon" key.
 */
package com.melrelix.livesdk.modules.weather.model;

/**
 * The day's condition code (1-44).
 */
public class DayWeather {

    private int icon;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
