package com.milarix.launcherframework.wallpaper;

/**
 * Told by the WallpaperController each time the wallpaper offsets change.
 */
public interface WallpaperListener {
	/**
	 * offsetX and offsetY are the offsets in pixels, stepX and stepY the offset steps.
	 */
	void onOffsetChanged(float offsetX, float offsetY, float stepX, float stepY);
}
