/*
 * Reads device identifiers from the telephony service, and the fixed debug location from the SDK
 * settings.
 */
package com.melrelix.livesdk.commons.info;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    public static String getImei(Context context) {
        // Without the phone-state permission the platform throws SecurityException, which becomes
        // a null result here; getImsi does the same.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The fixed debug location, "" when none is set.
     */
    public static String getLatitude() {
        return EnvConfig.settings().getString("fixed_lat", "");
    }

    /**
     * Same as getLatitude, read from the fixed_lon setting.
     */
    public static String getLongitude() {
        return EnvConfig.settings().getString("fixed_lon", "");
    }
}
