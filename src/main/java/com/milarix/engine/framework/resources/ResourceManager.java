/*
 * Process-wide access point for theme images, icons and textures: setup creates the single
 * instance, and most calls forward to a ThemeManager that holds the active theme. Icon and bitmap
 * lookups first translate the requested name through a mapping, then fall back to the name itself.
 * That mapping is the active theme's icon map, or the SharedPreferences map in IconUtils for the
 * "bird" kind. Bitmaps become UITextures kept in textureCache under the lock, keyed by names
 * normalized to end in .png or .jpg, and switching themes clears that cache.
 */
package com.milarix.engine.framework.resources;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.resources.theme.ThemeManager;
import com.milarix.engine.framework.util.ReflectUtils;
import com.milarix.uiengine.graphics.UIBitmapUtils;
import com.milarix.uiengine.graphics.UITexture;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ResourceManager {

	/**
	 * Replaced by each setup and nulled by teardown; getInstance throws until setup has run.
	 */
	private static ResourceManager instance;
	/**
	 * The previous instance's cached textures are released before it is replaced, since nothing
	 * reaches them once the instance is gone.
	 */
	public static void setup(Context context){
		if(instance!=null){
			instance.resetTextures();
		}
		instance=new ResourceManager(context);
	}
	/**
	 * After teardown, getInstance throws until setup is called again.
	 */
	public static void teardown(){
		if(instance!=null){
			instance.resetTextures();
		}
		instance=null;
	}
	/**
	 * Throws instead of creating an instance lazily, because construction needs the application
	 * Context.
	 */
	public static synchronized ResourceManager getInstance(){
		if(instance==null){
			throw new RuntimeException("Resource manager must be setup in Application");
		}
		return instance;
	}
	
	private Context context;
	private ThemeManager themeManager;

	private ResourceManager(Context context){
		this.context=context;
		themeManager=new ThemeManager(context);
	}
	public ThemeInfo getThemeWithFlags(boolean create,boolean preview) {
		return themeManager.loadLocalTheme(create, preview);
	}
	public ThemeInfo getThemeWithPreview(boolean preview) {
		return themeManager.getThemeWithPreview(preview);
	}
	public ThemeInfo getThemeByPackage(String packageName) {
		return loadTheme(packageName, false);
	}
	public ThemeInfo loadTheme(String packageName, boolean preview) {
		return themeManager.createPackageTheme(packageName, preview);
	}
	public ThemeInfo getCurrentTheme() {
		return themeManager.getActiveTheme();
	}
	public ThemeInfo getBaseTheme() {
		return themeManager.getLocalTheme();
	}
	public ThemeInfo getSystemTheme() {
		return themeManager.getDefaultTheme();
	}
	public boolean isUsingDefaultTheme() {
		// Identity comparison: true only when the active theme is the very object ThemeManager
		// returns as its default.
		return getCurrentTheme() == getSystemTheme();
	}
	public Bitmap getDefaultWallpaper() {
		String defaultWP = "wallpaper_default.jpg";
		return loadBitmap(defaultWP, null);
	}
	public InputStream getDefaultWallpaperStream() {
		String defaultWP = "wallpaper_default.jpg";
		return getImageStream(defaultWP);
	}
	public InputStream getImageStream(String fileName) {
		// Names without a .jpg or .png ending get .jpg, unlike the bitmap and texture helpers,
		// which add .png.
		if(!fileName.endsWith(".jpg") && !fileName.endsWith(".png")){
			fileName=fileName+".jpg";
		}
		return themeManager.openStream(fileName);
	}
	public InputStream getThemeImageStream(ThemeInfo info, String fileName) {
		if(!fileName.endsWith(".jpg") && !fileName.endsWith(".png")){
			fileName=fileName+".jpg";
		}
		return themeManager.openThemeStream(info, fileName);
	}
	public boolean isWallpaperChangePending() {
		return themeManager.isWallpaperChangePending();
	}
	public void clearWallpaperChangePending() {
		themeManager.clearWallpaperChangePending();
	}
	public String getTextStyle(String style) {
		return themeManager.getTextStyle(style);
	}
	
	/**
	 * Candidate order: mapped name for the class, mapped name for the package, the class key
	 * itself, then package_class. Keys are lowercased, with '.' and '$' turned into '_'. Example:
	 * com.a.App$Main gives cls "com_a_app_main". With the "bird" theme active, the mapping comes
	 * from SharedPreferences instead of the theme's icon map.
	 */
	public IconResult resolveIcon(ComponentName componentname) {
        String resourceName = null;
        boolean texExist = false;
        final String packageName = componentname.getPackageName();
        final String className = componentname.getClassName();
        String pkg = packageName.toLowerCase().replace(".", "_");
        String cls = className.toLowerCase().replace(".", "_").replace("$", "_");
        if (!themeManager.getActiveTheme().kind.equals("bird")) {
        	final Map<String, String> iconMap = themeManager.getIconMap();
            if (iconMap.containsKey(cls)) {
                resourceName = iconMap.get(cls);
                texExist = hasIcon(resourceName);
            }
            // If pkg is not in the map, resourceName keeps the class mapping (or null) and hasIcon
            // is simply checked again.
            if (!texExist) {
                if (iconMap.containsKey(pkg)) {
                    resourceName = iconMap.get(pkg);
                }
                texExist = hasIcon(resourceName);
            }
        } else {
            if (IconUtils.hasBirdIcon(context, cls)) {
                resourceName = IconUtils.getBirdIcon(context, cls);
                texExist = hasIcon(resourceName);
            }
            if (!texExist) {
                if (IconUtils.hasBirdIcon(context, pkg)) {
                    resourceName = IconUtils.getBirdIcon(context, pkg);
                }
                texExist = hasIcon(resourceName);
            }
        }
        // When no candidate exists, the result carries the last name tried, pkg_cls, with exist
        // false. For example, package com.a and class com.a.App$Main give "com_a_com_a_app_main".
        if (!texExist) {
            resourceName = cls;
            texExist = hasIcon(resourceName);
        }
        if (!texExist) {
            resourceName = pkg + "_" + cls;
            texExist = hasIcon(resourceName);


        }
        return new IconResult(resourceName, texExist);

    }



	//icons and icon helper methods
	//-------------------

	public static class IconResult {
		public String name;
		public boolean exist;
		public Bitmap bitmap;
		/**
		 * The bitmap constructor leaves exist false and the flag constructor leaves bitmap null,
		 * so callers read whichever field the producing method fills.
		 */
		public IconResult(String nm, Bitmap bm) {
			name = nm;
			bitmap = bm;
		}
		public IconResult(String nm, boolean ex) {
			name = nm;
			exist = ex;
		}
	}
	/**
	 * Tries the mapped name first, then resName itself when that load gave null or a recycled
	 * bitmap. The result is always tagged with resName, not the mapped name. getTexture passes
	 * names already ending in .png, so the map lookup uses the suffixed form.
	 */
	public IconResult loadIcon(String resName) {
		Bitmap icon = null;
		if (!themeManager.getActiveTheme().kind.equals("bird")) {
			String name = resName;
			Map<String, String> iconMap = themeManager.getIconMap();
			if (iconMap.containsKey(resName)) {
				name = iconMap.get(resName);
			}
			icon = loadBitmapOnly(name);
		} else {
			String name = resName;
			if (IconUtils.hasBirdIcon(context, resName)) {
				name = IconUtils.getBirdIcon(context, resName);
			}
			icon = loadBitmapOnly(name);
		}
		if (icon == null || icon.isRecycled()) {
			icon = loadBitmapOnly(resName);
		}	
		return new IconResult(resName, icon);
	}

	/**
	 * The name mapping comes from the active theme even though the bitmap is read from the given
	 * theme. Without a mapped hit it loads resName directly, and the returned bitmap may be null.
	 */
	public IconResult loadIconFromTheme(ThemeInfo theme, String resName) {
		if (!themeManager.getActiveTheme().kind.equals("bird")) {
			Map<String, String> iconMap = themeManager.getIconMap();
			if (iconMap.containsKey(resName)) {
				String mappedName = iconMap.get(resName);
				Bitmap icon = loadRawBitmap(theme, mappedName);
				if (icon != null) {
					return new IconResult(resName, icon);
				}
			}
		} else {
			if (IconUtils.hasBirdIcon(context, resName)) {
				String mappedName = IconUtils.getBirdIcon(context, resName);
				Bitmap icon = loadRawBitmap(theme, mappedName);
				if (icon != null) {
					return new IconResult(resName, icon);
				}
			}
		}
		Bitmap bitmap = loadRawBitmap(theme,resName);
		return new IconResult(resName, bitmap);
	}
//------------------
	//
	//textures
	//-----------------
	private HashMap<String, UITexture> textureCache = new HashMap<String, UITexture>();
	/**
	 * Guards every textureCache access. Bitmap loading in the getters runs outside it, so two
	 * callers may both load the same name.
	 */
	private Object lock = new Object();

	public boolean hasTexture(String texName) {
		boolean result = false;
		synchronized (lock) {
			if (texName != null) {
				if (!texName.endsWith(".png") && !texName.endsWith(".jpg")) {
					texName = texName + ".png";
				}
				UITexture texture = textureCache.get(texName);
				// A cached texture counts only while its GL handle is positive; an entry with
				// handle 0 is treated as missing.
				if (texture != null && texture.getTextureObjectHandle() > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	public Texture getTexture(String texName) {
		Texture tex = null;
		if (texName == null) {
			return tex;
		}
		if (!texName.endsWith(".png") && !texName.endsWith(".jpg")) {
			texName = texName + ".png";
		}
		synchronized (lock) {
			tex = textureCache.get(texName);			
			if (tex != null && ((UITexture) tex).getTextureObjectHandle() > 0) {
				return tex;
			}
		}
		// Loading runs outside the lock. createTexture re-checks the cache, so if another caller
		// made the texture meanwhile, this bitmap is uploaded into it instead of creating a second
		// entry.
		IconResult icon = loadIcon(texName);
		if (icon.bitmap != null) {
			tex = createTexture(texName, icon.bitmap);
		} else {
			tex = null;
		}
		return tex;
	}
	
	public Texture createTexture(String texName, Bitmap iconBitmap) {
		UITexture tex = null;
		if (iconBitmap == null || texName == null) {
			return tex;
		}
		if (!texName.endsWith(".png") && !texName.endsWith(".jpg")) {
			texName = texName + ".png";
		}
		synchronized (lock) {
			tex = textureCache.get(texName);
			// A live cached texture is reused: the new pixels are uploaded at (0,0) with
			// texSubImage2D, then the bitmap is recycled. Otherwise a new texture replaces the
			// entry, built without mipmaps and with its bitmap recycled after upload.
			if (tex != null && tex.getTextureObjectHandle()!= 0) {
				UIBitmapUtils.texSubImage2D(tex, iconBitmap, 0, 0);
				iconBitmap.recycle();
			} else {
				tex = IconUtils.createTexture(iconBitmap,true);
				textureCache.put(texName, tex);
			}
		}
		return tex;
	}
	
	/**
	 * Same as createTexture, except that recycleBitmap decides whether the bitmap is recycled and,
	 * for a new texture, disables mipmaps; with false the caller still owns the bitmap.
	 */
	public Texture createTextureRecycling(String texName, Bitmap iconBitmap, boolean recycleBitmap) {
		UITexture tex = null;
		if (iconBitmap == null || texName == null) {
			return tex;
		}
		if (!texName.endsWith(".png") && !texName.endsWith(".jpg")) {
			texName = texName + ".png";
		}
		synchronized (lock) {
			tex = textureCache.get(texName);
			if (tex != null && tex.getTextureObjectHandle() != 0) {
				UIBitmapUtils.texSubImage2D(tex, iconBitmap, 0, 0);
				if (recycleBitmap) {
					iconBitmap.recycle();
				}
			} else {
				tex = IconUtils.createTexture(iconBitmap, recycleBitmap);
				textureCache.put(texName, tex);
			}
		}
		return tex;
	}
	
	/**
	 * Order: mapped name, then for "bird" only the wallpaper fallbacks, then resName itself.
	 * defBmap is passed only to this last call.
	 */
	public Bitmap loadBitmap(String resName, Bitmap defBmap) {
		Bitmap bitmap = null;
		if (!themeManager.getActiveTheme().kind.equals("bird")) {
			Map<String, String> iconMap = themeManager.getIconMap();
			if (iconMap.containsKey(resName)) {
				String mappedName = iconMap.get(resName);
				bitmap = loadStoredBitmap(mappedName, null);
			}
		} else {
			if (IconUtils.hasBirdIcon(context, resName)) {
				String mappedName = IconUtils.getBirdIcon(context, resName);
				
				bitmap = loadStoredBitmap(mappedName, null);
			}
			// Mapped loads pass a null default, so defBmap is not returned before these fallbacks
			// and the final resName attempt have run.
			if (bitmap == null &&resName.equals("wallpaper_default.jpg")) {
				bitmap = loadStoredBitmap("wallpaper.jpg", null);
				if (bitmap == null) {
					bitmap = loadStoredBitmap("wallpaper.png", null);
				}
			}
		}
		// The last attempt uses the requested resName itself.
		if (bitmap == null) {
			bitmap = loadStoredBitmap(resName, defBmap);
		}
		return bitmap;
	}
	
	
	/**
	 * Same order as loadBitmap, but it reads from the given theme, uses the active theme's
	 * mapping, and has no wallpaper fallbacks.
	 */
	public Bitmap loadBitmapFromTheme(ThemeInfo info, String resName, Bitmap defBmap) {
		Bitmap bitmap = null;
		if (!themeManager.getActiveTheme().kind.equals("bird")) {
			Map<String, String> iconMap = themeManager.getIconMap();
			if (iconMap.containsKey(resName)) {
				String mappedName = iconMap.get(resName);
				
				bitmap = loadThemeBitmap(info, mappedName, null);
			}
		} else {
			if (IconUtils.hasBirdIcon(context, resName)) {
				String mappedName = IconUtils.getBirdIcon(context, resName);
				bitmap = loadThemeBitmap(info, mappedName, null);
			}
		}
		if (bitmap == null) {
			bitmap = loadThemeBitmap(info, resName, defBmap);
		}
		return bitmap;
	}
	
	/**
	 * The cached texture, or the one getTexture loads when the entry is missing or its handle is
	 * not positive.
	 */
	public Texture getOrLoadTexture(String texName) {
		Texture tex=null;
		if (texName == null) {
			return tex;
		}
		if (!texName.endsWith(".png") && !texName.endsWith(".jpg")) {
			texName = texName + ".png";
		}
		synchronized (lock) {
			tex = textureCache.get(texName);			
			if (tex != null && ((UITexture) tex).getTextureObjectHandle() > 0) {
				return tex;
			}
		}
		return getTexture(texName);
	}

	/**
	 * Unlike getTexture, a cache miss goes through loadBitmap, so the bird wallpaper fallbacks
	 * apply, and the texture is built by toTexture.
	 */
	public Texture findTexture(String texName) {
		Texture tex = null;
		if (texName == null) {
			return tex;
		}
		if (!texName.endsWith(".png") && !texName.endsWith(".jpg")) {
			texName = texName + ".png";
		}
		synchronized (lock) {
			tex = textureCache.get(texName);			
			if (tex != null && ((UITexture) tex).getTextureObjectHandle() > 0) {
				return tex;
			}
		}
		Bitmap bitmap = loadBitmap(texName, null);
		if (bitmap != null) {
			tex = toTexture(texName, bitmap);
		} else {
			tex = null;
		}
		return tex;
	}
	public Texture getThemeTexture(ThemeInfo info,String texName) {
		Texture texture = null;
		// Only the active theme's textures are cached. For any other theme a fresh texture is
		// built on each call and returned uncached, so the caller holds the only reference to it.
		if (themeManager.getActiveTheme() == info) {
			if (texName == null) return null;
			if (!texName.endsWith(".png") && !texName.endsWith(".jpg")) {
				texName = texName + ".png";
			}
			synchronized (lock) {
				texture = textureCache.get(texName);			
				if (texture != null && ((UITexture) texture).getTextureObjectHandle() > 0) {
					return texture;
				}
			}
			Bitmap icon = loadBitmapFromTheme(info, texName, null);
			if (icon != null) {
				return toTexture(texName, icon);
			}
			return null;
		} else {
			if (texName == null) return null;
			if (!texName.endsWith(".png") && !texName.endsWith(".jpg")) {
				texName = texName + ".png";
			}
			Bitmap icon = loadBitmapFromTheme(info, texName, null);
			if (icon != null) {
				texture = IconUtils.createTexture(icon, true);
			}
		}
		
		return texture;
	}
	
	public Texture toTexture(String texName, Bitmap iconBitmap) {
		return toTextureRecycling(texName, iconBitmap, true);
	}

	/**
	 * Same cache logic as createTextureRecycling, keyed by the normalized name.
	 */
	public Texture toTextureRecycling(String texName, Bitmap iconBitmap, boolean recycleBitmap) {
		UITexture tex = null;
		if (iconBitmap == null) {
			return tex;
		}
		if (texName == null) {
			return tex;
		}
		if (!texName.endsWith(".png") && !texName.endsWith(".jpg")) {
			texName = texName + ".png";
		}

		synchronized (lock) {
			tex = textureCache.get(texName);
			if (tex != null && tex.getTextureObjectHandle() != 0) {
				UIBitmapUtils.texSubImage2D(tex, iconBitmap, 0, 0);
				if (recycleBitmap) {
					iconBitmap.recycle();
				}
			} else {
				tex = IconUtils.createTexture(iconBitmap, recycleBitmap);
				textureCache.put(texName, tex);
			}
		}
		return tex;
	}
	//-------------
	//
	//theme
	//----------------

	// Applies the current theme once if it was marked as pending.
	public void applyPendingTheme() {
		ThemeInfo theme = getCurrentTheme();
		if (theme.needApply) {
			// The flag is cleared before applying, so the theme is applied at most once per
			// pending mark, even if applyTheme throws.
			theme.needApply = false;
			applyTheme(theme);
		}
	}
	public void applyTheme(ThemeInfo info) {
		themeManager.applyTheme(info);
	}
	public void switchTheme(ThemeInfo info) {
		// Cached textures are keyed only by name, so they are dropped before activation to stop
		// the old theme's images being served; clear() removes the entries without releasing them.
		synchronized (lock) {
			textureCache.clear();
		}
		themeManager.activateTheme(info);
	}
	public void replaceTheme(ThemeInfo info) {
		synchronized (lock) {
			textureCache.clear();
		}
		themeManager.activateIconTheme(info);
	}
	public boolean importTheme(String path, String newTitle) {
		ThemeInfo theme = null;
		// Only .zip paths are imported; any other path, or a theme that fails to load, returns
		// false. A loaded theme is marked needApply so that applyPendingTheme applies it later.
		if (path.endsWith(".zip")) {
			theme = themeManager.createZipTheme(path, false);
		}
		if (theme != null) {
			theme.imported = true;
			theme.needApply = true;
			theme.title = newTitle;
			switchTheme(theme);
			return true;
		}
		return false;
	}
	public boolean hasCustomTheme(){
		return themeManager.isIconThemeActive();
	}
	/**
	 * Returns a folder prefix such as "720x1280/" that WidgetResourceSource prepends to asset
	 * paths.
	 */
	public String getResolution() {
        return getScreenResolution(context);
	}
	
	/**
	 * Uses the same buckets as getScreenResolution, but a bucket equal to lastResolution is
	 * skipped so the next smaller one wins, with "480x800/" when none remains. Portrait width 1080
	 * with "1080x1920/" gives "720x1280/"; portrait width 320 with "320x480/" gives "480x800/".
	 */
	public String pickResolution(String lastResolution) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // When the reflective getRealMetrics call yields null, getMetrics fills dm instead.
        Object realWidth = ReflectUtils.invokeMethodWithArgs(display, "getRealMetrics", new Class<?>[]{DisplayMetrics.class}, new Object[]{dm});
        if(realWidth == null) {
            display.getMetrics(dm);
        }
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        String result = "480x800/";
        // Landscape compares the width, the longer side, with each bucket's long edge, while
        // portrait compares it with the short edge, so both orientations of one screen land in the
        // same bucket.
        if (screenWidth > screenHeight) {
            if (screenWidth >= 2560 && !lastResolution.equals("1440x2560/")) {
                result = "1440x2560/";
            } else if (screenWidth >= 1920 && !lastResolution.equals("1080x1920/")) {
                result = "1080x1920/";
            } else if (screenWidth >= 1280 && !lastResolution.equals("720x1280/")) {
                result = "720x1280/";
            } else if (screenWidth >= 1024 && !lastResolution.equals("600x1024/")) {
                result =  "600x1024/";
            } else if (screenWidth >= 960 && !lastResolution.equals("540x960/")) {
                result =  "540x960/";
            } else if (screenWidth >= 800 && !lastResolution.equals("480x800/")) {
                result = "480x800/";
            } else if (screenWidth >= 480 && !lastResolution.equals("320x480/")) {
                result = "320x480/";
            } 
        } else {
            if (screenWidth >= 1440 && !lastResolution.equals("1440x2560/")) {
                result = "1440x2560/";
            } else if (screenWidth >= 1080 && !lastResolution.equals("1080x1920/")) {
                result = "1080x1920/";
            } else if (screenWidth >= 720 && !lastResolution.equals("720x1280/")) {
                result = "720x1280/";
            } else if (screenWidth >= 600 && !lastResolution.equals("600x1024/")) {
                result =  "600x1024/";
            } else if (screenWidth >= 540 && !lastResolution.equals("540x960/")) {
                result =  "540x960/";
            } else if (screenWidth >= 480 && !lastResolution.equals("480x800/")) {
                result = "480x800/";
            } else if (screenWidth >= 320 && !lastResolution.equals("320x480/")) {
                result = "320x480/";
            } 
        }
        return result;
	}
	/**
	 * Example: a portrait 1080x2340 screen has width 1080 and gets "1080x1920/"; a landscape
	 * 2340x1080 screen has width 2340 and also gets "1080x1920/".
	 */
	public static String getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        Object realWidth = ReflectUtils.invokeMethodWithArgs(display, "getRealMetrics", new Class<?>[]{DisplayMetrics.class}, new Object[]{dm});
        if(realWidth == null) {
            display.getMetrics(dm);
        }
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        String result = "320x480";
        if (screenWidth > screenHeight) {
        	if (screenWidth >= 2560) {
        		result = "1440x2560/";
        	} else if (screenWidth >= 1920) {
        		result = "1080x1920/";
        	} else if (screenWidth >= 1280) {
        		result = "720x1280/";
        	} else if (screenWidth >= 1024) {
        		result = "600x1024/";
        	} else if (screenWidth >= 960) {
        		result = "540x960/";
        	} else if (screenWidth >= 800) {
        		result = "480x800/";
        	} else if (screenWidth >= 480) {
        		result = "320x480/";
        	} 
        } else {
        	if (screenWidth >= 1440) {
        		result = "1440x2560/";
        	} else if (screenWidth >= 1080) {
        		result = "1080x1920/";
        	} else if (screenWidth >= 720) {
        		result = "720x1280/";
        	} else if (screenWidth >= 600) {
        		result = "600x1024/";
        	} else if (screenWidth >= 540) {
        		result = "540x960/";
        	} else if (screenWidth >= 480) {
        		result = "480x800/";
        	} else if (screenWidth >= 320) {
        		result = "320x480/";
        	} 
        }
        return result;
	}
	
	/**
	 * This and the following loaders append .png when a name has neither .png nor .jpg, so "clock"
	 * and "clock.png" reach ThemeManager as the same resource.
	 */
	private Bitmap loadStoredBitmap(String resName, Bitmap defBmap) {
		if (!resName.endsWith(".png") && !resName.endsWith(".jpg")) {
			resName = resName + ".png";
		} 
		return themeManager.getBitmapOrDefault(resName, defBmap);
	}
	
	public Bitmap loadThemeBitmap(ThemeInfo info, String resName, Bitmap defBmap) {
		if (resName == null) {
			return null;
		}
		if (!resName.endsWith(".png") && !resName.endsWith(".jpg")) {
			resName = resName + ".png";
		} 
		return themeManager.getBitmapFromTheme(info, resName, defBmap);
	}

	/**
	 * Unlike loadStoredBitmap, there is no default bitmap, and a null resName gives null.
	 */
	private Bitmap loadBitmapOnly(String resName) {
		if (resName == null) {
			return null;
		}
		if (!resName.endsWith(".png") && !resName.endsWith(".jpg")) {
			resName = resName + ".png";
		} 
		return themeManager.getBitmap(resName);
	}
	
	/**
	 * Checks the active resources only; resolveIcon relies on it to decide which candidate name
	 * wins.
	 */
	private boolean hasIcon(String resName) {
		if (resName == null) {
			return false;
		}
		if (!resName.endsWith(".png") && !resName.endsWith(".jpg")) {
			resName = resName + ".png";
		} 
		return themeManager.hasCurrentResource(resName);
	}
	

	private Bitmap loadRawBitmap(ThemeInfo theme, String resName) {
		if (resName==null) {
			return null;
		}
		if (!resName.endsWith(".png") && !resName.endsWith(".jpg")) {
			resName = resName + ".png";
		}
		return themeManager.loadBitmap(theme, resName);
	}
	
	/**
	 * Keys are stored with their .png or .jpg suffix and no suffix is added here, so "icon" does
	 * not match an entry cached as "icon.png". The texture is released until its reference count
	 * reaches zero.
	 */
	public void releaseTexture(String texName) {
		synchronized (lock) {
			if (textureCache.containsKey(texName)) {
				UITexture tex = textureCache.remove(texName);
				while (tex.getReferenceCount() > 0) {
					tex.release();
				}
			}
		}
	}
	
	public void releaseAllTextures() {
		synchronized (lock) {
			// Entries are only read during the loop and the map is cleared afterwards, so the key
			// set is never modified while it is being iterated.
			Set<String> keys = textureCache.keySet();
			for (String key: keys) {
				UITexture tex = textureCache.get(key);
				while (tex.getReferenceCount() > 0) {
					tex.release();
				}
			}
			textureCache.clear();
		}
	}
	
	private void resetTextures() {
		releaseAllTextures();
	}
	/**
	 * Reads from the context passed in, not the one given to setup.
	 */
	public String[] getStringArray(Context context, int id){
		  return context.getResources().getStringArray(id);
		 }

	public boolean getBooleanRes(int id) {
		return context.getResources().getBoolean(id);
	}
	
	public boolean hasThemeImage(ThemeInfo info, String resName) {
		if (resName == null) {
			return false;
		}
		if (!resName.endsWith(".png") && !resName.endsWith(".jpg")) {
			resName = resName + ".png";
		} 
		return themeManager.hasResource(info, resName);
	}

}
