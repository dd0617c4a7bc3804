/*
 * Saves and reads the drop target height as one float in the app's default shared preferences.
 */
package com.milarix.launcher.views.droptarget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DropTargetPrefs {

    public static void saveDropTargetHeight(Context context, float height) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("drop_target_height", height);
        // commit writes synchronously.
        editor.commit();
    }

    public static float loadDropTargetHeight(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 if no height was saved.
        return settings.getFloat("drop_target_height", 0);
    }

}
