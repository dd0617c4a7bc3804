package com.milarix.launcherframework.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.milarix.launcherframework.R;
import com.milarix.uiengine.utils.UINotificationCenter;

/**
 * This class is used to provide information from SystemBar.
 */
public class SystemBarSettings {
	
	/**
	 * Both heights live in the default shared preferences under these keys; 0 means nothing
	 * stored.
	 */
	private static String statusBarHeightKey = "status_bar_height";
	private static String navigationBarHeightKey = "navigation_bar_height";
	
	/** Set StatusBar's height in the window. */
	public static void setStatusBarHeight(Context context, int statusBarHeight) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putInt(statusBarHeightKey, statusBarHeight);
		// commit() writes before returning, and listeners are notified only afterwards.
		editor.commit();

		StatusBarChangeNotifier.onHeightChanged();
	}
	
	/**
	 * Get StatusBar's height in the window, or 0 when the context is null or the running SDK
	 * is below the given one (-1 skips the SDK check).
	 */
	public static int getStatusBarHeight(Context context, int SDK) {
		
		int callbackValue = 0;
		// For example, SDK 19 on an API 18 device returns 0 even when a height is stored.
		if (context != null && (SDK == -1 || Build.VERSION.SDK_INT >= SDK)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			callbackValue = sp.getInt(statusBarHeightKey, 0);
		}
		return callbackValue;
	}


	/** Set NavigationBar's height in the window. */
	public static void setNavigationBarHeight(Context context, int navigationBarHeight) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putInt(navigationBarHeightKey, navigationBarHeight);
		editor.commit();

		NavigationBarChangeNotifier.onHeightChanged();
	}
	
	/**
	 * Get NavigationBar's height in the window.
	 */
	public static int getNavigationBarHeight(Context context) {
		int callbackValue = 0;
		
		if (context != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			callbackValue = sp.getInt(navigationBarHeightKey, 0);
		}		
		
		return callbackValue;
	}
	
	public static boolean hasNavigationBar(Context context) {
		// Always true, whatever the context.
		return true;
	}
	
	public static int getScreenOrientation(Context context) {
		// Unlike the getters above, a null context throws here.
		return context.getResources().getInteger(R.integer.lq_screen_orientation);
	}

	/** Tells the observers of "status_bar_height_changed" that the stored height changed. */
	static class StatusBarChangeNotifier {
		static void onHeightChanged() {
			UINotificationCenter.getInstance().postNotification("status_bar_height_changed");
		}
	}

	/** Tells the observers of "navigation_bar_height_changed" that the stored height changed. */
	static class NavigationBarChangeNotifier {
		static void onHeightChanged() {
			UINotificationCenter.getInstance().postNotification("navigation_bar_height_changed");
		}
	}
}
