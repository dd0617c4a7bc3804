package com.melrelix.livesdk.modules.weather;

import com.melrelix.livesdk.commons.system.SystemFacade;

public class WeatherPolicy {

    /**
     * How long a found location stays in use.
     */
    static final long LOCATION_LIFETIME = 30 * 60 * 1000L;

    /**
     * The weather module's switch, which the regular update sets ("weather_off" 1 turns it off).
     */
    public static boolean isEnabled() {
        return WeatherPreference.getInstance().getIntValue("weather_off") == 0;
    }

    public static boolean isLocationExpired() {
        long found = WeatherPreference.getInstance().getLongValue("last_location_time");
        return SystemFacade.getInstance().getCurrentTimeMillis() - found > LOCATION_LIFETIME;
    }
}
