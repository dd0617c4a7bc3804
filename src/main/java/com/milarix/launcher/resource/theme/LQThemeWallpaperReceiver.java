package com.milarix.launcher.resource.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcherframework.wallpaper.WallpaperController;

import java.io.IOException;
import java.io.InputStream;

public class LQThemeWallpaperReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The work runs on its own thread so stream reading and the theme reload stay off the main
		// thread that calls onReceive.
		new Thread() {
			@Override
			public void run() {
				WallpaperController wallpaerManager = WallpaperController.getInstance();
				ResourceManager res = ResourceManager.getInstance();
				InputStream is = null;
				// When no theme wallpaper change is pending, no wallpaper is applied and the flag is
				// left as it is.
				if (res.isWallpaperChangePending()) {
					try {
						is = res.getDefaultWallpaperStream();
						if (is != null) {
							wallpaerManager.setStream(is);
							res.clearWallpaperChangePending();
							// Returning here skips the bitmap fallback, and the finally block
							// still closes the stream.
							return;
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// No usable wallpaper stream: fall back to the bitmap
					try {
						Bitmap wallpaper = res.getDefaultWallpaper();
						if(wallpaper != null) {
							wallpaerManager.setBitmap(wallpaper);
							res.clearWallpaperChangePending();
						} else {
							// The pending flag is cleared even when there is no wallpaper bitmap.
							res.clearWallpaperChangePending();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public static void notifyThemeWallpaperChanged(Context context) {
		context.sendBroadcast(new Intent("lq_theme_wallpaper_change"));
	}
}
