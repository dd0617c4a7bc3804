/*
 * Static helpers that read and write config center settings in the default SharedPreferences, with
 * app resources supplying some defaults. Each call fetches the preferences anew. Writes use
 * commit, so they are stored synchronously before the method returns.
 */
package com.milarix.launcher.views.configcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milarix.launcher3.changhong.R;

public class ConfigCenterPrefs {
    private static boolean sInitialized = false;

    public static void setFirstLoadDone(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Writing false marks the first load as done; isFirstLoad reads true until this has run.
        preferences.edit().putBoolean("config_key_config_center_first_loader", false).commit();
    }

    public static boolean isFirstLoad(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = preferences.getBoolean("config_key_config_center_first_loader", true);

        return result;
    }

    public static int getClickEffectType(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value wins; otherwise the resource integer serves as the default.
        int type = preferences.getInt("config_center_click_effect_type", context.getResources().getInteger(R.integer.config_center_click_effect_type));

        return type;
    }

    public static void saveWallpaper(Context context, String wallpaperId) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("config_key_wallpaper", wallpaperId)
                .commit();
    }

    public static boolean isThemeColorSupported(Context context) {

        // A null context reports no support instead of reading resources.
        if (null == context) {
            return false;
        }

        return context.getResources().getBoolean(R.bool.support_configcenter_theme_color);
    }
}
