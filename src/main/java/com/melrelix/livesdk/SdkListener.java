package com.melrelix.livesdk;

import android.content.Intent;

import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppStatus;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;
import com.melrelix.livesdk.modules.locker.LockerInfo;
import com.melrelix.livesdk.modules.theme.ThemeInfo;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;

/**
 * What the SDK tells the launcher. Calls arrive on the SDK's threads.
 */
public interface SdkListener {

    void onApplyWallpaper(LiveWallpaperInfo wallpaper);

    void onWallpaperDownload(LiveWallpaperInfo wallpaper);

    void onWallpaperDelete(LiveWallpaperInfo wallpaper);

    /**
     * @return true when the launcher applied the downloaded theme
     */
    boolean onApplyTheme(ThemeInfo theme);

    void onThemeDownload(ThemeInfo theme);

    void onThemeUpdate(ThemeInfo theme);

    void onThemeDelete(ThemeInfo theme);

    void onApplyLocker(LockerInfo locker);

    void onLockerDownload(LockerInfo locker);

    /**
     * An app stub for the desktop, with the intent a tap on it starts.
     */
    void onAppClick(AppData app, Intent intent);

    void onAppStatusChange(AppData app, AppStatus status);

    void onAppDownloadProgress(AppData app, AppStatus status);

    void onFolderCreate(AppStubFolder folder);

    void onFolderUpdate(AppStubFolder folder);
}
