/*
 * Static helpers for dash folder shortcuts: a favorites-table lookup, and a test that matches the
 * components DashFolderInfo builds.
 */
package com.milarix.launcher.views.dashfolder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.launcher.sdk10.LauncherSettings;

public class DashFolderUtils {
	
	/**
	 * Queries the favorites provider for a row with exactly this title and intent URI, and returns
	 * true if one exists. Null arguments or any query error give false, and an opened cursor is
	 * closed in every case.
	 */
	public static boolean hasShortcut(Context context, String title, Intent intent) {
		boolean result = false;
		if (context != null && title != null && intent != null) {
			final ContentResolver cr = context.getContentResolver();
			Cursor c = null;
			try {
				String intentToUri = intent.toUri(0);
				c = cr.query(LauncherSettings.FavoritesColumns.CONTENT_URI_NOTIFY, new String[] {
						"title", "intent" }, "title=? and intent=?", new String[] {
						title, intentToUri }, null);
				result = c.moveToFirst();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return result;
	}
	
	public static boolean isDashFolderShortcut(String packageName, String className) {
		boolean dashFolder = false;
		if (packageName != null && className != null) {
			// Example: "com.dash.folder7" with "com.dash.lq" matches, while the same package with
			// any other class does not.
			dashFolder = packageName.startsWith("com.dash.folder") && className.equals("com.dash.lq");
		}
		return dashFolder;
	}
}
