/*
 * Provides a theme processor that takes icon backgrounds from a config_icon_backs string array in
 * the theme package and registers them through IconUtils rather than through the icon map. It also
 * resolves drawables from theme Resources, with two fallbacks. Both loadIconMap overloads clear
 * the given map and then run loadBirdIcons, which writes nothing into it, so the map ends up empty
 * and the name arguments go unused. hasDrawable and loadDrawable strip an image extension before
 * the drawable lookup.
 */
package com.milarix.engine.framework.resources.processor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import com.milarix.engine.framework.resources.IconUtils;

/**
 * 鸟类主题实现类
 */
public class BirdIconThemeProcessor extends ThemeResourceProcessor {
	private void loadBirdIcons(Context context, Context iconcontext, Map<String, String> mapTab){
		String[] drawableNames = null;
		// The array is looked up in the theme context's own package. When it is absent, the method
		// returns before any IconUtils call, so earlier registrations are left untouched.
		int compId = getArrayId(iconcontext,"config_icon_backs", iconcontext.getPackageName());
		if (compId > 0) drawableNames = iconcontext.getResources().getStringArray(compId);
		if (drawableNames == null || drawableNames.length == 0) {
			return;
		}

		// Keys follow array order; for three drawables they are theme_icon_background,
		// theme_icon_background_1 and theme_icon_background_2.
		String[] componentNames = new String[drawableNames.length];
		componentNames[0] = "theme_icon_background";
		for (int i=1;i<drawableNames.length;i++) {
			componentNames[i] = "theme_icon_background_" + i;
		}

		IconUtils.removeBackgroundIcons(context, 1);

		// The mask is cleared first and set again, to the first background, only when there are at
		// least two backgrounds; with exactly one it stays cleared.
		IconUtils.clearBirdIcon(context, "theme_icon_mask");
		for (int count = 0; count < componentNames.length; count++) {
			IconUtils.putBirdIcon(context, componentNames[count].toLowerCase(), drawableNames[count]);
		}
		
		if (drawableNames != null && drawableNames.length > 1) {
			IconUtils.putBirdIcon(context, "theme_icon_mask", drawableNames[0]);
		}
	}
	
	@Override
	public void loadIconMap(Context context, Context iconcontext, Map<String, String> mapTab) {
		loadIconMap(context, iconcontext, mapTab, null, null);
	}

	@Override
	public void loadIconMap(Context context, Context iconcontext, Map<String, String> mapTab, String mapClassName,
			String mapIconNames) {
		mapTab.clear();
		loadBirdIcons(context, iconcontext, mapTab);
	}

	@Override
	public boolean hasDrawable(Resources mResources, String packageName, String name) {
		if (mResources != null) {
			String drawableName = stripImageExtension(name);
			
			int resource_id = mResources.getIdentifier(drawableName, "drawable", packageName);
			
			if (resource_id != 0) {
				return true;
			}
			
			//folder_icon 也可以用 folder_icon_nomal 提供
			if (drawableName.equals("folder_icon")) {
				resource_id = mResources.getIdentifier("folder_icon_nomal", "drawable", packageName);
				
				if (resource_id != 0) {
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public Bitmap loadDrawable(Resources mResources, String packageName, String name) {
		Bitmap bmp = null;
		
		if (mResources != null) {
		
			String drawableName = stripImageExtension(name);
			int resource_id = mResources.getIdentifier(drawableName, "drawable", packageName);
			
			if (resource_id != 0) {
				try {
					bmp = BitmapFactory.decodeResource(mResources, resource_id);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			} else {
				//没有 drawable 时从 assets 读取壁纸，先 jpg 后 png
				if (drawableName.equals("wallpaper")) {
					String wpName = "wallpaper.jpg";
					InputStream is = null;
					
					try {
						is = mResources.getAssets().open(wpName);
						if (is != null) {
							bmp = BitmapFactory.decodeStream(is);
						}
					} catch (IOException e) {
						if (is == null) {
							try {
								wpName = "wallpaper.png";
								is = mResources.getAssets().open(wpName);
								if (is != null) {
									bmp = BitmapFactory.decodeStream(is);
								}
							} catch (IOException e1) {
							}
						}
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e2) {
							}
						}
					}
				}
			}
		}
		
		return bmp;
	}
	
	public int getArrayId(Context package_context , String identifier,String defPackage){
    	return getResourceId(package_context , "array" ,identifier, defPackage);
	}
	public int getResourceId(Context default_context ,String type , String identifier ,String defPackage){
    	// getIdentifier returns 0 for an unknown name, which loadBirdIcons tests with compId > 0.
    	return default_context.getResources().getIdentifier(identifier, type, defPackage);
    }
}
