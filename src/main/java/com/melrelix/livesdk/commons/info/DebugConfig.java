package com.melrelix.livesdk.commons.info;

/**
 * Debug switches of the SDK's settings.
 */
public class DebugConfig {

    public static boolean isDebugLog() {
        return EnvConfig.settings().getBoolean("debug_log", false);
    }

    /**
     * When on, weather by location uses DeviceInfo's fixed location instead of locating.
     */
    public static boolean isUseFixedLocation() {
        return EnvConfig.settings().getBoolean("use_fixed_location", false);
    }
}
