/*
 * Wraps bitmaps into linear-filtered UITextures and keeps a name-to-icon mapping in the private
 * "bird_icon_config" SharedPreferences file. ResourceManager reads that mapping when the active
 * theme kind is "bird", and builds its cached textures through createTexture.
 */
package com.milarix.engine.framework.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.milarix.uiengine.graphics.UIBitmapTextureData;
import com.milarix.uiengine.graphics.UITexture;

public class IconUtils {

	public static UITexture createTexture(Bitmap iconBitmap, boolean recycle) {
        boolean isMipMaps = false;
        // Mipmaps end up enabled exactly when recycle is false, so a bitmap the caller keeps gets
        // mipmapped and a recycled one does not.
        if (!isMipMaps && !recycle) {
            isMipMaps = true;
        }

		TextureData data = new UIBitmapTextureData(iconBitmap, isMipMaps, false);
        UITexture texture = new UITexture(data) {
            @Override
            public void dispose() {
            	// Only a texture still holding a GL handle is disposed. The log call records the
            	// stack of whoever disposed it, and for managed data the source bitmap is also
            	// recycled when recycle was requested.
            	if (glHandle != 0) {
            		 Log.d("kzt", "dispose::id=" + glHandle, new Throwable());
            		if (super.getTextureData().isManaged()) {
            			Bitmap srcBitmap = ((UIBitmapTextureData) super.getTextureData()).getBitmap();
                        if (!srcBitmap.isRecycled()) {
	            			if (recycle) {
	            				srcBitmap.recycle();
	            			}
                        }    // end if (!srcBitmap.isRecycled()) 
            		} // end if (super.getTextureData().isManaged())
                    super.dispose();
            	} // end if (glHandle != 0) 
            }
        };

        if (recycle) {
        	// With recycle set, isMipMaps is always false here, so the source bitmap is recycled
        	// right after the texture is built.
        	if (!isMipMaps && !iconBitmap.isRecycled()) {
        		iconBitmap.recycle();
        	}
        }

        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
}
	
	public static void putBirdIcon(Context context, String key, String values) {
		SharedPreferences sp = context.getSharedPreferences("bird_icon_config", Context.MODE_PRIVATE);
		// commit() writes synchronously and its result is ignored.
		sp.edit().putString(key, values).commit();
	}
	
	public static String getBirdIcon(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("bird_icon_config", Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
	
	public static boolean hasBirdIcon(Context context, String key) {
		String iconName = getBirdIcon(context, key);
		return iconName != null;
	}
	
	public static void removeBirdIcon(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("bird_icon_config", Context.MODE_PRIVATE);
		sp.edit().remove(key).commit();
	}
	
	public static void clearBirdIcon(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("bird_icon_config", Context.MODE_PRIVATE);
		sp.edit().remove(key).commit();
	}
	
	/**
	 * Removes theme_icon_background_<index>, then the next index, stopping at the first missing
	 * key; with keys _0, _1 and _3 and index 0, only _0 and _1 are removed.
	 */
	public static void removeBackgroundIcons(Context context, int index) {
		if (IconUtils.hasBirdIcon(context, "theme_icon_background_" + index)) {
			IconUtils.removeBirdIcon(context, "theme_icon_background_"+index);
			
			removeBackgroundIcons(context, index + 1);
		}
	}
}
