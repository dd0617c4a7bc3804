package com.milarix.launcherframework.views.icon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milarix.launcherframework.R;

/**
 * Icon settings kept in the default shared preferences: the icon size per screen resolution and
 * the text colour of the default theme.
 */
public class IconConfigPrefs {

	public static int getIconSize(Context context, String resolution, int defaultSize) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt("icon_size_" + resolution, defaultSize);
	}

	public static void saveIconSize(Context context, String resolution, int size) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt("icon_size_" + resolution, size).commit();
	}

	/**
	 * Returns null while no colour has been stored.
	 */
	public static String getThemeColor(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("theme_text_color", null);
	}

	public static void saveThemeColor(Context context, String color) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString("theme_text_color", color).commit();
	}

	/**
	 * Whether the icon text colour follows the wallpaper's brightness.
	 */
	public static boolean supportsAutoColor(Context context) {
		return context.getResources().getBoolean(R.bool.support_auto_color);
	}
}
