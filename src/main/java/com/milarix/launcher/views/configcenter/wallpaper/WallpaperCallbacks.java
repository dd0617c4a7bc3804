/*
 * Groups wallpaper callback interfaces; the nested SeekListener declares no methods.
 */
package com.milarix.launcher.views.configcenter.wallpaper;

/**
 * 壁纸的回调接口
 */
public class WallpaperCallbacks {
    public interface SeekListener {
    }
}
