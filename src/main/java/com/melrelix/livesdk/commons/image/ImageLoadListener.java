package com.melrelix.livesdk.commons.image;

import android.graphics.Bitmap;

/**
 * Receives a loaded image, on the SDK's threads.
 */
public interface ImageLoadListener {
    void onLoaded(Bitmap bitmap);

    void onFailed();
}
