package com.milarix.launcherframework.desktopsetting;

import android.content.Context;

/**
 * Drops the launcher database, so the next start fills it with the default items again.
 */
public class DatabaseReset {

	public static void resetToDefault(Context context) {
		context.deleteDatabase("launcher.db");
	}
}
