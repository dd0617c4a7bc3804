/*
 * Hands out ARGB_8888 bitmaps by size from one shared, lazily created instance and reuses a bitmap
 * while it is still reachable and not recycled. Entries are weak references keyed by
 * "width_height", so the garbage collector may clear them, and getBitmap then creates and stores a
 * fresh bitmap.
 */
package com.milarix.launcherframework.views.widget;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BitmapCache
{
    private static BitmapCache instance;
    private HashMap<String, WeakReference<Bitmap>> bitmapCache;
    
    public BitmapCache()
    {
        bitmapCache = new HashMap<String, WeakReference<Bitmap>>(1); 
    }
    
    public static BitmapCache getInstance()
    {
        if (instance == null)
        {
            instance = new BitmapCache();
        }
        return instance;
    }
    
    /**
     * Callers that ask for the same size share one bitmap: two getBitmap(100, 50) calls return the
     * same object under the key "100_50" while it is alive, and a recycled or cleared entry is
     * replaced by a new one.
     */
    public Bitmap getBitmap(int w, int h)
    {
        Bitmap bitmap;
        String key = w + "_" + h;
        if (bitmapCache.containsKey(key))
        {
            WeakReference<Bitmap> softReference= bitmapCache.get(key);            
            bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled())
            {
                return bitmap;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
        if (bitmap != null)
        {
            bitmapCache.put(key, new WeakReference<Bitmap>(bitmap));
        }
        return bitmap;
    }
    
}
