/*
 * Caches bitmaps on three levels under keys made file-safe by toCacheFileName. The levels are a
 * small access-ordered map of strong references, a map of weak references fed by evictions from
 * the first map, and PNG files in a "cache" directory on external storage. Lookups try the levels
 * in that order and move file hits into memory. Stores always go to memory, and also to a file
 * when asked and storage is mounted. A single shared instance fixes the cache directory when it is
 * first created.
 */
package com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageCache {
	/**
	 * Access order (third argument true) makes this an LRU list. Once a put brings it to 12
	 * entries, the least recently used entry is removed and kept only weakly.
	 */
	private final HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > 11) {
				// Evicted entries move to the weak-reference cache
				weakCache.put(eldest.getKey(), new WeakReference<Bitmap>(eldest.getValue()));
				
				return true;
			} else
				return false;
		}
	};
	/**
	 * Entries here may be reclaimed by the garbage collector at any time; a cleared reference is
	 * removed the next time it is looked up.
	 */
	private final ConcurrentHashMap<String, WeakReference<Bitmap>> weakCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>(5);
	
	/**
	 * Null when external storage was not mounted at construction, in which case file reads and
	 * writes are skipped.
	 */
	private String cacheDir;
	
	private static PageCache instance;
	private PageCache() {
		cacheDir = getCacheDirectory();
	}
	public static PageCache getInstance() {
		if (instance == null)
			instance = new PageCache();
		return instance;
	}
	
	private String toCacheFileName(String url) {
		return url.replaceAll(":", "_").replaceAll("//", "_").replaceAll("/", "_").replaceAll("=", "_").replaceAll(",", "_").replaceAll("&", "_").replace("png", "cache");
	}
	
	public Bitmap getBitmap(String url) {
		String key = toCacheFileName(url);
		Bitmap bitmap;
		synchronized (memoryCache) {
			bitmap = memoryCache.get(key);
			if (bitmap != null) {
				// Re-inserting keeps the hit at the most recently used end.
				memoryCache.remove(key);
				memoryCache.put(key, bitmap);
				return bitmap;
			}
		}
		synchronized (weakCache) {
			WeakReference<Bitmap> bitmapReference = weakCache.get(key);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null)
					return bitmap;
				else
					weakCache.remove(key);
			}
		}
		// The file result, including null, is put into memory. The method returns null when no
		// level holds the key.
		synchronized (memoryCache) {
			if (cacheDir != null) {
				bitmap = loadFromFile(cacheDir, key);
				memoryCache.put(key, bitmap);	
			}
		}
		return bitmap;
	}
	
	private Bitmap loadFromFile(String cacheDir, String key) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(key)) {
			File cacheFile = new File(cacheDir, key);
			if (cacheFile.exists()) {
				InputStream in = null;
				try {
					// Touching the modification time records the read.
					cacheFile.setLastModified(System.currentTimeMillis());
					in = new FileInputStream(cacheFile);
					bitmap = BitmapFactory.decodeStream(in, null, null);
				} catch (FileNotFoundException e) {
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * The caller must hold the memoryCache lock, as putBitmap does, and newValue must be non-null
	 * for compress. Returns the value held in memory under the key before this call. If the file
	 * cannot be opened, the bitmap is kept in memory only.
	 */
	private Bitmap saveToFile(String key ,Bitmap newValue) {
		Bitmap bitmap = null;
		OutputStream outputStream;
		if (cacheDir != null) {
			String cacheKey = toCacheFileName(key);
			File cacheFile = new File(cacheDir, cacheKey);
			if (!cacheFile.exists()) {
				try {
					cacheFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				outputStream = new FileOutputStream(cacheFile);
			} catch (FileNotFoundException e) {
				memoryCache.put(cacheKey, newValue);
				return bitmap;
			}

			newValue.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			try {
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap = memoryCache.put(cacheKey, newValue);
		}
		return bitmap;
	}
	
	
	/**
	 * Returns the previous memory entry for the key, or null if there was none.
	 */
	public Bitmap putBitmap(String key, Bitmap newValue, boolean isCacheToLocal) {
		Bitmap bitmap = null;
		
		synchronized (memoryCache) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if(isCacheToLocal){
				bitmap = this.saveToFile(key, newValue);
			}
			else{
				bitmap = memoryCache.put(toCacheFileName(key), newValue);
			}
		} else {
			bitmap = memoryCache.put(toCacheFileName(key), newValue);
		}
		}
		
		return bitmap;
	}
	
	/**
	 * Yields "<external storage>/cache", creating the directory if needed, or null when storage is
	 * not mounted.
	 */
	public static String getCacheDirectory() {
		String cacheDir = null;
		if (isStorageMounted()) {
			String sdDir = getExternalStorageDir();
			if (sdDir != null) {
				File cacheDirF = new File(sdDir, "cache");
				if (!cacheDirF.exists())
					cacheDirF.mkdirs();
				cacheDir = cacheDirF.getAbsolutePath();
			}
		}
		return cacheDir;
	} 
	
	public static String getExternalStorageDir() {
		String extDir = null;
		if (isStorageMounted()) {
			extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return extDir;
	}
	
	public static boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
}
