package com.milarix.launcher.views.defaulthome;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

/**
 * Whether this launcher is the home app, and the way to make it so.
 */
public class DefaultHomeHelper {

	/**
	 * True when the home intent resolves to this package. With several home apps and none chosen,
	 * it resolves to the system's chooser, so the answer is false.
	 */
	public static boolean isDefaultHome(Context context) {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return info != null && info.activityInfo != null
				&& context.getPackageName().equals(info.activityInfo.packageName);
	}

	/**
	 * Only the user can choose the home app: this opens the system's home settings, or the home
	 * chooser where there is no such screen.
	 */
	public static void setDefaultHome(Activity activity) {
		try {
			activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
		} catch (ActivityNotFoundException e) {
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			activity.startActivity(Intent.createChooser(homeIntent, null));
		}
	}
}
