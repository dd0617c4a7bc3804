/*
 * Copies the home screen index and screen count between WorkspacePreferences and the
 * desktop-setting table of the launcher content provider. saveToProvider writes the two preference
 * values, and loadFromProvider reads them back into a DesktopSettingModel.
 * LFDesktopSettingActivity calls the first before a backup and the second after a restore.
 */
package com.milarix.launcherframework.desktopsetting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.launcher.sdk10.LauncherSettings;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;

public class DesktopSettingStore {
	/**
	 * Saves the desktop setting model to the content provider of the launcher framework.
	 */
	public static void saveToProvider(Context context) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("home_screen",
				WorkspacePreferences.getDefaultScreen(context));
		values.put("screen_count",
				WorkspacePreferences.getScreenCount(context));


		// The update has no selection, so it targets every row. A row is inserted only when the
		// update changed nothing, as on the first save into an empty table.
		int affected = cr.update(LauncherSettings.DesktopSettingColumns.contentUri, values, null, null);
		if (affected <= 0) {
			// affected is 0 or less here, and that value becomes the _id of the inserted row.
			values.put("_id", affected);
			cr.insert(LauncherSettings.DesktopSettingColumns.contentUri, values);
		}
	}

	/**
	 * Loads the desktop setting model from the content provider of the launcher framework.
	 */
	public static DesktopSettingModel loadFromProvider(Context context) {
		ContentResolver cr = context.getContentResolver();
		DesktopSettingModel settingModel = null;

		String[] projection = { "home_screen",
				"screen_count" };

		Cursor cursor = cr.query(LauncherSettings.DesktopSettingColumns.contentUri, projection, null, null,
				null);
		if (cursor != null) {
			try {
				int iScreenCount = cursor
						.getColumnIndexOrThrow("screen_count");
				int iHomeScreen = cursor
						.getColumnIndexOrThrow("home_screen");

				// Only the first row is read, because the break leaves the loop. An empty cursor
				// leaves settingModel null, which callers must handle.
				while (cursor.moveToNext()) {
					settingModel = new DesktopSettingModel();
					settingModel.screenCount = cursor.getInt(iScreenCount);
					settingModel.homeScreen = cursor.getInt(iHomeScreen);

					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}

		return settingModel;
	}
}
