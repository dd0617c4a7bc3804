package com.common.android.imageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * Bitmap cache: a memory LRU in front of image files kept on disk under the cache directory.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, Bitmap> memory;
    private final File dir;

    private ImageCache(Context context) {
        memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        dir = new File(context.getCacheDir(), "images");
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The file that holds the image of this key (a URL), whether it is there yet or not.
     */
    public File getFile(String key) {
        dir.mkdirs();
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    /**
     * The bitmap of this key from memory, else decoded from its file; null when neither has it.
     */
    public Bitmap get(String key) {
        Bitmap bitmap = memory.get(key);
        if (bitmap == null) {
            File file = getFile(key);
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memory.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    public void clearMemory() {
        memory.evictAll();
    }
}
