/*
 * A lazily created singleton over one SharedPreferences store named "livesdk_weather". Every read
 * falls back to "", 0 or 0L for a missing key, and every write commits synchronously.
 */
package com.melrelix.livesdk.modules.weather;

import android.content.SharedPreferences;

import com.melrelix.livesdk.commons.AppContext;
import com.milarix.engine.framework.sharedstore.PrefsStore;

/**
 * The weather module's stored values: the last location and when it was found, the server
 * region, the module switch.
 */
public class WeatherPreference {

    private static WeatherPreference instance;

    private final SharedPreferences preferences;

    private WeatherPreference() {
        preferences = new PrefsStore(AppContext.getContext(), "livesdk_weather").preferences;
    }

    /**
     * Synchronized so that two threads making the first call share one instance.
     */
    public static synchronized WeatherPreference getInstance() {
        if (instance == null) {
            instance = new WeatherPreference();
        }
        return instance;
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // commit writes to disk before returning and reports success, which these setters discard.
        preferences.edit().putString(key, value).commit();
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public long getLongValue(String key) {
        return preferences.getLong(key, 0);
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
