/*
 * Describes a launcher shortcut: a launch intent, a title, and one of three icon sources. The
 * sources are an icon resource, the app icon looked up from the intent, or a custom bitmap.
 * getIcon resolves a GL Texture through IconCache in that order of priority and falls back to
 * IconManager's default texture. When it falls back, it sets iconNeedsRefresh so the next call
 * tries again. toContentValues persists the title, intent URI and icon type, and reset frees a
 * custom bitmap and releases its texture on the GL thread.
 */
package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Log;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.graphics.UITexture;

public class ShortcutItemInfo extends ItemInfo {

    public CharSequence title;
    /**
     * Indicates whether the icon comes from a custom bitmap instead of a resource.
     */
    public boolean customIcon;

    /**
     * If customIcon=false, this contains a reference to the
     * shortcut icon as an application's resource.
     */
    public ShortcutIconResource iconResource;

    /**
     * The application icon.
     */
    protected Texture icon;

    /**
     * If customIcon=true, this contains a reference to the shortcut
     * icon as a bitmap.
     */
    protected Bitmap iconBitmap;

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    /**
     * True when the last resolved icon was the default; getIcon then retries, and toContentValues
     * skips storing a non-custom bitmap.
     */
    public boolean iconNeedsRefresh;

    public long firstInstallTime;
    public boolean visible;
    public boolean newInstalled;
    public String uniqueId;

    public byte flags = 0;

    public ShortcutItemInfo() {
	itemType = 1;
    }

    /**
     * Copies another shortcut; its title and intent must be non-null. The copy gets a new intent
     * and icon resource but shares the same Bitmap object. The texture is not copied, so the copy
     * resolves its own in getIcon.
     */
    public ShortcutItemInfo(ShortcutItemInfo info) {
	super(info);
	this.title = info.title.toString();
	this.intent = new Intent(info.intent);
	if (info.iconResource != null) {
	    this.iconResource = new Intent.ShortcutIconResource();
	    this.iconResource.packageName = info.iconResource.packageName;
	    this.iconResource.resourceName = info.iconResource.resourceName;
	}
        this.iconBitmap = info.iconBitmap;
	this.customIcon = info.customIcon;
	this.firstInstallTime = info.firstInstallTime;
    	this.visible = info.visible;
    	this.newInstalled = info.newInstalled;
    	this.uniqueId = info.uniqueId;
    	this.flags = info.flags;
    }

    /**
     * Copies the AppShortcutInfo fields into the fields of the same names (key into uniqueId).
     * customIcon is false, so the icon is always resolved from the intent.
     */
    public ShortcutItemInfo(AppShortcutInfo shortcutInfo) {
	super(shortcutInfo);
	// The source's title and intent must be non-null; iconResource and iconBitmap stay null.
	title = shortcutInfo.title.toString();
	intent = new Intent(shortcutInfo.intent);
	customIcon = false;
    	firstInstallTime = shortcutInfo.firstInstallTime;
    	visible = shortcutInfo.visible;
    	newInstalled = shortcutInfo.newInstalled;
    	uniqueId = shortcutInfo.key;
    	flags = shortcutInfo.flags;
    }

    /**
     * The previous bitmap is recycled unless it already was, so the caller hands over ownership of
     * the new one.
     */
    public void setIconBitmap(Bitmap icon) {
	if (iconBitmap != null && !iconBitmap.isRecycled()) {
	    iconBitmap.recycle();
	    iconBitmap = null;
	}
	iconBitmap = icon;
    }

    public void updateIcon(ResolveInfo info, IconCache iconCache) {
	iconCache.loadShortcutIcon(this, info);
    }

    public void updateIconResource(ShortcutIconResource res,
	    IconCache iconCache) {
	iconResource = res;
	// The fetched texture is not stored. icon keeps its old value until getIcon re-resolves it,
	// which happens when it is forced, flagged, or the texture is missing.
	if (iconResource != null) {
	    iconCache
	            .getShortcutIcon(iconResource.packageName, iconResource.resourceName, intent, null, true);
	}
    }

    public Bitmap getIconBitmap() {
	return iconBitmap;
    }

