/*
 * Gives an empty implementation of both SdkListener and GameFolderListener, so a subclass can
 * override only the callbacks it needs. Every callback here has an empty body except onApplyTheme,
 * which returns false.
 */
package com.milarix.launcher.nqsdk;

import android.content.Intent;

import com.melrelix.livesdk.SdkListener;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppStatus;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;
import com.melrelix.livesdk.modules.gamefolder_v2.GameFolderListener;
import com.melrelix.livesdk.modules.locker.LockerInfo;
import com.melrelix.livesdk.modules.theme.ThemeInfo;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;

import java.util.List;

/**
 * Because it implements both interfaces, one instance can be given to both
 * LiveSdkHelper.registerListener and registerGameFolderListener.
 */
public class DefaultListener implements SdkListener, GameFolderListener {

	@Override
	public void onGameFolderUpdate() {
	}

	public void reset() {
	}

	@Override
	public void onApplyWallpaper(LiveWallpaperInfo wallpaper) {
	}

	@Override
	public void onWallpaperDownload(LiveWallpaperInfo wallpaper) {
	}

	@Override
	public void onWallpaperDelete(LiveWallpaperInfo wallpaper) {
	}

	@Override
	public boolean onApplyTheme(ThemeInfo theme) {
		// This fixed false goes back to the SDK whenever a subclass does not override the method;
		// it is the only callback here that returns a value.
		return false;
	}

	@Override
	public void onThemeDownload(ThemeInfo theme) {
	}

	@Override
	public void onThemeUpdate(ThemeInfo theme) {
	}

	@Override
	public void onThemeDelete(ThemeInfo theme) {
	}

	@Override
	public void onApplyLocker(LockerInfo locker) {
	}

	@Override
	public void onLockerDownload(LockerInfo locker) {
	}

	@Override
	public void onAppClick(AppData app, Intent intent) {
	}

	@Override
	public void onAppStatusChange(AppData app, AppStatus status) {
	}

	@Override
	public void onAppDownloadProgress(AppData app, AppStatus status) {
	}

	@Override
	public void onFolderCreate(AppStubFolder folder) {
	}

	@Override
	public void onFolderUpdate(AppStubFolder folder) {
	}

	@Override
	public void onGameAdsLoaded(List<AppData> ads) {
	}
}
