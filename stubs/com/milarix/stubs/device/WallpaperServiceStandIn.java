package com.milarix.stubs.device;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * Stand-in for the device's wallpaper service, as a Robolectric shadow of WallpaperManager:
 * Robolectric 4.18.1's own shadow names classes of Android 16 that the SDK 35 jar lacks, so
 * WallpaperManager cannot load under it. This one keeps the wallpaper that is set. Tests that set
 * wallpapers name it in @Config(shadows = ...).
 */
@Implements(WallpaperManager.class)
public class WallpaperServiceStandIn {

    private static Bitmap wallpaper;

    @Implementation
    protected int setStream(InputStream data) {
        wallpaper = BitmapFactory.decodeStream(data);
        return 1;
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
        return 1;
    }

    /**
     * The wallpaper set last, drawn from a copy; before one is set, the device's own default, a
     * plain dark image.
     */
    @Implementation
    protected Drawable getDrawable() {
        Bitmap bitmap;
        if (wallpaper != null) {
            bitmap = wallpaper.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            bitmap = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF203040);
        }
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    /**
     * The wallpaper set last, null before one is set.
     */
    public static Bitmap getWallpaper() {
        return wallpaper;
    }
}
