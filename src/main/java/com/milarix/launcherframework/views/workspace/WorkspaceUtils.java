package com.milarix.launcherframework.views.workspace;

import android.content.Context;
import android.os.Build;

import com.milarix.launcherframework.launcher.SystemBarSettings;

/**
 * The space above the workspace's cells: the status bar, which the workspace leaves free in both
 * orientations (from API 19, when the launcher draws under it).
 */
public class WorkspaceUtils {

	public static int getPortraitTopOffset(Context context) {
		return SystemBarSettings.getStatusBarHeight(context, Build.VERSION_CODES.KITKAT);
	}

	public static int getLandscapeTopOffset(Context context) {
		return SystemBarSettings.getStatusBarHeight(context, Build.VERSION_CODES.KITKAT);
	}
}
