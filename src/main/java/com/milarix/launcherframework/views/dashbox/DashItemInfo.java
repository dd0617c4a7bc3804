/*
 * Item data for dash grid icons. It adds app metadata fields on top of ShortcutItemInfo: package,
 * rating, source type, URLs, categories, description, version and resource id. setIntent and
 * getIntent use the separate intent2 field, while getIcon builds its lookups from the inherited
 * intent field. getIcon resolves a texture through IconCache or ResourceManager. When it falls
 * back to the default icon texture, it marks iconNeedsRefresh so a later call tries again.
 */
package com.milarix.launcherframework.views.dashbox;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.icon.IconManager;

/**
 * 格子布局图标数据对象
 */
public class DashItemInfo extends ShortcutItemInfo {
	public String packageName;
	public float rate;
	public int sourceType;
	public long localTime;
	public long updateTime;
	public String appUrl;
	public String categoryOne;
	public String categoryTwo;
	public String description;
	public String iconUrl;
	
	public String version3;
	public String resId;
	public String sortKey;
	
	public boolean enabled;
	
	public Intent intent2;
	
	public DashItemInfo() {
		itemType = -999;
		// With customIcon true, getIcon skips the iconCache.getIcon branch unless a caller clears
		// it.
		customIcon = true;
		enabled = true;
	}
	
	public DashItemInfo(String title, String packageName, float rate, int sourceType, long localTime, 
			String appUrl, String categoryOne, String categoryTwo, String description, String iconUrl, 
			String version, String resId) {
		this();
		
		this.title = title;
		this.packageName = packageName;
		this.rate = rate;
		this.sourceType = sourceType;
		this.localTime = localTime;
		this.appUrl = appUrl;
		this.categoryOne = categoryOne;
		this.categoryTwo = categoryTwo;
		this.description = description;
		this.iconUrl = iconUrl;
		this.version3 = version;
		this.resId = resId;
		
		this.setComponent(new ComponentName(packageName, "lqlq.lq"));
	}
	
	public void setIntent(Intent intent) {
		this.intent2 = intent;
	}
	
	public Intent getIntent() {
		return intent2;
	}
	
	@Override
	public Texture getIcon(IconCache iconCache, TextureLoadListener observer, boolean isResize) {
		// Reload is forced by a resize request, the refresh flag, a missing icon, or a texture
		// handle of 0. When iconResource is null and customIcon is true, neither branch below runs
		// and control falls through to the bitmap or key lookup.
		if(isResize || iconNeedsRefresh || icon == null || icon.getTextureObjectHandle() == 0) {
			if(iconResource != null) {
				icon = iconCache.getShortcutIcon(iconResource.packageName, iconResource.resourceName, intent, observer, false);
				
				// A texture handle of 0 or below is treated as unusable, and the default icon is
				// substituted.
				if(icon == null || icon.getTextureObjectHandle() <= 0) {
					icon = IconManager.getInstance().getDefaultIconTexture();
				}
				
				// The flag stays true while the default icon is shown, so the next call retries
				// the real one.
				iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
				
				return icon;
			} else if(!customIcon) {
				icon = iconCache.getIcon(intent, observer);
				
				if(icon == null || icon.getTextureObjectHandle() <= 0) {
					icon = IconManager.getInstance().getDefaultIconTexture();
				}
				
				iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
				
				return icon;
			}
		}
		
        if(iconBitmap != null && !iconBitmap.isRecycled()) {
            // The cache key is the intent string followed by the title, and the fallback lookup
            // below uses the same key.
            String key = LauncherUtils.intentToString(intent) + title;
			icon = iconCache.getShortcutIconFromBitmap(key, iconBitmap, observer, false);
			
			if(icon == null || icon.getTextureObjectHandle() <= 0) {
				icon = IconManager.getInstance().getDefaultIconTexture();
			}
			
			iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
		} else {
            // Without a usable bitmap, only an existing texture under the key is used, and no
            // texture is created here.
            String key = LauncherUtils.intentToString(intent) + title;
			icon = ResourceManager.getInstance().findTexture(key);
			if(icon == null || icon.getTextureObjectHandle() <= 0) {
				// No texture found: the default icon is shown and the refresh flag is set.
				iconNeedsRefresh = true;
				icon = IconManager.getInstance().getDefaultIconTexture();
			} else {
                iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
            }
		}
		
		return icon;
	}
}
