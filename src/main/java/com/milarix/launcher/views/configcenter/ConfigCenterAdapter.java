/*
 * Resource provider for config center tabs. It loads item and theme bitmaps, the wallpaper stream
 * and previews, and reads and stores the wallpaper id. It reports the click-effect type and
 * receives a module index through onModuleLoaded.
 */
package com.milarix.launcher.views.configcenter;

import android.graphics.Bitmap;

import com.milarix.engine.framework.resources.theme.ThemeInfo;

import java.io.InputStream;

public interface ConfigCenterAdapter {

    Bitmap loadBitmap(String name);
    InputStream openWallpaperStream();
    Bitmap getWallpaperBitmap();
    Bitmap getPreviewBitmap();
    String getCurrentWallpaperId();
    void setCurrentWallpaperId(String id);
    boolean hasDefaultWallpaper();
    int getClickEffectType();
    boolean hasDefaultWallpaper(ThemeInfo info);
    Bitmap loadThemeBitmap(ThemeInfo currentInfo);
    void onModuleLoaded(int index);
}
