package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Intent;

/**
 * Restores the default desktop and asks for the home screen again, so the launcher comes back
 * with the default items once its process is gone.
 */
public class DesktopSettingHelper {

	public static void notifyRestart(Activity activity) {
		DatabaseReset.resetToDefault(activity);

		Intent restartIntent = new Intent(Intent.ACTION_MAIN);
		restartIntent.addCategory(Intent.CATEGORY_HOME);
		restartIntent.setPackage(activity.getPackageName());
		activity.startActivity(restartIntent);
	}
}