    public Texture getIcon(IconCache iconCache, TextureLoadListener onLoadIconRes,
            boolean forceUpdateIcon) {
        // Re-resolves when forced, when the last result was the default, or when there is no
        // texture or its GL handle is 0.
        if (forceUpdateIcon || iconNeedsRefresh || icon == null || icon.getTextureObjectHandle() == 0) {
            // Source priority is the icon resource first, then the intent's icon when not custom,
            // then the custom bitmap.
            if (iconResource != null) {
                icon = iconCache.getShortcutIcon(iconResource.packageName,
                        iconResource.resourceName, intent, onLoadIconRes, false);
                if ( icon == null || icon.getTextureObjectHandle() <= 0) {
                    icon = IconManager.getInstance().getDefaultIconTexture();
                }
                // A default fallback sets the flag, so later calls try the real icon again.
                iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
            } else if (!customIcon) {
                icon = iconCache.getIcon(intent, onLoadIconRes);
                if (icon == null || icon.getTextureObjectHandle() <= 0) {
                    icon = IconManager.getInstance().getDefaultIconTexture();
                }
                iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
            }else {
                
                // With no usable custom bitmap, an existing live texture is kept; otherwise the
                // default is used and flagged.
                if (iconBitmap == null || iconBitmap.isRecycled()) {
                    if (icon == null || icon.getTextureObjectHandle() <= 0) {
                        iconNeedsRefresh = true;
                        icon = IconManager.getInstance().getDefaultIconTexture();
                    } else {
                        iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
                    }
                    return icon;
                }
                // The cache key is the intent string followed by the title, so the same intent
                // with two titles caches two icons.
                String url = LauncherUtils.intentToString(intent) + title;
                icon = iconCache.getShortcutIconFromBitmap(url, iconBitmap, onLoadIconRes, false);
                if (icon == null || icon.getTextureObjectHandle() <= 0) {
                    icon = IconManager.getInstance().getDefaultIconTexture();
                }
                iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
                return icon;
            }
            return icon;
        }
        
        // This point is reached only with a non-null texture whose handle is non-zero and with no
        // refresh pending.
        if (!customIcon || iconBitmap == null || iconBitmap.isRecycled()) {
            if (icon == null || icon.getTextureObjectHandle() <= 0) {
                iconNeedsRefresh = true;
                icon = IconManager.getInstance().getDefaultIconTexture();
            } else {
                iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
            }
            return icon;
        }
        
        // For a custom bitmap the cache is queried on every call, even when the texture is already
        // valid.
        String url = LauncherUtils.intentToString(intent) + title;
        icon = iconCache.getShortcutIconFromBitmap(url, iconBitmap, onLoadIconRes, false);
        if (icon == null || icon.getTextureObjectHandle() <= 0) {
            icon = IconManager.getInstance().getDefaultIconTexture();
        }
        iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
        return icon;
    }

    public ComponentName getComponent() {
        // Returns null when there is no intent or the intent names no component.
        return intent != null && intent.getComponent() != null ? intent.getComponent() : null;
    }

    public void setComponent(ComponentName componentName) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setComponent(componentName);
    }

    /**
     * Creates the application intent based on a component name and various
     * launch flags.
     * 
     * @param className
     *            the class name of the component representing the intent
     * @param launchFlags
     *            the launch flags
     */
    public final void setActivity(ComponentName className, int launchFlags) {
	intent = new Intent(Intent.ACTION_MAIN);
	intent.addCategory(Intent.CATEGORY_LAUNCHER);
	intent.setComponent(className);
	intent.setFlags(launchFlags);
	// Marks the item as itemType 0, whereas the default constructor uses 1.
	itemType = 0;
    }

    @Override
    public void toContentValues(ContentValues values) {
	super.toContentValues(values);
	String titleStr = title != null ? title.toString() : null;
	values.put("title", titleStr);

	// The intent is stored as a URI string from toUri(0).
	String uri = intent != null ? intent.toUri(0) : null;
	values.put("intent", uri);
	// A custom bitmap is stored with iconType 1. Otherwise iconType is 0, the bitmap is stored
	// only if no refresh is pending, and the resource package and name are added when present.
	if (customIcon && iconBitmap != null) {
	    values.put("iconType", 1);
	    putIcon(values, iconBitmap);
	} else {
	    if (!iconNeedsRefresh) {
	        if (iconBitmap != null)
	                putIcon(values, iconBitmap);
	    }

	    values.put("iconType", 0);
	    if (iconResource != null) {
	        values.put("iconPackage", iconResource.packageName);
	        values.put("iconResource", iconResource.resourceName);
	    }
	}
    }

    @Override
    public String toString() {
	return "ShortcutInfo(title=" + title + ")";
    }

    @Override
    public void reset() {
        // Only custom icons are freed; resource and intent icons are left untouched.
        if (customIcon && iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
            Log.d("memory", "recycle shortcutinfo icon");
        }
        if (customIcon && icon != null && icon.getTextureObjectHandle() != 0) {
            final Texture releasedIcon = icon;
            icon = null;
            // Gdx.cntx must be non-null here. On the GL thread the texture's reference is
            // released, and it is disposed only when its count drops to zero.
            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                
                @Override
                public void run() {
                    if (releasedIcon instanceof UITexture) {
                        ((UITexture) releasedIcon).release();
                        if (((UITexture) releasedIcon).getReferenceCount() == 0) {
                            releasedIcon.dispose();
                        }
                    }
                }
            });
        }
    }
}
