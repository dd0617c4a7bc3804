package com.melrelix.livesdk.modules.wallpaper;

import java.util.List;

/**
 * Receives a list of wallpapers.
 */
public interface LocalWallpaperListener {
    void onLoadFailed();

    void onWallpapersLoaded(List<LiveWallpaperInfo> wallpapers);
}
