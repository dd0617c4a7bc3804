/*
 * Keeps the game folder red dot's visibility as a boolean under "game_folder_red_point" in the
 * default SharedPreferences, and reports whether the live SDK is active. A null context reads as
 * false and skips writes.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milarix.launcher.nqsdk.LiveSdkHelper;

/**
 * Red Point Prefs
 */
public class RedPointPrefs {

	public static boolean isRedPointShown( Context context ){
        if( context != null ){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as false, so the dot starts hidden.
            return prefs.getBoolean("game_folder_red_point", false);
        }
        else{
            return false;
        }
    }
    
    public static void setRedPointShown( Context context, boolean visable ){
        if( context != null ){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("game_folder_red_point", visable);
            // commit writes before returning, so the next isRedPointShown call sees the new value.
            editor.commit();
        }
    }
    
    /**
     * Check is NQ SDK Available
     */
    public static boolean isNqSdkAvailable( Context context ){
        // The answer comes from LiveSdkHelper.isSdkActive for the given context.
        return LiveSdkHelper.isSdkActive(context);
    }
}
