/*
 * Reads two client facts for request records: the build's channel from the manifest meta-data, and
 * the device's first configured locale.
 */
package com.melrelix.livesdk.commons.info;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class ClientInfo {

    /**
     * The channel the build was made for: the application's meta-data "channel", "" when none.
     */
    public static String getChannelId(ContextWrapper context) {
        // A missing package and a missing "channel" entry both end in the empty string; a
        // meta-data value of any type becomes text through String.valueOf.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("channel") != null) {
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * The device's language, e.g. "zh_CN".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // A locale without a country yields the bare language, such as "en".
        return locale.getCountry().length() > 0 ? locale.getLanguage() + "_" + locale.getCountry()
                : locale.getLanguage();
    }
}
